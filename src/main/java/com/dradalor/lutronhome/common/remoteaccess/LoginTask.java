/*
 * Logs in and remembers the credentials, then chooses the next screen. On SUCCESS, it goes to the
 * given system's splash screen, continues adding a pending system through AddDeviceTask, or opens
 * the system list. On MUSTPAY, it opens payment. Any other result shows an error dialog. A
 * non-cancelable spinner is shown from the constructor until onPostExecute dismisses it.
 */
package com.dradalor.lutronhome.common.remoteaccess;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager.LoginResult;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Launches: Pull up progress dialog. Log in after createAccount Pull down
 * account information
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {

    private final Activity context; // Reference to the activity
    private final String username;
    private final String password;
    private final String sysGuid;
    private RemoteAccessManager.LoginResult status;

    private Dialog spinner;

    /**
     * Logs in if a system being added. If only for the login, can pull up list of systems
     *
     * @param context
     * @param username
     * @param password
     * @param systemGuid
     */
    public LoginTask(Activity context, String username, String password, String systemGuid) {
        this.username = username;
        this.password = password;
        this.context = context;
        this.sysGuid = systemGuid;
        // The dialog cannot be dismissed by the back button or an outside touch, so the user stays
        // blocked until the login result arrives.
        spinner = new ProgressDialog(context);
        spinner.setCancelable(false);
        spinner.setCanceledOnTouchOutside(false);
        spinner.setTitle(R.string.logging_in);
        spinner.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The result is stored in a field because the task's result type is Void. onPostExecute
        // reads it afterwards.
        status = RemoteAccessManager.getInstance().loginAndRemember(
                username, password);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        GUIHelper.safelyDismissDialog(spinner);

        // A given GUID takes priority over a pending added system. If neither is present, the user
        // picks a system from the list.
        if (status == LoginResult.SUCCESS) {
            if (sysGuid != null) {
                // If no system matches the GUID, nothing further happens. The spinner is already
                // gone and the current activity stays open with no message.
                if (SystemManager.getInstance().setDefaultSystemByGuid(sysGuid)) {
                    Intent i = new Intent(context, GUISplashScreen.class);
                    context.startActivity(i);
                    context.finish();
                }
            } else if (RemoteAccessManager.getInstance().getSystemBeingAdded() != null) {
                // AddDeviceTask takes over here and shows its own spinner, then restarts the
                // splash screen or shows an error.
                new AddDeviceTask(context).execute();
            } else { //no system given or being added: let the user select one
                Intent i = new Intent(context, GUIEditSystems.class);
                context.startActivity(i);
                context.finish();
            }
        } else {
            // The activity is finished after starting payment, so going back does not return to
            // this login screen.
            if (status == LoginResult.MUSTPAY) {
                Intent i = new Intent(context, GuiRemoteAccessPayment.class);
                context.startActivity(i);
                context.finish();
            } else {
                String errorMsg = context.getString(R.string.login_failed);
                // INVALID and LOCKEDOUT each get a specific message. Every other failure shows the
                // generic login-failed text set just above.
                switch (status) {
                    case INVALID:
                        errorMsg = context.getString(R.string.account_bad_credentials);
                        GUIHelper.makeGenericDialogWindow(context, errorMsg);
                        break;
                    case LOCKEDOUT:
                        errorMsg = context.getString(R.string.account_locked_out);
                        GUIHelper.makeGenericDialogWindow(context, errorMsg);
                        break;
                    default:
                        GUIHelper.makeGenericDialogWindow(context, errorMsg);
                        break;
                }
            }
        }
        // Drops the dialog reference once it is no longer needed.
        spinner = null;
    }
}
