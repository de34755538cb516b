/*
 * Shows the stored schedules in a swipe-to-delete list inside a popup that opens from the right.
 * Each resume reloads the arms from a lazily created ScheduleDatabase into the ScheduleAdapter and
 * takes a screen-dim wake lock. Each pause first runs any removals the adapter still has queued on
 * its handler, then releases that lock. An item decoration paints a colored band over the gap that
 * opens while rows slide after a removal, and adding a schedule goes through SetScheduleActivity
 * for a result.
 */
package com.brirebex.eyescheduler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchedulesActivity extends PopUpActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    ScheduleAdapter adapter;
    AlarmScheduler alarmScheduler = null;
    private ScheduleDatabase scheduleStore;
    /**
     * Held from onResume until onPause, and null whenever this activity holds no lock.
     */
    protected PowerManager.WakeLock wakeLock = null;

    /**
     * Creates the database on first use and returns the same instance after that.
     */
    public final ScheduleDatabase getScheduleStore() {
        if (scheduleStore == null) {
            scheduleStore = new ScheduleDatabase(this);
        }
        return scheduleStore;
    }

    protected void refreshSchedules() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers the request code that onAdd uses, and of its results only codes 51 and 53
        // lead to refreshSchedules.
        if (requestCode == 767984) {
            if (resultCode == 51 || resultCode == 53) refreshSchedules();
        }
    }

    public void onAdd(View view) {
        Intent intent = new Intent(this, SetScheduleActivity.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivityForResult(intent, 767984);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the popup from the saved state, layout, title string and icon, with the right
        // edge as its origin.
        super.setupPopupWithOrigin(savedInstanceState, R.layout.schedules_activity, getString(R.string.scheduler_title), R.drawable.schedule_idle, PopUpActivity.PopupOrigin.Right);

        //  -- set up recycler view --
        recyclerView = this.findViewById(R.id.recycler_view);

        adapter = new ScheduleAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on item changes.
        recyclerView.setHasFixedSize(true);

        // --- swipe features ---

        SwipeToDeleteCallback swipeCallback = new SwipeToDeleteCallback(this);
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeCallback);
        // Attaching the helper lets SwipeToDeleteCallback receive swipe gestures on the list's
        // rows.
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The decoration relies on view translation, which exists from Honeycomb on, so older
        // systems get no band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Set up the ItemDecoration
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                Drawable background;
                boolean initialized;

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
                {
                    // The drawable needs a Context for its color lookup, so it is built on the
                    // first draw and reused after that.
                    if(!initialized)
                    {
                        background =  new ColorDrawable(ContextCompat.getColor(SchedulesActivity.this, R.color.transparentRed));
                        initialized = true;
                    }

                    // The band is drawn only while the item animator runs, that is, while rows
                    // slide to close the gap left by a removed row.
                    if (parent.getItemAnimator().isRunning())
                    {
                        View lastViewComingDown = null;
                        View firstViewComingUp = null;

                        // first, we find the views that are animating
                        int left = 0;
                        int right = parent.getWidth();

                        int top = 0;
                        int bottom = 0;

                        int childCount = parent.getLayoutManager().getChildCount();
                        // In layout order, the last child with a negative Y translation is the
                        // lowest row still sliding down, and the first with a positive one is the
                        // highest row still sliding up. Rows at rest are skipped.
                        for (int i = 0; i < childCount; i++)
                        {
                            View child = parent.getLayoutManager().getChildAt(i);
                            if (child.getTranslationY() < 0)
                            {
                                // view is coming down
                                lastViewComingDown = child;
                            }
                            else if (child.getTranslationY() > 0)
                            {
                                // view is coming up
                                if (firstViewComingUp == null)
                                {
                                    firstViewComingUp = child;
                                }
                            }
                        }

                        // Example: a row laid out with bottom 300 but translated by -100 is drawn
                        // ending at 200. A row laid out at top 400 and translated by +100 is drawn
                        // starting at 500. The band therefore covers 200 to 500, the gap as it
                        // currently looks.
                        if(lastViewComingDown != null && firstViewComingUp != null)
                        {
                            // views are coming down AND going up to fill the void
                            top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                            bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                        }
                        else if (lastViewComingDown != null)
                        {
                            // views are going down to fill the void
                            top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                            bottom = lastViewComingDown.getBottom();
                        }
                        else if(firstViewComingUp != null)
                        {
                            // views are coming up to fill the void
                            top = firstViewComingUp.getTop();
                            bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                        }

                        // If neither kind of row was found, top and bottom stay 0 and the band is
                        // empty; it always spans the full width.
                        background.setBounds(left, top, right, bottom);
                        background.draw(c);

                    }

                    super.onDraw(c, parent, state);
                }
            };
            recyclerView.addItemDecoration(itemDecoration); // handle background under removed item
        }
		
		alarmScheduler = new AlarmScheduler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	
    @Override
	public void onPause() {
        // run the pending removals now instead of later
        Iterator<Map.Entry<ScheduledArm, Runnable>> iterator = adapter.pendingRunnables.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ScheduledArm, Runnable> entry = iterator.next();
            adapter.handler.removeCallbacks(entry.getValue());
            adapter.removeArm(entry.getKey());
            iterator.remove();
        }

        // Pairs with the acquire in onResume, so the screen may turn off once the activity is
        // paused.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

		super.onPause();
	}

    @Override
    public void onResume() {

        super.onResume();

        // load and set data
        final List<ScheduledArm> list = getScheduleStore().loadArms();

        // The adapter's list is replaced rather than merged, so exactly what the store returns is
        // shown.
        adapter.arms = list;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

                // Both explanatory text views show only when there are no schedules; otherwise
                // they are hidden but keep their space.
                int vis = list.size() == 0 ? View.VISIBLE : View.INVISIBLE;

                SchedulesActivity.this.findViewById(R.id.no_sched_textview).setVisibility(vis);
                SchedulesActivity.this.findViewById(R.id.sched_explanation_textview).setVisibility(vis);
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Releases a lock left from an earlier resume before a new one is taken, so at most one
        // lock is held.
        if (wakeLock != null) wakeLock.release();

        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "se:Power wakelook");
        // With no timeout, the lock keeps the screen on, possibly dimmed, until onPause releases
        // it.
        wakeLock.acquire();
    }

}
