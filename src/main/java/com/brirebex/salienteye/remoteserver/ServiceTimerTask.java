/*
 * A TimerTask that, on each run on the Timer's thread, sends a still-alive report for the given
 * service, passing the stored got_echo preference, or false when it is unset.
 */
package com.brirebex.salienteye.remoteserver;

import android.app.Service;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.StillAliveClient;
import com.brirebex.utils.PrefsHelper;

import java.util.TimerTask;

/**
 * Run every 5 minutes by RemoteServerService: tells the web service that the eye is still alive.
 */
class ServiceTimerTask extends TimerTask {
	private final Service service;

	ServiceTimerTask(Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		new StillAliveClient().sendAlive(service, PrefsHelper.getBoolean2(R.string.got_echo, false));
	}
}
