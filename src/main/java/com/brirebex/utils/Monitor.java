/*
 * Lets threads block in awaitSignal until another thread calls notifyWaiters.
 */
package com.brirebex.utils;

public class Monitor {
	public synchronized void notifyWaiters() {
		notifyAll();
	}

	public final synchronized void awaitSignal() {
		try {
			wait();
		} catch (InterruptedException e) {
		}
	}
}
