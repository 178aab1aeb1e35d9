package com.ixbevo.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of a fixed number of threads with an unbounded queue (see Executor).
 */
public class PausableExecutor extends ThreadPoolExecutor {
	public PausableExecutor(int threads, RejectedExecutionHandler handler) {
		super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), handler);
	}
}
