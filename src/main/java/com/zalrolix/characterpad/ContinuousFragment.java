/*
 * Shows every block of the "ranges" argument in one grid and jumps to a requested block or
 * character. onCreateView starts a worker thread that parses each range, records where each block
 * begins in blocksStart, optionally keeps only characters the font can draw, builds the adapter,
 * and hands it to the UI thread, which sets it, scrolls and calls OnAdapterCreateListener. The
 * grid's scroll listener then maps the first visible row back to a block through blocksStart and
 * updates CharacterScreen's title, subtitle, drawer selection and adapter highlight. blocksStart
 * and selection are written by the worker and read on the UI thread; onDestroy interrupts the
 * worker.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows all the "ranges" blocks one after another in a single grid. The block under the first
 * visible row becomes the current block: toolbar title and subtitle, drawer selection and, with
 * blocksHighlight, the keys that are not dimmed.
 */
public class ContinuousFragment extends Fragment {

    /**
     * Called once on the UI thread after the adapter is set, with the filtered character list
     * (null when no glyph filtering ran), blocksStart, and a zero-filled array of the same length.
     */
    public interface OnAdapterCreateListener {
        void onCreate(List<String> charsList, int[] oldBlocksStart, int[] newBlocksStart);
    }

    public GridView gridView;
    // Where each block starts in the grid, plus the total count at the end
    public int[] blocksStart;
    /**
     * Starts as the "range" argument, then follows the block under the first visible row.
     */
    public String range;
    /**
     * Position of range in the ranges argument; indexOf gives -1 when it is absent.
     */
    public int rangeIndex;
    public LinearLayout progressLayout;
    public int sort;
    public boolean blocksHighlight;
    private CharacterScreen context;
    private SharedPreferences sharedPreferences;
    private OnAdapterCreateListener onAdapterCreateListener;
    /**
     * The range last passed to the adapter's setHighlightedRange, so the adapter is updated only
     * when the block changes.
     */
    private String highlightedRange;
    /**
     * Grid position of the highlight character, computed by the worker thread.
     */
    private int selection;
    private Thread thread;

    public void setOnAdapterCreateListener(OnAdapterCreateListener onAdapterCreateListener) {
        this.onAdapterCreateListener = onAdapterCreateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_character, container, false);

        context = (CharacterScreen) getActivity();
        final String[] ranges = getArguments().getStringArray("ranges");
        final String highlight = getArguments().getString("highlight");
        range = getArguments().getString("range");
        rangeIndex = Arrays.asList(ranges).indexOf(range);
        // One slot per block plus a final slot for the total count.
        blocksStart = new int[ranges.length + 1];

        gridView = view.findViewById(R.id.gridView);
        progressLayout = view.findViewById(R.id.progressLayout);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final TextView progressText = view.findViewById(R.id.progressText);

        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sort = sharedPreferences.getInt("blocks_sort", 1);
        blocksHighlight = sharedPreferences.getBoolean("blocks_highlight", false);
        CharsListFragment.setNumColumns(gridView, sharedPreferences, getResources().getConfiguration());

        int theme = sharedPreferences.getInt("app_theme", 0xFFFF9800);
        int color = theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == 0xFFFFFFFF ? Color.BLACK : Color.WHITE;
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        progressText.setTextColor(color);

        // Visible until the adapter is set: CharacterScreen only stores the block to go to then
        progressLayout.setVisibility(View.VISIBLE);
        // Shows the "loading" text only if building takes over three seconds; the UI-thread
        // runnable removes this callback when it finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressText.setVisibility(View.VISIBLE);
            }
        }, 3000);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Paint.hasGlyph exists only from API 23
                final List<String> characters = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && sharedPreferences.getBoolean("supported_chars", false) ? new ArrayList<String>() : null;
                Paint paint = new Paint();
                int count = 0;
                for (int i = 0; i < ranges.length; i++) {
                    // Checked once per block, so an interrupt takes effect before the next block
                    // is read.
                    if (Thread.interrupted())
                        return;
                    // Each range is two hex numbers joined by U+2212: "0041−005A" gives start 65
                    // and end 90.
                    String[] blockRange = ranges[i].split("\u2212");
                    int start = Integer.parseInt(blockRange[0], 16), end = Integer.parseInt(blockRange[1], 16);
                    // Recorded before the block's characters are counted, so it is the grid
                    // position of the block's first key.
                    blocksStart[i] = count;
                    if (characters != null) {
                        for (int j = start; j <= end; j++) {
                            String character = String.valueOf(Character.toChars(j));
                            if (paint.hasGlyph(character))
                                characters.add(character);
                            // The test follows the add, so when the highlight has a glyph, size -
                            // 1 is its own index in the filtered list.
                            if (character.equals(highlight))
                                selection = characters.size() - 1;
                        }
                        count = characters.size();
                    } else {
                        // Unfiltered, a position is the block's start plus the offset: with blocks
                        // 0041−005A (26 keys) and 0061−007A, highlight "b" (0x62) gives selection
                        // 26 + 1 = 27.
                        int codePoint = highlight != null ? highlight.codePointAt(0) : -1;
                        if (start <= codePoint && codePoint <= end)
                            selection = count + codePoint - start;
                        count += end - start + 1;
                    }
                }
                // The final slot holds the total key count.
                blocksStart[ranges.length] = count;
                final BaseAdapter adapter = characters != null
                        ? new CharactersListAdapter(context, characters, highlight, blocksHighlight)
                        : new CharactersAdapter(context, ranges, highlight, blocksHighlight);

                // A second check, as building the adapter may take time after the last block.
                if (Thread.interrupted())
                    return;

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacksAndMessages(null);
                        progressLayout.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        gridView.setAdapter(adapter);
                        CharactersFragment.updateScrollBar(gridView, adapter.getCount());
                        // Without a highlight the grid opens at the first key of the requested
                        // block.
                        gridView.setSelection(highlight != null ? selection : blocksStart[rangeIndex]);
                        if (onAdapterCreateListener != null)
                            onAdapterCreateListener.onCreate(characters, blocksStart, new int[blocksStart.length]);
                    }
                });
            }
        });
        thread.start();

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped until the adapter has keys, since blocksStart may still be filling.
                if (totalItemCount == 0)
                    return;
                // The last key of the first visible row decides, so a block that starts mid-row
                // (as after a jump to it) is already the current one. CharacterScreen keeps
                // charsBlocks/charsRange in the order blocksStart follows.
                int last = Math.min(firstVisibleItem + gridView.getNumColumns() - 1, totalItemCount - 1);
                int i = 0;
                // Stops at the last block's index (length - 2). Example: 8 columns,
                // firstVisibleItem 20 gives last 27; with blocksStart {0, 26, 52, 80}, 27 ≥ 26
                // moves to block 1 and 27 < 52 stops there.
                while (i < blocksStart.length - 2 && last >= blocksStart[i + 1])
                    i++;
                range = context.charsRange[i];
                String[] blockRange = range.split("\u2212");
                context.setTitle(context.charsBlocks[i]);
                context.toolbar.setSubtitle("U+" + blockRange[0] + " \u2212 U+" + blockRange[1]);
                context.blocksAdapter.setSelection(context.charsBlocks[i]);
                // Title and drawer are set on every scroll event, but the adapter only when the
                // block changes.
                if (!range.equals(highlightedRange)) {
                    highlightedRange = range;
                    final BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                    int start = Integer.parseInt(blockRange[0], 16), end = Integer.parseInt(blockRange[1], 16);
                    // CharactersAdapter is used without glyph filtering, CharactersListAdapter
                    // with it, as chosen by the worker thread.
                    if (adapter instanceof CharactersAdapter)
                        ((CharactersAdapter) adapter).setHighlightedRange(start, end);
                    else
                        ((CharactersListAdapter) adapter).setHighlightedRange(start, end);
                    // Posted: a change notified during the grid's own layout would not redraw it
                    if (blocksHighlight)
                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker stops at its next interrupt check and then posts nothing to the UI.
        if (thread != null)
            thread.interrupt();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same column rule as CharsListFragment, applied to the new orientation.
        CharsListFragment.setNumColumns(gridView, sharedPreferences, newConfig);
    }
}
