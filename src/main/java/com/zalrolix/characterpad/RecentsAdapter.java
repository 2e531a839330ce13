/*
 * BaseAdapter over a list read from getCharsList, which FavoritesAdapter overrides to show
 * favourites instead of recents. The list is read in the constructor and read again in
 * notifyDataSetChanged, so callers refresh by notifying instead of passing data. Each row is a
 * CharacterButton built with the service's CharsDatabase and ToastWrapper.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Grid adapter of the clipboard window's recents page: one CharacterButton per recent character.
 * FavoritesAdapter shows the favourites the same way.
 */
public class RecentsAdapter extends BaseAdapter {

    private Context context;
    ClipboardService clipboardService;
    private List<String> charsList;

    public RecentsAdapter(Context context, ClipboardService clipboardService) {
        this.context = context;
        this.clipboardService = clipboardService;
        // Must follow the clipboardService assignment, since getCharsList, and FavoritesAdapter's
        // override of it, read the service's CharsDatabase.
        charsList = getCharsList();
    }

    List<String> getCharsList() {
        return clipboardService.charsDatabase.getRecentCharsList();
    }

    /**
     * Rereads the list before the grid redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        charsList = getCharsList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return charsList.size();
    }

    @Override
    public Object getItem(int position) {
        return charsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when the list is reread.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from this adapter, so each one is a CharacterButton that only needs
        // new text.
        CharacterButton button = (CharacterButton) convertView;
        if (button == null)
            button = new CharacterButton(context, clipboardService.charsDatabase, clipboardService.toastWrapper);
        button.setText(charsList.get(position));
        return button;
    }

}
