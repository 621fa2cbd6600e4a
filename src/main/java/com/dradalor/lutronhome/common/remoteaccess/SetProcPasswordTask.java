package com.dradalor.lutronhome.common.remoteaccess;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Launches: Pull up progress dialog. Pull down account information and set
 * the system being added as the default system
 */
public class SetProcPasswordTask extends AsyncTask<Void, Void, Void> {

    /**
     * Cleared after use so that the task does not keep a reference to the activity.
     */
    private Activity context; // Reference to the activity
    private final Dialog spinner;

    /**
     * Shows a progress dialog while the system being added is set up
     *
     * @param context
     */
    public SetProcPasswordTask(Activity context) {
        this.context = context;
        spinner = ProgressDialog.show(context, "",
                context.getString(R.string.connecting_to_system), true,
                false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When no system is being added, the task skips straight to the splash screen.
        if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
            //Pull the system information after everything is done
            RemoteAccessManager.getInstance().getDradalorInfo();
            String guid = RemoteAccessManager.getInstance().getSystemBeingAdded().getGuid();

            // The guid was read before the reset below, which clears the system being added.
            SystemManager.getInstance().setDefaultSystemByGuid(guid);
            //Reset system being added
            RemoteAccessManager.getInstance().resetSystemBeingAdded();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        GUIHelper.safelyDismissDialog(spinner);
        // Always restarts from the splash screen, whatever happened in the background.
        Intent i = new Intent(context, GUISplashScreen.class);
        context.startActivity(i);
        context.finish();
        context = null;
    }
}
