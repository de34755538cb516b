/*
 * Runs thumbnail updates for events on a background worker, one intent at a time.
 * startThumbnailUpdate packs the event id and picture name into an intent and starts the service
 * in the foreground, returning false without starting it when the network is down. onHandleIntent
 * sets up the notification channel on API 26 and above and calls the foreground helper. It then
 * passes valid extras to EventClient.updateEventThumbnail and leaves the foreground state when the
 * work is done.
 */
package com.brirebex.salienteye.uploads;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.EventClient;
import com.brirebex.utils.AndroidUtils;

public class EventReportService extends IntentService {

  private static final String TAG = EventReportService.class.getSimpleName();

  protected static final String ACTION_SET_THUMB = TAG + ".set_thumb";
  private EventClient reporter = new EventClient();
  static String channelId = "salienteye:" + TAG;
  NotificationChannel channel = null;

  public EventReportService() {
    super(TAG);
  }

  /**
   * The key becomes the picture name of the thumbnail. BaseUploader passes the uploaded object's
   * name here.
   */
  public static boolean startThumbnailUpdate(Context context, String key, int event_id) {
    if (NetworkMonitor.isConnected() == false) return false;
    Intent intent = new Intent(context, EventReportService.class);
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    intent.setAction(ACTION_SET_THUMB);
    intent.putExtra("event_id", event_id);
    intent.putExtra("thumbnail_pic_name", key);
    // On API 26 and above, a service started this way must enter the foreground soon, which is why
    // onHandleIntent begins with the notification setup.
    ContextCompat.startForegroundService(context, intent);
    return true;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    if (Build.VERSION.SDK_INT >= 26) {
      // The channel is cached in a field, so it is created only once for each service instance and
      // reused for later intents.
      if (channel == null) {
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channel = new NotificationChannel(channelId, this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        mManager.createNotificationChannel(channel);
      }
      AndroidUtils.startForegroundNotification(this, channelId);
    }

    final String action = intent.getAction();
    if (ACTION_SET_THUMB.equals(action)) {
      int event_id = intent.getIntExtra("event_id", -1);
      String picName = intent.getStringExtra("thumbnail_pic_name");
      // An event id of -1 is the default used when the extra is missing, so intents without both
      // extras do nothing.
      if (event_id != -1 && picName != null) {
        reporter.updateEventThumbnail(this, event_id, picName);
      }

    }
    // Passing true also removes the foreground notification once this intent has been handled.
    if (Build.VERSION.SDK_INT >= 26) {
      stopForeground(true);
    }
  }
}
