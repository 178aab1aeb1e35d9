/*
 * Base activity that logs each lifecycle callback with the runtime class name and reports
 * foreground changes to the analytics library. Subclasses that override these callbacks must call
 * super to keep both the logging and the reporting.
 */
package com.ixbevo.express.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.comscore.Analytics;
import com.ixbevo.util.Log;

@SuppressLint("Registered")
public class EJActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getClass() gives the concrete subclass, so each log line names the screen that is
		// actually running.
		Log.i("Activity onCreate " + getClass().getName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Activity onDestroy " + getClass().getName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The foreground exit is reported in onPause and the entry in onResume, so each visible
		// stretch is bracketed by that pair.
		Log.i("Activity OnPause " + getClass().getName());
		
		//comScore
		Analytics.notifyExitForeground();
		//end comScore
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Activity onResume " + getClass().getName());
		
		//comScore
		Analytics.notifyEnterForeground();
		//end comScore
	}
		
	@Override
    protected void onStart() {
        super.onStart();
        Log.i("Activity onStart " + getClass().getName());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Activity onStop " + getClass().getName());
    }

}
