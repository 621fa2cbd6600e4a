/*
 * Runs at launch: it clears state left by a previous session, has the user accept the EULA,
 * disclaimer and privacy policy, then connects to the default system and loads its project XML
 * before moving on to the next screen. onResume drives the flow. It either starts the intent a
 * finished load already chose or, when no load is running and the acceptance flag is stored,
 * starts XMLDownloadAndParseTask. The task reads the default system on the UI thread, then
 * reconnects Telnet and downloads or reuses and parses the XML on a worker thread, and returns one
 * status. onPostExecute turns that status into a target screen or a retry dialog. The fields
 * mScreenToLoad, isConnecting and isInBackground are shared between the lifecycle callbacks and
 * the task: a load that ends while the activity is paused is only shown on the next resume, and no
 * second load starts while one is running.
 */
package com.dradalor.lutronhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EnableWifiTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoSystemFoundException;
import com.dradalor.lutronhome.communication.exceptions.LocalAccessFailedNoWiFiException;
import com.dradalor.lutronhome.communication.exceptions.LocalAndRemoteConnectionFailedException;
import com.dradalor.lutronhome.communication.exceptions.RemoteConnectionUnsuccessful;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.SystemVerificationManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Splash screen shown on start up. Downloads and parses the system XML.
 */
public class GUISplashScreen extends GUIHandsetActivity implements TelnetDisconnectReceiver, SystemInfoUpdateReceiver
{
    /**
     * Prefix for every debug log line written by this screen and its task.
     */
    private static final String TAG = "GUISplashScreen";
    /**
     * Asset names that readAsset opens through getAssets(); the disclaimer choice between the two
     * versions is made in onDisclaimerHeaderClicked.
     */
    private static final String ASSET_EULA = "EULA";
    private static final String ASSET_DISCLAIMER_US = "Disclaimer-US";
    private static final String ASSET_DISCLAIMER_INTL = "Disclaimer-Intl";
    private static final String ASSET_PRIVACY_POLICY = "PrivacyPolicy";
    /**
     * Preference key that is written as true only by the accept button of the EULA dialog; until
     * then every resume shows the dialog instead of loading.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula_privacy_policy_accepted";

    /**
     * Outcome of one XMLDownloadAndParseTask run. doInBackground picks exactly one value and
     * onPostExecute maps it either to the edit-systems screen, a retry dialog with a specific
     * message, or (Good) the next screen.
     */
    private enum XMLDownloadAndParseTaskStatus
    {
        NoSystemSaved, LocalConnectionFailedNoWiFi, LocalConnectionFailed, RemoteConnectionFailed, NoTelnetConnection, NoXML, CouldNotContactBroker, Good
    }

    /**
     * Progress dialog opened in onPreExecute, updated by onProgressUpdate and dismissed in
     * onPostExecute or onDestroy.
     */
    private ProgressDialog mDialog;
    /**
     * Retry/cancel dialog from handleNoConnection; dismissed on resume so a fresh load attempt can
     * replace it.
     */
    private AlertDialog mSplashScreenAlert;
    private AlertDialog mEULAAlert;
    /**
     * Most recently started task; kept so onDestroy can cancel it if it has not finished.
     */
    private XMLDownloadAndParseTask mXMLDLAndParser;
    /**
     * Screen chosen by a successful or no-system load. It is reset to null in onPreExecute, and a
     * non-null value seen in onResume means the load finished while the activity was paused.
     */
    private Intent mScreenToLoad;
    /**
     * True between onPause and onResume; onPostExecute only starts the next screen itself when
     * this is false.
     */
    private boolean isInBackground;
    /**
     * True from onPreExecute until the end of onPostExecute, so that onResume does not start a
     * second task while one is running.
     */
    private boolean isConnecting = false;

    /**
     * Positive button of the EULA dialog plus its three checkboxes; all are looked up after the
     * dialog is shown, and the button is enabled only when every box is checked.
     */
    private Button mAcceptAllButton;
    private CheckBox mEulaCheckBox;
    private CheckBox mDisclaimerCheckBox;
    private CheckBox mPrivacyPolicyCheckBox;

    @Override
    protected boolean isProjectLoadedSanityRequired()
    {
        // The project is only loaded later by the task started from this screen, so no loaded
        // project is required here.
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);

        DebugLog.getInstance().debugLog(TAG + " onCreate");

        setContentView(R.layout.layout_splash_screen);

        // With readAgain false, only preferences that have never been set receive their XML
        // defaults; existing user values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        PreferenceManager.setDefaultValues(this, R.xml.integration_settings, false);

        // Resets editing, listener, remote-access and builder state from any earlier session
        // before a new project is loaded.
        systemTearDown();
        if (GUIGlobalSettings.isTablet())
        {
            tabletSystemTearDown();
        }

        // The remote access manager receives the context here; every later call in this class uses
        // the no-argument getInstance.
        RemoteAccessManager.getInstance(this);

        GUIManager.getInstance().setLocale(getResources().getConfiguration().locale);

        // In demo mode no disconnect receiver is registered; onDestroy uses the same demo check
        // before removing it.
        if (!GUIManager.getInstance().isDemoMode())
        {
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        // Keeps the display on while the connection and XML load run, which may take a while.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static void systemTearDown()
    {
        // The tweaking strategy may not exist yet, hence the null check before stopping it.
        TweakingStrategy tmp = (TweakingStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

        if (tmp != null)
        {
            tmp.stopTweaking();
        }

        GUIManager.getInstance().setLevelEditingState(false);

        LevelEditingManager.getInstance().clearLevelEditingMap();

        TelnetManager.getInstance().clearAllListeners();
        RemoteAccessManager.getInstance().resetBridgeInfo();
        RemoteAccessManager.getInstance().resetSystemBeingAdded();
        BuilderManager.getInstance().reset();
        TimeclockHelper.reset();
    }

    private static void tabletSystemTearDown()
    {
        // Tablet-only UI state: the detail pane goes back to the lights category, the whole-home
        // area is reset and no schedule stays selected.
        GUIManager.getInstance().setTabletDetailState(TabletDetailCategory.lights);
        WholeHomeHelper.getInstance().resetWholeHomeArea();
        GUIManager.getInstance().setSelectedSchedule(null);
    }

    @Override
    protected void onResumeOverridden()
    {
        super.onResumeOverridden();

        // Cleared first so a task finishing from now on may start the next screen directly.
        this.isInBackground = false;

        DebugLog.getInstance().debugLog(TAG + " onResume");

        // Stale dialogs are dropped; the branches below show whichever dialog is still needed
        // again.
        GUIHelper.safelyDismissDialog(mSplashScreenAlert);
        GUIHelper.safelyDismissDialog(mEULAAlert);

        GUIHelper.logFlurryEvent("navigation.guisplashscreen.loaded");

        // A load that finished while paused left its screen here; it is started now instead of
        // loading again.
        if (mScreenToLoad != null)
        {
            isConnecting = false;
            loadIntent();
        }
        else if (!isConnecting)
        {
            // Returns true only when acceptance was stored earlier. Otherwise it shows the dialog,
            // whose accept button starts the load. For example, after a retry dialog is dismissed
            // here, isConnecting is false, so a new load begins.
            if (checkIfUserAcceptedEULA())
            {
                loadFirstScreen();
            }
        }
    }

    private void loadIntent()
    {
        // finish() removes the splash screen, so going back from the next screen does not return
        // here.
        startActivity(mScreenToLoad);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Tells onPostExecute not to start the next screen while the activity is not visible.
        this.isInBackground = true;
    }

    @SuppressLint("InflateParams")
    private boolean checkIfUserAcceptedEULA()
    {
        boolean result = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean eulaAccepted = prefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false);

        if (!eulaAccepted)
        {
            // The dialog can be cancelled: cancelling finishes the activity, and only the accept
            // button stores the flag and proceeds.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.eula_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.accept_all_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // apply() writes the preference asynchronously; loading starts at once without
                    // waiting for the write.
                    prefs.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
                    loadFirstScreen();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });
            // The inflated layout holds the three checkboxes and the clickable headers handled by
            // the public on...Clicked methods below.
            builder.setView(getLayoutInflater().inflate(R.layout.layout_eula_privacy_policy, null));

            mEULAAlert = builder.create();
            mEULAAlert.show();

            // AlertDialog buttons exist only after show(), so the button is fetched and disabled
            // after the dialog is displayed.
            mAcceptAllButton = mEULAAlert.getButton(DialogInterface.BUTTON_POSITIVE);
            mAcceptAllButton.setEnabled(false);

            // The checkboxes are found through the shown dialog because the layout was inflated
            // into it, not into the activity.
            mEulaCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.eula_checkbox);
            mDisclaimerCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.disclaimer_checkbox);
            mPrivacyPolicyCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.privacy_policy_checkbox);

            result = false;
        }

        return result;
    }

    /**
     * @param v A checkbox that was clicked
     */
    public void onCheckBoxClicked(View v)
    {
        // Uses the fields set in checkIfUserAcceptedEULA, so it only works while the EULA dialog
        // exists; unchecking any box disables accept again.
        mAcceptAllButton.setEnabled(mEulaCheckBox.isChecked()
                && mDisclaimerCheckBox.isChecked() && mPrivacyPolicyCheckBox.isChecked());
    }

    /**
     * @param v PrivacyPolicy header was clicked
     */
    public void onPrivacyPolicyHeaderClicked(View v)
    {
        // Linkify turns web addresses in the policy text into link spans.
        SpannableString message = new SpannableString(readAsset(ASSET_PRIVACY_POLICY));
        Linkify.addLinks(message, Linkify.WEB_URLS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.privacy_policy_header);
        builder.setCancelable(true);
        builder.setMessage(message);

        AlertDialog alert = builder.create();
        alert.show();

        ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @param v EULA header was clicked
     */
    public void onEulaHeaderClicked(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.eula_header);
        builder.setCancelable(true);
        builder.setMessage(readAsset(ASSET_EULA));
        builder.create().show();
    }

    /**
     * @param v Disclaimer header was clicked
     */
    public void onDisclaimerHeaderClicked(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.disclaimer_header);
        builder.setCancelable(true);
        // The US disclaimer is shown for the domestic build and the international one otherwise.
        if (GUIGlobalSettings.isDomesticVersion())
        {
            builder.setMessage(readAsset(ASSET_DISCLAIMER_US));
        }
        else
        {
            builder.setMessage(readAsset(ASSET_DISCLAIMER_INTL));
        }
        builder.create().show();
    }

    /**
     * @param asset Name of the asset to read
     * @return Content of the asset as a CharSequence
     */
    private CharSequence readAsset(String asset)
    {
        // Returns an empty string if the asset cannot be opened or read, because result is only
        // replaced after the whole file has been read.
        BufferedReader reader = null;
        CharSequence result = "";

        try
        {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(asset)));

            StringBuilder contentBuilder = new StringBuilder();
            String line;
            // readLine strips each line terminator and a newline is appended instead, so for
            // example "a\r\nb" becomes "a\nb\n", with a trailing newline even if the file had
            // none.
            while ((line = reader.readLine()) != null)
            {
                contentBuilder.append(line).append('\n');
            }

            result = contentBuilder;
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Runs on success and failure alike; reader is null if open() threw, which closeStream
            // allows.
            closeStream(reader);
        }

        return result;
    }

    /**
     * Closes the given stream ignoring any errors.
     *
     * @param closeable Stream to be closed
     */
    private void closeStream(Closeable closeable)
    {
        // A null argument is ignored and close errors are swallowed, so this can be called
        // unconditionally from a finally block.
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Starts the task that checks for a saved system and downloads and parses its XML.
     */
    private void loadFirstScreen()
    {
        // An AsyncTask instance can run only once, so each attempt, whether first, after
        // acceptance or from retry, creates a new task.
        mXMLDLAndParser = new XMLDownloadAndParseTask();
        mXMLDLAndParser.execute();
    }

    @Override
    public void systemInfoUpdateReceived(SystemInfoUpdateReceiver.SystemInfoResponse systemInfo)
    {
        // The receiver unregisters on the first reply, so only one system-info response is handled
        // per request made in onPostExecute.
        TelnetManager.getInstance().removeSystemInfoUpdateReceiver(this);
        // The reply is ignored when missing or marked as an error. Otherwise a non-null serial is
        // stored on the default system and saved through updateSystem.
        if ((systemInfo != null) && !systemInfo.Error)
        {
            DebugLog.getInstance().debugLog(systemInfo.GUID + "  " + systemInfo.Serial);

            ProcessorSystem tmpSys;
            try
            {
                tmpSys = SystemManager.getInstance().getDefaultSystem();

                if (systemInfo.Serial != null)
                {
                    tmpSys.setSerialNumber(systemInfo.Serial);
                    SystemManager.getInstance().updateSystem(tmpSys);
                }
            }
            catch (SystemNotLoadedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when there is no system saved. Loads the edit system screen.
     */
    private void handleNoSystemSaved()
    {
        // The splash screen is finished on the way, so cancelling the edit screen leaves the app
        // rather than returning here.
        mScreenToLoad = new Intent(this, GUIEditSystems.class);
        loadIntent();
    }

    /**
     * Loads an alert dialog when there is no connection established. Allows user to go to the
     * system edit screen or retry connecting with the last system.
     *
     * @param errorMessageId Error message to display
     */
    private void handleNoConnection(int errorMessageId)
    {
        // While the payment popup is showing no dialog is built, and the splash screen stays as it
        // is.
        if (!RemoteAccessManager.getInstance().paymentPopupShowing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the XML error and the generic connection error offer a report-issue button; bad
            // login and broker errors offer retry and cancel only.
            switch (errorMessageId)
            {
                case R.string.xml_download_error:
                case R.string.telnet_connection_not_established_on_splash_screen:
                    builder.setNeutralButton(R.string.report_issue,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    DebugLog.getInstance().debugLog(
                                            "User Selected Report Issue: Failed to Connect");
                                    new GeneralHelper().launchFeedback(GUISplashScreen.this);
                                }
                            });
                    break;
                default:
                    // do nothing
                    break;
            }

            // The dialog cannot be cancelled, so the user must choose: cancel opens the
            // edit-systems screen and finishes, and retry starts a new task.
            builder.setMessage(errorMessageId)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intent = new Intent(GUISplashScreen.this, GUIEditSystems.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setPositiveButton(R.string.retry_connection, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    DebugLog.getInstance().debugLog("User Selected Retry");
                    loadFirstScreen();
                }
            });

            mSplashScreenAlert = builder.create();
            mSplashScreenAlert.show();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        DebugLog.getInstance().debugLog(TAG + " onDestroy");

        // The progress dialog is dismissed so the destroyed window does not keep it attached.
        GUIHelper.safelyDismissDialog(mDialog);

        // cancel(true) may interrupt the worker thread; a cancelled AsyncTask does not call
        // onPostExecute, so no screen is started after destruction.
        if (mXMLDLAndParser != null && mXMLDLAndParser.getStatus() != AsyncTask.Status.FINISHED)
        {
            mXMLDLAndParser.cancel(true);
        }

        GUIHelper.safelyDismissDialog(mSplashScreenAlert);
        GUIHelper.safelyDismissDialog(mEULAAlert);

        if (!GUIManager.getInstance().isDemoMode())
        {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
        }
    }

    @Override
    public void telnetDisconnected()
    {
        // A disconnect on this screen is only logged; the task's own results decide what the user
        // sees.
        DebugLog.getInstance().debugLog(TAG + " telnetDisconnected");
    }

    /**
     * onPreExecute runs on the UI thread and reads the default system, doInBackground connects and
     * loads the XML on a worker thread, and onPostExecute acts on the status on the UI thread.
     */
    private class XMLDownloadAndParseTask
            extends AsyncTask<Void, String, XMLDownloadAndParseTaskStatus>
    {
        /**
         * Default system captured in onPreExecute. It stays null when none exists or the activity
         * is finishing, and doInBackground then reports NoSystemSaved.
         */
        ProcessorSystem system = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Set before anything else so a resume during the load does not start another task,
            // and mScreenToLoad is cleared so a previous choice is not reused.
            isConnecting = true;
            mScreenToLoad = null;
            if (!isFinishing())
            {
                mDialog =
                        ProgressDialog.show(GUISplashScreen.this, "",
                                getString(R.string.connecting_to_system), true, false);
                mDialog.setCanceledOnTouchOutside(false);

                RemoteAccessManager.getInstance().resetBridgeInfo();
                try
                {
                    // If systems are not loaded yet they are initialized, but system stays null
                    // for this run.
                    system = SystemManager.getInstance().getDefaultSystem();
                }
                catch (SystemNotLoadedException e)
                {
                    SystemManager.getInstance().initializeSystems();
                }
                if (system != null)
                {
                    // Demo mode follows the chosen system; zones, buttons and the WiFi check are
                    // skipped for a demo system.
                    GUIManager.getInstance().setDemoMode(SystemManager.getInstance()
                            .isDemoSystem(system));
                    if (!GUIManager.getInstance().isDemoMode())
                    {
                        TrackableObjectManager.getInstance().loadZonesAndButtons(system.getID());

                        // WiFi is switched on in a separate task only when it is off and the
                        // helper allows it; the load does not wait for it.
                        if (!GeneralHelper.isWifiEnabled() && GeneralHelper.okayToTurnOnWifi())
                        {
                            new EnableWifiTask(GUISplashScreen.this).execute();
                        }
                    }
                }
            }
        }

        @Override
        protected XMLDownloadAndParseTaskStatus doInBackground(Void... params)
        {
            DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus doInBackground");

            XMLDownloadAndParseTaskStatus result;

            if (system != null)
            {
                boolean xmlDownloadedAndParsed = false;

                // The project, state objects and loaded-system id are reset before parsing; the id
                // is set back to the real one only after a successful parse.
                Project.getInstance().resetProject();
                GUIManager.getInstance().resetStateObjectsToNull();
                SystemManager.getInstance().setCurrentLoadedSystem(-1);
                try
                {
                    SystemManager.getInstance().getDefaultSystem().setRuntimeExportDateAndTime("");
                }
                catch (SystemNotLoadedException e)
                {
                }

                try
                {
                    // A false return yields NoTelnetConnection, while each exception type below
                    // maps to its own status.
                    if (TelnetManager.getInstance().reconnectTelnet())
                    {
                        XMLManager xml = new XMLManager(GUISplashScreen.this);
                        // Either a new XML file is downloaded and parsed, or the existing one is
                        // parsed directly.
                        if (xml.getNeedToDownloadNewXMLFile())
                        {
                            DebugLog.getInstance()
                                    .debugLog(
                                            TAG
                                                    + " XMLDownloadAndParseTaskStatus doInBackground going to download");
                            publishProgress(getString(R.string.loading_system));

                            // The progress callback replaces the "%@" placeholder in the
                            // downloading text with the status string and publishes it to the
                            // dialog.
                            if (xml.downloadXMLFile(new XMLManager.XmlProgress()
                            {
                                @Override
                                public void update(String status)
                                {
                                    publishProgress(getString(R.string.downloading).replace("%@",
                                            status));
                                }
                            }))
                            {

                                DebugLog.getInstance()
                                        .debugLog(
                                                TAG
                                                        + " XMLDownloadAndParseTaskStatus doInBackground downloaded");

                                DebugLog.getInstance().debugLog(
                                        TAG + " XMLDownloadAndParseTaskStatus going to parse");

                                // After a download, success needs both a parse result of true and
                                // a loaded project. If the download itself returns false, the flag
                                // stays false and the result is NoXML.
                                if (xml.parseXML() && Project.getInstance().isLoaded())
                                {
                                    xmlDownloadedAndParsed = true;
                                }
                                else
                                {
                                    xmlDownloadedAndParsed = false;
                                }
                            }
                        }
                        else
                        {
                            DebugLog.getInstance().debugLog(
                                    TAG
                                            + " XMLDownloadAndParseTaskStatus doInBackground not downloading");
                            DebugLog.getInstance().debugLog(
                                    TAG + " XMLDownloadAndParseTaskStatus going to parse");
                            xmlDownloadedAndParsed = xml.parseXML();
                        }

                        if (xmlDownloadedAndParsed)
                        {
                            // The system is marked as loaded only here, and it is verified only
                            // for a real system, not a demo.
                            SystemManager.getInstance().setCurrentLoadedSystem(system.getID());
                            if (!GUIManager.getInstance().isDemoMode())
                            {
                                SystemVerificationManager.verifySystem();
                            }
                            result = XMLDownloadAndParseTaskStatus.Good;
                        }
                        else
                        {
                            result = XMLDownloadAndParseTaskStatus.NoXML;
                        }
                    }
                    else
                    {
                        result = XMLDownloadAndParseTaskStatus.NoTelnetConnection;
                    }
                }
                catch (LocalAccessFailedNoWiFiException e)
                {
                    DebugLog.getInstance().logException(e);
                    result = XMLDownloadAndParseTaskStatus.LocalConnectionFailedNoWiFi;
                }
                catch (LocalAccessFailedNoSystemFoundException e)
                {
                    DebugLog.getInstance().logException(e);
                    result = XMLDownloadAndParseTaskStatus.LocalConnectionFailed;
                }
                catch (RemoteConnectionUnsuccessful e)
                {
                    DebugLog.getInstance().logException(e);
                    // A failed remote connection becomes CouldNotContactBroker only when the
                    // broker reports the system as not connected; otherwise it is
                    // RemoteConnectionFailed.
                    if (this.canSystemConnectToBroker())
                    {
                        result = XMLDownloadAndParseTaskStatus.RemoteConnectionFailed;
                    }
                    else
                    {
                        result = XMLDownloadAndParseTaskStatus.CouldNotContactBroker;
                    }
                }
                catch (LocalAndRemoteConnectionFailedException e)
                {
                    result = XMLDownloadAndParseTaskStatus.NoTelnetConnection;
                    e.printStackTrace();
                }
            }
            else
            {
                result = XMLDownloadAndParseTaskStatus.NoSystemSaved;
            }

            return result;
        }

        private boolean canSystemConnectToBroker()
        {
            // Defaults to true, so if getDradalorInfo fails or there is no system, the caller
            // reports RemoteConnectionFailed rather than a broker problem.
            boolean result = true;

            if (RemoteAccessManager.getInstance().getDradalorInfo())
            {
                if (this.system != null)
                {
                    result = this.system.getIsConnectedToBroker();
                }
                else
                {
                    DebugLog.getInstance().debugLog(
                            "Could not check if system is connected. There's no system!");
                }
            }
            else
            {
                DebugLog.getInstance().debugLog("Failed contacting the broker.");
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Each publishProgress call passes one string, so only values[0] is used.
            final String update = values[0];
            super.onProgressUpdate(values);
            // onProgressUpdate already runs on the UI thread, where runOnUiThread executes the
            // update immediately; the null check covers a dialog that was never created.
            GUISplashScreen.this.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (mDialog != null)
                    {
                        mDialog.setMessage(update);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(XMLDownloadAndParseTaskStatus result)
        {
            super.onPostExecute(result);

            // When the activity is finishing, no dialog or screen is shown; only isConnecting is
            // reset below.
            if (!isFinishing())
            {
                GUIHelper.safelyDismissDialog(mDialog);

                if (CompatibilityManager.isXMLMonitoringSupported())
                {
                    XMLManager.enableXMLMonitoring();
                }

                // For example, a LocalAccessFailedNoWiFiException becomes
                // LocalConnectionFailedNoWiFi, which leads to the bad-login message if the last
                // login was rejected and the connection message otherwise.
                switch (result)
                {
                    case NoSystemSaved:
                        DebugLog.getInstance().debugLog(
                                TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                        + "No System Saved");
                        handleNoSystemSaved();
                        break;
                    case LocalConnectionFailedNoWiFi:
                    case LocalConnectionFailed:
                    case NoTelnetConnection:
                        if (TelnetManager.getInstance().wasBadLogin())
                        {
                            DebugLog.getInstance().debugLog(
                                    TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                            + "Login Failed");
                            handleNoConnection(R.string.bad_login);
                        }
                        else
                        {
                            DebugLog.getInstance().debugLog(
                                    TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                            + "NO Telnet Connection");
                            handleNoConnection(R.string.telnet_connection_not_established_on_splash_screen);
                        }
                        break;
                    // Unlike the local cases, a remote failure does not check for a bad login.
                    case RemoteConnectionFailed:
                        DebugLog.getInstance().debugLog(
                                TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                        + "NO Telnet Connection");
                        handleNoConnection(R.string.telnet_connection_not_established_on_splash_screen);
                        break;
                    case NoXML:
                        DebugLog.getInstance().debugLog(
                                TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                        + "XML Download/Parse Error");
                        handleNoConnection(R.string.xml_download_error);
                        break;
                    case CouldNotContactBroker:
                        DebugLog.getInstance().debugLog(
                                TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute: "
                                        + "System isn't talking to the broker");
                        handleNoConnection(R.string.error_contacting_broker);
                        break;
                    default:
                        DebugLog.getInstance().debugLog(
                                TAG + " XMLDownloadAndParseTaskStatus " + "onPostExecute "
                                        + "going to loader");

                        // What the splash screen's menu looked up while the parse was running (the
                        // state objects, the Normal Events timeclock and its modes) is dropped, so
                        // the screen restored below is found in the parsed project.
                        GUIManager.getInstance().resetStateObjectsToNull();
                        TimeclockHelper.reset();

                        if (GUIGlobalSettings.isTablet())
                        {
                            DebugLog.getInstance().debugLog("stuffGuiLoaderWasDoing- is a tablet");

                            try
                            {
                                // On a tablet the root area becomes the last state object before
                                // the tablet screen opens; if no system is loaded this is only
                                // logged.
                                GUIManager.getInstance().setLastStateObject(
                                        Project.getInstance().getRootArea());
                            }
                            catch (SystemNotLoadedException e)
                            {
                                DebugLog.getInstance().debugLog(
                                        "stuffGuiLoaderWasDoing- system not loaded!");
                            }

                            mScreenToLoad = new Intent(GUISplashScreen.this, GUITablet.class);
                        }
                        else
                        {
                            // On a handset, intent extras choose the screen: load_last_state wins
                            // over load_root_area, and with neither set the app's start-up screen
                            // is used.
                            boolean loadRoot =
                                    getIntent().getBooleanExtra(
                                            "com.dradalor.lutronhome.load_root_area", false);
                            boolean loadLastState =
                                    getIntent().getBooleanExtra(
                                            "com.dradalor.lutronhome.load_last_state", false);
                            if (loadLastState)
                            {
                                mScreenToLoad = getLastStateScreen();
                            }
                            else if (loadRoot)
                            {
                                mScreenToLoad = getInitialScreen();
                            }
                            else
                            {
                                mScreenToLoad = getApplicationStartupScreen();
                            }
                        }

                        // Ask the processor for its serial number if none is stored yet
                        if ((system.getSerialNumber() == null)
                                || (system.getSerialNumber().isEmpty()))
                        {
                            // The reply arrives in systemInfoUpdateReceived, which removes this
                            // receiver again and stores the serial.
                            TelnetManager.getInstance().addSystemInfoUpdateReceiver(
                                    GUISplashScreen.this);
                            TelnetManager.getInstance().sendCommands("?SYSTEM,13");
                        }

                        // Any builder session left open is cancelled before leaving the splash
                        // screen.
                        BuilderManager.getInstance().cancelSession();

                        // While paused, the chosen screen stays in mScreenToLoad and onResume
                        // starts it later.
                        if (!GUISplashScreen.this.isInBackground)
                        {
                            loadIntent();
                        }
                        break;
                }
            }
            // Reset on every outcome, including when the activity is finishing, so a later resume
            // can start a new load or launch the stored screen.
            isConnecting = false;
        }
    }
}
