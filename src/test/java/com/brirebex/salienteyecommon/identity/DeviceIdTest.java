/*
 * Checks that DeviceId.getDeviceId registers the device with the service exactly once when no id
 * is held. The static field and the stored preference are cleared, the Device POSTs already logged
 * are counted, and getDeviceId is called. The test then waits for every thread of a DeviceId class
 * to end and expects exactly one more POST.
 */
package com.brirebex.salienteyecommon.identity;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    /** On line, with no id kept in memory, preferences or file, asking on the main thread registers the device once. */
    @Test
    public void aDeviceWithNoIdRegistersOnce() throws Exception {
        standin.WebServiceStandIn.start();
        // Network access and storage access are granted before the lookup runs.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkMonitor.refresh();
        await("the net", 30000, NetworkMonitor::isConnected);
        ReflectionHelpers.setStaticField(DeviceId.class, "deviceId", null); // a new process holds none
        PrefsHelper.removeKey(StringRes.preference_server_device_id);
        List<Object> requests = state("requests");
        // Matches a POST to /Device on any host.
        long before = requests.stream().filter(r -> r.toString().matches("POST \\S+/Device")).count();
        DeviceId.getDeviceId(app());
        // Threads of DeviceId's own or nested classes have class names that start with its name.
        // Waiting until none run ensures a second registration, if one happened, would be counted.
        await("the registrations", 30000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(DeviceId.class.getName())));
        assertEquals(before + 1, requests.stream().filter(r -> r.toString().matches("POST \\S+/Device")).count());
    }
}
