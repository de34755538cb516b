/*
 * The base for wizard steps answered with yes or no. configureScreen swaps the back/next grid for
 * the yes/no grid, inflates the shared question layout and shows the question string. handleClick
 * logs the answer under the step's name and then calls onYes or onNo.
 */
package com.brirebex.salienteye.ui.wizard;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.Analytics;

abstract class YesNoStep extends WizardStep{
	/**
	 * Steps built with the one-argument constructor keep this default question.
	 */
	protected int questionId = R.string.code_wizard_question;
	protected TextView questionView;

	public YesNoStep(WizardActivity act) {
		super(act);
	}

	public YesNoStep(WizardActivity activity, int questionId, ImageButton toggleButton, ImageView stepIndicator) {
		super(activity, toggleButton, stepIndicator);
		this.questionId = questionId;
	}

	@Override
	public void configureScreen(){
		super.configureScreen();
		activity.findViewById(R.id.yes_no_buttons_grid).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.back_next_buttons_grid).setVisibility(View.INVISIBLE);
		inflateScreen(R.layout.yesno_wizard_screen);

		questionView = (TextView) activity.findViewById(R.id.wizard_text_view);
		questionView.setText(questionId);
	}

	@Override
	public boolean handleClick(View v) {
		switch(v.getId()){
		case R.id.btn_yes:
			Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", getName(), "action", "yes");
			onYes();
			return true;
		case R.id.btn_no:
			Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", getName(), "action", "no");
			onNo();
			return true;
		// Other clicks return false here without reaching the base handler.
		default:
			return false;
		}
	}

	public abstract void onNo();

	public abstract void onYes();
}
