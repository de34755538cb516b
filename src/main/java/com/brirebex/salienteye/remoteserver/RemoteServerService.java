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
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.detector.DetectorBuilder;
import com.brirebex.salienteye.detector.DetectorStatus;
import com.brirebex.salienteye.detector.DetectorStepOne;
import com.brirebex.salienteye.detector.DetectorStepThree;
import com.brirebex.salienteye.detector.DetectorStepTwo;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.AppInfo;
import com.brirebex.salienteyecommon.EchoBroadcastReceiver;
import com.brirebex.salienteyecommon.MessageSender;
import com.brirebex.salienteyecommon.NoAppIdException;
import com.brirebex.utils.PreferenceUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServerService extends Service {

	private static final String TAG = RemoteServerService.class.getSimpleName();

	String phoneNumber;
	
	boolean started = false;

	PowerManager.WakeLock wakeLock;

	int eyeId;

	private String regId;

	private DetectorStatus detector;

	MessageSender messenger;

	private MessageSender allMessenger;

	String statusText = "is stopped";

	Timer timer = new Timer();
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String command = intent.getExtras().getString("message");

			Log.i(TAG, "Received " + command);

			if ("wake".equals(command)) {
				wakeAndShowEye("");
				return;
			}
			
			if ("stop".equals(command)) {
				wakeAndShowEye("stopped");
				return;
			}

			if ("start".equals(command)) {
				startDetection(false);
				return;
			}

			if ("test alert".equals(command)) {
				sendAlert(null);
			} else {
				String fromId = intent.getStringExtra("fromId");
				messenger = new MessageSender(eyeId + "", fromId , AppInfo.getAppType());
				
				if ("status".equals(command)) {
					notifyStatus(false);
				}

				if ("notification".equals(command)) {
					AppInfo.showNotification(RemoteServerService.this, intent.getStringExtra("extraInfo"));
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
		super.onDestroy();
	}

	private void wakeAndShowEye(String message) { 
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock
			      (PowerManager.SCREEN_DIM_WAKE_LOCK
			      | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire();

		Intent i = new Intent(this, EyeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
		i.putExtra("message", message);
		startActivity(i);
	}

	private void notifyStatus(boolean yes) {
		if (!PreferenceUtils.getBoolean(R.string.preference_remote_enable, false)) {
			return;
		}
				
		MessageSender messageSender = yes ? allMessenger : messenger;

		if (phoneNumber != null || yes) {						
			if (detector == null || detector.isPassed()) {
				messageSender.send(statusText);
			} else {
				messageSender.sendWithDetails(statusText, detector.getMessage(), detector.getFailedStep().getName());
				detector = null;
			}
		}			
	}

	private void sendAlert(String url) {
		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put("name", PreferenceUtils.getString(R.string.preference_device_name, "eye"));

			if (url != null) {
				jsonMessage.put("url", url);
			}

			allMessenger.sendJson("is alert", jsonMessage.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}

	private void startDetection(boolean force) {	
		if (!started) {
			DetectorBuilder detectorBuilder = new DetectorBuilder();
			detectorBuilder
				.addStep(new DetectorStepOne())
				.addStep(new DetectorStepTwo())
				.addStep(new DetectorStepThree());
			detector = detectorBuilder.build(false);

			if (detector.isPassed() || force) {
				Intent i = new Intent(this, DummyActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}		
	}

	@Override
	public void onCreate() {
		registerReceiver(receiver, new IntentFilter("com.brirebex.salienteye.remotereceiver"));
		
		regId = PreferenceUtils.getStringByKey(getString(R.string.gcm_reg_id), "");
		
		timer.scheduleAtFixedRate(new ServiceTimerTask(this), 1, 300000);
		
		EchoBroadcastReceiver.sendEcho(this, regId, AppInfo.getAppType(), "YOUR_API_KEY");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		try {
			eyeId = AppInfo.getEyeId();
		} catch (NoAppIdException e1) {
			stopSelf();
			e1.printStackTrace();	
			FlurryAgent.onError("missing id", TAG, e1);
		}
		allMessenger = new MessageSender(eyeId + "", "all", AppInfo.getAppType());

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

		return START_STICKY_COMPATIBILITY;
	}

}
