/*
 * Base for objects that receive an activity's lifecycle, result and permission callbacks; every
 * hook is a no-op, so subclasses override only what they need.
 */
package com.brirebex.utils;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityCallbacks {

    protected ActivityHost host;
    public Activity activity;

    /**
     * The activity is read from the host once here, so later changes on the host are not reflected
     * in this field.
     */
    public ActivityCallbacks(ActivityHost host) {
        this.host = host;
        activity = host.getActivity();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
