/*
 * Runs Runnables on the thread that called init, through a Handler, or on a background
 * LooperThread, and builds short stack descriptions for logging. Both static targets are set only
 * by init, so the post and unpost calls need init to run first. The main-thread calls return false
 * while the handler is still null.
 */
package com.ixbevo.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

	private static Handler mainHandler;
	private static LooperThread backgroundLooperThread;

	/**
	 * Skips the first three stack entries and joins up to maxLevel + 1 further ones as "method
	 * [line]". For example, maxLevel 2 gives entries 3, 4 and 5, and a negative maxLevel gives an
	 * empty string.
	 */
	public static String getStackTraceDescription( String separator, int maxLevel ) {
		StackTraceElement[] stTraces = Thread.currentThread().getStackTrace();
		if ( stTraces == null ) return null;

		StringBuilder txt = new StringBuilder();
		for ( int i = 3, firstTrace = 3; i < stTraces.length && (i - firstTrace) <= maxLevel; i++ ) {
			StackTraceElement t = stTraces[ i ];
			if ( i > firstTrace ) txt.append( separator );
			txt.append( t.getMethodName() ).append( " [" ).append( t.getLineNumber() ).append( "]" );
		}

		return txt.toString();
	}

	public static void init() {
		// A Handler built without a Looper argument binds to the calling thread's looper, so init
		// must be called on the main thread for the main-thread posts to land there.
		mainHandler = new Handler();
		backgroundLooperThread = new LooperThread();
		backgroundLooperThread.start();
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static boolean postInBackground( Runnable run ) {
		return backgroundLooperThread.post( run );
	}

	public static boolean postInBackgroundDelayed( Runnable run, long delayMillis ) {
		return backgroundLooperThread.postDelayed( run, delayMillis );
	}

	public static boolean postOnMainThread( Runnable run ) {
		return (run == null) || (mainHandler == null) ? false : mainHandler.post( run );
	}

	public static boolean postOnMainThreadDelayed( Runnable run, long delayMillis ) {
		return (run == null) || (mainHandler == null) ? false : mainHandler.postDelayed( run, delayMillis );
	}

	public static boolean runOrPostOnMainThread( Runnable run ) {
		// On the main thread the task runs at once, before this returns true.
		boolean ok = isMainThread();
		if ( ok )
			run.run();
		else
			ok = (mainHandler == null) ? false : mainHandler.post( run );

		return ok;
	}

	public static boolean unpostInBackground( Runnable run ) {
		return backgroundLooperThread.unpost( run );
	}

	public static boolean unpostOnMainThread( Runnable run ) {
		if ( (run == null) || (mainHandler == null) ) return false;
		boolean ok = true;
		try {
			mainHandler.removeCallbacks( run );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return ok;
	}

}
