package com.zalrolix.characterpad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class StartupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing flag counts as a first run, so a fresh install opens the tutorial. This
        // activity only reads the flag and never writes it.
        SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Settings' defaults are stored before the main screen listens, so that opening the
        // settings for the first time changes nothing on it.
        PreferenceManager.setDefaultValues(this, "preferences", Context.MODE_PRIVATE, R.xml.preferences, false);
        boolean firstRun = preferences.getBoolean("first_time", true);

        if(firstRun)
            startActivity(new Intent(this, TutorialScreen.class));
        else
            startActivity(new Intent(this, CharacterScreen.class));

        // Finishing removes this routing screen from the back stack, so Back never returns to it.
        finish();
    }
}
