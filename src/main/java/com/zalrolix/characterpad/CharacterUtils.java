/*
 * Static helpers that build the app's character and block dialogs and write text to the clipboard.
 * showCharDialog works out a name, U+ and HTML code lists, the Unicode block (by binary search
 * over resource arrays) and skin-tone support for a character or sequence. It then wires controls
 * that copy, favourite, remove from recents, jump to the block or swap skin tones, reading and
 * updating CharsDatabase as they go. showBlockDialog shows a block's range and counts on a
 * background thread how many of its code points the default Paint can draw, posting results
 * through CharacterScreen's UI thread. copyToClipboard is the copy path used by showCharDialog and
 * CharacterButton.
 */
package com.zalrolix.characterpad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.flexbox.FlexboxLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CharacterUtils {

    /**
     * Builds and shows the details dialog for userChars, which must be non-empty because its first
     * code point is read at once. Inside CharacterScreen the dialog may get a Go To Codepoint
     * button; any other context gets an overlay window. charsBlockFragmentGoToVisible forces the
     * Go To check even on fragments that would otherwise skip it.
     */
    public static void showCharDialog(final Context context, String userChars, final ToastWrapper toastWrapper,
                               final CharsDatabase charsDatabase, boolean charsBlockFragmentGoToVisible) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppTheme_DialogTheme));

        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View dialogView = dialogInflater.inflate(R.layout.test_dialog, null);
        dialogBuilder.setView(dialogView);

        final ImageView favoriteCharacterButton = dialogView.findViewById(R.id.favorite_character_button);
        LinearLayout dialogRemove = dialogView.findViewById(R.id.dialog_remove);
        final CharTextView dialogCharacter = dialogView.findViewById(androidx.core.R.id.text);
        CheckBox dialogBoldButton = dialogView.findViewById(R.id.dialog_bold_btn);
        CheckBox dialogItalicButton = dialogView.findViewById(R.id.dialog_italic_btn);
        final LinearLayout dialogSkinTone = dialogView.findViewById(R.id.dialog_skin_tone);
        FlexboxLayout dialogEmojis = dialogView.findViewById(R.id.dialog_emojis);
        TextView dialogName = dialogView.findViewById(R.id.dialog_name);
        LinearLayout dialogBlock = dialogView.findViewById(R.id.dialog_block_layout);
        TextView dialogBlockValue = dialogView.findViewById(R.id.dialog_block);
        final TextView dialogUTF = dialogView.findViewById(R.id.dialog_unicode);
        final TextView dialogHTML = dialogView.findViewById(R.id.dialog_html);
        final LinearLayout dialogChars = dialogView.findViewById(R.id.dialog_chars);
        final LinearLayout dialogCharsWrapper = dialogView.findViewById(R.id.dialog_chars_wrapper);

        // The default name comes from the first code point only; Character.getName returns null
        // for unassigned code points, which is handled below.
        String charName = Character.getName(Character.codePointAt(userChars, 0));
        String charsBlockName = "";
        String charsBlockValue = "";

        // Known character sequences carry their own names.
        if (userChars.length() >= 2) {
            // CHAR_MODS and CHAR_NAMES are parallel arrays: a whole-string match at index i takes
            // its name from CHAR_NAMES at index i.
            List<String> modifiers = Arrays.asList(BasicBlocks.CHAR_MODS);

            if (modifiers.contains(userChars))
                charName = Arrays.asList(BasicBlocks.CHAR_NAMES).get(modifiers.indexOf(userChars));
        }

        // Fall back when the code point has no name.
        if (charName == null)
            charName = "unknown";

        // Put character name to the dialog.
        dialogName.setText(charName);

        // Put char to the dialog.
        dialogCharacter.setText(userChars);

        // Put UTF to the dialog.
        String utf = "";
        String html = "";
        // Walks by UTF-16 unit and skips low surrogates so each supplementary code point is listed
        // once, read from its high surrogate. A one-unit string is never skipped, so even a lone
        // low surrogate gets a line.
        for (int i = 0; i < userChars.length(); i++) {
            if (!(userChars.length() == 1) && Character.isLowSurrogate(userChars.charAt(i)))
                continue;

            // Padded to at least four hex digits: 'A' gives "U+0041" and "&#65;", and 0x1F600
            // gives "U+1F600" and "&#128512;".
            String hex = Integer.toHexString(Character.codePointAt(userChars, i)).toUpperCase();
            while (hex.length() < 4)
                hex = "0" + hex;
            utf += "U+" + hex + "\n";

            // Put HTML to the dialog
            html+= "&#" + Character.codePointAt(userChars, i) + ";\n";
        }
        // Remove the last new line.
        utf = utf.trim();
        html = html.trim();

        // Set dialog UTF text.
        dialogUTF.setText(utf);

        // Set dialog HTML text
        dialogHTML.setText(html);

        // Put char block to the dialog.
        if (userChars.length() == 1 ||
                (userChars.length() == 2 && Character.isSurrogate(userChars.charAt(1)))){
            // The block lookup runs only for a single code point: one unit, or two units whose
            // second is a surrogate. The two arrays are parallel, with ranges written as hex pairs
            // joined by '−'.
            String[] charsBlocksNames = context.getResources().getStringArray(R.array.charsBlockNames);
            String[] charsBlocksValues = context.getResources().getStringArray(R.array.charsUnicodeRange);

            int codePoint = Character.codePointAt(userChars, 0);
            // Binary search over the sorted block ranges.
            int lowerLimitIndex = 0;
            int higherLimitIndex = charsBlocksNames.length - 1;
            // Example: for code point 0x41 and a middle range 0080−00FF, 0x41 is below 0x80, so
            // the search moves to the lower half. If no range holds the code point, the loop ends
            // with name and value still empty, and the block row is shown with an empty name.
            while (lowerLimitIndex <= higherLimitIndex) {
                int middleCharRangeIndex = (lowerLimitIndex + higherLimitIndex) / 2;

                String[] limits = charsBlocksValues[middleCharRangeIndex].split("−");
                int lowerLimit = Integer.parseInt(limits[0], 16);
                int higherLimit = Integer.parseInt(limits[1], 16);

                if (lowerLimit <= codePoint && codePoint <= higherLimit) {
                    charsBlockName = charsBlocksNames[middleCharRangeIndex];
                    charsBlockValue = charsBlocksValues[middleCharRangeIndex];
                    break;
                }
                else if (codePoint <= lowerLimit)
                    higherLimitIndex = middleCharRangeIndex - 1;
                else if (higherLimit <= codePoint)
                    lowerLimitIndex = middleCharRangeIndex + 1;
            }
            dialogBlock.setVisibility(View.VISIBLE);
            dialogBlockValue.setText(charsBlockName);
        }

        // Characters that accept a skin tone, listed as single code points or ranges.
        List<String> skinToneChars = new ArrayList<>();
        // Entries are single hex code points or 'first−last' ranges expanded one by one, so the
        // list holds a one-code-point string for each covered code point; a range 0100−0103 adds
        // four entries.
        for (String entry : context.getResources().getStringArray(R.array.skin_tone_chars)) {
            if (entry.contains("−")) {
                String[] range = entry.split("−");
                int first = Integer.parseInt(range[0], 16);
                int last = Integer.parseInt(range[1], 16);
                for (; first <= last; first++)
                    skinToneChars.add(String.valueOf(Character.toChars(first)));
            } else
                skinToneChars.add(String.valueOf(Character.toChars(Integer.parseInt(entry, 16))));
        }

        // On click listener to bold & italic buttons.
        // Both listeners read both boxes instead of isChecked, so toggling either one gives the
        // combined bold and italic style.
        dialogBoldButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dialogBoldButton.isChecked() && dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                else if (dialogBoldButton.isChecked() && !dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                else if (!dialogBoldButton.isChecked() && dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                else
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        });

        dialogItalicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dialogBoldButton.isChecked() && dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                else if (dialogBoldButton.isChecked() && !dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                else if (!dialogBoldButton.isChecked() && dialogItalicButton.isChecked())
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                else
                    dialogCharacter.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        });

        // On Click, UTF.
        dialogUTF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code list is newline-separated, so lines are joined with spaces before
                // copying: "U+0041\nU+0042" is copied as "U+0041 U+0042".
                copyToClipboard(context, dialogUTF.getText().toString().replace("\n", " "));
                toastWrapper.showToast(context, dialogUTF.getText().toString().replace("\n", " ") + " copied");
            }
        });

        // On Click, HTML.
        dialogHTML.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same joining applies to the HTML entities, giving for example "&#65; &#66;".
                copyToClipboard(context, dialogHTML.getText().toString().replace("\n", " "));
                toastWrapper.showToast(context, dialogHTML.getText().toString().replace("\n", " ") + " copied");
            }
        });

        // Set copy button & on click listener.
        dialogBuilder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the text currently shown, which includes any skin tone picked below,
                // while the recents list receives userChars unchanged.
                copyToClipboard(context, dialogCharacter.getText().toString());
                toastWrapper.showToast(context, dialogCharacter.getText().toString() + " copied");

                // Add the character to the list of latest copied characters.
                charsDatabase.addRecentCharacter(userChars);
            }
        });

        // Go To Codepoint is only considered inside CharacterScreen and for view_type 1 or 2, with
        // 2 used when the preference is unset.
        if (context instanceof CharacterScreen) {
            SharedPreferences chars_pref = charsDatabase.getSharedPreferences();

            String viewType = chars_pref.getString("view_type", "2");
            if (viewType.equals("1") || viewType.equals("2")) {
                final CharacterScreen characterScreen = (CharacterScreen) context;

                // Find out which chars fragment we're on.
                FragmentManager fragmentManager = characterScreen.getSupportFragmentManager();
                // The fragment in continuousFrame drives the check below. Because && binds tighter
                // than ||, on CharactersFragment or ContinuousFragment the button is offered only
                // when charsBlockFragmentGoToVisible is true; on any other fragment a single code
                // point also qualifies.
                Fragment charsFragment = fragmentManager.findFragmentById(R.id.continuousFrame);

                if (!(charsFragment instanceof CharactersFragment) &&
                        !(charsFragment instanceof ContinuousFragment) &&
                        (userChars.length() == 1 || (userChars.length() == 2 &&
                                Character.isSurrogate(userChars.charAt(1)))) ||
                        charsBlockFragmentGoToVisible) {

                    // Set neutral button only if the character's block is in the current range and,
                    // when the supported chars preference is on (SDK v23+), the character is supported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && chars_pref.getBoolean("supported_chars", false)) {
                        // With API 23+ and the supported_chars preference on, the default Paint
                        // must also report a glyph for userChars; otherwise block membership in
                        // charsRange is enough. charsBlockValue must equal an entry of charsRange
                        // exactly.
                        Paint myPaint = new Paint();

                        if (myPaint.hasGlyph(userChars) &&
                                Arrays.asList(characterScreen.charsRange).contains(charsBlockValue)) {
                            // Copied into finals because the anonymous listener can capture only
                            // effectively final locals, and charsBlockName is reassigned above.
                            final String finalCharsBlockName = charsBlockName;
                            final String finalCharsBlockValue = charsBlockValue;
                            dialogBuilder.setNeutralButton("Go To Codepoint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    characterScreen.selectCharsBlock(
                                            finalCharsBlockName, finalCharsBlockValue, userChars);
                                }
                            });
                        }
                    } else
                        if (Arrays.asList(characterScreen.charsRange).contains(charsBlockValue)) {
                            // Same button as above, added without the glyph check.
                            final String finalCharsBlockName = charsBlockName;
                            final String finalCharsBlockValue = charsBlockValue;
                            dialogBuilder.setNeutralButton("Go To Codepoint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    characterScreen.selectCharsBlock(
                                            finalCharsBlockName, finalCharsBlockValue, userChars);
                                }
                            });
                        }
                }
            }
        }

        // Show the dialog.
        final AlertDialog dialog = dialogBuilder.create();

        // Outside the main activity, show the dialog as an overlay window.
        if (!(context instanceof CharacterScreen))
            dialog.getWindow().setType(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // setType is called before show because a window's type has to be set before the window is
        // added. The overlay types need the draw-over-other-apps permission.
        dialog.show();

        // We need to update the favorite character button **after** the dialog is shown.
        if (charsDatabase.getFavoriteCharsList().contains(userChars))
            favoriteCharacterButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        // Snapshots of the base code lists; the skin-tone handlers append a modifier line to
        // these, not to what the views currently show, so switching tones never stacks lines.
        final String finalUtf = utf;
        final String finalHtml = html;

        final String skinToneString = " SKIN TONE";
        // Index 0 of both arrays is the no-tone choice; indices 1 to 5 pair each modifier with the
        // word used in the title, so index 3 gives "NAME: MEDIUM SKIN TONE".
        final String skinTones[] = {"", "🏻", "🏼", "🏽", "🏾", "🏿"};
        final String skinTonesString[] = {"", "LIGHT", "MEDIUM-LIGHT", "MEDIUM", "MEDIUM-DARK", "DARK"};
        // Reads the favourites list on each click to decide between add and remove, so the icon
        // stays in step across repeated taps; the rotate animation runs either way.
        favoriteCharacterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (charsDatabase.getFavoriteCharsList().contains(userChars)) {
                    favoriteCharacterButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    charsDatabase.removeFavoriteCharacter(userChars);
                } else {
                    favoriteCharacterButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                    charsDatabase.addFavoriteCharacter(userChars);
                }

                favoriteCharacterButton.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.anim_rotate_360));
            }
        });

        // Offer removal only if the character is in the recent characters list.
        if (charsDatabase.getRecentCharsList().contains(userChars)) {
            dialogRemove.setVisibility(View.VISIBLE);
            dialogRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    charsDatabase.removeRecentCharacter(userChars);
                }
            });
        }

        // If the character is a sequence, then show its sequence characters.
        if (userChars.length() > 2 ||
                (userChars.length() == 2 && !Character.isSurrogate(userChars.charAt(1)))) {
            // Show Character Sequences LinearLayout.
            dialogCharsWrapper.setVisibility(View.VISIBLE);

            // A sequence is anything longer than one code point: more than two units, or two units
            // that are not a surrogate pair. One CharItem is added per code point, skipping low
            // surrogates, so a four-unit string of two supplementary code points gives two items.
            for (int charIndex = 0; charIndex < userChars.length(); charIndex++) {
                if (Character.isLowSurrogate(userChars.charAt(charIndex)))
                    continue;

                CharItem charItem = new CharItem(context, toastWrapper, charsDatabase, dialog);
                charItem.setChar(Character.codePointAt(userChars, charIndex));
                dialogChars.addView(charItem);
            }
        }

        // Count how many characters that accept a skin tone are in the string (stop at 2).
        int skinToneModCount = 0;
        // Counting stops at two because below only zero, one or more matters. Membership is tested
        // with whole-code-point strings, matching how skinToneChars was built.
        for (int charIndex = 0; charIndex < userChars.length(); charIndex++) {
            if (Character.isLowSurrogate(userChars.charAt(charIndex)))
                continue;

            int codePoint = Character.codePointAt(userChars, charIndex);
            if (skinToneChars.contains(new String(Character.toChars(codePoint)))) {
                skinToneModCount++;
                if (skinToneModCount >= 2)
                    break;
            }
        }

        // Only show the skin tones if exactly one character accepts a skin tone.
        if (skinToneModCount == 1) {
            // With exactly one tone-capable code point, the row of tone options is filled in;
            // dialogEmojis must hold at least six TextView children, one per skinTones entry.
            dialogSkinTone.setVisibility(View.VISIBLE);

            // Show skin tones for the character.
            final TextView emojis[] = new TextView[skinTones.length];
            // Held in a one-element array so the click listeners can read it; it is recomputed on
            // each pass but depends only on userChars.
            final int[] firstCharLength = new int[1];
            for (int modifierIndex = 0; modifierIndex < skinTones.length; modifierIndex++) {
                emojis[modifierIndex] = (TextView) dialogEmojis.getChildAt(modifierIndex);

                // The tone is inserted after the first code point: 1 unit if it fits in the BMP, 2
                // units above 0xFFFF. For a two-unit first code point and tone index 2, the result
                // is those two units, then the modifier, then the rest of userChars.
                firstCharLength[0] = 1;
                // Find out if the first character is a surrogate pair, and increase the length by 1.
                if (Character.codePointAt(userChars, 0) > 0xFFFF)
                    firstCharLength[0]++;

                // Insert the skin tone right after the first character.
                String alteredEmoji =
                        userChars.substring(0, firstCharLength[0]) +
                                skinTones[modifierIndex] + userChars.substring(firstCharLength[0]);
                emojis[modifierIndex].setText(alteredEmoji);

                final int skinToneIndex = modifierIndex;

                final String finalCharName = charName;
                final TextView emojiTV = emojis[modifierIndex];
                // Applying a tone rebuilds the preview from userChars, not from the current text,
                // so picking tones in turn replaces the modifier instead of adding another; the
                // selected state moves to the tapped option.
                emojis[modifierIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String alteredEmoji =
                                userChars.substring(0, firstCharLength[0]) + skinTones[skinToneIndex] +
                                        userChars.substring(firstCharLength[0]);
                        dialogCharacter.setText(alteredEmoji);

                        for (int modifierIndex = 0; modifierIndex < skinTones.length; modifierIndex++)
                            dialogEmojis.getChildAt(modifierIndex).setSelected(false);
                        emojiTV.setSelected(true);

                        // A modifier shown in the sequence list sits at position 1, right after
                        // the first code point, so child 1 is the one checked and reused.
                        final CharItem toneCharItem = (CharItem) dialogChars.getChildAt(1);

                        // A non-zero index appends the modifier's own U+ and HTML lines to the
                        // snapshots and extends the title; index 0 restores the snapshots and the
                        // plain name.
                        if (skinToneIndex != 0) {
                            String toneUtf = Integer.toHexString(Character.codePointAt(skinTones[skinToneIndex], 0)).toUpperCase();
                            while (toneUtf.length() < 4)
                                toneUtf = "0" + toneUtf;
                            toneUtf = "\n" + "U+" + toneUtf;

                            // Put HTML to the dialog
                            final String toneHtml = "\n" + "&#" + Character.codePointAt(skinTones[skinToneIndex], 0) + ";";

                            // Change dialog title & UTF.
                            dialogName.setText(finalCharName + ": " + skinTonesString[skinToneIndex] + skinToneString);
                            dialogUTF.setText(finalUtf + toneUtf);
                            dialogHTML.setText(finalHtml + toneHtml);

                            // Add the skin tone modifier.
                            if (dialogCharsWrapper.getVisibility() == View.VISIBLE) {
                                // If child 1 is already a modifier item, it is repointed at the
                                // new tone; otherwise a new item is inserted at 1, so at most one
                                // modifier item is listed.
                                if (toneCharItem.isToneModifier())
                                    toneCharItem.setChar(Character.codePointAt(skinTones[skinToneIndex], 0));
                                else {
                                    CharItem charItem = new CharItem(context, toastWrapper, charsDatabase, dialog);
                                    charItem.setChar(Character.codePointAt(skinTones[skinToneIndex], 0));
                                    dialogChars.addView(charItem, 1);
                                }
                            } else {
                                // For a single code point the sequence list starts hidden, so it
                                // is built here from userChars and the modifier item is inserted
                                // after the first entry; a one-emoji string then lists the emoji
                                // followed by the tone.
                                dialogCharsWrapper.setVisibility(View.VISIBLE);

                                for (int charIndex = 0; charIndex < userChars.length(); charIndex++) {
                                    if (Character.isLowSurrogate(userChars.charAt(charIndex)))
                                        continue;

                                    CharItem charItem = new CharItem(context, toastWrapper, charsDatabase, dialog);
                                    charItem.setChar(Character.codePointAt(userChars, charIndex));
                                    dialogChars.addView(charItem);
                                }

                                CharItem charItem = new CharItem(context, toastWrapper, charsDatabase, dialog);
                                charItem.setChar(Character.codePointAt(skinTones[skinToneIndex], 0));
                                dialogChars.addView(charItem, 1);
                            }
                        } else {
                            // Change dialog title & UTF.
                            dialogName.setText(finalCharName);
                            dialogUTF.setText(finalUtf);
                            dialogHTML.setText(finalHtml);

                            // Remove the skin tone modifier, and hide the sequence view if nothing else is left.
                            if (dialogCharsWrapper.getVisibility() == View.VISIBLE) {
                                // Only a modifier item is removed. If one item or none is left, a
                                // lone code point needs no list, so the list is cleared and hidden
                                // again, undoing what the branch above built.
                                if (toneCharItem.isToneModifier())
                                    dialogChars.removeView(toneCharItem);

                                if (dialogChars.getChildCount() <= 1) {
                                    dialogChars.removeAllViews();
                                    dialogCharsWrapper.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }

            // Select the first item - more like indicating the current skin tone.
            dialogEmojis.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Shows the block name and its hex range, then counts drawable code points off the UI thread
     * because hasGlyph is called once per code point. context must be a CharacterScreen, since
     * results are posted through its runOnUiThread. blockValues uses the same 'first−last' hex
     * form as the block resource arrays.
     */
    public static void showBlockDialog(final Context context, final String blockName, final String blockValues) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppTheme_DialogTheme));

        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View dialogView = dialogInflater.inflate(R.layout.block_dialog, null);
        dialogBuilder.setView(dialogView);

        TextView dialogValues = dialogView.findViewById(R.id.block_values);
        final TextView supportedChars = dialogView.findViewById(R.id.supported_chars);
        final ProgressBar supportedLoadingView = dialogView.findViewById(R.id.supported_chars_loading);

        dialogBuilder.setTitle(blockName);

        String[] limits = blockValues.split("−");
        // For blockValues "0000−007F" the text reads "U+0000 − U+007F".
        dialogValues.setText("U+" + limits[0]+ " − U+" + limits[1]);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int lowerLimit = Integer.parseInt(limits[0], 16);
                int higherLimit = Integer.parseInt(limits[1], 16);
                // The range is inclusive, hence the +1: 0000−007F gives 128.
                final int charsCount = higherLimit - lowerLimit + 1;

                // Paint.hasGlyph needs API 23, so older versions only show the total and hide the
                // spinner. Newer versions first show "/128 supported" while counting runs, then
                // replace it with, for example, "95/128 supported", with numbers grouped by the
                // default locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((CharacterScreen) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            supportedChars.setText("/" + NumberFormat.getInstance().format(charsCount) + " " + "supported");
                        }
                    });

                    int supportedCharsCount = 0;
                    // Loop through all the items in the range, and count how many of them is supported.
                    Paint paint = new Paint();
                    // lowerLimit is reused as the loop counter; charsCount was computed before it
                    // changes.
                    for (; lowerLimit <= higherLimit; lowerLimit++)
                        if (paint.hasGlyph(String.valueOf(Character.toChars(lowerLimit))))
                            supportedCharsCount++;

                    final int finalSupportedCharsCount = supportedCharsCount;
                    ((CharacterScreen) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            supportedLoadingView.setVisibility(View.GONE);

                            supportedChars.setText(NumberFormat.getInstance().format(finalSupportedCharsCount) + "/" + NumberFormat.getInstance().format(charsCount) + " " + "supported");
                        }
                    });
                } else
                    ((CharacterScreen) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            supportedLoadingView.setVisibility(View.GONE);

                            supportedChars.setText(NumberFormat.getInstance().format(charsCount));
                        }
                    });
            }
        }).start();

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    // Copies the given text to the clipboard.
    public static void copyToClipboard(Context context, String text) {
        // Below Honeycomb only the older text clipboard exists, so plain text goes through
        // android.text.ClipboardManager. From Honeycomb on, the text is wrapped in a ClipData
        // labelled "CharacterPad" that replaces the primary clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("CharacterPad", text);

            clipboardManager.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

}
