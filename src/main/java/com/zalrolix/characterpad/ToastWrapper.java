package com.zalrolix.characterpad;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message cancels the one still showing, so quick taps don't
 * queue toasts.
 */
public class ToastWrapper {

    private final int duration;
    private Toast toast;

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG.
     */
    public ToastWrapper(int duration) {
        this.duration = duration;
    }

    public void showToast(Context context, String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
