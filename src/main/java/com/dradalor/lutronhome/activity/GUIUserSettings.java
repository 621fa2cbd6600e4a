/*
 * Shows a preference screen, loading the integration settings when the launching intent's data
 * string matches DATA_INTEGRATION_SETTINGS_SCREEN, and otherwise the general settings, where it
 * also fills in the app version. On tablets the window becomes a dimmed floating panel slightly
 * smaller than the screen. A Flurry session runs from onStart to onStop, and leaving with back
 * plays a left transition.
 */
package com.dradalor.lutronhome.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhomeplus.R;

public class GUIUserSettings extends PreferenceActivity {

    private static final String DATA_INTEGRATION_SETTINGS_SCREEN = "com.dradalor.lutronhome.INTEGRATION_SETTINGS_SCREEN";

    private static final String KEY_SETTING_APP_VERSION = "com.dradalor.lutronhome.SETTING_APP_VERSION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate, which builds the preference view.
        if (GUIGlobalSettings.isTablet()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            // The 50 is subtracted after the screen's dp size is converted, so the margin is in
            // pixels rather than dips.
            wl.height = GUIHelper.getPixelsForDips(getResources()
                    .getConfiguration().screenHeightDp) - 50;
            wl.width = GUIHelper.getPixelsForDips(getResources()
                    .getConfiguration().screenWidthDp) - 50;
            wl.alpha = 1f;
            wl.dimAmount = 0.5f;

            getWindow().setAttributes(wl);
        }

        super.onCreate(savedInstanceState);

        String dataString = getIntent().getDataString();
        // An intent without data returns null here, and that case falls through to the general
        // settings.
        if (dataString != null && dataString.equals(DATA_INTEGRATION_SETTINGS_SCREEN)) {
            addPreferencesFromResource(R.xml.integration_settings);
        } else {
            addPreferencesFromResource(R.xml.settings);
            findPreference(KEY_SETTING_APP_VERSION).setSummary(GeneralHelper
                    .getVersionName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GUIHelper.logFlurryEvent("navigation.guiusersettings.loaded");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GUIHelper.startFlurrySession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GUIHelper.stopFlurrySession(this);
    }

    @Override
    public void onBackPressed() {
        // Applied after super.onBackPressed finishes the activity, so the left transition replaces
        // the default exit animation.
        super.onBackPressed();
        GUIActivityTransition.overridePendingTransitionLeft(this);
    }

}
