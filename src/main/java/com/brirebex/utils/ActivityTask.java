/*
 * Base for work bound to an activity; subclasses implement execute, which ActivityTaskRunnable
 * calls when run.
 */
package com.brirebex.utils;

import android.app.Activity;

public abstract class ActivityTask {

    public Activity activity;

    public Monitor scheduler = new Monitor();

    public ActivityTask(Activity activity) {
        this.activity = activity;
    }

    protected abstract void execute();
}
