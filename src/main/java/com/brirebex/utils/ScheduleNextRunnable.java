package com.brirebex.utils;

// shows the next queued message of a TextToast
final class ScheduleNextRunnable implements Runnable
{
	final TextToast textToast;


	ScheduleNextRunnable(TextToast textToast)
	{
		this.textToast = textToast;
	}


	/**
	 * Cancels any still-pending runnable and posts the next poll.
	 */
	@Override
	public final void run()
	{
		textToast.scheduleNext();
	}

}
