/*
 * Uploads event files through a subclass-supplied transport and reports the result as a URL.
 * prepare installs the settings and marks the uploader READY, or OFF when they are null, while
 * UploadThread moves state between READY, UPLOADING and OFF as it works. upload checks
 * availability, sends the file with one retry, may delete the local copy, counts the upload, and
 * asks EventReportService to set a thumbnail for the early uploads of an event. Subclasses supply
 * buildUrl, isAvailable, uploadFile and uploadText.
 */
package com.brirebex.salienteye.uploads;

import android.util.Log;

import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.util.IntParser;
import com.brirebex.salienteyecommon.EventClient;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

import java.io.File;

public abstract class BaseUploader {
    public static final String TAG = BaseUploader.class.getSimpleName();
    /**
     * Subclasses overwrite this in their constructor so the connection-error log says which
     * dependency was missing.
     */
    public String errorMessage = "upload error";
    /**
     * Package-private so UploadThread can set READY while idle and UPLOADING while working.
     */
    UploadState state = UploadState.OFF;
    protected String basePath;
    protected org.json.JSONObject settings;
    protected int uploadCount = 0;

    /**
     * Resets the per-event upload count, so thumbnail requests start again for the new event.
     * Returns false and leaves the uploader OFF when settings are null, which makes isActive false
     * and stops UploadQueue from accepting files.
     */
    public boolean prepare(org.json.JSONObject settings) {
        uploadCount = 0;
        state = UploadState.READY;
        this.settings = settings;
        if (this.settings == null) {
            state = UploadState.OFF;
            return false;
        }
        return true;
    }

    public final void setBasePath(String basePath) {
        uploadCount = 0;
        this.basePath = basePath;
    }

    public final boolean isActive() {
        return state == UploadState.READY || state == UploadState.UPLOADING;
    }

    public final int getUploadCount() {
        return uploadCount;
    }

    /**
     * On failure it returns a short non-empty message rather than null. On success it returns the
     * URL that buildUrl derives from the uploaded name.
     */
    public final String upload(String path) {
        if (!isAvailable()) {
            Analytics.logError("er_upload_connection_error", errorMessage, TAG);
            return "Upload error";
        }
        String uploadPath;
        // This marker path is not a file: a one-line text object is uploaded in its place to
        // report that local storage ran out.
        if (path.equals("no_storage_left_on_device")) {
            if (!uploadText("no_storage_left_on_device.txt", "1")) {
                Analytics.logError("er_UploadError", path, TAG);
                return "Upload Error";
            }
            uploadPath = "no_storage_left_on_device.txt";
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Analytics.logError("er_upload_nofile", "file to upload does not exists", TAG);
                return "No Such File";
            }
            boolean uploaded = uploadFile(file);
            // Retries exactly once after a 50 ms pause, and only if the uploader is still READY or
            // UPLOADING, so a stopped uploader does not try again.
            if (!uploaded) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                if (isActive()) {
                    uploaded = uploadFile(file);
                }
                if (!uploaded) {
                    Analytics.logError("er_UploadError", path, TAG);
                    return "Upload Error";
                }
            }
            uploadPath = file.getName();
            // delete uploaded files only when less than 30 MB of storage is left
            if (StorageCheck.availableStorage() < 31457280L) {
                file.delete();
            }
        }
        Analytics.logToCrashlytics(Log.INFO, TAG, "_File_Uploaded");
        Analytics.logAnswersEvent("_File_Uploaded");
        uploadCount++;

        // The count is incremented first, so only uploads 1 to 5 of an event request a thumbnail
        // update. For example, the fifth upload makes the count 5 and passes, and the sixth makes
        // it 6 and is skipped.
        if (uploadCount < 6 && settings != null) {
            String id = EventClient.getEventId(settings);
            int id_no = IntParser.parseLeadingInt(id);
            // A parse result of -1 skips the thumbnail request.
            if (id_no != -1) {
                EventReportService.startThumbnailUpdate(UtilsApplication.getAppContext(), uploadPath, id_no);
            }
        }
        return buildUrl(uploadPath);
    }

    protected abstract String buildUrl(String str);

    public abstract boolean isAvailable();

    public abstract boolean uploadFile(File file);

    public abstract boolean uploadText(String filename, String msg);

    public enum UploadState {
        OFF,
        READY,
        UPLOADING
    }


}
