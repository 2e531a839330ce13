/*
 * Feeds a GridView with one CharacterButton per string in the given list, reusing a recycled
 * button when the grid supplies one and changing only its text.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {

    /**
     * The context must be a CharacterScreen, because getView casts it to get the toast wrapper for
     * new buttons.
     */
    public SearchResultsAdapter(Context context, List<String> list) {
        mContext = context;
        mCharsList = list;
        mCharsDatabase = new CharsDatabase(mContext);
    }

    @Override
    public int getCount() {
        return mCharsList.size();
    }

    /**
     * Always returns null here and 0 from getItemId, so rows are identified by position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CharacterButton button;
        if (convertView == null) {
            button = new CharacterButton(mContext, mCharsDatabase,
                    ((CharacterScreen) mContext).getToastWrapper());
        } else {
            button = (CharacterButton) convertView;
        }
        button.setText(mCharsList.get(position));
        return button;
    }

    private Context mContext;
    private List<String> mCharsList;
    private CharsDatabase mCharsDatabase;
}
