/*
 * Lets the user pick which basic blocks are enabled. It loads the saved name set from the
 * "preferences" file under "basic_blocks", using every name in basicBlockNames when nothing is
 * saved, and hands that set to a BasicBlocksAdapter. The adapter's charsList is written back when
 * the screen pauses. The options menu adds a toggle that either selects every block or clears them
 * all.
 */
package com.zalrolix.characterpad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BasicBlocksEditor extends AppCompatActivity
{
    
    private String[] charsBlocks;
    private BasicBlocksAdapter basicBlocksAdapter;
    private SharedPreferences sharedPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_blocks_editor);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        ListView listParent = findViewById(R.id.list_parent);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // Must run before the adapter is built, since the adapter takes charsBlocks for its row
        // count and row names.
        initializeCharsBlocks();
        
        Set<String> defaultSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.basicBlockNames)));
        Set<String> charsList = sharedPreferences.getStringSet("basic_blocks", defaultSet);
        // The adapter copies the preference set into its own list, so the set returned by
        // getStringSet is not changed in place.
        basicBlocksAdapter = new BasicBlocksAdapter(BasicBlocksEditor.this, charsList, charsBlocks);
        listParent.setAdapter(basicBlocksAdapter);
    }
    
    private void initializeCharsBlocks() {
        charsBlocks = getResources().getStringArray(R.array.basicBlockNames);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_character_blocks, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            
            // "Select all" menu item: toggles between all blocks and none
            case R.id.check_all:
                // The selection counts as full when its size equals the block count. With 10
                // blocks and 7 chosen, the else branch adds the 3 missing names; with all 10
                // chosen, the tap clears them.
                if (basicBlocksAdapter.charsList.size() == charsBlocks.length)
                {
                    basicBlocksAdapter.charsList.clear();
                }
                else
                {
                    for (String basicBlock : charsBlocks)
                    {
                        if (!basicBlocksAdapter.charsList.contains(basicBlock))
                        {
                            basicBlocksAdapter.charsList.add(basicBlock);
                        }
                    }
                }
                // Redraws the rows so each checkbox is re-read from charsList.
                basicBlocksAdapter.notifyDataSetChanged();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Saves a fresh HashSet copy of the adapter's list; apply writes it in the background.
        sharedPreferences.edit().putStringSet("basic_blocks", new HashSet<>(basicBlocksAdapter.charsList)).apply();
    }
}
