/*
 * Handles pushed broadcasts that carry remote commands. onReceive parses the remote_command JSON
 * and clears the remote explanation flag when a real remote app id is present. It then dispatches
 * the command at once or, when the command is more than 30 seconds old, fetches a fresh copy on a
 * background thread first. dispatchCommand routes start, stop, report_state and get_picture to
 * EyeCommands and answers each one through CommandResponseService, while expired commands are
 * dropped with no response. The static lastNotifyTime is shared by all instances and throttles
 * state notifications.
 */
package com.brirebex.salienteye.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirebex.salienteye.EyeCommands;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteye.checks.AlertState;
import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.AlarmState;
import com.brirebex.salienteyecommon.TimeClient;
import com.brirebex.salienteyecommon.command.CommandClient;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EyeMessageReceiver extends BroadcastReceiver {

    public static final String      TAG                 = EyeMessageReceiver.class.getSimpleName();

    /**
     * Server time of the last remote-enabled notification; report_state sends another one only for
     * commands newer than this.
     */
    private static long             lastNotifyTime      = 0L;

    /**
     * Created lazily on the background thread and kept on this receiver instance.
     */
    CommandClient commandProcessor = null;

    private static void respondToPictureCommand(Context context, String commandId) {
        // An id of "-1" counts as no command id, so no picture is requested and no response is
        // sent.
        if(commandId == null || commandId.equals("-1")) {
            return;
        }
        String newMetaState;
        JSONObject metaInfo = null;

        boolean isPictureRequested = EyeCommands.requestPicture(context, commandId);

        if (isPictureRequested) {
            newMetaState = "taking_picture";
        } else {
            newMetaState = "error";
            metaInfo = JsonUtil.toJsonObject("error_message", "eye_not_started");
        }

        CommandResponseService.sendResponse(context, commandId, false, newMetaState, metaInfo);
    }

    /**
     * With the default timeout of 120000 ms, a command stamped 1,000,000 expires once server time
     * passes 1,120,000. A missing bundle or timestamp counts as not expired, so such commands
     * always run.
     */
    private static boolean isCommandExpired(JSONObject commandBundle, String timeoutKey, String timestampKey) {
        if (commandBundle == null) {
            return false;
        }

        long timeoutMillis = commandBundle.optLong(timeoutKey, 120000L);
        long commandTime = commandBundle.optLong(timestampKey, -1L);
        if (commandTime == -1L) {
            return false;
        }

        return TimeClient.getServerTimeMillis() > commandTime + timeoutMillis;
    }

    static void dispatchCommand(Context context, JSONObject msg) {
        String command = msg.optString("command", null);

        // optString with a null default gives null for a missing key, so a message with no command
        // name is logged and ignored.
        if(command == null) {
            Analytics.logError("er_bad_command", "null", TAG);
            return;
        }

        switch(command) {
            case "start":
                // Expired start, stop and get_picture commands return without sending any
                // response.
                if (isCommandExpired(msg, "timeout", "command_time")) {
                    return;
                }

                AlertState validity = EyeCommands.startEye(context, "remote");

                // Clean validity sends state "starting"; otherwise the alert list is placed in the
                // metadata under validity_jsn.
                if (validity.isClean()) {
                    CommandResponseService.sendResponse(context, msg.optString("command_id", null), true, "starting", null);
                } else {
                    JSONObject metadata = new JSONObject();
                    try {
                        metadata.put("validity_jsn", validity.getAlerts().toJsonArray());
                    } catch (JSONException e) {
                        // The warning response below is still sent after a JSON failure, just
                        // without the alert list.
                        e.printStackTrace();
                    }
                    CommandResponseService.sendResponse(context, msg.optString("command_id", null), true, "Starting_with_warnings", metadata);
                }

                break;
            case "stop":
                if (isCommandExpired(msg, "timeout", "command_time")) {
                    return;
                }

                if(EyeCommands.stopEye(context)) {
                    CommandResponseService.sendResponse(context, msg.optString("command_id", null), true, "stopping", null);
                } else {
                    CommandResponseService.sendResponse(context, msg.optString("command_id", null), true, "error", JsonUtil.toJsonObject("error_message", "eye_not_started"));
                }

                break;
            case "report_state":
                long messageTime = msg.optLong("command_time", -1L);
                // A missing time (-1) always sends the notification; otherwise only newer commands
                // do. With lastNotifyTime 1000, a command at 900 skips it and one at 1100 sends
                // it, and the state response below goes out either way.
                if(messageTime < 0L || lastNotifyTime < messageTime) {
                    NotifyEyeStateService.sendRemoteEnabledFromPrefs(context);
                    lastNotifyTime = TimeClient.getServerTimeMillis();
                }

                String eyeState = AlarmState.alarmStateName(EyeActivity.currentEyeState());
                JSONObject metaInfo = new JSONObject();

                try {
                    metaInfo.put("eye_state", eyeState);
                    metaInfo.put("remote_enabled", PrefsHelper.getBoolean2(R.string.preference_remote_enable, false));
                    CommandResponseService.sendResponse(context, msg.optString("command_id", null), true, eyeState, metaInfo);
                } catch(Exception e) {
                    // Any failure while building or sending the state response is logged here
                    // instead of leaving the receiver.
                    Analytics.logException("ex_msg_parse", e);
                }

                break;
            case "get_picture":
                if (isCommandExpired(msg, "timeout", "command_time")) {
                    return;
                }

                respondToPictureCommand(context, msg.optString("command_id", null));
                break;
            default:
                // Unknown command names are logged and get no response.
                Analytics.logError("er_bad_command", command, TAG);

                break;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This logging runs before any checks, so messages without a type are recorded too.
        Analytics.logToCrashlytics(Log.INFO, TAG, "Extras: " + intent.getExtras());
    
		String msgType = intent.getStringExtra("type");

		// A message without a type is ignored without logging an error.
		if(msgType == null) {
            return;
        }

		if(msgType == null) {
			Analytics.logError("er_bad_message", "no type", TAG);
			return;
		}
		
		switch(msgType) {
			case "remote_command": {
                String remoteCommand = intent.getStringExtra("remote_command");
                if(remoteCommand == null) {
                    Analytics.logError("er_bad_command", "null command", TAG);
                    return;
                }

                JSONObject remoteCommandJson;
                try {
                    remoteCommandJson = new JSONObject(remoteCommand);
                } catch(JSONException e) {
                    Analytics.logException("er_bad_command", e);
                    return;
                }

                // Empty ids and the values "-1" and "-2" do not count as a real remote app, so the
                // flag stays set for them.
                String remoteApp = remoteCommandJson.optString("remote_app_id", null);

                // A valid remote app id turns the remote explanation off
                if (PrefsHelper.getBoolean2(R.string.show_remote_explanation, true)
                        && !StringUtils.isEmpty(remoteApp)
                        && !remoteApp.equals("-1")
                        && !remoteApp.equals("-2")) {
                    PrefsHelper.setBoolean(R.string.show_remote_explanation, false);
                }

                // A missing timestamp (-1) fails the cmdTimestamp > 0 test and goes straight to
                // dispatch. A command 31 seconds old that has an id is fetched again instead, and
                // a null fetch result drops it.
                long cmdTimestamp = remoteCommandJson.optLong("command_time", -1L);
                final String commandId = remoteCommandJson.optString("command_id", null);

                // If too old, the command is fetched again from the server
                if (cmdTimestamp > 0L && TimeClient.getServerTimeMillis() - cmdTimestamp > 30000L &&
                        commandId != null) {
                    // The fetch runs off the receiver thread, and onReceive returns before it
                    // finishes.
                    AndroidUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (commandProcessor == null) {
                                commandProcessor = new CommandClient();
                            }

                            JSONObject command = commandProcessor.fetchCommand(context, commandId);
                            if(command != null) {
                                dispatchCommand(context, command);
                            }
                        }
                    });
                    // Returning here skips abortBroadcast, so the stale broadcast still reaches
                    // other receivers.
                    return;
                } else {
                    dispatchCommand(context, remoteCommandJson);
                }
                // No other receiver gets this command
                this.abortBroadcast();
            } break;
			default:
				// Any other message type is only logged as an error.
				Analytics.logError("er_bad_Messaege", msgType, TAG);
		}
	}
}
