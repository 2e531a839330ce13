/*
 * Tests character keys and the character dialog on a CharacterScreen in view "1". The first test
 * opens the Arrows block: a tap copies the character and records it, a second tap within 300 ms
 * inserts it into the text field, and a long press opens the dialog. The second test fills recents
 * through the recent_chars preference and drives the dialog's copy fields, favorite toggle, skin
 * tones, removal and Go To Codepoint. The longPress helper takes a character's position from the
 * recents list, so that list's order must match the grid's.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeysAndDialogTest {

    /**
     * Written as UTF-16 escapes. The second is a sequence of three code points, which its parts
     * check below lists.
     */
    private static final String THUMBS_UP = "\uD83D\uDC4D", RED_HAIRED_MAN = "\uD83D\uDC68\u200D\uD83E\uDDB0";

    @Test
    public void keyTapCopiesDoubleTapInsertsLongPressOpensDialog() {
        Screens.prefs().edit().putString("view_type", "1").commit();
        CharacterScreen screen = Screens.characterScreen(false).get();
        // The range's two ends are joined by U+2212 MINUS SIGN, the same form the blocks use.
        screen.selectCharsBlock("Arrows", "2190−21FF", null);
        Screens.idle();
        GridView grid = ((CharactersFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.continuousFrame)).gridView;
        // The block's keys load in the background, so the key is built only once the grid has an
        // adapter.
        Screens.waitFor(() -> grid.getAdapter() != null);
        View key = grid.getAdapter().getView(0, null, grid);

        key.performClick();
        assertEquals("←", clip(screen));
        assertEquals("←", new CharsDatabase(screen).getRecentCharsList().get(0));
        // After 300 ms a tap is a single tap again; a second tap within 300 ms inserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        key.performClick();
        // The first tap after the pause only copies; the field gets the arrow only from the quick
        // second tap that follows.
        assertEquals("", screen.charactersET.getText().toString());
        key.performClick();
        assertEquals("←", screen.charactersET.getText().toString());

        key.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("LEFTWARDS ARROW", text(dialog, R.id.dialog_name));
        // Already in its block: no "Go To Codepoint".
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void characterDialog() {
        // recent_chars is a JSON array, and its order is the recents grid's order, which longPress
        // uses to find positions.
        Screens.prefs().edit().putString("view_type", "1")
                .putString("recent_chars", "[\"A\",\"" + THUMBS_UP + "\",\"" + RED_HAIRED_MAN + "\"]").commit();
        CharacterScreen screen = Screens.characterScreen(false).get();
        CharsDatabase database = new CharsDatabase(screen);

        AlertDialog dialog = longPress(screen, THUMBS_UP);
        assertEquals("THUMBS UP SIGN", text(dialog, R.id.dialog_name));
        assertEquals("Miscellaneous Symbols and Pictographs", text(dialog, R.id.dialog_block));
        // The code point field copies "U+1F44D" and the HTML field copies a decimal entity:
        // 0x1F44D is 128000 + 77 = 128077.
        dialog.findViewById(R.id.dialog_unicode).performClick();
        assertEquals("U+1F44D", clip(screen));
        dialog.findViewById(R.id.dialog_html).performClick();
        assertEquals("&#128077;", clip(screen));
        dialog.findViewById(R.id.favorite_character_button).performClick();
        assertTrue(database.getFavoriteCharsList().contains(THUMBS_UP));
        dialog.findViewById(R.id.favorite_character_button).performClick();
        assertFalse(database.getFavoriteCharsList().contains(THUMBS_UP));

        // A skin tone: name, code points and parts follow; Copy copies the toned emoji and records it.
        ((ViewGroup) dialog.findViewById(R.id.dialog_emojis)).getChildAt(3).performClick();
        // Tone child 3 gives MEDIUM SKIN TONE, and each field gains a second line for the tone:
        // 0x1F3FD is 128000 − 3 = 127997 in the HTML entity.
        assertEquals("THUMBS UP SIGN: MEDIUM SKIN TONE", text(dialog, R.id.dialog_name));
        assertEquals("U+1F44D\nU+1F3FD", text(dialog, R.id.dialog_unicode));
        assertEquals("&#128077;\n&#127997;", text(dialog, R.id.dialog_html));
        assertParts(dialog, "U+1F44D", "U+1F3FD");
        // Copy puts the toned emoji on the clipboard, but recents keep the untoned character at
        // the top.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(THUMBS_UP + "\uD83C\uDFFD", clip(screen));
        assertEquals(THUMBS_UP, database.getRecentCharsList().get(0));

        dialog = longPress(screen, THUMBS_UP);
        // Remove closes the dialog and deletes the character from recents.
        dialog.findViewById(R.id.dialog_remove).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(database.getRecentCharsList().contains(THUMBS_UP));

        // A sequence lists its parts; a tone goes in after the first one and goes again with none.
        dialog = longPress(screen, RED_HAIRED_MAN);
        assertParts(dialog, "U+1F468", "U+200D", "U+1F9B0");
        ViewGroup tones = dialog.findViewById(R.id.dialog_emojis);
        // Tone child 5 is inserted right after the first code point, before the joiner, and child
        // 0 takes it out again; for this sequence the neutral button stays hidden.
        tones.getChildAt(5).performClick();
        assertParts(dialog, "U+1F468", "U+1F3FF", "U+200D", "U+1F9B0");
        tones.getChildAt(0).performClick();
        assertParts(dialog, "U+1F468", "U+200D", "U+1F9B0");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // Go To Codepoint opens the character's block with the character highlighted.
        dialog = longPress(screen, "A");
        // "A" is not shown in its own block here, so the neutral button offers Go To Codepoint,
        // and clicking it opens the block with range 0000−007F.
        assertEquals("Go To Codepoint", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        CharactersFragment block = (CharactersFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.continuousFrame);
        assertEquals("0000−007F", block.range);
        assertEquals("Basic Latin", screen.toolbar.getTitle().toString());
        Screens.waitFor(() -> block.gridView.getAdapter() != null);
        Screens.idle();
        // The grid scrolls to the character's row and its key flashes.
        View a = block.gridView.getChildAt(65 - block.gridView.getFirstVisiblePosition());
        assertEquals("A", ((TextView) a).getText().toString());
        // A TransitionDrawable background is what makes the key flash.
        assertTrue(a.getBackground() instanceof TransitionDrawable);
    }

    private static AlertDialog longPress(CharacterScreen screen, String character) {
        GridView recents = ((RecentsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.continuousFrame)).gridView;
        // The character's index in the stored recents list is used as its grid position.
        int position = new CharsDatabase(screen).getRecentCharsList().indexOf(character);
        return (AlertDialog) Screens.longPress(recents, position);
    }

    private static void assertParts(Dialog dialog, String... codePoints) {
        ViewGroup parts = dialog.findViewById(R.id.dialog_chars);
        assertEquals(codePoints.length, parts.getChildCount());
        for (int i = 0; i < codePoints.length; i++)
            assertEquals(codePoints[i], text(((CharItem) parts.getChildAt(i)), R.id.charUnicode));
    }

    private static String text(Object parent, int id) {
        // Accepts either a Dialog or a View, because the part rows are CharItem views looked up
        // the same way.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String clip(CharacterScreen screen) {
        return screen.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
