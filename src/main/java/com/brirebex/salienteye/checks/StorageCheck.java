/*
 * Measures free space in the event photo directory and turns it into alert codes: 64 when storage
 * is unmounted or full, 32 when it is low. check() computes this without any dialog. performCheck
 * shows a dialog for each problem unless low storage was already accepted; in that case, as with
 * enough space, it just notifies the monitor. The two methods use different limits.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.StatFs;

import com.brirebex.salienteye.EventPhotoSaver;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.UtilsApplication;

import java.io.File;

public class StorageCheck extends AlertCheck {
	/**
	 * Static, so once the user accepts low storage the dialog stays suppressed for every
	 * StorageCheck for as long as the class stays loaded.
	 */
	public static boolean lowStorageAccepted;
    public static String logTag = "h";
    /**
     * @return the number of available bytes in the storage directory, or 0 if
     *         it can't be determined
     */
    public static long availableStorage() {
        // Missing directories are created first. A directory that still doesn't exist, or any
        // exception, yields 0, which the checks treat as full storage.
        String dir = EventPhotoSaver.getStorageDir(UtilsApplication.getAppContext());
        try {
    		File path = new File(dir);
    		if(path.exists() == false)
    		{
    			path.mkdirs();
    		}
    		if(path.exists())
    		{
		        StatFs tmpFs = new StatFs(dir);
		        // The block size is cast to long before multiplying, so 1,000,000 blocks of 4096
		        // bytes give 4,096,000,000 rather than an overflowed int.
		        return tmpFs.getAvailableBlocks() * (long) tmpFs.getBlockSize();
    		}
    		else
    		{
    			Analytics.logError("ex_path_not_created", "path="+dir+"; ready="+EventPhotoSaver.isStorageMounted(), logTag);
    			return 0;
    		}
        } catch (Exception ex) {
        	Analytics.logError("ex_availableStorage", "path="+dir+"; ready="+EventPhotoSaver.isStorageMounted(), logTag);
        	Analytics.logException("ex_availableStorage", ex);
            return 0;
        }
    }
	/*
	 * checks the available storage. if unmounted or at most 30MB the result is the full-storage
	 * alert, if at most 50MB the low-storage alert.
	 */
	@Override
	public final AlertState check() {
        state.reset();
        long avail = availableStorage();
        // E.g. 40 MB free (41943040 bytes) is above the first limit and at most 50 MB, so it gets
        // code 32.
        if(EventPhotoSaver.isStorageMounted() == false || avail <= 31457280L)
        {
        	state.addAlert(64);
        }
        else if (avail <= 52428800L)
        {
        	state.addAlert(32);
        }
        return state;
    }
	/*
	 * checks the storage and pops-up a dailog in case of problems
	 */
	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		if(lowStorageAccepted == false)
		{
	        long avail = availableStorage();
	        if(EventPhotoSaver.isStorageMounted() == false)
	        {
				state.addAlert(64);
	        	final DialogBuilder bld = new DialogBuilder(ctx);
	        	bld.setTitle(R.string.storage_alarm);
		        bld.setMessage(R.string.no_storage_msg);
		        // OK has no listener, so the alert stays on the state.
		        bld.setNeutralButton(android.R.string.ok, null);
		        bld.show(scheduler);
	        }
            else if(avail <= 5242880L)
	        {
				state.addAlert(64);
		        final DialogBuilder bld = new DialogBuilder(ctx);
		        bld.setTitle(R.string.storage_alarm);
		        bld.setMessage(R.string.full_storage_msg);
		        bld.setNeutralButton(android.R.string.ok, null);
		        bld.show(scheduler);
	        } 
	        else if (avail < 31457280L) 
	        {
	        	state.addAlert(32);
	            final DialogBuilder bld = new DialogBuilder(ctx);
	            bld.setTitle(R.string.storage_alarm);
	            bld.setMessage(R.string.low_storage);
	            bld.setPositiveButton(R.string.its_fine, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                	// Accepting sets the static flag and clears the alert; Cancel below closes
	                	// the dialog and keeps code 32.
	                	lowStorageAccepted = true;
	                	state.reset();
	                }
	            });
	            bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                    dlg.dismiss();
	                }
	            });
	            bld.show(scheduler);
	        } 
	        else
	        {
	        	if(scheduler != null){
	            	scheduler.notifyWaiters();
	            }
	        }
		}
		else
		{
	        if(scheduler != null){
	        	scheduler.notifyWaiters();
	        }
		}
	}
 }
