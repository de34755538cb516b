/*
 * Flags an alert when the music stream volume is below 70% of its maximum and, given a context,
 * shows a dialog about it. performCheck resets the inherited state first, so each run reports only
 * its own result. Alert id 8 is added before any dialog appears. Choosing the positive button
 * clears that alert and sets the static dismissed flag, which makes later runs end clean. A link
 * in the dialog brings up the system volume panel for the music stream.
 */
package com.brirebex.salienteye.checks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

public final class LowVolumeCheck extends AlertCheck {
  /**
   * Static, so one dismissal applies to every instance for the life of the process.
   */
  static boolean dismissed = false;

  /**
   * Returns false when no audio service is available. Example: with a maximum of 15 the threshold
   * is 10.5, so a volume of 10 counts as low and 11 does not.
   */
  public static boolean isVolumeLow() {
    final AudioManager aManager = (AudioManager) UtilsApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    if (aManager == null) {
      return false;
    }

    // Held as doubles so the 70% threshold keeps its fraction instead of being truncated.
    final double currentVolumeMusic = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    final double maxVolumeMusic = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    final double SILENCE_MUSIC_PERCENTAGE = 0.7;
    return currentVolumeMusic < maxVolumeMusic * SILENCE_MUSIC_PERCENTAGE;
  }

  @Override
  public final void performCheck(Context ctx, final Monitor monitor) {
    // Each early exit notifies the monitor's waiters; when a dialog is shown, the monitor goes to
    // show instead.
    state.reset();
    // Ends clean when already dismissed, when the alarm preference (default true) is off, or when
    // the volume is high enough.
    if (dismissed || !PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true) || !isVolumeLow()) {
      if (monitor != null) {
        monitor.notifyWaiters();
      }
      return;
    }

    // Recorded before the context test, so check(), which passes no context, still reports the
    // alert.
    state.addAlert(8);

    if (ctx == null) {
      if (monitor != null) {
        monitor.notifyWaiters();
      }
      return;
    }

    final DialogBuilder builder = new DialogBuilder(ctx);
    builder.setTitle(R.string.salient_eye_sound_alarm);
    builder.customView = LayoutInflater.from(ctx).inflate(R.layout.dialog_low_volume, null);
    builder.setPositiveButton(R.string.its_fine, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        // Clears this run's alert in the same state object that check() returns.
        state.reset();
        dismissed = true;
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
      }
    });
    final Dialog dialog = builder.show(monitor);
    // Uses the application context's audio service; ADJUST_SAME with FLAG_SHOW_UI leaves the level
    // unchanged and only shows the volume panel.
    dialog.findViewById(R.id.volume_alert_link).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final AudioManager aManager = (AudioManager) UtilsApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (aManager != null) {
          aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
        dialog.dismiss();
      }
    });
  }
}
