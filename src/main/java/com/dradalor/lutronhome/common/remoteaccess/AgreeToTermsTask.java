/*
 * Background task whose doInBackground does nothing and returns null.
 */
package com.dradalor.lutronhome.common.remoteaccess;

import android.os.AsyncTask;

public class AgreeToTermsTask extends AsyncTask<Void, Void, Void> {

	

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

}
