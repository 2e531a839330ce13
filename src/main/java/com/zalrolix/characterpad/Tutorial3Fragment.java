/*
 * Inflates the third tutorial page and fills its text view with an HTML-formatted explanation of
 * characters the device fonts cannot draw, and of the setting that hides them.
 */
package com.zalrolix.characterpad;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The fragment holds no fields, so each onCreateView call rebuilds the page and its text from
 * scratch.
 */
public class Tutorial3Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tutorial3, container, false);
        TextView tofuTutorialTextView = view.findViewById(R.id.tofu_tutorial_text_view);
        // The Android 6.0 cut-off stated here matches the VERSION_CODES.M check in
        // Tutorial1Fragment, because Paint.hasGlyph exists only from API 23. Paragraphs are joined
        // with br tags because Html.fromHtml collapses plain newlines.
        tofuTutorialTextView.setText(Html.fromHtml("Please note that not all characters will be readable on some Android devices especially the old ones running old Android versions. If you copy any character and paste it anywhere else and it appeared as that shape above, this means that your device doesn't contain the glyph of that character in the Android system fonts, which all apps use by default. Unfortunately, we as developers, can never fix it because we can't control how it is shown to you." +
                "<br><br>" + "For Android 6.0+ users, if you do not wish to see unsupported characters in the app, you can enable Supported Characters option from the app settings. This will prevent them from being shown in the app; however, it may slow down the app performance. For Android 5.1.1 and below, the Supported Characters option is unfortunately not available because it was not implemented in old Android frameworks." +
                "<br><br>" + "<b>Fun Fact:</b> In technical terms, we call this a Tofu for its similarity to Tofu's shape, which is a food made from condensed soy milk originated in China 2,000 years ago."));
        // The view is returned with its text already set, so nothing on this page updates
        // afterwards.
        return view;
    }
}
