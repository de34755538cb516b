/*
 * Adapts a Runnable to a dialog dismiss listener, running it each time the attached dialog is
 * dismissed.
 */
package com.brirebex.salienteyecommon.ui;

import android.content.DialogInterface;

final class DismissRunnableListener implements DialogInterface.OnDismissListener {
    final Runnable runnable;

    DismissRunnableListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.runnable.run();
    }
}
