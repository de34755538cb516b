/*
 * Raises alert code 16 when the battery is low and the device is not plugged in, and with a
 * context shows a warning whose OK button clears that alert. In every other case it notifies the
 * monitor, so the waiting CheckRunner.runAll can go on.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.BatteryHelper;
import com.brirebex.utils.Monitor;

public final class BatteryCheck extends AlertCheck {
	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		if(BatteryHelper.isBatteryLow() && !BatteryHelper.isPluggedIn())
		{
			state.addAlert(16);
			if(ctx!=null)
			{
	            final DialogBuilder bld = new DialogBuilder(ctx);
	            bld.setTitle(R.string.battery_title);
	            // The level is scaled by 100 and truncated, so 0.147 is shown as 14.
	            bld.message = String.format(ctx.getString(R.string.low_battery_warning), (int) (BatteryHelper.getBatteryLevel() * 100.0));
	            bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dlg, int sumthin) {
	                	state.reset();
	                    dlg.dismiss();
	                }
	            });
	            bld.show(scheduler);
	            return;
			}
		}
        if(scheduler != null){
        	scheduler.notifyWaiters();
        }
	}
}
