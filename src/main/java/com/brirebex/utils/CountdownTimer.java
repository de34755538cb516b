/*
 * Counts down once per second on a java.util.Timer thread. Each listener's onTick gets the
 * remaining count, and onFinish is called when the count reaches zero or stop is called. The
 * listeners lock guards the shared state. Removals made during notification are queued in
 * pendingRemoval and applied after the loop. Calling start again cancels the current timer and
 * restarts from the new value.
 */
package com.brirebex.utils;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public final class CountdownTimer
{
	Timer timer;
	LinkedList<TickListener> listeners=new LinkedList<TickListener>();
	boolean notifying=false;
	LinkedList<TickListener> pendingRemoval=new LinkedList<TickListener>();
	int countUntil=0;

	public final void addListener(TickListener listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	public final boolean removeListener(TickListener listener)
	{
		synchronized(listeners)
		{
			// While listeners are being notified the list is not changed. The listener is queued
			// instead, and true is returned even though it is still in the list.
			if (!notifying)
			{
				return listeners.remove(listener);
			}
			else
			{
				if (listeners.contains(listener) && !pendingRemoval.contains(listener)) pendingRemoval.add(listener);
				return true;
			}
		}
	}

	public final void start(int seconds)
	{
		synchronized(listeners)
		{
			if(timer!=null)
			{
				synchronized(listeners)
				{
					timer.cancel();
					timer.purge();
				}
			}
			timer=new Timer();
			countUntil=seconds;
			// The first tick comes after 1 ms. start(3) reports 3, 2, 1 and 0; then stop() calls
			// onFinish with 0, and the count drops to -1.
			timer.scheduleAtFixedRate(new TimerTask(){
				@Override
				public final void run()
				{
					synchronized(listeners)
					{
						notifying=true;
						for(TickListener listener : listeners)
						{
							listener.onTick(countUntil);
							// A listener that calls stop() sets timer to null, which ends this
							// loop early.
							if (timer==null) break;
						}
						notifying=false;
						listeners.removeAll(pendingRemoval);
						pendingRemoval.clear();
						if(countUntil<=0) stop();
						countUntil--;
					}
				}	
			},1,1000);
		}
	}

	public final void stop()
	{
		if(timer!=null)
		{
			// already stopping
			if(notifying && countUntil<=0) return;
			synchronized(listeners)
			{
				timer.cancel();
				timer.purge();
				timer=null;
				notifying=true;
				for(TickListener listener : listeners)
				{
					listener.onFinish(countUntil);
				}
				notifying=false;
				listeners.removeAll(pendingRemoval);
				pendingRemoval.clear();
			}
		}
	}
	
	public interface TickListener
	{
		public void onTick(int remaining);
		public void onFinish(int remaining);
	}
	
}
