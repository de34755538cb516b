/*
 * Frees storage once available space falls to 100 MiB or below. deleteOldRecordings first empties
 * the temporary directory. It then asks listOldFiles for entries of the events image directory, in
 * FileUtils.LastModifiedComparator order, until their combined size covers the shortfall, and
 * deletes them. If the preferences allow it, it reports the deleted names by SMS and email.
 * listOldFiles stops at the first entry modified within the last ten hours.
 */
package com.brirebex.salienteye;

import android.content.Context;

import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.SmsAlertSetting;
import com.brirebex.salienteyecommon.messaging.NotifyUserService;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.FileUtils;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldRecordingCleaner {
    private static final String TAG = "f";
    /**
     * Get the oldest entries of rootDir, skipping ones modified in the last
     * ten hours, until their total size reaches clearSizeBytes.
     */

    private static List<File> listOldFiles(File rootDir, final long clearSizeBytes) {
        // Null signals a missing directory, while an empty list means nothing is present or
        // nothing is old enough; the caller treats both cases alike.
        if (!(rootDir.exists() && rootDir.isDirectory())) {
            return null;
        }
        File[] files = null;
        List<File> oldfiles = new LinkedList<File>();
        files = rootDir.listFiles();
        long size = 0;
        if (files == null || files.length == 0) {
            return oldfiles;
        }
        if (files != null) {
            Arrays.sort(files, new FileUtils.LastModifiedComparator());

            for (File file : files) {
                // 36000000 ms is ten hours; with the entries sorted, the first recent entry ends
                // the scan.
                if (file.lastModified() > System.currentTimeMillis() - 36000000L) {
                    return oldfiles;
                }
                oldfiles.add(file);
                size += FileUtils.sizeOf(file);
                // The entry that crosses the target is still included, so the total can exceed
                // clearSizeBytes.
                if (size >= clearSizeBytes) {
                    return oldfiles;
                }
            }
        }

        return oldfiles;
    }

    public static void deleteOldRecordings(Context context) {
        final int clearThresholdBytes = 100 * 1024 * 1024;
        long availBytes = StorageCheck.availableStorage();
        if (availBytes > clearThresholdBytes) {
            return;
        }
        FileUtils.deleteOldFiles(EventPhotoSaver.tempDir);

        // The target is the gap up to 139810133 bytes, about 133.3 MiB. For example, with 80 MiB
        // (83886080 bytes) free, 55924053 bytes, about 53.3 MiB, are selected.
        final long clearSize = 139810133L - availBytes;
        List<File> oldFiles = listOldFiles(new File(EventPhotoSaver.eventsImagesDir), clearSize);

        if (oldFiles == null || oldFiles.isEmpty()) {
            Analytics.logWarning(TAG, "no dirs to delete");
            return;
        }
        String dirs = "";
        // Names are collected, one per line, as each entry is deleted, and are used in the
        // notification text.
        for (File file : oldFiles) {
            dirs += file.getName() + "\n";
            FileUtils.deleteRecursive(file);
        }

        // The notification preference defaults to on, while SMS and email each need their own
        // preference, and both default to off.
        if (PrefsHelper.getBoolean2(R.string.preference_delete_old_notif, true)) {
            String deviceName = NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext());
            if (PrefsHelper.getBoolean2(R.string.preference_sms_alert, false)) {
                String msg = SalientEyeApplication.getAppContext().getString(R.string.deleted_old_msg, deviceName) + "\n" + dirs;
                SmsAlertSetting.sendToSavedNumbers(msg);
            }
            if (PrefsHelper.getBoolean2(R.string.preference_email_alert, false)) {
                String dest = PrefsHelper.getString2(R.string.preference_email_address, "");
                JSONObject obj = JsonUtil.toJsonObject("deviceName", deviceName);
                try {
                    obj.put("deleted_folders", dirs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotifyUserService.sendNotification(context, dest, "auto_delete", obj);

            }

        }
    }
}
