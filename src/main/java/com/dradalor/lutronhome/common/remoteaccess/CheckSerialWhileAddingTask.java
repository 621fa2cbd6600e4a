package com.dradalor.lutronhome.common.remoteaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dradalor.lutronhome.activity.GUIAddSystemStep1;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CheckDradalorSerialResponse;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhomeplus.R;

/**
 * This class will periodically check to see if a system is actually available on Dradalor's servers.
 * If so, will attempt auto-connect.
 */
public class CheckSerialWhileAddingTask extends AsyncTask<ProcessorDiscoveryData, Void, CheckDradalorSerialResponse> {

    /**
     * Progress dialog. Cancelling it cancels the task.
     */
    private Dialog d;
    private final Activity activity;
    /**
     * Chooses which result handler runs after the check.
     */
    private final boolean fromAddScreen; //Whether the caller is the original GUI_addSystem screen
    private ProcessorDiscoveryData proc;

    public CheckSerialWhileAddingTask(Activity act, boolean fromAddScreen) {
        this.activity = act;
        this.fromAddScreen = fromAddScreen;
    }

    @Override
    protected void onPreExecute() {
        d = new ProgressDialog(activity);
        d.setTitle(R.string.connecting_to_system);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("CheckSerialWhileAdding", "OnCancelListener onCancel");
                // Interrupts the background sleep. The interruption is caught, so the loop keeps
                // polling.
                CheckSerialWhileAddingTask.this.cancel(true);
            }

        });
        d.show();
    }

    @Override
    protected CheckDradalorSerialResponse doInBackground(ProcessorDiscoveryData... params) {
        CheckDradalorSerialResponse response = new CheckDradalorSerialResponse();
        // Polls up to 12 times, 4 seconds apart, which is about 48 seconds at most. It stops early
        // on a null response, meaning the server could not be reached, or when the serial is
        // found.
        for (int i = 0; i < 12; i++) {
            proc = params[0];
            response = RemoteAccessManager.getInstance(activity).checkSerial(
                    proc.getSerialNumber(), proc.getGuid());
            // A null response ends polling, and it is reported as the server being unreachable.
            if ((response == null) || response.SerialNumberFound) {
                break;
            }
            try {
                // Waits between checks only when another check will follow.
                Thread.sleep(1000 * 4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(CheckDradalorSerialResponse result) {
        GUIHelper.safelyDismissDialog(d);
        if (fromAddScreen) {
            handleResponseComingFromAddScreen(result);
        } else {
            handleResponseComingFromCreateFlow(result);
        }
    }

    /**
     * Handles the serial check result when not started from the add screen.
     *
     * @param result
     */
    private void handleResponseComingFromCreateFlow(CheckDradalorSerialResponse result) {
        //If we got a response back and the serial number was found
        if ((result != null) && (result.SerialNumberFound)) {
            // Only systems not yet tied to a customer go into the add flow. Any other system only
            // gets a message.
            if (!result.AssociatedWithCustomer) { //This is a new system.  Transition to adding it to our account.
                //Save this processor as the current system we're working with
                RemoteAccessManager.getInstance(activity).setSystemBeingAdded(proc);
                //Save the system as a local connection with no login credentials
                SystemManager.getInstance().addOrEditSystemAndSetAsDefault(
                        SystemManager.convertDiscoveryDataIntoSystem(proc));
                // Begin auto-provisioning
                GUIHelper.startRemoteAccessAddFlow(activity);
            } else { //Finished waiting, but this system is already associated to an account.
                GUIHelper.makeGenericDialogWindow(activity, activity.getString(R.string.system_already_associated));
            }
        } else {  //We checked the serial number but it was still not found
            // A null result means the server could not be reached. A non-null result means the
            // serial was never found within the polling window.
            int i;
            //If result is non-null, we need to display cant find system response.
            if (result == null) {
                i = R.string.cant_contact_remote_access_server_during_serial_check;
            } else {
                i = R.string.system_has_not_beamed_up;
            }
            GUIHelper.makeGenericDialogWindow(activity, activity.getString(i));
        }
    }

    /**
     * Handles the serial check result when started from the add screen.
     *
     * @param result
     */
    private void handleResponseComingFromAddScreen(CheckDradalorSerialResponse result) {
        //If we got a response back and the serial number was found
        if ((result != null) && (result.SerialNumberFound)) {
            //Save this processor as the current system we're working with
            RemoteAccessManager.getInstance(activity).setSystemBeingAdded(proc);
            //hand off to the next and last screen
            Intent i = new Intent(activity, GUIAddSystemStep1.class);
            // The next screen uses this flag to decide how to proceed.
            i.putExtra("com.dradalor.lutronhome.systemalreadyassociatedwithcustomer", result.AssociatedWithCustomer);
            activity.startActivity(i);
            GUIActivityTransition.overridePendingTransitionRight(activity);
        } else {  //We checked the serial number but it was still not found
            int i;
            //If result is non-null, we need to display "can't find system" response.
            if (result == null) {
                i = R.string.cant_contact_remote_access_server_during_serial_check;
            } else {
                i = R.string.system_has_not_beamed_up;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(i)
                    .setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                        // Even when the remote check fails, OK saves the system for local use only
                        // and restarts from the splash screen.
                        public void onClick(DialogInterface dialog, int id) {
                            //save the system being checked as a local connection only
                            SystemManager.getInstance().addOrEditSystemAndSetAsDefault(
                                    SystemManager.convertDiscoveryDataIntoSystem(proc));
                            Intent newI = new Intent(activity, GUISplashScreen.class);
                            activity.startActivity(newI);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Canceled, nothing to do
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
