/*
 * Hands out the singleton strategy object for a requested role, chosen by the type of the default
 * processor system. An HWI system gets HWI classes, a CCT system gets the CCT login with QS
 * classes for everything else, and every other case, including no loaded system, gets QS classes.
 * The result is typed as Object, so callers cast it to the interface they expect and must handle
 * null for a role the chosen system type leaves unmapped. Each call looks the system up again, so
 * the result follows whichever system is the default at that moment.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.common.zonehelper.strategy.HWIDimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIFanZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIMotorZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIShadeZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWISwitchZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSFanZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSHorizontalSheerGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSHorizontalSheerZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSMotorZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeGroupPresetControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSSwitchZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSVenetianGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSVenetianZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.tweaking.HWITweakingStrategy;
import com.dradalor.lutronhome.common.zonehelper.tweaking.QSTweakingStrategy;
import com.dradalor.lutronhome.communication.strategy.CCTLogin;
import com.dradalor.lutronhome.communication.strategy.HWILogin;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.communication.strategy.RemoteLoginStrategy;
import com.dradalor.lutronhome.control.strategy.HWIKeypadControlStrategy;
import com.dradalor.lutronhome.control.strategy.QSKeypadControlStrategy;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.strategy.HWIInterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.HWITelnetParsingStrategy;
import com.dradalor.lutronhome.manager.strategy.HWIXmlManagerStrategy;
import com.dradalor.lutronhome.manager.strategy.QSInterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.QSTelnetParsingStrategy;
import com.dradalor.lutronhome.manager.strategy.QSXmlManagerStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

public class StrategyStore {

    /**
     * Roles a caller can request from getStrategy; which class fills a role depends on the system
     * type, and not every type fills every role.
     */
    public enum DradalorStrategy {

        /*
         * login strategies
         */
        TELNET_LOGIN,

        /*
         * telnet parsing strategies
         */
        TELNET_PARSING,

        /*
         * sending out telnet command strategies
         */
        SWITCHED_ZONE_CONTROL,
        DIMMED_ZONE_CONTROL,
        MOTOR_ZONE_CONTROL,
        SHADE_ZONE_CONTROL,
        /**
         * The two shade-group roles are mapped only in the final branch of getStrategy, so HWI and
         * CCT systems get null for them.
         */
        SHADE_GROUP_CONTROL,
        SHADE_GROUP_PRESET_CONTROL,
        FAN_ZONE_CONTROL,

        /*
         * update xml strategies
         */
        XML_UPDATE,

        /*
         * xml software managers
         */
        XML_MANAGER,

        /**
         * Keypad and tweaking roles are mapped for all three system types; the venetian and
         * horizontal sheer roles below are mapped only outside HWI, and of them only
         * VENETIAN_ZONE_CONTROL is mapped for CCT.
         */
        KEYPAD_CONTROL,
        TWEAKING_CONTROL,
        VENETIAN_ZONE_CONTROL,
        VENETIAN_GROUP_CONTROL,
        HORIZONTAL_SHEER_ZONE_CONTROL,
        HORIZONTAL_SHEER_GROUP_CONTROL
    }

    /**
     * Returns the remote login singleton without looking up the default system, so it does not
     * depend on whether a system is loaded.
     */
    public static Object getLoginStrategyForRemote() {
        return RemoteLoginStrategy.getInstance();
    }

    public static Object getStrategy(DradalorStrategy strategy) {
        Object result = null;
        ProcessorSystem system = null;
        // If no system is loaded the exception is only printed and system stays null, which sends
        // the request to the final branch and its QS strategies rather than failing.
        try {
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        // HWI systems map eleven roles, each to an HWI-specific class.
        if (system != null && system.getSystemType() == SystemType.HWI) {

            switch (strategy) {
                case TELNET_LOGIN:
                    // This is the only branch that returns HWI classes; the other two both draw on
                    // QS classes.
                    result = HWILogin.getInstance();
                    break;
                case TELNET_PARSING:
                    result = HWITelnetParsingStrategy.getInstance();
                    break;
                case SWITCHED_ZONE_CONTROL:
                    result = HWISwitchZoneControlStrategy.getInstance();
                    break;
                case DIMMED_ZONE_CONTROL:
                    result = HWIDimmedZoneControlStrategy.getInstance();
                    break;
                case SHADE_ZONE_CONTROL:
                    result = HWIShadeZoneControlStrategy.getInstance();
                    break;
                case MOTOR_ZONE_CONTROL:
                    result = HWIMotorZoneControlStrategy.getInstance();
                    break;
                case FAN_ZONE_CONTROL:
                    result = HWIFanZoneControlStrategy.getInstance();
                    break;
                case XML_UPDATE:
                    // XML update and XML manager roles also follow the system type, so switching
                    // the default system changes which XML handling is returned.
                    result = HWIInterimXmlUpdateStrategy.getInstance();
                    break;
                case XML_MANAGER:
                    result = HWIXmlManagerStrategy.getInstance();
                    break;
                case KEYPAD_CONTROL:
                    result = HWIKeypadControlStrategy.getInstance();
                    break;
                case TWEAKING_CONTROL:
                    result = HWITweakingStrategy.getInstance();
                    break;
                // The six roles without a case here, the shade-group, venetian and horizontal
                // sheer ones, fall through and return null.
                default:
                    break;
            }
        } else if (system != null && system.getSystemType() == SystemType.CCT) {
            switch (strategy) {
                case TELNET_LOGIN:
                    // The only CCT-specific class; the final branch uses QSLogin for the same
                    // role.
                    result = CCTLogin.getInstance();
                    break;
                case TELNET_PARSING:
                    result = QSTelnetParsingStrategy.getInstance();
                    break;
                case SWITCHED_ZONE_CONTROL:
                    result = QSSwitchZoneControlStrategy.getInstance();
                    break;
                case DIMMED_ZONE_CONTROL:
                    result = QSDimmedZoneControlStrategy.getInstance();
                    break;
                case SHADE_ZONE_CONTROL:
                    result = QSShadeZoneControlStrategy.getInstance();
                    break;
                case MOTOR_ZONE_CONTROL:
                    result = QSMotorZoneControlStrategy.getInstance();
                    break;
                case FAN_ZONE_CONTROL:
                    result = QSFanZoneControlStrategy.getInstance();
                    break;
                case XML_UPDATE:
                    result = QSInterimXmlUpdateStrategy.getInstance();
                    break;
                case XML_MANAGER:
                    result = QSXmlManagerStrategy.getInstance();
                    break;
                case KEYPAD_CONTROL:
                    result = QSKeypadControlStrategy.getInstance();
                    break;
                case TWEAKING_CONTROL:
                    result = QSTweakingStrategy.getInstance();
                    break;
                case VENETIAN_ZONE_CONTROL:
                    // CCT adds venetian zone control to the roles HWI maps, but not the group or
                    // sheer roles.
                    result = QSVenetianZoneControlStrategy.getInstance();
                    break;
                // Shade-group, shade-group-preset, venetian-group and both horizontal sheer roles
                // return null for CCT.
                default:
                    break;
            }
        } else {
            // Any other system type, and a missing default system, lands here; this branch has a
            // case for every role in the enum.
            switch (strategy) {
                case TELNET_LOGIN:
                    // Login is the one role that differs from the CCT branch; the other roles both
                    // branches map return the same QS singletons.
                    result = QSLogin.getInstance();
                    break;
                case TELNET_PARSING:
                    result = QSTelnetParsingStrategy.getInstance();
                    break;
                case SWITCHED_ZONE_CONTROL:
                    result = QSSwitchZoneControlStrategy.getInstance();
                    break;
                case DIMMED_ZONE_CONTROL:
                    result = QSDimmedZoneControlStrategy.getInstance();
                    break;
                case SHADE_ZONE_CONTROL:
                    result = QSShadeZoneControlStrategy.getInstance();
                    break;
                case MOTOR_ZONE_CONTROL:
                    result = QSMotorZoneControlStrategy.getInstance();
                    break;
                case FAN_ZONE_CONTROL:
                    result = QSFanZoneControlStrategy.getInstance();
                    break;
                case XML_UPDATE:
                    result = QSInterimXmlUpdateStrategy.getInstance();
                    break;
                case XML_MANAGER:
                    result = QSXmlManagerStrategy.getInstance();
                    break;
                case KEYPAD_CONTROL:
                    result = QSKeypadControlStrategy.getInstance();
                    break;
                case TWEAKING_CONTROL:
                    result = QSTweakingStrategy.getInstance();
                    break;
                case VENETIAN_ZONE_CONTROL:
                    result = QSVenetianZoneControlStrategy.getInstance();
                    break;
                case VENETIAN_GROUP_CONTROL:
                    // The group and sheer strategies from here on are returned only in this
                    // branch, that is for non-HWI, non-CCT systems or when no system is loaded.
                    result = QSVenetianGroupZoneControlStrategy.getInstance();
                    break;
                case HORIZONTAL_SHEER_ZONE_CONTROL:
                    result = QSHorizontalSheerZoneControlStrategy.getInstance();
                    break;
                case HORIZONTAL_SHEER_GROUP_CONTROL:
                    result = QSHorizontalSheerGroupZoneControlStrategy.getInstance();
                    break;
                case SHADE_GROUP_CONTROL:
                    result = QSShadeGroupZoneControlStrategy.getInstance();
                    break;
                case SHADE_GROUP_PRESET_CONTROL:
                    result = QSShadeGroupPresetControlStrategy.getInstance();
                    break;
                // Every current constant has a case above, so this default only matters if a new
                // role is added without a case.
                default:
                    break;
            }
        }

        // Null when the chosen branch had no case for the role; callers cast a non-null result to
        // the expected strategy type.
        return result;
    }
}
