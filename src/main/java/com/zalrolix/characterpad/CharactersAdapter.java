/*
 * Shows every code point in one or more hexadecimal ranges as a grid of CharacterButtons, without
 * building a list of characters. Ranges are parsed into parallel start and end arrays, getCount
 * sums their inclusive sizes, and getView maps a flat grid position back to a range and an offset
 * to get the code point. When blocksHighlight is set, buttons outside the range from
 * setHighlightedRange are dimmed, and the first bound button whose character equals highlight is
 * flashed once.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CharactersAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel arrays: start[k] and end[k] are the inclusive bounds of range k.
     */
    private int[] start, end;
    private String highlight;
    private int startH, endH;
    public boolean blocksHighlight;
    private CharsDatabase charsDatabase;

    public CharactersAdapter(Context context, String[] ranges, String highlight, boolean blocksHighlight) {
        this.context = context;
        this.highlight = highlight;
        this.blocksHighlight = blocksHighlight;
        charsDatabase = new CharsDatabase(context);

        start = new int[ranges.length];
        end = new int[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // Ranges are split on the Unicode minus sign, not an ASCII hyphen; "0041−005A" gives
            // start 0x41 and end 0x5A.
            String[] range = ranges[i].split("−");
            start[i] = Integer.parseInt(range[0], 16);
            end[i] = Integer.parseInt(range[1], 16);
        }
    }

    /**
     * Overwrites the existing arrays in place, so it expects the same number of ranges as the
     * constructor received.
     */
    public void updateData(String[] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            String[] range = ranges[i].split("−");
            start[i] = Integer.parseInt(range[0], 16);
            end[i] = Integer.parseInt(range[1], 16);
        }
        notifyDataSetChanged();
    }

    public void setHighlightedRange(int startH, int endH) {
        this.startH = startH;
        this.endH = endH;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < start.length; i++)
            count += end[i] - start[i] + 1;
        return count;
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
    public View getView(int i, View convertView, ViewGroup parent) {
        CharacterButton button;
        if (convertView == null)
            button = new CharacterButton(context, charsDatabase,
                    ((CharacterScreen) context).getToastWrapper());
        else
            button = (CharacterButton) convertView;

        // Find the range that contains the position and the offset inside it
        int position = 0;
        // Example: with ranges 41−43 and 61−62, position 4 skips the first range of 3 items,
        // leaving offset 1 in the second range and giving code point 0x62.
        while (position < start.length && i >= end[position] - start[position] + 1) {
            i -= end[position] - start[position] + 1;
            position++;
        }
        // A position past the last range returns the button unchanged.
        if (position >= start.length)
            return button;

        String character = String.valueOf(Character.toChars(start[position] + i));
        button.setText(character);

        // startH and endH are 0 until setHighlightedRange is called.
        if (blocksHighlight) {
            button.setBackgroundResource(R.drawable.ripple_grey_dimmed);
            int codePoint = Character.codePointAt(character, 0);
            if (startH <= codePoint && codePoint <= endH)
                button.setBackgroundResource(R.drawable.ripple_grey);
        } else {
            button.setBackgroundResource(R.drawable.ripple_grey);
        }

        if (character.equals(highlight)) {
            // Cleared so that only the first view bound to this character flashes, and recycled
            // views that show it later do not.
            highlight = null;
            button.highlight();
        }

        return button;
    }
}
