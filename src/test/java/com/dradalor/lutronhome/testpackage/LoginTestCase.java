package com.dradalor.lutronhome.testpackage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.manager.SystemManager;

import junit.framework.TestCase;

public class LoginTestCase extends TestCase {
    public void testPCAPParsedEditPermissions() {
        // For this test, ensure we are enabling homeowner editing
        final SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext());
        final SharedPreferences.Editor edit = sharedPref.edit();
        // Homeowner editing must be enabled in preferences, otherwise the permission checks below
        // would not reflect the parsed response.
        edit.putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true);
        edit.apply();

        // Set the initial edit permissions to none in all tested settings
        final EditPermissionType[] editingPermissions =
                { EditPermissionType.None, EditPermissionType.None, EditPermissionType.None};

        // PCAP Response Basic Home Owner Edit Permissions
        testPCAPResponsePermissions("0x00000000", editingPermissions,
                false, false, false, false, false);

        // PCAP Response Tweaking edit permission enabled in keypad and HVAC
        testPCAPResponsePermissions("0x00000504", editingPermissions,
                false, true, false, false, true);

        // PCAP Response Tweaking edit permission enabled in Timeclock feature
        testPCAPResponsePermissions("0x00000604", editingPermissions,
                false, false, false, true, true);

        // PCAP Response Tweaking edit permission enabled in keypad and Timeclock feature
        testPCAPResponsePermissions("0x00000704", editingPermissions,
                false, true, false, true, true);

        // PCAP Response Building and Tweaking edit permission enabled in keypad
        testPCAPResponsePermissions("0x00000705", editingPermissions,
                true, true, false, true, true);

        // PCAP Response Tweaking edit permission enabled in keypad and timeclocks
        // Building edit permission only enabled in timeclocks
        testPCAPResponsePermissions("0x00000706", editingPermissions,
                false, true, true, true, true);

        // PCAP Response Building and Tweaking edit permission enabled in keypad
        testPCAPResponsePermissions("0x00000505", editingPermissions,
                true, true, false, false, true);

        // PCAP Response Building and Tweaking edit permission enabled in timeclocks, keypad disabled
        testPCAPResponsePermissions("0x00000606", editingPermissions,
                false, false, true, true, true);

        // PCAP Response Building and Tweaking edit permission enabled in Keypad and timeclocks
        testPCAPResponsePermissions("0x00000707", editingPermissions,
                true, true, true, true, true);
    }

    /**
     * Parses the response into the array, then hands the array to SystemManager, so the order of
     * these two calls matters.
     */
    private void testPCAPResponsePermissions(String pcapResponse,
                                             EditPermissionType[] editingPermissions,
                                             boolean expectedKeypadBuilding,
                                             boolean expectedKeypadTweaking,
                                             boolean expectedTimeclockBuilding,
                                             boolean expectedTimeclockTweaking,
                                             boolean expectedHVACTweaking) {
        QSLogin.getInstance().setEditPermissions(pcapResponse, editingPermissions);

        SystemManager.getInstance().setEditPermissions(editingPermissions);

        assertEquals(expectedKeypadBuilding, SystemManager.getInstance().isKeypadBuildingEnabled());
        assertEquals(expectedKeypadTweaking, SystemManager.getInstance().isKeypadTweakableEnabled());
        assertEquals(expectedTimeclockBuilding, SystemManager.getInstance().isTimeClockBuildingEnabled());
        assertEquals(expectedTimeclockTweaking, SystemManager.getInstance().isTimeClockTweakableEnabled());
        assertEquals(expectedHVACTweaking, SystemManager.getInstance().isHVACTweakableEnabled());
    }
}
