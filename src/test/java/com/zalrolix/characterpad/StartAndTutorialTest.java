/*
 * Tests for launch routing and for each page of the tutorial. launch builds a StartupActivity,
 * asserts that it finishes itself, and returns the intent it started. Which screen that intent
 * opens depends on the first_time preference. The tutorial test walks the pages in order: random
 * characters, navigation, the copy, paste and share buttons, the three key tasks, and Done. The
 * pages advance through clicks and through looper time moved by idleFor. Each test calls
 * Screens.host() before building any activity.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Routing at launch and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tutorial draws only characters Paint.hasGlyph accepts
public class StartAndTutorialTest {

    /**
     * Each call builds a new StartupActivity, so one test can launch twice with different
     * preferences.
     */
    private static Intent launch() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(startup.isFinishing());
        return shadowOf(startup).getNextStartedActivity();
    }

    @Test
    public void launchOpensTutorialOnFreshInstallElseCharacterScreen() {
        Screens.host();
        assertEquals(TutorialScreen.class.getName(), launch().getComponent().getClassName());
        // commit writes at once, so the second launch already sees first_time false and routes to
        // CharacterScreen instead of the tutorial.
        Screens.prefs().edit().putBoolean("first_time", false).commit();
        assertEquals(CharacterScreen.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void tutorialPagesTasksAndDone() {
        Screens.host();
        // visible() attaches the window so clicks and drawing work; the idle runs the first posted
        // character update.
        TutorialScreen tutorial = Robolectric.buildActivity(TutorialScreen.class).setup().visible().get();
        Screens.idle();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);

        // Page 1: four random characters, renewed every 500 ms.
        TextView char1 = tutorial.findViewById(R.id.char_1);
        String first = char1.getText().toString();
        assertFalse(first.isEmpty());
        // Moving the looper clock by 500 ms fires the periodic renewal once, so char_1 must show
        // different text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(first, char1.getText().toString());

        // Next, Back, Skip.
        tutorial.findViewById(R.id.next).performClick();
        // Next moves from page 0 to 1, and Back steps to the previous page instead of leaving the
        // activity. Skip jumps to the last page, index 4, where Done replaces Next, and Back from
        // there returns to 3.
        assertEquals(1, pager.getCurrentItem());
        tutorial.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        tutorial.findViewById(R.id.skip).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.next).getVisibility());
        tutorial.onBackPressed();
        assertEquals(3, pager.getCurrentItem());

        // Page 4: empty field and clipboard.
        EditText field = tutorial.findViewById(R.id.charactersET);
        TextView progress = tutorial.findViewById(R.id.tasksProgress);
        ClipboardManager clipboard = (ClipboardManager) tutorial.getSystemService(Context.CLIPBOARD_SERVICE);
        // With the field empty, each of the three buttons only shows a toast naming its action.
        tutorial.findViewById(R.id.copyButton).performClick();
        assertEquals("No text to copy", ShadowToast.getTextOfLatestToast());
        tutorial.findViewById(R.id.pasteButton).performClick();
        assertEquals("No text to paste", ShadowToast.getTextOfLatestToast());
        tutorial.findViewById(R.id.shareButton).performClick();
        assertEquals("No text to share", ShadowToast.getTextOfLatestToast());

        // The three tasks: tap copies, double tap inserts, long press opens the info dialog.
        TextView key = tutorial.findViewById(R.id.characterButton);
        // The key's text is read first, so each task can be checked against it. The first click
        // copies it and the progress reads 1/3. The second click, made without advancing the
        // clock, counts as the double tap that inserts it. The long press completes 3/3.
        String sample = key.getText().toString();
        key.performClick();
        assertEquals(sample, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1/3 completed", progress.getText().toString());
        key.performClick();
        assertEquals(sample, field.getText().toString());
        assertEquals("2/3 completed", progress.getText().toString());
        key.performLongClick();
        assertEquals("3/3 completed", progress.getText().toString());
        View favourite = ShadowDialog.getLatestDialog().findViewById(R.id.favorite_character_button);
        favourite.performClick();
        // A new CharsDatabase is read after each tap, so the assertion sees the stored list; the
        // second tap removes the character again.
        assertTrue(new CharsDatabase(tutorial).getFavoriteCharsList().contains(sample));
        favourite.performClick();
        assertFalse(new CharsDatabase(tutorial).getFavoriteCharsList().contains(sample));
        ShadowDialog.getLatestDialog().dismiss();

        // Copy, paste over the selection, share.
        field.setText("ab");
        tutorial.findViewById(R.id.copyButton).performClick();
        assertEquals("ab", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Z"));
        // Selection 0 to 1 covers "a", so pasting "Z" replaces it: "ab" becomes "Zb".
        field.setSelection(0, 1);
        tutorial.findViewById(R.id.pasteButton).performClick();
        assertEquals("Zb", field.getText().toString());
        tutorial.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser; the text travels in the inner intent stored as EXTRA_INTENT, not
        // on the chooser itself.
        Intent chooser = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Zb", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Page 5: the chosen view type is stored by Done, which opens the main screen.
        tutorial.findViewById(R.id.next).performClick();
        // The grid button stores the view type as "1"; Done also sets first_time false, opens
        // CharacterScreen and finishes the tutorial.
        tutorial.findViewById(R.id.gridRadioBtn).performClick();
        tutorial.findViewById(R.id.done).performClick();
        assertEquals("1", Screens.prefs().getString("view_type", null));
        assertFalse(Screens.prefs().getBoolean("first_time", true));
        assertEquals(CharacterScreen.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void recreatedTutorialStopsOldPageAndStillFinishes() {
        // After recreate, the old activity's char_1 must stay frozen for 1000 ms, long enough for
        // two renewals, so the old page's timer is stopped. The new activity must still reach Done
        // and store the choice from its last page.
        Screens.host();
        ActivityController<TutorialScreen> controller = Robolectric.buildActivity(TutorialScreen.class).setup().visible();
        Screens.idle();
        TextView oldChar1 = controller.get().findViewById(R.id.char_1);
        controller.recreate();
        String shown = oldChar1.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(shown, oldChar1.getText().toString());

        // Done reads the view type from the restored last page.
        TutorialScreen tutorial = controller.get();
        tutorial.findViewById(R.id.skip).performClick();
        tutorial.findViewById(R.id.gridRadioBtn).performClick();
        tutorial.findViewById(R.id.done).performClick();
        assertEquals("1", Screens.prefs().getString("view_type", null));
    }
}
