/*
 * Lets the user choose which Unicode blocks are enabled and stores the choice as a string set
 * under "char_blocks" in the private "preferences". Block names and ranges come from two parallel
 * string-array resources. initializeCharsBlocks reloads them and, if asked, drops blocks with no
 * drawable glyph. sortCharsBlocks then reorders both arrays together before they go to the
 * adapter. The sorter spinner and the only-supported switch each rerun this pipeline, while
 * check-all and onPause work on the adapter's selection list directly.
 */
package com.zalrolix.characterpad;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnicodeBlocksEditor extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private FlexboxLayout optionsBar;
    private LinearLayout supportedOption;
    /**
     * The visible block names, kept index-aligned with charsRange. initializeCharsBlocks and
     * sortCharsBlocks replace both arrays whole.
     */
    private String[] charsBlocks;
    private String[] charsRange;

    private UnicodeBlocksAdapter unicodeBlocksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_character_blocks);

        Toolbar toolbar = findViewById(R.id.toolbar);
        optionsBar = findViewById(R.id.unicode_blocks_options);
        supportedOption = findViewById(R.id.supported_option);
        Spinner unicodeBlocksSorter = findViewById(R.id.unicode_blocks_sorter);
        Switch onlySupported = findViewById(R.id.only_supported);
        ListView charsBlocksListView = findViewById(R.id.list_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);

        //<editor-fold desc="Setup Unicode blocks sorter">
        String[] modes = {"by relevance", "alphabetically"};
        ArrayAdapter<String> unicodeBlocksSorterAdapter =
                new ArrayAdapter<>(UnicodeBlocksEditor.this, R.layout.spinner_selected_item,
                        modes);
        unicodeBlocksSorterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        unicodeBlocksSorter.setAdapter(unicodeBlocksSorterAdapter);

        //Change the default spinner arrow color to dark
        unicodeBlocksSorter.getBackground()
                .setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        //Set selected Unicode blocks sorter mode
        int selectedFilter = sharedPreferences.getInt("blocks_sort", 1);
        unicodeBlocksSorter.setSelection(selectedFilter - 1);
        //</editor-fold>

        //<editor-fold desc="Setup supported only switch">
        //Hide only supported switch in unsupported APIs
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            supportedOption.setVisibility(View.GONE);
        }

        //When the options bar wraps onto two lines, add a bottom padding to the
        // supported switch, otherwise remove it
        optionsBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Two flex lines means the switch wrapped below the sorter. The 12 dp padding is
                // converted to pixels, for example 24 px at a density of 2.0.
                if (optionsBar.getFlexLines().size() == 2) {
                    //Add margins
                    supportedOption.setPadding(0, 0, 0, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12f, getResources().getDisplayMetrics()));
                } else {
                    //No margins needed
                    supportedOption.setPadding(0, 0, 0, 0);
                }
            }
        });
        //</editor-fold>

        //<editor-fold desc="Set unicode blocks sorter and only supported option listeners">
        //Set Unicode blocks sorter listener, then sort
        unicodeBlocksSorter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                                               int position, long id) {
                        // Sorting works on the current charsBlocks in place, so a filtered set is
                        // reordered without being reloaded.
                        sortCharsBlocks(position);
                        unicodeBlocksAdapter.updateData(charsBlocks, charsRange);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        //Set only supported switch listener, then get available blocks, then sort
        onlySupported.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Filtering resets both arrays to resource order, so the chosen sort must be
                // applied again before the arrays reach the adapter.
                initializeCharsBlocks(isChecked);
                sortCharsBlocks(unicodeBlocksSorter.getSelectedItemPosition());
                unicodeBlocksAdapter.updateData(charsBlocks, charsRange);
            }
        });
        //</editor-fold>

        initializeCharsBlocks(onlySupported.isChecked());

        //Sort the initialized chars blocks by the user filter mode
        sortCharsBlocks(unicodeBlocksSorter.getSelectedItemPosition());

        //Get chars blocks that stored before from shared preference to tick the correct blocks
        String[] defaultChars = getResources().getStringArray(R.array.charsBlockNames);
        Set<String> charsSet = sharedPreferences
                .getStringSet("char_blocks", new HashSet<>(Arrays.asList(defaultChars)));

        //Finally set adapter values to live update the tick when clicking on it
        unicodeBlocksAdapter = new UnicodeBlocksAdapter(this, charsSet, charsBlocks, charsRange);
        charsBlocksListView.setAdapter(unicodeBlocksAdapter);
    }

    //Load all chars blocks, keeping only those the system can display if requested
    private void initializeCharsBlocks(boolean onlySupported) {
        // Both resources must have equal length, with name i belonging to range i.
        charsBlocks = getResources().getStringArray(R.array.charsBlockNames);

        charsRange = getResources().getStringArray(R.array.charsUnicodeRange);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (onlySupported) {

                List<String> filteredCharsBlocks = new ArrayList<>();
                List<String> filteredCharsRange = new ArrayList<>();

                // Each block's code points are tested from start upward, and the scan stops at the
                // first one the default paint can draw. A block therefore stays if any single
                // character has a glyph, while a block with no glyph is scanned over its whole
                // range.
                Paint paint = new Paint();
                for (int i = 0; i < charsRange.length; i++) {
                    String[] range = charsRange[i].split("−");
                    int start = Integer.parseInt(range[0], 16);
                    int end = Integer.parseInt(range[1], 16);

                    for (int codePoint = start; codePoint <= end; codePoint++) {
                        if (paint.hasGlyph(String.valueOf(Character.toChars(codePoint)))) {
                            filteredCharsBlocks.add(charsBlocks[i]);
                            filteredCharsRange.add(charsRange[i]);
                            break;
                        }
                    }

                    // A block that failed the test is also dropped from the selection, so a hidden
                    // block is not saved as ticked.
                    if (!filteredCharsBlocks.contains(charsBlocks[i])) {

                        if (unicodeBlocksAdapter != null) {
                            if (unicodeBlocksAdapter.charsList.contains(charsBlocks[i])) {
                                unicodeBlocksAdapter.charsList.remove(charsBlocks[i]);
                            }
                        }
                    }
                }

                charsBlocks = filteredCharsBlocks.toArray(new String[filteredCharsBlocks.size()]);

                charsRange = filteredCharsRange.toArray(new String[filteredCharsRange.size()]);
            }
        }
    }

    /**
     * Reorders charsBlocks and charsRange together. A position other than 0 or 1 leaves both
     * unchanged.
     */
    private void sortCharsBlocks(int position) {
        String[] defCharBlocks = getResources().getStringArray(R.array.charsBlockNames);
        String[] defCharRange = getResources().getStringArray(R.array.charsUnicodeRange);

        switch (position) {
            case 0:
                List<String> sortedBlocks = new ArrayList<>();
                List<String> sortedRanges = new ArrayList<>();
                // Blocks are matched by name, so names in charsBlockNames must be unique.
                List<String> supportedBlocks = Arrays.asList(charsBlocks);

                //Keep the current blocks in their default order
                for (int i = 0; i < defCharBlocks.length; i++) {
                    // For example, a visible list {"C","A"} with resource order A, B, C becomes
                    // {"A","C"}, with ranges taken from the same resource indices.
                    if (supportedBlocks.contains(defCharBlocks[i])) {
                        sortedBlocks.add(defCharBlocks[i]);
                        sortedRanges.add(defCharRange[i]);
                    }
                }

                charsBlocks =
                        sortedBlocks.toArray(new String[sortedBlocks.size()]);

                charsRange =
                        sortedRanges.toArray(new String[sortedRanges.size()]);
                break;

            case 1:
                // Only the names are sorted, so each range is looked up again by name in the
                // resource arrays to restore the alignment.
                Arrays.sort(charsBlocks);

                List<String> finalSortedRanges = new ArrayList<>();

                for (String block : charsBlocks) {
                    for (int i = 0; i < defCharBlocks.length; i++) {
                        if (block.equals(defCharBlocks[i])) {
                            finalSortedRanges.add(defCharRange[i]);
                            break;
                        }
                    }
                }

                charsRange = finalSortedRanges
                        .toArray(new String[finalSortedRanges.size()]);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_character_blocks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //Toolbar back button
            case android.R.id.home:
                onBackPressed();
                break;

            //Toolbar check all icon
            case R.id.check_all:
                // When the selection is as large as the visible list, the action clears the whole
                // selection. Otherwise it adds each visible block that is missing, without
                // duplicating those already present.
                if (unicodeBlocksAdapter.charsList.size() == charsBlocks.length) {
                    unicodeBlocksAdapter.charsList.clear();
                } else {
                    for (String block : charsBlocks) {
                        if (!unicodeBlocksAdapter.charsList.contains(block)) {
                            unicodeBlocksAdapter.charsList.add(block);
                        }
                    }
                }

                // Only the adapter's list changed, not its arrays, so the adapter is notified
                // directly instead of through updateData.
                unicodeBlocksAdapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A copy of the list is saved as a set under the key read in onCreate. apply writes
        // asynchronously, so pausing does not wait on storage.
        sharedPreferences.edit().putStringSet("char_blocks",
                new HashSet<>(unicodeBlocksAdapter.charsList)).apply();
    }
}
