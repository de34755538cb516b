/*
 * Builds and shows AlertDialog2 instances from the dialog_alert layout: a header with title,
 * optional icon and close button, and a body, then positive, neutral and negative buttons.
 * create() fills the body with the custom view if set, otherwise the list, otherwise a TextView
 * holding the message. It then binds the buttons and the cancel and dismiss settings. show() calls
 * create() and then showSafely only on the main thread, and turns any failure into a null result.
 * The static showMessage helpers post a simple OK dialog onto an activity's UI thread.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirebex.salienteyecommon.R;
import com.brirebex.ui.ListViewHeightHelper;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.UtilsApplication;

/**
 * Set fields or call the setters, then call create() or show(). Listeners read the dialog field
 * at click time, so they act on the most recently created dialog.
 */
public class DialogBuilder {

  private static final String LOG_TAG = "b";
  private CharSequence negativeText;
  private DialogInterface.OnClickListener negativeListener;
  private CharSequence neutralText;
  private CharSequence positiveText;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener neutralListener;

  public DialogInterface.OnDismissListener dismissListener;
  public CharSequence message;
  public CharSequence title;
  public DialogInterface.OnCancelListener cancelListener;

  public int iconResId = -1;
  public int textSize = -1;
  public View customView = null;
  public boolean cancelable = true;
  public boolean showCloseButton = false;
  public boolean canceledOnTouchOutside = false;

  public boolean wrapInScroll = false;
  public int gravity = Gravity.START;
  /**
   * When false, a button that has a listener calls only that listener and leaves the dialog open.
   */
  public boolean autoDismiss = true; //if true, then dismiss on any button click or item click


  public AlertDialog2 dialog;

  /**
   * The title defaults to the app name and the text color to the theme dialog color; both can be
   * overwritten before create().
   */
  public DialogBuilder(Context context) {
    this.context = context;

    this.textColor = ContextCompat.getColor(context, R.color.theme_dlgtext);
    this.title = context.getString(R.string.app_name);
  }

  ListView listView;
  ArrayAdapter<CharSequence> listAdapter;

  /**
   * A null text hides the button entirely (GONE). Without autoDismiss, a button that has no
   * listener still dismisses through ButtonClickListener, so it is never left inert.
   */
  private void setButton(int buttonId, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
    Button button = (Button) this.dialog.findViewById(buttonId);
    if (text == null) {
      button.setVisibility(View.GONE);
    } else {
      button.setText(text);

      View.OnClickListener buttonListener;
      if (!autoDismiss && listener != null) {
        buttonListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onClick(dialog, which);
          }
        };
      } else {
        buttonListener = new ButtonClickListener(listener, which);
      }
      button.setOnClickListener(buttonListener);
      button.postInvalidate();
    }
  }


  /**
   * An item click with no listener just dismisses. With a listener, it reports the clicked
   * position as the "which" value, then dismisses only if autoDismiss is set.
   */
  final class ItemClickListener implements AdapterView.OnItemClickListener {

    private DialogInterface.OnClickListener listener;

    public ItemClickListener(DialogInterface.OnClickListener listener) {
      this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

      if (listener == null) {
        dialog.dismiss();
      } else {
        listener.onClick(dialog, position);
        if (autoDismiss) {
          dialog.dismiss();
        }
      }
    }
  }

  /**
   * Always dismisses after calling the optional listener. It passes the DialogInterface BUTTON_*
   * constant, not the view id.
   */
  final class ButtonClickListener implements View.OnClickListener {
    private DialogInterface.OnClickListener listener;
    int which;

    public ButtonClickListener(DialogInterface.OnClickListener listener, int which) {
      this.listener = listener;
      this.which = which;
    }


    public void onClick(View v) {
      if (this.listener != null)
        this.listener.onClick(dialog, this.which);
      dialog.dismiss();
    }
  }

  /**
   * Must run after setContentView, since it looks up views in the dialog_alert layout.
   */
  private void bindHeader() {
    TextView titleView = (TextView) this.dialog.findViewById(R.id.titleText);
    View closeView = this.dialog.findViewById(R.id.close_btn);
    ImageView iconView = (ImageView) this.dialog.findViewById(R.id.icon);

    titleView.setText(this.title);
    if (this.showCloseButton) {
      closeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // cancel() rather than dismiss(), so the cancel listener runs as well as the dismiss
          // listener.
          dialog.cancel();
        }
      });
    } else {
      // INVISIBLE keeps the close button's space, so the title layout does not shift.
      closeView.setVisibility(View.INVISIBLE);
    }

    // The default of -1 fails this test, so the icon keeps the visibility the layout gives it.
    if (this.iconResId > 0) {
      iconView.setVisibility(View.VISIBLE);
      iconView.setImageResource(this.iconResId);
    }
  }


  public static void showMessage(final Activity activity, int messageResId) {
    showMessageOnUiThread(activity, activity.getString(messageResId));
  }

  public static void showMessage(final Activity activity, final String message) {
    showMessageOnUiThread(activity, message);
  }

  private static void showMessageOnUiThread(final Activity activity, final String message) {
    // A constant false, so the OK button always gets a null listener and simply dismisses the
    // dialog.
    final boolean finishOnOk = false;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.message = message;

        if (finishOnOk) {
          builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              activity.finish();
            }
          });
        } else {
          builder.setNeutralButton(android.R.string.ok, null);
        }
        builder.show(null);
      }
    });
  }

  /**
   * Off the main thread, it logs an error and returns null without creating anything. Any
   * exception from create or show is logged and shown as a toast, and null is returned. The
   * Monitor is notified only along the showSafely path.
   */
  public AlertDialog2 show(final Monitor onDoneCallback){
    AlertDialog2 dlg = null;
    try {

      if (Looper.myLooper() != Looper.getMainLooper()) {
        Analytics.logError("er_showDlg", "showDlgOffUI. msg='" + this.message + "'", LOG_TAG);
      } else {

        dlg = this.create();
        dlg.showSafely(onDoneCallback);
      }
    } catch (Exception e) {
      Analytics.logException("ex_showDlg", e);
      Toast.makeText(UtilsApplication.getAppContext(), "Dialog error \n" + e.getMessage(), Toast.LENGTH_SHORT).show();
      dlg = null;
    }

    return dlg;
  }

  public final AlertDialog2 create() {
    // A new AlertDialog2 is made on each call, and the dialog field is replaced, so the listeners
    // from setButton and ItemClickListener act on this newest dialog.
    this.dialog = new AlertDialog2(this.context);
    // Must come before setContentView, which Android requires for window features.
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    this.dialog.setContentView(R.layout.dialog_alert);
    // Hardware volume keys adjust media volume while the dialog has focus.
    this.dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    bindHeader();

    FrameLayout content = (FrameLayout) this.dialog.findViewById(R.id.alert_body);
    if (this.customView != null) {

      // Unless wrapInScroll is set, replaces dlg_scroll in its parent with alert_body_pLayout, at
      // the same index and with the same layout params.
      if (!wrapInScroll) {
        ViewGroup contentParent = (ViewGroup) this.dialog.findViewById(R.id.alert_body_pLayout);
        ScrollView sv = (ScrollView) this.dialog.findViewById(R.id.dlg_scroll);
        ViewGroup oldParent = (ViewGroup) sv.getParent();
        if (contentParent != null && oldParent != null && sv != null) {
          ViewGroup.LayoutParams svLp = sv.getLayoutParams();
          int idx = oldParent.indexOfChild(sv);
          sv.removeAllViews();
          oldParent.removeView(sv);
          oldParent.addView(contentParent, idx, svLp);
        }
      }
      // When wrapInScroll is set, the custom view sits inside the scroll view; otherwise it lays
      // itself out without scrolling.
      content.addView(this.customView);
    } else if (this.listView != null) {
      Log.i(LOG_TAG, "putting list");
      content.addView(this.listView);
      // List views are sized to their content rather than filling the body.
      ListViewHeightHelper.fitHeightToContent(this.listView);

    } else {

      TextView messageView = new TextView(this.context);
      messageView.setId(android.R.id.message);
      messageView.setText(this.message);
      messageView.setTextColor(this.textColor);
      messageView.setLinksClickable(true);
      // Makes links in the message tappable.
      messageView.setMovementMethod(LinkMovementMethod.getInstance());
      messageView.setBackgroundColor(Color.TRANSPARENT);

      if (this.textSize > 0) {
        // setTextSize(float) uses sp units.
        messageView.setTextSize(this.textSize);
      } else {
        float defaultTextSize = 20.f;
        messageView.setTextSize(defaultTextSize);

        DisplayMetrics metrics = AndroidUtils.getDisplayMetrics(this.context);
        // Worked example: on a 320-pixel-tall display with a 200-character message, the size drops
        // from 20 to 16; a 100-character message keeps 20.
        if (metrics.heightPixels < 400 && this.message.length() > 150) {
          defaultTextSize = 16.f;
          messageView.setTextSize(defaultTextSize);
        }
      }

      messageView.setGravity(gravity);
      messageView.setPadding(5, 15, 5, 15);

      content.addView(messageView);
    }

    setButton(R.id.alert_pos, this.positiveText, this.positiveListener, DialogInterface.BUTTON_POSITIVE);
    setButton(R.id.alert_neut, this.neutralText, this.neutralListener, DialogInterface.BUTTON_NEUTRAL);
    setButton(R.id.alert_neg, this.negativeText, this.negativeListener, DialogInterface.BUTTON_NEGATIVE);

    // The dismiss listener goes through AlertDialog2's wrapper, which also notifies the showSafely
    // callback.
    this.dialog.setOnCancelListener(this.cancelListener);
    this.dialog.setOnDismissListener(this.dismissListener);
    this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
    this.dialog.setCancelable(this.cancelable);
    return this.dialog;
  }

  public int textColor;
  Context context;


  public final DialogBuilder setMessage(int resId) {
    this.message = this.context.getText(resId);
    return this;
  }

  /**
   * getText keeps any styling from the string resource, while the button setters use getString and
   * so get plain text.
   */
  public final DialogBuilder setTitle(int resId) {
    this.title = this.context.getText(resId);
    return this;
  }

  public final DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
    setPositiveButton(this.context.getResources().getString(resId), listener);
    return this;
  }

  public final DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.positiveText = text;
    this.positiveListener = listener;
    return this;
  }

  private DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.neutralText = text;
    this.neutralListener = listener;
    return this;
  }

  public final DialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
    setNeutralButton(this.context.getResources().getString(resId), listener);
    return this;
  }

  public final DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.negativeText = text;
    this.negativeListener = listener;
    return this;
  }

  public final DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
    setNegativeButton(this.context.getResources().getString(resId), listener);
    return this;
  }


}
