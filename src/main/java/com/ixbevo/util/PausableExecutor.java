package com.ixbevo.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size pool; pause() holds back tasks that have not started until resume().
 */
public class PausableExecutor extends ThreadPoolExecutor {
	private boolean paused;

	public PausableExecutor(int threads, RejectedExecutionHandler handler) {
		super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), handler);
	}

	@Override
	protected synchronized void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		while (paused) {
			try {
				wait();
			} catch (InterruptedException e) {
				t.interrupt();
			}
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}
}
