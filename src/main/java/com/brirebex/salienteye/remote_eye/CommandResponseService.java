/*
 * Sends command responses from this device to the server on background threads. sendResponse packs
 * the response fields into an intent and starts the service in the foreground. onStartCommand
 * keeps at most one ResponseTask per command id in tasks. A later intent for the same id is handed
 * to the running task instead of starting a second one, so responses for one command are sent one
 * at a time, and a newer one follows the one in flight. When a task finishes with nothing newer
 * waiting, it leaves the map, and the service winds down once the map is empty.
 */
package com.brirebex.salienteye.remote_eye;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.TimeClient;
import com.brirebex.salienteyecommon.command.CommandResponseClient;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class CommandResponseService extends Service {

    final static String TAG = CommandResponseService.class.getSimpleName();
    /**
     * handleCommand only sends intents carrying this action; any other action is looped over but
     * sends nothing.
     */
    final static String ACTION_RESPOND = TAG + ".respond";
    static String CHANNEL_ID = "salienteye:" + TAG;

    CommandResponseClient reporter = new CommandResponseClient();
    /**
     * Keyed by command id. It is read and written from onStartCommand and onPostExecute, which
     * both run on the main thread.
     */
    Hashtable<String, ResponseTask> tasks = new Hashtable<String, ResponseTask>();

    /**
     * The server time is taken here, when the response is produced, not when it is finally sent.
     * Extras travel as a JSON string and are left out when null. Because of
     * startForegroundService, onCreate and onStartCommand post the foreground notification on O
     * and later.
     */
    public static void sendResponse(Context context, String command_id, boolean done, String response, JSONObject extras){
        Intent intent = new Intent(context, CommandResponseService.class);
        intent.setAction(ACTION_RESPOND);
        intent.putExtra("response_time", TimeClient.getServerTimeMillis());
        intent.putExtra("command_id", command_id);
        intent.putExtra("response", response);
        intent.putExtra("response_done", done);
        if(extras != null){
            intent.putExtra("response_extra_data", extras.toString());
        }
        ContextCompat.startForegroundService(context, intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Return null because this is a pure started service.
        return null;
    }

    /**
     * Cached on the instance so the channel is built at most once per service object.
     */
    NotificationChannel channel = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW
                );
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(channel);
            }
            AndroidUtils.startForegroundNotification(this, CHANNEL_ID);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the send, and the doInBackground loop checks isCancelled before
        // sending again.
        for (ResponseTask task: tasks.values()) {
            task.cancel(true);
        }
    }

    /**
     * pendingIntent is the newest intent for this task's command id and is overwritten by
     * onStartCommand. processedIntent is the one last handed to handleCommand. Both are compared
     * by reference, not by content.
     */
    final class ResponseTask extends AsyncTask {
        Intent pendingIntent;
        Intent processedIntent = null;

        public ResponseTask(Intent pendingIntent) { this.pendingIntent = pendingIntent; }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Example: A is being sent when onStartCommand sets pendingIntent to B. After A
            // returns, processedIntent (A) differs from B, so B is sent next. The loop ends once
            // no newer intent arrived during a send.
            while (processedIntent != pendingIntent && !isCancelled()) {
                processedIntent = pendingIntent;
                handleCommand(processedIntent);
            }
            return processedIntent;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // If an intent arrived after the loop exited but before this main-thread callback, a
            // fresh task takes over that intent under the same id. Otherwise the id is dropped and
            // the service may stop.
            if (processedIntent == pendingIntent) {
                tasks.remove(processedIntent.getStringExtra("command_id"));
                stopIfDone();
            } else {
                ResponseTask nextTask = new ResponseTask(pendingIntent);
                tasks.put(processedIntent.getStringExtra("command_id"), nextTask);
                nextTask.execute();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String error = "";
        // A null intent or a missing command_id is logged and falls through to the superclass's
        // return value.
        if (intent == null) {
            error = "onStartCommand null intent";
        } else if (intent.getStringExtra("command_id") == null) {
            error = "onStartCommand cmd_id";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AndroidUtils.startForegroundNotification(this, CHANNEL_ID);
            }
            if (tasks != null) {
                String commandId = intent.getStringExtra("command_id");
                ResponseTask task = tasks.get(commandId);
                if (task != null) {
                    // Only the latest intent per id is sent. If A is in flight and B then C
                    // arrive, B is overwritten and C goes out after A.
                    task.pendingIntent = intent;
                } else {
                    // At 21 or more live tasks, all are cancelled and forgotten, so the map
                    // restarts with just the new task.
                    if (tasks.size() > 20) {
                        Analytics.logError(
                                "too many responseTasks",
                                "" + tasks.size(), TAG);
                        for (ResponseTask t : tasks.values()) {
                            if (t != null) t.cancel(true);
                        }
                        tasks.clear();
                    }
                    ResponseTask responseTask = new ResponseTask(intent);
                    tasks.put(intent.getStringExtra("command_id"), responseTask);
                    responseTask.execute();
                }
                return START_STICKY;
            }
            error = "onStartCommand null responseTasks";
        }
        Analytics.logError(error, "", TAG);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only acts on the main thread. On O and later it removes the foreground notification with
     * stopForeground(true); below O it calls stopSelf.
     */
    private void stopIfDone() {
        if (AndroidUtils.isOnMainThread()) {
            if (tasks.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
            }
        } else {
            Analytics.logErrorMessage(TAG, "stopIfdone called off main thread");
        }
    }

    /**
     * Runs on the task's background thread and blocks until reporter.sendResponse returns. The
     * common client params are extended with the response fields, and response_extra_data is added
     * only when present.
     */
    private void handleCommand(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_RESPOND.equals(action)) {
                String commandId = intent.getStringExtra("command_id");
                boolean done = intent.getBooleanExtra("response_done", false);
                String response = intent.getStringExtra("response");
                String extraData = intent.getStringExtra("response_extra_data");
                long responseTime = intent.getLongExtra("response_time", 0);
                HashMap<String, String> params = CommandResponseClient.createParams(CommandResponseService.this);
                // fall back to the current time when no response time was sent
                if (responseTime == 0) {
                    responseTime = TimeClient.getServerTimeMillis();
                }
                params.put("response_time", Long.toString(responseTime));
                params.put("response_done", Boolean.toString(done));
                params.put("command_id", commandId);
                params.put("response", response);
                if (extraData != null) {
                    params.put("response_extra_data", extraData);
                }
                reporter.sendResponse(params);
            }
        }
    }

}
