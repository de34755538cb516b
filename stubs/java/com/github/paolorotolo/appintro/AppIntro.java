// Stand-in for the AppIntro library's AppIntro (not available here): a small slide screen on the support library.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides in a pager above a bar with Skip, the position dots, Next and (on the last
 * slide) Done. Subclasses add slides and style the bar in onCreate and override the hooks.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private View separator;
    private LinearLayout bar;
    private Button skip, next, done;
    private TextView indicator;
    private int current, selectedColor = Color.WHITE, unselectedColor = Color.GRAY;
    private boolean skipShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = current();
                current = position;
                update();
                onSlideChanged(old, current());
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skip = button("SKIP", new View.OnClickListener() {
            public void onClick(View v) {
                onSkipPressed(current());
            }
        });
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, -2, 1));
        // The next arrow is a text character here, so setNextArrowColor sets its text colour,
        // where the library draws an image button.
        next = button("\u2192", new View.OnClickListener() {
            public void onClick(View v) {
                pager.setCurrentItem(current + 1);
            }
        });
        done = button("DONE", new View.OnClickListener() {
            public void onClick(View v) {
                onDonePressed(current());
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        update();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) onSlideChanged(null, current());
    }

    private Button button(String text, View.OnClickListener listener) {
        Button b = new Button(this, null, android.R.attr.borderlessButtonStyle);
        b.setText(text);
        b.setOnClickListener(listener);
        bar.addView(b);
        return b;
    }

    private Fragment current() {
        return current < slides.size() ? slides.get(current) : null;
    }

    private void update() {
        boolean last = current >= slides.size() - 1;
        skip.setVisibility(skipShown && !last ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        done.setVisibility(last ? View.VISIBLE : View.GONE);
        SpannableStringBuilder dots = new SpannableStringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append(" \u25CF ");
            dots.setSpan(new ForegroundColorSpan(i == current ? selectedColor : unselectedColor), dots.length() - 3, dots.length(), 0);
        }
        indicator.setText(dots);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        update();
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setColorDoneText(int color) {
        done.setTextColor(color);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
        update();
    }

    public void setNavBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) getWindow().setNavigationBarColor(ContextCompat.getColor(this, colorRes));
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        selectedColor = selectedIndicatorColor;
        unselectedColor = unselectedIndicatorColor;
        update();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
