package com.peltera.watchface.mysticspinner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.fragments.IntroFive;
import com.peltera.watchface.mysticspinner.fragments.IntroFour;
import com.peltera.watchface.mysticspinner.fragments.IntroOne;
import com.peltera.watchface.mysticspinner.fragments.IntroSix;
import com.peltera.watchface.mysticspinner.fragments.IntroThree;
import com.peltera.watchface.mysticspinner.fragments.IntroTwo;

/**
 * The six intro pages, shown on first start and when a widget is tapped; the last page's button
 * leaves to MainActivity.
 */
public class Intro extends AppCompatActivity {
    private final String TAG = "Intro";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    private ViewPager2 viewPager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = (ViewPager2) findViewById(R.id.intro_viewPager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0: return new IntroOne();
                    case 1: return new IntroTwo();
                    case 2: return new IntroThree();
                    case 3: return new IntroFour();
                    case 4: return new IntroFive();
                    default: return new IntroSix();
                }
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                nextButton.setText(position == 5 ? R.string.done : R.string.next);
            }
        });

        nextButton = (Button) findViewById(R.id.intro_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() < 5) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).edit().putBoolean("introShown", true).commit();
                    Intent intent = new Intent(Intro.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
