/*
 * Provides server-aligned time and checks the device clock. getServerTimeMillis adds a static
 * offset to the Stopwatch clock and, once the sync deadline passes, refreshes that offset on a new
 * thread via fetchTime, which tries NTP first and falls back to the /GetTime endpoint.
 * isTimeAccurate compares the wall clock with fetched time and sets the resync interval, and
 * startSync runs that check on a TimeCheckThread.
 */
package com.brirebex.salienteyecommon;

import android.os.Handler;
import android.os.SystemClock;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.NtpClient;
import com.brirebex.utils.Stopwatch;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class TimeClient extends SEClient
{
    public Handler handler;

    static final String TAG = "c";

    /**
     * Until the first sync replaces it, the offset makes server time equal the device wall clock.
     */
    protected static long timeOffset = System.currentTimeMillis() - Stopwatch.nowMillis();
    protected static long nextSyncTime = 0;
    protected static long syncIntervalMillis = 1000 * 60 * 60;
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    static NtpClient ntpClient = new NtpClient();

    static Calendar calendar = Calendar.getInstance();

    public static long getServerTimeMillis()
    {
        // timeOffset turns the stopwatch clock into server time
        long systemTime = Stopwatch.nowMillis();
        long server_time = systemTime + timeOffset;
        // The deadline starts at 0, so the first call starts a sync; until a sync thread finishes
        // and moves the deadline, each call past it starts another thread.
        if (Stopwatch.nowMillis() > nextSyncTime) {
            new Thread()
            {
                @Override
                public void run()
                {
                    if (!NetworkMonitor.isConnected()) {
                        return;
                    }
                    long serverTime = 0;
                    try {
                        serverTime = new TimeClient().fetchTime();
                    } catch (Exception ex) {
                        Analytics.logThrowable(TAG, ex);
                    }
                    // A failed fetch keeps the old offset but still pushes the deadline forward by
                    // syncIntervalMillis.
                    if (serverTime > 0)
                        timeOffset = serverTime - Stopwatch.nowMillis();
                    nextSyncTime = Stopwatch.nowMillis() + syncIntervalMillis;
                }
            }.start();
        }
        // Returns the value computed before any sync, so a refresh only affects later calls.
        return server_time;
    }

    @Override
    public final String getSuffix()
    {
        return "/GetTime";
    }

    /** Checks the device clock in the background; handler gets message 0 when it is off. */
    public final void startSync()
    {
        new TimeCheckThread(this).start();
    }

    public final boolean isTimeAccurate() throws IOException
    {
        if (!NetworkMonitor.isConnected()) {
            // Being offline, or getting no usable reference time, counts as accurate, so no
            // warning is sent.
            return true;
        }
        long referenceDateTime = fetchTime();
        if (referenceDateTime <= 0)
            return true;
        long currTime = System.currentTimeMillis();
        long timeDiff = currTime - referenceDateTime;
        // Tolerance is two hours (7,200,000 ms); e.g. a clock 3 h fast gives timeDiff 10,800,000
        // and false. An accurate clock resyncs hourly, an inaccurate one every 5 minutes (300,000
        // ms).
        boolean timeAccurate = Math.abs(timeDiff) < 1000 * 60 * 60 * 2;
        syncIntervalMillis = timeAccurate ? 1000 * 60 * 60 : 1000 * 60 * 5;
        return timeAccurate;
    }

    public final long fetchTime() throws IOException
    {
        long time = -1;
        try {
            if (ntpClient.syncTime("2.android.pool.ntp.org")) {
                // NTP time plus realtime elapsed since the sync gives the current time, e.g. NTP
                // 1,000,000 taken at elapsed 500, now at elapsed 2,500, gives 1,002,000.
                time = ntpClient.currentTime + SystemClock.elapsedRealtime() - ntpClient.syncElapsedTime;
            } else {
                Analytics.logError("er_timeapi_fail", "", TAG);
            }
        } catch (Exception ex) {
            Analytics.logException("ex_timeapi_fail", ex);
        }
        if (time == -1) {
            String key = buildKey();
            String result = HttpUtil.request(key, "GET", new HashMap<String, String>());
            // The fallback expects a plain decimal millisecond body; a reply that is not numeric
            // throws NumberFormatException to the caller.
            time = Long.parseLong(result);
        }
        return time;
    }
}
