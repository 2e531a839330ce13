package com.zalrolix.characterpad;

import android.content.Context;

import java.util.List;

/**
 * Grid adapter of the clipboard window's favourites page: one CharacterButton per favourite.
 */
public class FavoritesAdapter extends RecentsAdapter {

    public FavoritesAdapter(Context context, ClipboardService clipboardService) {
        super(context, clipboardService);
    }

    @Override
    List<String> getCharsList() {
        return clipboardService.charsDatabase.getFavoriteCharsList();
    }
}
