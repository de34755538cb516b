/*
 * Progress dialog that ignores outside touches. Once shown, it swaps its content for the spinner
 * layout on a transparent window background.
 */
package com.brirebex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.brirebex.utils.ResourceIds;

public final class ProgressSpinnerDialog extends ProgressDialog {

	public ProgressSpinnerDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public final void show(){
		super.show();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(ResourceIds.LayoutIds.simple_progress_spinner_layout);
	}

}
