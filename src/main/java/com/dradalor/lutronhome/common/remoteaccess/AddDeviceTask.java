/*
 * Adds the system recorded as being added to the user's remote account, then reloads account data
 * and makes that system the default. The spinner is shown from the constructor, before execute
 * runs. doInBackground does the network work and records the outcome in status and error.
 * onPostExecute then either restarts the splash screen or shows the error.
 */
package com.dradalor.lutronhome.common.remoteaccess;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Adds a system to the user's account.
 * After successful login, set this as a the current working system.
 *
 */
public class AddDeviceTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Dialog spinner;
    private String error;
    private boolean status; //false is error, true is success

    public AddDeviceTask(Context context) {
        // Showing the dialog here means the task must be constructed where a dialog can be shown.
        spinner = ProgressDialog.show(context, "", context.getString(R.string.remote_access_adding_system_progress), true, false);
        // Preloaded fallback message, used when the manager reports no error text of its own.
        error = context.getString(R.string.remote_access_adding_system_error);
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Actually add the system to account
        String serial = RemoteAccessManager.getInstance().getSystemBeingAdded().getSerialNumber();
        String guid = RemoteAccessManager.getInstance().getSystemBeingAdded().getGuid();
        // The server's error text replaces the fallback only when checkError reports one, and
        // consumeError clears it.
        if (!RemoteAccessManager.getInstance().addDradalorSystem(serial, guid)) {
            if (RemoteAccessManager.getInstance().checkError()) {
                error = RemoteAccessManager.getInstance().consumeError();
            }
        } else {
            // The pending system is cleared and account info is fetched before the default is set.
            // This lets setDefaultSystemByGuid find the newly added system among the refreshed
            // entries.
            RemoteAccessManager.getInstance().resetSystemBeingAdded();
            RemoteAccessManager.getInstance().getDradalorInfo();
            SystemManager.getInstance().setDefaultSystemByGuid(guid);
            status = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        GUIHelper.safelyDismissDialog(spinner);
        // status stays false unless the success branch ran.
        if (status) {
            // restart splash screen
            Intent i = new Intent(context, GUISplashScreen.class);
            context.startActivity(i);
        } else {
            GUIHelper.makeGenericDialogWindow(context, error);
        }
        // The references are dropped so the finished task no longer holds the context or the
        // dialog.
        context = null;
        spinner = null;
    }
}
