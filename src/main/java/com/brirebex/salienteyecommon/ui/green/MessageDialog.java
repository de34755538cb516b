/*
 * A Dialog that places a given layout inside the shared salienteye_dlg frame. The frame has a
 * title, an optional icon and an optional close button, and spans the full display width. The
 * title, closeable flag and icon are fixed in the constructor and applied when setContentView(int)
 * inflates the frame. The View overloads bypass the frame and set the view directly.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.utils.AndroidUtils;

public class MessageDialog extends Dialog {

  int layoutResId;
  private CharSequence title;
  private boolean closeable;
  /**
   * -1 means no icon; setContentView then hides the icon view.
   */
  private int iconResId = -1;

  public MessageDialog(Context context, boolean closeable, CharSequence title){
    this(context, closeable, title, -1);
  }

  public MessageDialog(Context context, boolean closeable, CharSequence title, int iconResId) {
    super(context);

    // Requested here because window features must be set before any setContentView call.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    this.title = title;
    this.closeable = closeable;
    this.iconResId = iconResId;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }



  /**
   * The given layout is inflated into the frame's body, not used as the content view itself.
   * Passing false to inflate keeps it unattached, so it is added once, with MATCH_PARENT params.
   */
  public void setContentView(int layoutResId) {
    super.setContentView(R.layout.salienteye_dlg);
    this.layoutResId = layoutResId;
    FrameLayout body = (FrameLayout) findViewById(R.id.salienteyeDlgBody);
    final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(layoutResId, body,false);

    body.addView(view, params);
    TextView titleView = (TextView) findViewById(R.id.titleText);
    titleView.setText(title);

    final ImageView iconView =  (ImageView) findViewById(R.id.icon);
    if (iconResId != -1 ){
      iconView.setImageResource(iconResId);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.GONE);
    }

    final View closeButtonView = findViewById(R.id.close_btn);
    if (!closeable) {
      closeButtonView.setVisibility(View.GONE);
    } else {
      closeButtonView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Goes through cancel(), so a cancel listener fires before the dismiss.
          cancel();
        }
      });
    }

    int maxWidth = AndroidUtils.getDisplayMetrics(getContext()).widthPixels;

    // Width is forced to the full display width in pixels; height follows the content.
    getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
  }
}
