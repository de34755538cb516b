/*
 * Shows stored schedule arms in a RecyclerView and holds the state behind swipe-to-delete with
 * undo. arms holds the rows on screen. pendingUndo marks rows that were swiped away but are not
 * yet deleted; these bind as a red strip with an undo button. pendingRunnables and handler hold
 * the delayed UndoRunnable that SwipeToDeleteCallback posts. Undo cancels that runnable and
 * restores the row. If the runnable runs instead, removeArm deletes the arm from the list, the
 * database and the alarm schedule. Toggling the active box saves the arm and schedules or cancels
 * its alarms through the host's AlarmScheduler.
 */
package com.brirebex.eyescheduler;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirebex.salienteye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ScheduleAdapter extends RecyclerView.Adapter {
    private static final String TAG = "f";

    public ScheduleAdapter(SchedulesActivity pSchedulesActivity) {
        host = pSchedulesActivity;
        database = pSchedulesActivity.getScheduleStore();
    }

    ScheduleDatabase database = null;
    List<ScheduledArm> arms = new ArrayList<>();
    /**
     * Arms swiped away and waiting out the undo delay. They are matched by identity, because
     * ScheduledArm does not override equals; the same holds for the pendingRunnables keys.
     */
    List<ScheduledArm> pendingUndo = new ArrayList<>();

    private SchedulesActivity host;

    /**
     * Bound to the Looper of the thread that builds the adapter; delayed deletions are posted
     * here.
     */
    android.os.Handler handler = new android.os.Handler();

    /**
     * The runnable posted for each pending arm, kept so that undo can remove it before it runs.
     */
    HashMap<ScheduledArm, Runnable> pendingRunnables = new HashMap<>();

    /**
     * When false, a swipe deletes at once with no undo step.
     */
    boolean undoEnabled = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder _h = (ItemViewHolder) holder;

        final ScheduledArm _arm = arms.get(position);

        // Recycled holders arrive in either state, so each branch resets every visibility,
        // background and listener it relies on.
        if (pendingUndo.contains(_arm)) {
            _h.itemView.setBackgroundColor(ContextCompat.getColor(host, R.color.transparentRed));
            _h.detailsContainer.setVisibility(View.GONE);
            _h.titleView.setVisibility(View.VISIBLE);
            _h.undoButton.setVisibility(View.VISIBLE);
            _h.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View pView) {
                    // Stops the delayed delete, then redraws the row in its normal state at its
                    // current index.
                    Runnable _pendingRunnable = pendingRunnables.get(_arm);
                    pendingRunnables.remove(_arm);
                    if (_pendingRunnable != null) handler.removeCallbacks(_pendingRunnable);
                    pendingUndo.remove(_arm);
                    notifyItemChanged(arms.indexOf(_arm));
                }
            });
        } else {
            _h.undoButton.setVisibility(View.GONE);
            _h.undoButton.setOnClickListener(null);
            _h.itemView.setBackgroundColor(0);
            _h.titleView.setVisibility(View.GONE);
            _h.detailsContainer.setVisibility(View.VISIBLE);

            final CheckBox _activeCB = (CheckBox) _h.detailsContainer.findViewById(R.id.checkBox_alarm_active);
            _activeCB.setChecked(_arm.active);
            _activeCB.setTag(position);

            _activeCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View pView) {
                    final CheckBox _c = (CheckBox) pView;
                    // The arm object is changed before saving. A failed save only shows a toast,
                    // and the alarms are still updated from the new value.
                    _arm.active = _c.isChecked();
                    try {
                        database.saveArm(_arm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(host, "Error saving changes. if this error persists please contact Salient Eye support", Toast.LENGTH_LONG).show();
                    }

                    // Turning an arm on schedules it and refreshes the host's list. Turning it off
                    // only cancels its alarms.
                    if (_c.isChecked()) {
                        host.alarmScheduler.scheduleAlarms(_arm);
                        host.refreshSchedules();
                    } else {
                        host.alarmScheduler.cancelSchedule(_arm);
                    }
                }
            });

            _h.detailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View pView) {
                    // Blocks a second tap from opening the editor twice. The next bind sets the
                    // click listener again, which makes the view clickable again.
                    pView.setClickable(false);
                    pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    final Intent intent = new Intent(host, SetScheduleActivity.class);
                    try {
                        // The editor receives the arm as JSON under scheduledRun; if serializing
                        // fails, it starts without the extra. Its result comes back to the host
                        // under request code 767984.
                        intent.putExtra("scheduledRun", _arm.toJson().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    host.startActivityForResult(intent, 767984);
                }
            });

            final TextView _timeTv = (TextView) _h.detailsContainer.findViewById(R.id.textView_alarm_time);
            // Shows text such as "08:00 - 16:00", with the next-day text after the stop time when
            // the run spans midnight.
            _timeTv.setText(
                    String.format("%s - %s",
                            ScheduledArm.formatMinutes(_arm.startMinutes),
                            _arm.formatStopTime(host)
                    )
            );

            final TextView _daysTv = (TextView) _h.detailsContainer.findViewById(R.id.textView_alarm_days);
            _daysTv.setText(_arm.describeDays(host));
        }
    }

    @Override
    public int getItemCount() {
        return arms.size();
    }

    /**
     * Null is ignored. The arm leaves pendingUndo and the list, with a removal animation. Only
     * arms with a positive id, which came from a stored row, are deleted from the database and
     * have their alarms cancelled.
     */
    public final void removeArm(ScheduledArm pArm) {
        if (pArm == null) return;
        if (pendingUndo.contains(pArm)) {
            pendingUndo.remove(pArm);
        }
        if (arms.contains(pArm)) {
            final int _index = arms.indexOf(pArm);
            arms.remove(_index);
            notifyItemRemoved(_index);
        }
        if (pArm.id > 0)
        {
            database.deleteArm(pArm);
            host.alarmScheduler.cancelSchedule(pArm);
        }
    }

    /**
     * Inflates sched_item and caches its title, undo button and details container.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        Button undoButton;

        LinearLayout detailsContainer;

        public ItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sched_item, parent, false));
            titleView = (TextView) itemView.findViewById(R.id.title_text_view);
            undoButton = (Button) itemView.findViewById(R.id.undo_button);
            detailsContainer = (LinearLayout) itemView.findViewById(R.id.item_details_container);
        }
    }
}
