/*
 * Shows one list of characters, passed in the "list" argument, in a grid whose column count comes
 * from the saved portrait or landscape setting. It colours the progress and message views black or
 * white depending on the saved app theme. On Android M and later, when the "supported_chars"
 * setting is on, it keeps only the characters that the default Paint can draw, and if none remain
 * it shows a message explaining how to turn the filter off. The grid is filled through
 * CharactersListAdapter, and its column count is reset on orientation change.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicListFragment extends Fragment
{
    
    public String[] list;
    public GridView gridView;
    public ProgressBar progressBar;
    public TextView progressText, noRecents, recentsDesc;
    private CharacterScreen context;
    private SharedPreferences sharedPreferences;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_character, container, false);
        
        // Casts the host activity, so any host other than a CharacterScreen throws
        // ClassCastException here.
        context = (CharacterScreen) getActivity();
        // The arguments must hold a "list" string array; it is read again each time the view is
        // created.
        list = getArguments().getStringArray("list");
        gridView = view.findViewById(R.id.gridView);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        LinearLayout noRecentsContainer = view.findViewById(R.id.recentsLayout);
        noRecents = view.findViewById(R.id.noRecents);
        recentsDesc = view.findViewById(R.id.recentsDesc);
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Column counts are stored as strings, so a saved value that is not a whole number
            // makes parseInt throw NumberFormatException. Any orientation other than portrait or
            // landscape keeps the layout's column count.
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait", getString(R.string.def_cc_portrait))));
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape", getString(R.string.def_cc_landscape))));
        }
        
        int appTheme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
        
        // Three specific theme values get a black spinner and black text. Every other value,
        // including the default used when no theme is saved, gets white.
        if (appTheme == 0xFFCDDC39 || appTheme == 0xFFFFEB3B || appTheme == 0xFFFFFFFF)
        {
            // SRC_ATOP tints only the spinner's drawn pixels and leaves its transparent parts
            // clear.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.BLACK);
            noRecents.setTextColor(Color.BLACK);
            recentsDesc.setTextColor(Color.BLACK);
        }
        else
        {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.WHITE);
            noRecents.setTextColor(Color.WHITE);
            recentsDesc.setTextColor(Color.WHITE);
        }
        
        // Paint.hasGlyph exists only from API 23, so older devices always show the whole list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (sharedPreferences.getBoolean("supported_chars", false))
            {
                List<String> charsList = new ArrayList<>();
                // A single new Paint tests every character, so the check reflects the default
                // typeface only.
                Paint paint = new Paint();
                for (String character : list)
                {
                    if (paint.hasGlyph(character))
                    {
                        charsList.add(character);
                    }
                }
                // If, for example, none of 40 characters can be drawn, the grid gets no adapter
                // and the message container is shown instead.
                if (charsList.size() != 0)
                {
                    CharactersListAdapter listAdapter = new CharactersListAdapter(context, charsList, null, false);
                    gridView.setAdapter(listAdapter);
                }
                else
                {
                    noRecents.setText("No Supported Characters");
                    recentsDesc.setText("If you want to view all characters, you can disable this option from the settings.");
                    noRecentsContainer.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                CharactersListAdapter listAdapter = new CharactersListAdapter(context, Arrays.asList(list), null, false);
                gridView.setAdapter(listAdapter);
            }
        }
        else
        {
            CharactersListAdapter listAdapter = new CharactersListAdapter(context, Arrays.asList(list), null, false);
            gridView.setAdapter(listAdapter);
        }
        
        return view;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the column choice from onCreateView for the new orientation, since the grid
        // otherwise keeps its old column count.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait", getString(R.string.def_cc_portrait))));
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape", getString(R.string.def_cc_landscape))));
        }
    }
}
