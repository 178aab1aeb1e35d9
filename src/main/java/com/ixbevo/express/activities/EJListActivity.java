/*
 * ListActivity counterpart of the logging base activity. It logs each lifecycle callback with the
 * runtime class name and makes no analytics calls.
 */
package com.ixbevo.express.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixbevo.util.Log;

@SuppressLint("Registered")
public class EJListActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is restored, the log names the class of the saved-state Bundle. On a
		// fresh start it names this activity's own class.
		if (savedInstanceState != null) {
			Log.i("Activity onCreate " + savedInstanceState.getClass().getName());
		}
		else {
			Log.i("Activity onCreate " + getClass().getName());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Activity onDestroy " + getClass().getName());
	}
	
	@Override
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        super.onListItemClick(listview, view, position, id);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Activity OnPause " + getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Activity onResume " + getClass().getName());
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
