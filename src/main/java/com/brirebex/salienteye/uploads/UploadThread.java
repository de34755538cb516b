/*
 * Worker loop that takes file paths from a queue and uploads them one at a time through a
 * BaseUploader. Before each upload it asks the event server whether the event still exists. If the
 * event is gone, it stops, empties the queue and ends. It sets the uploader state to READY while
 * the queue is empty, UPLOADING while working, and OFF when the loop ends. close lets UploadQueue
 * end an old event's thread once its queue has been drained.
 */
package com.brirebex.salienteye.uploads;

import android.os.Build;

import com.amazonaws.AbortedException;
import com.brirebex.salienteye.EventPhotoSaver;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.EventClient;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;

/**
 * Thread that waits for new files to upload
 *
 * @see #run()
 * @see S3Uploader
 */
public class UploadThread extends Thread {
  public static final String TAG = "d";

  /**
   * A thread reads pictures from a queue and uploads them to
   * a directory specified in json structure
   *
   * @param uploader
   * @param queue
   */
  public UploadThread(BaseUploader uploader, BlockingQueue<String> queue) {
    super("Uploader thread");
    this.uploader = uploader;
    this.queue = queue;
  }

  BaseUploader uploader;
  private BlockingQueue<String> queue;
  /**
   * Set by UploadQueue, or by this thread when the event has been deleted. The loop ends on its
   * next check.
   */
  public boolean stopped = false;

  /**
   * Set in the finally block, so it becomes true however run exits.
   */
  boolean finished = false;
  private volatile boolean closing = false;

  /** Lets the thread end once its queue is empty. */
  void close() {
    closing = true;
    // Interrupting only when the queue is empty breaks a take that is waiting with nothing to
    // receive. The InterruptedException is caught in the loop, which then sees an empty queue with
    // closing set and exits.
    if (queue.isEmpty()) interrupt();
  }
  EventClient client = new EventClient();

  /**
   * main thread routine, takes and uploads filenames from {@link #queue}
   * and stops if {@link #stopped} is set
   */
  @Override
  public void run() {
    int count = 0;

    try {
      while (!stopped) {
        try {
          if (queue.isEmpty()) {
            if (closing) break;
            uploader.state = BaseUploader.UploadState.READY;
          }
          count++;
          String filenameStr;
          // Two takes out of every three remove the newest path, and every third takes the oldest,
          // so recent files go first without older ones waiting forever. For example, counts 1 and
          // 2 take the last entry and count 3 takes the first.
          if (count % 3 != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
              && queue instanceof BlockingDeque) {
            filenameStr = ((BlockingDeque<String>) queue).takeLast();
          } else {
            filenameStr = queue.take();
          }
          if (!stopped) {
            uploader.state = BaseUploader.UploadState.UPLOADING;

            String eventId = EventClient.getEventId(uploader.settings);
            try {
              HashMap<String, String> params = EventClient.createParams(UtilsApplication.getAppContext());
              boolean eventStillExists;
              // An event with no id is treated as deleted, which stops the thread.
              if (StringUtils.isEmpty(eventId)) {
                eventStillExists = false;
              } else {
                params.put("event_id", eventId);
                params.put("with_photos_list", Boolean.toString(false));
                // The GET asks for the event without its photo list. Any unsuccessful response
                // counts as a deleted event.
                eventStillExists = HttpUtil.send(client.buildKey(), "GET", params).isSuccess();
              }
              if (!eventStillExists) {
                String reason = "Event " + eventId + " was deleted";
                Analytics.logWarning(TAG, reason);
                stopped = true;
                queue.clear();
                interrupt();
                continue;
              }

            } catch (IOException e) {
              e.printStackTrace();
            }
            // Any non-empty result from upload increments the monthly count.
            if (!StringUtils.isEmpty(uploader.upload(filenameStr))) {
              EventPhotoSaver.incrementMonthlyCount();
            }
          }
        } catch (InterruptedException ex) {
          ex.printStackTrace();
          Analytics.logWarning("InterruptedException_" + TAG, ex.toString());
        } catch (AbortedException ex) {
          ex.printStackTrace();
          Analytics.logWarning("com.amazonaws.AbortedException_" + TAG, ex.toString());
        } catch (Exception e) {
          e.printStackTrace();
          Analytics.logErrorMessage("ex_" + TAG, "stopuploading=" + stopped + ", queuesize=" + queue + ", token=" + uploader.settings.toString());
          Analytics.logException("ex_" + TAG, e);
        }

      }
      uploader.state = BaseUploader.UploadState.OFF;
    } finally {
      finished = true;
    }
  }
}
