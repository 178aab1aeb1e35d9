/*
 * Runs Runnables on three lazily created PausableExecutor pools: one for downloads, one for
 * low-priority work and one for small tasks. Each getter uses double-checked locking on a volatile
 * field. Each pool only logs a rejected task through Log.wtf.
 */
package com.ixbevo.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class Executor {

	private static final String TAG = "HKEJ";

	/**
	 * Passed as is to the download pool and halved, to 2, for the other two pools.
	 */
	public static final int ThreadPoolMaxSize = 4;

	/**
	 * Null tasks are ignored, and the Future returned by submit is discarded.
	 */
	public static void executeDownload(Runnable task) {
		if (task != null)
			getDownloadExecutor().submit(task);
	}

	public static void executeLowPriorityTask(Runnable task) {
		if (task != null)
			getLowPriorityExecutor().submit(task);
	}

	public static void executeSmallTask(Runnable task) {
		if (task != null)
			getSmallTaskExecutor().submit(task);
	}

	private static volatile PausableExecutor downloadExecutor;

	public static PausableExecutor getDownloadExecutor() {
		if (downloadExecutor == null) {
			// All three getters share the ThreadUtil.class lock rather than locking this class.
			synchronized (ThreadUtil.class) {
				if (downloadExecutor == null) {
					downloadExecutor = new PausableExecutor(ThreadPoolMaxSize, new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
							Log.wtf(TAG, "Rejected to execute task!");
						}
					});
				}
			}
		}
		return downloadExecutor;
	}

	private static volatile PausableExecutor lowPriorityDownloadExecutor;

	public static PausableExecutor getLowPriorityExecutor() {
		if (lowPriorityDownloadExecutor == null) {
			synchronized (ThreadUtil.class) {
				if (lowPriorityDownloadExecutor == null) {
					lowPriorityDownloadExecutor = new PausableExecutor(ThreadPoolMaxSize / 2, new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
							Log.wtf(TAG, "Rejected to execute task!");
						}
					});
				}
			}
		}
		return lowPriorityDownloadExecutor;
	}

	private static volatile PausableExecutor smallTaskExecutor;

	public static PausableExecutor getSmallTaskExecutor() {
		if (smallTaskExecutor == null) {
			synchronized (ThreadUtil.class) {
				if (smallTaskExecutor == null) {
					smallTaskExecutor = new PausableExecutor(ThreadPoolMaxSize / 2, new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
							Log.wtf(TAG, "Rejected to execute task!");
						}
					});
				}
			}
		}
		return smallTaskExecutor;
	}

}
