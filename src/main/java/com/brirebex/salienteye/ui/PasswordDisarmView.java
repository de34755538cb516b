/*
 * A keypad overlay for the disarm password. Each digit key appends to the shown entry, and as soon
 * as the entry equals the stored password the text turns green and the listener's onDisarm is
 * called. The clear key removes one character, a long press on it clears everything, and the back
 * key removes one character and then calls onCancel. The layout follows the activity's
 * orientation, and contentView is invalidated after key events so the overlay redraws.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PrefsHelper;

public class PasswordDisarmView extends OverlayView {
    public static final String TAG = "f";
    TextView passwordView;
    /**
     * Read once in initViews; an empty value makes any digit press disarm.
     */
    String password;
    PasswordListener listener;

    public PasswordDisarmView(final Activity activity, final PasswordListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected final int getLayoutResId() {
        // A null activity or portrait orientation selects the portrait layout; every other
        // orientation gets the horizontal one.
        if (activity != null && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.activity_disarm_password_horizontal;
        } else {
            return R.layout.activity_disarm_password;
        }
    }

    @Override
    protected final void initViews() {
        passwordView = (TextView) activity.findViewById(R.id.textView_pass);
        Button b0 = (Button) activity.findViewById(R.id.Button0);
        Button b1 = (Button) activity.findViewById(R.id.Button1);
        Button b2 = (Button) activity.findViewById(R.id.Button2);
        Button b3 = (Button) activity.findViewById(R.id.Button3);
        Button b4 = (Button) activity.findViewById(R.id.Button4);
        Button b5 = (Button) activity.findViewById(R.id.Button5);
        Button b6 = (Button) activity.findViewById(R.id.Button6);
        Button b7 = (Button) activity.findViewById(R.id.Button7);
        Button b8 = (Button) activity.findViewById(R.id.Button8);
        Button b9 = (Button) activity.findViewById(R.id.Button9);
        Button bClr = (Button) activity.findViewById(R.id.ButtonClr);
        Button bBak = (Button) activity.findViewById(R.id.ButtonBack);
        // One listener serves all twelve keys for both click and touch, and onClick tells them
        // apart by id or label.
        final KeypadListener keyListener = new KeypadListener();
        b0.setOnClickListener(keyListener);
        b1.setOnClickListener(keyListener);
        b2.setOnClickListener(keyListener);
        b3.setOnClickListener(keyListener);
        b4.setOnClickListener(keyListener);
        b5.setOnClickListener(keyListener);
        b6.setOnClickListener(keyListener);
        b7.setOnClickListener(keyListener);
        b8.setOnClickListener(keyListener);
        b9.setOnClickListener(keyListener);
        bBak.setOnClickListener(keyListener);
        bClr.setOnClickListener(keyListener);

        b0.setOnTouchListener(keyListener);
        b1.setOnTouchListener(keyListener);
        b2.setOnTouchListener(keyListener);
        b3.setOnTouchListener(keyListener);
        b4.setOnTouchListener(keyListener);
        b5.setOnTouchListener(keyListener);
        b6.setOnTouchListener(keyListener);
        b7.setOnTouchListener(keyListener);
        b8.setOnTouchListener(keyListener);
        b9.setOnTouchListener(keyListener);
        bBak.setOnTouchListener(keyListener);
        bClr.setOnTouchListener(keyListener);
        bClr.setOnLongClickListener(new LongClickClearListener(this));

        // Read at setup, so a later change to the preference is not seen until initViews runs
        // again.
        password = PrefsHelper.getString2(R.string.preference_disarm_password, "");

        passwordView.setText("");
    }
    public void onBack() {
        // Removes only the last character before cancelling; it does not clear the whole entry.
        onClr();
        listener.onCancel();
    }
    public void onClr() {
        // Drops the last character, e.g. "1234" becomes "123", and does nothing when the entry is
        // empty.
        if (passwordView.length() > 0) {
            passwordView.setText(passwordView.getText().subSequence(0, passwordView.length() - 1));
            contentView.invalidate();
        }
    }

    public final class KeypadListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public final void onClick(View view) {
            if (view instanceof Button) {
                Button button = (Button) view;
                // A key counts as clear by its id, by the literal label "clr", or by the localized
                // short label; back is matched the same way.
                if (button.getId() == R.id.ButtonClr || button.getText().equals("clr")
                        || button.getText().equals(activity.getString(R.string.clear_button_short))) {
                    onClr();
                } else if (button.getId() == R.id.ButtonBack || button.getText().equals("back")
                        || button.getText().equals(activity.getString(R.string.back_button_short))) {
                    onBack();
                } else {
                    // Every other button appends its own label, so each digit key's text must be
                    // its digit.
                    passwordView.append(button.getText());
                    passwordView.invalidate();
                    // Checked after every key. With "1234" stored, disarm fires on the fourth
                    // digit only for an exact match, and any wrong key keeps the entry longer than
                    // the password until it is cleared. With an empty stored password, every digit
                    // press calls onDisarm.
                    if ((password.equals(""))
                            || password.equals(passwordView.getText().toString())) {
                        passwordView.setTextColor(Color.GREEN);
                        listener.onDisarm("from disarm pannel");
                    }
                }
            }
            contentView.invalidate();
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Returning false lets click and long-click handling still proceed; the invalidate
            // redraws the pressed state.
            contentView.invalidate();
            return false;
        }
    }
    /**
     * onDisarm receives a reason string; onCancel is called from onBack.
     */
    public interface PasswordListener {
        void onDisarm(String reason);
        void onCancel();
    }

}
