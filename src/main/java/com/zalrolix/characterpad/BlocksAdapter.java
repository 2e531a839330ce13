/*
 * Lists block names as drawer rows, filtered by a search query, with one selected name drawn
 * highlighted. blocks holds the full array set through the constructor or setCharsBlocks.
 * charsBlocks holds the filtered result, which getCount rebuilds and getView indexes. Each setter
 * calls notifyDataSetChanged so the list recounts and redraws.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlocksAdapter extends BaseAdapter
{
    
    private String[] charsBlocks;
    private Context context;
    private String[] blocks;
    private String selection;
    private int selectionColor = 0xFFFF9800;
    private String query = "";
    
    public BlocksAdapter(Context context, String[] charsBlocks) {
        this.context = context;
        this.charsBlocks = charsBlocks;
        this.blocks = charsBlocks;
    }
    
    public void setSelection(String selection) {
        // Redraws only when the selection really changes, including a change to null. Setting the
        // same name again, or null over null, does nothing.
        if (this.selection == null && selection != null)
        {
            this.selection = selection;
            notifyDataSetChanged();
        }
        else if (this.selection != null && !this.selection.equals(selection))
        {
            this.selection = selection;
            notifyDataSetChanged();
        }
    }
    
    public void setSelectionColor(int color) {
        selectionColor = color;
        notifyDataSetChanged();
    }
    
    public void setCharsBlocks(String[] charsBlocks) {
        this.charsBlocks = charsBlocks;
        this.blocks = charsBlocks;
        notifyDataSetChanged();
    }
    
    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        List<String> list = new ArrayList<>();
        for (String block : blocks)
        {
            // Case-insensitive substring match after trimming both sides. An empty query matches
            // every block, and "ar" keeps "Arrows" but drops "Dingbats".
            if (block.toLowerCase(Locale.getDefault()).trim().contains(query.toLowerCase(Locale.getDefault()).trim()))
            {
                list.add(block);
            }
        }
        // Stores the filtered result, so getView positions refer to the list as of the last count.
        charsBlocks = list.toArray(new String[list.size()]);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView charsBlock = view == null ? (TextView)
                LayoutInflater.from(context).inflate(R.layout.drawer_item, viewGroup, false) : (TextView) view;
        charsBlock.setText(charsBlocks[position]);
        // Other rows get their text colour and background reset, because a recycled view may have
        // last been the highlighted row.
        if (selection != null && charsBlocks[position].equals(selection))
        {
            charsBlock.setTextColor(selectionColor);
            charsBlock.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        else
        {
            charsBlock.setTextColor(Color.parseColor("#212121"));
            charsBlock.setBackground(null);
        }
        return charsBlock;
    }
}
