/*
 * Checks that a picture reported for an event is stored as that event's thumbnail in
 * WebServiceStandIn's state. An event is posted, the thumbnail update is queued, Background runs
 * the queued service, and the events map is read back by the event id.
 */
package com.brirebex.salienteye.uploads;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirebex.salienteye.Background;
import com.brirebex.salienteyecommon.EventClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReportServiceTest {
    @Test
    public void anUploadedPictureBecomesItsEventsThumbnail() throws Exception {
        Map<String, Object> st = Background.setUp();
        String id = EventClient.getEventId(new EventClient().postEvent(app(), null, "Kitchen", true, false));
        // The id comes back as a string and must parse as an int; true means the update was
        // queued.
        assertTrue(EventReportService.startThumbnailUpdate(app(), "1700000000000.jpg", Integer.parseInt(id)));
        Background.runStarted(EventReportService.class);
        assertEquals("1700000000000.jpg", ((Map<?, ?>) ((Map<?, ?>) st.get("events")).get(id)).get("thumbnail"));
    }
}
