/*
 * Plays an intruder alarm: an intro sound starts at once on one effect player, then after one
 * second a looping alarm starts, either from a SoundPool stream when the loop sound is an app raw
 * resource or from the second effect player looping. A second timer calls pauseAlarm once the
 * configured duration has passed. pauseAlarm is the shared shutdown path for both timers,
 * stopSound and release. The playingId and soundPlaying fields carry the SoundPool stream across
 * calls, so a later startAlarm resumes the paused stream instead of starting a new one. After
 * release, startAlarm and the scheduled loop task return early.
 */
package com.brirebex.salienteye;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.brirebex.salienteyecommon.ui.green.SoundEffectPlayer;
import com.brirebex.salienteyecommon.ui.green.SoundPreference;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.util.Timer;
import java.util.TimerTask;

public final class AlarmSoundPlayer {

    SoundEffectPlayer[] alarmPlayers = new SoundEffectPlayer[2];
    SoundPool soundPool = null;
    int soundId = -1;
    int playingId = 0; // returned by play(); stop, pause and resume take it
    private Timer startTimer;
    private Timer stopTimer;
    /**
     * Preference value is in seconds, so the default "300" becomes 300,000 ms; a value
     * Long.valueOf cannot parse throws while the object is being built.
     */
    public long alarmDuration = Long.valueOf(PrefsHelper.getString2(R.string.preference_alarm_duration, "300")) * 1000;
    boolean soundPlaying = false;
    final String[] loopSound;
    private final String[] introSound;

    public AlarmSoundPlayer() {
        // One stream at most, on the music stream, so a second play replaces the first rather than
        // mixing with it.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // As used below, index 0 of the parsed spec is compared with "app" and index 1 is the
        // sound's name, so the default "app:alarm" selects the raw resource named alarm.
        loopSound = SoundPreference.parseSoundSpec(PrefsHelper.getString2(R.string.preference_loop_alarm_sound, "app:alarm"));
        introSound = SoundPreference.parseSoundSpec(PrefsHelper.getString2(R.string.preference_intro_alarm_sound, "app:intruder_detected"));
        
        if (loopSound[0].equals("app")){
            // for playing, load local app resource
            Context appContext = UtilsApplication.getAppContext();
            // The raw resource is looked up by name at run time, so the name in the preference
            // must match a file under res/raw.
            int loopSoundId = appContext.getResources().getIdentifier(loopSound[1], "raw", appContext.getPackageName());
            // soundId stays -1 unless the loop sound is an "app" resource, and -1 sends playback
            // to the effect player.
            soundId = soundPool.load(appContext, loopSoundId, 1);
        }
        
        // Player 0 carries the looping alarm when SoundPool is not used; player 1 carries the
        // one-shot intro.
        alarmPlayers[0] = new SoundEffectPlayer();
        alarmPlayers[1] = new SoundEffectPlayer();  
    }

    /**
     * ADJUST_SAME leaves the level unchanged, so this call only brings up the system volume panel
     * for the music stream.
     */
    public static void raiseVolume() {
        AudioManager am = (AudioManager) UtilsApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    public final void stopSound() {
        // pauseAlarm runs first so both timers are cancelled before the stream is stopped;
        // otherwise the loop task could start playback again after the stop.
        pauseAlarm();
        if (soundPool != null) {
            soundPool.stop(playingId);
        }
    }

    public final void release() {
        // After this runs, soundPool and alarmPlayers are null, which the null checks in
        // startAlarm and in the timer task depend on.
        stopSound();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (alarmPlayers != null) {
            alarmPlayers = null;
        }
    }

    public final void startAlarm() {
        if (this.alarmPlayers == null) {
            // no alarm players!
            return;
        }
        this.alarmPlayers[1].play(introSound[0], introSound[1], UtilsApplication.getAppContext(), false);
        this.startTimer = new Timer();
        this.startTimer.schedule(new TimerTask() {
            @Override
            public final void run() {

                // The effect player is used on API 18 or whenever soundId was left at -1 because
                // the loop sound is not an app resource.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || soundId == -1) {
                    // on API 18 or when no local sound was loaded, use the effect player
                    if (alarmPlayers == null) {
                        // no alarm players!
                        return;
                    }

                    alarmPlayers[0].play(loopSound[0], loopSound[1], UtilsApplication.getAppContext(), true);

                } else {
                    if (soundPool == null) {
                        return;
                    }

                    // soundPlaying is only ever set to true, so once a stream has been played,
                    // every later start resumes that paused stream id.
                    if (soundPlaying) {
                        soundPool.resume(playingId);
                    } else {

                        // Loop count -1 repeats the sound until it is paused or stopped; volumes 1
                        // and rate 1f play it at full level and normal speed.
                        playingId = soundPool.play(soundId, 1, 1, 1, -1, 1f);
                        soundPlaying = true;
                    }
                }

            }

        }, 1000);
        this.stopTimer = new Timer();
        // The stop is never scheduled sooner than 1.5 s, so the 1 s loop start has begun first; a
        // duration of 0 gives 1500 ms and the default gives 300,000 ms.
        this.stopTimer.schedule(new StopAlarmTask(), Math.max(1500, alarmDuration));
    }

    /**
     * Synchronized because it runs both on callers' threads and on the stop timer's thread via
     * StopAlarmTask.
     */
    public final synchronized void pauseAlarm() {
        if (soundPool != null) {
            soundPool.pause(playingId);
        }
        if (startTimer != null) {
            startTimer.cancel();
            startTimer.purge();
            startTimer = null;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer.purge();
            stopTimer = null;
        }
        if (alarmPlayers != null) {
            if (alarmPlayers[0] != null) {
                alarmPlayers[0].stop();
            }
            if (alarmPlayers[1] != null) {
                alarmPlayers[1].stop();
            }
        }
    }

    @Override
    public final void finalize() {
        this.release();
    }

    /**
     * Runs on the stop timer's thread when the alarm duration expires, and ends the alarm the same
     * way a caller's pause would.
     */
    final class StopAlarmTask extends TimerTask {
        @Override
        public final void run() {
            pauseAlarm();
        }
    }

}
