/*
 * A long press on the clear key empties the whole entry, then invalidates the field, the key and
 * the overlay content so they redraw. Returning true consumes the long press.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class LongClickClearListener implements View.OnLongClickListener {
    final PasswordDisarmView owner;
    LongClickClearListener(PasswordDisarmView owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onLongClick(View view) {
        owner.passwordView.setText("");

        owner.passwordView.invalidate();
        view.invalidate();
        owner.contentView.invalidate();
        return true;
    }
}
