/*
 * Tests the main screen's top bar, the What's new dialog with its preference migrations, and the
 * remove-ads purchase. Screens builds each CharacterScreen; Screens.store is the billing object
 * whose purchases the last test controls. Each test asserts on three things: toasts, the intents
 * the activity starts, and stored preferences. Stored values carry over between steps of a test,
 * so the order of steps matters.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The top bar, the What's new dialog and removing ads. */
@RunWith(RobolectricTestRunner.class)
public class TopBarAndStoreTest {

    @Test
    public void topBarCopyPasteShareAndClear() {
        CharacterScreen screen = Screens.characterScreen(false).get();
        EditText field = screen.findViewById(R.id.charactersET);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The two arrays pair by index, so button i must give the toast "No text to " plus
        // actions[i] while the field is empty.
        String[] actions = {"copy", "paste", "share"};
        int[] buttons = {R.id.copyButton, R.id.pasteButton, R.id.shareButton};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals("No text to " + actions[i], ShadowToast.getTextOfLatestToast());
        }

        field.setText("abc");
        screen.findViewById(R.id.copyButton).performClick();
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy toast repeats the copied text followed by "copied".
        assertEquals("abc copied", ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Z"));
        // Selection 1 to 2 covers "b", so pasting "Z" gives "aZc".
        field.setSelection(1, 2);
        screen.findViewById(R.id.pasteButton).performClick();
        assertEquals("aZc", field.getText().toString());
        screen.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("aZc", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The clear icon sits at the field's right edge.
        long now = SystemClock.uptimeMillis();
        // Both events are a bare ACTION_UP at y 5. Only the one just inside the right edge, where
        // the clear icon is, empties the field; the touch near the left edge leaves "aZc".
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getLeft() + 1, 5, 0));
        assertEquals("aZc", field.getText().toString());
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
        assertEquals("", field.getText().toString());

        // The setting is read when a screen is built, so a new screen is created to see the top
        // bar gone.
        Screens.prefs().edit().putBoolean("show_top_bar", false).commit();
        assertEquals(View.GONE, Screens.characterScreen(false).get().findViewById(R.id.topBar).getVisibility());
    }

    @Test
    public void whatsNewOnceAfterUpdateWithMigrations() {
        SharedPreferences prefs = Screens.prefs();
        // Old keys are seeded as true before the screen is built with true. The asserts then
        // expect advanced_view as view type "1", every listed key removed, and version_code 22.
        prefs.edit().putBoolean("advanced_view", true).putBoolean("open_recents", true)
                .putBoolean("app_rated", true).putBoolean("disclaimer_shown", true)
                .putBoolean("long_click_paste", true).commit();
        CharacterScreen screen = Screens.characterScreen(true).get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1", prefs.getString("view_type", null));
        for (String removed : new String[]{"advanced_view", "open_recents", "app_rated", "disclaimer_shown", "long_click_paste"})
            assertFalse(removed, prefs.contains(removed));
        assertEquals(22, prefs.getInt("version_code", 0));

        // The neutral button opens the app's store page through a market: URI with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zalrolix.characterpad", rate.getDataString());

        // Another screen built with true must add no dialog to the shown list, so the dialog
        // appears only once.
        int shown = ShadowDialog.getShownDialogs().size();
        Screens.characterScreen(true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void removeAdsBuysThroughStoreAndRestoresPurchase() throws Exception {
        // Unpaid: the ad area stays; the button starts the store's buy intent.
        CharacterScreen screen = Screens.characterScreen(false).get();
        // The button's buy intent is launched as an intent sender with request code 1001. Sending
        // it only starts the store page from the application, so the ads stay and ads_removed
        // stays false.
        screen.findViewById(R.id.adButton).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(screen).getLastIntentSenderRequest();
        assertEquals(1001, buy.requestCode);
        buy.send();
        Application app = screen.getApplication();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("id=com.zalrolix.characterpad"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adLayout).getVisibility());
        assertFalse(Screens.prefs().getBoolean("ads_removed", false));

        // The store reports the payment.
        screen.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(Screens.prefs().getBoolean("ads_removed", false));
        assertEquals(View.GONE, screen.findViewById(R.id.adLayout).getVisibility());

        // An earlier purchase is restored on start.
        Screens.prefs().edit().remove("ads_removed").commit();
        Screens.host();
        Screens.store.addPurchase("remove_ads");
        // Not Screens.characterScreen: it would register a new store without the purchase.
        CharacterScreen restored = Robolectric.buildActivity(CharacterScreen.class).setup().visible().get();
        // The idle lets the purchases query and the resulting preference write finish before the
        // asserts.
        Screens.idle();
        assertTrue(Screens.prefs().getBoolean("ads_removed", false));
        assertEquals(View.GONE, restored.findViewById(R.id.adLayout).getVisibility());
    }
}
