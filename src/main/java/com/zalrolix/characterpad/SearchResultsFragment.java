/*
 * Shows character search results in a GridView, either from a list passed in the arguments or by
 * searching the shared suggestion list on a background thread. onCreateView reads the arguments
 * and sets the column count and text colours from stored preferences. It then fills the grid or
 * shows a "No Characters Found" panel, and the background path posts its result back to the UI
 * thread. updateScrollBar turns on an always-visible fast scroller for large result counts,
 * onDestroy interrupts the search thread, and onConfigurationChanged reapplies the column count.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles the searching and loading the results view.
 */
public class SearchResultsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_character, container,
                false);
        // The hosting activity must be a CharacterScreen, since it supplies the search view's
        // adapter and runs the worker's UI updates.
        context = (CharacterScreen) getActivity();
        Bundle bundle = getArguments();
        // A non-null "characters" list means the results are already known and no search runs;
        // otherwise "query" is matched against every suggestion.
        final ArrayList<String> results = bundle.getStringArrayList
                ("characters");
        final CharSequence query = bundle.getCharSequence("query");
        gridView = rootView.findViewById(R.id.gridView);
        progressLayout = rootView.findViewById(R.id.progressLayout);
        ProgressBar progressBar = rootView.findViewById(R.id
                .progressBar);
        progressText = rootView.findViewById(R.id.progressText);
        recentsLayout = rootView.findViewById(R.id.recentsLayout);
        noRecents = rootView.findViewById(R.id.noRecents);
        recentsDesc = rootView.findViewById(R.id.recentsDesc);

        progressText.setText("Searching...");

        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Column counts are stored as strings and parsed, so a stored value that is not an integer
        // throws NumberFormatException here. Other orientations keep the layout's own column
        // count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait",
                    getString(R.string.def_cc_portrait))));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape",
                    getString(R.string.def_cc_landscape))));
        }

        // Only the three listed theme colours get a black spinner and black text. Every other
        // value, including the default used when none is stored, gets white.
        int theme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
        if (theme != 0xFFCDDC39 && theme != 0xFFFFEB3B && theme != Color.WHITE) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.WHITE);
            noRecents.setTextColor(Color.WHITE);
            recentsDesc.setTextColor(Color.WHITE);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.BLACK);
            noRecents.setTextColor(Color.BLACK);
            recentsDesc.setTextColor(Color.BLACK);
        }

        // An empty passed list shows the no-results panel at once instead of an empty grid.
        if (results != null) {
            if (results.size() != 0) {
                SearchResultsAdapter adapter = new SearchResultsAdapter
                        (context, results);
                gridView.setAdapter(adapter);
                updateScrollBar(adapter.getCount());
            } else {
                noRecents.setText("No Characters Found");
                recentsDesc.setText("Try searching again with a different keyword.");
                recentsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // The suggestion list comes from the activity's search view adapter on the UI thread,
            // and the worker only reads it.
            final ArrayList<SearchItem> searchItems = ((SearchAdapter)
                    context.searchView.getAdapter()).getSuggestionsList();
            final ArrayList<String> characters = new ArrayList<>();
            thread = new Thread(new Runnable() {
                public void run() {
                    for (SearchItem item : searchItems) {
                        String characterTxt = item.getCharacter().toString()
                                .toLowerCase(Locale.getDefault());
                        String nameTxt = item.getName().toString()
                                .toLowerCase(Locale.getDefault());

                        // Item texts are lowercased but query is used as given and not trimmed, so
                        // it must already be lowercase to match letters that differ only in case.
                        if (characterTxt.contains(query) || nameTxt
                                .contains(query)) {
                            characters.add(item.getCharacter().toString());
                        }
                    }
                    // Interruption is checked only after the full scan, so onDestroy stops the UI
                    // post but not the scan itself. Thread.interrupted also clears the flag.
                    if (Thread.interrupted()) {
                        return;
                    }
                    // The worker has finished filling characters before this runnable is posted,
                    // and it is read here on the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            if (characters.size() != 0) {
                                SearchResultsAdapter adapter = new SearchResultsAdapter
                                        (context, characters);
                                gridView.setAdapter(adapter);
                                updateScrollBar(adapter.getCount());
                            } else {
                                noRecents.setText("No Characters Found");
                                recentsDesc.setText("Try searching again with a different keyword.");
                                recentsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
            thread.start();
        }
        return rootView;
    }

    /**
     * Results of 5000 or more get an always-visible fast scroller, with the right padding widened
     * to a system fast-scroller size and 5dp on the other edges. Smaller grids get 5dp all round.
     */
    private void updateScrollBar(int itemCount) {

        int padding = (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 5, gridView.getResources().getDisplayMetrics());

        if (itemCount >= 5000) {

            // The GridView has enough items to show its scrollbar.
            gridView.setFastScrollEnabled(true);
            gridView.setFastScrollAlwaysVisible(true);

            try {

                // getIdentifier returns 0 for an unknown name, and looking up resource 0 throws
                // NotFoundException, which moves on to the next fallback.
                int rightPadding = Resources.getSystem().getDimensionPixelSize
                        (Resources.getSystem().getIdentifier
                                ("fast_scroller_minimum_touch_target",
                                        "dimen", "android"));

                gridView.setPadding(padding, padding,
                        rightPadding, padding);

            } catch (Resources.NotFoundException e) {

                try {

                    // Fall back to the older fast scroll overlay padding.
                    int rightPadding = Resources.getSystem()
                            .getDimensionPixelSize(Resources.getSystem()
                                    .getIdentifier("fastscroll_overlay_padding",
                                            "dimen", "android")) * 2;

                    gridView.setPadding(padding,
                            padding, rightPadding, padding);

                } catch (Resources.NotFoundException ex) {
                    // Last fallback is four times the base padding; for example, 5dp at density
                    // 2.0 is 10px, giving 40px on the right.
                    gridView.setPadding(padding, padding,
                            padding * 4, padding);
                }
            }
        } else {
            // The GridView doesn't match the amount of items needed to show
            // its scrollbar.
            gridView.setFastScrollEnabled(false);
            gridView.setFastScrollAlwaysVisible(false);
            gridView.setPadding(padding, padding,
                    padding, padding);
        }
    }

    /**
     * Keeps a running search from posting to a destroyed view; a thread that has already finished
     * is unaffected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Relies on gridView and sharedPreferences having been set in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Check orientation changes and apply respective layouts.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait",
                    getString(R.string.def_cc_portrait))));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape",
                    getString(R.string.def_cc_landscape))));
        }
    }

    private CharacterScreen context;
    public GridView gridView;
    private LinearLayout progressLayout;
    private TextView progressText;
    private LinearLayout recentsLayout;
    private TextView noRecents;
    private TextView recentsDesc;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null when results came from the arguments, since no search thread is started then.
     */
    private Thread thread;
}
