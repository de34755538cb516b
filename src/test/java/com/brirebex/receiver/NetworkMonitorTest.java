/*
 * Checks that connectivity broadcasts make NetworkMonitor run its net check again and tell its
 * listeners, and that the change leaves a SetUpService job pending whose run sends a fresh
 * app-instance update. The test waits for the first check to report connected before it adds the
 * listener. It then drives an offline round and an online round through the state map that
 * Background.setUp returns. The finally block sets the map back to online and removes the
 * listener, so later tests start connected.
 */
package com.brirebex.receiver;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.brirebex.salienteye.Background;
import com.brirebex.salienteyecommon.identity.SetUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test
    public void connectivityBroadcastsRecheckTheNetAndRefreshTheSetUp() throws Exception {
        Map<String, Object> st = Background.setUp();
        // Copy-on-write, because the monitor may call the listener from another thread while the
        // await loop reads the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        NetworkMonitor.ConnectivityListener listener = new NetworkMonitor.ConnectivityListener() {
            public void onConnected() {
                heard.add("up");
            }

            public void onDisconnected() {
                heard.add("down");
            }
        };
        NetworkMonitor.refresh();
        // The listener is added only after this wait, so the rounds below start from a known
        // connected state.
        await("the net", 30000, NetworkMonitor::isConnected);
        NetworkMonitor.addListener(listener);
        try {
            for (boolean online : new boolean[]{false, true}) { // the net-test hosts fail, then answer again
                st.put("netOnline", online);
                // Waits for any check already in flight, so the broadcast below starts a check
                // that reads the flag just set.
                await("the net check", 30000, () -> !NetworkMonitor.checking);
                Background.send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                // Only the last event counts. In the online round heard already holds "down", so
                // the wait ends on a newly appended "up".
                await(online ? "up" : "down", 30000, () -> !heard.isEmpty() && heard.get(heard.size() - 1).equals(online ? "up" : "down"));
                assertEquals(online, NetworkMonitor.isConnected());
            }
        } finally {
            st.put("netOnline", true);
            NetworkMonitor.removeListener(listener);
        }
        // The connectivity change is expected to have queued the set-up job. newRequest is taken
        // before the run, so only a PUT logged by this run counts.
        assertTrue(Background.jobPending(SetUpService.class));
        BooleanSupplier updated = Background.newRequest("PUT app4.webservice.example/AppInstance");
        runSetUp();
        assertTrue(updated.getAsBoolean() && SetUpService.isSetUpRegistered());
    }
}
