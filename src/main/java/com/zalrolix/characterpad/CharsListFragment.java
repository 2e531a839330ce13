/*
 * Shows one stored character list in a grid, picking the list through the subclass's getCharsList
 * and listKey. onCreateView builds a CharsDatabase, fills a CharactersListAdapter from the list
 * and shows the empty-state layout when there is nothing to show. A preference listener registered
 * there refreshes the adapter whenever listKey changes, and onDestroyView unregisters it. The
 * column count comes from the portrait or landscape setting and is applied again on each
 * configuration change.
 */
package com.zalrolix.characterpad;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Shows the characters of one of CharsDatabase's lists, newest first, and follows the list's
 * preference while its view exists. RecentsFragment and FavoritesFragment name the list.
 */
public abstract class CharsListFragment extends Fragment {

    public GridView gridView;
    public ProgressBar progressBar;
    public TextView progressText, noRecents, recentsDesc;
    private LinearLayout recentsLayout;
    /**
     * Set in onCreateView; onDestroyView unregisters from this same instance and
     * onConfigurationChanged reads columns from it, so both rely on onCreateView having run.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    /**
     * listKey is compared with every changed preference key; the two texts fill the empty-state
     * layout.
     */
    private final String listKey, emptyTitle, emptyDescription;

    /**
     * @param listKey the preference that holds the list: "recent_chars" or "favorite_chars".
     */
    CharsListFragment(String listKey, String emptyTitle, String emptyDescription) {
        this.listKey = listKey;
        this.emptyTitle = emptyTitle;
        this.emptyDescription = emptyDescription;
    }

    /**
     * Called once when the view is built and again after each change to listKey.
     */
    abstract List<String> getCharsList(CharsDatabase charsDatabase);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_character, container, false);

        final CharsDatabase charsDatabase = new CharsDatabase(getActivity());
        sharedPreferences = charsDatabase.getSharedPreferences();
        gridView = view.findViewById(R.id.gridView);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        recentsLayout = view.findViewById(R.id.recentsLayout);
        noRecents = view.findViewById(R.id.noRecents);
        recentsDesc = view.findViewById(R.id.recentsDesc);

        setNumColumns(gridView, sharedPreferences, getResources().getConfiguration());

        // The Lime, Yellow and White entries of SettingsFragment's COLORS get black progress and
        // empty-state text; every other theme, including the default orange, gets white.
        int theme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
        int color = theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == 0xFFFFFFFF ? Color.BLACK : Color.WHITE;
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        progressText.setTextColor(color);
        noRecents.setTextColor(color);
        recentsDesc.setTextColor(color);

        noRecents.setText(emptyTitle);
        recentsDesc.setText(emptyDescription);

        // Null and false sit where ContinuousFragment passes its highlight character and
        // blocksHighlight flag, so no key is picked out here.
        final CharactersListAdapter adapter = new CharactersListAdapter(getActivity(),
                getCharsList(charsDatabase), null, false);
        gridView.setAdapter(adapter);
        // The empty-state layout replaces nothing in the grid; it is only shown when the list has
        // no entries.
        recentsLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // SharedPreferences keeps its listeners weakly, so the field holds this one.
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to other keys, such as app_theme, leave the grid as it is.
                if (listKey.equals(key)) {
                    List<String> characters = getCharsList(charsDatabase);
                    adapter.updateData(characters);
                    recentsLayout.setVisibility(characters.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);

        return view;
    }

    /**
     * The column count of the orientation's setting; ContinuousFragment's grid follows it too.
     */
    static void setNumColumns(GridView gridView, SharedPreferences sharedPreferences, Configuration configuration) {
        // Reads the setting as a string and parses it: "5" gives five columns, and a value that is
        // not a number makes Integer.parseInt throw. Any orientation other than portrait or
        // landscape leaves the current column count unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait",
                    gridView.getResources().getString(R.string.def_cc_portrait))));
        else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape",
                    gridView.getResources().getString(R.string.def_cc_landscape))));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so the listener never touches views of a
        // destroyed view.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setNumColumns(gridView, sharedPreferences, newConfig);
    }
}
