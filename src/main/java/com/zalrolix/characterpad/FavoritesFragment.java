/*
 * Favourites variant of CharsListFragment: follows favorite_chars and reads CharsDatabase's
 * favourite list, with its own empty-state texts.
 */
package com.zalrolix.characterpad;

import java.util.List;

/**
 * Shows the favourite characters.
 */
public class FavoritesFragment extends CharsListFragment {

    public FavoritesFragment() {
        super("favorite_chars", "No Favorites", "Long press a character and tap the heart to add it here.");
    }

    @Override
    List<String> getCharsList(CharsDatabase charsDatabase) {
        return charsDatabase.getFavoriteCharsList();
    }
}
