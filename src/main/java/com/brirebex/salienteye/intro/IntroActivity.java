/*
 * Runs a three-slide onboarding flow on top of the AppIntro library. Each slide is built from an
 * image, a title and a text resource plus a slide number and screen name, which are read back when
 * the slide changes so the screen that was shown can be logged. Pressing Done finishes the
 * activity with RESULT_OK, while Skip finishes it without setting a result.
 */
package com.brirebex.salienteye.intro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.brirebex.salienteye.R;
import com.brirebex.utils.Analytics;

public class IntroActivity extends AppIntro {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slide numbers start at 1 and the names given here are the values that onSlideChanged
		// sends to analytics, so changing or reordering them changes the logged data.
		addSlide(IntroSlideFragment.newInstance(R.drawable.intro_1, R.string.intro_1_title, R.string.intro_1_text, 1, "welcome"));
		addSlide(IntroSlideFragment.newInstance(R.drawable.intro_2, R.string.intro_2_title, R.string.intro_2_text, 2, "simple"));
		addSlide(IntroSlideFragment.newInstance(R.drawable.intro_3, R.string.intro_3_title, R.string.intro_3_text, 3, "relax"));

		setBarColor(ContextCompat.getColor(this, R.color.intro_bg_bottom_frame));
		setSeparatorColor(ContextCompat.getColor(this, R.color.transparent));

        setNextArrowColor(ContextCompat.getColor(this, R.color.intro_bottom_bar_content_color));
		setDoneText("START");
	        setColorDoneText(ContextCompat.getColor(this,R.color.intro_bottom_bar_content_color));
	        setColorSkipButton(ContextCompat.getColor(this, R.color.intro_bottom_bar_content_color));
		// The skip button is hidden, so onSkipPressed is normally unreachable from the bottom bar.
		showSkipButton(false);

		setNavBarColor(R.color.intro_bottom_bar_content_color);
		setNextArrowColor(ContextCompat.getColor(this, R.color.intro_bottom_bar_content_color));
		setIndicatorColor(ContextCompat.getColor(this, R.color.intro_bottom_bar_content_color), ContextCompat.getColor(this, android.R.color.white));
	}

	/**
	 * RESULT_OK tells the caller that the user went through every slide. It is set after the
	 * library's own handling and before finish so the result is delivered with the closing
	 * activity.
	 */
	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		// No result is set here, so the caller receives the Activity default of RESULT_CANCELED.
		super.onSkipPressed(currentFragment);
		finish();
	}

	@Override
	public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
		super.onSlideChanged(oldFragment, newFragment);
		if (newFragment != null) {
			// The cast assumes every slide added in onCreate is an IntroSlideFragment; a slide of
			// another type would throw ClassCastException here.
			IntroSlideFragment fragment = (IntroSlideFragment) newFragment;
			// The event parameters are passed as alternating key and value strings. For slide 2
			// the pairs would be Action=intro_screen_shown, screen_num=2 and screen_name=simple.
			Analytics.logEvent("Onbarding", new String[]{"Action", "intro_screen_shown", "screen_num", "" + fragment.slideNumber, "screen_name", fragment.screenName});
		}
	}
}
