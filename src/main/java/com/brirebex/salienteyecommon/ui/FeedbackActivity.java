/*
 * Collects user feedback (subject, body, reply email, optional device data) in a popup screen and
 * sends it off the UI thread. The static open() checks connectivity first and either shows an
 * offline dialog or starts the screen with a from_help extra, and onCreate uses that extra to
 * choose the title and icon. onCreate also pre-fills the email, builds the subject drop-down and
 * warns when offline. onSend validates the body and handles a special body that edits an A/B
 * parameter instead of sending. It then shows a non-cancelable progress dialog and runs
 * FeedbackClient on a worker thread, which posts a confirmation or failure dialog back to the UI
 * thread.
 */
package com.brirebex.salienteyecommon.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ResourceIds.ArrayRes;
import com.brirebex.salienteyecommon.ResourceIds.DrawableRes;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.ResourceIds.LayoutRes;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.feedback.FeedbackClient;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends PopUpActivity implements AdapterView.OnItemClickListener {
    /**
     * Tag passed to Analytics when the email pre-fill fails or a send throws.
     */
    private static final String LOG_TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Progress window for the current send; the worker thread dismisses it when it ends, and
     * onDestroy dismisses it when the screen goes away first.
     */
    private ProgressDialog sendProgress;
    /**
     * Non-null only while a send is running; onSend returns early while it is set, so extra taps
     * on send are ignored until the worker clears it.
     */
    private Thread sendThread;
    /**
     * Reference to this screen used from the anonymous listeners and the worker thread.
     */
    private FeedbackActivity activity = this;

    ListView subjectList;
    /**
     * Subject strings loaded in onCreate; the same array backs the list adapter, so a clicked list
     * position indexes straight into it.
     */
    String[] subjects;
    private EditText subjectText;

    /**
     * isHelp travels as the from_help extra; when offline, only an OK dialog appears and the
     * screen is not started.
     */
    public static void open(Context context, boolean isHelp) {
        NetworkMonitor.scheduleCheck();
        if (!NetworkMonitor.isConnected()) {
            DialogBuilder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.setTitle(StringRes.title_activity_feedback);
            dialogBuilder.setMessage(StringRes.no_connection);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.show(null);
        }
        else {
            Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
            feedbackIntent.putExtra("from_help", isHelp);
            context.startActivity(feedbackIntent);
        }
    }

    /**
     * Sets a focus listener that hides the soft keyboard when the field loses focus; it takes the
     * place of any focus listener already set on that view.
     */
    private void hideKeyboardOnFocusLoss(final EditText view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (!hasFocus)
                    AndroidUtils.hideKeyboard(FeedbackActivity.this, v);
            }
        });
    }


    /**
     * The autofill button is shown only when the email field exists and is empty, and either a
     * login username exists or the device is below Android O. On O and later, onAutoFillEmail can
     * only use the login username, because the account lookup runs only below O, so without a
     * username the button would have nothing to fill.
     */
    private void updateEmailMagicButton() {

        ImageButton emailMagic = (ImageButton) findViewById(IdRes.email_magic_button);

        if (emailMagic == null)
            return;

        EditText feedbackEmail = (EditText) findViewById(IdRes.feedbackEmail);

        if (feedbackEmail == null) {
            emailMagic.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(feedbackEmail.getText())) {
            emailMagic.setVisibility(View.GONE);
            return;
        }

        if (StringUtils.isEmpty(LoginClient.getUsername()) && AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            emailMagic.setVisibility(View.GONE);
            return;
        }

        emailMagic.setVisibility(View.VISIBLE);

    }

    /**
     * Records that the popup was closed with its X button, then closes as usual.
     */
    @Override
    public final void closeDialog() {
        Analytics.logEvent("_UA_Feedback_Closed", "how", "X button");
        super.closeDialog();
    }


    /**
     * request permission to access the user's email, autofill. Callback is executed if permissions is granted
     */
    public void onAutoFillEmail(final View view) {
        // Starts from the logged-in username. Below Android O, with no username, it asks for
        // GET_ACCOUNTS through PermissionHelper. If the permission is already held, it tries the
        // Google account name and then the general email account, ignoring failures. If not, the
        // callback runs this method again once the permission is granted.
        String takenUserAccount = LoginClient.getUsername();
        if (AndroidUtils.isSdkBelow(Build.VERSION_CODES.O)) {
            // retrieve the user's email
            if (takenUserAccount == null || TextUtils.isEmpty(takenUserAccount)) {
                Map<String, String> permissionMap = new HashMap<>(1);
                permissionMap.put(Manifest.permission.GET_ACCOUNTS, getString(StringRes.feedback_accounts_permission_request));
                //noinspection ConstantConditions
                if (PermissionHelper.checkPermissions(this, permissionMap, new Runnable() {
                    @Override
                    public void run() {
                        onAutoFillEmail(view);
                    }
                })) {
                    try {
                        takenUserAccount = AndroidUtils.getGoogleAccountName(this);
                    }
                    catch (Exception ignored) {
                    }
                    if (null == takenUserAccount || TextUtils.isEmpty(takenUserAccount)) {
                        try {
                            takenUserAccount = AndroidUtils.getEmailAccount(this);
                        }
                        catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        ImageButton emailMagic = (ImageButton) findViewById(IdRes.email_magic_button);
        // On success the field is filled and the button hidden; otherwise the button is disabled
        // so the user cannot keep retrying a lookup that found nothing.
        if (null != takenUserAccount && !TextUtils.isEmpty(takenUserAccount)) {
            EditText emailText = (EditText) findViewById(IdRes.feedbackEmail);
            emailText.setText(takenUserAccount);
            emailMagic.setVisibility(View.GONE);
        }
        else {
            emailMagic.setEnabled(false);
        }
    }

    /**
     * Records a back-key close before the default handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        Analytics.logEvent("_UA_Feedback_Closed", "how", "Back Pressed");
        super.onBackPressed();
    }

    /**
     * The worker thread still runs and may call dismiss on this dialog again when it ends.
     */
    @Override
    protected void onDestroy() {
        // A send still under way keeps running, but its progress window goes with this screen.
        if (sendProgress != null) sendProgress.dismiss();
        super.onDestroy();
    }

    /**
     * Clearing the field fires the text watcher set in onCreate, which can bring the autofill
     * button back.
     */
    public void onClear(View view) {
        ((EditText) findViewById(IdRes.feedbackEmail)).setText("");
    }

    /**
     * Posted to the UI thread when sending fails or throws; it does nothing if the screen is
     * already destroyed. The screen stays open so the user can send again.
     */
    final class FailureRunnable implements Runnable {
        @Override
        public void run() {
            if (isDestroyed()) return;
            DialogBuilder dialogBuilder = new DialogBuilder(FeedbackActivity.this);
            dialogBuilder.setTitle(StringRes.title_activity_feedback);
            dialogBuilder.setMessage(StringRes.feedback_fail);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.show(null);
        }
    }

    /**
     * Posted to the UI thread after a successful send; pressing OK closes the dialog and finishes
     * the screen, whose result was already set to RESULT_OK by the worker.
     */
    final class SentConfirmationRunnable implements Runnable {
        @Override
        public void run() {
            if (isDestroyed()) return;
            final DialogBuilder dialogBuilder = new DialogBuilder(FeedbackActivity.this);
            dialogBuilder.setTitle(StringRes.title_activity_feedback);
            dialogBuilder.setMessage(StringRes.feedback_sent_message);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    FeedbackActivity.this.finish();
                }
            });
            dialogBuilder.show(null);
        }
    }

    /**
     * The layout, title and icon are installed through setupPopup; super.onCreate is not called
     * here directly.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        boolean isHelp = getIntent().getBooleanExtra("from_help", false);

        // For example, from_help=true gives the contact title and contact_idle icon; a missing
        // extra counts as false and gives the feedback ones.
        super.setupPopup(savedInstanceState, LayoutRes.activity_feedback, isHelp ? getString(StringRes.title_activity_contact) : getString(StringRes.title_activity_feedback), isHelp ? DrawableRes.contact_idle : DrawableRes.feedback_idle);

        EditText feedbackEmail = (EditText) findViewById(IdRes.feedbackEmail);

        // Any exception in the email pre-fill is logged, and the rest of setup still runs.
        try {
            // pre-fill user email
            ImageButton emailMagic = (ImageButton) findViewById(IdRes.email_magic_button);

            // if permission is already granted, autofill without waiting on the user
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                // With GET_ACCOUNTS already granted, the full account lookup runs at once with no
                // prompt. Otherwise only the login username is used, and nothing is requested at
                // start-up.
                onAutoFillEmail(emailMagic);
            }
            else {
                String userEmail = LoginClient.getUsername();
                if (userEmail != null && !TextUtils.isEmpty(userEmail)) {
                    feedbackEmail.setText(userEmail);
                }
            }

            // update autofill button visibility
            feedbackEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateEmailMagicButton();
                }
            });

            // Sets the button for the pre-filled state, because the watcher only reacts to later
            // edits.
            updateEmailMagicButton();
        }
        catch (Exception ignored) {
            Analytics.logErrorMessage(LOG_TAG, "error attempting to fill user e-mail on feedback form");
        }

        subjectList = (ListView) findViewById(IdRes.subject_list);
        subjects = getResources().getStringArray(ArrayRes.feedback_subjects);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutRes.drop_list_item, subjects);
        subjectList.setAdapter(adapter);

        ImageButton subjectListButton = (ImageButton) findViewById(IdRes.subject_button);
        // Toggles the subject list between shown and gone after hiding the keyboard. subjectText
        // is read only on click, after it is assigned further down.
        subjectListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(subjectText.getWindowToken(), 0);
                 subjectList.setVisibility(subjectList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        subjectList.setOnItemClickListener(this);

        subjectText = (EditText) findViewById(IdRes.subject_text);
        // Tapping the free-text subject field closes the drop-down list.
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectList.setVisibility(View.GONE);
            }
        });

        // The default result is cancel; only a successful send switches it to RESULT_OK.
        setResult(RESULT_CANCELED);

        // When offline, the form still opens, but the dialog's OK button logs the close and
        // finishes the screen.
        if (!NetworkMonitor.isConnected()) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(StringRes.title_activity_feedback);
            dialogBuilder.setMessage(StringRes.no_connection);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Analytics.logEvent("_UA_Feedback_Closed", "how", "no connection");
                    activity.finish();
                }
            });
            dialogBuilder.show(null);
        }

        // hide keyboard once the cursor focus is lost
        hideKeyboardOnFocusLoss(feedbackEmail);
        hideKeyboardOnFocusLoss((EditText) findViewById(IdRes.feedbackBody));

        CheckBox deviceDataCheck = (CheckBox) findViewById(IdRes.feedback_include_device_data_checkBox);

        // Ticking the box checks the permissions with no callback; if they are not granted yet,
        // the box is unticked at once, so the user must tick it again after granting.
        deviceDataCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //noinspection ConstantConditions
                    if (!com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(FeedbackActivity.this, PermissionHelper.getRequiredPermissions(FeedbackActivity.this), null, null)) {
                        // permission not granted, so uncheck the box
                        buttonView.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Copies the chosen subject into the text field and closes the list.
        subjectText.setText(subjects[position]);
        subjectList.setVisibility(View.GONE);
    }

    /**
     * An empty body only shows a toast and nothing is sent.
     */
    public void onSend(final View view) {
        EditText feedbackBody = (EditText) findViewById(IdRes.feedbackBody);
        String body = feedbackBody.getText().toString();
        if ((body == null) || body.equals("")) {
            Toast.makeText(this, StringRes.empty_feedback_message, Toast.LENGTH_SHORT).show();
        }
        else {

            // look for AB test ceremony
            if (body.equals("setabtestparam")) {
                // A body of exactly "setabtestparam" opens a key/value dialog instead of sending;
                // OK stores the pair through AbTestHelper.setVariant.
                final DialogBuilder dialogBuilder = new DialogBuilder(FeedbackActivity.this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(LayoutRes.dialog_set_ab_param, null);
                final EditText keyText = (EditText) customView.findViewById(IdRes.edittext_key);
                final EditText valText = (EditText) customView.findViewById(IdRes.edittext_val);
                dialogBuilder.customView = customView;
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AbTestHelper.setVariant(keyText.getText().toString(), valText.getText().toString());
                    }
                });
                dialogBuilder.show(null);
                return;
            }

            if (null != sendThread) return;
            // When device data is wanted and permissions are missing, the callback calls onSend
            // again after the grant, which re-reads the body, the checkbox and the sendThread
            // guard.
            final boolean includeDeviceData = ((CheckBox) findViewById(IdRes.feedback_include_device_data_checkBox)).isChecked();

            // we also need permissions for this
            if (includeDeviceData) {
                //noinspection ConstantConditions
                if (!com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(FeedbackActivity.this, PermissionHelper.getRequiredPermissions(FeedbackActivity.this), new Runnable() {
                    @Override
                    public void run() {
                        onSend(view);
                    }
                }, null)) {
                    // will wait for permission callback...
                    return;
                }
            }

            // The progress dialog cannot be cancelled, so the user waits for the worker, which
            // always dismisses it.
            sendProgress = new ProgressDialog(this);
            sendProgress.setTitle(StringRes.title_activity_feedback);
            sendProgress.setMessage(getString(StringRes.sending_feedback_));
            sendProgress.setCancelable(false);
            sendProgress.show();

            // Reads the subject, body and email fields and calls sendFeedback with the device-data
            // flag. A true result sets RESULT_OK and posts the confirmation; a false result or any
            // exception posts the failure dialog.
            sendThread = new Thread() {
                @Override
                public void run() {

                    try {
                        EditText emailText = (EditText) findViewById(IdRes.feedbackEmail);
                        EditText bodyText = (EditText) findViewById(IdRes.feedbackBody);
                        EditText subjectText = (EditText) findViewById(IdRes.subject_text);
                        FeedbackClient feedbackClient = new FeedbackClient();
                        boolean sentOk = feedbackClient.sendFeedback(activity, subjectText.getText().toString(), bodyText.getText().toString(),
                                emailText.getText().toString(), includeDeviceData);
                        if (sentOk) {
                            setResult(RESULT_OK);
                            activity.runOnUiThread(new SentConfirmationRunnable());
                        }
                        else {
                            activity.runOnUiThread(new FailureRunnable());
                        }

                    }
                    catch (final Exception ex) {
                        Analytics.logException("ex_" + LOG_TAG, ex);
                        activity.runOnUiThread(new FailureRunnable());
                    }
                    // Clearing the guard lets the user try again after a failure.
                    sendThread = null;
                    sendProgress.dismiss();

                }
            };
            sendThread.start();
        }
    }
}
