/*
 * Lets a schedule row be swiped left to delete it through ScheduleAdapter; rows are never dragged.
 * While the finger is down, it paints a red strip and a delete icon behind the row. A completed
 * swipe either marks the arm pending undo and posts an UndoRunnable for five seconds, or, with
 * undo off, removes the arm at once. Rows already pending undo cannot be swiped again.
 */
package com.brirebex.eyescheduler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.brirebex.salienteye.R;

public final class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    SchedulesActivity host;

    Drawable background;
    Drawable deleteIcon;
    int iconPadding;
    boolean initialized;

    public SwipeToDeleteCallback(SchedulesActivity pSchedulesActivity) {
        // No drag directions, and left is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        host = pSchedulesActivity;
    }

    @Override
    public final int getSwipeDirs(RecyclerView pRV, RecyclerView.ViewHolder pViewHolder) {
        int _swipeDirs = super.getSwipeDirs(pRV, pViewHolder);
        int _position = pViewHolder.getAdapterPosition();
        // A row being removed or animated has no adapter position and is not swiped.
        if (_position == RecyclerView.NO_POSITION) return 0;
        ScheduleAdapter _adapter = (ScheduleAdapter) host.recyclerView.getAdapter();
        // Swiping is blocked for pending rows only while undo is on.
        if (_adapter.undoEnabled) {
            ScheduledArm _arm = _adapter.arms.get(_position);
            // items waiting for undo cannot be swiped again
            if (_adapter.pendingUndo.contains(_arm)) return 0;
        }
        return _swipeDirs;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        // skip view holders that no longer have an adapter position
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // The drawables are built on the first draw from the host's resources, and the icon is
        // tinted white.
        if (!initialized) {
            background = new ColorDrawable(ContextCompat.getColor(host, R.color.transparentRed));
            deleteIcon = ContextCompat.getDrawable(host, android.R.drawable.ic_menu_delete);
            deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // Padding in pixels, since setBounds works in pixels.
            iconPadding = 16;
            initialized = true;
        }

        if (isCurrentlyActive) {
            // draw red background
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // draw delete icon
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = deleteIcon.getIntrinsicWidth();
            int intrinsicHeight = deleteIcon.getIntrinsicHeight();

            int xMarkLeft = itemView.getRight() - iconPadding - intrinsicWidth;
            int xMarkRight = itemView.getRight() - iconPadding;
            // Centers the icon vertically: a 100 px row and a 48 px icon give a top of row top +
            // 26.
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

            deleteIcon.draw(c);
        }

        // The default drawing then shifts the row itself by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder pViewHolder, RecyclerView.ViewHolder pViewHolder1) {
        // Dragging is not enabled, so every move is refused.
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder pViewHolder, int pDirection) {
        int _swipedPosition = pViewHolder.getAdapterPosition();
        ScheduleAdapter _adapter = (ScheduleAdapter) host.recyclerView.getAdapter();
        if (_adapter.undoEnabled) {
            final ScheduledArm _arm = _adapter.arms.get(_swipedPosition);
            // A second swipe on an arm already pending does not post another runnable.
            if (!_adapter.pendingUndo.contains(_arm)) {
                _adapter.pendingUndo.add(_arm);
                _adapter.notifyItemChanged(_swipedPosition);
                UndoRunnable _pendingRunnable = new UndoRunnable(_adapter, _arm);
                // After 5000 ms the runnable deletes the arm unless undo removed it first. It is
                // kept in pendingRunnables so that undo can find it.
                _adapter.handler.postDelayed(_pendingRunnable, 5000);
                _adapter.pendingRunnables.put(_arm, _pendingRunnable);
            }
        } else {
            _adapter.removeArm(_adapter.arms.get(_swipedPosition));
        }
    }
}
