/*
 * Adapts an ActivityTask to Runnable so it can be handed to a thread or handler; run calls the
 * task's execute on whichever thread runs it.
 */
package com.brirebex.utils;

import android.os.Handler;

public final class ActivityTaskRunnable implements Runnable {

    final ActivityTask task;
    final boolean notifyAfterRun;

    public ActivityTaskRunnable(ActivityTask task) {
        this.task = task;
        this.notifyAfterRun = true;
    }

    @Override
    public void run() {
        task.execute();
        if (!notifyAfterRun) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    task.scheduler.notifyWaiters();
                }
            });
        }
    }
}
