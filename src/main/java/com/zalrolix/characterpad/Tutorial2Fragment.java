/*
 * Inflates the second tutorial page and sets its example line through Html.fromHtml, so the word
 * Example shows in bold ahead of a sample character and its code point.
 */
package com.zalrolix.characterpad;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Tutorial2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial2, container, false);
        TextView codePointTextView = view.findViewById(R.id.code_point_tutorial_text_view);
        codePointTextView.setText(Html.fromHtml("<b>Example:</b> A (U+0041)"));
        return view;
    }
}
