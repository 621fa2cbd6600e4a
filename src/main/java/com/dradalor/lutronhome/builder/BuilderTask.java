/*
 * Runs a builder save off the UI thread and answers its outcome with dialogs. Before saving,
 * doInBackground compares the loaded system's export timestamp with the one fetched through
 * TelnetManager and stops with RESULT_OLD_TIMESTAMP when they differ. Otherwise
 * BuilderManager.saveSession does the work, and its status strings flow through publishProgress
 * into the spinner opened in onPreExecute. For a failure, onPostExecute dismisses the spinner and
 * builds one message from the build error, event property errors and failed zones that
 * BuilderManager kept from the save. Callers subclass and override onSuccess, onFailure and
 * exitBuilder; a retry runs as a fresh task that forwards those hooks back here.
 */
package com.dradalor.lutronhome.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import com.dradalor.lutronhome.builder.BuilderConstant.BuilderUiHost;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant.BuildResult;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.fragments.EditorFailedZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.BuilderManager.BuildError;
import com.dradalor.lutronhome.manager.BuilderManager.BuilderProgress;
import com.dradalor.lutronhome.manager.BuilderManager.PropertyTweakResult;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;

public class BuilderTask extends AsyncTask<Void, String, BuildResult> {
    /**
     * Created in onPreExecute and updated by onProgressUpdate, both on the UI thread, so it exists
     * before any progress arrives.
     */
    private ProgressDialog spinner;
    private final Activity mContext;
    /**
     * Passed to saveSession and carried into every retry task made by executeAgain.
     */
    private final boolean mDeleteEvent;

    public BuilderTask(Activity context, boolean deleteEvent) {
        mContext = context;
        mDeleteEvent = deleteEvent;
    }

    /**
     * Same as a save that is not an event delete.
     */
    public BuilderTask(Activity context) {
        this(context, false);
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the user cannot leave the screen while saveSession runs;
        // onPostExecute dismisses it for every result.
        spinner = new ProgressDialog(mContext);
        spinner.setTitle(R.string.save);
        spinner.setCancelable(false);

        spinner.show();
    }

    @Override
    protected BuildResult doInBackground(Void... params) {
        // Stays RESULT_BUILD_FAILED unless saveSession returns true, so a thrown
        // NullProgrammableObjectException also reports failure.
        BuildResult result = BuildResult.RESULT_BUILD_FAILED;

        try {
            String timestamp = SystemManager.getInstance().getDefaultSystem()
                    .getRuntimeExportDateAndTime();
            // In demo mode the stored timestamp is reused, so the comparison below matches and the
            // check does not block a demo save.
            String newTimestamp = GUIManager.getInstance().isDemoMode() ? timestamp : TelnetManager.getInstance().getSystemXMLTimestamp();
            // A mismatch blocks the save unless checkXMLUpdatePostponed reports a postponement;
            // the Save button of the out-of-sync dialog sets one before retrying.
            if (!timestamp.equals(newTimestamp)
                    && !TelnetReconnectHelper.checkXMLUpdatePostponed()) {
                // Without XML monitoring, the newer timestamp is recorded as the postponement date
                // before returning.
                if (!CompatibilityManager.isXMLMonitoringSupported()) {
                    TelnetReconnectHelper.setXMLUpdatePostponedDate(newTimestamp);
                }
                return BuildResult.RESULT_OLD_TIMESTAMP;
            }
        } catch (SystemNotLoadedException e) {
            // If no system is loaded, the timestamp check is skipped and the save still goes
            // ahead.
            e.printStackTrace();
        }

        try {
            // Each status string saveSession reports is handed to onProgressUpdate on the UI
            // thread through publishProgress.
            boolean success = BuilderManager.getInstance().saveSession(mDeleteEvent, new BuilderProgress() {
                @Override
                public void update(String status) {
                    publishProgress(status);
                }
            });
            if (success)
                result = BuildResult.RESULT_BUILD_OK;
        } catch (NullProgrammableObjectException e) {
            DebugLog.getInstance().logException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(BuildResult result) {
        // Dismiss the saving spinner
        GUIHelper.safelyDismissDialog(spinner);

        // builds a dialog window that informs the user of the save failure
        final Builder alertBuilder = new AlertDialog.Builder(mContext);
        // By default, cancelling and the negative button both count as a failure; branches below
        // may replace the negative button.
        alertBuilder.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onFailure();
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onFailure();
            }
        });

        // Built up in the RESULT_BUILD_FAILED branch, with a newline before each added part once
        // the message is non-empty.
        String errorsMessage = "";
        // Event parameters for the analytics calls made in the RESULT_OLD_TIMESTAMP branch.
        java.util.HashMap<String, String> err = new java.util.HashMap<String, String>();
        switch (result) {
            case RESULT_BUILD_OK:
                // onSuccess calls exitBuilder unless a subclass overrides it.
                onSuccess();
                break;
            case RESULT_BUILD_FAILED:
                BuildError buildError = BuilderManager.getInstance().getBuildError();
                if (buildError != null) {
                    // Delete and create failures get their own text and go on to the retry dialog.
                    // Any other error gets a dialog that cannot be retried, whose OK leaves the
                    // builder, and the method returns at once.
                    switch (buildError) {
                        case DELETE_EVENT_FAILED:
                            errorsMessage = mContext.getString(R.string.timeclock_event_error_delete_event);
                            break;
                        case CREATE_EVENT_FAILED:
                            errorsMessage = mContext.getString(R.string.timeclock_event_error_create_event);
                            break;
                        default:
                            DebugLog.getInstance().debugLog("Builder Task: unable to save changes because programmable object is null");
                            errorsMessage = mContext.getString(R.string.could_not_save_builder_changes);
                            alertBuilder.setMessage(errorsMessage);
                            alertBuilder.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    exitBuilder();
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.create().show();
                            return;
                    }
                } else {
                    // With no recorded build error, the generic could-not-save text heads the
                    // message.
                    errorsMessage = mContext.getString(R.string.could_not_save_builder_changes);
                }
                // Check to see if the error came from an invalid event name, missing days, etc.
                PropertyTweakResult tweakError = BuilderManager.getInstance().getFailedEventPropertyErrors();
                // Parts are added in the fixed order days, modes, name, time. Example: a create
                // failure plus missing days and a bad name gives three lines: the create-event
                // text, the days text, then the name text.
                if (tweakError != null && tweakError.hasError()) {
                    // An event with no zones gets only a plain dialog; the break leaves the outer
                    // switch, so no retry dialog is shown.
                    if (tweakError.noZones != 0) {
                        GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(R.string.timeclock_event_must_have_zones));
                        onFailure();
                        break;
                    }
                    if (tweakError.days != 0) {
                        if (!errorsMessage.equals("")) {
                            errorsMessage += "\n";
                        }
                        errorsMessage += mContext.getString(R.string.timeclock_event_tweak_error_days);
                    }
                    if (tweakError.modes != 0) {
                        if (!errorsMessage.equals("")) {
                            errorsMessage += "\n";
                        }
                        errorsMessage += mContext.getString(R.string.timeclock_event_tweak_error_modes);
                    }
                    if (tweakError.name != 0) {
                        if (!errorsMessage.equals("")) {
                            errorsMessage += "\n";
                        }
                        errorsMessage += mContext.getString(R.string.timeclock_event_tweak_error_name);
                    }
                    if (tweakError.time != 0) {
                        if (!errorsMessage.equals("")) {
                            errorsMessage += "\n";
                        }
                        errorsMessage += mContext.getString(R.string.timeclock_event_tweak_error_time);
                    }
                }

                // Example: three failed zones append a line starting with 3 followed by the retry
                // text, and add More info and Not now buttons.
                if (BuilderManager.getInstance().getFailedZones().size() > 0) {
                    if (!errorsMessage.equals("")) {
                        errorsMessage += "\n";
                    }
                    final int failedZoneCount = BuilderManager.getInstance().getFailedZones().size();
                    errorsMessage += failedZoneCount + " "
                            + mContext.getString(R.string.x_lights_shades_didnt_save_retry);

                    alertBuilder.setNeutralButton(R.string.more_info, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();

                            // If the failed zones screen is already showing, it is popped first,
                            // so pressing More info again does not stack a second copy.
                            Fragment currentFragment = mContext.getFragmentManager().findFragmentById(uiHost.getFragmentContainerID());
                            if (currentFragment instanceof EditorFailedZonesFragment) {
                                mContext.getFragmentManager().popBackStack();
                            }

                            FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
                            EditorFailedZonesFragment failedZonesFragment = new EditorFailedZonesFragment();
                            // Replaces whatever fragment fills the host's container and records it
                            // on the back stack, so Back returns to the previous screen.
                            ft.replace(uiHost.getFragmentContainerID(), failedZonesFragment);
                            ft.addToBackStack(null);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();

                            // After the details are shown, the save still counts as a failure.
                            onFailure();
                        }
                    });

                    // Replaces the Cancel button set above, since a dialog holds only one negative
                    // button.
                    alertBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onFailure();
                        }
                    });
                }

                alertBuilder.setMessage(errorsMessage);
                // Retry reruns the whole task, including the timestamp check.
                alertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        executeAgain();
                    }
                });

                alertBuilder.create().show();
                break;
            case RESULT_OLD_TIMESTAMP:
                // With XML monitoring, the user can only acknowledge and wait; this branch offers
                // no way to force the save.
                if (CompatibilityManager.isXMLMonitoringSupported()) {
                    err.put("build", "Error XML out of sync - XML monitoring enabled");
                    GUIHelper.logFlurryEvent("edit.error", err);
                    alertBuilder.setNegativeButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onFailure();
                        }
                    });
                    alertBuilder.setMessage(R.string.waiting_for_other_devices_editing);
                    alertBuilder.create().show();
                } else {
                    err.put("build", "Error XML out of sync - XML monitoring not enabled");
                    GUIHelper.logFlurryEvent("edit.error", err);
                    alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, String> err = new HashMap<String, String>();
                            err.put("action", "Cancel action");
                            GUIHelper.logFlurryEvent("edit.warning", err);
                            onFailure();
                        }
                    });
                    alertBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HashMap<String, String> err = new HashMap<String, String>();
                            err.put("action", "Save action");
                            GUIHelper.logFlurryEvent("edit.warning", err);

                            // Marks a postponement before retrying; the retried task skips the
                            // out-of-sync return whenever checkXMLUpdatePostponed reports one.
                            TelnetReconnectHelper.setXMLUpdatePostponed();
                            executeAgain();

                        }
                    });

                    // Not cancelable, so the user must choose Save or Cancel.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage(R.string.warning_save_while_others_editing);
                    alertBuilder.create().show();
                }
                break;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first string is shown; the publishProgress call in doInBackground always passes
        // one.
        String update = values[0];
        spinner.setMessage(update);
    }

    /**
     * Runs the save again in a new task with the same delete flag, whose callbacks are this task's.
     */
    private void executeAgain() {
        (new BuilderTask(mContext, mDeleteEvent) {

            // A new instance is needed because an AsyncTask can execute only once. Each hook
            // forwards to the task that created it, so a caller's overrides still fire after any
            // number of retries.
            @Override
            public void onSuccess() {
                BuilderTask.this.onSuccess();
            }

            @Override
            public void onFailure() {
                BuilderTask.this.onFailure();
            }

            @Override
            public void exitBuilder() {
                BuilderTask.this.exitBuilder();
            }
        }).execute();
    }

    // To be overridden if necessary.
    public void onSuccess() {
        // The default success behaviour is to leave the builder.
        exitBuilder();
    }

    /**
     * Hook for each failure path that does not leave the builder; does nothing by default.
     */
    public void onFailure() {
    }

    /**
     * Hook called by onSuccess and by the OK button of the dialog that cannot be retried; does
     * nothing by default.
     */
    public void exitBuilder() {
    }
}
