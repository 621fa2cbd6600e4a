/*
 * Drives a shade group of Venetian blinds over Telnet. It covers lift level, lift motion, tilt
 * level and tilt motion, and builds each command as "#SHADEGRP," plus the helper's integration id
 * plus an action suffix. Every command method first checks demo mode and
 * helper.shouldSendProcCommands(). When sending, it marks the zone as used; otherwise level
 * methods write the value straight into the helper and motion methods do nothing. Replies come
 * back through handleZoneUpdate, which routes action "1" to lift and "14" to tilt; zoneLevelQuery
 * requests both, or in demo mode feeds zero replies through that same parser.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

/**
 * Controls Venetian Group zones that are sent over QS Telnet Protocol
 */
public class QSVenetianGroupZoneControlStrategy implements VenetianZoneControlStrategy {

    /**
     * Venetian Blind Tilt Open Level
     */
    private static final int VENETIAN_OPEN = 50;


    /**
     * Venetian Blind Group Tilt Level Close Telnet Command
     */
    private static final String VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",14,0";

    /**
     * Venetian Blind Group Tilt Level Open Telnet Command
     */
    private static final String VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND = ",14,50";

    /**
     * Venetian Blind Group Tilt Raise/Lower Stop Telnet Command
     */
    private static final String VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",18";

    /**
     * Venetian Blind Group Tilt Raise Start Telnet Command
     */
    private static final String VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND = ",16";

    /**
     * Venetian Blind Group Tilt Lower Start Telnet Command
     */
    private static final String VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND = ",17";


    /**
     * Holder idiom: the JVM creates INSTANCE once, when this class is first initialized, which
     * getInstance triggers, and class initialization makes that creation thread-safe.
     */
    public static class SingletonHolder {
        private static final QSVenetianGroupZoneControlStrategy INSTANCE = new QSVenetianGroupZoneControlStrategy();
    }

    /**
     * Protected, so code outside the package and its subclasses must use getInstance rather than
     * build its own copy.
     */
    protected QSVenetianGroupZoneControlStrategy() {
    }

    public static QSVenetianGroupZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void open(VenetianZoneControlHelper helper) {
        // Full lift is 100, and routing through goToLevel keeps its clamping and demo-mode
        // handling.
        goToLevel(helper, ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM);
    }

    @Override
    public void close(VenetianZoneControlHelper helper) {
        // Closed lift is 0, again routed through goToLevel so the same send-or-update choice
        // applies.
        goToLevel(helper,ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM);
    }

    @Override
    public void goToLevel(VenetianZoneControlHelper helper, int level) {

        // Clamps to 0–100 before either branch uses the value, e.g. 120 becomes 100 and -5 becomes
        // 0.
        if (level > ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM) {
            level = ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM;
        } else if (level < ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM) {
            level = ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
        }

        // In demo mode, or when the helper declines to send, the level is shown locally and the
        // zone is not marked used. The sending branch does not touch the helper's level itself.
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            helper.updateZoneLevel(level);
        } else {
            helper.setWasZoneUsed(true);
            // With integration id 12 and level 40 this sends "#SHADEGRP,12,1,40".
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ",1," + level);
        }
    }

    @Override
    public void raise(VenetianZoneControlHelper helper) {
        // Motion commands have no local fallback, so in demo mode or when sending is declined
        // nothing happens; for id 12 this sends "#SHADEGRP,12,19".
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_RAISE_TELNET_COMMAND);
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper) {
        // Same guard as raise; lowering uses the ",20" suffix.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_LOWER_TELNET_COMMAND);
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper) {
        // Stops lift motion started by raise or lower, using the ",21" suffix.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void openTilt(VenetianZoneControlHelper helper) {
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            // Tilt open is 50 rather than 100, so the local fallback shows 50, and for id 12 the
            // sent command is "#SHADEGRP,12,14,50".
            helper.updateVenetianTilt(VENETIAN_OPEN);
        } else {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND);
        }
    }

    @Override
    public void closeTilt(VenetianZoneControlHelper helper) {
        if (GUIManager.getInstance().isDemoMode() || !helper.shouldSendProcCommands()) {
            // Closed tilt is 0, both locally and in the ",14,0" command.
            helper.updateVenetianTilt(0);
        } else {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND);
        }
    }

    @Override
    public void goToLevelTilt(VenetianZoneControlHelper helper, int level) {
        // Tilt uses the same 0–100 clamp as lift, not the 50 that openTilt uses, e.g. 150 becomes
        // 100.
        if (level > ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM) {
            level = ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM;
        } else if (level < ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM) {
            level = ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
        }

        // The test is written the other way round from goToLevel but picks the same branches; id
        // 12 with level 30 sends "#SHADEGRP,12,14,30".
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_VENETIAN_TILT_GOTO_TELNET_COMMAND + level);
        } else {
            helper.updateVenetianTilt(level);
        }
    }

    @Override
    public void raiseTilt(VenetianZoneControlHelper helper) {
        // Starts tilt motion with ",16"; like the lift motion methods, it changes no local state.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND);
        }
    }

    @Override
    public void lowerTilt(VenetianZoneControlHelper helper) {
        // Lowers the tilt with ",17"; nothing happens when not sending.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND);
        }
    }

    @Override
    public void stopTilt(VenetianZoneControlHelper helper) {
        // One stop, ",18", ends tilt motion from both raiseTilt and lowerTilt.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            helper.setWasZoneUsed(true);
            TelnetManager.getInstance().sendCommands(
                    ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg) {
        // msg.obj is read as a reply string such as "14,37.5": field 0 is the action, field 1 is
        // the level, and any further fields are ignored. A reply with fewer than two fields is
        // dropped.
        String[] values = ((String) msg.obj).split(",");
        if (values.length > 1) {
            try {
                // A non-numeric level throws NumberFormatException, which the catch below logs,
                // leaving the helper unchanged.
                float zoneLevel = Float.parseFloat(values[1]);
                
                // set to nearest integer and do not allow values between 0-1
                if (zoneLevel > 0.0 && zoneLevel < 1.0) {
                    // Without this, a reply of 0.4 would round to 0 and show as closed; it becomes
                    // 1 instead, while exactly 0 is left alone.
                    zoneLevel = 1f;
                }
                // Math.round rounds halves up, e.g. 37.5 becomes 38.
                int zoneLevelInt = Math.round(zoneLevel);
                
                // Command for lift level
                if (values[0].equals(ZoneControlStrategyConstants.QUERY_SHADEGROUP_LIFT_TELNET_COMMAND)) {
                    // Action "1" is lift; actions other than "1" and "14" fall through and are
                    // ignored.
                    helper.updateZoneLevel(zoneLevelInt);
                }
                // Command for tilt level
                else if(values[0].equals(ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND)) {
                    // Action "14" is tilt, so "14,37.5" sets the tilt to 38.
                    helper.updateVenetianTilt(zoneLevelInt);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            // Without a zone, nothing is queried.
            if(helper.getZone() != null) {
                // For id 12 this sends "?SHADEGRP,12,1" for lift, then "?SHADEGRP,12,14" for tilt.
                TelnetManager.getInstance().sendCommands(
                        ZoneControlStrategyConstants.QUERY_SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND_PARAMETER);
                TelnetManager.getInstance().sendCommands(
                        ZoneControlStrategyConstants.QUERY_SHADEGROUP_TELNET_COMMAND + helper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND);
            }
        }
        else {
            // Demo mode sends nothing, so it simulates the replies "1,0" and "14,0", setting lift
            // and tilt to 0 through the same parsing. Reusing one Message works because
            // handleZoneUpdate reads obj before returning.
            Message message = new Message();
            message.obj = ZoneControlStrategyConstants.QUERY_SHADEGROUP_LIFT_TELNET_COMMAND + "," + ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
            handleZoneUpdate(helper, message);
            message.obj = ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND + "," + ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
            handleZoneUpdate(helper, message);
        }
    }

}
