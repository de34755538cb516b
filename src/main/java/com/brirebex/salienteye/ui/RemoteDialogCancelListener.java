/*
 * Logs a cancel of the remote-control dialog as a "closed" choice, under the same analytics event
 * its buttons use, and then dismisses the dialog.
 */
package com.brirebex.salienteye.ui;

import android.content.DialogInterface;

import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.Analytics;

final class RemoteDialogCancelListener implements DialogInterface.OnCancelListener {

    final DrawerMenu menu;
    final MessageDialog dialog;

    RemoteDialogCancelListener(DrawerMenu menu,MessageDialog dialog) {
        this.menu = menu;
        this.dialog = dialog;

    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Analytics.logEvent("_UA_SwitchToRemote",new String[]{"user selection","closed"});
        dialog.dismiss();
    }

}
