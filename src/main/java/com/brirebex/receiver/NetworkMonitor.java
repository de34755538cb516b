/*
 * Tracks whether the device can actually reach the internet and tells registered listeners when
 * that changes. Adding the first listener starts a timer that calls scheduleCheck every 30
 * seconds. scheduleCheck collapses repeated requests into one runCheck 100 ms later, which pings
 * and then tries HTTP probes. Every result goes through onConnectivityChanged, which updates the
 * shared static connected flag and, on a change, schedules a NetworkChangeTask to notify listeners
 * 3 seconds later. The checking flag stops checks from overlapping.
 */
package com.brirebex.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.brirebex.utils.Analytics;
import com.brirebex.utils.Stopwatch;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkMonitor
{
	private static final String TAG = "a";
	private static Set<ConnectivityListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<ConnectivityListener, Boolean>());
	private static Timer periodicTimer;
	private static Timer checkTimer;
	/**
	 * Starts as true, so listeners hear nothing until a check first reports a loss of connection.
	 */
	private static boolean connected = true;
	private static long lastCheckTime = 1;
	private static Timer changeTimer;
	private static NetworkChangeTask changeTask;
	private static Object listenersLock = new Object();
	static boolean checking = false, pendingTest = false;
	/**
	 * Pinging is skipped until one HTTP probe has succeeded.
	 */
	private static boolean firstCheck = true;
	private static Object waitLock = new Object();
	/**
	 * Kept so that scheduleCheck can kill a ping that hangs.
	 */
	protected static Process pingProcess;
	protected static long lastAttemptTime = 0;
	private static boolean checkedOnce = false;

	// returns 1 when the page answers "OK", -1 otherwise
	private static int probeUrl(final String address, int retries)
	{
		int ret = -1;
		HttpURLConnection urlc = null;
		int responseCode = 0;
		Scanner scanner = null;

		try
		{
			final URL url = new URL(address);
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setInstanceFollowRedirects(true);
			// This static setting applies to every HttpURLConnection the process creates
			// afterwards.
			HttpURLConnection.setFollowRedirects(true);
			urlc.setConnectTimeout(4000);
			urlc.setReadTimeout(4000);
			responseCode = urlc.getResponseCode();
			final InputStream in = urlc.getInputStream();
			scanner = new Scanner(in, "UTF-8");
			// The "\\A" delimiter makes next() return the whole body. An empty body or an error
			// status throws, and that ends as -1.
			final String data = scanner.useDelimiter("\\A").next();

			if (data.contains("OK")) ret = 1;

			return ret;
		}
		catch (SocketException e)
		{
			Analytics.logWarning(TAG, e.getMessage());
			// Retries by recursion, so retries of 1 allows two attempts at most.
			if (retries > 0)
			{
				return probeUrl(address, retries - 1);
			}

		}
		catch (Exception e)
		{
			Analytics.logWarning(TAG, "http get exception (code " + responseCode + ") " + e.getMessage());
		}
		finally
		{
			if (scanner != null)
			{
				scanner.close();
			}
			if (urlc != null)
			{
				urlc.disconnect();
			}
		}
		return ret;
	}

	public static synchronized void scheduleCheck()
	{
		// With no active network, a disconnect is reported at once and no probe is made.
		if (!isNetworkAvailable())
		{
			onConnectivityChanged(false);
			return;
		}
		if (checking)
		{
			// If a check has been running for more than 12 s since its last attempt, the ping is
			// destroyed so that runCheck's waitFor returns.
			if (lastAttemptTime + 12000 < Stopwatch.nowMillis())
			{
				if (pingProcess != null)
				{
					pingProcess.destroy();
				}
			}

			return;
		}
		if (checkTimer == null)
		{
			checkTimer = new Timer();
		}

		synchronized (checkTimer)
		{
			// A cancelled Timer cannot be reused. Cancelling the old one and making a new one
			// merges calls made within 100 ms into one run.
			checkTimer.cancel();
			checkTimer.purge();

			checkTimer = new Timer();

			checkTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					runCheck();
				}
			}, 100);
		}
	}

	public static void addListener(final ConnectivityListener listener)
	{
		synchronized (listenersLock)
		{
			if (changeTask != null && changeTask.running)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						addListener(listener);
					}
				}).start();
			}
			else
			{
				listeners.add(listener);
				// The periodic timer is created lazily when the first listener is added. It fires
				// after 100 ms and then every 30 s.
				if (periodicTimer == null)
				{
					Timer timer = new Timer();
					timer.schedule(new PeriodicCheckTask(), 100, 30000); // every 30 sec
					periodicTimer = timer;
				}
			}
		}
	}

	private static void onConnectivityChanged(final boolean isConnected)
	{
		// Every result refreshes the timestamp, even when the state has not changed.
		lastCheckTime = SystemClock.elapsedRealtime();

		if (connected != isConnected)
		{
			connected = isConnected;
			// raises an event when the connectivity is changed
			Analytics.logInfo(TAG, "Network: " + (isConnected ? "connected" : "disconnected"));

			// A notification that is still pending is dropped, so only the latest state is
			// delivered. A disconnect followed by a reconnect within 3 s notifies only
			// "connected".
			cancelChangeTask();

			changeTimer = new Timer();
			changeTask = new NetworkChangeTask(connected);

			// With no listeners, the task is created but never scheduled.
			if (!listeners.isEmpty())
				changeTimer.schedule(changeTask, 3000);
		}

		synchronized (waitLock)
		{
			// Wakes any runCheck callers that are waiting on the check in progress.
			checkedOnce = true;
			waitLock.notifyAll();
		}
	}

	public static void runCheck()
	{
		if (!isNetworkAvailable())
		{
			onConnectivityChanged(false);
			return;
		}

		try
		{
			if (checking)
			{
				synchronized (waitLock)
				{
					// A second caller waits up to 10 s for the running check and then returns
					// without running one of its own.
					waitLock.wait(10000);
				}
				return;
			}

			checking = true;
			if (!firstCheck)
			{
				// Up to three pings are tried. Exit status 0 means reachable. Any other value,
				// including -1 on failure, moves on to the next step.
				for (int index = 0; index < 3; ++index)
				{
					int result = pingHost();
					if (result == 0)
					{
						onConnectivityChanged(true);
						checking = false;
						return;
					}
				}
			}
			long now = Stopwatch.nowMillis();
			int retries = 1;
			// If the previous attempt was 60 s or more ago, probes get no retry. If there has been
			// no attempt yet (0), they get one retry.
			if (lastAttemptTime != 0 && now - lastAttemptTime >= 60000)
			{
				retries = 0;
			}
			lastAttemptTime = Stopwatch.nowMillis();
			int probeResult = probeUrl("http://nettest.app.example", retries);


			if (probeResult == -1)
				probeResult = probeUrl("http://nettest2.app.example", retries);

			if (probeResult == -1)
				probeResult = probeUrl("http://mirror.example", 0);

			// probeUrl only returns 1 or -1, so this means a probe answered "OK". Only this path
			// clears firstCheck.
			if (probeResult >= 0)
			{
				onConnectivityChanged(true);
				checking = false;
				firstCheck = false;
				return;
			}

			onConnectivityChanged(false);
			checking = false;
			return;
		}
		catch (Exception e)
		{
			// Clears checking so that later checks can run. The connected flag is left unchanged.
			checking = false;
			Analytics.logThrowable(TAG, e);
		}
	}

	public static void removeListener(final ConnectivityListener listener)
	{
		synchronized (listenersLock)
		{
			if (changeTask != null && changeTask.running)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						removeListener(listener);
					}
				}).start();
			}
			else
			{
				listeners.remove(listener);
				// Removing the last listener stops periodic checks and cancels any pending
				// notification.
				if (listeners.isEmpty())
				{
					if (periodicTimer != null)
					{
						periodicTimer.cancel();
						periodicTimer.purge();
						periodicTimer = null;
					}
					cancelChangeTask();
				}
			}
		}
	}

	public static boolean isConnected()
	{
		// Returns the cached flag. If it is more than 10 minutes old, a background check is
		// scheduled, but the stale value is still returned now. Resetting the time first stops
		// every call from scheduling again.
		if (SystemClock.elapsedRealtime() - lastCheckTime > 600000
				&& UtilsApplication.getAppContext() != null)
		{
			lastCheckTime = SystemClock.elapsedRealtime();
			scheduleCheck();
		}
		return connected;
	}

	public static void refresh()
	{
		Analytics.logInfo(TAG, "Already checked: " + checkedOnce);
		// Before any result exists, the check runs on the caller's thread. After that, it is only
		// scheduled.
		if (checkedOnce)
			scheduleCheck();
		else
			runCheck();
	}

	private static boolean isNetworkAvailable()
	{
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) UtilsApplication.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
		if (activeNetInfo == null) return false;

		return activeNetInfo.isConnectedOrConnecting();
	}

	private static int pingHost()
	{
		int ping = -1;

		try
		{
			lastAttemptTime = Stopwatch.nowMillis();
			pingProcess = Runtime.getRuntime().exec("ping  -c  1  example.com");

			// The exit status of a single ping becomes the result. If scheduleCheck destroys the
			// process, waitFor returns and runCheck goes on.
			ping = pingProcess.waitFor();

			pingProcess = null;

		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			Analytics.logException("ex_" + TAG, e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Analytics.logException("ex_" + TAG, e);
		}
		return ping;
	}

	private static void cancelChangeTask()
	{
		// A task that is already running is left to finish.
		if (changeTask != null && !changeTask.running)
		{
			changeTimer.cancel();
			changeTimer.purge();
			changeTimer = null;
			changeTask = null;
		}
	}

	public interface ConnectivityListener
	{
		void onConnected();

		void onDisconnected();
	}

	static final class NetworkChangeTask extends TimerTask
	{

		boolean running = false;
		private boolean connected;

		public NetworkChangeTask(boolean connected)
		{
			this.connected = connected;
		}

		@Override
		public final void run()
		{
			// The lock is held for the whole delivery, so addListener and removeListener wait for
			// it or defer their change to a new thread.
			synchronized (listenersLock)
			{
				running = true;
				if (connected)
				{
					for (final ConnectivityListener listener : listeners)
					{
						if (listener != null)
						{
							listener.onConnected();
						}
					}
				}
				else
				{
					for (final ConnectivityListener listener : listeners)
					{
						if (listener != null)
						{
							listener.onDisconnected();
						}
					}
				}

				Analytics.logEvent("_Network_connection", new String[]{"changed to", (connected ? "connected" : "diconnected")});

				running = false;
			}
		}
	}

	static final class PeriodicCheckTask extends TimerTask
	{
		@Override
		public final void run()
		{
			scheduleCheck();
		}
	}
}
