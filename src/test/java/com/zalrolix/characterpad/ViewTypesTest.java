/*
 * Tests both layouts of the main screen. View type "0" is the basic view: rows of tabs page a
 * ViewPager of BasicListFragments. View type "1" is the advanced view: a list of Unicode blocks
 * that can be sorted, opened into a grid, or long-pressed for an info dialog. assertPagesTo ties a
 * tab to its page and its block's contents. blockAt and openBlock look up list rows by block name,
 * since sorting changes positions.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ViewTypesTest {

    @Test
    public void basicViewTabsPageToTheirBlocks() {
        // With four chosen blocks there are six tabs, plus clipboard and settings, making 8; that
        // fills the top row, so the bottom row is hidden.
        Screens.prefs().edit().putString("view_type", "0").putStringSet("basic_blocks",
                new HashSet<>(Arrays.asList("Animals", "Food", "Math", "Arrows"))).commit();
        CharacterScreen screen = Screens.characterScreen(false).get();
        LinearLayout top = screen.findViewById(R.id.topTabs), bottom = screen.findViewById(R.id.bottomTabs);
        ViewPager pager = screen.findViewById(R.id.viewPager);

        // Six tabs (Recents, Favorites, 4 blocks), clipboard and settings fit one row.
        assertEquals(8, top.getChildCount());
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(R.id.settings, top.getChildAt(7).getId());
        // Math comes third among the chosen blocks, after Recents and Favorites, so it lands on
        // page 4.
        assertPagesTo(screen, pager, R.id.math, 4, BasicBlocks.ALL_BLOCKS[8]);

        // All 11 blocks: 13 tabs + 2 give rows of 8 and 7.
        Screens.prefs().edit().remove("basic_blocks").commit();
        Screens.idle();
        assertEquals(8, top.getChildCount());
        assertEquals(7, bottom.getChildCount());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(R.id.clipboard, bottom.getChildAt(5).getId());
        assertPagesTo(screen, pager, R.id.currencies, 12, BasicBlocks.ALL_BLOCKS[10]);
        assertPagesTo(screen, pager, R.id.food, 4, BasicBlocks.ALL_BLOCKS[2]);
    }

    /**
     * Checks three things: the clicked tab's page, the array held by the fragment for that page,
     * and that its grid adapter shows exactly that many items.
     */
    private void assertPagesTo(CharacterScreen screen, ViewPager pager, int tab, int page, String[] block) {
        screen.findViewById(tab).performClick();
        Screens.idle();
        assertEquals(page, pager.getCurrentItem());
        Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
        assertArrayEquals(block, ((BasicListFragment) fragment).list);
        assertEquals(block.length, ((BasicListFragment) fragment).gridView.getAdapter().getCount());
    }

    @Test
    public void advancedViewDrawerOpensSortsAndDescribesBlocks() {
        Screens.prefs().edit().putString("view_type", "1").commit();
        CharacterScreen screen = Screens.characterScreen(false).get();
        ListView blocks = screen.findViewById(R.id.blocksList);
        assertEquals("Basic Latin", blockAt(blocks, 0).getText().toString());

        // Sorting alphabetically re-orders the list and keeps each block's range.
        ((Spinner) screen.findViewById(R.id.blocksSort)).setSelection(1);
        Screens.idle();
        assertEquals(2, Screens.prefs().getInt("blocks_sort", 1));
        String[] sorted = screen.charsBlocks.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, screen.charsBlocks);
        assertEquals("Adlam", blockAt(blocks, 0).getText().toString());
        openBlock(screen, blocks, "Arrows");
        // The range string uses the "−" sign between hex bounds, and the subtitle adds "U+" to
        // each bound.
        assertEquals("2190−21FF", ((CharactersFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.continuousFrame)).range);
        assertEquals("Arrows", screen.toolbar.getTitle().toString());
        assertEquals("U+2190 − U+21FF", screen.toolbar.getSubtitle().toString());

        // A restart keeps the order.
        screen = Screens.characterScreen(false).get();
        blocks = screen.findViewById(R.id.blocksList);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.blocksSort)).getSelectedItemPosition());
        assertEquals("Adlam", blockAt(blocks, 0).getText().toString());
        openBlock(screen, blocks, "Basic Latin");
        CharactersFragment grid = (CharactersFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.continuousFrame);
        // The grid adapter is set later, so the test waits for it; Basic Latin 0000 to 007F holds
        // 0x7F + 1 = 128 characters.
        Screens.waitFor(() -> grid.gridView.getAdapter() != null);
        assertEquals(128, grid.gridView.getAdapter().getCount());
        assertEquals("U+0000 − U+007F", screen.toolbar.getSubtitle().toString());

        // Long press: the block dialog with its range and, once counted, the supported count.
        int position = Arrays.asList(screen.charsBlocks).indexOf("Arrows");
        blocks.getOnItemLongClickListener().onItemLongClick(blocks, blockAt(blocks, position), position, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Arrows", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("U+2190 − U+21FF", ((TextView) dialog.findViewById(R.id.block_values)).getText().toString());
        Screens.waitFor(() -> dialog.findViewById(R.id.supported_chars_loading).getVisibility() == View.GONE);
        String supported = ((TextView) dialog.findViewById(R.id.supported_chars)).getText().toString();
        assertTrue(supported, supported.matches("\\d+/112 supported"));
    }

    private static TextView blockAt(ListView blocks, int position) {
        // A null convertView makes the adapter build a new row, which is cast to TextView.
        return (TextView) blocks.getAdapter().getView(position, null, blocks);
    }

    private static void openBlock(CharacterScreen screen, ListView blocks, String name) {
        // The position comes from the current charsBlocks order, so it stays right after sorting.
        int position = Arrays.asList(screen.charsBlocks).indexOf(name);
        blocks.performItemClick(blockAt(blocks, position), position, 0);
        Screens.idle();
    }
}
