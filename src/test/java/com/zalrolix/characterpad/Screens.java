package com.zalrolix.characterpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test helper: starts screens as the host does and waits for their background work. */
final class Screens {

    /** The stand-in store registered by the last {@link #host()} call. */
    static StoreStandIn store;

    /** The application with the stand-in store registered as its billing service. */
    static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        store = new StoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return app;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    /** A started, visible CharacterScreen; the What's new dialog is skipped unless asked for. */
    static ActivityController<CharacterScreen> characterScreen(boolean whatsNew) {
        host();
        if (!whatsNew)
            prefs().edit().putInt("version_code", 22).commit();
        ActivityController<CharacterScreen> controller =
                Robolectric.buildActivity(CharacterScreen.class).setup().visible();
        idle();
        return controller;
    }

    /** Runs the main looper's posted work. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the grid's key at this position and returns the dialog it opens. */
    static Dialog longPress(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performLongClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until the condition holds (background threads post their results). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Screens() {
    }
}
