/*
 * Shared upload flow for subclasses. upload checks connectivity through the abstract
 * checkConnection and verifies that the file exists. It then calls the abstract uploadFile,
 * retrying once after a 10 ms pause, counts the success and returns an S3-style URL built from
 * token. Subclasses supply the transfer and the checks, and token must be set before a success for
 * the URL to be non-empty; state only feeds isBusy.
 */
package com.brirebex.salienteye;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brirebex.salienteye.ws.AWSFedToken;

import java.io.File;

public abstract class BaseUploader {
	
	public static final String TAG = BaseUploader.class.getSimpleName();

    public String errorMessage = "upload error";
	
    protected AWSFedToken token; 
    protected String fileName;
    private UploadState state = UploadState.OFF;

    protected int uploadCount = 0;

    public void setState(UploadState state) {
		this.state = state;
	}


    /**
     * Returns a URL on success or a fixed string on failure. The string is "upload error" when
     * offline (errorMessage goes only to Flurry), "No Such File" for a missing path, and "Upload
     * Error" when both attempts fail or the pause is interrupted. Callers can tell the outcomes
     * apart only by comparing strings.
     */
    protected String upload(String pathname) {
        String url = "upload error";

        if (!checkConnection()) {
        	FlurryAgent.onError("UploadError", errorMessage, "ConnectionError");
        	return url;
        }

        File file = new File(pathname);
        if (!file.exists()) {
            Log.e(TAG, "UploadError: file " + pathname + " does not exists");
            FlurryAgent.onError("UploadError", "file " + pathname + "does not exists", "FileMissing");
            return "No Such File";
        }

        if (!uploadFile(file)) {
            //Wait and try again
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees the interruption, and gives
                // up without the second attempt.
                Thread.currentThread().interrupt();
                return "Upload Error";
            }
            if (!uploadFile(file)) {
                Log.e(TAG, "UploadError");
                return "Upload Error";
            }
        }

        // Counted only after an attempt succeeds; a success with a null token still counts but
        // returns an empty string.
        uploadCount++;
        url = buildUrl(file.getName());
        return url;
    }

    public abstract boolean uploadFile(File file);

    public abstract boolean checkConnection();

    public abstract boolean checkToken(AWSFedToken token);

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * READY and UPLOADING both count as busy, so only OFF reports idle.
     */
    public boolean isBusy() {
        return (state == UploadState.READY || state == UploadState.UPLOADING);
    }
    
    public int getUploadCount() {
        return uploadCount;
    }

    protected String buildUrl(String fileName) {
        String url = "";

        Log.i(TAG, "Token is: " + token);
        if (token == null) {
            return url;
        }
        
        //join bucket, folderName and fileName to form the url 
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(token.getBucketName());
        sb.append(".s3.amazonaws.com/");
        sb.append(token.getFolderName());
        sb.append("/");
        sb.append(fileName);

        url = sb.toString();

        return url;
    }

    public enum UploadState {
        OFF, READY, UPLOADING;
    }
}
