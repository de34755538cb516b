/*
 * Runs when the undo delay ends and deletes the swiped arm through ScheduleAdapter.removeArm.
 */
package com.brirebex.eyescheduler;

final class UndoRunnable implements Runnable {
    final ScheduleAdapter adapter;
    final ScheduledArm arm;

    UndoRunnable(ScheduleAdapter _scheduleAdapter, ScheduledArm pArm) {
        adapter = _scheduleAdapter;
        arm = pArm;
    }

    @Override
    public final void run() {
        adapter.removeArm(arm);
    }
}
