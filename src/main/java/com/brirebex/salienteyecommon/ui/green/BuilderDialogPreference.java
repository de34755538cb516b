/*
 * Drives a DialogPreference through a DialogBuilder-made AlertDialog2 instead of the framework
 * dialog. Subclasses fill in configureDialog. showDialog resets the result to negative, builds the
 * dialog with this object as the button listener, and shows it. A button click records which
 * button was pressed, and onDismiss turns that into onDialogClosed(positive). Summaries get a
 * settable prefix prepended.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.brirebex.ui.ClickInterceptor;
import com.brirebex.ui.SummaryPrefixSetter;

public abstract class BuilderDialogPreference extends DialogPreference implements SummaryPrefixSetter {

  CharSequence summaryPrefix = "";
  public BuilderDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BuilderDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }



  @Override
  public void setSummaryPrefix(CharSequence prefix) {
    summaryPrefix = prefix;
    // Re-sends the current summary through setSummary so the new prefix is prepended.
    setSummary(super.getSummary());
  }

  protected abstract void configureDialog(DialogBuilder dialogBuilder);

  @Override
  protected void onClick() {
    // A ClickInterceptor listener can claim the click, and then no dialog opens.
    if (getOnPreferenceClickListener() instanceof ClickInterceptor &&
            ((ClickInterceptor) getOnPreferenceClickListener()).interceptClick(this)){
      return;
    }
    super.onClick();
  }

  /**
   * Only records the button. Because autoDismiss is set in showDialog, the builder dismisses after
   * this, and onDismiss reports the result.
   */
  public void onClick(DialogInterface dialog, int which) {

    dialogResult = which;
  }

  /**
   * Relies on builder having been created first, which showDialog does before calling this.
   */
  protected View onCreateDialogView() {
    if (getDialogLayoutResource() == 0) {
      return null;
    }
    LayoutInflater inflater = LayoutInflater.from(builder.context);
    return inflater.inflate(getDialogLayoutResource(), null);
  }

  public void onDismiss(DialogInterface dialog) {
    this.dialog = null;
    // Any other result, including the reset value from showDialog, counts as negative.
    onDialogClosed(dialogResult == DialogInterface.BUTTON_POSITIVE);
  }

  /**
   * Empty or null summaries are passed through without the prefix, so a blank summary stays blank.
   */
  public void setSummary(CharSequence summary) {
    CharSequence newSum;
    if (summary != null && summary.length() > 0){
      newSum = TextUtils.concat(summaryPrefix, summary);
    } else {
      newSum = summary;
    }
    super.setSummary(newSum);
  }

  protected void showDialog(Bundle state) {
    Context context = getContext();

    this.dialogResult = DialogInterface.BUTTON_NEGATIVE;

    // A fresh builder is made on each show, so settings from an earlier dialog do not carry over.
    builder = new DialogBuilder(context);
    builder.title = getTitle();
    builder.setPositiveButton(getPositiveButtonText(), this);
    builder.setNegativeButton(getNegativeButtonText(), this);
    builder.autoDismiss = true;

    // A dialog layout, if any, replaces the plain message body.
    View contentView = onCreateDialogView();
    if (contentView != null) {
      onBindDialogView(contentView);
      builder.customView = contentView;
    } else {
      builder.message = getDialogMessage();
    }
    // Runs last, so subclasses can override any default set above.
    configureDialog(builder);

    Dialog dialog = builder.create();
    this.dialog = dialog;
    if (state != null) {
      dialog.onRestoreInstanceState(state);
    }
    // Set after create(), so it replaces the builder's dismissListener. AlertDialog2 still wraps
    // it, so its own callback keeps working.
    dialog.setOnDismissListener(this);
    dialog.show();
  }

  private DialogBuilder builder;
  private Dialog dialog;
  private int dialogResult;
}
