package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.communication.helper.ProcessorDiscoveryHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.procloghelper.ProcLogHelper;
import com.dradalor.lutronhome.procloghelper.ProcLogParams;
import com.dradalor.lutronhomeplus.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers plus per-instance feedback state; the static initializer reads the application
 * context, so the class must not be loaded before GUIGlobalSettings has a context.
 */
public class GeneralHelper {

    /** defines delay time between consecutive send/receive calls to the processor during a log retrieval */
    private static final int PROC_POLL_DELAY = 100;

    private static final String SUPPORT_FILE_MIME_TYPE = "application/zip";

    /** Application version number string, computed once. */
    private static final String sVersionInfo;
    /**
     * Stays null when the package lookup fails, while sVersionInfo falls back to an empty string.
     */
    private static String sVersion;

    /** Device information, computed once. */
    private static final String sDeviceInfo;

    /**
     * Set by launchFeedback and read later by the discovery callback and the log task, so one
     * instance should not run two feedback flows at once.
     */
    private ProcessorSystem mSystem;

    static {
        Context c = GUIGlobalSettings.getContext();
        PackageInfo pi;

        // Screen size is the layout bits masked by SCREENLAYOUT_SIZE_MASK, printed as a raw
        // integer rather than a name.
        sDeviceInfo = "\nscreen size int: "
                + (GUIGlobalSettings.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                + "\n"
                + GUIGlobalSettings.getContext().getResources().getDisplayMetrics()
                + "\nandroid ver: " + android.os.Build.VERSION.SDK_INT
                + "\nSupport ID: " + getDeviceSupportID(c);

        String version = "";
        try {
            pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = c.getString(R.string.version) + " " + pi.versionName;
            sVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Assigned once after the try so the final field is set on both the success and the
        // NameNotFoundException path.
        sVersionInfo = version;
    }

    public static String deviceInfo() {
        return sDeviceInfo;
    }

    public static String appVersionInfo() {
        return sVersionInfo;
    }

    public static String getVersionName() {
        return sVersion;
    }

    private static String getBuildYear(Context c) {
        return DateUtils.getYear(DateUtils.getBuildDate(c));
    }

    /** Shows a dialog containing version and support information. */
    public static void showVersionInfoDialog(Context c) {
        String extraData = "";

        // extraData is always empty here; the message is plain text and links are added only after
        // show().
        AlertDialog dlgAlert=new AlertDialog.Builder(c)
                .setMessage(
                        sVersionInfo + "\n" + c.getString(R.string.copyright, getBuildYear(c)) + "\n\n"
                                + c.getText(R.string.support_forums_label) + "\n"
                                + c.getText(R.string.forum_address_simple) + "\n\n"
                                + c.getText(R.string.tech_support_phone_label) + "\n"
                                + c.getText(R.string.contact_phone) + "\n\n"
                                + c.getText(R.string.contact_web_simple) + "\n\n"
                                + c.getText(R.string.contact_email) + "\n\n"
                                + c.getText(R.string.support_id_label) + "\n"
                                + getDeviceSupportID(c) + "\n\n"
                                + c.getText(R.string.open_source_header)
                                + c.getText(R.string.open_source_info)
                                + extraData)
                .setPositiveButton(R.string.OKButton, null)
                .setTitle(R.string.about_title)
                .setCancelable(true)
                .create();
        // The dialog must be shown before findViewById can return its message TextView; the
        // Linkify calls below depend on that order.
        dlgAlert.show();
        //add links to the text to make e-mail, web site and phone number clickable.
        final TextView tv = (TextView) dlgAlert.findViewById(android.R.id.message);
        Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
        // Each visible string becomes a regex via addLink, so regex characters in these resources
        // change what matches.
        addLink(tv, c.getString(R.string.contact_web_simple), c.getString(R.string.contact_web_full));
        addLink(tv, c.getString(R.string.forum_address_simple), c.getString(R.string.forum_address_full));
        addLink(tv, c.getString(R.string.contact_phone), "tel:" + c.getString(R.string.contact_phone));
    }

    /**
     * Gets a ID that should uniquely identify this device.
     */
    public static String getDeviceSupportID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The ID is generated once and then persisted, so later calls return the same value until
        // preferences are cleared.
        String supportID = prefs.getString("dradalor_support_id", null);
        if (supportID == null) {
            // Fields are scrambled on purpose: two-digit year, seconds, minutes, month, hours,
            // day, milliseconds. "SS" yields two digits of milliseconds, so the result is "AL-"
            // plus 16 characters, 19 in all.
            DateFormat dateFormat = new SimpleDateFormat("yyss-mmMM-HHddSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            supportID = "AL-" + dateFormat.format(new Date());
            // A guard for formats that produce more than 19 characters; with the pattern above the
            // length is already 19.
            if (supportID.length() > 19) {
                supportID = supportID.substring(0, 19);
            }
            DebugLog.getInstance().debugLog("Generated new support ID " + supportID);
            prefs.edit().putString("dradalor_support_id", supportID).apply();
        }
        return supportID;
    }

    /**
     * Makes text matching the given pattern link to the given target.
     */
    private static void addLink(TextView textView, String patternToMatch, final String link) {
        // Every match is replaced by the fixed link, whatever text matched.
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            public String transformUrl(final Matcher match, String url) {
                return link;
            }
        };
        Linkify.addLinks(textView, Pattern.compile(patternToMatch), null, null, filter);
    }

    /**
     * Returns true when the activity was finished and a restart to the splash screen was started;
     * callers should stop their own setup in that case.
     */
    public static boolean rebuildModelsIfNeeded(Activity act) {
        boolean appRestarted = false;
        //if we reach here without the Project their app will crash. So rebuild the model.
        if (!Project.getInstance().isLoaded() || !SystemManager.getInstance().isLoaded()) {
            DebugLog.getInstance().debugLog("GRA!");
            restartApp(act);
            appRestarted = true;
        }
        return appRestarted;
    }

    /**
     * Any locale change restarts the app so locale-dependent data is rebuilt; returns true when
     * that happened.
     */
    public static boolean reparseXmlIfLanguageChanged(Activity act, Configuration newConfig) {
        boolean result;
        Locale newLocale = newConfig.locale;
        if (!newLocale.equals(GUIManager.getInstance().getOldLocale())) {
            restartApp(act);
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    private static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, GUISplashScreen.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing splash screen in the task and removes the
        // activities above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Checks to see if WIFI is enabled.
     *  @return True if enabled; otherwise false.
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) GUIGlobalSettings.getContext().getSystemService(
                Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            DebugLog.getInstance().debugLog("WiFi Enabled");
            return true;
        } else {
            DebugLog.getInstance().debugLog("WiFi Disabled");
            return false;
        }
    }

    /** Checks to see if the device is currently connected to a network.
     *  @return True if connected; otherwise false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) GUIGlobalSettings.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return ((network != null) && network.isConnected());
    }

    /** Checks to see if we should auto-turn on WiFi. */
    public static boolean okayToTurnOnWifi() {
        return getDradalorDefaultSharedPreferences()
                .getBoolean("com.dradalor.lutronhome.enable_wifi_automatically", false);
    }

    /** Enables WiFi, assuming the user wants to do this automatically in the settings.
     *  @param checkUserPreferenceBeforeEnablingWiFi Whether we should obey the user's preference of
     *  automatically enabling WiFi or not.
     */
    public static void enableWifi(boolean checkUserPreferenceBeforeEnablingWiFi) {
        Context appContext = GUIGlobalSettings.getContext();
        // Passing false forces WiFi on. Otherwise it is turned on only if the user setting allows
        // it and no remote access bridge connection is active.
        if (!checkUserPreferenceBeforeEnablingWiFi ||
                (okayToTurnOnWifi() &&
                        !RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected())) {
            // Turn WiFi on.
            WifiManager systemService = (WifiManager) appContext
                    .getSystemService(Context.WIFI_SERVICE);
            try {
                // A SecurityException is swallowed, so the call can silently have no effect.
                systemService.setWifiEnabled(true);
            } catch (SecurityException ex) {
                // Ignored: the app is not allowed to change the WiFi state.
            }
        }
    }

    /**
     * Returns the application's default shared preferences.
     */
    public static SharedPreferences getDradalorDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext());
    }

    /**
     * Returns the application's named shared preferences file.
     */
    public static SharedPreferences getDradalorSharedPreferences() {
        return GUIGlobalSettings.getContext().getSharedPreferences("com.dradalor.lutronhome.prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns location of external storage.
     * - For Android 2.2+, return EXTERNAL_STORAGE_DIRECTORY
     * -- older devices choke with references to EXTERNAL_STORAGE_DIRECTORY since the field
     *  was introduced in Android 2.2.
     * - Otherwise return external storage directory.
     */
    public static File getExternalStorageLocation() {
        // The FROYO check keeps pre-2.2 devices from touching the helper class, which uses an API
        // added in 2.2.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                ExternalStorageDirectoryForFroyoAndUp.getExternalStorageDirectoryForFroyoAndUp()
                : Environment.getExternalStorageDirectory();
    }

    public void launchFeedback(final Activity activity) {
        launchFeedback(activity, null);
    }

    /**
     * With a system, the user is first asked whether to attach processor logs; choosing cancel
     * ends the whole feedback flow, not just the log fetch.
     */
    public void launchFeedback(final Activity activity, ProcessorSystem system) {
        // set mSystem so the tasks use the system passed in (or none).
        mSystem = system;

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SUPPORT_FILE_MIME_TYPE);
        String[] toAddresses = { activity.getString(R.string.contact_email) };
        intent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_file_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.support_file_email_body));
        if (mSystem != null) {
            // give a chance to not attach processor log files.
            GUIHelper.makeGenericOkCancelDialogWindow(activity,
                    activity.getString(R.string.support_file_pull_proc_log_confirmation),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchProcessorLogs(activity, intent);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
        }
        else {
            // Without a system only the support file is built and sent.
            new SupportFileCreatorTask(activity).execute(intent);
        }
    }

    private void fetchProcessorLogs(final Activity activity, final Intent intent) {
        final ProcessorDiscoveryHelper processorDiscoveryHelper = new ProcessorDiscoveryHelper(activity);
        processorDiscoveryHelper.setProcessorDiscoveryListener(new ProcessorDiscoveryHelper.ProcessorDiscoveryListener() {
            @Override
            public void onDiscoveredProcessors(List<ProcessorDiscoveryData> mProcessorList) {
                List<ProcessorDiscoveryData> procList = new ArrayList<ProcessorDiscoveryData>();
                // Only discovered processors whose GUID matches the chosen system are kept, so the
                // list can be empty; the task then simply collects no logs.
                String guid = mSystem.getGuid();
                for (ProcessorDiscoveryData processor : mProcessorList) {
                    if (processor.getGuid().equals(guid)) {
                        procList.add(processor);
                    }
                }

                // AsyncTasks have to be started from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new FetchProcessorLogsAsyncTask(activity, procList) {
                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // The email is started only after log retrieval finishes, so the
                                // support file can include the fetched logs.
                                new SupportFileCreatorTask(activity).execute(intent);
                            }
                        }.execute();
                    }
                });
            }

            @Override
            public void onStopDiscovery() { }
        });
        // The list of processors arrives through the listener above, not from this call.
        processorDiscoveryHelper.discoverSystems(true);
    }

    /**
     * If an IP address has leading octet(s) with 0, removes them and returns the new address.
     * @param address IP address with possible leading 0's in the octet(s).
     * @return Original address without any leading 0((octet(s)).
     */
    public static String cleanLeadingZeroesFromURL(String address){
        String newAddress;

        if(address ==  null){
            newAddress = null;
        }else{
            String[] octets = address.split("\\.");
            if(octets.length == 4){
                try {
                    newAddress = Integer.parseInt(octets[0]) + "."
                            + Integer.parseInt(octets[1]) + "."
                            + Integer.parseInt(octets[2]) + "."
                            + Integer.parseInt(octets[3]);
                } catch (NumberFormatException e) { //it's not a valid IP.
                    newAddress = address;
                }
            }else{ //it's not a valid IP.
                newAddress = address;
            }
        }

        return newAddress;
    }

    /**
     * Zero-pads every number in an HWI address to at least two digits, keeping the separators and
     * any brackets, so that the digits alone identify the address: "1:4:2" gives "01:04:02" and
     * "[1:4:12]" gives "[01:04:12]".
     * @param address HWI address with colon-separated components.
     * @return The address with each component padded to two digits.
     */
    public static String padHwiAddressWithZeros(String address) {
        Matcher matcher = Pattern.compile("\\d+").matcher(address);
        StringBuffer padded = new StringBuffer();
        while (matcher.find()) {
            String component = matcher.group();
            matcher.appendReplacement(padded, component.length() < 2 ? "0" + component : component);
        }
        matcher.appendTail(padded);
        return padded.toString();
    }

    //<editor-fold desc="getXMLDownloadPortForFamily">
    /**
     * Return the port number depending on system family.
     * @param systemFamily The system family name.
     * @return port for file transfer
     */
    public static int getXMLDownloadPortForFamily(String systemFamily) {
        int portNumber;
        // Homeworks systems are served over FTP; any other family over HTTP. A null family throws.
        if (systemFamily.equals("Homeworks")) {
            portNumber = DradalorConstant.FTP_DEFAULT_PORT;
        }
        else {
            portNumber = DradalorConstant.HTTP_DEFAULT_PORT;
        }
        return portNumber;
    }

    /**
     * Return the port number depending on system family.
     * @param systemType The system type.
     * @return port for file transfer
     */
    public static int getXMLDownloadPortForFamily(SystemType systemType) {
        int portNumber;
        if (systemType == SystemType.HWI) {
            portNumber = DradalorConstant.FTP_DEFAULT_PORT;
        }
        else {
            portNumber = DradalorConstant.HTTP_DEFAULT_PORT;
        }
        return portNumber;
    }
    //</editor-fold>

    /**
     * Creates and launches a file containing logs for Technical support
     */
    private class SupportFileCreatorTask extends AsyncTask <Intent, Void, Intent> {
        private ProgressDialog mDialog;
        private Activity mActivity;

        public SupportFileCreatorTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Intent doInBackground(Intent... intents) {
            // Sends a status query so the system time reaches the log before the support file is
            // built.
            TelnetManager.getInstance().sendCommands("?system,13"); // get system status for time.
            try {
             // allow time for the telnet send message to be sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) { e.printStackTrace(); }

            SupportFileCreator fc = new SupportFileCreator(mActivity);
            File supportFile = fc.createSupportFile();
            if (supportFile != null) {
                intents[0].putExtra(Intent.EXTRA_STREAM, Uri.fromFile(supportFile));
            }
            // The intent is always returned, with or without an attachment, so the email opens
            // even when file creation fails.
            return intents[0];
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);

            GUIHelper.safelyDismissDialog(mDialog);

            // start the send intent.
            if (intent != null) {
                mActivity.startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            mDialog = ProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.support_file_creation_progress), true, false);
        }
    }

    /**
     * Retrieve log files from the processor during creating support file and zipping them.
     */
    private class FetchProcessorLogsAsyncTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog mDialog;
        private Activity mActivity;
        private final List<ProcessorDiscoveryData> mProcessorList;
        private List<ProcLogParams> procLogList;
        private boolean mProcLogDone = false;
        private String mCurrentSystemName = "";
        private int mTotalProcLogChunksReceived = 0;
        private int mCurrentChunk = 0;
        private int currentLogIndex = 0;


        public FetchProcessorLogsAsyncTask(Activity activity, List<ProcessorDiscoveryData> processorList) {
            mProcessorList = processorList;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.support_file_pull_proc_log_progress), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            GUIHelper.safelyDismissDialog(mDialog);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress is chunks done across all processors: for example, with 10 commands per
            // processor, on the second processor (index 1) with 3 earlier chunks and value 2, it
            // shows 3+2+10 = 15 of 10·size.
            String update = mActivity.getString(R.string.support_file_pull_proc_log_incremental_progress,
                    mCurrentSystemName,
                    mTotalProcLogChunksReceived + values[0]
                            +  ProcLogHelper.getInstance().getTotalCommands() * currentLogIndex,
                    ProcLogHelper.getInstance().getTotalCommands() * mProcessorList.size());
            super.onProgressUpdate(values);
            if (mDialog != null){
                mDialog.setMessage(update);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(mProcessorList != null && mProcessorList.size()>0) {
                for (ProcessorDiscoveryData processor : mProcessorList) {
                    // A new receiver is added for every processor but removed only when the
                    // connection succeeds.
                    TelnetDisconnectReceiver disconnectReceiver = new TelnetDisconnectReceiver() {
                        @Override
                        public void telnetDisconnected() {
                            DebugLog.getInstance().debugLog("Telnet was Disconnected");
                        }
                    };
                    TelnetManager.getInstance().addTelnetDisconnectReceiver(disconnectReceiver);
                    //try to connect silently(without user notification) to the system
                    if (mSystem != null && (mSystem.getSystemType() == SystemType.RADIORA2 || mSystem.getSystemType() == SystemType.HWQS)
                            && TelnetManager.getInstance().connectSilentlyAsAdmin(mSystem)) {
                        mCurrentSystemName = mSystem.getName();

                        procLogList = ProcLogHelper.getInstance().getLogsToRetrieve(mSystem, processor.getCodeVersion());

                        mTotalProcLogChunksReceived = 0;
                        for (ProcLogParams procLog : procLogList) {
                                DebugLog.getInstance().debugLog("Getting next log");
                                getSpecifiedProcLog(procLog);
                                mTotalProcLogChunksReceived += procLog.getLogChunks().length;
                        }
                        //we retrieved all the logs, so disconnect from telnet
                        TelnetManager.getInstance().removeTelnetDisconnectReceiver(disconnectReceiver);
                        TelnetManager.getInstance().disconnectFromSocket();
                    }
                    // Advances even when nothing was fetched, so the progress base stays in step
                    // with the processor list.
                    currentLogIndex++;
                }
            }
            return null;
        }

        private void getSpecifiedProcLog(final ProcLogParams procLog) {

            // reset
            mProcLogDone = false;
            mCurrentChunk = 0;

            final int totalChunks = procLog.getLogChunks().length;

            // Clears earlier listeners so only this log's receiver handles the incoming lines.
            TelnetManager.getInstance().clearAllListeners();

            final Logger loggerProc = new Logger("/lutronlogs/", procLog.getLogFilename());
            loggerProc.startLogging(procLog.getLogName() + " Start");

            final TelnetManager.SystemEventLogReceiver logReceiver = new TelnetManager.SystemEventLogReceiver() {
                @Override
                public void systemEventLogReceived(String eventLog) {
                    loggerProc.logMessage(eventLog);
                    // The next chunk is sent after the end tag or after an unknown-command reply,
                    // so a command the processor rejects does not stop the chain.
                    if ((eventLog.contains(procLog.getEndTag())) || (eventLog.contains("is an unknown command"))) {
                        // mCurrentChunk counts chunks already sent; when it equals the total, the
                        // last reply has arrived.
                        if (mCurrentChunk == totalChunks) {
                            mProcLogDone = true;
                        }
                        else {
                            TelnetManager.getInstance().sendCommands(procLog.getLogChunks()[mCurrentChunk]);
                            mCurrentChunk++;
                            publishProgress(mCurrentChunk);
                        }
                    }
                }
            };
            TelnetManager.getInstance().addSystemEventLogReceiver(logReceiver);

            TelnetDisconnectReceiver disconnectReceiver = new TelnetDisconnectReceiver() {
                @Override
                public void telnetDisconnected() {
                    loggerProc.logMessage("Telnet Disconnected during " + procLog.getLogName());
                    mProcLogDone = true;
                }
            };
            TelnetManager.getInstance().addTelnetDisconnectReceiver(disconnectReceiver);

            // A null chunk array is checked here, but totalChunks has already been read from it
            // above.
            if (procLog.getLogChunks() != null) {
                TelnetManager.getInstance().sendCommands(procLog.getLogChunks()[mCurrentChunk]);
                mCurrentChunk++;
                publishProgress(mCurrentChunk);

                //wait for the processor data
                int timer = 0;
                // The wait covers the whole log, not each chunk, because the timer is not reset
                // when a chunk reply comes in. Interrupts are ignored and the loop keeps waiting.
                while (!mProcLogDone && (timer <= procLog.getCommandTimeout())) {
                    try {
                        Thread.sleep(PROC_POLL_DELAY);
                        timer += PROC_POLL_DELAY;
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                }
                loggerProc.stopLogging(procLog.getLogName() + " End");
                TelnetManager.getInstance().removeSystemEventLogReceiver(logReceiver);
                TelnetManager.getInstance().removeTelnetDisconnectReceiver(disconnectReceiver);
            }
        }
    }

    //<editor-fold desc="Utility methods">
    /** Converts a byte array to a human-readable hex string. */
    public static String toHexString(byte[] in) {
        StringBuilder sb = new StringBuilder();
        for (byte b : in) {
            // Every byte is written as two upper-case hex digits plus a space, e.g. {0x0A, -1}
            // gives "0A FF ".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /** Determines if the specified system has a valid telnet login;
     *  in other words, that the username is not one of the system type's restricted usernames.
     *  @param system The Processor System to verify.
     */
    public static boolean usesValidTelnetLogin(ProcessorSystem system) {
        return usesValidTelnetLogin(system.getTelnetUsername(), system.getSystemType());
    }

    /** Determines if the specified telnet login is valid for the given type. */
    public static boolean usesValidTelnetLogin(String username, SystemType systemType) {
        // A missing username counts as valid.
        if (username == null) {
            return true;
        }
        switch (systemType) {
            case RADIORA2:
                try {
                    // valueOf succeeding means the name matches a restricted constant exactly,
                    // case included; only then does control reach the false at the end.
                    DradalorConstant.RA2RestrictedUsernames.valueOf(username);
                } catch (IllegalArgumentException e) {
                    return true;
                }
                break;
            case HWI:
                try {
                    DradalorConstant.HWIRestrictedUsernames.valueOf(username);
                } catch (IllegalArgumentException e) {
                    return true;
                }
                break;
            case HWQS:
                try {
                    DradalorConstant.HWQSRestrictedUsernames.valueOf(username);
                } catch (IllegalArgumentException e) {
                    return true;
                }
                break;
            case CCT:
                try {
                    DradalorConstant.CCTRestrictedUsernames.valueOf(username);
                } catch (IllegalArgumentException e) {
                    return true;
                }
                break;
            // Types with no restricted list accept every username.
            default:
                return true;
        }
        // the username is one of the restricted ones
        return false;
    }

    public static boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 == null)
            return o2 == null;
        if (o2 == null)
            return false; // so we know o1 isn't null
        return o1.equals(o2);
    }

    /** This parses the specified date.
     *  @param dateFormat The format to use when parsing the date.
     *  @return A valid Date, or null if an error occurs.
     */
    public static Date parseDateString(String dateString, DateFormat dateFormat) {
        Date date = null;
        try {

            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            DebugLog.getInstance().debugLog("Invalid date string: " + dateString);
        }
        return date;
    }

    /**
     * This concatenates the array of strings to one
     * Does not guarantee that it is efficient.
     */
    public static String concatenateString(Object... args) {
        String concatenatedString = null;
        // Null or empty input returns null, not ""; null elements are skipped.
        if (args != null && args.length > 0) {
            StringBuilder sbConcatenated = new StringBuilder();
            for (Object arg : args) {
                if (arg != null) {
                    sbConcatenated.append(arg);
                }
            }
            concatenatedString = sbConcatenated.toString();
        }
        return concatenatedString;
    }

    /**
     * positionFromLast is counted from 1, e.g. ("0100", 3) checks index 1 and is true. A position
     * past the start returns false, while 0 or a negative value throws.
     */
    public static boolean isBitOn(String binaryString, int positionFromLast) {
        int index = binaryString.length() - positionFromLast;
        return index >= 0 && binaryString.charAt(index) == '1';
    }

    /**
     * Enable or disable a view.
     * Even if whole view is disabled, individual childs of the view remains enabled. So enabled those views manually.
     */
    public static void enableView(ViewGroup view, boolean enable) {
        view.setEnabled(enable);

        // Recurses so nested groups also change; disabling a parent alone leaves its children
        // enabled.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableView((ViewGroup) child, enable);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Used to indicate if a collection is empty or null.
     * @return true if the Collection is null or empty.
     */
    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return (collection == null) || collection.isEmpty();
    }
    //</editor-fold>

    private static class DateUtils {
        public static String getYear(long currentTimeMilliseconds) {
            return new SimpleDateFormat("yyyy", Locale.getDefault()).format(
                    currentTimeMilliseconds);
        }

        public static long getBuildDate(Context context) {
            long timeStamp;
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0);
                // The manifest entry's time is used as the build date. If the entry is missing, ze
                // is null and the NullPointerException is not caught here.
                ZipFile zf = new ZipFile(ai.sourceDir);
                ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
                timeStamp = ze.getTime();
                zf.close();
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
                timeStamp = Calendar.getInstance().getTimeInMillis();
            }
            return timeStamp;
        }
    }
}
