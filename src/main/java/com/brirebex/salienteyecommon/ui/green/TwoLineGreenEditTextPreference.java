/*
 * An edit-text preference whose summary is a format string filled with the current value and
 * prefixed by summaryPrefix2. It opens through BuilderDialogPreference's dialog. A single EditText
 * built in the constructor is moved into each dialog's edittext_container. A positive close passes
 * its text through the change listener to setValue, which persists it and notifies dependents when
 * emptiness flips. Non-persistent values survive state saves through SavedState.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;

public class TwoLineGreenEditTextPreference extends BuilderDialogPreference {
  private EditText editText;
  private String summaryFormat;
  public String value;


  public TwoLineGreenEditTextPreference(Context context) {
    this(context, null);
  }

  public TwoLineGreenEditTextPreference(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextPreferenceStyle);
  }

  public TwoLineGreenEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Built from the preference's own attrs, so EditText attributes in the preference XML apply to
    // it.
    this.editText = new EditText(context, attrs);
    this.editText.setId(android.R.id.edit);
    this.editText.setTextColor(ContextCompat.getColor(context, R.color.theme_editboxtext));
    this.editText.setEnabled(true);
    setDialogLayoutResource(R.layout.my_preference_dialog_edittext);
    // The XML summary becomes the format string that getSummary fills with the value.
    this.summaryFormat = ((String) super.getSummary());
  }

  @Override
  protected final void configureDialog(DialogBuilder builder) {
  }

  @Override
  public final void setSummaryPrefix(CharSequence prefix) {
    // Uses this class's summaryPrefix2, not the inherited summaryPrefix. It re-feeds the current
    // format without the old prefix so setSummary can prepend the new prefix.
    String format = summaryFormat == null ? null : summaryFormat.substring(summaryFormat.startsWith(summaryPrefix2.toString()) ? summaryPrefix2.length() : 0);
    summaryPrefix2 = prefix;
    setSummary(format);
  }

  CharSequence summaryPrefix2 = "";


  public final void setValue(String value) {
    // An empty value disables dependents, so a change from "" to "x" sends
    // notifyDependencyChange(false), and "x" to "y" sends nothing.
    boolean wasBlocking = shouldDisableDependents();
    this.value = value;
    persistString(value);
    boolean isBlocking = shouldDisableDependents();
    if (isBlocking != wasBlocking) {
      notifyDependencyChange(isBlocking);
    }
  }

  public CharSequence getSummary() {
    String text = this.value;
    // Example: format "Name: %s" with value "Bob" gives "Name: Bob". If either one is null, the
    // superclass summary is returned instead.
    return this.summaryFormat == null || text == null ? super.getSummary() : String.format(this.summaryFormat, text);
  }

  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    EditText editText = this.editText;
    editText.setText(this.value);

    ViewParent oldParent = editText.getParent();
    // The same EditText is reused by every dialog, so it must leave its old parent before it can
    // be added. Without an edittext_container, it stays detached.
    if (oldParent != view) {
      if (oldParent != null) {
        ((ViewGroup) oldParent).removeView(editText);
      }
      ViewGroup container = (ViewGroup) view.findViewById(R.id.edittext_container);
      if (container != null) {
        container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
  }

  protected void onBindView(View view) {
    super.onBindView(view);
    TextView titleView = (TextView) view.findViewById(android.R.id.title);
    if (titleView != null) {
      // Lets a long title wrap over two lines instead of being cut off.
      titleView.setSingleLine(false);
    }
  }

  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      String input = this.editText.getText().toString();
      // The change listener can veto the input, and then the value stays unchanged.
      if (callChangeListener(input)) {
        setValue(input);
      }
    }
  }

  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getString(index);
  }

  protected void onRestoreInstanceState(Parcelable state) {
    // Uses an exact class match, so any other state goes straight to the superclass.
    if ((state != null) && (state.getClass().equals(SavedState.class))) {
      SavedState myState = (SavedState) state;
      super.onRestoreInstanceState(myState.getSuperState());
      setValue(myState.value);
      return;
    }
    super.onRestoreInstanceState(state);
  }

  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // A persistent preference already holds its value in storage, so only non-persistent ones
    // carry it in the saved state.
    if (isPersistent()) {
      return superState;
    }
    SavedState myState = new SavedState(superState);
    myState.value = this.value;
    return myState;
  }

  protected void onSetInitialValue(boolean restore, Object defaultValue) {
    String firstValue;
    if (restore) {
      // The current value serves as the fallback when nothing has been persisted.
      firstValue = getPersistedString(this.value);
    } else {
      firstValue = (String) defaultValue;
    }

    setValue(firstValue);
  }

  /**
   * Never passed to the superclass. The prefixed text is only stored as summaryFormat for
   * getSummary, and null clears the format.
   */
  public void setSummary(CharSequence summary) {
    if (summary != null && summary.length() > 0){
      summary = TextUtils.concat(summaryPrefix2, summary);
    }

    if ((summary == null) && (summaryFormat != null)) {
      summaryFormat = null;
    } else if ((summary != null) && (!summary.equals(summaryFormat))) {
      summaryFormat = summary.toString();
    }
  }

  public boolean shouldDisableDependents() {
    return (TextUtils.isEmpty(this.value)) || (super.shouldDisableDependents());
  }


  static class SavedState
          extends Preference.BaseSavedState {
    /**
     * Rebuilds SavedState from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

      public TwoLineGreenEditTextPreference.SavedState createFromParcel(Parcel in) {
        return new TwoLineGreenEditTextPreference.SavedState(in);
      }

      public TwoLineGreenEditTextPreference.SavedState[] newArray(int size) {
        return new TwoLineGreenEditTextPreference.SavedState[size];
      }
    };
    String value;


    public SavedState(Parcel source) {
      super(source);
      // Reads in the same order writeToParcel writes: superclass state first, then the value
      // string.
      this.value = source.readString();
    }


    public SavedState(Parcelable superState) {
      super(superState);
    }


    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(this.value);
    }
  }
}
