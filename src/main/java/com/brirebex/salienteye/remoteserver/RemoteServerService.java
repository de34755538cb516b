/*
 * Long-running service that acts on remote commands rebroadcast by the message receivers. onCreate
 * registers a permission-protected receiver, schedules ServiceTimerTask every five minutes and
 * sends an echo with the stored registration id. onStartCommand records the eye id and, when the
 * intent carries a "started" flag, updates the status text and announces it to all remotes. The
 * receiver wakes the screen into EyeActivity, stops or starts detection, sends test alerts or
 * reports status, sharing the started flag, the last check results and the last sender.
 */
package com.brirebex.salienteye.remoteserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brirebex.salienteye.EyeCommands;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.checks.AlertCheck;
import com.brirebex.salienteye.checks.AlertState;
import com.brirebex.salienteye.checks.BatteryCheck;
import com.brirebex.salienteye.checks.CheckRunner;
import com.brirebex.salienteye.checks.LowVolumeCheck;
import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.StillAliveService;
import com.brirebex.salienteyecommon.messaging.FirebaseMessagingClientService;
import com.brirebex.utils.PrefsHelper;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServerService extends Service {

	private static final String TAG = RemoteServerService.class.getSimpleName();

	String phoneNumber;
	
	/**
	 * Set only from the "started" extra in onStartCommand. startDetection does nothing while it is
	 * true, and a null restart intent resets it to false.
	 */
	boolean started = false;

	PowerManager.WakeLock wakeLock;

	String eyeId;

	private String regId;

	/**
	 * Results of the checks run by startDetection. notifyStatus attaches their alerts to the next
	 * status reply and then clears them, so they are reported once.
	 */
	private AlertState alertState;

	/** Id of the remote that a reply goes to ("all" for every remote); sent as the response's command id. */
	String messenger;

	private String allMessenger;

	/**
	 * Changed only in onStartCommand; "is started" or "is stopped" is the text sent with every
	 * status reply.
	 */
	String statusText = "is stopped";

	Timer timer = new Timer();
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String command = intent.getExtras().getString("message");

			Log.i(TAG, "Received " + command);

			// wake, stop and start return before messenger is updated, so they never change who
			// receives later status replies.
			if ("wake".equals(command)) {
				wakeAndShowEye("");
				return;
			}
			
			if ("stop".equals(command)) {
				EyeCommands.stopEye(RemoteServerService.this);
				return;
			}

			if ("start".equals(command)) {
				startDetection(false);
				return;
			}

			// A test alert goes to all remotes and also leaves messenger unchanged; every other
			// command first records its sender as the reply target.
			if ("test alert".equals(command)) {
				sendAlert(null);
			} else {
				String fromId = intent.getStringExtra("fromId");
				// An intent from SMSReceiver carries "number" rather than "fromId", so messenger
				// becomes null and a following status request sends nothing.
				messenger = fromId;
				
				// These are independent ifs, so a command matching none of them is ignored, though
				// messenger has already been updated.
				if ("status".equals(command)) {
					notifyStatus(false);
				}

				if ("notification".equals(command)) {
					AppConfig.showNotification(RemoteServerService.this, null, -1, intent.getStringExtra("extraInfo"), NewMainActivity.class);
				}
				
				if ("alert".equals(command)) {
					wakeAndShowEye("");
				}

				if ("inspection".equals(command)) {
					wakeAndShowEye("remote inspection in progress");
				}

				if ("detect".equals(command)) {
					startDetection(true);
				}	
			}
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Takes a wake lock that turns the screen on, starts EyeActivity with the message extra (empty
	 * for wake or alert) and releases the lock as soon as startActivity returns. SINGLE_TOP lets
	 * an EyeActivity already on top receive the intent instead of a new copy.
	 */
	private void wakeAndShowEye(String message) { 
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock
			      (PowerManager.SCREEN_DIM_WAKE_LOCK
			      | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire();

		Intent i = new Intent(this, EyeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
		i.putExtra("message", message);
		startActivity(i);
		wakeLock.release();
	}

	private void notifyStatus(boolean toAll) {
		if (!PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
			return;
		}
				
		// toAll replies to "all" through allMessenger, otherwise to the last sender; with toAll
		// false and no sender recorded, nothing is sent. Nothing is sent at all while remote
		// control is disabled.
		String messageSender = toAll ? allMessenger : messenger;

		if (messenger != null || toAll) {						
			if (alertState == null || alertState.isClean()) {
				CommandResponseService.sendResponse(this, messageSender, true, statusText, null);
			} else {
				// When checks flagged problems, their alerts go out as a JSON array under
				// validity_jsn; if building it fails, the reply still goes out with the empty
				// details object.
				JSONObject details = new JSONObject();
				try {
					details.put("validity_jsn", alertState.getAlerts().toJsonArray());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CommandResponseService.sendResponse(this, messageSender, true, statusText, details);
				alertState = null;
			}
		}			
	}

	/**
	 * Sends an "is alert" reply to all remotes with the device name (default "eye") and, when
	 * given, a url; the receiver always passes null.
	 */
	private void sendAlert(String url) {
		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put("name", PrefsHelper.getString2(R.string.preference_device_name, "eye"));

			if (url != null) {
				jsonMessage.put("url", url);
			}

			CommandResponseService.sendResponse(this, allMessenger, true, "is alert", jsonMessage);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}

	/**
	 * Runs the volume, storage and battery checks and opens DummyActivity only when all pass or
	 * force is set. "start" uses force false and "detect" uses force true. For example, low
	 * battery makes "start" open nothing, while the failed checks stay in alertState for the next
	 * status reply.
	 */
	private void startDetection(boolean force) {	
		if (!started) {
			CheckRunner runner = new CheckRunner();
			runner
				.add(new LowVolumeCheck())
				.add(new StorageCheck())
				.add(new BatteryCheck());
			alertState = new AlertState();
			for (AlertCheck check : runner.checks)
				alertState.merge(check.check());

			if (alertState.isClean() || force) {
				Intent i = new Intent(this, DummyActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}		
	}

	@Override
	public void onCreate() {
		// Only senders holding REMOTE_COMMAND_PERMISSION can deliver commands through this
		// receiver; it is unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.brirebex.salienteye.remotereceiver"), FirebaseMessagingClientService.REMOTE_COMMAND_PERMISSION, null);
		
		regId = PrefsHelper.getString3(getString(R.string.gcm_reg_id), "");
		
		// First run after 1 ms, then every 300000 ms (five minutes); the timer is cancelled in
		// onDestroy.
		timer.scheduleAtFixedRate(new ServiceTimerTask(this), 1, 300000);
		
		StillAliveService.sendEcho(this, regId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		eyeId = AppInstance.getAppId(this);
		// With no app id the service asks to stop and logs an error; execution continues below,
		// because stopSelf only requests the stop.
		if (eyeId == null) {
			stopSelf();
			FlurryAgent.onError("missing id", TAG, new IllegalStateException("no app id"));
		}
		allMessenger = "all";

		// A null intent means the system recreated the sticky service after killing it, so the
		// started state is unknown and is reset to false.
		if (intent == null) {
			started = false;
		} else {
			Log.i("RemoteServerService", "Received start id " + startId + ": " + intent);
			if (intent.hasExtra("started")) {
				started = intent.getExtras().getBoolean("started");
				statusText = started ? "is started" : "is stopped";
				notifyStatus(true);
			}
		}

		// Asks the system to recreate the service after it is killed, which is why a null intent
		// is handled above.
		return START_STICKY_COMPATIBILITY;
	}

}
