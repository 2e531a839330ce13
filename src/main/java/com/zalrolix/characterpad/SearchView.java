package com.zalrolix.characterpad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Search bar with a back icon and a text field, and a list of suggestions under it. It is gone
 * while closed.
 */
public class SearchView extends LinearLayout {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        mBar = findViewById(R.id.searchView_bar);
        mNavigation = findViewById(R.id.searchView_navigation);
        mEditText = findViewById(R.id.searchView_editText);
        mRecyclerView = findViewById(R.id.searchView_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mEditText.setSearchView(this);

        mNavigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH && mOnQueryTextListener != null
                        && mOnQueryTextListener.onQueryTextSubmit(v.getText().toString());
            }
        });
    }

    /**
     * Colours the bar and the suggestion rows.
     * @param theme 3000 for the light theme; any other value gives a dark one.
     * @param tint Whether the back icon takes the text colour.
     */
    public void setTheme(int theme, boolean tint) {
        boolean light = theme == 3000;
        int background = light ? Color.WHITE : 0xFF303030;
        sTextColor = light ? 0xDE000000 : Color.WHITE;
        mBar.setBackgroundColor(background);
        mRecyclerView.setBackgroundColor(background);
        mEditText.setTextColor(sTextColor);
        mEditText.setHintTextColor(light ? 0x61000000 : 0x80FFFFFF);
        mEditText.setTypeface(Typeface.create(sTextFont, sTextStyle));
        if (tint) {
            mNavigation.setColorFilter(light ? 0x8A000000 : Color.WHITE);
        }
    }

    /**
     * Whether an animated open also turns the back icon in.
     */
    public void setNavigationIconAnimation(boolean animation) {
        mNavigationIconAnimation = animation;
    }

    public void open(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
            if (mNavigationIconAnimation) {
                mNavigation.setRotation(-180f);
                mNavigation.animate().rotation(0f);
            }
        }
        mEditText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens from the toolbar's search action; the bar covers the toolbar, item included.
     */
    public void open(boolean animate, MenuItem item) {
        open(animate);
    }

    /**
     * Hides the view and the keyboard. Clearing the query passes "" to the listener, so a filter
     * driven by it is reset.
     */
    public void close(boolean animate) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.setText("");
        mEditText.clearFocus();
        setVisibility(GONE);
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
        mOnQueryTextListener = onQueryTextListener;
    }

    /**
     * True while a filtering pass started by this view has not reported back yet.
     */
    public boolean isShowingProgress() {
        return mFilteringPasses > 0;
    }

    /**
     * Back hides this view, not only the keyboard.
     */
    public boolean getShouldHideOnKeyboardClose() {
        return true;
    }

    public static Typeface getTextFont() {
        return sTextFont;
    }

    public static int getTextStyle() {
        return sTextStyle;
    }

    public static int getTextColor() {
        return sTextColor;
    }

    public static int getTextHighlightColor() {
        return sTextHighlightColor;
    }

    /**
     * Passes the query on; when the listener leaves it unhandled, a Filterable adapter filters
     * itself by it.
     */
    private void onQueryChanged(String query) {
        mRecyclerView.setVisibility(TextUtils.isEmpty(query) ? GONE : VISIBLE);
        if (mOnQueryTextListener != null && !mOnQueryTextListener.onQueryTextChange(query)
                && getAdapter() instanceof Filterable) {
            mFilteringPasses++;
            ((Filterable) getAdapter()).getFilter().filter(query, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    mFilteringPasses--;
                }
            });
        }
    }

    private static Typeface sTextFont = Typeface.DEFAULT;
    private static int sTextStyle = Typeface.NORMAL;
    private static int sTextColor = 0xDE000000;
    private static int sTextHighlightColor = 0xFFFF9800;

    private LinearLayout mBar;
    private ImageView mNavigation;
    private SearchEditText mEditText;
    private RecyclerView mRecyclerView;
    private OnQueryTextListener mOnQueryTextListener;
    private boolean mNavigationIconAnimation;
    private int mFilteringPasses;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
