/*
 * Turns Wi-Fi handling on through GeneralHelper, shows a non-cancelable progress dialog, and then
 * blocks a background thread until a Wi-Fi connection is reported or ten seconds pass.
 * onPreExecute registers the private receiver, and doInBackground waits on the shared lock. The
 * receiver notifies that lock once the active network is a connected Wi-Fi network. onPostExecute
 * unregisters the receiver, dismisses the dialog and calls doInPostExecute, which subclasses can
 * override to continue once Wi-Fi is up or the wait has timed out.
 */
package com.dradalor.lutronhome.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dradalor.lutronhomeplus.R;

public class EnableWifiTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "EnableWifiTask";
	/**
	 * Upper bound in milliseconds on how long doInBackground waits for the receiver's notify.
	 */
	private static final int TIMEOUT = 10000;
	
	private final Context context;
	private Dialog dialog;
	
	/**
	 * Monitor shared by the background wait and the receiver; both must synchronize on this same
	 * object.
	 */
	private final Object lock = new Object();
	private final WifiEnabledMonitor monitor = new WifiEnabledMonitor();

	public EnableWifiTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		
        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.add_systems_enabling_wifi);
        dialog.show();
        dialog.setCancelable(false);
        
        GeneralHelper.enableWifi(false);
    	
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here on the UI thread so that connectivity broadcasts are already being
        // delivered while doInBackground waits.
        context.registerReceiver(monitor, intentFilter);
        
		Log.d(TAG, "onPreExecute done");
	}

	@Override
	protected Void doInBackground(Void... arg0) {
    
		synchronized (lock) {
			try {
				Log.d(TAG, "doInBackground going to wait");
				// Returns when the receiver calls notify or when TIMEOUT expires; both cases lead
				// on to onPostExecute in the same way.
				lock.wait(TIMEOUT);
				Log.d(TAG, "doInBackground done waiting");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		try {
			// Throws IllegalArgumentException if the receiver is not registered on this context;
			// that case is logged instead of ending the task.
			context.unregisterReceiver(monitor);
    	} catch (java.lang.IllegalArgumentException ex){
    		DebugLog.getInstance().logException(ex);
    	}
		
		Log.d(TAG, "onPostExecute");
		
		GUIHelper.safelyDismissDialog(dialog);
		doInPostExecute();
	}
	
	/**
	 * Empty hook that runs after the dialog is dismissed; override it to act once the wait is
	 * over.
	 */
	public void doInPostExecute(){
		
	}

	private class WifiEnabledMonitor extends BroadcastReceiver {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Log.d(TAG, "WifiEnabledMonitor onReceive");
    		String action = intent.getAction();
    		
    		if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
    			// A missing extra defaults to false, so a broadcast without it counts as having
    			// connectivity.
    			boolean connectivity = !intent.getBooleanExtra("noConnectivity", false);
    	        ConnectivityManager connManager = 
    	        		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	        NetworkInfo aNetworkInfo = connManager.getActiveNetworkInfo();
    	        
    	        // Notifies only when the active network is a connected Wi-Fi network; connections
    	        // of other types, such as mobile data, leave the wait running.
    	        if (connectivity && aNetworkInfo != null
    	            && aNetworkInfo.isConnected()
    	            && aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    	            
    	        	Log.d(TAG, "wifi should be connected now");
    	        	synchronized(lock) {
        				Log.d(TAG, "notifying");
        	        	lock.notify();
        				Log.d(TAG, "notified");
    	        	}
    	        }
    		}
    	}
    }
}
