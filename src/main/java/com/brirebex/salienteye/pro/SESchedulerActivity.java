/*
 * Adds pro gating to the schedules screen. From SDK 9 upward, onCreate gets ActivityCallbacks from
 * the application. That object decides whether adding a schedule is allowed, receives activity
 * results before the base class, and is reset in onDestroy. Each schedule refresh also shows a
 * reminder dialog before delegating to the base class.
 */
package com.brirebex.salienteye.pro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.brirebex.eyescheduler.SchedulesActivity;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.SEApplication;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.AndroidUtils;

public class SESchedulerActivity extends SchedulesActivity {
	/**
	 * The reminder dialog is shown every time schedules are refreshed, before the base refresh
	 * runs.
	 */
	@Override
	public final void refreshSchedules() {
		// Remind the user to keep the app in the foreground
		DialogBuilder dialog = new DialogBuilder(this);
		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.setMessage(R.string.keep_app_foreground_text);
		dialog.show(null);
		super.refreshSchedules();
	}
	ActivityCallbacks proClient;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pro client sees results first so that purchase results are consumed here; only
		// results it does not handle reach the base class.
		if (AndroidUtils.isSdkAtLeast(9) && proClient != null && proClient.onActivityResult(requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAdd(View addButton) {
		boolean ready = false;
		if (!AndroidUtils.isSdkBelow(9) && proClient != null) {
			ready = proClient.isReady();
		}
		// Adding is allowed only when the pro client reports the purchase as enabled. Otherwise
		// the paid-feature dialog is shown with source "scheduler". Without a pro client, as on
		// SDK below 9, the tap does nothing.
		if (ready)
			super.onAdd(addButton);
		else if (proClient != null)
			proClient.onNotify(this, true, "scheduler");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pro client exists only from SDK 9 upward, so the other overrides check for null as
		// well as the SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			proClient = ((SEApplication)getApplication()).getActivityCallbacks(this); 
		}
	}

	@Override
	public void onDestroy() {
		// The pro client is reset before the base teardown, which disposes its purchase object
		// through ProFeatureManager.onReset.
		if (AndroidUtils.isSdkAtLeast(9) && proClient != null)
			proClient.onReset();
		super.onDestroy();
	}
}
