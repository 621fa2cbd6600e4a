package com.dradalor.lutronhome.common.zonehelper.strategy;

/**
 * Constants in a common place that are used by several Zone Control Strategies.
 */
public class ZoneControlStrategyConstants {

    /**
     * Query action for zone level
     */
    public static final String QUERY_GOTO_LEVEL_ACTION = "1";

    /**
     * Used for query zone locked state
     */
    public static final String QUERY_ZONE_LOCKED_ACTION = "30";

	/**
	 * Query action for tilt level
	 */
	public static final String QUERY_GOTO_TILT_ACTION = "9";

    /**
     * Min value for level
     */
    public static final int ZONE_LEVEL_MINIMUM = 0;

    /**
     * Max value for level
     */
    public static final int ZONE_LEVEL_MAXIMUM = 100;

    /**
     * Max value for horizontal sheer tilt
     */
    public static final int HORIZONTAL_SHEER_TILT_MAX = 50;

    /**
     * Min value for group preset
     */
    public static final int GROUP_PRESET_MINIMUM = 0;

    /**
     * Max value for group preset
     */
    public static final int GROUP_PRESET_MAXIMUM = 30;

    /**
     * Zone Level Raise/Lower Rate
     */
    public static final int ZONE_LEVEL_RAISE_LOWER_RATE = 75;

	/**
	 * Blind Zero-crossing range for Tilt
	 */
	public static final int SHEER_BLIND_ZERO_CROSS_TILT_RANGE = 1;
	
    /**
     * Venetian Tilt Level Open in telnet command
     */
    public static final int VENETIAN_TILT_OPEN = 50;

    /**
     * Zone On Telnet Command
     */
    public static final String ZONE_ON_TELNET_COMMAND = ",1,100";

    /**
     * Zone Off Telnet Command
     */
    public static final String ZONE_OFF_TELNET_COMMAND = ",1,0";

    /**
     * Raise/Lower Stop Telnet Command
     */
    public static final String RAISELOWER_STOP_TELNET_COMMAND = ",4";

    /**
     * Raise Start Output Telnet Command
     */
    public static final String RAISE_START_TELNET_COMMAND = ",2";

    /**
     * Lower Start Output Telnet Command
     */
    public static final String LOWER_START_TELNET_COMMAND = ",3";

    /**
     * Shade Group Raise Telnet Command
     */
    public static final String SHADEGRP_RAISE_TELNET_COMMAND = ",19";

    /**
     * Shade Group Lower Telnet Command
     */
    public static final String SHADEGRP_LOWER_TELNET_COMMAND = ",20";

    /**
     * Shade Group Stop Telnet Command
     */
    public static final String SHADEGRP_STOP_TELNET_COMMAND = ",21";

    /**
     * Shade Group Goto Preset Telnet Command
     */
    public static final String SHADEGROUP_GOTO_PRESET_TELNET_COMMAND = ",6";

    /**
     * Shade Group Goto Tilt Telnet Command
     */
    public static final String SHADEGRP_VENETIAN_TILT_GOTO_TELNET_COMMAND = ",14,";

    /**
     * Raise Motor Action
     */
    public static final int RAISE_MOTOR_ACTION = 2;

    /**
     * Lower Motor Action
     */
    public static final int LOWER_MOTOR_ACTION = 3;

    /**
     * Stop Motor Action
     */
    public static final int STOP_MOTOR_ACTION = 4;

    /**
     * Venetian Blind Goto Tilt Telnet Command
     */
    public static final String VENETIAN_TILT_GOTO_TELNET_COMMAND = ",9,";

    /**
     * Telnet Command for querying output levels.
     */
    public static final String QUERY_OUTPUT_TELNET_COMMAND = "?OUTPUT,";

    /**
     * Telnet Command postfix for querying output levels.
     */
    public static final String QUERY_OUTPUT_TELNET_COMMAND_PARAMETER = ",1";

    /**
     * Telnet Command for querying shadegroups.
     */
    public static final String QUERY_SHADEGROUP_TELNET_COMMAND = "?SHADEGRP,";

    /**
     * Telnet Command for querying shadegroup lifts.
     */
    public static final String QUERY_SHADEGROUP_LIFT_TELNET_COMMAND = "1";

    /**
     * Telnet Command for querying shadegroup tilts.
     */
    public static final String QUERY_SHADEGROUP_TILT_TELNET_COMMAND = "14";
    
    /**
     * Telnet Command for querying shadegroup presets.
     */
    public static final String QUERY_SHADEGROUP_PRESET_TELNET_COMMAND = "6";

    /**
     * Shade Group Telnet Command
     */
    public static final String SHADEGROUP_TELNET_COMMAND = "#SHADEGRP,";

	/**
	 * Blind Zero-crossing strings
	 */
	public static final String BLIND_ZERO_CROSS = "28";

	/**
	 * Blind Zero-crossing range for Lift
	 */
	public static final int SHEER_BLIND_ZERO_CROSS_LIFT_RANGE = 0;
}
