/*
 * A tutorial page where the user picks how the character list is laid out. It preselects a radio
 * button from the stored "view_type" preference, and getSelectedViewType reports the current
 * choice as a number for the host activity to save.
 */
package com.zalrolix.characterpad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class Tutorial5Fragment extends Fragment
{
    /**
     * Set in onCreateView; getSelectedViewType can only be used after the view has been created.
     */
    private RadioGroup radioGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_tutorial5, container, false);
        radioGroup = root.findViewById(R.id.radioGroup);
        SharedPreferences sharedPreferences = ((TutorialScreen)getContext()).sharedPreferences;

        int viewTypeInt;
        // "0" selects linear and "1" selects grid; any other value, including the default "2",
        // selects vertical.
        String viewType = sharedPreferences.getString("view_type", "2");
        switch (viewType)
        {
            case "0": viewTypeInt = 0; break;
            case "1": viewTypeInt = 1; break;
            default: viewTypeInt = -1;
        }

        switch (viewTypeInt)
        {
            case 0: radioGroup.check(R.id.linearRadioBtn); break;
            case 1: radioGroup.check(R.id.gridRadioBtn); break;
            default: radioGroup.check(R.id.verticalRadioBtn);
        }

        return root;
    }

    /**
     * Reverse of the mapping in onCreateView (linear 0, grid 1, anything else 2), so a saved value
     * reads back as the same choice.
     */
    public int getSelectedViewType()
    {
        int selectedButtonId = radioGroup.getCheckedRadioButtonId();
        int viewType;

        switch (selectedButtonId)
        {
            case R.id.linearRadioBtn: viewType = 0; break;
            case R.id.gridRadioBtn: viewType = 1; break;
            default: viewType = 2;
        }

        return viewType;
    }
}
