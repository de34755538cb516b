/*
 * A yes/no wizard step asking whether to enable the alarm sound. Yes stores the alarm preference
 * as true and selects the sound toggle. No stores false and deselects it. Both then advance. The
 * sound button and a link inside the question text each play a sample through one lazily created
 * player, whose alarm duration is set to 4000 ms.
 */
package com.brirebex.salienteye.ui.wizard;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brirebex.salienteye.AlarmSoundPlayer;
import com.brirebex.salienteye.R;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

class SoundAlarmStep extends YesNoStep {

    private static final String TAG = SoundAlarmStep.class.getSimpleName();
    AlarmSoundPlayer alarm = null;

    public SoundAlarmStep(WizardActivity activity) {
        // Passing the sound button and fader ties this step to the sound indicator, which
        // configureScreen lights.
        super(activity, R.string.wizard_alarm_question, activity.soundButton, activity.soundFader);
        stepIndicator = this.activity.soundFader;
    }

    @Override
    public String getName() {
        return "sound_alarm";
    }

    @Override
    public boolean handleClick(View v) {
        if (v.getId() == R.id.soundButtonNew) {
            Analytics.logEvent("UA_SOUND_ALARM_WIZARD_ITEM_CLICK", "item", "sound button");
            playAlarm();
            return true;
        } else {
            return super.handleClick(v);
        }
    }

    @Override
    public void onNo() {
        PrefsHelper.setBoolean(com.brirebex.salienteye.R.string.preference_alarm_enable, false);
        // Disable sound in general
        activity.soundButton.setSelected(false);
        activity.goNext();
    }

    public void playAlarm() {
        // The player is created on the first play and reused for every later click.
        if (alarm == null) {
            alarm = new AlarmSoundPlayer();
            alarm.alarmDuration = 4000L;
        }
        // Volume is raised on every play, not only on the first.
        AlarmSoundPlayer.raiseVolume();
        alarm.startAlarm();
    }

    @Override
    public void onYes() {
        PrefsHelper.setBoolean(com.brirebex.salienteye.R.string.preference_alarm_enable, true);
        // Enable sound in general
        toggleButton.setSelected(true);
        activity.goNext();
    }

    @Override
    public void configureScreen() {
        super.configureScreen();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("UA_SOUND_ALARM_WIZARD_ITEM_CLICK", "item", "loud alarm text");
                playAlarm();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                int wizardTextColor = activity.getResources().getColor(R.color.theme_dlgtitletext);
                ds.setColor(wizardTextColor);
            }
        };

        // The question string is formatted with the link text, and only that substring becomes
        // clickable.
        setLinkText(R.id.wizard_text_view, R.string.wizard_alarm_question_linktext, R.string.wizard_alarm_question, clickableSpan);
    }
}
