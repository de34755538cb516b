package com.brirebex.salienteye;

import static com.brirebex.salienteye.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteye.ui.EyeDriver;
import com.brirebex.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MotionAlarmTest {
    private final EyeDriver phone = new EyeDriver();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void motionInFramesRaisesAnEventWithPhotosSavedAndUploadedStillFramesNone() {
        EyeActivity eye = phone.startEye("regular_eye_view");
        // 3 is the state this wait calls armed; the value comes from EyeActivity.currentEyeState.
        await("armed", 15000, () -> EyeActivity.currentEyeState() == 3);
        // Reads the private field so the test listens to the same detector that the activity
        // feeds.
        MotionAlarm alarm = ReflectionHelpers.getField(eye, "motionDetector");
        List<Boolean> motion = new CopyOnWriteArrayList<>();
        alarm.addListener(motion::add);
        for (int i = 0; i < 4; i++) { // each frame is taken only after the one before was judged
            // The same argument every time, so successive frames are meant not to differ.
            phone.feed(phone.frame(-1));
            // Waits until lastFrameCount catches up with frameCount, which is the point at which
            // the detector takes the next frame.
            await("frame judged", 5000, () -> (long) ReflectionHelpers.getField(alarm, "lastFrameCount") == (long) ReflectionHelpers.getField(alarm, "frameCount"));
        }
        // Four alike frames must produce no motion callbacks at all, not even false ones.
        assertEquals(List.of(), motion);
        assertEquals(3, EyeActivity.currentEyeState());

        int[] x = {0};
        await("alarm", 15000, () -> {
            // x[0]++ % 2 * 150 yields 0, 150, 0, 150 and so on, so every frame differs from the
            // one before until the state reaches 4.
            phone.feed(phone.frame(x[0]++ % 2 * 150));
            return EyeActivity.currentEyeState() == 4;
        });
        Map<String, Object> st = WebServiceStandIn.state();
        Map<?, ?> events = (Map<?, ?>) st.get("events");
        assertEquals(1, events.size());
        // The single event's id, which also names the upload path of its photos below.
        Object id = events.keySet().iterator().next();
        assertEquals("[{to=owner@example.com, kind=event, code=motion_detected}]", mails(st));
        await("siren", 40000, () -> shadowOf(alarm.siren.soundPool).wasResourcePlayed(R.raw.alarm));
        // Takes the first folder listed under the events directory as this event's folder and
        // searches its file names for the photo prefixes.
        String[] saved = new File(EventPhotoSaver.eventsImagesDir).listFiles()[0].list();
        for (String prefix : new String[]{"00001_before", "00002_after"}) {
            String photo = Arrays.stream(saved).filter(p -> p.startsWith(prefix)).findFirst().orElseThrow();
            await(photo + " uploaded", 20000, () -> ((List<?>) st.get("s3Puts")).stream()
                    .anyMatch(put -> ("events/" + id + "/" + photo).equals(((Map<?, ?>) put).get("key"))));
        }
    }

    @Test
    public void twoEventsStartedInOneMinuteKeepTheirPhotos() {
        File events = new File(EventPhotoSaver.eventsImagesDir);
        FileUtils.deleteRecursive(events);
        EventPhotoSaver saver = new EventPhotoSaver();
        // The second event starts right after the first closes, well within a minute. The sum
        // below counts files across all event folders, so 2 means neither photo replaced the
        // other.
        saver.startEvent(null);
        saver.savePhotoBytes(new byte[]{1});
        saver.closeEvent("done");
        saver.startEvent(null);
        saver.savePhotoBytes(new byte[]{2});
        try {
            assertEquals(2, Arrays.stream(events.listFiles()).mapToInt(f -> f.list().length).sum());
        } finally {
            // Cleans up even when the assertion fails, so no folders are left behind for other
            // tests.
            FileUtils.deleteRecursive(events);
        }
    }

    private static String mails(Map<String, Object> st) {
        // Formats each mail with only to, kind and code, in outbox order, so the assertion ignores
        // every other field.
        List<String> out = new ArrayList<>();
        for (Object m : (List<?>) st.get("outbox"))
            out.add("{to=" + ((Map<?, ?>) m).get("to") + ", kind=" + ((Map<?, ?>) m).get("kind") + ", code=" + ((Map<?, ?>) m).get("code") + "}");
        return out.toString();
    }
}
