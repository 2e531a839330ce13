/*
 * Robolectric tests for the preferences screen and the two block editors. They check the values
 * stored in the shared preferences from Screens and, where a main screen is already open, the
 * effect on its views. openSettings builds PreferencesActivity and returns the fragment in the
 * settings frame. tap then clicks a preference's row the way a user would, so that preference's
 * own dialog or intent runs. After each click the tests idle the main looper so posted work
 * finishes before they assert.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Only used to read the block name arrays that the editor tests compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Screens.prefs();

    private PreferenceFragment openSettings(ActivityController<PreferencesActivity> controller) {
        // setup runs create, start, resume and visible; the idle lets the fragment transaction
        // commit, otherwise findFragmentById would return null.
        controller.setup();
        Screens.idle();
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.settingsFrame);
    }

    // Taps the row of the preference with this key
    private static void tap(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Rows are matched by identity against findPreference, and onItemClick at that position
        // runs the preference's click handling; a key with no top-level row clicks nothing.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == fragment.findPreference(key))
                screen.onItemClick(null, null, i, 0);
        Screens.idle();
    }

    @Test
    public void changesApplyToOpenMainScreen() {
        // The main screen is built before the settings, so each assertion shows a change reaching
        // an activity that was already running, not one read fresh from preferences.
        CharacterScreen main = Screens.characterScreen(false).get();
        PreferenceFragment settings = openSettings(Robolectric.buildActivity(PreferencesActivity.class));

        tap(settings, "app_theme");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Red
        Screens.idle();
        // The colour picked at list position 0 is stored as an int, and the same int becomes the
        // open screen's background colour.
        assertEquals(0xFFF44336, prefs.getInt("app_theme", 0));
        assertEquals(0xFFF44336, ((ColorDrawable) main.findViewById(R.id.mainBackground).getBackground()).getColor());

        // The pager starts hidden; choosing position 0 stores the view type as the string "0", not
        // an int, and the open screen shows the pager.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
        tap(settings, "view_type");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Basic
        Screens.idle();
        assertEquals("0", prefs.getString("view_type", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());

        // show_top_bar is a plain checkbox: one tap flips it from its default true to false with
        // no dialog.
        tap(settings, "show_top_bar");
        assertFalse(prefs.getBoolean("show_top_bar", true));
        assertEquals(View.GONE, main.findViewById(R.id.topBar).getVisibility());
    }

    @Test
    public void supportedCharsAsksFirstAndBlocksOpenEditors() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class);
        PreferenceFragment settings = openSettings(controller);
        CheckBoxPreference supported = (CheckBoxPreference) settings.findPreference("supported_chars");

        tap(settings, "supported_chars");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(supported.isChecked());
        assertFalse(prefs.getBoolean("supported_chars", false));

        tap(settings, "supported_chars");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(supported.isChecked());
        assertTrue(prefs.getBoolean("supported_chars", false));

        tap(settings, "char_blocks");
        // getNextStartedActivity removes the intent it returns, so each assertion reads only the
        // intent started by the tap just before it.
        assertEquals(UnicodeBlocksEditor.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "basic_blocks");
        assertEquals(BasicBlocksEditor.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // The home (up) item finishes the settings activity rather than starting another.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unicodeBlocksEditorCheckAllTogglesAndSavesOnPause() {
        String[] all = app.getResources().getStringArray(R.array.charsBlockNames);
        ActivityController<UnicodeBlocksEditor> editor = Robolectric.buildActivity(UnicodeBlocksEditor.class).setup();
        shadowOf(editor.get()).clickMenuItem(R.id.check_all); // all ticked at first: clears
        editor.pause();
        assertTrue(prefs.getStringSet("char_blocks", null).isEmpty());
        editor.resume();
        shadowOf(editor.get()).clickMenuItem(R.id.check_all);
        editor.pause();
        assertEquals(new HashSet<>(Arrays.asList(all)), prefs.getStringSet("char_blocks", null));
    }

    @Test
    public void basicBlocksEditorCheckAllTogglesAndSavesOnPause() {
        String[] all = app.getResources().getStringArray(R.array.basicBlockNames);
        ActivityController<BasicBlocksEditor> editor = Robolectric.buildActivity(BasicBlocksEditor.class).setup();
        shadowOf(editor.get()).clickMenuItem(R.id.check_all);
        editor.pause();
        assertTrue(prefs.getStringSet("basic_blocks", null).isEmpty());
        editor.resume();
        shadowOf(editor.get()).clickMenuItem(R.id.check_all);
        editor.pause();
        assertEquals(new HashSet<>(Arrays.asList(all)), prefs.getStringSet("basic_blocks", null));
    }
}
