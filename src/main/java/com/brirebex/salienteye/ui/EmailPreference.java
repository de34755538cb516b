/*
 * Supplies the email-specific pieces of an address-based alert option: validating, saving and
 * test-sending the alert address, and flagging likely typos and addresses recorded as bounced.
 * onShow refreshes the UI, registers a connectivity listener and hands the saved address text to a
 * check client. onDismiss unregisters that listener. Bounced state comes from one BouncedEmailsDb
 * that is shared with the send and check clients, and typo suggestions come from a TextNormalizer
 * built from resource arrays.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.messaging.CheckEmailClient;
import com.brirebex.salienteyecommon.messaging.NotifyByEmailClient;
import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextNormalizer;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class EmailPreference extends AddressAlertOption implements DialogInterface.OnShowListener {

    /**
     * Held only between onShow and onDismiss so the same object can be removed from NetworkMonitor
     * again; null while the dialog is not shown.
     */
    private EmailStateListener listener;

    protected BouncedEmailsDb bouncedEmails;
    private static final String TAG = "g";
    /**
     * Typo suggester built from three string arrays of typos, fixes and providers. Callers treat a
     * null result from normalize as no suggestion.
     */
    public TextNormalizer typoFixer;

    public EmailPreference(Activity ctx, View parent, TextToast errorText) {
        super(ctx, parent, errorText);
        bouncedEmails = new BouncedEmailsDb(ctx);
        setCheckText(R.string.send_email_on_detection);
        // Registering as the show listener is what makes onShow run, which pairs the listener
        // registration with its removal in onDismiss.
        dialog.setOnShowListener(this);
        typoFixer = new TextNormalizer(activity,R.array.email_typos,R.array.email_fixes,R.array.email_providers);
    }

    /**
     * Sends a test notification whose JSON carries only the device name. A thrown failure is
     * logged to analytics and rethrown so the caller still sees it, while a false result is
     * returned unchanged.
     */
    private boolean sendTestEmail(String recipient) throws IOException, ClassNotFoundException {
        String deviceName = NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext());
        JSONObject json = JsonUtil.toJsonObject("deviceName", deviceName);
        NotifyByEmailClient mailer = new NotifyByEmailClient(bouncedEmails);
        boolean sent = false;
        try {
            sent = mailer.sendNotification(activity, recipient, "test_email", json);
        } catch (Exception ex) {
            Analytics.logException("ex_email", ex);
            throw ex;
        }
        return sent;
    }

    @Override
    public final void showAddressNotice(String email, TextView statusText) {
        // The bounced check runs second, so for an address that is both bounced and has a typo
        // suggestion, the bounced notice replaces the suggestion in the same view. When neither
        // applies, the view is left as it was.
        String fixedEmail = TextNormalizer.normalize(email,typoFixer);
        if(fixedEmail!=null) {
            statusText.setTextColor(UtilsApplication.getAppContext().getResources().getColor(R.color.DarkOrange));
            statusText.setText(activity.getString(R.string.did_you_mean,fixedEmail));
        }
        if (bouncedEmails.isBounced(email)) {
            statusText.setTextColor(UtilsApplication.getAppContext().getResources().getColor(R.color.DarkOrange));
            statusText.setText(R.string.previously_bounced);
        }
    }

    @Override
    protected final Map<String, String> getRequiredPermissions() {
        return PermissionHelper.getRequiredPermissions(activity);
    }

    @Override
    public final void saveAddresses(String updatedEmailText) {
        String savedEmailText = PrefsHelper.getString2(R.string.preference_email_address, "");
        // Writing only on a change skips the preference write when the address is saved unchanged.
        boolean alreadyKept = updatedEmailText.equals(savedEmailText);
        if (!alreadyKept) {
            PrefsHelper.setString(R.string.preference_email_address, updatedEmailText);
        }
    }

    @Override
    public final String buildSentText(String address) {
        // A bounced address gets the bounced warning instead of the check-your-inbox text.
        int resId = bouncedEmails.isBounced(address) ? R.string.previously_bounced : R.string.mail_sent_check_your_inbox;
        return activity.getString(resId);
    }

    @Override
    public final String getName() {
        return "EMAIL";
    }

    @Override
    public final boolean isAlertEnabled() {
        // Alerting counts as available only while NetworkMonitor reports a connection.
        return NetworkMonitor.isConnected();
    }

    @Override
    public final boolean isValidAddress(String address) {
        // The local part allows letters, digits, underscore, hyphen and plus, then optional
        // dot-separated segments without plus. The domain is one label, then optional
        // dot-separated labels without hyphens, then a final dot and two or more letters.
        // matches() requires the whole string to fit, so a host with no dot, such as localhost, is
        // rejected.
        return address.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    @Override
    public final String getLabel() {
        return UtilsApplication.getAppContext().getString(R.string.email);
    }

    @Override
    public final int getInputType() {
        return EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_CLASS_TEXT;
    }

    @Override
    public final void onReset() {
        String savedEmails = PrefsHelper.getString2(R.string.preference_email_address, "");
        // Several addresses may be stored separated by semicolons; only the first is checked.
        // split drops trailing empty strings, so the empty branch is taken only when the saved
        // text holds nothing but semicolons, while an empty preference yields one empty entry and
        // goes to the else branch.
        String[] emailAddresses = savedEmails.split(";");
        if (emailAddresses.length == 0) {
            statusView.enqueueText(getEmptyMessage(), activity.getResources().getColor(R.color.Red));
        } else {
            String fixedEmail = TextNormalizer.normalize(emailAddresses[0],typoFixer);
            // A suggestion equal to the stored address is ignored. Unlike showAddressNotice, the
            // typo notice here takes precedence over the bounced notice.
            if(fixedEmail!=null && !fixedEmail.equals(emailAddresses[0])) {
                statusView.enqueueText(getTitleName() + ": " + activity.getString(R.string.might_contain_typo, fixedEmail), activity.getResources().getColor(R.color.DarkOrange));
            } else if (bouncedEmails.isBounced(emailAddresses[0])) {
                statusView.enqueueText(activity.getString(R.string.previously_bounced), activity.getResources().getColor(R.color.DarkOrange));
            }
        }
    }

    @Override
    public final void onNoticeClick(int index) {
        EditText emailField = getAddressField(index);
        String email = emailField.getText().toString();
        String fixedEmail = TextNormalizer.normalize(email,typoFixer);
        // Tapping the notice replaces the field text with the suggested fix; with no suggestion
        // the field keeps what was typed.
        if(fixedEmail!=null) {
            emailField.setText(fixedEmail);
        }
    }

    @Override
    public final int getPrefId() {
        return R.string.preference_email_alert;
    }

    @Override
    public final boolean sendTo(String address) throws IOException, ClassNotFoundException {
        return sendTestEmail(address);
    }

    @Override
    public final String getInvalidMessage() {
        return activity.getString(R.string.invalid_mail);
    }

    @Override
    public final int getMessageRes() {
        return R.string.no_internet_connection;
    }

    @Override
    public final String getDefaultAddress() {
        return PrefsHelper.getString2(R.string.preference_email_address, "");
    }

    @Override
    public final String getTitleName() {
        return activity.getString(R.string.email);
    }

    @Override
    public final String getProgressMessage() {
        return UtilsApplication.getAppContext().getString(R.string.sending_mail);
    }

    @Override
    public final String getEmptyMessage() {
        return activity.getString(R.string.email_address_is_missing);
    }

    @Override
    public int sendColorFor(String address) {
        boolean isBounced = bouncedEmails.isBounced(address);
        int resId;
        if (isBounced) {
            resId = R.color.DarkOrange;
        } else {
            resId = R.color.DarkGreen;
        }
        return resId;
    }

    @Override
    public final String getHint() {
        return "myname@mymail.com";
    }

    @Override
    public void onDismiss(DialogInterface arg) {
        super.onDismiss(arg);
        if (listener != null) {
            NetworkMonitor.removeListener(listener);
            listener = null;
        }
    }

    @Override
    public void onShow(DialogInterface arg) {
        refreshUi();
        // The listener object is reused across shows. It is added on each show, and onDismiss
        // removes it and clears the field.
        if (listener == null) {
            listener = new EmailStateListener();
        }
        NetworkMonitor.addListener(listener);
        CheckEmailClient checker = new CheckEmailClient(bouncedEmails);
        String emails = PrefsHelper.getString2(R.string.preference_email_address, "");
        checker.checkEmails(activity,emails);
    }

    /**
     * Refreshes the dialog on every connectivity change, since isAlertEnabled depends on the
     * connection. The Thread objects are never started; runOnUiThread only runs them as Runnables.
     */
    final class EmailStateListener implements NetworkMonitor.ConnectivityListener {

        @Override
        public final void onConnected() {
            // UI thread
            activity.runOnUiThread(new Thread() {
                @Override
                public final void run() {
                    refreshUi();
                }
            });

        }

        @Override
        public final void onDisconnected() {
            // UI thread
            activity.runOnUiThread(new Thread() {
                @Override
                public final void run() {
                    refreshUi();
                }
            });

        }
    }
}
