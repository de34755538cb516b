package com.brirebex.salienteye.checks;

import android.app.Activity;
import android.os.Looper;

import com.brirebex.utils.ActivityTask;
import com.brirebex.utils.ActivityTaskRunnable;

import java.util.LinkedList;
import java.util.List;

public final class CheckRunner {
	public List<AlertCheck> checks;
	public CheckRunner() {
		checks = new LinkedList<AlertCheck>();
	}
	public final CheckRunner add(final AlertCheck check) {
		checks.add(check);
		return this;
	}
	/**
	 * Runs the checks in order and stops at the first one whose merged state is not clean.
	 */
	public final AlertState runAll(final Activity act) {
		// Waiting here on the main thread would block the thread the checks run on.
		if(Looper.myLooper() == Looper.getMainLooper()){
			throw new RuntimeException("checkAllWithDialogs can't run on main thread");
		}
		AlertState result = new AlertState();
		for (AlertCheck checker : checks) {
			ActivityTask task = new ActivityTask(act) {
				@Override
				public void execute() {
					// Each performCheck must either notify the scheduler or hand it to a dialog,
					// or this loop keeps waiting.
					checker.performCheck(act, scheduler);
				}
			};
			Runnable checkerAction = new ActivityTaskRunnable(task);
			// run the check on the UI thread and block until it signals completion
			synchronized (task.scheduler) {
				// The lock is held before posting, so a check that notifies at once can't do so
				// before awaitSignal starts waiting.
				task.activity.runOnUiThread(checkerAction);
				task.scheduler.awaitSignal();
			}
			result.merge(checker.state);
			if(result.clean == false)
			{
				break;
			}
		}
		return result;
	}
}
