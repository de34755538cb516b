/*
 * Plays a short beep on countdown ticks: ticks from 1 up to maxLevel always beep, ticks above
 * maxLevel stay silent, and tick 0 or below beeps only when mode is nonzero.
 */
package com.brirebex.salienteye;

import android.media.AudioManager;
import android.media.SoundPool;

import com.brirebex.utils.CountdownTimer;
import com.brirebex.utils.UtilsApplication;

public final class BeepPlayer implements CountdownTimer.TickListener {

    int mode = 0;
    int maxLevel = 3;
    /**
     * Allows up to two overlapping streams on the music channel; the beep sample is loaded once,
     * when the player is built.
     */
    SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    int soundId = soundPool.load(UtilsApplication.getAppContext(), R.raw.short_beep, 1);

    @Override
    public void onTick(int tick) {
        if (tick > maxLevel) {
            return;
        }

        if (tick > 0) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            return;
        }
        if (mode != 0) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }

    }

    @Override
    public void onFinish(int tick) {
    }

}
