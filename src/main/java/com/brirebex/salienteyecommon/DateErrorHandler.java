/*
 * Android Handler that, on message 0, shows an error dialog saying the device date and time must
 * be set correctly, with a button that opens the system date settings. Other message codes are
 * ignored. Message 0 is what TimeCheckThread sends through TimeClient.handler when the clock check
 * fails.
 */
package com.brirebex.salienteyecommon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brirebex.salienteyecommon.ui.green.DialogBuilder;

public final class DateErrorHandler extends Handler
{
    protected Context context;

    public DateErrorHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (msg.what == 0) {
            DialogBuilder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.setTitle(R.string.error);
            dialogBuilder.setMessage(R.string.date_and_time_must_be_set_correctly);
            dialogBuilder.setPositiveButton(R.string.go_to_time_settings, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Uses the context given to the constructor, so the handler needs a context
                    // able to show dialogs and start activities.
                    DateErrorHandler.this.context.startActivity(new Intent("android.settings.DATE_SETTINGS"));
                }
            });
            dialogBuilder.show(null);
        }
    }
}
