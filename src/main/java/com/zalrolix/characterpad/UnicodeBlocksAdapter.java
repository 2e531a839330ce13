/*
 * Binds Unicode blocks, given as parallel arrays of block names and hex ranges, to rows showing a
 * checkbox, the name, the "U+start − U+end" range and the code-point count. Selected names live in
 * the public charsList, which is seeded from the constructor's set. Row clicks edit charsList, and
 * the editor activity reads and changes the same list directly. updateData swaps both arrays
 * together so that name i keeps matching range i.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UnicodeBlocksAdapter extends BaseAdapter {

    /**
     * Selected block names. A row shows as ticked exactly when its name is in this list.
     */
    public List<String> charsList = new ArrayList<>();

    private Context context;
    private String[] charsBlocks;
    private String[] charsRange;

    public UnicodeBlocksAdapter(@NonNull Context context, @NonNull Set<String> charsSet,
                                @NonNull String[] charsBlocks,
                                @NonNull String[] charsRange) {
        super();
        this.context = context;
        this.charsBlocks = charsBlocks;
        this.charsRange = charsRange;
        charsList.addAll(charsSet);
    }

    /**
     * Both arrays must share length and order, since getView indexes them with one position and
     * getCount uses only the names.
     */
    public void updateData(@NonNull String[] charsBlocks,
                           @NonNull String[] charsRange) {
        this.charsBlocks = charsBlocks;
        this.charsRange = charsRange;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return charsBlocks.length;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_unicode_blocks,
                    viewGroup, false);
        }

        final CheckBox checkBox = view.findViewById(R.id.item_check_box);
        TextView charsBlock = view.findViewById(R.id.item_chars_block);
        TextView codeRange = view.findViewById(R.id.item_code_range);
        TextView totalChars = view.findViewById(R.id.total_chars);

        //When click this block, check the checkbox and add or remove this block to charsBlock
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    charsList.add(charsBlocks[position]);
                } else {
                    charsList.remove(charsBlocks[position]);
                }
            }
        });

        //Count the no. of character in each block
        String[] range = charsRange[position].split("−");
        int start = Integer.parseInt(range[0], 16);
        int end = Integer.parseInt(range[1], 16);
        int count = end - start + 1;

        //Fill out all texts
        charsBlock.setText(charsBlocks[position]);
        String codeRangeFormatted = "U+" + range[0] + " − U+" + range[1];
        codeRange.setText(codeRangeFormatted);
        String countFormatted = NumberFormat.getInstance().format(count);
        totalChars.setText(countFormatted);

        //Set the initial values if the checkbox ticked or not
        if (charsList.contains(charsBlocks[position])) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return view;
    }
}
