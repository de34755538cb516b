/*
 * Handles the remote dialog's install button. It launches the remote-control companion app when
 * its package is installed, otherwise opens the app's store listing. Either path logs the choice
 * as an analytics event, and the dialog closes afterwards in every case.
 */
package com.brirebex.salienteye.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;

final class InstallRemoteClickListener implements View.OnClickListener {


    final DrawerMenu menu;
    final MessageDialog dialog;

    InstallRemoteClickListener(DrawerMenu menu,MessageDialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // An installed package is started through its launch intent. Otherwise the store-app link
        // is tried first, and the web store page is used only when no app could handle that link.
        if (AndroidUtils.isPackageInstalled(menu.activity, "com.brirebex.salienteyeremote")) {
            Analytics.logEvent("_UA_SwitchToRemote",new String[]{"user selection","open installed remote"});
            Intent install = menu.activity.getPackageManager().getLaunchIntentForPackage("com.brirebex.salienteyeremote");
            AndroidUtils.tryStartActivity(menu.activity, install);
        } else {
            Analytics.logEvent("_UA_SwitchToRemote",new String[]{"user selection","go to store"});
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.brirebex.salienteyeremote"));
            boolean success = AndroidUtils.tryStartActivity(menu.activity, intent);
            // no store app: fall back to the web store page
            if(!success) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brirebex.salienteyeremote"));
                AndroidUtils.tryStartActivity(menu.activity, intent);
            }
        }
        dialog.dismiss();
    }

}
