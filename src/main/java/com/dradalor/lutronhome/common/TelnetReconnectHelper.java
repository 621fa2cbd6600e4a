/*
 * Keeps an activity's telnet connection alive and shows the dialogs tied to that connection. The
 * constructor registers a receiver for connectivity changes. When mobile data or WiFi comes up,
 * reconnectIfNeeded checks the telnet link on a background task. If the link is down, reconnect
 * shows a progress dialog and starts a thread that tries to reconnect and, on failure, sends an
 * empty message to the caller's handler. handleDisconnect runs the same check through a handler
 * and can show a retry popup. Static members hold the resync dialog and a postponed XML update
 * flag and date that every instance shares.
 */
package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoSystemFoundException;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoWiFiException;
import com.dradalor.lutronhome.communication.exceptions.LocalAndRemoteConnectionFailedException;
import com.dradalor.lutronhome.communication.exceptions.RemoteConnectionUnsuccessful;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

/**
 * Helper class for reconnecting Telnet.
 *
 */
public class TelnetReconnectHelper {
    private static final String TAG = "TelnetReconnectHelper";
    /**
     * Set when the user picks "synchronize later" in the dismissable resync dialog, and cleared by
     * getXMLUpdatePostponed.
     */
    private static boolean sXMLUpdatePostponed = false;
    /**
     * Kept so showResyncDialogWithDismissOption can reuse the postponed date when it is called
     * with a null date.
     */
    private static String sXMLDatePostponed;
    /**
     * Static, so it holds the last resync dialog shown by any instance; dismissPopups checks which
     * activity owns it before dismissing it.
     */
    private static Dialog sResyncDialog;

    private final Handler mTelnetDisconnectHandler = new DisconnectHandler(this);
    /**
     * The caller's handler, which the reconnect thread sends an empty message to when reconnecting
     * fails.
     */
    private final Handler mHandler;
    private final ConnectionMonitor mConnectionReceiver;
    /**
     * Written by ReconnectTelnetThread and read by connected() and DisconnectHandler.
     */
    private boolean mTelnetConnected;
    private ReconnectTelnetThread mReconnectTelnetThread;
    private Activity mActivity;
    private ProgressDialog mDialog;
    private AlertDialog mTelnetDisconnectedErrorMessage;

    /**
     * Registers the connectivity receiver immediately, so the activity must not be null here.
     */
    public TelnetReconnectHelper(Activity activity, Handler handler) {
        DebugLog.getInstance().debugLog(TAG);
        this.mActivity = activity;

        mHandler = handler;
        mConnectionReceiver = new ConnectionMonitor();
        startMonitoringConnection();
    }

    public boolean connected() {
        return mTelnetConnected;
    }


    /**
     * If a reconnect thread is still alive, only its handler is replaced, so a second thread is
     * never started alongside it. Otherwise the progress dialog is created once and reused. If
     * showing the dialog throws BadTokenException, no thread is started.
     */
    private void reconnect() {
        DebugLog.getInstance().debugLog(TAG + " reconnect");
        GUIHelper.safelyDismissDialog(mTelnetDisconnectedErrorMessage);

        if (mReconnectTelnetThread != null && mReconnectTelnetThread.isAlive()) {
            mReconnectTelnetThread.setHandler(mHandler);
            DebugLog.getInstance().debugLog(TAG + " reconnect handler set");
        } else if (mActivity != null) {
            try {
                if (mDialog == null) {
                    mDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.connecting_to_system), true, true);
                    mDialog.setCanceledOnTouchOutside(false);
                } else {
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }

                mReconnectTelnetThread = new ReconnectTelnetThread(mHandler);
                mReconnectTelnetThread.start();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The connection check runs on an AsyncTask, so TelnetManager.isConnected runs off the UI
     * thread and reconnect runs back on it.
     */
    public void reconnectIfNeeded() {
        DebugLog.getInstance().debugLog(TAG + " reconnectIfNeeded");
        CheckProcConnectionTask check = new CheckProcConnectionTask();
        check.execute();
    }


    /**
     * Because sResyncDialog is shared, it is dismissed only when it was built on this helper's
     * activity, so a dialog belonging to another activity stays open.
     */
    public void dismissPopups() {
        GUIHelper.safelyDismissDialog(mDialog);
        GUIHelper.safelyDismissDialog(mTelnetDisconnectedErrorMessage);

        if (sResyncDialog != null && isDialogOwnedBy(sResyncDialog, mActivity)) {
            GUIHelper.safelyDismissDialog(sResyncDialog);
        }
    }

    /**
     * Walks the wrapper chain of the dialog's context. For example, a themed wrapper around the
     * activity fails the first comparison, getBaseContext returns the activity, and the method
     * returns true. The walk stops with false at the first context that is not a ContextWrapper.
     */
    private static boolean isDialogOwnedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context == activity) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /**
     * After this call, reconnect starts no thread, showNoTelnetConnectionPopup returns at once,
     * and checkIfXMLFileIsLoaded reports true without opening the splash screen.
     * stopMonitoringConnection still needs the activity, so it must be called before this.
     */
    public void nullOutContext() {
        mActivity = null;
    }

    public void handleDisconnect() {
        DebugLog.getInstance().debugLog(TAG + " handleDisconnect");
        mTelnetDisconnectHandler.sendEmptyMessage(0);
    }

    /**
     * The popup cannot be cancelled, so the user must choose one of three buttons: retry
     * (reconnect), cancel (open the systems editor) or report an issue.
     */
    public void showNoTelnetConnectionPopup() {
        if (mActivity == null || RemoteAccessManager.getInstance().paymentPopupShowing()) {
            return;
        }
        DebugLog.getInstance().debugLog(TAG + " showNoTelnetConnectionPopup: Lost Telnet Connection");

        AlertDialog.Builder alert_build = new AlertDialog.Builder(mActivity);
        alert_build.setMessage(mActivity.getString(R.string.telnet_connection_not_established))
                .setCancelable(false)
                .setPositiveButton(mActivity.getString(R.string.retry_connection),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                reconnect();
                            }
                        })
                .setNegativeButton(mActivity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(mActivity, GUIEditSystems.class);
                                mActivity.startActivity(intent);
                            }
                        })
                .setNeutralButton(R.string.report_issue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        new GeneralHelper().launchFeedback(mActivity);
                    }
                });

        mTelnetDisconnectedErrorMessage = alert_build.create();
        try {
            mTelnetDisconnectedErrorMessage.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    /**
     * Polls for an interim XML update only when XML monitoring is not supported.
     */
    public void checkIfXmlIsOutOfDate(Context context) {
        if (!CompatibilityManager.isXMLMonitoringSupported()) {
            DebugLog.getInstance().debugLog(TAG + " checkIfXmlIsOutOfDate");

            CheckXmlTimestampTask task = new CheckXmlTimestampTask();
            task.execute(context);
        }
    }

    public static void setXMLUpdatePostponed() {
        sXMLUpdatePostponed = true;
    }

    public static void setXMLUpdatePostponedDate(String date) {
        sXMLDatePostponed = date;
    }

    /**
     * Read-and-clear: this returns true once after setXMLUpdatePostponed and then false until the
     * flag is set again. checkXMLUpdatePostponed reads the flag without clearing it.
     */
    public static boolean getXMLUpdatePostponed() {
        boolean temp = sXMLUpdatePostponed;
        sXMLUpdatePostponed = false;

        return temp;
    }

    public static boolean checkXMLUpdatePostponed() {
        return sXMLUpdatePostponed;
    }

    /**
     * The only button restarts the splash screen with the load-last-state extra set. The dialog is
     * stored in sResyncDialog so dismissPopups can reach it.
     */
    public static void showResyncDialog(final Context context) {
        AlertDialog.Builder alert_build = new AlertDialog.Builder(context);
        alert_build.setMessage(context.getString(R.string.resynchronize))
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.OKButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DebugLog.getInstance().debugLog(TAG + " showResyncDialog > OK: going to splash");
                                Intent intent = new Intent(context, GUISplashScreen.class);
                                intent.putExtra("com.dradalor.lutronhome.load_last_state", true);
                                context.startActivity(intent);
                            }
                        }
                );

        sResyncDialog = alert_build.create();

        try {
            sResyncDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the resync dialog that offers a dismiss option.
     *
     * @param context the context
     * @param dateSent the date of last interim update or null
     */
    public static void showResyncDialogWithDismissOption(final Context context, String dateSent) {
        // The date passed in takes priority, then the stored postponed date. With neither one, no
        // dialog is shown.
        String date;
        if (dateSent != null) {
            date = dateSent;
        } else if (sXMLDatePostponed != null) {
            date = sXMLDatePostponed;
        } else {
            return;
        }

        final String postponedDate = date;
        AlertDialog.Builder alert_build = new AlertDialog.Builder(context);
        alert_build.setMessage(context.getString(R.string.resynchronize_with_dismiss_option))
                .setCancelable(true)
                .setNegativeButton(context.getString(R.string.synchronize_later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the date before setting the flag, so a later call with a
                                // null date can still rebuild this dialog.
                                setXMLUpdatePostponedDate(postponedDate);
                                setXMLUpdatePostponed();
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(context.getString(R.string.synchronize),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reloadXMLWithDate(context, postponedDate);
                            }
                        }
                );

        sResyncDialog = alert_build.create();

        try {
            sResyncDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the XML with date.
     *
     * @param context the context
     * @param date the date
     */
    public static void reloadXMLWithDate(Context context, String date) {
        // If no default system is loaded, the exception is only printed and the splash screen is
        // still started.
        try {
            SystemManager.getInstance().getDefaultSystem().setRuntimeExportDateAndTime(date);
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        DebugLog.getInstance().debugLog(TAG + " reloadXMLWithDate: going to splash");
        Intent intent = new Intent(context, GUISplashScreen.class);
        intent.putExtra("com.dradalor.lutronhome.load_last_state", true);
        context.startActivity(intent);
    }

    /**
     * Returns false and opens the splash screen when the project is not loaded. With no activity,
     * it returns true even if the project is not loaded.
     */
    private boolean checkIfXMLFileIsLoaded() {
        DebugLog.getInstance().debugLog(TAG + " checkIfXMLFileIsLoaded");
        boolean loaded = true;
        if (!Project.getInstance().isLoaded() && mActivity != null) {
            DebugLog.getInstance().debugLog(TAG + " checkIfXMLFileIsLoaded, going to splash");
            Intent intent = new Intent(mActivity, GUISplashScreen.class);
            mActivity.startActivity(intent);
            loaded = false;
        }
        return loaded;
    }

    private synchronized void startMonitoringConnection() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is undone only by stopMonitoringConnection.
        mActivity.registerReceiver(mConnectionReceiver, filter);
    }

    public synchronized void stopMonitoringConnection() {
        mActivity.unregisterReceiver(mConnectionReceiver);
    }

    /**
     * The context is passed through as the result so onPostExecute can show the dialog on the UI
     * thread.
     */
    private class CheckXmlTimestampTask extends AsyncTask<Context, Void, Context> {
        private boolean updateRequired = false;

        @Override
        protected Context doInBackground(Context... params) {
            DebugLog.getInstance().debugLog(TAG + " CheckXmlTimestampTask doInBackground");

            if (XMLManager.isInterimXMLUpdateRequired()) {
                updateRequired = true;
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Context result) {
            if (updateRequired) {
                showResyncDialog(result);
            }
        }
    }

    private class CheckProcConnectionTask extends AsyncTask<Void, Void, Void> {
        private boolean connected = false;

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.getInstance().debugLog(TAG + " CheckProcConnectionTask doInBackground");

            if (TelnetManager.getInstance().isConnected()) {
                connected = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!connected) {
                reconnect();
            }
        }
    }

    /**
     * reconnectIfNeeded only starts an asynchronous check. mTelnetConnected is read right after
     * that, so it still holds the result of the most recent reconnect thread.
     */
    private static class DisconnectHandler extends DradalorHandler<TelnetReconnectHelper> {
        public DisconnectHandler(TelnetReconnectHelper parent) {
            super(parent);
        }

        @Override
        public void handleMsg(Message msg) {
            DebugLog.getInstance().debugLog(TAG + " mTelnetDisconnectHandler handleMessage");
            getTarget().reconnectIfNeeded();
            if (!getTarget().mTelnetConnected) {
                getTarget().showNoTelnetConnectionPopup();
            }
        }
    }

    private class ReconnectTelnetThread extends Thread {
        /**
         * Together these allow up to 10000 / 25 = 400 polls for a handler before the thread gives
         * up.
         */
        private static final int TELNET_RECONNECT_THREAD_POLL_DELAY = 25; // ms
        private static final int TELNET_RECONNECT_THREAD_TIMEOUT = 10000; // ms
        private Handler handler;

        public ReconnectTelnetThread(Handler h) {
            handler = h;
        }

        public void setHandler(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            super.run();
            DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread run");

            // WiFi is enabled before the loaded check and the reconnect attempt.
            GeneralHelper.enableWifi(true);

            boolean readTry = checkIfXMLFileIsLoaded();
            if (readTry) {
                // Bridge info is reset before each reconnect attempt, and only once the project is
                // confirmed loaded.
                RemoteAccessManager.getInstance().resetBridgeInfo();
                try {
                    mTelnetConnected = TelnetManager.getInstance().reconnectTelnet();
                } catch (LocalAccessFailedNoWiFiException | LocalAccessFailedNoSystemFoundException | LocalAndRemoteConnectionFailedException | RemoteConnectionUnsuccessful e) {
                    DebugLog.getInstance().logException(e);
                    mTelnetConnected = false;
                }

                if (!mTelnetConnected) {
                    long elapsedTimeInThread = 0;
                    // Waits only while no handler is set; reconnect can supply one through
                    // setHandler. After 400 sleeps of 25 ms, or an interrupt, the thread dismisses
                    // the progress dialog and returns without sending any message.
                    while (handler == null) {
                        try {
                            sleep(TELNET_RECONNECT_THREAD_POLL_DELAY);
                            elapsedTimeInThread += TELNET_RECONNECT_THREAD_POLL_DELAY;
                            if (elapsedTimeInThread >= TELNET_RECONNECT_THREAD_TIMEOUT) {
                                GUIHelper.safelyDismissDialog(mDialog);
                                Throwable e = new Exception(TAG + ": Telnet reconnect thread got stuck", null);
                                Crittercism.logHandledException(e);
                                return;
                            }
                        } catch (InterruptedException e) {
                            GUIHelper.safelyDismissDialog(mDialog);
                            e.printStackTrace();
                            return;
                        }
                    }

                    DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread run bumping handler");
                    handler.sendEmptyMessage(0);
                } else {
                    // The interim update requirement is read before XML monitoring is enabled.
                    // When an update is required and an activity is set, the splash screen is
                    // opened to reload the data.
                    boolean isInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();

                    XMLManager.enableXMLMonitoring();

                    GUIHelper.safelyDismissDialog(mDialog);

                    if (isInterimXMLDownloadReq && mActivity != null) {
                        DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread going to splash");
                        Intent intent = new Intent(mActivity, GUISplashScreen.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        }
    }

    private class ConnectionMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.getInstance().debugLog(TAG + " ConnectionMonitor onReceive");

            String action = intent.getAction();
            boolean connected = false;
            NetworkInfo networkInfo;

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Counts as connected only when the broadcast does not report "no connectivity"
                // and the active network is connected. Of the network types, only mobile and WiFi
                // trigger a check; for example, an Ethernet network is ignored.
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    connected = true;
                }
                networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (connected && networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        reconnectIfNeeded();
                    }
                }
            }
        }
    }
}
