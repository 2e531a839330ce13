/*
 * Adapts an explicit list of character strings to the grid, for cases where only some characters
 * of a block are shown. getView binds each string to a new or recycled CharacterButton. When
 * blocksHighlight is set it dims buttons outside the range from setHighlightedRange, and it
 * flashes the first bound button whose text equals highlight.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class CharactersListAdapter extends BaseAdapter {

    private Context context;
    private List<String> characters;
    private String highlight;
    private int startH, endH;
    public boolean blocksHighlight;
    private CharsDatabase charsDatabase;

    public CharactersListAdapter(Context context, List<String> characters, String highlight, boolean blocksHighlight) {
        this.context = context;
        // Keeps the caller's list reference; getCharacters returns that same list.
        this.characters = characters;
        this.highlight = highlight;
        this.blocksHighlight = blocksHighlight;
        charsDatabase = new CharsDatabase(context);
    }

    /**
     * Replaces the list and refreshes the grid; unlike CharactersAdapter.updateData, the size may
     * change.
     */
    public void updateData(List<String> characters) {
        this.characters = characters;
        notifyDataSetChanged();
    }

    public void setHighlightedRange(int startH, int endH) {
        this.startH = startH;
        this.endH = endH;
    }

    public List<String> getCharacters() {
        return characters;
    }

    @Override
    public int getCount() {
        return characters.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CharacterButton button;
        if (convertView == null)
            button = new CharacterButton(context, charsDatabase,
                    ((CharacterScreen) context).getToastWrapper());
        else
            button = (CharacterButton) convertView;

        String character = characters.get(position);
        button.setText(character);

        if (blocksHighlight) {
            button.setBackgroundResource(R.drawable.ripple_grey_dimmed);
            // Only the first code point is compared, so a string of several code points is judged
            // by its leading one.
            int codePoint = Character.codePointAt(character, 0);
            if (startH <= codePoint && codePoint <= endH)
                button.setBackgroundResource(R.drawable.ripple_grey);
        } else {
            button.setBackgroundResource(R.drawable.ripple_grey);
        }

        if (character.equals(highlight)) {
            // Cleared after the first match so that scrolling back does not repeat the flash.
            highlight = null;
            button.highlight();
        }

        return button;
    }
}
