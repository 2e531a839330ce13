/*
 * Runs the first-launch tutorial as five swipeable fragment pages with one indicator dot per page.
 * Next and Skip are shown on every page but the last, and Done is shown on the last page. Done
 * reads the layout choice from the final page and saves it together with a flag marking the
 * tutorial as seen. It then replaces this screen with CharacterScreen. Back steps to the previous
 * page before leaving the screen.
 */
package com.zalrolix.characterpad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class TutorialScreen extends AppCompatActivity
{
    /**
     * Public so Tutorial5Fragment can read the preferences through a cast of its host activity.
     */
    public SharedPreferences    sharedPreferences;
    private ViewPager           viewPager;

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_screen);
        sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        viewPager = findViewById(R.id.viewPager);
        final LinearLayout indicatorContainer = findViewById(R.id.indicatorContainer);
        final ImageButton next = findViewById(R.id.next);
        final Button skip = findViewById(R.id.skip);
        final Button done = findViewById(R.id.done);
        final TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager());

        adapter.addFragment(new Tutorial1Fragment());
        adapter.addFragment(new Tutorial2Fragment());
        adapter.addFragment(new Tutorial3Fragment());
        adapter.addFragment(new Tutorial4Fragment());
        adapter.addFragment(new Tutorial5Fragment());

        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page's fragment is kept alive. This includes
        // the last page's radio group, which Done reads.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // One dot is added per page in page order, so a child index equals a page index.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            ImageView selectorIndicator = new ImageView(TutorialScreen.this);
            selectorIndicator.setImageResource(R.drawable.tutorial_indicator);
            indicatorContainer.addView(selectorIndicator);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            // Starts at 0, matching the dot selected after this listener is added, so the first
            // page change deselects the right dot.
            private int selectedPage;
            @Override
            public void onPageSelected(int position)
            {
                indicatorContainer.getChildAt(selectedPage).setSelected(false);
                indicatorContainer.getChildAt(position).setSelected(true);
                selectedPage = position;

                // Every page except the last shows Next and Skip; the last page shows only Done.
                if (position != adapter.getCount() - 1)
                {
                    next.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                }
                else
                {
                    next.setVisibility(View.GONE);
                    skip.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });
        indicatorContainer.getChildAt(0).setSelected(true);

        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Next does nothing on the last page, although it is hidden there anyway.
                if (viewPager.getCurrentItem() != adapter.getCount() - 1)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skip jumps straight to the layout-choice page instead of finishing, so a layout
                // is always chosen through Done.
                viewPager.setCurrentItem(adapter.getCount() - 1);
            }
        });

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

                // The last page is cast to Tutorial5Fragment to read its current radio selection.
                int viewType = ((Tutorial5Fragment) adapter.getItem(adapter.getCount() - 1)).getSelectedViewType();

                preferencesEditor.putString("view_type", String.valueOf(viewType));
                // first_time set to false records that the tutorial has been completed; apply
                // writes in the background.
                preferencesEditor.putBoolean("first_time", false);
                preferencesEditor.apply();

                startActivity(new Intent(TutorialScreen.this, CharacterScreen.class));
                // finish removes the tutorial, so Back from CharacterScreen does not return to it.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks back through the pages; only on the first page does it fall through to
        // the default behaviour.
        if (viewPager.getCurrentItem() != 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        else
            super.onBackPressed();
    }
}
