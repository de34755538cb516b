/*
 * Wraps a Dialog so that a caller-supplied Monitor gets notifyWaiters() once the dialog is
 * dismissed, or right away when there is no live owner activity to show it on. showSafely stores
 * the Monitor and then either shows the dialog or calls notifyCallback at once. The overridden
 * setOnDismissListener always installs a wrapper that runs the caller's listener and then
 * notifyCallback. So every dismiss path reaches the stored Monitor.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.brirebex.salienteyecommon.R;
import com.brirebex.utils.Monitor;

public final class AlertDialog2 extends Dialog {
    public static final int NEGATIVE_BUTTON = R.id.alert_neg;
    public static final int NEUTRAL_BUTTON = R.id.alert_neut;
    public static final int POSITIVE_BUTTON = R.id.alert_pos;


    /**
     * Only an Activity context becomes the owner; with any other context, showSafely will find no
     * owner and skip showing.
     */
    public AlertDialog2(Context context) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Installs the wrapping dismiss listener even when no caller listener is ever set, so a
        // dismiss still reaches notifyCallback.
        setOnDismissListener(null);
    }

    /**
     * Returns null when the id is missing or the view found is not a Button.
     */
    public final Button getButton(int whichButton) {
        View button = findViewById(whichButton);
        if (button instanceof Button) {
            return (Button) button;
        }
        return null;
    }

    public final void notifyCallback() {
        if (this.dismissCallback != null) {
            this.dismissCallback.notifyWaiters();
        }
    }

    Monitor dismissCallback = null;

    /**
     * A null, finishing or destroyed owner means show() is skipped, but the callback is still
     * notified so waiters are not left blocked. The isDestroyed check runs only on API 17 and up,
     * where that method exists.
     */
    public final void showSafely(Monitor onDoneCallback) {
        this.dismissCallback = onDoneCallback;
        if (getOwnerActivity() == null) {
            notifyCallback();
            return;
        } else if (getOwnerActivity().isFinishing()) {
            notifyCallback();
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getOwnerActivity().isDestroyed()) {
            notifyCallback();
            return;
        }
        super.show();
    }

    @Override
    public final void setOnDismissListener(final DialogInterface.OnDismissListener listener) {


        // The caller's listener runs first, then notifyCallback.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
                notifyCallback();
            }
        });
    }
}
