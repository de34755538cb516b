/*
 * Binds a view to the alarm-enable preference: a tap toggles the alarm and a long press raises the
 * alarm volume. The view's selected flag mirrors the preference. applyState reads the preference
 * into the view, onClick writes both, and each can show a status text through the notifier.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.view.View;

import com.brirebex.salienteye.AlarmSoundPlayer;
import com.brirebex.salienteye.R;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

public final class AlarmButton implements AlertOptionListener
{
    TextToast statusNotifier;
    View view;
    boolean initialized = true;
    Activity activity;

    public AlarmButton(Activity activity, View view, TextToast statusNotifier)
    {
        this.view = view;
        this.view.setOnClickListener(this);
        this.view.setOnLongClickListener(this);
        this.statusNotifier = statusNotifier;
        this.activity = activity;
        // Syncs the view with the stored preference silently, because showText is false.
        applyState(false);
    }

    @Override
    public final void applyState(boolean showText)
    {
        boolean oldState = view.isSelected();
        // Defaults to true, so the alarm counts as on when no value has been stored.
        boolean alarmOn = PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true);
        view.setSelected(alarmOn);
        view.invalidate();
        // Text appears only when asked for and when the selection actually changed, so re-applying
        // an unchanged state shows nothing.
        if (showText && (statusNotifier != null) && (oldState != view.isSelected())) {
            statusNotifier.showText(view.isSelected() ? activity.getString(R.string.alarm_on) :
                    activity.getString(R.string.alarm_off));
        }
    }

    @Override
    public final void onClick(View v)
    {
        // The current selection decides the new value, and the view and the preference are written
        // together so they stay equal.
        if (v.isSelected()) {
            v.setSelected(false);
            PrefsHelper.setBoolean(R.string.preference_alarm_enable, false);
        } else {
            v.setSelected(true);
            PrefsHelper.setBoolean(R.string.preference_alarm_enable, true);

        }

        Analytics.logEvent("_UA_soundAlarm_Btn_Click",
                new String[]{"switch_to", view.isSelected() ? "on" : "off"});

        if (view.isSelected()) {
            statusNotifier.showText(activity.getString(R.string.alarm_on));
        } else {
            // Turning off replaces the current text in the disabled-message color, while turning
            // on just shows the text.
            statusNotifier.replaceText(activity.getString(R.string.alarm_off),
                    UtilsApplication.getAppContext().getResources().getColor(R.color.disabled_msg_text));
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        AlarmSoundPlayer.raiseVolume();
        // Returning true consumes the long press, so Android does not also deliver a click.
        return true;
    }
}
