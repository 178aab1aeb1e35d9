/*
 * Wraps a task so it can be queued through ThreadUtil on a background thread or the main thread,
 * while recording whether it is pending and when it is due. Each post method first calls unpost,
 * which cancels through ThreadUtil and clears that state. run clears the state again after main
 * returns or throws.
 */
package com.ixbevo.util;

abstract public class DelayedRunnable implements Runnable {

	/**
	 * Due time in epoch milliseconds, or 0 when nothing is pending or ThreadUtil refused the post.
	 */
	long fireDate = 0;

	boolean isScheduled = false;

	public synchronized boolean isScheduled() {
		return isScheduled;
	}

	abstract public void main();

	// Post on background thread
	public synchronized void postInBackgroundDelayed(long delay) {
		this.unpost();
		this.isScheduled = ThreadUtil.postInBackgroundDelayed(this, delay);
		this.fireDate = this.isScheduled ? System.currentTimeMillis() + delay : 0;
	}

	// Post on main thread, run on main thread
	public synchronized void postOnMainThread() {
		this.unpost();
		this.isScheduled = ThreadUtil.postOnMainThread(this);
		this.fireDate = this.isScheduled ? System.currentTimeMillis() : 0;
	}

	public synchronized void postOnMainThreadDelayed(long delay) {
		this.unpost();
		this.isScheduled = ThreadUtil.postOnMainThreadDelayed(this, delay);
		this.fireDate = this.isScheduled ? System.currentTimeMillis() + delay : 0;
	}

	@Override
	public final void run() {
		try {
			this.main();

		} finally {
			synchronized (this) {
				this.isScheduled = false;
				this.fireDate = 0;
			}
		}
	}

	public synchronized void runOrPostOnMainThread() {
		this.unpost();
		this.isScheduled = ThreadUtil.runOrPostOnMainThread(this);
		this.fireDate = this.isScheduled ? System.currentTimeMillis() : 0;
	}

	public synchronized void unpost() {
		ThreadUtil.unpostOnMainThread(this);
		ThreadUtil.unpostInBackground(this);
		this.isScheduled = false;
		this.fireDate = 0;
	}

}
