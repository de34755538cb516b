/*
 * Holds elapsed-time state read from the boot-based clock, which keeps counting through device
 * sleep.
 */
package com.brirebex.utils;

import android.os.SystemClock;

public class Stopwatch {
	public static final String TAG = "x";

	public static long nowMillis() {
		return SystemClock.elapsedRealtime();
	}

	private long accumulated = 0L;
	private long startTime = nowMillis();
	private boolean paused = false;
}
