/*
 * Robolectric tests for helpers in com.brirebex.utils: reading a file from external storage,
 * PrefsHelper reads and writes under resource id 1, and SoundPlayer loading again after a load
 * that failed. Each test builds its own file, preference or media-player rules before calling the
 * helper, so the tests do not depend on each other.
 */
package com.brirebex.utils;

import static com.brirebex.salienteye.TestApp.app;
import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.brirebex.salienteye.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Shared helpers whose callers no job's test reaches: files, preferences, sounds. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void anEmptyServerAddressFileReadsAsEmptyText() throws Exception {
        // createNewFile leaves a zero-length file in Robolectric's external storage directory, so
        // the helper reads an existing file that has no bytes, rather than a missing one.
        new File(Environment.getExternalStorageDirectory(), "se-ws-address.txt").createNewFile();
        assertEquals("", FileUtils.readExternalFile("se-ws-address.txt"));
    }

    @Test
    public void anIdWithoutTextReadsTheDefault() {
        // Nothing is stored under id 1 in this test, so the given default "none" must come back.
        assertEquals("none", PrefsHelper.getString2(1, "none"));
    }

    @Test
    public void anIntUnderAnIdWithoutTextReadsBack() {
        // setInt writes and getInt2 reads, so both must derive the same key from id 1 for 5 to
        // come back.
        PrefsHelper.setInt(1, 5);
        assertEquals(5, PrefsHelper.getInt2(1));
    }

    @Test
    public void aSoundLoadsAgainAfterAFileThatFails() {
        // MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay, so a
        // prepared player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Uri missing = Uri.parse("file:///sdcard/missing.mp3");
        // The missing file's data source is registered to throw IOException, so loadUri fails when
        // the data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), missing), new IOException("missing"));
        SoundPlayer player = SoundPlayer.create(R.raw.alarm, 1.0F, false);
        player.loadUri(missing);
        // A resource load right after the failed one must leave a usable player; the private
        // mediaPlayer field is then read by reflection to see that play() started it.
        player.loadResource(R.raw.alarm);
        player.play();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer").isPlaying());
        player.stop();
    }
}
