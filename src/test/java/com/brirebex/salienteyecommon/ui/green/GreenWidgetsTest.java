/*
 * Robolectric tests for two widgets in this package. One checks that SoundEffectPlayer gives a
 * one-shot sound its own player after a looping one. The other checks that
 * TwoLineGreenEditTextPreference keeps its summary tracking the value after a prefix is set, even
 * when the same prefix is set twice.
 */
package com.brirebex.salienteyecommon.ui.green;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.brirebex.utils.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GreenWidgetsTest {
    /** A one-shot sound after a looping one gets its own player, not the looping one. */
    @Test
    public void aOneShotSoundAfterALoopDoesNotReuseTheLoopingPlayer() {
        // Each data source gets an empty MediaInfo, so the shadow MediaPlayer accepts the raw
        // sounds instead of throwing for a data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SoundEffectPlayer player = new SoundEffectPlayer();
        player.play("app", "alarm", app(), true);
        // The looping player's reference is kept so that identity, not equality, can be compared
        // after the second play.
        SoundPlayer looping = player.mediaPlayer;
        player.play("app", "short_beep", app(), false);
        assertNotSame(looping, player.mediaPlayer);
        player.stop();
    }

    /** A prefix set after a value keeps the summary following the value, with the prefix once. */
    @Test
    public void aSummaryPrefixKeepsTheSummaryFollowingTheValue() {
        TwoLineGreenEditTextPreference pref = new TwoLineGreenEditTextPreference(app());
        // Not persistent, so setValue writes nothing to shared preferences and nothing stored can
        // change the summary.
        pref.setPersistent(false);
        pref.setSummary("Code: %s");
        pref.setValue("12");
        pref.setSummaryPrefix("PRO\n");
        // The second identical call must not add the prefix again: the expected text holds PRO
        // only once.
        pref.setSummaryPrefix("PRO\n");
        // The value carries a % of its own that must come out literally after %s is filled in,
        // giving "Code: 100%".
        pref.setValue("100%");
        assertEquals("PRO\nCode: 100%", pref.getSummary().toString());
    }
}
