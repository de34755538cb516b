/*
 * Plays one sound at a time, from a raw app resource or a Uri, through a single SoundPlayer. Each
 * play call first stops the current sound. It then reuses the existing player when the loop flag
 * matches and offset is zero; otherwise it creates a new one and copies the stored listener onto
 * it. All public methods synchronize on this object, so stop, play and listener changes do not
 * interleave.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.content.Context;
import android.net.Uri;

import com.brirebex.utils.SoundPlayer;

public final class SoundEffectPlayer {

  SoundPlayer mediaPlayer;
  long offset;
  boolean loop;
  SoundPlayer.Listener playerListener;

  public final synchronized void stop() {
    if (this.mediaPlayer != null) {
      this.mediaPlayer.stop();
    }
  }

  /**
   * Stored as well as applied, so players created later get the same listener.
   */
  public final synchronized void setPlayerListener(SoundPlayer.Listener listener) {
    this.playerListener = listener;
    if (this.mediaPlayer != null)
      this.mediaPlayer.listener = this.playerListener;
  }

  public final synchronized void play(String toneType, String data, Context context) {
    play(toneType, data, context, false);
  }

  /**
   * A null toneType, or any type other than "app", "file" or "ringtone", only stops playback.
   */
  public final synchronized void play(String toneType, String data, Context context, boolean playAsLoop) {
    stop();

    if (toneType == null) {
      return;
    }

    boolean newPlayer = true;
    if (toneType.equals("app")) {

      // data is a raw resource name. getIdentifier returns 0 when no such resource exists.
      int resId = context.getResources().getIdentifier(data, "raw", context.getPackageName());
      // Reuse needs an existing player, the same loop mode and a zero offset. Example: a looping
      // player asked to play once gets replaced.
      if (!(this.mediaPlayer == null || this.loop != playAsLoop || 0 != this.offset)) {
        newPlayer = false;
      }
      if (newPlayer) {
        this.mediaPlayer = SoundPlayer.create(resId, 1.0F, playAsLoop);
        this.loop = playAsLoop;
        if (this.playerListener != null) {
          this.mediaPlayer.listener = this.playerListener;
        }
      } else {
        this.mediaPlayer.loadResource(resId);
        this.mediaPlayer.play();
      }
    } else if (toneType.equals("file") || toneType.equals("ringtone")) {
      Uri playUri = Uri.parse(data);
      if (!(this.mediaPlayer == null || this.loop != playAsLoop || 0 != this.offset)) {
        newPlayer = false;
      }
      if (newPlayer) {
        this.mediaPlayer = SoundPlayer.create(playUri, playAsLoop);
        this.loop = playAsLoop;
        if (this.playerListener != null) {
          this.mediaPlayer.listener = this.playerListener;
        }
      } else {
        this.mediaPlayer.loadUri(playUri);
        this.mediaPlayer.play();
      }
    }
  }


}
