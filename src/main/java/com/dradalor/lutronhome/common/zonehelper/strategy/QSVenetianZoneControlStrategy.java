/*
 * Drives a single Venetian blind output over Telnet, covering lift level and motion and tilt level
 * and motion. Each command is "#OUTPUT," plus the helper's integration id plus an action suffix.
 * Command methods check demo mode and helper.shouldSendProcCommands(): when sending, the zone is
 * marked used; otherwise level methods set the helper's value directly and motion methods do
 * nothing. Levels are passed on as given, with no range check. Replies route lift actions via
 * ZoneControlLevelHelper and action "9" to tilt, and zoneLevelQuery asks for both or, in demo
 * mode, feeds zero replies through handleZoneUpdate.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

/**
 * Controls Venetian zones that are sent over QS Telnet Protocol
 */
public class QSVenetianZoneControlStrategy implements VenetianZoneControlStrategy {

    /**
     * Venetian Blind Tilt Open Level
     */
    private static final int VENETIAN_OPEN = 50;

    /**
     * Venetian Blind Tilt Level Close Telnet Command
     */
    private static final String VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",9,0";

    /**
     * Venetian Blind Tilt Level Open Telnet Command
     */
    private static final String VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND = ",9,50";

    /**
     * Venetian Blind Tilt Level Raise/Lower Stop Telnet Command
     */
    private static final String VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",13";

    /**
     * Venetian Blind Tilt Level Raise Start Telnet Command
     */
    private static final String VENETIAN_TILT_RAISE_START_TELNET_COMMAND = ",11";

    /**
     * Venetian Blind Tilt Level Lower Start Telnet Command
     */
    private static final String VENETIAN_TILT_LOWER_START_TELNET_COMMAND = ",12";

    /**
     * Lift motion uses these three suffixes, while tilt motion uses ",11" to ",13" above; raise
     * for id 7 sends "#OUTPUT,7,14".
     */
    private static final String VENETIAN_LIFT_RAISE_START_TELNET_COMMAND = ",14";
    private static final String VENETIAN_LIFT_LOWER_START_TELNET_COMMAND = ",15";
    private static final String VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND = ",16";


    /**
     * Holder idiom: INSTANCE is created once, thread-safely, when this class is first initialized
     * through getInstance.
     */
    public static class SingletonHolder {
            private static final QSVenetianZoneControlStrategy INSTANCE = new QSVenetianZoneControlStrategy();
    }

    /**
     * Protected, so code outside the package and its subclasses goes through getInstance.
     */
    protected QSVenetianZoneControlStrategy() {
    }

    public static QSVenetianZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void open(VenetianZoneControlHelper helper) {
        // Full lift, 100, goes through goToLevel so demo-mode handling applies.
        goToLevel(helper,ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM);
    }

    @Override
    public void close(VenetianZoneControlHelper helper) {
        // Closed lift is 0, also via goToLevel.
        goToLevel(helper,ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM);
    }

    @Override
    public void goToLevel(VenetianZoneControlHelper helper, int level) {
        // No clamping here, so the level is stored or sent as given. Demo mode or a declined send
        // updates the helper locally without marking the zone used.
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            helper.updateZoneLevel(level);
        } else {
            helper.setWasZoneUsed(true);
            // Id 7 with level 60 sends "#OUTPUT,7,1,60".
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + ",1," + level);
        }
    }

    @Override
    public void raise(VenetianZoneControlHelper helper) {
        // Motion has no local fallback; for id 7 this sends "#OUTPUT,7,14".
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_RAISE_START_TELNET_COMMAND);
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper) {
        // Lowers with ",15" under the same guard.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_LOWER_START_TELNET_COMMAND);
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper) {
        // Stops lift motion from raise or lower with ",16".
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void openTilt(VenetianZoneControlHelper helper) {
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            // Tilt open is 50, both locally and in the command "#OUTPUT,7,9,50" for id 7.
            helper.updateVenetianTilt(VENETIAN_OPEN);
        } else {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND);
        }
    }

    @Override
    public void closeTilt(VenetianZoneControlHelper helper) {
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            // Closed tilt is 0, both locally and in the ",9,0" command.
            helper.updateVenetianTilt(0);
        } else {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND);
        }
    }

    @Override
    public void goToLevelTilt(VenetianZoneControlHelper helper, int level) {
        // Unclamped like goToLevel; id 7 with level 25 sends "#OUTPUT,7,9,25".
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            helper.updateVenetianTilt(level);
        } else {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + ZoneControlStrategyConstants.VENETIAN_TILT_GOTO_TELNET_COMMAND + level);
        }
    }

    @Override
    public void raiseTilt(VenetianZoneControlHelper helper) {
        // Starts tilt raising with ",11"; no local state changes.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_RAISE_START_TELNET_COMMAND);
        }
    }

    @Override
    public void lowerTilt(VenetianZoneControlHelper helper) {
        // Starts tilt lowering with ",12".
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LOWER_START_TELNET_COMMAND);
        }
    }

    @Override
    public void stopTilt(VenetianZoneControlHelper helper) {
        // The single tilt stop, ",13", ends motion from raiseTilt or lowerTilt.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    "#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg) {
        // Same "action,level" reply format as the group strategy; extra fields are ignored, and
        // fewer than two fields means no update.
        String[] values = ((String) msg.obj).split(",");
        if (values.length > 1) {
            // There is no catch here, so a non-numeric level throws NumberFormatException out to
            // the caller.
            float zoneLevel = Float.parseFloat(values[1]);

            //Set zone level to 1 when it is between 0 and 1
            if (zoneLevel > 0 && zoneLevel < 1) {
                // A reply of 0.3 would round to 0 and show as closed, so it is raised to 1;
                // exactly 0 stays 0.
                zoneLevel = 1;
            }

            int zoneLevelInt = Math.round(zoneLevel);

            // ZoneControlLevelHelper decides whether field 0 counts as a lift action. Only when it
            // does not does action "9" update the tilt, and other actions are ignored.
            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                helper.updateZoneLevel(zoneLevelInt);
            } else if (values[0].equals(ZoneControlStrategyConstants.QUERY_GOTO_TILT_ACTION)) {
                helper.updateVenetianTilt(zoneLevelInt);
            }
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            if(helper.getZone() != null) {
                // For id 7 this sends "?OUTPUT,7,1" for lift, then "?OUTPUT,7,9" for tilt.
                TelnetManager.getInstance().sendCommands(
                        ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND_PARAMETER);
                TelnetManager.getInstance().sendCommands(
                        ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND + helper.getIntegrationId() + ",9");
            }
        }
        else {
            // Demo mode simulates "1,0" and "9,0"; the tilt is set to 0, and the lift is too if
            // shouldUpdateLevelForAction accepts "1". One Message is reused because
            // handleZoneUpdate reads obj before returning.
            Message message = new Message();
            message.obj = ZoneControlStrategyConstants.QUERY_GOTO_LEVEL_ACTION + "," + ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
            handleZoneUpdate(helper, message);
            message.obj = ZoneControlStrategyConstants.QUERY_GOTO_TILT_ACTION + "," + ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
            handleZoneUpdate(helper, message);
        }
    }
}
