/*
 * Runs when a package uninstall is routed to this app and shows a short survey before the system
 * uninstall screen. The package is read from the intent data. For another app's package the
 * request is forwarded and the screen closes. For this app the uninstall is logged, and the survey
 * is skipped for non-English locales or when offline. onSend logs the chosen reason and sends
 * longer free text as feedback on a worker thread, then launchUninstall starts the real uninstall
 * on the UI thread. If starting that uninstall fails, this activity's component is disabled.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.ResourceIds.LayoutRes;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.feedback.FeedbackClient;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

/**
 * Activity that is launched when the user uninstalls the application
 */
public class HaserActivity extends PopUpActivity {
    private static final String TAG = HaserActivity.class.getSimpleName();
    /**
     * Names this activity within the app's own package, so the error paths can disable it through
     * the package manager.
     */
    private static final ComponentName uninstallComponent = new ComponentName(UtilsApplication.getAppContext().getPackageName(),
        "com.brirebex.salienteyecommon.ui.HaserActivity");
    private ProgressDialog progressDialog;
    private Thread uninstallThread;

    /**
     * Always switches to the UI thread, because onSend's worker thread calls it. progressDialog is
     * null on the offline path, which never creates one, hence the null check.
     */
    private void launchUninstall() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                    // For example, an app whose package name is com.example.app gets the data URI
                    // package:com.example.app.
                    Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", Uri.parse("package:" + UtilsApplication.getAppContext().getPackageName()));
                    HaserActivity.this.startActivity(intent);

                }
                catch (Exception e) {
                    Analytics.logThrowable("ex_uninstall_intent", e);
                    // if something is broken, disable the android component that launches the feedback form
                    UtilsApplication.getAppPackageManager().setComponentEnabledSetting(uninstallComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                }
            }
        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupPopup(savedInstanceState, LayoutRes.activity_haser, getString(StringRes.uninstall), R.mipmap.ic_se_launcher);
        Intent intent = getIntent();
        String packageName;
        //noinspection ConstantConditions
        packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();

        if (packageName == null) {
            finish();
            return;
        }
        else {
            // a different package: forward the uninstall request and close
            if (packageName != null && !packageName.equals(UtilsApplication.getAppContext().getPackageName())) {
                try {
                    Intent intentUninstall = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                    intentUninstall.setData(Uri.parse("package:" + packageName));
                    startActivity(intentUninstall);
                }
                catch (Exception e) {
                    Analytics.logThrowable("ex_uninstall_intent", e);
                    // if something is broken, disable the android component that launches the feedback form
                    UtilsApplication.getAppPackageManager().setComponentEnabledSetting(uninstallComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                }
                finish();
                return;
            }
        }

        // log the uninstall event
        Analytics.logEvent("_UA_Uninstall");

        // make sure the uninstall event is uploaded
        Analytics.uploadAmplitudeEvents();

        // don't ask questions if we're not in an English locale
        if (!AndroidUtils.isEnglishLocale()) {
            // Non-English locales skip the survey: the uninstall starts and this screen finishes.
            launchUninstall();
            finish();
            return;
        }

        // When offline, the survey fields are hidden and the uninstall starts, but this screen is
        // not finished.
        if (!NetworkMonitor.isConnected()) {
            // hide these components since we won't show the dialog
            findViewById(IdRes.feedbackTitle).setVisibility(View.INVISIBLE);
            findViewById(IdRes.feedbackBody).setVisibility(View.INVISIBLE);

            launchUninstall();
            return;
        }

        // hide keyboard once the cursor focus is lost
        ((EditText) findViewById(IdRes.feedbackBody)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (!hasFocus)
                    AndroidUtils.hideKeyboard(HaserActivity.this, v);
            }
        });


    }


    /**
     * The progress dialog is created before the worker starts, and shown non-cancelable right
     * after; launchUninstall hides it.
     */
    public void onSend(View view) {

        final HaserActivity activity = this;

        progressDialog = new ProgressDialog(activity);
        uninstallThread = new Thread() {
            @Override
            public void run() {

                try {
                    EditText bodyText = (EditText) findViewById(IdRes.feedbackBody);
                    RadioGroup radioGroupRB = (RadioGroup) findViewById(IdRes.radioBtns);
                    String whyUninstall;
                    // Maps the checked radio button to a fixed reason string; with nothing checked
                    // the ID matches no option and the reason is "none".
                    int option = radioGroupRB.getCheckedRadioButtonId();

                    if (option == IdRes.radioButtonGame) {
                        whyUninstall = "expected game";
                    }
                    else if (option == IdRes.radioButtonIpCam) {
                        whyUninstall = "expected ipCam connection";
                    }
                    else if (option == IdRes.radioButtonVideo) {
                        whyUninstall = "expected video/live";
                    }
                    else if (option == IdRes.radioButtonExpensive) {
                        whyUninstall = "too expensive";
                    }
                    else if (option == IdRes.radioButtonComplicated) {
                        whyUninstall = "too complicated";
                    }
                    else if (option == IdRes.radioButtonNotNeed) {
                        whyUninstall = "don't need anymore";
                    }
                    else if (option == IdRes.radioButtonSpace) {
                        whyUninstall = "takes too much space";
                    }
                    else if (option == IdRes.radioButtonOther) {
                        whyUninstall = "other";
                    }
                    else {
                        whyUninstall = "none";
                    }


                    // send the reason for uninstalling to analytics
                    Analytics.logEvent("_UA_Uninstall_feedback", "reason", whyUninstall);
                    Analytics.uploadAmplitudeEvents();

                    String body = bodyText.getText().toString();
                    // Free text of five or more characters is sent as feedback with an empty email
                    // and no device data. For example, "too slow" with Complicated checked sends
                    // "too complicated\ntoo slow", while "ok" sends nothing.
                    if (body != null && body.length() > 4) {
                        if (!StringUtils.isEmpty(body)) {
                            FeedbackClient feedbackClient = new FeedbackClient();
                            feedbackClient.sendFeedback(activity, "Uninstall Feedback", whyUninstall + "\n" + bodyText.getText().toString(),
                                "", false);
                        }
                    }
                    // Keeps the progress dialog up for three more seconds after the send before
                    // the uninstall screen starts.
                    Thread.sleep(3000);
                }
                catch (InterruptedException ignored) {
                } finally {
                    // Runs even when the send throws, so the uninstall screen always starts after
                    // the survey.
                    uninstallThread = null;
                    launchUninstall();
                }
            }
        };
        uninstallThread.start();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
