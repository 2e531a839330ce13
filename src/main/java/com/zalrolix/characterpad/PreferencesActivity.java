/*
 * Settings screen: a toolbar whose up arrow acts as back, and SettingsFragment, a framework
 * PreferenceFragment, in settingsFrame. The fragment binds its preferences to the "preferences"
 * file, drops supported_chars below API 23, and handles app_theme with its own colour-list dialog
 * that stores an int instead of a string.
 */
package com.zalrolix.characterpad;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The settings screen. Every setting is written to the "preferences" file, where CharacterScreen's
 * change listener applies it at once.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");

        // After a recreation the framework FragmentManager restores the fragment itself, so it is
        // only added on first creation.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingsFrame, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back to the previous screen, like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        // Theme colours, paired by index with their names
        private static final String[] COLOR_NAMES = {"Red", "Pink", "Purple", "Deep Purple",
                "Indigo", "Blue", "Light Blue", "Cyan", "Teal", "Green", "Light Green", "Lime",
                "Yellow", "Amber", "Orange", "Deep Orange", "Brown", "Grey", "Blue Grey", "White",
                "Black"};
        /**
         * Same length and order as COLOR_NAMES, so the dialog's index picks both: 14 is "Orange",
         * 0xFFFF9800, the default app_theme read elsewhere.
         */
        private static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
                0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
                0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E,
                0xFF607D8B, 0xFFFFFFFF, 0xFF000000};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences are inflated with the activity as context, so SupportedCharsPref's
            // AppCompat dialog gets an AppCompat theme.
            getPreferenceManager().setSharedPreferencesName("preferences");
            addPreferencesFromResource(R.xml.preferences);

            // Glyph checks need Paint.hasGlyph, which exists from API 23 on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                getPreferenceScreen().removePreference(findPreference("supported_chars"));

            // app_theme is an int, so it is chosen in a dialog and stored with putInt
            findPreference("app_theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("Theme color");
                    adb.setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply() writes asynchronously; preference change listeners on this
                            // file, such as CharacterScreen's, then apply the new theme.
                            getPreferenceManager().getSharedPreferences().edit()
                                    .putInt("app_theme", COLORS[which]).apply();
                        }
                    });
                    adb.create().show();
                    // True marks the click as handled.
                    return true;
                }
            });
        }
    }
}
