package com.brirebex.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

// use this to display user-readable messages
// each message displays for a minimum time based on its length
// queued messages are shown one after another


public final class TextToast
{
	final class Message
	{
		protected  String text;
		protected int color;

		public Message(String text, int color)
		{
			this.text = text;
			this.color = color;
		}
	}


	protected             long                lastShown    = Stopwatch.nowMillis();
	protected             Runnable            nextRunnable = null;
	protected TextView view;
	protected             Queue<Message> messages     = new LinkedList<Message>();
	public int defaultColor = 0xFF99CC00;


	public TextToast(TextView view)
	{
		this.view    = view;
	}


	public final String getText()
	{
		return view.getText().toString();
	}


	public final void     showText(String text)
	{
		replaceText(text, defaultColor);
	}


	/**
	 * Drops every queued message, so only this one will be shown.
	 */
	public final void replaceText(String text, int color)
	{
		// cancel current queue
		messages.clear();
		messages.add(new Message(text, color));
		scheduleNext();
	}


	// load user's next message
	protected final void scheduleNext()
	{
		// Cancels the pending runnable so that two runnables never poll the queue in turn.
		if (nextRunnable != null)
			view.removeCallbacks(nextRunnable);
		nextRunnable = new Runnable()
		{
			@Override
			public final void run()
			{
				final Message message = messages.poll();

				// The queue is empty, so the text is cleared, which lets enqueueText send the next
				// message at once.
				if (message == null)
				{
					view.setText("");
					view.setVisibility(View.INVISIBLE);
				}
				else
				{
					view.setTextColor(message.color);
					view.setText(message.text);
					// Empty text hides the view but still holds it for the base 500 ms.
					view.setVisibility(TextUtils.isEmpty(message.text) ? View.INVISIBLE : View.VISIBLE);
					lastShown = Stopwatch.nowMillis();
					// note view.getText() is now different
					nextRunnable = new ScheduleNextRunnable(TextToast.this);
					view.postDelayed(nextRunnable, getDisplayDuration(message.text));
				}
			}
		};
		// do on ui thread!
		view.post(nextRunnable);
	}


	public final void enqueueText(String text, int color)
	{
		messages.add(new Message(text, color));

		// Only the sole queued message needs a kick. Otherwise an already posted
		// ScheduleNextRunnable polls it when the current message expires.
		if (messages.size() == 1)
		{
			final long duration = getDisplayDuration(view.getText());

			if (view.getText().length() == 0)
			{
				// no message
				// send it right away
				scheduleNext();
			}
			else if (Stopwatch.nowMillis() - lastShown > duration)
			{
				// pending message has expired. send it.
				scheduleNext();
			}
		}
	}


	public final void clear()
	{
		showText("");
	}


	/**
	 * 80 ms per character plus 500 ms. For example, 10 characters show for 1300 ms.
	 */
	private static long getDisplayDuration(CharSequence message)
	{
		return 80 * message.length() + 500L;
	}

}
