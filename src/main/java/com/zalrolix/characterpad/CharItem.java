/*
 * Inflates char_item into itself and shows one code point's text, Unicode name and U+ hex code.
 * Tapping an item that holds a character copies it and shows a toast; only inside a
 * CharacterScreen is it also recorded as recent. A long press dismisses the given dialog and then
 * opens the character dialog. setChar fills the views, and isToneModifier checks the text they
 * show.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * This class represents the character item UI, it contains one character.
 */
public class CharItem extends LinearLayout
{
    
    private TextView charText, charName, charUnicode;
    
    public CharItem(final Context context, final ToastWrapper toastWrapper, final CharsDatabase charsDatabase, final AlertDialog dialog) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.char_item, this, true);
        charText = findViewById(R.id.charText);
        charName = findViewById(R.id.charName);
        charUnicode = findViewById(R.id.charUnicode);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                String character = charText.getText().toString();
                if (!character.isEmpty())
                {
                    CharacterUtils.copyToClipboard(context, character);
                    toastWrapper.showToast(context, character + " copied");
                    if (getContext() instanceof CharacterScreen)
                    {
                        charsDatabase.addRecentCharacter(character);
                    }
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view) {
                String character = charText.getText().toString();
                if (!character.isEmpty())
                {
                    dialog.dismiss();
                    CharacterUtils.showCharDialog(context, character, toastWrapper, charsDatabase, false);
                }
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });
    }
    
    public void setChar(int codePoint) {
        // toChars builds a surrogate pair for code points above 0xFFFF and throws
        // IllegalArgumentException for values outside the Unicode range.
        charText.setText(new String(Character.toChars(codePoint)));
        // getName returns null for unassigned code points, and these are shown as "unknown".
        String name = Character.getName(codePoint);
        if (name == null)
        {
            name = "unknown";
        }
        charName.setText(name);
        String unicode = Integer.toHexString(codePoint).toUpperCase();
        // Pads to at least four hex digits: 0x41 gives "41", then "0041", and finally "U+0041". A
        // code point such as 0x1F600 keeps all five of its digits.
        while (unicode.length() < 4)
        {
            unicode = "0" + unicode;
        }
        charUnicode.setText("U+" + unicode);
    }
    
    public boolean isToneModifier() {
        String text = charText.getText().toString();
        // Compares the text against five fixed two-char strings, so text of any other length never
        // matches.
        return (text.equals("\uD83C\uDFFB") || text.equals("\uD83C\uDFFC") || text.equals("\uD83C\uDFFD")
                || text.equals("\uD83C\uDFFE") || text.equals("\uD83C\uDFFF"));
    }
}
