/*
 * A checkbox setting that asks for confirmation before turning on and turns off at once.
 * Overriding onClick replaces the default toggle, so the checked state changes only through the
 * setChecked calls below, and each change also rewrites the summary.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

public class SupportedCharsPref extends CheckBoxPreference {

    public SupportedCharsPref(Context context) {
        super(context);
    }

    public SupportedCharsPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // When the box is still unchecked, the dialog decides. Enable checks it, and Cancel leaves
        // it unchecked.
        if(!isChecked()){
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setTitle("Warning");
            adb.setMessage("Please note that this option may slow down the performance of the app. For better performance, disable it.");
            adb.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setChecked(true);
                    setSummary("For faster performance, disable this option.");
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        }else{
            // Unchecking skips the dialog and takes effect immediately.
            setChecked(false);
            setSummary("View readable characters only.");
        }
    }
}
