/*
 * Intro page fragment that inflates its layout and selects the animation variant: the animation
 * block is shown and the number block is removed. Each time the view is created, it looks up two
 * layouts and a text view once and changes only the layouts' visibility.
 */
package com.peltera.watchface.mysticspinner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltera.watchface.mysticspinner.R;

public class IntroTwo extends Fragment {
    private final String TAG = "IntroTwo";
    private View rootview;

    private LinearLayout animationLayout;
    private LinearLayout numberLayout;
    private TextView animationTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootview = inflater.inflate(R.layout.fragment_intro_two, container, false);

        animationLayout = rootview.findViewById(R.id.intro_animation_linearLayout);
        animationTextView = rootview.findViewById(R.id.intro_animation_textView);
        numberLayout = rootview.findViewById(R.id.intro_numbers_linearLayout);

        // GONE rather than INVISIBLE, so the hidden number block takes no space. Swapping the two
        // constants would show the number variant instead.
        animationLayout.setVisibility(View.VISIBLE);
        numberLayout.setVisibility(View.GONE);

        return rootview;
    }

}
