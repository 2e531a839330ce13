/*
 * Supplies the two pages of a ViewPager: page 0 lists recent characters and page 1 lists
 * favorites, each as a grid with an empty-state label. instantiateItem inflates the page, picks
 * its adapter and stores the grid and label on the ClipboardService so the service can update them
 * later. The inflated layout itself serves as the page key, which isViewFromObject and destroyItem
 * rely on.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class ClipboardAdapter extends PagerAdapter {

    private Context context;
    private ClipboardService clipboardService;

    public ClipboardAdapter(Context context, ClipboardService clipboardService) {
        this.context = context;
        this.clipboardService = clipboardService;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // The page count is fixed; any position other than 0 is treated as favorites.
        return 2;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_clipboard, container, false);
        container.addView(layout);

        GridView gridView = layout.findViewById(R.id.clipboard_gv);
        TextView noDataTV = layout.findViewById(R.id.no_recents);
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // setBackgroundTintList needs API 21, so older devices keep the layout's own background
        // and text colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int theme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
            // The stored theme color tints the page; the two listed theme colors and white get
            // black empty-state text for contrast.
            layout.setBackgroundTintList(ColorStateList.valueOf(theme));

            if (theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == Color.WHITE)
                noDataTV.setTextColor(Color.BLACK);
            else
                noDataTV.setTextColor(Color.WHITE);
        }

        if (position == 0) {
            gridView.setAdapter(new RecentsAdapter(context, clipboardService));
            noDataTV.setText("No Recents");
            // These fields are overwritten each time the page is instantiated, so the service
            // refers to the latest views for that page.
            clipboardService.recentsGrid = gridView;
            clipboardService.noRecents = noDataTV;
        } else {
            gridView.setAdapter(new FavoritesAdapter(context, clipboardService));
            noDataTV.setText("No Favorites");
            clipboardService.favoritesGrid = gridView;
            clipboardService.noFavorites = noDataTV;
        }

        if (gridView.getAdapter().getCount() == 0)
            noDataTV.setVisibility(View.VISIBLE);

        // The empty-state label's visibility follows the adapter's item count at creation time.
        if (gridView.getAdapter().getCount() == 0)
            noDataTV.setVisibility(View.VISIBLE);
        else
            noDataTV.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the layout returned by instantiateItem.
        container.removeView((View) object);
    }

}
