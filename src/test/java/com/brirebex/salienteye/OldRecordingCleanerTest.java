/*
 * Fills the events folder with four 20 MiB event folders of different ages and reports 100 MiB
 * free through a shadowed StatFs. It checks that deleteOldRecordings removes the oldest folders
 * and queues an auto_delete mail for the owner. Email alerts and the address are set first, so the
 * notification service, run by hand afterwards, sends exactly one such mail.
 */
package com.brirebex.salienteye;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;

import com.brirebex.salienteyecommon.messaging.NotifyUserService;
import com.brirebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class OldRecordingCleanerTest {
    private static final String OWNER = "cleaner.owner@example.com";

    @Test
    public void lowStorageDeletesTheOldestEventFoldersUpToItsLimitAndTellsTheOwner() throws Exception {
        Background.setUp();
        PrefsHelper.setBoolean(R.string.preference_email_alert, true);
        PrefsHelper.setString(R.string.preference_email_address, OWNER);
        // The arguments are the total, free and available block counts: 1 << 20 blocks in all,
        // 25600 of them free and available.
        ShadowStatFs.registerStats(EventPhotoSaver.getStorageDir(app()), 1 << 20, 25600, 25600); // 100 MiB free
        File events = new File(EventPhotoSaver.eventsImagesDir);
        long now = System.currentTimeMillis();
        for (int age : new int[]{72, 48, 24, 1}) { // hours; 20 MiB each
            File folder = new File(events, "event-" + age + "h");
            folder.mkdirs();
            // setLength gives the file its 20 << 20 bytes without writing them.
            try (RandomAccessFile f = new RandomAccessFile(new File(folder, "1.jpg"), "rw")) {
                f.setLength(20 << 20);
            }
            // Set after the file is created, because creating it inside the folder would update
            // the folder's time. The ages run from 72 h down to 1 h.
            folder.setLastModified(now - age * 3600000L);
        }
        OldRecordingCleaner.deleteOldRecordings(app());
        // about 33 MiB had to go: the two oldest folders
        for (int age : new int[]{72, 48, 24, 1})
            assertEquals(age < 48, new File(events, "event-" + age + "h").exists());
        Background.runStarted(NotifyUserService.class);
        assertEquals(1, Background.mails(OWNER, "auto_delete"));
    }
}
