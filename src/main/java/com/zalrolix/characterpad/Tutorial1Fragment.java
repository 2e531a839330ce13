/*
 * Animates the first tutorial page, where four text views each show a random character that is
 * picked again every 500 ms from the hexadecimal code point ranges in TUTORIAL_BLOCKS.
 * onCreateView finds the views, loads both range arrays and starts a self-reposting runnable on a
 * Handler, and onDestroyView clears that handler. A pick is drawn again while it matches text
 * already in the four views or would be a second CJK character in the same round. On API 23 and up
 * it is also drawn again while the default Paint has no glyph for it. onConfigurationChanged swaps
 * the layout nesting on rotation.
 */
package com.zalrolix.characterpad;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

public class Tutorial1Fragment extends Fragment {

    /**
     * Kept as fields so onConfigurationChanged can reorient the layout after the view has been
     * built.
     */
    private LinearLayout parent;
    private LinearLayout group1;
    private LinearLayout group2;
    private TextView[] chars;
    private String[] TUTORIAL_BLOCKS;
    private String[] CJK_BLOCKS;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial1, container, false);

        parent = view.findViewById(R.id.parent);
        group1 = view.findViewById(R.id.group_1);
        group2 = view.findViewById(R.id.group_2);
        chars = new TextView[]{
                view.findViewById(R.id.char_1),
                view.findViewById(R.id.char_2),
                view.findViewById(R.id.char_3),
                view.findViewById(R.id.char_4)
        };
        // Each entry is two hex code points joined by U+2212. For example, 0041−005A gives low
        // 0x41 and high 0x5A. isCJK needs CJK_BLOCKS sorted ascending and non-overlapping.
        TUTORIAL_BLOCKS = getResources().getStringArray(R.array.TUTORIAL_BLOCKS);
        CJK_BLOCKS = getResources().getStringArray(R.array.CJK_BLOCKS);

        final Random rand = new Random();
        final Paint paint = new Paint();
        // The Handler is created on the thread running onCreateView, so the runnable and its view
        // updates run on that thread's looper.
        handler = new Handler();

        // Each run fills all four views with new random characters and then reposts itself every
        // 500 ms, until onDestroyView removes it.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reset each round, so at most one of the four views holds a CJK character per
                // round.
                boolean isCJKOccurred = false;

                for (TextView textView : chars) {
                    String[] range = TUTORIAL_BLOCKS[rand.nextInt(TUTORIAL_BLOCKS.length)].split("\u2212");
                    int low = Integer.parseInt(range[0], 16);
                    int high = Integer.parseInt(range[1], 16);
                    // nextInt(high - low) returns 0 to high-low-1, so for 0x41 to 0x5A the pick is
                    // 0x41 to 0x59. An entry with equal ends makes nextInt throw.
                    String s = new String(Character.toChars(low + rand.nextInt(high - low)));

                    // Paint.hasGlyph exists only from API 23, so older devices skip the glyph
                    // test.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Block and code point are drawn again together until every condition
                        // passes, and the loop has no attempt limit.
                        while (!paint.hasGlyph(s) || isCharRepeated(s) || (isCJKOccurred && isCJK(s))) {
                            range = TUTORIAL_BLOCKS[rand.nextInt(TUTORIAL_BLOCKS.length)].split("\u2212");
                            low = Integer.parseInt(range[0], 16);
                            high = Integer.parseInt(range[1], 16);
                            s = new String(Character.toChars(low + rand.nextInt(high - low)));
                        }
                        if (isCJK(s)) isCJKOccurred = true;
                    }else{
                        while (isCharRepeated(s) || (isCJKOccurred && isCJK(s))) {
                            range = TUTORIAL_BLOCKS[rand.nextInt(TUTORIAL_BLOCKS.length)].split("\u2212");
                            low = Integer.parseInt(range[0], 16);
                            high = Integer.parseInt(range[1], 16);
                            s = new String(Character.toChars(low + rand.nextInt(high - low)));
                        }
                        if (isCJK(s)) isCJKOccurred = true;
                    }

                    textView.setText(s);
                }

                handler.postDelayed(this, 500);
            }
        };

        handler.post(runnable);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending post, so the reposting runnable stops writing to the
        // destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Portrait stacks the two groups and lays out each group's characters in a row, while
        // landscape does the reverse. Any other orientation leaves the layout unchanged.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            parent.setOrientation(LinearLayout.VERTICAL);
            group1.setOrientation(LinearLayout.HORIZONTAL);
            group2.setOrientation(LinearLayout.HORIZONTAL);
        }else if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            parent.setOrientation(LinearLayout.HORIZONTAL);
            group1.setOrientation(LinearLayout.VERTICAL);
            group2.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Checks the current text of all four views, including the one about to be overwritten, so a
     * view never keeps its previous character.
     */
    private boolean isCharRepeated(String s){
        for(TextView textView : chars){
            if(s.equals(textView.getText().toString()))
                return true;
        }
        return false;
    }

    // Binary search over the sorted CJK block ranges.
    private boolean isCJK(String s) {
        // Only the first code point is tested, and that is the whole string for the
        // single-character picks above.
        int codePoint = Character.codePointAt(s, 0);
        int mid, low = 0, high = CJK_BLOCKS.length - 1;

        while(low <= high) {
            mid = (low + high) / 2;
            int[] range = {
                    Integer.parseInt(CJK_BLOCKS[mid].split("\u2212")[0], 16),
                    Integer.parseInt(CJK_BLOCKS[mid].split("\u2212")[1], 16)
            };
            // Outside the range, the code point is either at most range[0] or at least range[1],
            // so a later branch always narrows the search and the loop ends.
            if (range[0] <= codePoint && codePoint <= range[1])
                return true;
            else if (codePoint <= range[0])
                high = mid - 1;
            else if (range[1] <= codePoint)
                low = mid + 1;
        }
        return false;
    }

}
