package com.zalrolix.characterpad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the recents and favourites pages in one floating window over other apps, until its close
 * control is tapped.
 */
public class ClipboardService extends Service {

    // Set by ClipboardAdapter when it builds the pages.
    public GridView recentsGrid, favoritesGrid;
    public TextView noRecents, noFavorites;

    CharsDatabase charsDatabase;
    ToastWrapper toastWrapper;

    private WindowManager windowManager;
    private View window;
    // Kept in a field: SharedPreferences holds its listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the window is up adds nothing.
        if (window != null)
            return START_NOT_STICKY;

        // The keys (AppCompatButton) and the window's views need an AppCompat theme.
        Context context = new ContextThemeWrapper(this, R.style.AppTheme);
        charsDatabase = new CharsDatabase(context);
        toastWrapper = new ToastWrapper(0);

        window = LayoutInflater.from(context).inflate(R.layout.clipboard_window, null);
        final ViewPager viewPager = window.findViewById(R.id.clipboard_pager);
        viewPager.setAdapter(new ClipboardAdapter(context, this));

        window.findViewById(R.id.clipboard_recents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        window.findViewById(R.id.clipboard_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        window.findViewById(R.id.clipboard_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charsDatabase.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
                windowManager.removeView(window);
                window = null;
                stopSelf();
            }
        });

        // Keeps both pages current while the window is up.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("recent_chars".equals(key) && recentsGrid != null)
                    refresh(recentsGrid, noRecents);
                else if ("favorite_chars".equals(key) && favoritesGrid != null)
                    refresh(favoritesGrid, noFavorites);
            }
        };
        charsDatabase.getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

        // Same window types as the overlay character dialog of CharacterUtils. Not focusable, so
        // the app below keeps its keyboard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(window, params);
        return START_NOT_STICKY;
    }

    private void refresh(GridView gridView, TextView noDataTV) {
        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        adapter.notifyDataSetChanged();
        noDataTV.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

}
