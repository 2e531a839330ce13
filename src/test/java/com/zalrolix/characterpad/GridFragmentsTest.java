/*
 * Tests CharacterScreen's grid fragments in two view types, which the view_type preference selects
 * before the screen is built. In view "0", the recents and favorites grids must follow key taps,
 * dialog removals and favorite toggles, and each grid's empty label shows only when the grid has
 * no keys. In view "2", the continuous grid must scroll to a chosen block and keep the toolbar on
 * the block in view. It must also reorder the blocks by name when the sort spinner changes.
 * fragment finds a shown fragment by class, and the grid checks run after each action.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridFragmentsTest {

    private CharacterScreen launch(String viewType) {
        Screens.prefs().edit().putString("view_type", viewType).commit();
        return Screens.characterScreen(false).get();
    }

    private <T extends Fragment> T fragment(CharacterScreen screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        // A missing fragment fails the test instead of returning null.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Checks the count and each key in order, and that the empty label's parent is visible exactly
     * when no characters are expected; for example, one character gives a count of 1 and GONE. The
     * label text is checked in both states, so it stays set while hidden.
     */
    private void assertGrid(GridView gridView, TextView noRecents, String empty, String... characters) {
        assertEquals(characters.length, gridView.getAdapter().getCount());
        for (int i = 0; i < characters.length; i++)
            assertEquals(characters[i], ((CharactersListAdapter) gridView.getAdapter()).getCharacters().get(i));
        assertEquals(characters.length == 0 ? View.VISIBLE : View.GONE, ((View) noRecents.getParent()).getVisibility());
        assertEquals(empty, noRecents.getText().toString());
    }

    @Test
    public void recentsAndFavoritesFollowTheirLists() {
        CharacterScreen screen = launch("0");
        RecentsFragment recents = fragment(screen, RecentsFragment.class);
        FavoritesFragment favorites = fragment(screen, FavoritesFragment.class);
        GridView keys = fragment(screen, BasicListFragment.class).gridView;
        assertGrid(recents.gridView, recents.noRecents, "No Recents");
        assertGrid(favorites.gridView, favorites.noRecents, "No Favorites");

        // Builds the key at position 1 directly from the adapter, without layout; its text is the
        // character that the tap should then put into recents.
        View key = keys.getAdapter().getView(1, null, keys);
        String character = ((TextView) key).getText().toString();
        key.performClick();
        assertGrid(recents.gridView, recents.noRecents, "No Recents", character);

        // Remove in the long-press dialog of the only recent key empties recents again.
        Screens.longPress(recents.gridView, 0).findViewById(R.id.dialog_remove).performClick();
        assertGrid(recents.gridView, recents.noRecents, "No Recents");

        // The same dialog's favorite button toggles: the first click adds the character and the
        // second removes it.
        View favorite = Screens.longPress(keys, 1).findViewById(R.id.favorite_character_button);
        favorite.performClick();
        assertGrid(favorites.gridView, favorites.noRecents, "No Favorites", character);
        favorite.performClick();
        assertGrid(favorites.gridView, favorites.noRecents, "No Favorites");
    }

    private ContinuousFragment chooseBlock(CharacterScreen screen, int position) {
        ListView blocksList = screen.findViewById(R.id.blocksList);
        blocksList.performItemClick(blocksList.getAdapter().getView(position, null, blocksList), position, 0);
        // The block's characters load in the background, so the test waits until the frame holds a
        // ContinuousFragment whose grid has an adapter, then runs the remaining posted work such
        // as the scroll.
        Screens.waitFor(() -> {
            Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.continuousFrame);
            return fragment instanceof ContinuousFragment && ((ContinuousFragment) fragment).gridView.getAdapter() != null;
        });
        Screens.idle();
        return fragment(screen, ContinuousFragment.class);
    }

    private String firstKey(ContinuousFragment continuous, int block) {
        GridView gridView = continuous.gridView;
        // blocksStart maps a block index to the grid position of that block's first key.
        return ((TextView) gridView.getAdapter().getView(continuous.blocksStart[block], null, gridView)).getText().toString();
    }

    private String firstCharacter(String range) {
        // A range is two hex code points joined by U+2212 MINUS SIGN. The left part is parsed in
        // base 16 and turned into chars, so a code point above FFFF becomes a surrogate pair.
        return String.valueOf(Character.toChars(Integer.parseInt(range.split("\u2212")[0], 16)));
    }

    private void assertCurrentBlock(CharacterScreen screen, int block) {
        String[] range = screen.charsRange[block].split("\u2212");
        assertEquals(screen.charsBlocks[block], screen.toolbar.getTitle().toString());
        // The title is the block's name and the subtitle is both ends of its range; for example,
        // "2190−21FF" gives "U+2190 − U+21FF".
        assertEquals("U+" + range[0] + " \u2212 U+" + range[1], screen.toolbar.getSubtitle().toString());
    }

    @Test
    public void continuousGridFollowsBlocksAndSort() {
        CharacterScreen screen = launch("2");
        ContinuousFragment continuous = chooseBlock(screen, 3);
        GridView gridView = continuous.gridView;
        int start = continuous.blocksStart[3];
        assertEquals(firstCharacter(screen.charsRange[3]), firstKey(continuous, 3));
        // The chosen block's first key must lie in the first visible row: at or after the first
        // visible position and less than one row width past it.
        assertTrue(gridView.getFirstVisiblePosition() <= start
                && start < gridView.getFirstVisiblePosition() + gridView.getNumColumns());
        assertCurrentBlock(screen, 3);

        // Jumping to a position 40 keys past block 7's start must switch the toolbar to block 7
        // without any block being chosen.
        gridView.setSelection(continuous.blocksStart[7] + 40);
        Screens.idle();
        assertCurrentBlock(screen, 7);

        String block = screen.charsBlocks[7];
        ((Spinner) screen.findViewById(R.id.blocksSort)).setSelection(1);
        Screens.idle();
        // Choosing spinner position 1 must store blocks_sort as 2; the default of 1 in the read
        // only applies if nothing was stored.
        assertEquals(2, Screens.prefs().getInt("blocks_sort", 1));
        // After the sort, names must strictly increase by String.compareTo, and each blocksStart
        // entry must still point at its own block's first character, so charsBlocks, charsRange
        // and blocksStart stay aligned.
        for (int i = 0; i < screen.charsBlocks.length; i++) {
            assertEquals(firstCharacter(screen.charsRange[i]), firstKey(continuous, i));
            assertTrue(i == 0 || screen.charsBlocks[i - 1].compareTo(screen.charsBlocks[i]) < 0);
        }
        // The toolbar still names the block that was in view before the sort.
        assertEquals(block, screen.toolbar.getTitle().toString());
    }
}
