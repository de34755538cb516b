/*
 * Offers to set a disarm password and, when the offer is accepted, collects one. performCheck
 * shows the suggestion only when no password of at least four characters is stored, suggestions
 * are switched on and the user has not opted out; otherwise it notifies the monitor at once. The
 * suggestion dialog is shown without the monitor, so its buttons notify the monitor themselves.
 * The one exception is the set button, which passes the monitor on to the password dialog.
 * Cancelling either dialog adds alert code 128.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.AlertDialog2;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;

public final class DisarmPasswordCheck extends AlertCheck {
	/**
	 * A stored value shorter than four characters, such as "abc", counts as no password.
	 */
	public static boolean hasDisarmPassword() {
		String s = PrefsHelper.getString2(R.string.preference_disarm_password, "");
		return s.length() >= 4;
	}
	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		// suggest_code defaults to off, so the prompt appears only after it has been set to true.
		if(ctx != null && hasDisarmPassword() == false && PrefsHelper.getBoolean2(R.string.suggest_code, false) 
				&& (PrefsHelper.getBoolean2(R.string.dont_suggest_code, false) == false))
		{
			suggestSetPassword(ctx, scheduler);
			return;
		}
        if(scheduler != null){
        	scheduler.notifyWaiters();
        }
	}
	public final void showSetPasswordDialog(final Context ctx, final Monitor scheduler) {
        final DialogBuilder bld = new DialogBuilder(ctx);
        bld.setTitle(R.string.title_disarm_password);
        bld.setMessage(R.string.disarm_password_set_message);
        bld.iconResId = R.drawable.lock;
        final LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(R.layout.disarm_password_set_dialog,null);
        final EditText inp = (EditText) layout.findViewById(R.id.dissarm_password_dialog_input);
        final TextView notice = (TextView) layout.findViewById(R.id.dissarm_password_dialog_notice);
        bld.customView = layout;
        bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dlg, final int sumthin) {
            	// Stores the typed text as it is; an empty entry passes the length rule and leaves
            	// hasDisarmPassword false afterwards.
            	PrefsHelper.setString(R.string.preference_disarm_password, inp.getText().toString());
            	state.reset();
            }
        });
        bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dlg, final int sumthin) {
            	// Declining keeps the check unclean with alert code 128, the same as cancelling
            	// the dialog below.
            	state.addAlert(128);
            }
        });
        bld.cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dlg) {
            	state.addAlert(128);
			}
		};
        final AlertDialog2 dlg = bld.create();
        inp.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
				// Lengths 1 to 3 disable OK and show the notice in red; a length of 0 or of 4 and
				// more enables OK. Clearing the field, e.g. from "ab" to "", therefore makes OK
				// usable again.
				if(s.length() > 3 || s.length() == 0)
				{
					dlg.findViewById(R.id.alert_pos).setEnabled(true);
					notice.setText(R.string.disarm_password_notice);
					notice.setTextColor(ctx.getResources().getColor(R.color.theme_dlgtext));
				}
				else
				{
					dlg.findViewById(R.id.alert_pos).setEnabled(false);
					notice.setText(R.string.disarm_password_bad_message);
					notice.setTextColor(Color.RED);
				}
			}
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}
        });
        inp.setOnEditorActionListener(new TextView.OnEditorActionListener() {        	
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            	// Pressing Done clicks OK only while OK is enabled; returning false also leaves
            	// the action to the default handling.
            	if( actionId == EditorInfo.IME_ACTION_DONE)
            	{
            		final Button button = (Button) dlg.findViewById(R.id.alert_pos);
            		if(button.isEnabled())
            		{
            			button.performClick();
            		}
            	}
            	return false;
            }        	
        });        
		dlg.showSafely(scheduler);
		// The watcher fires only on text changes, so OK is disabled here to start with, and an
		// untouched empty field can't be confirmed.
		dlg.findViewById(R.id.alert_pos).setEnabled(false);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	public final void suggestSetPassword(final Context ctx, final Monitor scheduler) {
		// The opt-out is read again here because this public method can be called without
		// performCheck's test.
		if(PrefsHelper.getBoolean2(R.string.dont_suggest_code,false))
		{
	        if(scheduler != null){
	        	scheduler.notifyWaiters();
	        }
			return;
		}
        final DialogBuilder bld = new DialogBuilder(ctx);
        final View layout = LayoutInflater.from(ctx).inflate(R.layout.dialog_news, null);
        final TextView news = (TextView) layout.findViewById(R.id.news_text);
        news.setText(R.string.recommend_disarm_password_set_message);
        final CheckBox show = (CheckBox) layout.findViewById(R.id.news_checkbox);
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
		    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		    	// The opt-out is written on each toggle, before any button is pressed, so it
		    	// sticks even if the dialog is then cancelled.
		    	PrefsHelper.setBoolean(R.string.dont_suggest_code, isChecked);
		    } 
		});
        
        bld.customView = layout;
        bld.setTitle(R.string.title_disarm_password);
        bld.iconResId = R.drawable.lock;
        bld.canceledOnTouchOutside = false;
        bld.setPositiveButton(R.string.set_password, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dlg, final int sumthin) {
            	// The monitor is passed on instead of notified, so the wait in runAll is left to
            	// the password dialog.
            	showSetPasswordDialog(ctx, scheduler);
            	dlg.dismiss();
            }
        });
        bld.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dlg, final int sumthin) {
            	// Postponing notifies without adding an alert, so the check stays clean.
            	if(scheduler != null){
            		scheduler.notifyWaiters();
            	}
                dlg.dismiss();
            }
        });
        bld.cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dlg) {
            	state.addAlert(128);
            	if(scheduler != null){
            		scheduler.notifyWaiters();
            	}
                dlg.dismiss();
			}
		};
        bld.wrapInScroll = true;
        // Shown with no monitor, so the handlers above carry the notification.
        bld.show(null);
	}
}
