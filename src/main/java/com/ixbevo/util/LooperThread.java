package com.ixbevo.util;

import android.os.Handler;
import android.os.Looper;

/**
 * This class implements a thread with a message looper for us to support 
 * message-based thread communication. 
 * The thread terminates when its looper is stopped by quit().
 *
 */
public class LooperThread extends Thread {

	
	private Handler handler;
	
	private Looper looper;
	
	/**
	 * For this flag to be meaningful, it must be set with mutex handling, 
	 * i.e. in a synchronized block.
	 */
	private boolean terminated;
	
	
	public synchronized Handler getHandler() {
		// Blocks until run() has prepared the looper; after quit() the handler stays null.
		if ((handler == null) && (! terminated)) {
			Looper looper = getLooper();
			if (looper != null) {
				handler = new Handler(looper);
			}
		}
		return handler;
	}

	public Looper getLooper() {
		synchronized (this) {
			// Wait for looper to be set, or for signal of termination.
			while ((looper == null) && (! terminated)) {
				try {
					// Woken by notifyAll() in run() or quit(); an interrupt is ignored and the
					// loop re-checks, so this returns only once the looper is set or the thread is
					// terminated.
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return looper;
	}
	
	/**
	 * Enqueue a runnable to be executed by the looper.
	 * This method will make call to getHandler() to ensure that all 
	 * the necessary instances are created.
	 * 
	 * @param r	runnable to execute.
	 * 
	 * @return	see Handler.post()
	 */
	public boolean post(Runnable r) {
		boolean posted = false;
		if (r != null) {
			Handler h = getHandler();
			if (h != null) {
				posted = h.post(r);
			}
		}
		return posted;
	}
	
	public boolean postDelayed(Runnable r, long delayMillis) {
		boolean posted = false;
		if (r != null) {
			Handler h = getHandler();
			if (h != null) {
				posted = h.postDelayed(r, delayMillis);
			}
		}
		return posted;	
	}

	public synchronized void quit() {
		terminated = true;
		// Null when run() has not stored the looper yet; terminated then stops run() from storing
		// it.
		if (looper != null) {
			// Quiting it will make the run() method return as well.
			looper.quit();		
		}
		// Releases threads waiting in getLooper() so they return null instead of blocking.
		notifyAll();
	}
	
	@Override
	public void run() {
		Looper.prepare();	// Prepare for message queue.
		synchronized (this) {
			// In case this thread is quitted before it is executed.
			if (! terminated) {	
				looper = Looper.myLooper();
			}
			notifyAll();
		}
		if (looper == null) return;	// Quit before it ran.
		
		// Create the Handler instance associated with the looper of this thread.
		getHandler();
		
		Looper.loop();	// Enter dispatching loop.
	}
	
	public boolean unpost(Runnable r) {
		boolean removed = false;
		if (r != null) {
			Handler h = getHandler();
			if (h != null) {
				h.removeCallbacks(r);
				// True only means a handler existed; it says nothing about whether r was queued.
				removed = true;
			}
		}
		return removed;
	}

}
