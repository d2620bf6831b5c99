/*
 * Runs a seven-page onboarding pager with a row of dot indicators and Skip and Next buttons.
 * onCreate builds the slide list, the dots and the adapter, and the page listener keeps the dots
 * and button labels in step with the visible page. Skip, or Next on the last page, clears the
 * first-launch flag in AppPrefs and opens TabsLight, so SplashActivity stops sending the user
 * here.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;

import unnamed.BaseActivity;
import unnamed.AppPrefs;

public class WelcomeActivity extends BaseActivity {

    public AppPrefs prefs;
    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    /**
     * Layout ids in page order; its length drives the adapter count, the number of dots and the
     * last-page test, so all three change together when a slide is added.
     */
    public int[] slideLayouts;
    public Button skipButton;
    public Button nextButton;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageScrollStateChanged(int state) {}
        // On the last page, index 6 of seven, Next reads Ok and Skip is hidden; moving back to an
        // earlier page restores both.
        public void onPageSelected(int position) {
            updateDots(position);
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.Ok));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private void onSkipClicked(View view) {
        openTabsAndFinish();
    }

    private void onNextClicked(View view) {
        // From page 2 this gives 3 and scrolls there; from the last page, index 6, it gives 7,
        // which is not below the length 7, so onboarding ends.
        int nextPage = getPageAfter(1);
        if (nextPage < slideLayouts.length) {
            viewPager.setCurrentItem(nextPage);
        } else {
            openTabsAndFinish();
        }
    }

    // =================================================================================
    // 🔹 UI Helper Methods
    // =================================================================================

    public final void updateDots(int currentPage) {
        // Rebuilds every dot on each page change instead of recoloring the existing ones;
        // currentPage must be a valid index into slideLayouts.
        TextView[] dots = new TextView[slideLayouts.length];
        // Only the first entry of each color array is used.
        int activeColor = getResources().getIntArray(R.array.array_dot_active)[0];
        int inactiveColor = getResources().getIntArray(R.array.array_dot_inactive)[0];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColor);
            // The fromHtml overload that takes flags exists from Android 7.0; older versions use
            // the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[currentPage].setTextColor(activeColor);
        }
    }

    @SuppressWarnings("deprecation")
    public final void setTransparentStatusBar() {
        // The status bar color can only be set from Android 5.0 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // =================================================================================
    // 🔹 Navigation & Logic
    // =================================================================================

    public final int getPageAfter(int step) {
        return viewPager.getCurrentItem() + step;
    }

    public final void openTabsAndFinish() {
        // Cleared before leaving so the next launch goes through the splash instead of back here.
        prefs.setFirstTimeLaunch(false); // Mark tutorial as seen
        startActivity(new Intent(this, TabsLight.class));
        finish();
    }

    // =================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Only Android 8.0 is left unspecified; every other version is locked to portrait, set
            // before super.onCreate.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            // Handle error silently
        }

        super.onCreate(savedInstanceState);
        prefs = new AppPrefs(this);

        // Basic UI Setup
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar, which setTransparentStatusBar then
            // makes see-through.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);

        // Initialize Views
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        // Initialize Logic
        slideLayouts = new int[]{
                R.layout.slide_screen1,
                R.layout.slide_screen2,
                R.layout.slide_screen3,
                R.layout.slide_screen4,
                R.layout.slide_screen5,
                R.layout.slide_screen6,
                R.layout.slide_screen7
        };

        // slideLayouts must be assigned first because updateDots sizes the dot row from it; page 0
        // is marked active before the pager shows anything.
        updateDots(0);
        setTransparentStatusBar();

        SlidePagerAdapter pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Initialize Buttons
        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    // =================================================================================
    // 🔹 ViewPager Adapter
    // =================================================================================
    public class SlidePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match keys to views.
            return view == obj;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching and then added once below, since PagerAdapter expects the
            // adapter to add the page to the container.
            View view = layoutInflater.inflate(slideLayouts[position], container, false);

            // The second slide shows six spinners only as an illustration, so they are disabled; a
            // missing spinner is ignored and the page still displays.
            if (position == 1) {
                try {
                    Spinner spinner1 = view.findViewById(R.id.welcomespinner1);
                    Spinner spinner2 = view.findViewById(R.id.welcomespinner2);
                    Spinner spinner3 = view.findViewById(R.id.welcomespinner3);
                    Spinner spinner4 = view.findViewById(R.id.welcomespinner4);
                    Spinner spinner5 = view.findViewById(R.id.welcomespinner5);
                    Spinner spinner6 = view.findViewById(R.id.welcomespinner6);
                    spinner1.setEnabled(false);
                    spinner2.setEnabled(false);
                    spinner3.setEnabled(false);
                    spinner4.setEnabled(false);
                    spinner5.setEnabled(false);
                    spinner6.setEnabled(false);
                }catch (Exception er){}

            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
