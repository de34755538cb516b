/*
 * An introductory wizard screen that shows the navigation buttons and inflates the greeting
 * layout, with no click handling of its own.
 */
package com.brirebex.salienteye.ui.wizard;

import com.brirebex.salienteye.R;

final class HelloStep extends WizardStep {
	
	public HelloStep(WizardActivity act) {
		super(act);
	}

	@Override
	public void configureScreen(){
		super.configureScreen();
		activity.showNavButtons();
		inflateScreen(R.layout.hithere_wizard_screen);
	}

	@Override
	public String getName() {
		return "Hello";
	}

}
