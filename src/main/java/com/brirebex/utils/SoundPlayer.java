/*
 * Wraps one Android MediaPlayer that plays either a raw resource id or a content Uri. The static
 * create methods build the player, which loads the sound, then start it at once; they log any
 * failure and return whatever was built, possibly null. currentId records what is loaded: a
 * resource id, -2 for a Uri, -1 to force a rebuild after an error, and 0 at first and after a
 * failed stop. Completion and error callbacks re-prepare or reload the player and then tell the
 * optional listener that playback changed.
 */
package com.brirebex.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer {
	public static final String TAG = "w";

	public static interface Listener {
		void onPlaybackChanged(SoundPlayer player);
	}

	/**
	 * Last Uri that prepared successfully; the Uri error handler reloads it.
	 */
	private Uri uri = null;
	private int currentId = 0;
	private float volume;
	/**
	 * Delay before play starts the sound; both constructors set 0, which means start immediately.
	 */
	private long delayMs;
	private boolean looping;
	private MediaPlayer mediaPlayer;
	private Timer timer;
	public Listener listener;

	private SoundPlayer(int id, float volume, boolean looping) {
		this.volume = volume;
		this.delayMs = 0L;
		this.looping = looping;
		loadResource(id);
	}

	private SoundPlayer(Uri uri, boolean looping) {
		this.volume = 1.0F;
		this.delayMs = 0L;
		this.looping = looping;
		loadUri(uri);
	}

	/**
	 * Returns null if the constructor throws; if only play throws, the loaded player is still
	 * returned.
	 */
	public static SoundPlayer create(final int id, float volume, boolean looping) {
		SoundPlayer player = null;
		try {
			try {
				player = new SoundPlayer(id, volume, looping);
				player.play();
			} catch (Exception e) {
				Analytics.logThrowable("ex_playsound", e);
			}
		} catch (Throwable e) {
			// errors are swallowed; the player, if created, is still returned
		}
		return player;
	}

	public static SoundPlayer create(final Uri uri, boolean looping) {
		SoundPlayer player = null;
		try {
			try {
				player = new SoundPlayer(uri, looping);
				player.play();
			} catch (Exception e) {
				Analytics.logThrowable("ex_playsound", e);
			}
		} catch (Throwable e) {
			// errors are swallowed; the player, if created, is still returned
		}
		return player;
	}

	/**
	 * Does nothing when the same id is already loaded. Otherwise it stops and releases the old
	 * player and builds a fresh one with the volume, the looping flag and both callbacks.
	 */
	public final void loadResource(final int id) {
		if (currentId == id) { return; }
		stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// MediaPlayer.create returns a player that is already prepared, so play can start it
		// without a prepare step.
		mediaPlayer = MediaPlayer.create(UtilsApplication.getAppContext(), id);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setOnCompletionListener(new CompletionListener());
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public final boolean onError(MediaPlayer player, int what, int extra) {
				Analytics.logError("er_mp_sound_play", "what=" + what + " extra=" + extra, TAG);
				// -1 defeats the same-id check, so the recursive loadResource really rebuilds the
				// player.
				currentId = -1;
				loadResource(id);
				if (listener != null) {
					try {
						listener.onPlaybackChanged(SoundPlayer.this);
					} catch (Exception e) {
						Analytics.logException("ex_soundstopl", e);
					}
				}
				return true;
			}
		});
		mediaPlayer.setLooping(looping);
		currentId = id;
	}

	/**
	 * When a Uri is already loaded (currentId -2), the existing player is reset and given the new
	 * source. Otherwise a music-stream player is created and the callbacks are attached. prepare
	 * is synchronous, so this call blocks until the source is ready.
	 */
	public final void loadUri(Uri uri) {
		if (currentId == -2 && uri.equals(this.uri)) { return; }
		Analytics.logInfo(TAG, "sound to play: "+currentId+", "+this.uri+", l:"+looping+", d:"+delayMs);

		if (currentId != -2) { // no URI player to reuse
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setLooping(looping);
			mediaPlayer.setDataSource(UtilsApplication.getAppContext(), uri);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Analytics.logException("ex_" + TAG, e);
			// On failure, -1 makes the next load build a new player, as the one here is not
			// prepared; uri stays unchanged.
			currentId = -1;
			return;
		}

		if (currentId != -2) { // no URI player to reuse
			mediaPlayer.setVolume(this.volume, volume);
			mediaPlayer.setOnCompletionListener(new CompletionListener());
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public final boolean onError(MediaPlayer player, int what, int extra) {
					Analytics.logError("er_mp_sound_play", "what=" + what + " extra=" + extra, TAG);
					Toast.makeText(UtilsApplication.getAppContext(), "Error on media playing  sound", Toast.LENGTH_LONG).show();
					currentId = -1;
					// -1 forces a new player, and this.uri is the last Uri that prepared, not
					// necessarily the one that failed.
					loadUri(SoundPlayer.this.uri);
					if (listener != null) {
						try {
							listener.onPlaybackChanged(SoundPlayer.this);
						} catch (Exception e) {
							Analytics.logException("ex_" + TAG, e);
						}
					}
					return true;
				}
			});
			mediaPlayer.setLooping(looping);
		}

		// currentId and uri are updated only after prepare succeeds.
		currentId = -2;
		this.uri = uri;
	}

	/**
	 * With a positive delay, the start runs on a Timer thread after delayMs. The timer is kept so
	 * that stop can cancel a pending start.
	 */
	public final void play() {
		if (delayMs > 0L) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public final void run() {
					mediaPlayer.seekTo(0);
					mediaPlayer.setLooping(looping);
					mediaPlayer.start();
				}
			}, delayMs);
		} else {
			mediaPlayer.seekTo(0);
			mediaPlayer.setLooping(looping);
			mediaPlayer.start();
		}
	}

	/**
	 * Cancels any pending delayed start. If the sound is playing, it stops and re-prepares the
	 * player so a later play can restart it. The listener hears only about a stop that actually
	 * happened.
	 */
	public final void stop() {
		Analytics.logInfo(TAG, "stop sound - "+this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			synchronized (mediaPlayer) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.prepare();
						mediaPlayer.setLooping(false);
						if (listener != null) { listener.onPlaybackChanged(this); }
					}
				} catch (Exception e) {
					Analytics.logException("ex_" + TAG, e);
					// reset returns the player to idle, and currentId 0 stops the next load from
					// treating the old sound as still loaded.
					mediaPlayer.reset();
					currentId = 0;
				}
			}
		}
	}

	@Override
	protected void finalize() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Looping sounds return early. Otherwise the finished player is stopped and re-prepared
	 * asynchronously so it can play again, and then the listener is notified.
	 */
	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public final void onCompletion(MediaPlayer player) {
			if (looping) {
				return;
			}
			try {
				player.stop();
				player.prepareAsync();
			} catch (Exception e) {
				Analytics.logException("ex_" + TAG, e);
			}
			if (listener != null) { listener.onPlaybackChanged(SoundPlayer.this); }
		}
	}
}
