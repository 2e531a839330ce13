/*
 * Tests CharacterScreen's two search fields. The main searchView's suggestions must highlight the
 * matched text and open the character's dialog. Submitting must show a results fragment, or its
 * empty label when nothing matches. The drawer's blocksSearchView must filter the block list and
 * show noBlocks when no block matches. setUp waits for the suggestion adapter, which is built in
 * the background, and type opens a field, sets its text and lays out the list so its rows exist.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private CharacterScreen screen;

    @Before
    public void setUp() {
        screen = Screens.characterScreen(false).get();
        // The suggestions are built on a background thread.
        Screens.waitFor(() -> screen.searchView.getAdapter() != null);
    }

    /** Types into a search view's field and lays its suggestions out. */
    private RecyclerView type(SearchView searchView, String text) {
        searchView.open(true);
        TextView field = searchView.findViewById(R.id.searchView_editText);
        field.setText(text);
        Screens.idle();
        RecyclerView list = searchView.findViewById(R.id.searchView_recyclerView);
        // A RecyclerView creates its row views only during layout, so without measure and layout
        // getChildCount would stay 0; the list is 480 wide and at most 800 tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void suggestionsOpenTheirCharacterAndSubmitShowsResults() {
        RecyclerView list = type(screen.searchView, "smiling");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.search_textView_name);
        assertTrue(name.getText().toString().toLowerCase().contains("smiling"));
        // The first span on the suggestion's name must use the search view's highlight color,
        // which marks the matched text.
        ForegroundColorSpan[] spans = ((Spanned) name.getText()).getSpans(0, name.length(),
                ForegroundColorSpan.class);
        assertEquals(SearchView.getTextHighlightColor(), spans[0].getForegroundColor());

        // Tapping a suggestion opens the dialog for that character, whose name matches the row,
        // and closes the search view.
        list.getChildAt(0).performClick();
        Screens.idle();
        TextView dialogName = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name);
        assertEquals(name.getText().toString(), dialogName.getText().toString());
        assertFalse(screen.searchView.isOpen());

        // Typing reopens the field, and the IME search action then submits the query instead of
        // picking a suggestion.
        type(screen.searchView, "smiling");
        ((TextView) screen.searchView.findViewById(R.id.searchView_editText))
                .onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        Fragment results = screen.getSupportFragmentManager().findFragmentById(R.id.continuousFrame);
        assertTrue(results instanceof SearchResultsFragment);
        assertTrue(((SearchResultsFragment) results).gridView.getAdapter().getCount() > 0);
        assertFalse(screen.searchView.isOpen());

        // A query with no matches still puts a results fragment in the frame, showing the "No
        // Characters Found" label.
        type(screen.searchView, "zzqq");
        ((TextView) screen.searchView.findViewById(R.id.searchView_editText))
                .onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        results = screen.getSupportFragmentManager().findFragmentById(R.id.continuousFrame);
        assertEquals("No Characters Found", ((TextView) results.getView()
                .findViewById(R.id.noRecents)).getText().toString());
    }

    @Test
    public void drawerFilterNarrowsTheBlockList() {
        SearchView blocksSearchView = screen.findViewById(R.id.blocksSearchView);
        ListView blocksList = screen.findViewById(R.id.blocksList);
        // The full count is saved so that the filtering and its reset can be measured against it.
        int all = blocksList.getAdapter().getCount();
        type(blocksSearchView, "arrows");
        int filtered = blocksList.getAdapter().getCount();
        // "arrows" must narrow the list without emptying it.
        assertTrue(filtered > 0 && filtered < all);
        assertEquals(View.GONE, screen.findViewById(R.id.noBlocks).getVisibility());

        type(blocksSearchView, "no such block");
        assertEquals(0, blocksList.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noBlocks).getVisibility());

        // Closing the field clears the filter, which brings back every block and hides noBlocks.
        blocksSearchView.close(true);
        assertEquals(all, blocksList.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.noBlocks).getVisibility());
    }
}
