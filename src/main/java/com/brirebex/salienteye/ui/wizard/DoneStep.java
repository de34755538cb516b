/*
 * Final wizard screen. It inflates the done layout and routes its eye button's clicks through the
 * activity back into handleClick. It also hides the activity's other eye button until onLeave
 * shows it again.
 */
package com.brirebex.salienteye.ui.wizard;

import android.view.View;
import android.widget.ImageView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.Analytics;

final class DoneStep extends WizardStep {
	ImageView eyeButton;
	ImageView newEyeButton;
	
	public DoneStep(WizardActivity act){
		super(act);
	}
	
	@Override
	public void configureScreen(){
		super.configureScreen();
		activity.showNavButtons();
		View root = inflateScreen(R.layout.done_wizard_screen);
        eyeButton = (ImageView)root.findViewById(R.id.eyeButtonOver);
        eyeButton.setOnClickListener(activity);
		// This button is looked up on the activity, not on the inflated screen. It stays hidden
		// until onLeave.
		newEyeButton = ((ImageView)activity.findViewById(R.id.eyeButtonNew));
		newEyeButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public String getName() {
		return "done_screen";
	}

	@Override
	public void onLeave() {
		newEyeButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean handleClick(View v) {
		if (v.getId() == R.id.eyeButtonOver) {
			Analytics.logEvent("UA_WIZARD_DONE", "with", "eye_click");
			// The eye click finishes the activity with result 2. Any other view goes to the base
			// handler, which returns false.
			activity.setResult(2);
			activity.finish();
			return true;
		} else {
			return super.handleClick(v);
		}
	}
}
