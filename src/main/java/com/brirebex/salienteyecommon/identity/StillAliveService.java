/*
 * Queues all work under one JobIntentService job id, and onHandleWork tells the two kinds of work
 * apart by the echo extra. Without the extra, the status goes to StillAliveClient.sendAlive with a
 * Boolean built from the static flags, or null. With it, the echo is posted back with gcm_ok. The
 * request path and the work path share the static flags.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.StillAliveClient;
import com.brirebex.utils.Analytics;

import java.util.HashMap;

/**
 * Sends the still-alive status and answers the server's echo push. echoPending is set while a test
 * echo waits for its echo_ok; sendStatus makes the next status carry gcm_ok, true unless the echo
 * was missed.
 */
public class StillAliveService extends JobIntentService {
    public static boolean echoPending, sendStatus;

    public static void scheduleSend(Context context) {
        enqueue(context, new Intent(context, StillAliveService.class));
    }

    /**
     * Asks for a test echo. An echo still pending from the last request counts as missed.
     */
    public static void requestTestSend(Context context) {
        // Trace: a first request with echoPending false sets sendStatus false and echoPending
        // true, so the send passes null; a second request before echoPending is cleared sets
        // sendStatus true, so the send passes false.
        sendStatus = echoPending;
        echoPending = true;
        scheduleSend(context);
    }

    public static void sendEcho(Context context, String echo) {
        enqueue(context, new Intent(context, StillAliveService.class).putExtra("echo", echo));
    }

    private static void enqueue(Context context, Intent intent) {
        try {
            enqueueWork(context, StillAliveService.class, StillAliveService.class.getName().hashCode(), intent);
        } catch (Exception ex) {
            Analytics.logException("ex_slive", ex);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String echo = intent.getStringExtra("echo");
        StillAliveClient client = new StillAliveClient();
        if (echo == null) {
            // Passes null when sendStatus is false, and otherwise the negation of echoPending.
            client.sendAlive(this, sendStatus ? Boolean.valueOf(!echoPending) : null);
            return;
        }
        // the echo arrived by push, so push delivery works
        HashMap<String, String> params = SEClient.createParams(this);
        params.put("echo", echo);
        params.put("gcm_ok", "true");
        // Failures are only logged, so the work item always completes.
        try {
            HttpUtil.request(client.buildKey(), "POST", params);
        } catch (Exception ex) {
            Analytics.logException("ex_echo", ex);
        }
    }
}
