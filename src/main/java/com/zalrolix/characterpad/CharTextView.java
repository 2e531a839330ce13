package com.zalrolix.characterpad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView that shows the character in the character dialog.
 */
public class CharTextView extends AppCompatTextView {

    public CharTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
