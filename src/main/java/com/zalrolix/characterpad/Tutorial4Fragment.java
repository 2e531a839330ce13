/*
 * Builds an interactive tutorial page where the user practises three gestures on a sample
 * character button: a click copies the character, a double click inserts it into the top text
 * field, and a long click opens an info dialog. Each gesture ticks a read-only checkbox. The
 * checkbox's listener raises the shared progress count, updates the "n/3 completed" label and
 * removes the hint arrows. The top field has copy, paste and share buttons, plus a clear icon that
 * appears only while it holds text. The info dialog shows the character's name, code points, HTML
 * entities and Unicode block, and lets the user style it, copy it or toggle it as a favourite
 * through CharsDatabase.
 */
package com.zalrolix.characterpad;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class Tutorial4Fragment extends Fragment
{
    /**
     * Number of tutorial tasks done so far. Each of the three checkbox listeners adds one when its
     * box becomes checked. The boxes are only ever checked from code and never unchecked, so the
     * count runs from 0 to 3.
     */
    private int                     progress;
    /**
     * Host context captured in onCreateView; every listener below uses it for the clipboard,
     * toasts, resources and the database.
     */
    private Context                 context;
    /**
     * One toast helper shared by all messages on this page.
     */
    private ToastWrapper            toastWrapper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_tutorial4, container, false);
        EditText textET = root.findViewById(R.id.charactersET);
        CharacterButton characterButton = root.findViewById(R.id.characterButton);
        ImageView copyButton = root.findViewById(R.id.copyButton);
        ImageView pasteButton = root.findViewById(R.id.pasteButton);
        ImageView shareButton = root.findViewById(R.id.shareButton);
        ImageView arrowRight = root.findViewById(R.id.arrowRight);
        ImageView arrowLeft = root.findViewById(R.id.arrowLeft);
        CheckBox copyCheckBox = root.findViewById(R.id.copyCheckBox);
        CheckBox pasteCheckBox = root.findViewById(R.id.pasteCheckBox);
        CheckBox infoCheckBox = root.findViewById(R.id.infoCheckBox);
        TextView tasksProgress = root.findViewById(R.id.tasksProgress);

        context = getContext();
        toastWrapper = new ToastWrapper(0);

        // The hint is drawn in black at about half opacity, and the three action icons are tinted
        // black over their own shapes.
        textET.setHintTextColor(0x80000000);
        copyButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        pasteButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        shareButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Html.fromHtml renders the <b> tags, so the gesture word of each task shows in bold.
        copyCheckBox.setText(Html.fromHtml("<b>Click</b> to copy."));
        pasteCheckBox.setText(Html.fromHtml("<b>Double click</b> to paste to top bar."));
        infoCheckBox.setText(Html.fromHtml("<b>Long click</b> to view character's info."));

        // The two arrows run separate scale animations until any task is completed; then the
        // checkbox listeners clear and hide them.
        Animation scaleLarge = AnimationUtils.loadAnimation(context, R.anim.anim_scale_large);
        Animation scaleSmall = AnimationUtils.loadAnimation(context, R.anim.anim_scale_small);
        arrowRight.startAnimation(scaleLarge);
        arrowLeft.startAnimation(scaleSmall);

        textET.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // When the field is empty, the trailing clear icon is removed. Otherwise it is set
                // in the right-hand slot and tinted dark grey. The touch listener below relies on
                // this icon existing whenever the field has text.
                if (s.length() == 0)
                    textET.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                {
                    textET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black_24dp, 0);
                    // Index 2 of getCompoundDrawables is the right-hand drawable, the one just
                    // set.
                    textET.getCompoundDrawables()[2].setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        textET.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A finger lift counts as a tap on the clear icon only when the field has text (so
                // the icon exists) and the raw X lies within one icon width of the field's right
                // edge; then the text is cleared. Returning false lets the EditText still handle
                // the touch normally, for example to place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (textET.getText().toString().length() > 0)
                        if (event.getRawX() >= (textET.getRight() - textET.getCompoundDrawables()[2].getBounds().width()))
                            textET.setText(null);

                return false;
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the whole field; if the field is empty, only a toast is shown.
                String text = textET.getText().toString();
                if (text.isEmpty())
                    toastWrapper.showToast(context, "No text to copy");
                else
                {
                    CharacterUtils.copyToClipboard(context, text);
                    toastWrapper.showToast(context, text + " copied");
                }
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint({"ObsoleteSdkInt", "NewApi"})
            @Override
            @SuppressWarnings({"deprecation", "ConstantConditions"})
            public void onClick(View v)
            {
                // clip stays empty unless a plain-text primary clip is found, so an empty
                // clipboard or a non-text clip ends in the "No text to paste" toast.
                String clip = "";
                // API 11 and later use the ClipData clipboard; older releases fall back to the
                // text-only android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data;
                    ClipData.Item item;
                    ClipDescription description;
                    if (clipboard.hasPrimaryClip())
                    {
                        description = clipboard.getPrimaryClipDescription();
                        data = clipboard.getPrimaryClip();
                        if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                        {
                            // Only the first item of the clip is read.
                            item = data.getItemAt(0);
                            clip = item.getText().toString();
                        }
                    }
                }
                else
                {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip = clipboard.getText().toString();
                }

                if (clip.isEmpty())
                    toastWrapper.showToast(context, "No text to paste");
                else
                {
                    // Replaces any selection with the clip. After the range is deleted, the
                    // selection start is where the range began, so the insert lands there. With no
                    // selection, both ends are the cursor and the delete removes nothing. Example:
                    // "abcd" with "bc" selected and clip "X" becomes "aXd".
                    textET.getText().delete(textET.getSelectionStart(), textET.getSelectionEnd());
                    textET.getText().insert(textET.getSelectionStart(), clip);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String text = textET.getText().toString();
                if (text.isEmpty())
                    toastWrapper.showToast(context, "No text to share");
                else
                {
                    // Sends the field as plain text through the system chooser, so the user picks
                    // the receiving app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(shareIntent, "Share text using"));
                }
            }
        });

        // To trick the app into watching for both a single click and a double click events
        characterButton.setOnClickListener(new View.OnClickListener()
        {
            // handler and singleTap belong to this one listener instance, so the click-timing
            // state is private to characterButton.
            Handler handler = new Handler();
            boolean singleTap = false;
            @Override
            public void onClick(View v)
            {
                // First click: the character is copied at once and a reset of singleTap is posted
                // 300 ms later. A second click inside that window finds singleTap true and takes
                // the other branch. Example: clicks at 0 ms and 200 ms copy, then insert; clicks
                // at 0 ms and 400 ms copy twice.
                if (singleTap == false)
                {
                    singleTap = true;
                    String text = characterButton.getText().toString();
                    CharacterUtils.copyToClipboard(context, text);
                    toastWrapper.showToast(context, text + " copied");
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() { singleTap = false; }
                    }, 300);

                    // Checking an already checked box changes nothing and fires no listener, so
                    // the copy task is counted only once.
                    copyCheckBox.setChecked(true);
                }
                else
                {
                    // Second click within the window: the pending reset is cancelled so it cannot
                    // fire later. The character is then inserted in place of any selection, the
                    // same way the paste button does it. The copy from the first click has already
                    // happened by this point.
                    singleTap = false;
                    handler.removeCallbacksAndMessages(null);
                    String text = characterButton.getText().toString();
                    textET.getText().delete(textET.getSelectionStart(), textET.getSelectionEnd());
                    textET.getText().insert(textET.getSelectionStart(), text);

                    pasteCheckBox.setChecked(true);
                }
            }
        });

        characterButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_DialogTheme));
                View infoLayout = LayoutInflater.from(context).inflate(R.layout.test_dialog, null);
                builder.setView(infoLayout);
                // One CharsDatabase per long click, captured by the Copy button and the favourite
                // handler below.
                final CharsDatabase charsDatabase = new CharsDatabase(context);

                // Getting the character's info dialog views
                final ImageView favoriteBtn = infoLayout.findViewById(R.id.favorite_character_button);
                final TextView text = infoLayout.findViewById(R.id.text);
                CheckBox boldCheckBox = infoLayout.findViewById(R.id.dialog_bold_btn);
                CheckBox italicCheckBox = infoLayout.findViewById(R.id.dialog_italic_btn);
                TextView name = infoLayout.findViewById(R.id.dialog_name);
                LinearLayout blockLayout = infoLayout.findViewById(R.id.dialog_block_layout);
                TextView block = infoLayout.findViewById(R.id.dialog_block);
                TextView unicode = infoLayout.findViewById(R.id.dialog_unicode);
                TextView html = infoLayout.findViewById(R.id.dialog_html);

                String sequence = characterButton.getText().toString();
                // The name comes from the first code point; Character.getName returns null for an
                // unassigned code point.
                String charName = Character.getName(Character.codePointAt(sequence, 0));

                // Processing the character's info bit by bit
                if (sequence.length() >= 2)
                {
                    // A multi-char sequence found in BasicBlocks.CHAR_MODS takes its name from the
                    // same index in BasicBlocks.CHAR_NAMES, so the two arrays must stay parallel.
                    List<String> charMods = Arrays.asList(BasicBlocks.CHAR_MODS);
                    if (charMods.contains(sequence))
                        charName = Arrays.asList(BasicBlocks.CHAR_NAMES).get(charMods.indexOf(sequence));
                }
                // Falls back to "unknown" when neither lookup produced a name.
                if (charName == null)
                    charName = "unknown";

                text.setText(sequence);
                name.setText(charName);

                String unicodeText = "";
                String htmlText = "";
                // One line per code point. A low surrogate is skipped because codePointAt at its
                // high partner already covered the pair, and a one-char sequence is always listed.
                // For example, U+1F600, stored as two chars, gives "U+1F600" and "&#128512;"; "A"
                // gives "U+0041" and "&#65;".
                for (int i = 0; i < sequence.length(); i++)
                {
                    if ( (sequence.length()==1) ||  !Character.isLowSurrogate(sequence.charAt(i)) )
                    {
                        String code = Integer.toHexString(Character.codePointAt(sequence, i)).toUpperCase();
                        while (code.length() < 4)
                            code = "0" + code;

                        unicodeText += "U+" + code + "\n";
                        htmlText += "&#" + Character.codePointAt(sequence, i) + ";\n";
                    }
                }
                // trim drops the newline left after the last entry.
                unicodeText = unicodeText.trim();
                htmlText = htmlText.trim();

                unicode.setText(unicodeText);
                html.setText(htmlText);

                String charBlock = "";
                // The block is looked up only for a single code point: either one char, or two
                // chars whose second is a surrogate (a pair). Other sequences leave the block row
                // as the layout defines it.
                if ((sequence.length() == 1) ||
                        (sequence.length() == 2 && Character.isSurrogate(sequence.charAt(1))))
                {
                    // blocks and codes are parallel resource arrays. Each codes entry holds a hex
                    // "min−max" pair split on the U+2212 minus sign, and the search needs the
                    // entries sorted in ascending order of their ranges.
                    String[] blocks = context.getResources().getStringArray(R.array.charsBlockNames);
                    String[] codes = context.getResources().getStringArray(R.array.charsUnicodeRange);

                    int low = 0;
                    int high = blocks.length - 1;
                    int codePoint = Character.codePointAt(sequence, 0);
                    // Binary search over the ranges. A hit stores that block's name and stops; a
                    // miss narrows to the left or right half. Example: if the mid entry is
                    // 0000−007F and the code point is 0x41, then min ≤ 0x41 ≤ max, so that block
                    // name is used. If no range holds the code point, charBlock stays empty but
                    // the row is still made visible.
                    while (low <= high)
                    {
                        int mid = (low + high) / 2;
                        String numbers[] = codes[mid].split("\u2212");
                        int min = Integer.parseInt(numbers[0], 16);
                        int max = Integer.parseInt(numbers[1], 16);

                        if (min <= codePoint && codePoint <= max)
                        {
                            charBlock = blocks[mid];
                            break;
                        }
                        else if (codePoint <= min)
                            high = mid - 1;
                        else if (max <= codePoint)
                            low = mid + 1;
                        else
                            charBlock = "";
                    }
                    blockLayout.setVisibility(View.VISIBLE);
                    block.setText(charBlock);
                }

                boldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Both style listeners read both boxes, so the typeface depends only on
                        // the final pair of states, not on which box changed.
                        if (boldCheckBox.isChecked() && italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                        else if (boldCheckBox.isChecked() && !italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        else if (!boldCheckBox.isChecked() && italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                        else
                            text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                });

                italicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (boldCheckBox.isChecked() && italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                        else if (boldCheckBox.isChecked() && !italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        else if (!boldCheckBox.isChecked() && italicCheckBox.isChecked())
                            text.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                        else
                            text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                });

                // Copies the code-point list with its lines joined by spaces, so a two-line list
                // becomes "U+XXXX U+YYYY".
                unicode.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CharacterUtils.copyToClipboard(context, unicode.getText().toString().replace("\n", " "));
                        toastWrapper.showToast(context, unicode.getText().toString().replace("\n", " ") + " copied");
                    }
                });

                // Same as the code-point list: the entity lines are joined by spaces before
                // copying.
                html.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CharacterUtils.copyToClipboard(context, html.getText().toString().replace("\n", " "));
                        toastWrapper.showToast(context, html.getText().toString().replace("\n", " ") + " copied");
                    }
                });

                // Copy copies the sequence shown in the dialog and records it among the recent
                // characters in the database.
                builder.setPositiveButton("Copy", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CharacterUtils.copyToClipboard(context, text.getText().toString());
                        toastWrapper.showToast(context, text.getText().toString() + " copied");
                        charsDatabase.addRecentCharacter(sequence);
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();

                // The heart starts filled only if the sequence is already in the stored
                // favourites; otherwise the layout's own icon stays.
                if (charsDatabase.getFavoriteCharsList().contains(sequence))
                    favoriteBtn.setImageResource(R.drawable.ic_favorite_black_24dp);

                favoriteBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The favourite state is re-read from the database on each tap, so the
                        // icon and the stored list stay in step. The rotation plays on both add
                        // and remove.
                        if (charsDatabase.getFavoriteCharsList().contains(sequence))
                        {
                            favoriteBtn.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                            charsDatabase.removeFavoriteCharacter(sequence);
                        }
                        else
                        {
                            favoriteBtn.setImageResource(R.drawable.ic_favorite_black_24dp);
                            charsDatabase.addFavoriteCharacter(sequence);
                        }

                        favoriteBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_360));
                    }
                });

                // Returning true consumes the long click, so the click listener's copy does not
                // also run on release.
                infoCheckBox.setChecked(true);
                return true;
            }
        });

        // The three task boxes swallow every touch, so only the gesture handlers above can tick
        // them.
        copyCheckBox.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { return true; } });
        pasteCheckBox.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { return true; } });
        infoCheckBox.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) { return true; } });

        // When checked, each task adds one to progress, colours its label with a fixed opaque
        // colour, updates "n/3 completed" and stops and hides both arrows. The three listeners
        // differ only in their box.
        copyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked == true)
                {
                    progress++;
                    buttonView.setTextColor(0xFF4CAF50);

                    tasksProgress.setText(progress + "/3 completed");

                    arrowRight.clearAnimation();
                    arrowLeft.clearAnimation();
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                }
            }
        });

        pasteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked == true)
                {
                    progress++;
                    buttonView.setTextColor(0xFF4CAF50);

                    tasksProgress.setText(progress + "/3 completed");

                    arrowRight.clearAnimation();
                    arrowLeft.clearAnimation();
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                }
            }
        });

        infoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked == true)
                {
                    progress++;
                    buttonView.setTextColor(0xFF4CAF50);

                    tasksProgress.setText(progress + "/3 completed");

                    arrowRight.clearAnimation();
                    arrowLeft.clearAnimation();
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                }
            }
        });

        return root;
    }
}
