/*
 * Popup screen that creates or edits one ScheduledArm, starting from a JSON extra or a fresh
 * default. The user picks start and stop times, the active flag and repeat days through dialogs,
 * and each change is written to the in-memory schedule and shown again through refreshViews.
 * Nothing is stored until onOK inserts or updates the row in ScheduleDatabase and schedules or
 * cancels its alarms through AlarmScheduler. The result code tells the caller what happened: 51
 * new and active, 52 new and inactive, 53 edited and active, 54 edited and inactive, 55 deleted.
 */
package com.brirebex.eyescheduler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.Analytics;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Popup activity to set or edit a weekly repeating schedule
 */
public class SetScheduleActivity extends PopUpActivity implements View.OnClickListener {

    CheckedTextView activeCheck;
    /**
     * A negative id marks a schedule not yet in the database: onOK inserts it and the delete
     * button stays hidden.
     */
    private ScheduledArm schedule;
    TextView startTimeView;
    TextView stopTimeView;
    TextView repeatView;
    ScheduleDatabase scheduleStore = new ScheduleDatabase(this);
    /**
     * Lets only one time or day dialog open at a time; setStart, setStop and setDays clear it, and
     * their dialogs set it back on dismiss, confirm or cancel.
     */
    boolean canOpenDialog = true;
    /**
     * Working copy of the days being edited in the day dialog, copied into the schedule only when
     * that dialog's OK is pressed.
     */
    Set<String> selectedDays;

    /** Keys for days - do not localize */
    final String[] dayKeys = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupPopupWithOrigin(savedInstanceState, R.layout.activity_set_schedule, this.getString(R.string.se_schedule_title), R.drawable.schedule_idle, PopupOrigin.Right);
        schedule = new ScheduledArm();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("scheduledRun")) {
            // If the JSON fails to parse, the default schedule created above is kept, so the
            // screen opens as a new schedule.
            try {
                String jsonArm = extras.getString("scheduledRun");
                schedule = new ScheduledArm(jsonArm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            schedule = new ScheduledArm();
        }

        activeCheck = (CheckedTextView) findViewById(R.id.activeCheckText);
        startTimeView = (TextView) findViewById(R.id.startTime);
        stopTimeView = (TextView) findViewById(R.id.stopTime);
        repeatView = (TextView) findViewById(R.id.repeatContent);

        // Only schedules that already have a stored id offer deletion.
        if (schedule.id >= 0 ){
            findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
        }

        refreshViews();

        canOpenDialog = true;
    }

    private void showTimePicker(final boolean isStart) {
        int hour;
        int minute;
        // Stored values are minutes since midnight, so 605 opens the picker at 10:05.
        hour = (isStart?schedule.startMinutes:schedule.stopMinutes)/60;
        minute = (isStart?schedule.startMinutes:schedule.stopMinutes)%60;
        // The final true argument shows the picker in 24-hour mode.
        TimePickerDialog picker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (isStart) {
                    schedule.startMinutes = hourOfDay * 60 + minute;
                    // Start and stop are never left equal; setting start to 480 while stop is 480
                    // moves start to 479, and start 0 with stop 0 moves start to 1439.
                    if (schedule.stopMinutes == schedule.startMinutes) {
                        schedule.startMinutes = (schedule.startMinutes + 1439) % 1440;
                    }
                } else {
                    schedule.stopMinutes = hourOfDay * 60 + minute;
                    // A stop equal to start is pushed one minute later, wrapping past midnight:
                    // start 480 with stop 480 becomes 481, and start 1439 with stop 1439 becomes
                    // 0.
                    if (schedule.stopMinutes == schedule.startMinutes) {
                        schedule.stopMinutes = (schedule.stopMinutes + 1) % 1440;
                    }
                }
                refreshViews();
            }
        }, hour, minute, true);
        picker.setTitle(isStart?R.string.start_time:R.string.stop_time);
        // Tapping outside does not close the picker, so the user must choose set or cancel.
        picker.setCanceledOnTouchOutside(false);
        // Dismiss fires after both a set and a cancel, so this one listener is enough to re-enable
        // dialogs.
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canOpenDialog = true;
            }
        });
        picker.show();
    }

    /**
     * Copies every schedule field into the views; each edit calls it so the screen matches the
     * in-memory schedule.
     */
    private void refreshViews() {
        activeCheck.setText(R.string.active);
        activeCheck.setChecked(schedule.active);
        startTimeView.setText(ScheduledArm.formatMinutes(schedule.startMinutes));
        stopTimeView.setText(schedule.formatStopTime(this));
        repeatView.setText(schedule.describeDays(this));
    }


    public void deleteItem(View view){
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.delete_schedule_run)
                .setMessage(R.string.delete_this_schedule_run_q)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a schedule with a positive id is removed from the database and has
                        // its alarms cancelled; otherwise the screen just closes with no result
                        // set.
                        if (schedule.id > 0){
                            scheduleStore.deleteArm(schedule);
                            new AlarmScheduler(SetScheduleActivity.this).cancelSchedule(schedule);
                            setResult(55);
                        }
                        finish();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show(null);
    }


    public void onCancel(View v) {
        finish();
    }

    public void onOK(final View v) {
        // When permissions are still missing, the helper is given a callback that re-runs onOK,
        // and this call returns without saving.
        boolean permitted = com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(this, PermissionHelper.getAllPermissions(this), new Runnable() {
            @Override
            public void run() {
                onOK(v);
            }
        }, null);
        if (!permitted){
            return;
        }
        try {
            if (schedule.id < 0) {
                ContentValues values = ScheduleDatabase.buildValues(schedule);
                // SQLiteDatabase.insert returns the new row id, or -1 on error, which keeps the
                // screen open with an error toast.
                long ret = scheduleStore.getDatabase().insert("scheduled_arms", null, values);
                if (ret >= 0) {
                    // Storing the row id turns this into a saved schedule, so later alarm calls
                    // can identify it.
                    schedule.id = ret;
                }
                if (ret == -1) {
                    Toast.makeText(this, "ERROR , Item not saved", Toast.LENGTH_LONG).show();
                    return;
                }
                if (schedule.active) {
                    new AlarmScheduler(this).scheduleAlarms(schedule);
                    Toast.makeText(this, R.string.schedule_added, Toast.LENGTH_LONG).show();
                    setResult(51);
                } else {
                    setResult(52);
                }
            } else {
                scheduleStore.saveArm(schedule);
                AlarmScheduler alarmScheduler =new AlarmScheduler(this);
                // Old alarms are cancelled before rescheduling, so changed times leave no stale
                // alarms, and an inactive schedule ends with none.
                alarmScheduler.cancelSchedule(schedule);
                if (schedule.active) {
                    alarmScheduler.scheduleAlarms(schedule);
                }
                if (schedule.active) {
                    setResult(53);
                } else {
                    setResult(54);
                }
            }
            finish();
        } catch (Exception e) {
            Analytics.logException("er_sched_not_saved", e);
            e.printStackTrace();
            Toast.makeText(this, "ERROR , Item not saved", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Ignored while another dialog is open; otherwise it blocks further dialogs until the picker
     * is dismissed.
     */
    public void setStart(View v) {
        if (!canOpenDialog) {
            return;
        }
        canOpenDialog = false;
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        showTimePicker(true);
    }

    public void setStop(View v) {
        if (!canOpenDialog) {
            return;
        }
        canOpenDialog = false;
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        showTimePicker(false);
    }

    /**
     * The cast assumes v is the active CheckedTextView; the new state goes straight into the
     * schedule, unlike day changes, which wait for the dialog's OK.
     */
    public void toggleActive(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        boolean newActive = !activeCheck.isChecked();
        ((CheckedTextView) v).setChecked(newActive);
        schedule.active = newActive;
    }

	public void setDays(View v) {
		if (!canOpenDialog) {
			return;
		}
		canOpenDialog = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.repeat);
		// Index i in both arrays stands for dayKeys[i], from Sun at 0 to Sat at 6, so a tap's
		// position maps straight back to a day key.
		CharSequence[] days = new CharSequence[7];
		boolean[] checkedItems = new boolean[7];
		for (int i = 0; i < 7; i++) {
			days[i] = DayUtils.localizedShortDay(dayKeys[i], this);
			checkedItems[i] = schedule.days.contains(dayKeys[i]);
		}
		// Editing a copy means Cancel or Back leaves schedule.days unchanged.
		selectedDays = new HashSet<String>(schedule.days);
		builder.setMultiChoiceItems(days, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					selectedDays.add(dayKeys[which]);
				} else {
                    selectedDays.remove(dayKeys[which]);
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                schedule.setDays(selectedDays);
                refreshViews();
                canOpenDialog = true;
            }
        });
        // Covers Back or a tap outside, which close the dialog without pressing either button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canOpenDialog = true;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canOpenDialog = true;
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
    }
}
