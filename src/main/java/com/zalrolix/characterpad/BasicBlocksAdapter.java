/*
 * Shows each block name from charsBlocks as a list row with a checkbox and the size of the
 * matching BasicBlocks.ALL_BLOCKS entry, and keeps the names of checked blocks in charsList.
 * Tapping a row flips its checkbox and then adds or removes that block's name.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BasicBlocksAdapter extends BaseAdapter
{
    
    private Context context;
    private String[] charsBlocks;
    /**
     * Public so the hosting screen can read, fill, clear and save the selection; it starts as a
     * copy of the set given to the constructor.
     */
    public List<String> charsList = new ArrayList<>();
    
    public BasicBlocksAdapter(Context context, Set<String> charsList, String[] charsBlocks) {
        this.context = context;
        this.charsBlocks = charsBlocks;
        this.charsList.addAll(charsList);
    }
    
    @Override
    public int getCount() {
        return charsBlocks.length;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.basic_blocks_item, parent, false);
        }
        
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView title = view.findViewById(R.id.basicBlockTitle);
        TextView summary = view.findViewById(R.id.basicBlockSummary);
        
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked())
                {
                    charsList.add(charsBlocks[position]);
                }
                else
                {
                    charsList.remove(charsBlocks[position]);
                }
            }
        });
        
        // Position indexes both charsBlocks and BasicBlocks.ALL_BLOCKS, so the two must list
        // blocks in the same order.
        int count = BasicBlocks.ALL_BLOCKS[position].length;
        
        title.setText(charsBlocks[position]);
        // Formatted with the default locale, so a count of 1280 shows as "1,280" under a US
        // locale.
        summary.setText(NumberFormat.getInstance().format(count));
        // Set on every bind because row views are reused, and a recycled row would otherwise keep
        // the previous row's check state.
        if (charsList.contains(charsBlocks[position]))
        {
            checkBox.setChecked(true);
        }
        else
        {
            checkBox.setChecked(false);
        }
        
        return view;
    }
}
