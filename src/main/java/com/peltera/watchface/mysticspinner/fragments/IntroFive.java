/*
 * Intro page fragment that only inflates a fixed layout and keeps the resulting view in a field;
 * it has no other state or behaviour.
 */
package com.peltera.watchface.mysticspinner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peltera.watchface.mysticspinner.R;

public class IntroFive extends Fragment {
    private final String TAG = "IntroFive";
    private View rootview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        rootview = inflater.inflate(R.layout.fragment_intro_five, container, false);

        return rootview;
    }

}
