/*
 * Connects a caller to an uploader and its worker thread through a bounded queue of file paths.
 * Calls must come in order: init builds the queue and thread, startEvent sets the base path and
 * prepares the uploader, and only then does enqueue accept paths. isReady needs an active uploader
 * and a thread that is not stopped. Each init closes the previous thread, which drains its own
 * queue, and switches to a new uploader.
 */
package com.brirebex.salienteye.uploads;

import android.annotation.SuppressLint;
import android.os.Build;

import com.brirebex.utils.Analytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadQueue {

    private static final String TAG = "c";
    int queuedCount = 0;
    public org.json.JSONObject settings = null;
    protected BlockingQueue<String> queue;
    protected BaseUploader current;
    protected BaseUploader next = current;
    protected UploadThread uploadThread;

    /**
     * Clears a previous stop and starts the thread only if it is not running. Calling start on a
     * thread that has already ended throws, and that exception is logged here instead of being
     * passed on.
     */
    private boolean prepareUpload(org.json.JSONObject settings) {
        boolean ok = current.prepare(settings);
        if (ok) {
            if (uploadThread.stopped != false) {
                uploadThread.stopped = false;
            }
            if (!uploadThread.isAlive()) {
                try {
                    uploadThread.start();
                } catch (Exception e) {
                    Analytics.logException("ex_startupload", e);
                }
            }
        } else {
            Analytics.logErrorMessage(TAG, "Failed to prepare To upload");
        }
        return ok;
    }

    @SuppressLint("NewApi")
    public final void init() {
        // The uploader created by the previous init becomes current, and a fresh one is created so
        // its client build starts early. On the first call, current is created directly.
        // The previous event's thread finishes its queue and then ends.
        if (uploadThread != null) uploadThread.close();
        current = next;
        next = new S3Uploader();
        if (current == null) {
            current = new S3Uploader();
        }
        // A deque lets UploadThread take the newest path first. The capacity of 20 is the most
        // paths that can wait at once.
        queue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                ? new LinkedBlockingDeque<String>(20) : new LinkedBlockingQueue<String>(20);
        uploadThread = new UploadThread(current, queue);
    }

    public final boolean enqueue(String path) {
        if (!isReady()) return false;

        // offer does not block, so when the queue already holds 20 paths the new path is dropped
        // and false is returned.
        boolean added = queue.offer(path);
        if (added) {
            queuedCount++;
        }
        return added;
    }

    public final boolean startEvent(String basePath, org.json.JSONObject settings) {
        current.setBasePath(basePath);
        if (settings == null) {
            Analytics.logError("er_eventupload", "failed to create event", TAG);
            return false;
        }
        if (!prepareUpload(settings)) {
            Analytics.logError("er_eventupload", "failed to create event", TAG);
            return false;
        }
        // Reset only after a successful prepare, so the count covers paths accepted for this
        // event.
        queuedCount = 0;
        return true;
    }

    public final int getPendingCount() {
        // The number of accepted paths the thread has already taken from the queue. For example,
        // if 5 were accepted and 2 are still waiting, the result is 3.
        return queuedCount - queue.size();
    }

    public final boolean isReady() {
        return current.isActive() && uploadThread.stopped == false;
    }

    public final int getUploadCount() {
        return current.getUploadCount();
    }
}
