/*
 * Builds the character grid for one Unicode block passed in the "range" argument, optionally
 * scrolling to and flashing a "highlight" character. onCreateView reads the column count and theme
 * from shared preferences, then starts a background thread. That thread either filters the block
 * down to characters the default font can draw, using CharactersListAdapter, or shows the whole
 * block, using CharactersAdapter. Results go back to the UI thread through runOnUiThread, and the
 * thread checks for interruption so that onDestroy can stop later UI posts. The static
 * updateScrollBar switches on fast scrolling for large grids.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class CharactersFragment extends Fragment {

    private CharacterScreen context;
    private SharedPreferences sharedPreferences;
    /**
     * Hexadecimal block bounds in the form "start−end"; this field is public so other code can
     * read which block the fragment shows.
     */
    public String range;
    public GridView gridView;
    private String highlight;
    /**
     * Grid index to scroll to for highlight; it is written on the background thread and read in
     * the last posted UI runnable.
     */
    private int selection;
    /**
     * Kept so that onDestroy can interrupt it.
     */
    private Thread thread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_character, container, false);

        context = (CharacterScreen) getActivity();

        // Arguments and "range" must be non-null; "highlight" may be absent.
        range = getArguments().getString("range");
        highlight = getArguments().getString("highlight");

        final LinearLayout progressLayout, recentsLayout;
        final TextView progressText, noRecents, recentsDesc;
        final int start, end;

        String[] blockRange = range.split("−");
        start = Integer.parseInt(blockRange[0], 16);
        end = Integer.parseInt(blockRange[1], 16);

        gridView = view.findViewById(R.id.gridView);
        progressLayout = view.findViewById(R.id.progressLayout);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        recentsLayout = view.findViewById(R.id.recentsLayout);
        noRecents = view.findViewById(R.id.noRecents);
        recentsDesc = view.findViewById(R.id.recentsDesc);

        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Column counts are stored as strings in preferences and parsed here; any other
        // orientation keeps the layout's default.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait", getString(R.string.def_cc_portrait))));
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape", getString(R.string.def_cc_landscape))));

        int theme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
        // For these theme colors and white, the progress and empty-state text is drawn black for
        // contrast; every other theme gets white.
        if (theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == Color.WHITE) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.BLACK);
            noRecents.setTextColor(Color.BLACK);
            recentsDesc.setTextColor(Color.BLACK);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            progressText.setTextColor(Color.WHITE);
            noRecents.setTextColor(Color.WHITE);
            recentsDesc.setTextColor(Color.WHITE);
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Glyph filtering relies on Paint.hasGlyph, which exists from API 23, so older
                // devices always take the unfiltered branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        sharedPreferences.getBoolean("supported_chars", false)) {
                    final Handler handler = new Handler(Looper.getMainLooper());

                    if (Thread.interrupted())
                        return;

                    // The progress layout shows at once, but its text appears only after 3
                    // seconds, so quick scans never flash the message.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setVisibility(View.VISIBLE);
                                }
                            }, 3000);
                        }
                    });

                    final List<String> characters = new ArrayList<>();
                    Paint paint = new Paint();
                    // Scans every code point in the block. selection is set right after the add
                    // check, so it ends as the index of the highlight if it is supported,
                    // otherwise as the index of the last supported character before it.
                    for (int i = start; i <= end; i++) {
                        String currentCharacter = String.valueOf(Character.toChars(i));
                        if (paint.hasGlyph(currentCharacter))
                            characters.add(currentCharacter);
                        if (currentCharacter.equals(highlight))
                            selection = characters.size() - 1;
                    }

                    if (Thread.interrupted())
                        return;

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the delayed reveal of the progress text if it has not fired
                            // yet.
                            handler.removeCallbacksAndMessages(null);

                            progressLayout.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            // An empty result reuses the recents empty-state views to explain that
                            // nothing in this block is supported.
                            if (characters.size() != 0) {
                                // Initialize GridView
                                CharactersListAdapter adapter = new CharactersListAdapter(context, characters, highlight, false);
                                gridView.setAdapter(adapter);
                                updateScrollBar(gridView, adapter.getCount());
                            } else {
                                noRecents.setText("No Supported Characters");
                                recentsDesc.setText("If you want to view all characters, you can disable this option from the settings.");
                                recentsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // In the unfiltered grid the offset from the block start is the grid index;
                    // for example, highlight U+0045 in block 0041−005A gives 4.
                    if (highlight != null)
                        selection = Character.codePointAt(highlight, 0) - start;

                    // The adapter is built off the UI thread and attached only inside the posted
                    // runnable.
                    final CharactersAdapter adapter = new CharactersAdapter(context, new String[]{range}, highlight, false);

                    if (Thread.interrupted())
                        return;

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(adapter);
                            updateScrollBar(gridView, adapter.getCount());
                        }
                    });
                }

                // This is posted after the runnable that sets the adapter, and runOnUiThread from
                // a background thread queues posts in order, so setSelection runs once the adapter
                // is in place.
                if (Thread.interrupted())
                    return;

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (highlight != null) {
                            // Cleared so that the jump happens only once.
                            highlight = null;
                            gridView.setSelection(selection);
                        }
                    }
                });
            }
        });

        thread.start();

        return view;
    }

    /**
     * Grids with 5000 or more items get always-visible fast scrolling and a wider right padding so
     * buttons do not sit under the scroller; smaller grids get 5dp padding on all sides.
     */
    static void updateScrollBar(GridView gridView, int count) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, gridView.getResources().getDisplayMetrics());
        if (count >= 5000) {
            gridView.setFastScrollEnabled(true);
            gridView.setFastScrollAlwaysVisible(true);

            // Gets the dimensions of the fast scroll view from the system resources
            try {
                // getIdentifier returns 0 when the name is missing, and getDimensionPixelSize(0)
                // then throws NotFoundException, which moves on to the next fallback.
                int resourceId = Resources.getSystem().getIdentifier("fast_scroller_minimum_touch_target",
                        "dimen", "android");
                int paddingRight = Resources.getSystem().getDimensionPixelSize(resourceId);

                gridView.setPadding(padding, padding, paddingRight, padding);
            } catch (Resources.NotFoundException e) {
                try {
                    int resourceId = Resources.getSystem().getIdentifier("fastscroll_overlay_padding",
                            "dimen", "android");
                    int paddingRight = Resources.getSystem().getDimensionPixelSize(resourceId) * 2;

                    gridView.setPadding(padding, padding, paddingRight, padding);
                } catch (Resources.NotFoundException e2) {
                    // The last fallback is a 20dp right padding, four times the 5dp base.
                    gridView.setPadding(padding, padding, padding * 4, padding);
                }
            }
        } else {
            gridView.setFastScrollEnabled(false);
            gridView.setFastScrollAlwaysVisible(false);
            gridView.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The interrupt sets the flag that the worker checks before each runOnUiThread post; it
        // does not stop the glyph scan partway through.
        if (thread != null)
            thread.interrupt();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // onCreateView does not run again for changes delivered here, so the column count is
        // re-applied for the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_portrait", getString(R.string.def_cc_portrait))));
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridView.setNumColumns(Integer.parseInt(sharedPreferences.getString("cc_landscape", getString(R.string.def_cc_landscape))));
    }
}
