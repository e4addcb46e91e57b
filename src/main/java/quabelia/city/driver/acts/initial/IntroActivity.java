/*
 * Shows a three-page intro pager, which the user can swipe or step through with a next button. On
 * the last page, that button marks the first install as done in Prefs, starts SignInActivity and
 * closes this screen. setSlider is the one place that updates the current position and the
 * last-page flag, and both the button and the page-change listener call it. Swiping and tapping
 * therefore keep the same state. onCreate runs init before prepareSlider, because prepareSlider
 * uses the pager that init finds.
 */
package quabelia.city.driver.acts.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import quabelia.city.driver.R;
import quabelia.city.driver.adapters.IntroSliderAdapter;
import quabelia.city.driver.models.IntroSlider;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity {

    private static final String TAG = IntroActivity.class.getSimpleName();
    private Context context = this;

    private ViewPager viewPager;

    private int currentSliderPosition = 0;
    private int totalSliders = 0;
    /**
     * Starts false and is recomputed only in setSlider; with three slides it becomes true at
     * position 2.
     */
    private boolean isLastSliderItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.hideStatusBar(context);
        setContentView(R.layout.activity_intro);
        init();
        prepareSlider();
    }

    private void init() {
        viewPager = findViewById(R.id.viewPager);
        ImageView btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            // Only reached after setSlider has marked the last position, so the intro is never
            // skipped from an earlier page.
            if (isLastSliderItem) {
                Prefs prefs = new Prefs(context);
                prefs.setFirstTimeInstall(false);
                Intent intent = new Intent(context, SignInActivity.class);
                startActivity(intent);
                Transitions.finishActivity(context);
            } else {
                // Never moves past the last index, because the last page takes the branch above.
                setSlider(currentSliderPosition + 1);
            }
        });
    }

    private void prepareSlider() {
        ArrayList<IntroSlider> introSliders = new ArrayList<>();
        // Counts 1 to 3, and the switch adds one slide per value in that order; a fourth slide
        // needs both a new case and a higher bound.
        for (int i=1; i<4; i++) {
            switch (i) {
                case 1:
                    introSliders.add(new IntroSlider(R.drawable.img_intro_four, "Sell your products online"));
                    break;
                case 2:
                    introSliders.add(new IntroSlider(R.drawable.img_intro_five, "Promote your store digitally & boost your sell"));
                    break;
                case 3:
                    introSliders.add(new IntroSlider(R.drawable.img_intro_six, "Beat competitions"));
                    break;
            }
        }
        IntroSliderAdapter introSliderAdapter = new IntroSliderAdapter(context, introSliders);
        viewPager.setAdapter(introSliderAdapter);

        // Read from the list after it is filled, so it is 3 here; the last-page test in setSlider
        // depends on it.
        totalSliders = introSliders.size();
        Log.d(TAG, "prepareSlider: totalSliders = " + totalSliders);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // Keeps the position and flag current when the user swipes instead of tapping.
                setSlider(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void setSlider(int position) {
        currentSliderPosition = position;
        Log.d(TAG, "setSlider: currentSliderPosition = " + currentSliderPosition);
        // When the page changes, ViewPager calls onPageSelected, which calls setSlider again with
        // the same position. That second call changes nothing, so the calls do not loop.
        viewPager.setCurrentItem(currentSliderPosition);
        // With totalSliders 3: position 1 gives 1 == 2, false; position 2 gives 2 == 2, true.
        isLastSliderItem = currentSliderPosition == totalSliders - 1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
