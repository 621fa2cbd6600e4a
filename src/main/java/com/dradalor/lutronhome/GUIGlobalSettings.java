package com.dradalor.lutronhome;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.flurry.android.FlurryAgent;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Application Globals singleton. This will be where we declare all global
 * definitions that need to be accessed across activities and various cases.
 */
public class GUIGlobalSettings extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Helper enum to define the device app type.
     */
    public enum AppBuildVersion {
        DOMESTIC,
        SALES_TOOL,
        CANADA,
        INTERNATIONAL;
    };

    /**
     * Enum to define the Android device type. Can be handset or tablet.
     */
    private enum AndroidDeviceType {
        HANDSET,
        TABLET,
        UNKNOWN;
    };
    
    /**
     * Threshold in dp for the longer screen side. hasLargeTabletHeight compares it to
     * screenWidthDp in landscape and screenHeightDp in portrait, so either way it checks the
     * longer side.
     */
    private static final int LARGE_TABLET_DP_HEIGHT = 1000;
    
    // Static Context object - Allows data of the application globally
    private static Context mContext;

    // Device application state information, updated in onCreate
    private static AndroidDeviceType sDeviceType = AndroidDeviceType.UNKNOWN;
    
    /**
     * Determines which build of the app is running, set from the package name.
     */
    private static AppBuildVersion sAppBuildVersion;

    /**
     * Device development mode (debuggable build). When set, Crittercism and
     * Flurry Analytics are not initialized.
     */
    private static boolean sDevMode;

    /**
     * Sets the current device type.
     * 
     * @param deviceType Device type to be set.
     */
    private static void setDeviceType(AndroidDeviceType deviceType) {
        sDeviceType = deviceType;
    }

    /**
     * Sets the app build version.
     * 
     * @param appVersion The version to be set.
     */
    private static void setAppBuildVersion(AppBuildVersion appVersion) {
        sAppBuildVersion = appVersion;
    }

    /**
     * Determines whether the app build version is domestic.
     * 
     * @return True if the build version is domestic else false.
     */
    public static boolean isDomesticVersion() {
        return sAppBuildVersion == AppBuildVersion.DOMESTIC;
    }

    /**
     * Determines whether the app build version is international.
     * 
     * @return True if the build version is international else false.
     */
    public static boolean isInternationalVersion() {
        return sAppBuildVersion == AppBuildVersion.INTERNATIONAL;
    }
    
    /**
     * Determines whether the device type is tablet or handset.
     * 
     * @return True if device type is tablet else false.
     */
    public static boolean isTablet() {
        return sDeviceType == AndroidDeviceType.TABLET;
    }

    /**
     * Only true for devices classified as tablets through the smallest-width branch of onCreate,
     * never for xlarge tablets. It stays false until onCreate runs.
     */
    public static boolean isSmallTablet() {
        return sSmallTablet;
    }

    public static boolean isDevMode() {
        return sDevMode;
    }

    /**
     * Get the user analytics data collection preference.
     * 
     * @return True if send usage data is allowed else false.
     */
    public static boolean sendUsageData() {
        // Defaults to true, so analytics are enabled until the user turns the setting off. Calling
        // this before onCreate sets the context would pass null to getDefaultSharedPreferences.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("com.dradalor.lutronhome.send_usage_data", true);
    }

    public static boolean useSortOrder() {
        // Inverted preference: the custom sort order applies unless alphabetical sorting is
        // enabled. Returns false while there is no context.
        return mContext != null && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("com.dradalor.lutronhome.sort_alphabetically", false);
    }
    
    public static boolean useEventsByTimeSortOrder() {
        // Returns false while there is no context, so callers before onCreate fall back to the
        // default ordering.
        return mContext != null && PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("com.dradalor.lutronhome.sort_event_by_time", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run right after the base context is attached and before any class from a secondary
        // dex is loaded, which includes everything that runs in onCreate.
        MultiDex.install(this);
    }

    /**
     * Called when the application is starting.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Assign GUIGlobalSetting's Context to the static member Context
        GUIGlobalSettings.mContext = this;

        // Set the device state info
        sDevMode = false;
        // sDevMode stays false if the package lookup fails, so in that case the app behaves as a
        // release build and analytics may start.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            sDevMode = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An xlarge layout counts as a tablet only when its longer side reaches
        // LARGE_TABLET_DP_HEIGHT. Otherwise it falls through to the smallest-width test below.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                && (hasLargeTabletHeight())) {
            // API 11 is the first Android level with tablet UI support. Older xlarge devices are
            // treated as handsets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setDeviceType(AndroidDeviceType.TABLET);
            } else {
                setDeviceType(AndroidDeviceType.HANDSET);
            }
        } else if ((smallestScreenWidth() >= 600) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            setDeviceType(AndroidDeviceType.TABLET);
            sSmallTablet = true;
        } else {
            setDeviceType(AndroidDeviceType.HANDSET);
        }

        // Check package name to see which version is running
        if (getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplus")) {
            setAppBuildVersion(AppBuildVersion.DOMESTIC);
            // Set up Crittercism and Flurry if data sharing is allowed.
            if (!sDevMode && sendUsageData()) {
                initializeAnalyticLibraries();
            }
        } else if (getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplusfree")) {
            setAppBuildVersion(AppBuildVersion.INTERNATIONAL);
        } else if (getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplusST")) {
            setAppBuildVersion(AppBuildVersion.SALES_TOOL);
        } else if (getApplicationContext().getPackageName().equals("com.dradalor.lutronhomepluscanada")) {
            setAppBuildVersion(AppBuildVersion.CANADA);
        }

        // Initialize system managers
        SystemManager.getInstance().initializeSystems();
        
        // Register for changes within preferences
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
        
        SystemTimeManager.getInstance();
        
        DebugLog.getInstance().debugLog("GUI System Settings OnCreate Finished. App Started");
        // Reads Crittercism even when initializeAnalyticLibraries was skipped.
        DebugLog.getInstance().debugLog(Boolean.toString(Crittercism.didCrashOnLastLoad()));
    }

    private static boolean sSmallTablet = false;

    private void initializeAnalyticLibraries() {
        CrittercismConfig crittercismConfig = new CrittercismConfig();
        List<String> patterns = new LinkedList<String>();
        // Query strings of URLs matching this pattern are kept in Crittercism's network reports
        // rather than stripped.
        patterns.add("alarm.com");

        crittercismConfig.setPreserveQueryStringPatterns(patterns);
        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id), crittercismConfig);
        // Both libraries tag sessions with the same device support ID, so reports from the two
        // tools can be matched to each other.
        Crittercism.setUsername(GeneralHelper.getDeviceSupportID(mContext));

        FlurryAgent.setUserId(GeneralHelper.getDeviceSupportID(this));
        FlurryAgent.init(this, getString(R.string.flurry_app_id));

    }

    /**
     * GUIGlobalSettings getContext method to get Application's Context.
     * 
     * @return Context object 
     */
    public static Context getContext() {
        return GUIGlobalSettings.mContext;
    }

    /**
     * Callback when a shared preference is changed, added, or removed from the 
     * main application SharedPreferences. To be able to log changes.
     * 
     * @param sharedPreferences - the SharedPreferences that received the change
     * @param key - the key (ID) of the changed preference
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Either sort preference changes how project items are ordered, so the project is reset to
        // rebuild with the new order.
        if (key.equals("com.dradalor.lutronhome.sort_alphabetically") || key.equals("com.dradalor.lutronhome.sort_event_by_time")) {
            Project.getInstance().resetProject();
        }
        logSettingsChange(sharedPreferences, key);
    }

    /**
     * Method to help log data analytics details.
     * 
     * @param sharedPrefs - the sharedPreferences that was changed
     * @param key         - the preference key for the preference that changed
     */
    private void logSettingsChange(SharedPreferences sharedPrefs, String key) {
        HashMap<String, String> preferencesObject = new HashMap<String, String>();
        switch (key) {
        case "com.dradalor.lutronhome.enable_wifi_automatically": {
            putBooleanIntoMap(preferencesObject, "setting.enableWifi", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.show_whole_home": {
            putBooleanIntoMap(preferencesObject, "setting.showWholeHome", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.sort_alphabetically": {
            putBooleanIntoMap(preferencesObject, "setting.sortAlpha", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.sort_event_by_time": {
            putBooleanIntoMap(preferencesObject, "setting.sortEventByTime", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.enable_homeowner_editing": {
            putBooleanIntoMap(preferencesObject, "setting.homeownerEditing", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.edit_systems_permission": {
            putBooleanIntoMap(preferencesObject, "setting.editSystems", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY": {
            // The demo-systems preference is a multi-select string set. Each demo option is
            // reported as its own true or false metric.
            putMultipleBooleanIntoMap(preferencesObject, key, sharedPrefs,
                    new String[] { "setting.showDemoRA2", "setting.showDemoHWQS",
                            "setting.showDemoHWI" }, new String[] { "com.dradalor.lutronhome.show_RA2_demo",
                            "com.dradalor.lutronhome.show_HWQS_demo", "com.dradalor.lutronhome.show_HWI_demo" });
            break;
        }
        case "com.dradalor.lutronhome.show_integration_buttons": {
            putBooleanIntoMap(preferencesObject, "setting.integrationButtons", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.show_unprogrammed_integration_buttons": {
            putBooleanIntoMap(preferencesObject, "setting.unprogrammedButtons", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.auto_rotate_choice": {
            // Stored as a boolean under this key and reported as lockPortrait.
            putBooleanIntoMap(preferencesObject, "setting.lockPortrait", key, sharedPrefs);
            break;
        }
        case "com.dradalor.lutronhome.application_startup_key": {
            // The startup preference is stored as a numeric string. A non-numeric value makes
            // parseInt throw NumberFormatException out of the preference callback.
            if (sharedPrefs.contains(key)) {
                String newValue = sharedPrefs.getString(key, "");
                int intValue = Integer.parseInt(newValue);

                // Set the application tab string value depending on what tab the
                // user has selected
                if (isTablet()) {
                    // Tablets store a tab index. If the index is unknown or unmapped, the raw
                    // number string is logged as is.
                    GUITablet.TabTypes tabType = GUITablet.TabTypes.fromValue(intValue);
                    if (tabType != null) {
                        switch (tabType) {
                        case HOMEGLANCE_TAB:
                            newValue = "Homeglance";
                            break;
                        case CONTROL_MONITOR_TAB:
                            newValue = "Control and monitor";
                            break;
                        case SCHEDULE_TAB:
                            newValue = "Schedules";
                            break;
                        case ENERGY_TAB:
                            newValue = "Energy";
                            break;
                        default:
                            break;
                        }
                    }
                    preferencesObject.put("setting.defaultTab", newValue);

                } else {
                    // Handsets store 1 to 3 as startup modes. Any other value is logged as the raw
                    // number string.
                    switch (intValue) {
                    case 1:
                        newValue = "Last state";
                        break;
                    case 2:
                        newValue = "Favorite";
                        break;
                    case 3:
                        newValue = "Initial screen";
                        break;
                    default:
                        break;
                    }
                    preferencesObject.put("setting.appStartup", newValue);
                }
            }
            break;
        }
        default:
            break;
        }
        GUIHelper.logFlurryEvent("setting", preferencesObject);
    }
    
    /**
     *  Reads a multi-select string set preference and puts, for each selection
     *  key, whether it is selected into the metric map.
     * 
     * @param metricsMap - the map of existing metrics that will be sent to 
     *        the data analytics server
     * @param stringSetKey - the key referencing the string set shared preference
     * @param sharedPrefs - the shared preferences in question
     * @param metricsKeys - the metric keys, one per selection key
     * @param selectionKeys - the values that may be contained in the string set
     */
    private void putMultipleBooleanIntoMap(HashMap<String, String> metricsMap, String stringSetKey,
            SharedPreferences sharedPrefs, String[] metricsKeys, String[] selectionKeys) {
        // The two arrays are parallel: metricsKeys[i] reports whether selectionKeys[i] is
        // selected. On a length mismatch nothing is added.
        if ((metricsKeys == null) || (selectionKeys == null) || (metricsKeys.length != selectionKeys.length)) {
            return;
        }

        Set<String> selections = sharedPrefs.getStringSet(stringSetKey, null);
        for (int i = 0; i < selectionKeys.length; i++) {
            // If the set preference is missing, every option is reported as "false".
            boolean enabled = selections != null && selections.contains(selectionKeys[i]);
            metricsMap.put(metricsKeys[i], Boolean.toString(enabled));
        }
    }

    /**
     * Gets the boolean preference values from shared preferences and then
     * puts it in the metric map.
     * 
     * @param metricsMap - the map of existing metrics that will be sent to
     *            the data analytics server
     * @param metricKey - the key that represents the metric
     * @param preferenceKey - the key referencing the shared preference
     * @param sharedPrefs - the shared preferences in question
     */
    private void putBooleanIntoMap(HashMap<String, String> metricsMap, String metricKey,
            String preferenceKey, SharedPreferences sharedPrefs) {
        // A missing preference adds no metric rather than a default false.
        if (sharedPrefs.contains(preferenceKey)) {
            boolean prefVal = sharedPrefs.getBoolean(preferenceKey, false);
            metricsMap.put(metricKey, Boolean.toString(prefVal));
        }
    }

    /**
     * Get the applications configured screen width
     * @return smallest screen width in dp
     */
    private int smallestScreenWidth() {
        // smallestScreenWidthDp does not change with orientation, so this classification is stable
        // under rotation.
        return getResources().getConfiguration().smallestScreenWidthDp;
    }

    private boolean hasLargeTabletHeight() {
        return ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (getResources().getConfiguration().screenWidthDp >= LARGE_TABLET_DP_HEIGHT))
                || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && (getResources().getConfiguration().screenHeightDp >= LARGE_TABLET_DP_HEIGHT));
    }
}
