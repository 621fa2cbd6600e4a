package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;

/**
 * Handle operations after the system is loaded/reloaded.
 */
public class SystemVerificationManager {

    /**
     * Verify if the 'Emergency Heat' operating mode is supported by the thermostat.
     */
    private static void verifyHVACEmergencyModeAvailability() {
        try {
            if (CompatibilityManager.isEmergencyHeatQuerySupported(SystemManager.getInstance().getDefaultSystem())) {
                for (HVAC hvac : Project.getInstance().getHVACs()) {
                    // Only thermostats that list emergency heat are queried. The mode is removed
                    // when the query fails.
                    if (hvac.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.EM_HEAT)) {
                        // If thermostat doesn't respond, don't consider it as a supported feature
                        if(!TelnetManager.getInstance().sendHVACEmergencyModeAvailabilityQueryCommand(hvac.getIntegrationId())) {
                            hvac.getAvailableOperatingModes().remove(HVACHelper.HvacOperatingMode.EM_HEAT);
                        }
                    }
                }
            }
        } catch (SystemNotLoadedException e) {
            // If the system is not loaded, the verification is skipped and the listed modes stay
            // as they are.
            e.printStackTrace();
        }
    }

    /**
     * Verify if the Timeclocks configured in the system send notifications upon timeclock events being enabled.
     */
    private static void initializeTimeclockEventMonitoring() {
        // refreshing the status of all timeclock events
        for (TimeClock tc : Project.getInstance().getTimeClockList()) {
            // The receiver is registered before the queries are sent, so their replies reach the
            // timeclock.
            TelnetManager.getInstance().addTimeClockUpdateReceiver(tc);
            for (TimeClockEvent event : tc.getAllTimeClockEvents()) {
                TimeclockHelper.sendCommandToQueryEventEnabled(event);
            }
        }
    }

    /**
     * Performs verifications and operations to determine optimal app functioning
     */
    public static void verifySystem() {

        // verify HVAC Emergency mode availability
        verifyHVACEmergencyModeAvailability();

        // verify if the Timeclocks configured in the system send notifications upon timeclock events being enabled.
        initializeTimeclockEventMonitoring();
    }
}
