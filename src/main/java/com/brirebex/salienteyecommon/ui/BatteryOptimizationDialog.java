/*
 * Shows a two-step prompt about battery optimization. The first dialog reuses the news layout with
 * its checkbox hidden and offers to continue. Pressing continue opens a second dialog that shows
 * device-specific auto-start instructions from PermissionsHelper, then closes the first. Declining
 * only closes the first dialog.
 */
package com.brirebex.salienteyecommon.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirebex.salienteyecommon.ResourceIds;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.PermissionsHelper;

public final class BatteryOptimizationDialog {
    public static void show(final Activity activity) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        // Inflated with a null parent because the view is handed to the dialog builder as its
        // custom content rather than attached here.
        View dialogView = LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.dialog_news, null);
        ((TextView) dialogView.findViewById(ResourceIds.IdRes.news_text)).setText(ResourceIds.StringRes.disable_batterty_optimizations_message);
        ((CheckBox) dialogView.findViewById(ResourceIds.IdRes.news_checkbox)).setVisibility(View.GONE);
        dialogBuilder.customView = dialogView;
        dialogBuilder.setTitle(ResourceIds.StringRes.disable_batterty_optimizations_title);
        dialogBuilder.setNegativeButton(ResourceIds.StringRes.its_fine, null);
        // Opens the instructions dialog first and only then dismisses the prompt that launched it.
        dialogBuilder.setPositiveButton(ResourceIds.StringRes.continue_, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                DialogBuilder instructionsDialog = new DialogBuilder(activity);
                instructionsDialog.setTitle(ResourceIds.StringRes.disable_batterty_optimizations_title);
                instructionsDialog.message = PermissionsHelper.getAutoStartInstructions(activity);
                instructionsDialog.textSize = 15;
                instructionsDialog.setPositiveButton(android.R.string.ok, null);
                // Outside touches are ignored, so a stray tap beside the instructions does not
                // close them before they are read.
                instructionsDialog.canceledOnTouchOutside = false;
                instructionsDialog.dismissListener = null;
                instructionsDialog.show(null);
                dialog.dismiss();
            }
        });
        dialogBuilder.show(null);
    }
}
