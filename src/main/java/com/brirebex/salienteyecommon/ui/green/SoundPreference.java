/*
 * Preference that stores a sound choice as one string "type:value". The type is app (a built-in
 * sound named in soundNames), ringtone (a ringtone Uri) or file (the Uri of a copy under
 * soundsDir). Clicking the row opens a single-choice dialog: its first two items hand off to the
 * system ringtone picker and to a content chooser, and the rest preview and select app sounds.
 * Each route ends in setSound, which stores the pair, persists it and rebuilds the summary. A play
 * button in the row previews the current sound through SoundEffectPlayer, and the player's
 * listener callback resets that button.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.ui.ClickInterceptor;
import com.brirebex.ui.SummaryPrefixSetter;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.SoundPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundPreference extends RingtonePreference implements View.OnClickListener,	SummaryPrefixSetter, SoundPlayer.Listener {
	public static final String TAG = SoundPreference.class.getSimpleName();

	/**
	 * Comes from the soundStrOnSummary attribute (default true); when false, updateSummary still
	 * persists the value but leaves the summary untouched.
	 */
	public boolean showNameInSummary;
	/**
	 * Position 0 is the ringtone label, 1 the sound-file label, and 2 onward are the app sound
	 * names; onClick depends on these positions.
	 */
	CharSequence[] soundNames;

	/**
	 * Held so that results arriving later through onSaveRingtone or onActivityResult can dismiss
	 * the chooser.
	 */
	AlertDialog dialog;

	// Request code that is distinct for every instance
	int requestCode = nextRequestCode() * 100000 + 48752;
	SoundEffectPlayer player = null;
	String soundType, soundValue;
	boolean playing = false;
	/**
	 * Index in soundNames of the app sound tapped in the dialog; it stays -1 unless an entry at
	 * position 2 or later was tapped, and in that case OK applies nothing.
	 */
	int selectedIndex = -1;
	InputStream inputStream = null;
	OutputStream outputStream = null;
	/**
	 * Shared by all instances; nextRequestCode pre-increments it.
	 */
	private static int idCounter;
	/**
	 * setSummary prepends this to every non-empty summary.
	 */
	CharSequence summaryPrefix = "";
	/**
	 * Forces the first setSound call to persist and update the summary even when the values match
	 * the current ones.
	 */
	private boolean initialized;
	/**
	 * Static, so it is shared by all instances and rewritten by each constructor; it stays empty
	 * if reading the external storage path throws.
	 */
	private static String soundsDir = "";
	ImageView playButton;

	public SoundPreference(Context context) {
		this(context, null);
	}

	public SoundPreference(Context context, AttributeSet attrs) {
		// Looks up the platform's dialogPreferenceStyle attribute by name to use as the default
		// style.
		this(context, attrs, Resources.getSystem().getIdentifier("dialogPreferenceStyle", "attr", "android"));
	}

	public SoundPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public SoundPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// defStyle and defStyleRes are used only to read this class's own styled attributes below.
		super(context, attrs);
		// This replaces the value from the field initializer, so each instance uses two counter
		// steps. The first instance ends with 2 * 100000 + 48752 = 248752.
		requestCode = nextRequestCode() * 100000 + 48752;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoundPreference, defStyle, defStyleRes);
		showNameInSummary = a.getBoolean(R.styleable.SoundPreference_soundStrOnSummary, true);
		CharSequence[] names = a.getTextArray(R.styleable.SoundPreference_soundNames);
		// The two fixed labels go first so that dialog positions 0 and 1 always mean ringtone and
		// file.
		soundNames = new CharSequence[2 + names.length];
		soundNames[0] = context.getString(R.string.ringtone);
		soundNames[1] = context.getString(R.string.sound_file);
		System.arraycopy(names, 0, soundNames, 2, names.length);
		a.recycle();

		setWidgetLayoutResource(R.layout.sound_selection_preference_item);

		player = new SoundEffectPlayer();
		player.setPlayerListener(this);
		try {
			String extRoot = Environment.getExternalStorageDirectory().getPath();
			// Result has the form <external root>/<package name>/user_sounds.
			soundsDir = extRoot + File.separatorChar + getContext().getPackageName() + File.separatorChar + "user_sounds";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the chosen audio into soundsDir under its display name and returns a file Uri for the
	 * copy. A null input or a failed copy returns null.
	 */
	private Uri copyToLocalFile(Uri soundUri) {
		if (soundUri == null) {
			return null;
		}

		String path = soundUri.getPath();
		String source = soundUri.getLastPathSegment();
		// Content Uris often end in an opaque id, so the MediaStore display name is used when one
		// is available.
		if ("content".equals(soundUri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = getContext().getContentResolver().query(soundUri, new String[] { MediaStore.Audio.Media.DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && cursor != null && cursor.getString(0) != null && !TextUtils.isEmpty(cursor.getString(0))) {
					source = cursor.getString(0);
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		// Keeps only the text after the last colon, slash or backslash. For example,
		// "primary:Music/song.mp3" becomes "Music/song.mp3" and then "song.mp3".
		if (source.contains(":")) source = source.substring(source.lastIndexOf(":") + 1);
		if (source.contains("/")) source = source.substring(source.lastIndexOf("/") + 1);
		if (source.contains("\\")) source = source.substring(source.lastIndexOf("\\") + 1);
		// A name with no dot is cut to 24 characters and given the extension that MimeTypeMap maps
		// from the content's MIME type.
		if (!source.contains(".")) {
			String extension = "";
			if (source.length() > 24) source = source.substring(0, 24);
			String mimeType = getContext().getContentResolver().getType(soundUri);
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			source += "." + extension;
		}

		new File(soundsDir).mkdirs();
		String target = soundsDir + File.separatorChar + source;
		try {
			inputStream = getContext().getContentResolver().openInputStream(soundUri);
			File file = new File(target);
			file.createNewFile();
			file.setWritable(true, false);
			// FileOutputStream truncates an existing file, so picking another sound with the same
			// name replaces the earlier copy.
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}

		} catch (IOException ex) {
			Analytics.logException("ex_" + TAG, ex);
			return null;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException ex) {
				Analytics.logException("ex_" + TAG, ex);
			}
		}
		// This file Uri is what onActivityResult stores as the "file" value.
		return Uri.fromFile(new File(target));
	}

	public static String[] parseSoundSpec(String value) {
		String[] tokens = new String[2];
		if (value.startsWith("app:")) {
			tokens[0] = "app";
			tokens[1] = value.substring("app:".length());
		} else if (value.startsWith("ringtone:")) {
			tokens[0] = "ringtone";
			tokens[1] = value.substring("ringtone:".length());
		} else if (value.startsWith("file:")) {
			tokens[0] = "file";
			tokens[1] = value.substring("file:".length());
		} else {
			tokens = value.split(":");
		}
		return tokens;
	}

	private static int nextRequestCode() {
		return ++idCounter;
	}

	/**
	 * A value with an unknown prefix leaves the current sound unchanged.
	 */
	private void restoreFromValue(String value) {
		if (value.startsWith("app:")) {
			setSound("app", value.substring("app:".length()));
		} else if (value.startsWith("ringtone:")) {
			setSound("ringtone", value.substring("ringtone:".length()));
		} else if (value.startsWith("file:")) {
			setSound("file", value.substring("file:".length()));
		}
	}

	private void updateSummary() {
		// The value is persisted on every call, before and regardless of the summary work.
		persistString(encodeValue());
		if (showNameInSummary) {
			String sum = "";
			if (soundType != null) {
				if (soundType.equals("app")) {
					sum = soundValue;
				} else if (soundType.equals("ringtone")) {
					Uri uri = Uri.parse(soundValue);
					Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
					// If the ringtone cannot be resolved, the summary becomes empty, and
					// setSummary then adds no prefix.
					if (ringtone != null) {
						sum = "ringtone:" + ringtone.getTitle(getContext());
					}
				}
				if (soundType.equals("file")) {
					// For files the summary is the last path segment of the stored Uri, which is
					// the copied file's name.
					String value = Uri.parse(soundValue).getLastPathSegment();
					sum = "file:" + value;
				}
			}
			setSummary(sum);
		}
	}

	private String encodeValue() {
		// Before any setSound call both fields are null, so this returns "null:null", which
		// restoreFromValue ignores.
		return soundType + ":" + soundValue;
	}

	/**
	 * Runs RingtonePreference's own click, which opens the system ringtone picker; the choice
	 * returns through onSaveRingtone.
	 */
	protected final void performDefaultClick() {
		super.onClick();
	}

	@Override
	public final void onPlaybackChanged(SoundPlayer soundPlayer) {
		// The player may call this from another thread. There the icon change is posted to the
		// view, and the posted call passes null, so it can never post again.
		playing = false;
		if (playButton != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				playButton.setImageResource(R.drawable.play);
				playButton.invalidate();
			} else if (soundPlayer != null) {
				playButton.post(new Runnable() {
					@Override
					public void run() {
						onPlaybackChanged(null);
					}
				});
			}
		}
	}

	@Override
	public final void setSummaryPrefix(CharSequence prefix) {
		summaryPrefix = prefix;
		// Reapplies the current summary so that the new prefix takes effect.
		setSummary(super.getSummary());
	}

	public final void setSound(String type, String value) {
		boolean changed = false;
		// Changed means that either the type or the value differs, compared null-safely.
		if (!TextUtils.equals(soundValue, value) || !TextUtils.equals(soundType, type)) {
			changed = true;
		}
		if (changed || !initialized) {
			soundType = type;
			soundValue = value;
			initialized = true;
			updateSummary();
			// Listeners are notified only on a real change, not when the first call merely
			// initializes the preference.
			if (changed) {
				notifyChanged();
			}
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this instance's code is handled. It is consumed even when the user cancels or the
		// copy fails, and the chooser dialog stays open in those cases.
		if (requestCode == this.requestCode) {
			Uri audioUri = null;
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				audioUri = copyToLocalFile(data.getData());
				if (audioUri != null) {
					setSound("file", audioUri.toString());
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
			return true;
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Views are recycled, so the button is looked up and wired again on every bind.
		playButton = (ImageView) view.findViewById(R.id.play_btn);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		TextView summaryView = (TextView) view.findViewById(android.R.id.title);
		if (summaryView != null) {
			summaryView.setSingleLine(false);
		}
		// Restores the stop icon when the row is rebound while a preview is playing.
		if (playing) {
			playButton.setImageResource(R.drawable.stop);
		}
	}

	@Override
	protected void onClick() {
		// A ClickInterceptor set as the click listener can veto opening the dialog.
		if (getOnPreferenceClickListener() instanceof ClickInterceptor) {
			if (((ClickInterceptor) getOnPreferenceClickListener()).interceptClick(this)) return;
		}
		if (playing && player != null) {
			player.stop();
		}
		// The check mark goes on position 0 for ringtone or 1 for file. For app sounds it goes on
		// the first soundNames position with the same text, and it is -1 (none) when nothing
		// matches.
		int chosen = -1;
		selectedIndex = -1;
		if (soundType != null) {
			if (soundType.equals("ringtone")) {
				chosen = 0;
			} else if (soundType.equals("file")) {
				chosen = 1;
			} else if (soundType.equals("app")) {
				for (int i = 0; i < soundNames.length; i++) {
					if (soundValue.equals(soundNames[i])) {
						chosen = i;
						break;
					}
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.select_alarm_sound)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK applies only app sounds; ringtone and file choices are applied by
						// their own callbacks.
						if (selectedIndex >= 0) {
							setSound("app", soundNames[selectedIndex].toString());
						}
						dialog.dismiss();
						SoundPreference.this.dialog = null;
					}
				})
				.setSingleChoiceItems(soundNames, chosen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Positions 2 and later preview the sound without committing it. Position
						// 0 opens the ringtone picker, and position 1 starts a content chooser
						// whose result returns to onActivityResult under requestCode.
						if (which >= 2) {
							String soundName = soundNames[which].toString();
							player.play("app", soundName, getContext(), false);
							playing = true;
							selectedIndex = which;
						} else if (which == 0) {
							performDefaultClick();
						} else if (which == 1) {
							// The chooser needs an Activity to return a result, so with any other
							// context this choice does nothing.
							if (getContext() instanceof Activity) {
								Activity a = (Activity) getContext();
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
								intent.setType("audio/*");
								a.startActivityForResult(Intent.createChooser(intent, a.getString(R.string.select_audio_file)), requestCode);
							}
						}
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		Analytics.logEvent("_UA_Pref_PlayStop_Btn_Click", "turn", playing ? "off" : "on", "pref name", getKey());
		if (playing && player != null) {
			player.stop();
			return;
		}
		if (player != null) {
			player.play(soundType, soundValue, getContext());
		}
		playing = true;
		if (playButton != null) {
			playButton.setImageResource(R.drawable.stop);
			playButton.invalidate();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// An XML default is a bare app sound name, so "X" becomes "app:X".
		return "app:" + a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only this class's SavedState is unpacked; any other state goes straight to the base
		// class.
		if (state != null && state.getClass().equals(SavedState.class)) {
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			restoreFromValue(myState.value);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Uri onRestoreRingtone() {
		// Lets the ringtone picker preselect the current ringtone; for other types it preselects
		// nothing.
		if (!"ringtone".equals(soundType)) return null;
		return Uri.parse(soundValue);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference reloads its value from storage, so only a non-persistent one
		// carries it in SavedState.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.value = encodeValue();
		return myState;
	}

	@Override
	protected void onSaveRingtone(Uri uri) {
		// A null Uri is logged and ignored, so the previous sound is kept.
		if (uri != null) {
			setSound("ringtone", uri.toString());
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} else {
			Analytics.logErrorMessage(TAG, "Null ringtone");
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The current encoded value serves as the fallback when nothing has been persisted
			// yet.
			restoreFromValue(getPersistedString(encodeValue()));
		} else {
			restoreFromValue((String) defaultValue);
		}
	}

	@Override
	public void setSummary(CharSequence summary) {
		if (summary != null && summary.length() > 0) {
			summary = TextUtils.concat(summaryPrefix, summary);
		}
		super.setSummary(summary);
	}

	/**
	 * The constructor must read fields in the same order that writeToParcel writes them.
	 */
	static class SavedState extends Preference.BaseSavedState {

		String value;

		public SavedState(Parcel source) {
			super(source);
			value = source.readString();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(value);
		}

		@SuppressWarnings("UnusedDeclaration")
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}
}
