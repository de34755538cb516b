/*
 * Forwards each received broadcast to a static set of components, giving each one its own copy of
 * the intent with the component set explicitly. Names enter the set through addComponent, and
 * onReceive also adds the fixed EyeReceiver name in the app's package every time.
 */
package com.brirebex.eyescheduler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class ScheduleActionReceiver extends BroadcastReceiver {

	/**
	 * Static, so additions outlive receiver instances; being a HashSet, re-adding an equal name is
	 * a no-op.
	 */
	static Set<ComponentName> scheduledComponents = new HashSet<ComponentName>();

	public static void addComponent(ComponentName c) {
		scheduledComponents.add(c);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(), "com.brirebex.salienteye.EyeReceiver");
		scheduledComponents.add(cn);
		for (ComponentName c : scheduledComponents) {
			Intent i = new Intent(intent);
			i.setComponent(c);
			context.sendBroadcast(i);
		}
	}
}
