/*
 * Recents variant of CharsListFragment: follows recent_chars and reads CharsDatabase's recent
 * list, with its own empty-state texts.
 */
package com.zalrolix.characterpad;

import java.util.List;

/**
 * Shows the recently copied characters.
 */
public class RecentsFragment extends CharsListFragment {

    public RecentsFragment() {
        super("recent_chars", "No Recents", "Characters you copy will appear here.");
    }

    @Override
    List<String> getCharsList(CharsDatabase charsDatabase) {
        return charsDatabase.getRecentCharsList();
    }
}
