/*
 * Displays one intro slide made of an image, a title and a body text. The factory stores the three
 * resource ids in the arguments bundle, onCreate copies them into fields, and onCreateView binds
 * them to the inflated layout. Slide number and screen name are plain public fields set by the
 * factory for the hosting activity to read.
 */
package com.brirebex.salienteye.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteye.R;

public final class IntroSlideFragment extends Fragment {

	/**
	 * Only the resource ids travel in the arguments bundle; slideNumber and screenName are
	 * assigned directly on the instance by newInstance.
	 */
	public int slideNumber = 0;
	public String screenName = "";
	private int imageResId;
	private int titleResId;
	private int textResId;

	public static IntroSlideFragment newInstance(int imgResId, int titleResId, int textResId, int slideNumber, String screenName) {
		IntroSlideFragment frag = new IntroSlideFragment();
		frag.slideNumber = slideNumber;
		frag.screenName = screenName;
		Bundle args = new Bundle();
		args.putInt("imgResId", imgResId);
		args.putInt("titleResId", titleResId);
		args.putInt("textResId", textResId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If no arguments are present, the three ids keep their default of 0.
		if (getArguments() != null && getArguments().containsKey("imgResId")) {
			this.imageResId = getArguments().getInt("imgResId");
			this.titleResId = getArguments().getInt("titleResId");
			this.textResId = getArguments().getInt("textResId");
		}
	}

	/**
	 * Relies on onCreate having already copied the ids, since the fragment lifecycle always calls
	 * onCreate before onCreateView.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_dan_intro, container, false);
		((ImageView)v.findViewById(R.id.topImageView)).setImageResource(imageResId);
		((TextView)v.findViewById(R.id.titleText)).setText(titleResId);
		((TextView)v.findViewById(R.id.text)).setText(textResId);
		return v;
	}
}
