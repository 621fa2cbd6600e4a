/*
 * Creates an online account for the system currently being added and logs in with it. The result
 * decides the next step. On SUCCESS, a SetProcPasswordTask finishes setup. On MUSTPAY, the payment
 * screen opens and this activity finishes. Any other result shows the server error if one is
 * pending, otherwise a preloaded fallback message. The spinner is shown in the constructor and
 * dismissed in onPostExecute.
 */
package com.dradalor.lutronhome.common.remoteaccess;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager.LoginResult;
import com.dradalor.lutronhomeplus.R;

/**
 * Creates a Dradalor account online, upon successful creation
 * Immediately result to logging in
 *
 */
public class CreateAccountTask extends AsyncTask<Void, Void, RemoteAccessManager.LoginResult> {

	private final Activity context; // Reference to the activity
	private final String username;
	private final String password;
    private String error; // print this on error if we can't pull error text from server
	
	private Dialog spinner;

	public CreateAccountTask(Activity context, String username, String password) {
		this.username = username;
		this.password = password;
		this.context = context;
        // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
        spinner = ProgressDialog.show(context, "",
                context.getString(R.string.connecting_to_system), true,
                false);
        error = context.getString(R.string.remote_access_creating_account_error);
	}

	@Override
	protected LoginResult doInBackground(Void... params) {
		RemoteAccessManager.LoginResult loginResult;
		// Without a system being added, no network call is made and UNKNOWN is returned. That
		// result falls through to the error dialog.
		if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
			String serial = RemoteAccessManager.getInstance().getSystemBeingAdded().getSerialNumber();
			String guid = RemoteAccessManager.getInstance().getSystemBeingAdded().getGuid();
			loginResult = RemoteAccessManager.getInstance().createAccountAndLoginAndRemember(username, password, serial, guid);
		} else {
			loginResult = LoginResult.UNKNOWN;
		}
		
		return loginResult;
	}

	@Override
	protected void onPostExecute(LoginResult status) {

		GUIHelper.safelyDismissDialog(spinner);
		if (status == LoginResult.SUCCESS) {
			// The pending system is checked again at this point. If it has been cleared in the
			// meantime, a successful login leads to no further step.
			if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
				new SetProcPasswordTask(context).execute();
			}
		} else {
			if (status == LoginResult.MUSTPAY) {
				Intent i = new Intent(context, GuiRemoteAccessPayment.class);
				context.startActivity(i);
				context.finish();
			} else {
				// consumeError takes the server's text and clears it. Otherwise the fallback from
				// the constructor is shown.
				if (RemoteAccessManager.getInstance().checkError()) {
					error = RemoteAccessManager.getInstance().consumeError();
				}
				GUIHelper.makeGenericDialogWindow(context, error);
			}
		}
		spinner = null;
	}

}
