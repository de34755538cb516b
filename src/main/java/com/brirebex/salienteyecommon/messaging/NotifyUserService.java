/*
 * Runs email notifications and bounce checks off the caller's thread. sendNotification builds the
 * request map at once and packs it into an Intent. That Intent reaches handleCommand either
 * through this IntentService or, on Android O and later while the app is in the background,
 * through the nested JobIntentService. handleCommand dispatches on the action to the two static
 * clients, which share one BouncedEmailsDb.
 */
package com.brirebex.salienteyecommon.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class NotifyUserService extends IntentService {

    private static final String TAG = NotifyUserService.class.getSimpleName();
    private static final String ACTION_EMAIL
            = TAG + ".email";
    private static final String ACTION_REFRESH_BOUNCES
            = TAG + ".refresh_bounces";
    private static final String EXTRA_PARAMS
            = TAG + ".params";
    private static final String EXTRA_EMAILS
            = TAG + ".emails";

    /**
     * These are static so handleCommand can use them from either service. Each new IntentService
     * instance replaces them with clients bound to its own database.
     */
    private static NotifyByEmailClient emailNotifier;
    private static CheckEmailClient checkEmailClient;

    public BouncedEmailsDb responseHandler;

    public NotifyUserService() {
        super(TAG);
        responseHandler = new BouncedEmailsDb(this);
        emailNotifier = new NotifyByEmailClient(responseHandler);
        checkEmailClient = new CheckEmailClient(responseHandler);
    }

    public static class NotifyUserJobIntentService extends JobIntentService {
        private static int jobId = 0;

        /**
         * The job id is derived from the class name's MD5 and cached, so every enqueue uses the
         * same id. Zero means not yet computed or hashing failed; in that case hashing is tried
         * again on the next call.
         */
        public static int getJobId() {
            if (jobId == 0) {
                try {
                    jobId = StringUtils.md5ToInt(NotifyUserJobIntentService.class.getName());
                } catch (NoSuchAlgorithmException e) {
                    Analytics.logException("ex_getJobId", e);
                }
            }
            return jobId;
        }

        @Override
        public final void onHandleWork(final Intent intent) {
            handleCommand(NotifyUserJobIntentService.this, intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleCommand(this, intent);
    }

    protected static void handleCommand(final Context context, final Intent intent) {
        if (intent != null) {
            // The job path never runs this class's constructor, so on that path the clients are
            // created here on first use.
            if (emailNotifier == null) {
                BouncedEmailsDb db = new BouncedEmailsDb(context);
                emailNotifier = new NotifyByEmailClient(db);
                checkEmailClient = new CheckEmailClient(db);
            }
            final String action = intent.getAction();
            if (ACTION_EMAIL.equals(action)) {
                try {
                    // The map arrives as the Serializable extra stored by sendNotification. Send
                    // failures are only logged here and are not retried.
                    HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
                    emailNotifier.send(params);
                } catch (Exception ex) {
                    Analytics.logThrowable(TAG, ex);
                }
            } else if (ACTION_REFRESH_BOUNCES.equals(action)) {
                final String emails = intent.getStringExtra(EXTRA_EMAILS);
                checkEmailClient.checkEmails(context, emails);

            }
        }
    }

    public static void sendNotification(final Context c, final String notification_emails, final String notification_msg_code, final org.json.JSONObject notification_extras_json) {
        HashMap<String, String> params = NotifyByEmailClient.buildParams(c, notification_emails, notification_msg_code, notification_extras_json);
        Intent intent = new Intent(c, NotifyUserService.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(ACTION_EMAIL);

        intent.putExtra(EXTRA_PARAMS, params);


        try {
            // From Android O on, background service starts are restricted, so outside the
            // foreground the work is queued as a job instead.
            if (AndroidUtils.isSdkBelow(Build.VERSION_CODES.O) || AndroidUtils.isAppInForeground()) {
                c.startService(intent);
            } else {
                NotifyUserJobIntentService.enqueueWork(c, NotifyUserJobIntentService.class, NotifyUserJobIntentService.getJobId(), intent);
            }
        } catch (Exception ex) {
            Analytics.logThrowable("ex_startservice", ex);
        }
    }


}
