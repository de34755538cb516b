/*
 * Activity lifecycle hook that starts setup on every resume and, while SetUpService reports setup
 * as unregistered, schedules retryRegistration 30 seconds later. retryRegistration shows a dialog
 * that is built once and reused. Its retry button checks again after 3 seconds, or calls
 * AppInstance.register once setup is registered. onPause removes the scheduled runnable, and
 * retryPending records whether a retry is still expected; it is cleared on cancel or once setup is
 * registered.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.DialogInterface;
import android.os.Handler;

import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.ActivityCallbacks;
import com.brirebex.utils.BaseActivity;

public class SetupRetryController extends ActivityCallbacks {
    public boolean retryPending = false;
    final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryRegistration();
        }
    };
    private DialogBuilder retryDialog = null;
    protected final Handler retryHandler = new Handler();

    public SetupRetryController(BaseActivity activity) {
        super(activity);
    }

    /**
     * Always true here; the method is not final, so a subclass can turn retries off.
     */
    public boolean isRetryEnabled() {
        return true;
    }

    @Override
    public final void onResume() {
        SetUpService.startSetUp(activity);
        if (isRetryEnabled() && !SetUpService.isSetUpRegistered()) {
            retryPending = true;
            retryHandler.postDelayed(retryRunnable, 30000);
        }
    }

    @Override
    public final void onPause() {
        // Stops a scheduled retry from opening the dialog after the activity pauses; retryPending
        // is left as it is.
        retryHandler.removeCallbacks(retryRunnable);

    }

    public final void retryRegistration() {
        if (!SetUpService.isSetUpRegistered() && isRetryEnabled()) {
            if (retryDialog == null) {
                retryDialog = SetUpService.buildGcmMissingDialog(activity);
                retryDialog.setNeutralButton(StringRes.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!SetUpService.isSetUpRegistered()) {
                            retryPending = true;
                            retryHandler.postDelayed(retryRunnable, 3000);
                        } else {
                            AppInstance.register(activity);
                            retryPending = false;
                        }
                    }
                });
                retryDialog.cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        retryPending = false;
                    }
                };
            }

            retryDialog.show(null);


        } else {
            // When setup is already registered or retries are off, there is nothing to show.
            retryPending = false;
        }
    }
}
