/*
 * Square, grey, ripple-backed button that shows one character or sequence and acts on it. A single
 * tap copies its text to the clipboard, shows a toast and, inside CharacterScreen, records it as
 * recent. A second tap within 300 ms also inserts the text into CharacterScreen's charactersET at
 * the cursor, replacing any selection, but only while its top bar is visible. A long press opens
 * CharacterUtils.showCharDialog for the text. highlight() briefly zooms the button and crossfades
 * its background, and measuring keeps it square with padding scaled to its width.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

public class CharacterButton extends AppCompatButton {

    /**
     * Inflation constructor; it delegates with the Material buttonStyle attribute so XML-declared
     * buttons get the same text colour and background as the three-argument constructor sets.
     */
    public CharacterButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.buttonStyle);
    }

    public CharacterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAllCaps(false);
        setTextColor(Color.BLACK);
        setBackgroundResource(R.drawable.ripple_grey);
    }

    /**
     * Programmatic constructor; only this path installs the click and long-click behaviour, so
     * buttons inflated from XML get the styling but no tap actions.
     */
    public CharacterButton(Context context, CharsDatabase charsDatabase, ToastWrapper toastWrapper) {
        super(context);

        setAllCaps(false);
        setTextColor(Color.BLACK);
        setBackgroundResource(R.drawable.ripple_grey);

        // Click Listeners.
        setOnClickListener(new View.OnClickListener() {
            // State kept across clicks of this one button: singleTap marks that a first tap was
            // handled and that a reset is still pending on handler.
            Handler handler = new Handler();
            boolean singleTap = false;

            @Override
            public void onClick(View v) {
                // First tap: act at once, then open a 300 ms window in which another tap counts as
                // a double tap.
                if (!singleTap) {
                    singleTap = true;

                    String character = getText().toString();

                    CharacterUtils.copyToClipboard(context, character);
                    toastWrapper.showToast(context, character + " copied");

                    // Add the character to the list of latest copied characters.
                    if (context instanceof CharacterScreen)
                        charsDatabase.addRecentCharacter(character);

                    // Closes the double-tap window; if no second tap arrives within 300 ms, the
                    // next tap is treated as a new first tap.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleTap = false;
                        }
                    }, 300);

                } else {
                    // Second tap inside the window: the pending reset is cancelled so the next tap
                    // starts fresh. The first tap has already copied the text, so a double tap
                    // both copies and inserts.
                    singleTap = false;
                    handler.removeCallbacksAndMessages(null);

                    if (context instanceof CharacterScreen) {
                        // Top bar of the main activity is visible - if it's invisible, ignore the click.
                        if (((CharacterScreen) context).topBar.getVisibility() == View.VISIBLE) {
                            String character = getText().toString();

                            EditText charactersET = ((CharacterScreen) context).charactersET;

                            // Remove any selected characters.
                            charactersET.getText().delete(
                                    charactersET.getSelectionStart(), charactersET.getSelectionEnd());

                            // Insert the button character at the current selection position.
                            charactersET.getText().insert(charactersET.getSelectionStart(), character);
                        }
                    }
                }
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CharacterUtils.showCharDialog(context, getText().toString(),
                        toastWrapper, charsDatabase, false);
                return true;
            }
        });
    }

    /**
     * Posted so it runs on the UI thread after pending layout. The zoom animation and a 1 s
     * crossfade from the current background to rectangle_grey_blue run together, and after 1 s the
     * crossfade reverses, for about 2 s in all.
     */
    public void highlight() {
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_zoom_range));

                Drawable[] layers = new Drawable[2];
                layers[0] = getBackground();
                layers[1] = getResources().getDrawable(R.drawable.rectangle_grey_blue);
                final TransitionDrawable transition = new TransitionDrawable(layers);
                setBackground(transition);

                transition.startTransition(1000);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transition.reverseTransition(1000);
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec for both dimensions makes the button as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // Padding is a sixteenth of the available width, taken as dp: a 320 px width gives 20,
        // which at density 2 becomes 40 px on each side.
        int paddingDp = MeasureSpec.getSize(widthMeasureSpec);
        paddingDp /= 16;

        // We need to transform the DP to pixels, since only pixels are accepted in setPadding(...).
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                paddingDp, getResources().getDisplayMetrics());
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    @Override
    protected void onAttachedToWindow() {
        // Auto-sizing spans 4 to 80 dp in 1 dp steps, so long text can shrink to as little as 4
        // dp.
        super.onAttachedToWindow();

        // Let the text size shrink or grow to fit the button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                4, 80, 1,
                TypedValue.COMPLEX_UNIT_DIP);
    }

}
