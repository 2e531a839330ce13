/*
 * Checks, on a CharacterScreen in the basic tabbed view, that the Flags, Smileys and Currencies
 * tabs list their blocks' characters and that long-pressing a flag opens a dialog with the
 * sequence's name, its code points and one part row per code point. The setup writes the
 * preferences before it builds the screen. openTab clicks a tab and takes the pager's current
 * page. keys reads that page's grid list, and longPress combines the two to find a character's
 * position.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The basic tabs hold the blocks' characters; sequence keys show their own names. */
@RunWith(RobolectricTestRunner.class)
public class CharacterDialogSequenceTest {

    private CharacterScreen screen;

    @Before
    public void openBasicView() {
        // view_type "0" selects the basic view, and basic_blocks names the four blocks the tabs
        // draw on. These values are written with commit, so they are stored before the screen
        // below is built.
        Screens.prefs().edit().putBoolean("first_time", false).putString("view_type", "0")
                .putStringSet("basic_blocks", new HashSet<>(Arrays.asList("Smileys", "Symbols", "Flags", "Currencies")))
                .commit();
        screen = Screens.characterScreen(false).get();
    }

    /** The keys of the page the tab opens. */
    private BasicListFragment openTab(int tabId) {
        screen.findViewById(tabId).performClick();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The tab click has already moved the pager, so the adapter's item at the current position
        // is the page that tab opened; the cast requires each basic page to be a
        // BasicListFragment.
        return (BasicListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static List<String> keys(BasicListFragment page) {
        return ((CharactersListAdapter) page.gridView.getAdapter()).getCharacters();
    }

    private Dialog longPress(int tabId, String character) {
        BasicListFragment page = openTab(tabId);
        // The key position is the character's index in the page's list; indexOf gives -1 for a
        // character that is not on the page.
        return Screens.longPress(page.gridView, keys(page).indexOf(character));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String part(Dialog dialog, int index) {
        LinearLayout parts = dialog.findViewById(R.id.dialog_chars);
        return ((TextView) parts.getChildAt(index).findViewById(R.id.charName)).getText().toString();
    }

    @Test
    public void basicTabsHoldTheBlocksCharacters() {
        assertTrue(keys(openTab(R.id.flags)).containsAll(Arrays.asList("🇩🇪", "🇯🇵", "🏁", "🏴󠁧󠁢󠁳󠁣󠁴󠁿")));
        List<String> smileys = keys(openTab(R.id.smileys));
        assertTrue(smileys.containsAll(Arrays.asList("😀", "👋", "👨‍👩‍👧")));
        assertFalse("tones come from the dialog's picker", smileys.contains("👋🏻"));
        // This tab's first six keys must match exactly and in this order, while the other tabs are
        // only checked for containing their characters.
        assertEquals(Arrays.asList("$", "¢", "£", "¤", "¥", "₠"), keys(openTab(R.id.currencies)).subList(0, 6));
    }

    @Test
    public void flagDialogShowsSequenceNamePartsAndCodePoints() {
        Dialog dialog = longPress(R.id.flags, "🇩🇪");
        assertEquals("FLAG: GERMANY", text(dialog, R.id.dialog_name));
        // A flag is two code points, so the code point field has one line per code point and the
        // part rows follow the same order.
        assertEquals("U+1F1E9\nU+1F1EA", text(dialog, R.id.dialog_unicode));
        assertEquals("REGIONAL INDICATOR SYMBOL LETTER D", part(dialog, 0));
        assertEquals("REGIONAL INDICATOR SYMBOL LETTER E", part(dialog, 1));
    }
}
