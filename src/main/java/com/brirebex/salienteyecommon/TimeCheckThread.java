/*
 * Background thread that asks TimeClient whether the device clock is close to network time and
 * sends message 0 to the client's handler when it is not; failures are logged only while
 * connected.
 */
package com.brirebex.salienteyecommon;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.utils.Analytics;

public final class TimeCheckThread extends Thread
{

    final TimeClient timeClient;

    public TimeCheckThread(TimeClient timeclient)
    {
        timeClient = timeclient;
    }

    @Override
    public final void run()
    {
        try {
            if (!timeClient.isTimeAccurate())
                timeClient.handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            if (NetworkMonitor.isConnected()) {
                Analytics.logException("ex_" + TimeClient.TAG, ex);
            }
        }
    }
}
