/*
 * Base activity for dialog-styled screens. A subclass calls setupPopup or setupPopupWithOrigin
 * from its own onCreate in place of super.onCreate, because the setup method runs the base
 * onCreate itself. The setup method picks the slide animation for the chosen edge, installs the
 * shared dialog frame and inflates the subclass layout into its body. It then sets the title and
 * optional icon and routes the close button to closeDialog.
 */
package com.brirebex.salienteyecommon.ui.green;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.utils.BaseActivity;

public class PopUpActivity extends BaseActivity {

	/**
	 * Each origin pairs the enter animation for this popup (from) with the exit animation for the
	 * activity underneath (to), as passed to overridePendingTransition.
	 */
	public enum PopupOrigin {
		Left(R.anim.slide_from_left, R.anim.slide_to_right),
		Right(R.anim.slide_from_right, R.anim.slide_to_left),
		Top(R.anim.slide_from_top, R.anim.slide_to_bottom);

		public int from, to;

		PopupOrigin(int from, int to) {
			this.from = from;
			this.to = to;
		}
	}

	protected TextView titleView;
	protected FrameLayout bodyLayout;
	private ImageView iconView;
	private ImageView closeButton;

	protected final void setupPopup(Bundle savedInstanceState, int contentLayoutId, String title, int iconId) {
		setupPopupWithOrigin(savedInstanceState, contentLayoutId, title, iconId, PopupOrigin.Top);
	}

	protected final void setupPopupWithOrigin(Bundle savedInstanceState, int contentLayoutId, String title, int iconId, PopupOrigin origin) {
		// The transition is set before the base onCreate runs.
		overridePendingTransition(origin.from, origin.to);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.salienteye_dlg);

		//Getting a reference to all the views
		iconView = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.titleText);
		closeButton = (ImageView) findViewById(R.id.close_btn);
		bodyLayout = (FrameLayout) findViewById(R.id.salienteyeDlgBody);

		//Add the provided content view to the dialog body
		LayoutInflater.from(this).inflate(contentLayoutId, bodyLayout);

		//Setting the texts
		titleView.setText(title);
		// Resource ids are positive, so 0 or a negative id means no icon, and the icon view keeps
		// the visibility the layout gives it.
		if (iconId > 0) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(iconId);
		}

		//Setting the callbacks
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	/**
	 * Subclasses can override this to run work before closing; the default just finishes the
	 * activity.
	 */
	protected void closeDialog() {
		finish();
	}

}
