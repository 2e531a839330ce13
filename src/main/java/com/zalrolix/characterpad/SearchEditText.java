package com.zalrolix.characterpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that closes its SearchView when Back is pressed while the keyboard is up.
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the SearchView.
     * @param searchView The SearchView.
     */
    public void setSearchView(SearchView searchView) {
        // Must be called before any key event arrives, since onKeyPreIme reads this view's setting
        // first.
        mSearchView = searchView;
    }

    /**
     * Receives all the key presses, inclusive of the Back key event. We need
     * to override this method to close the SearchView manually when hitting
     * back. Otherwise, the keyboard hides, not the SearchView.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back is handled, so one press closes the view once.
        if (mSearchView.getShouldHideOnKeyboardClose() &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                mSearchView != null && mSearchView.isOpen()) {
            mSearchView.close(true);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private SearchView mSearchView;
}
