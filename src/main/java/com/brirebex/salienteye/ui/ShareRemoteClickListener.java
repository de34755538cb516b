/*
 * Handles the remote dialog's share button. It logs the choice, builds a message from the
 * install-the-remote string followed by a second line of text, passes it to the share screen and
 * closes the dialog.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.ShareActivity;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.Analytics;

final class ShareRemoteClickListener implements View.OnClickListener {

    final DrawerMenu menu;
    final MessageDialog dialog;

    ShareRemoteClickListener(DrawerMenu menu,MessageDialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Analytics.logEvent("_UA_SwitchToRemote",new String[]{"user selection","use other"});
        String remoteMessage = menu.activity.getString(R.string.to_control_the_eye_install_remote_on_other_device) + "\napp.example";
        ShareActivity.launch(menu.activity,remoteMessage);
        dialog.dismiss();
    }

}
