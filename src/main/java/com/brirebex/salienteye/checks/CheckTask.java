/*
 * Runs a list of checks built by a subclass off the main thread under a spinner dialog, then hands
 * the merged AlertState to the subclass. onPreExecute shows the spinner, which cannot be
 * cancelled. doInBackground fills a fresh CheckRunner through buildChecks and runs it, and
 * onPostExecute dismisses the spinner before calling onChecksDone.
 */
package com.brirebex.salienteye.checks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public abstract class CheckTask extends AsyncTask<Void, String, AlertState> {
	protected Activity activity;
	protected ProgressDialog progress;
	protected CheckRunner runner;
	protected AlertState result;
	public CheckTask(final Activity activity) {
		this.activity = activity;
	}
	/**
	 * Called from doInBackground, which keeps runAll off the main thread as runAll requires.
	 */
	protected AlertState runChecks(Void... parameters) {
		runner = new CheckRunner();
		buildChecks(runner);
		return (result = runner.runAll(activity));
	}
	protected abstract void buildChecks(CheckRunner runner);
	protected abstract void onChecksDone(AlertState alertState);
	@Override
	protected AlertState doInBackground(Void... parameters) {
		return runChecks(parameters);
	}
	@Override
	protected void onPostExecute(AlertState alertState) {
       	progress.dismiss();
       	onChecksDone(alertState);
	}
	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(activity);
    	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progress.setIndeterminate( true);
    	progress.setCancelable(false);
    	progress.setCanceledOnTouchOutside(false);
       	progress.show();
	}
	@Override
	protected void onProgressUpdate(String... values) {
		progress.setMessage(values[0]);
	}
}
