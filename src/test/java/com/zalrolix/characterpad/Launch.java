/*
 * Launches StartupActivity as a launcher would, follows the activity it starts, and gives
 * background loading about three seconds. It then prints the screen's visible texts and saves a
 * PNG of its window under target/. Native graphics mode is what lets drawing produce real pixels.
 */
package com.zalrolix.characterpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches StartupActivity as the launcher would, follows the screen it opens, prints
 * its title and visible texts and writes a PNG of it to target/. Run it with
 * mvn -B test -Dtest=Launch [-Dfirst_time=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The host's store: the billing service that CharacterScreen binds.
        Screens.host();
        // Only the exact property value "false" marks the first run as done; any other value, or
        // none, leaves the preference as it is.
        if ("false".equals(System.getProperty("first_time")))
            Screens.prefs().edit().putBoolean("first_time", false).commit();

        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The next screen is built with the very intent StartupActivity started, so its extras
        // carry over.
        Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        // Let the screen's background loading finish.
        for (int i = 0; i < 30; i++) {
            Screens.idle();
            Thread.sleep(100);
        }
        Screens.idle();

        System.out.println("Screen: " + screen.getSimpleName() + " (startup finished: " + startup.isFinishing() + ")");
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap matches the decor view's size, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        String file = "target/" + screen.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    private static void printTexts(View view) {
        // A view that is not shown or not on screen is skipped along with its whole subtree,
        // because the return comes before the recursion.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
