/*
 * List preference built on BuilderDialogPreference. Its entries and entryValues come from a
 * throwaway ListPreference parsed from the same attributes. They are shown as a single-choice list
 * in which a tap acts as the positive button, and the chosen entry value is persisted as a string.
 * configureDialog records selectedIndex, the tap triggers onDialogClosed, and onDialogClosed
 * commits through setValue, which updates value. The summary combines the stored summary text with
 * the current entry.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;

public class TwoLineGreenDialogListPreference extends BuilderDialogPreference {
	CharSequence[] entries;
	CharSequence[] entryValues;
	public String value;
	private boolean valueSet;

	private int selectedIndex;

	public TwoLineGreenDialogListPreference(Context context) {
		this(context, null);
	}

	public TwoLineGreenDialogListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The template exists only to parse the standard entries and entryValues attributes.
		ListPreference template = new ListPreference(context, attrs);
		entries = template.getEntries();
		entryValues = template.getEntryValues();
	}

	private int findSelectedIndex() {
		return indexOfValue(value);
	}

	private int indexOfValue(String value) {
		if (value != null && entryValues != null) {
			// The search runs backwards, so a value listed twice resolves to its last index.
			for (int i = entryValues.length - 1; i >= 0; i--) {
				if (value.equals(entryValues[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected final void configureDialog(DialogBuilder builder) {
		// Missing arrays are reported when the dialog is built, not at construction.
		if (entries == null || entryValues == null) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
		}
		selectedIndex = findSelectedIndex();
		CharSequence[] items = entries;
		int checkedIndex = selectedIndex;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				// The tap is reported as a positive-button click, so onDialogClosed treats it as
				// confirmation.
				TwoLineGreenDialogListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		};
		// Single-choice list built from the entries
		builder.listAdapter = new ArrayAdapter<>(builder.context, R.layout.green_checked_text, items);
		builder.listView = new ListView(builder.context);
		builder.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		builder.listView.setAdapter(builder.listAdapter);
		builder.listView.setItemChecked(checkedIndex, true);
		builder.listView.setOnItemClickListener(builder.new ItemClickListener(listener));
		// The positive button is given a null label because a tap already confirms.
		builder.setPositiveButton((CharSequence) null, null);
	}

	public final void setValue(String value) {
		boolean changed = !TextUtils.equals(this.value, value);
		// The first call persists even an unchanged value; listeners are notified only on a real
		// change.
		if (changed || !valueSet) {
			this.value = value;
			valueSet = true;
			persistString(value);
			if (changed) {
				notifyChanged();
			}
		}
	}

	@Override
	public CharSequence getSummary() {
		// A summary of "Mode: %s" with entry "Fast" gives "Mode: Fast", while a summary of "Mode"
		// gives "Mode" and "Fast" on two lines. With no matching entry, the plain summary is
		// returned.
		final int entryIndex = findSelectedIndex();
		CharSequence entry = entryIndex >= 0 && entries != null ? entries[entryIndex] : null;
		if (entry == null) {
			return super.getSummary();
		}

		String summary = String.valueOf(super.getSummary());
		if (summary.contains("%s")) {
			return String.format(summary, entry);
		} else {
			return summary + "\n" + entry;
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Lets the title wrap instead of being cut to one line.
		TextView summaryView = (TextView) view.findViewById(android.R.id.title);
		if (summaryView != null) {
			summaryView.setSingleLine(false);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The value is applied only on a positive close with a valid index, and the change
		// listener can still veto it.
		if (positiveResult && selectedIndex >= 0 && entryValues != null) {
			String value = entryValues[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only this class's SavedState is unpacked; any other state goes straight to the base
		// class.
		if (state != null && state.getClass().equals(SavedState.class)) {
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			setValue(myState.value);
		} else {
			super.onRestoreInstanceState(state);
		}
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
		myState.value = value;
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the current value is the fallback if nothing has been persisted.
		setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
	}

	@Override
	public void setSummary(CharSequence summary) {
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
