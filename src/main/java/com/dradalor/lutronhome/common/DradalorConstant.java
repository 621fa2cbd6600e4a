/*
 * Gathers the app's shared fixed values: UI colours and timeouts, asset file names, text-protocol
 * command prefixes and reply strings, key strings, dotted event names, and enums for zones, loads,
 * devices, fixtures, assignments and fan speeds. Every field is final, and every enum constant's
 * own fields are final too, so nothing here holds changing state. Most String and int fields are
 * compile-time constants that the compiler copies into each class that reads them, so a class
 * using one must be recompiled after a change. The Color.rgb colours and the enums are instead
 * built when this class is initialised. Only DeviceTypes, AssignmentTypes and FanLevels carry
 * code: lookup by name, by stored number and by level.
 */
package com.dradalor.lutronhome.common;

import android.graphics.Color;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhomeplus.R;

/**
 * Constant values used on the Dradalor Home application
 *
 */
public class DradalorConstant {
	
	/**
	 * Color.rgb packs an opaque ARGB int at class initialisation, so this is not a compile-time
	 * constant: 41, 171, 226 become 0xFF29ABE2. RED_SELECTED_COLOR instead copies the platform
	 * constant Color.RED.
	 */
	public static final int BLUE_SELECTED_COLOR = Color.rgb(41, 171, 226);
    public static final int ORANGE_GLOW_COLOR = Color.rgb(255,100,0);
    public static final int GREEN_GLOW_COLOR = Color.rgb(100,255,100);
    public static final int RED_SELECTED_COLOR = Color.RED;
    public static final int PURPLE_SELECTED_COLOR = Color.rgb(72,61,139);
    /**
     * Shares the value -1 with KEY_NEW_SYSTEM_BEING_ADDED, so an int holding -1 cannot tell those
     * two cases apart by value alone.
     */
    public static final int NO_VALID_SYSTEM_LOADED = -1;
    /**
     * LONG_CONNECTION_TIMEOUT is fifteen times NORMAL_CONNECTION_TIMEOUT (60000 / 4000). Read in
     * the unit of TWEAK_BUILD_TIMEOUT, whose comment gives 35000 as 35 seconds, they are 60 and 4
     * seconds.
     */
    public static final int LONG_CONNECTION_TIMEOUT = 60000;
    public static final int NORMAL_CONNECTION_TIMEOUT = 4000;
	public static final int TWEAK_BUILD_TIMEOUT = 35000;	// 35 seconds
    public static final int BRIDGE_INIT_TIMEOUT = 20000;
    public static final int BRIDGE_CONNECTION_TIMEOUT = 20000;
	public static final int MAX_BUTTONS_PER_COLUMN = 7;
	public static final int NUMBER_OF_ROWS_IN_PORTRAIT_MODE = 5;
	public static final int SWIPE_MIN_DISTANCE = 40;
	public static final int SWIPE_MAX_OFF_PATH = 300;
	public static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	public static final int KEY_NEW_SYSTEM_BEING_ADDED = -1;
	public static final int ALERT_FOR_MULTIPLE_USAGE = 2;
	public static final int UNITS_FAHRENHEIT = 1;
	
	public static final String PREFS_NAME = "com.dradalor.lutronhome.prefs";
	/**
	 * The string, not the colour in the field name, is what names the asset. Several strings name
	 * a section rather than a colour, e.g. GREEN_HEADER_SVG holds "lights_header.svg", so renaming
	 * an asset means editing the string here.
	 */
	public static final String ORANGE_HEADER_SVG = "appliances_header.svg";
	public static final String TEAL_HEADER_SVG = "keypads_header.svg";
	public static final String BLACK_HEADER_SVG = "title_bar_black.svg";
	public static final String PINK_HEADER_SVG = "favorite_header.svg";
	public static final String BLUE_HEADER_SVG = "temperature_header.svg";
	public static final String DARK_BLUE_HEADER_SVG = "dark_blue_header.svg";
	public static final String DARK_PURPLE_HEADER_SVG = "timeclock_header.svg";
	public static final String GREEN_HEADER_SVG = "lights_header.svg";
	public static final String PURPLE_HEADER_SVG = "shades_header.svg";
	public static final String RED_HEADER_SVG = "red_header.svg";
	public static final String FAV_ADJUSTMENTS_HEADER_SVG = "adjustments_header.svg";
	
	/**
	 * These two are complete commands with their argument included. The prefixes from
	 * GREENMODE_EXECUTE_COMMAND to DEVICE_TELNET_COMMAND instead end in a comma, so further
	 * comma-separated fields can be joined on directly.
	 */
	public static final String EXTRACT_XML_COMMAND = "?SYSTEM,12";
	public static final String GET_SYSTEM_INFO_COMMAND = "?SYSTEM,13";
	public static final String COMMAND_PROC_EVENT_LOGS_RA2_FULL = "printeventlog,10000";
	public static final String COMMAND_PROC_EVENT_LOGS_HWQS_FULL = "printeventlog,7000";
	/**
	 * The '#' and '?' forms come in pairs for the same keyword (MODE, OUTPUT, DEVICE); the field
	 * names mark them as execute and query.
	 */
	public static final String GREENMODE_EXECUTE_COMMAND = "#MODE,";
	public static final String GREENMODE_QUERY_COMMAND = "?MODE,";
	public static final String OUTPUT_QUERY_COMMAND = "?OUTPUT,";
	public static final String OUTPUT_TELNET_COMMAND = "#OUTPUT,";
	public static final String DEVICE_QUERY_COMMAND = "?DEVICE,";
	public static final String DEVICE_TELNET_COMMAND = "#DEVICE,";
	/**
	 * Begins with a comma but has none after it, so it belongs after a field that has no trailing
	 * comma and ends the text it is added to.
	 */
	public static final String DEVICE_LED_UPDATE_COMMAND_PARAMETER = ",9";
	
	/**
	 * Each reply string from here through SYSTEM_SUNRISE_RESPONSE_COMMAND starts with "~SYSTEM,".
	 * A startsWith test on SYSTEM_COMMAND_RESPONSE therefore also matches the time, date, sunset
	 * and sunrise replies, so the longer prefixes must be tested first to tell them apart.
	 */
	public static final String SYSTEM_COMMAND_RESPONSE = "~SYSTEM,";
	public static final String SYSTEM_CURRENT_TIME_RESPONSE_COMMAND = "~SYSTEM,1,";
	public static final String SYSTEM_CURRENT_DATE_RESPONSE_COMMAND = "~SYSTEM,2,";
	public static final String SYSTEM_SUNSET_RESPONSE_COMMAND = "~SYSTEM,6,";
	public static final String SYSTEM_SUNRISE_RESPONSE_COMMAND = "~SYSTEM,7,";
	
	public static final String GULLIVER_PROC = "Gulliver";
	public static final String HWI_PROC = "Homeworks";
	public static final String POOR_XML_FILE_DESCRIPTOR = "bad";
	public static final String HWQS_SYSTEM_NAME = "HWQS Demo";
	public static final String RA2_SYSTEM_NAME = "RadioRa 2 Demo";
	public static final String EMPTY_STRING = "";
	public static final String PROC_IS_UNKNOWN_COMMAND = "is an unknown command";

	/**
	 * Each KEY_ string from here to KEY_TYPE_OF_SAVED_OBJECT_TO_LOAD is distinct, so no two of
	 * them name the same entry in one map, bundle or preference file. Where one names stored data,
	 * changing its text leaves values saved under the old text unreachable.
	 */
	public static final String KEY_SAVED_AREA = "com.dradalor.lutronhome.savedarea";
	public static final String KEY_SAVED_ZONE = "com.dradalor.lutronhome.savedzone";
	public static final String KEY_SAVED_DEVICE_GROUP = "com.dradalor.lutronhome.saveddevicegroup";
	public static final String KEY_SAVED_TIMECLOCK = "com.dradalor.lutronhome.savedtimeclock";
	public static final String KEY_SAVED_TIMECLOCK_EDITOR = "com.dradalor.lutronhome.savedtimeclockeditor";
	public static final String KEY_SAVED_TIMECLOCK_EDITOR_ADD_REMOVE_ZONES = "com.dradalor.lutronhome.savedtimeclockeditoraddremovezones";
	public static final String KEY_SYSTEM_ALREADY_ASSOCIATED_WITH_CUSTOMER = "com.dradalor.lutronhome.systemalreadyassociatedwithcustomer";
	public static final String KEY_SHOW_WHOLE_HOME = "com.dradalor.lutronhome.show_whole_home";
	public static final String KEY_SHOW_INTEGRATION_BUTTONS = "com.dradalor.lutronhome.show_integration_buttons";
	public static final String KEY_SHOW_UNPROGRAMMED_INTEGRATION_BUTTONS = "com.dradalor.lutronhome.show_unprogrammed_integration_buttons";
	public static final String KEY_SORT_ALPHABETICALLY = "com.dradalor.lutronhome.sort_alphabetically";
	public static final String KEY_SORT_EVENT_BY_TIME = "com.dradalor.lutronhome.sort_event_by_time";
	public static final String KEY_TEMPORARY_SYSTEM_FAMILY = "com.dradalor.lutronhome.familyextra";
	public static final String KEY_DEFAULT_SYSTEM = "com.dradalor.lutronhome.systemmanager.defaultsystem";
	public static final String KEY_ENABLE_WIFI_AUTOMATICALLY = "com.dradalor.lutronhome.enable_wifi_automatically";
	public static final String KEY_SYSTEM_INFO = "com.dradalor.lutronhome.systemmanager.systeminfo";
	public static final String KEY_TEMPORARY_SYSTEM_URL = "com.dradalor.lutronhome.systemipaddress";
	public static final String KEY_TEMPORARY_SYSTEM_TELNET_PORT = "com.dradalor.lutronhome.telnetportextra";
	public static final String KEY_TEMPORARY_SYSTEM_HTTP_PORT = "com.dradalor.lutronhome.httpportextra";
	public static final String KEY_DISABLE_AUTO_ROTATE = "com.dradalor.lutronhome.auto_rotate_choice";
	public static final String KEY_APP_STARTUP_SCREEN_TYPE = "com.dradalor.lutronhome.application_startup_key";
	public static final String KEY_HWQS_DEMO_ENABLED = "com.dradalor.lutronhome.show_HWQS_demo";
	public static final String KEY_RA2_DEMO_ENABLED = "com.dradalor.lutronhome.show_RA2_demo";
	public static final String KEY_HWI_DEMO_ENABLED = "com.dradalor.lutronhome.show_HWI_demo";
	public static final String KEY_SEND_USAGE_DATA = "com.dradalor.lutronhome.send_usage_data";
	public static final String KEY_EDIT_SYSTEMS_PERMISSION = "com.dradalor.lutronhome.edit_systems_permission";
	public static final String KEY_EDIT_MODE_WARNING_SEEN = "com.dradalor.lutronhome.edit_mode_warning_shown";
	public static final String KEY_LIVE_EDITING_ENABLED = "com.dradalor.lutronhome.live_editing_enabled";
	public static final String KEY_SETTING_DEMO_SYSTEMS = "com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY";
	public static final String KEY_ENABLE_LEVEL_EDITING = "com.dradalor.lutronhome.enable_homeowner_editing";
	public static final String KEY_SYSTEM_BEING_EDITED_ID = "com.dradalor.lutronhome.editsystems.systemtoedit";
	public static final String KEY_TYPE_OF_SAVED_OBJECT_TO_LOAD = "com.dradalor.lutronhome.typeofsavedobjecttoload";
	public static final String AREA_NAME = "area_name";
	public static final String ZONE_CATEGORY = "ZONE_CATEGORY";
	public static final String WIFIMANAGER_MULTICAST_LOCK = "com.dradalor.lutronhome.mylock";
	public static final String LOAD_ROOT_AREA = "com.dradalor.lutronhome.load_root_area";
	public static final String LOAD_LAST_STATE = "com.dradalor.lutronhome.load_last_state";
	public static final String GET_SET_ACTION_NO = "1";
	public static final String MONDAY = "Monday";
	public static final String TUESDAY = "Tuesday";
	public static final String WEDNESDAY = "Wednesday";
	public static final String THURSDAY = "Thursday";
	public static final String FRIDAY = "Friday";
	public static final String SATURDAY = "Saturday";
	public static final String SUNDAY = "Sunday";
	/**
	 * The day strings above equal the DAYS_OF_THE_WEEK constant names exactly, and FIXED equals
	 * the name OffsetType.Fixed. valueOf on these strings, such as
	 * DAYS_OF_THE_WEEK.valueOf(MONDAY), therefore resolves, and editing either side alone breaks
	 * that.
	 */
	public static final String FIXED = "Fixed";
	public static final String CCT = "CCT";
	public static final String VARIABLE = "Variable";
	public static final String VARIABLEOFFSET = "VariableOffset";
	public static final String UNAFFECTED_NAME = "UNAFFECTED";
	public static final String UBOUND_NAME = "UBOUND";
	public static final String FORWARD_SLASH = "/";
	public static final String HWQS_ELEVATED_LOGIN = "eng";
	public static final String HWQS_ELEVATED_PASS = "<HWQS_ELEVATED_PASSWORD>";
	public static final String RA2_ELEVATED_LOGIN = "admin";
	public static final String RA2_ELEVATED_PASS = "<RA2_ELEVATED_PASSWORD>";
	public static final String SUPER_SECRET_LOGIN = "<SUPER_SECRET_LOGIN>";
	public static final String CURRENTPAGE = "User_Current_Page";
	public static final String CURRENT_GREEN_MODE_STEP = "Green_mode_step";
	/**
	 * Concatenating OUTPUT_TELNET_COMMAND, an id, this parameter and a level gives text such as
	 * "#OUTPUT,5,1,75" for id 5 and level 75. The commas on both sides mean no extra delimiter is
	 * needed.
	 */
	public static final String OUTPUT_TELNET_COMMAND_PARAMETER_GOTOLEVEL = ",1,";
	public static final String TELNET_COMMAND_DELIMITER = ",";
	public static final String DRADALOR_MULTICAST_GROUP_ADDRESS = "224.0.37.42";
	/**
	 * The command and reply tags differ only in the number inside them, so a matcher must compare
	 * the whole tag, not a leading part of it.
	 */
	public static final String DRADALOR_MULTICAST_NETWORK_SETTINGS_RESPONSE = "<DRADALOR=4>";
	public static final String DRADALOR_MULTICAST_NETWORK_SETTINGS_COMMAND = "<DRADALOR=3>";
	public static final int DRADALOR_MULTICAST_PORT = 2647;
	public static final String MAIN_REPEATER = "RadioRA2";
	public static final String SECURITY_ACTIVE_STRING = "active";
	public static final String SECURITY_TERMINATED_STRING = "terminated";
	public static final String VACATION_PLAYING_STRING = "playing";
	public static final String VACATION_RECORDING_STRING = "recording";
	/**
	 * VACATION_DISABLED_STRING and HWI_TIMECLOCK_DISABLED_STRING hold the same text "disabled", so
	 * a comparison against one also matches the other's state text.
	 */
	public static final String VACATION_DISABLED_STRING = "disabled";
	public static final String HWI_TIMECLOCK_ENABLED_STRING = "enabled";
	public static final String HWI_TIMECLOCK_DISABLED_STRING = "disabled";
	/**
	 * Same text as BUTTON_TYPE_TOGGLE below, so the two constants compare equal with equals.
	 */
	public static final String KEYPAD_BUTTONTYPE_TOGGLE = "Toggle";
	public static final String LEVEL_EDITING_TELNET_COMMAND = "#TWEAK,";
	public static final String LEVEL_EDITING_PRESS_ACTION_INDEX = "0";
	public static final String LEVEL_EDITING_OK_RESPONSE = "~TWEAK,OK";
	/**
	 * "~TWEAK,ERROR,4" starts with LEVEL_EDITING_ERROR, and "~EDIT,ERROR,4" starts with
	 * LEVEL_EDITING_ERROR_WITH_EDIT. A prefix test for the general error also fires on the
	 * lock-out reply, so the lock-out strings must be tested first to tell them apart.
	 */
	public static final String LEVEL_EDITING_ERROR = "~TWEAK,ERROR";
	public static final String LEVEL_EDITING_TWEAKER_LOCKED_OUT = "~TWEAK,ERROR,4";
	public static final String LEVEL_EDITING_TWEAKER_WITH_EDIT_LOCKED_OUT = "~EDIT,ERROR,4";
	/**
	 * TIMEOUT -1, OK 0, COMMUNICATION_ERROR 1, MULTIPLE_TWEAKERS_ERROR 4 and MALFORMED 5 are all
	 * different values, so one int can carry any of these results. The 4 is also the last field of
	 * the two lock-out reply strings.
	 */
	public static final int LEVEL_EDITIING_TWEAK_COMMUNICATION_ERROR = 1;
	public static final int LEVEL_EDITIING_TWEAK_TIMEOUT = -1;
	public static final int LEVEL_EDITING_TWEAK_OK = 0;
	public static final int LEVEL_EDITING_MULTIPLE_TWEAKERS_ERROR = 4;
	public static final int LEVEL_EDITING_TWEAK_MALFORMED = 5;
	public static final int VALID_ACTION_FOR_TWEAKING = 3;
	public static final String VALID_PRESET_FOR_TWEAKING = "Press On";
	/**
	 * "Press" is a prefix of VALID_PRESET_FOR_TWEAKING "Press On", so a startsWith test against
	 * this constant also accepts "Press On"; only equals keeps the two apart.
	 */
	public static final String VALID_PRESET_RADIORA_FOR_TWEAKING = "Press";
	public static final String SAVE_TWEAKING_VALUES = "com.dradalor.lutronhome.savedTweakingValues";
	public static final String SAVE_DIRTY_TWEAKS = "com.dradalor.lutronhome.savedDirtyArray";
	public static final String LEVEL_EDITING_WITH_EDIT_OK_RESPONSE = "~EDIT,OK";
	public static final String LEVEL_EDITING_ERROR_WITH_EDIT = "~EDIT,ERROR";
	public static final String OTHER_ERROR = "~ERROR";
	/**
	 * Same text as TELNET_COMMAND_DELIMITER and COMMA_SEPARATOR; a lift and tilt pair such as
	 * "50,100" splits on it into two fields.
	 */
	public static final String LIFT_TILT_SEPARATOR = ",";
	public static final String SECURITY_MODE_FLASING_LEVEL = "FLASHING";
	public static final String MULTI_FRAG_MODE = "multi_frag_mode";
	/**
	 * 60 * 60 * 24 = 86400, which the compiler folds into a single constant.
	 */
	public static final int SECONDS_IN_A_DAY = 60 * 60 * 24;
	public static final String COMMA_SEPARATOR = ",";
	/**
	 * DEVICE_HOLDER and ZONE_HOLDER are 0 and 1, while DEVICE_COMMAND and ZONE_COMMAND are 1 and
	 * 2. ZONE_HOLDER and DEVICE_COMMAND therefore share the value 1, and a comparison that mixes
	 * the two groups cannot tell them apart.
	 */
	public static final int DEVICE_HOLDER = 0;
	public static final int ZONE_HOLDER = 1;
	public static final int DEVICE_COMMAND = 1;
	public static final int ZONE_COMMAND = 2;
	public static final String BUTTON_TYPE_SINGLE_SCENE_RAISE_LOWER = "SingleSceneRaiseLower";
	public static final String BUTTON_TYPE_SIMPLE_CONDITIONAL = "SimpleConditional";
	public static final String BUTTON_TYPE_ADVANCED_CONDITIONAL = "AdvancedConditional";
	public static final String BUTTON_TYPE_SINGLE_ACTION = "SingleAction";
	public static final String BUTTON_TYPE_DUAL_ACTION = "DualAction";
	public static final String BUTTON_TYPE_ADVANCED_TOGGLE = "AdvancedToggle";
	public static final String BUTTON_TYPE_TOGGLE = "Toggle";
	public static final String GENERIC_PROMPT = "NET>";
	/**
	 * Numerically BOTH_PICO (3) equals LIGHT_PICO (1) | SHADE_PICO (2), and EMPTY_PICO (0) has
	 * neither bit set.
	 */
	public static final int EMPTY_PICO = 0;
	public static final int LIGHT_PICO = 1;
	public static final int SHADE_PICO = 2;
	public static final int BOTH_PICO = 3;
	public static final String SELECTED_DEVICE_PATH = "selected_device_path";
	
	/**
	 * The domestic package name is a prefix of the other three, so a startsWith test against it
	 * matches all four builds; only equals on the full name separates them.
	 */
	public static final String CANADA_BUILD_PACKAGE_NAME = "com.dradalor.lutronhomepluscanada";
	public static final String INTERNATIONAL_BUILD_PACKAGE_NAME = "com.dradalor.lutronhomeplusfree";
	public static final String SALESTOOL_BUILD_PACKAGE_NAME = "com.dradalor.lutronhomeplusST";
	public static final String DOMESTIC_BUILD_PACKAGE_NAME = "com.dradalor.lutronhomeplus";
	
	public static final int APP_STARTUP_LAST_STATE = 1;
    public static final int APP_STARTUP_FAVORITE_SCREEN = 2;
    public static final int APP_STARTUP_INITIAL_SCREEN = 3;
    
    public static final String FLURRY_BUILD = "build";
    public static final String FLURRY_LOCAL_ATTEMPT = "connection.attempt.local";
    public static final String FLURRY_REMOTE_ATTEMPT= "connection.attempt.remote";
    public static final String FLURRY_CONNECTION_ERROR = "connection.error";
    public static final String FLURRY_DISCONNECT_ERROR = "connection.disconnect.error";
    
    /**
     * Each setting.* name is FLURRY_SETTING's text plus a dot and a suffix, so the first dotted
     * segment gives the group.
     */
    public static final String FLURRY_SETTING = "setting";
    public static final String FLURRY_SETTING_DEFAULT_TAB = "setting.defaultTab";
    public static final String FLURRY_SETTING_ENABLE_WIFI = "setting.enableWifi";
    public static final String FLURRY_SETTING_INTEGRATION_BUTTONS = "setting.integrationButtons";
    public static final String FLURRY_SETTING_UNPROGRAMMED_BUTTONS = "setting.unprogrammedButtons";
    public static final String FLURRY_SETTING_SORT_ALPHA = "setting.sortAlpha";
    public static final String FLURRY_SETTING_LOCK_PORTRAIT = "setting.lockPortrait";
    public static final String FLURRY_SETTING_APP_STARTUP = "setting.appStartup";
    public static final String FLURRY_SETTING_HOMEOWNER_EDITING = "setting.homeownerEditing";
    public static final String FLURRY_SETTING_EDIT_SYSTEMS = "setting.editSystems";
    public static final String FLURRY_SETTING_SHOW_HWQS_DEMO = "setting.showDemoHWQS";
    public static final String FLURRY_SETTING_SHOW_RA2_DEMO = "setting.showDemoRA2";
    public static final String FLURRY_SETTING_SHOW_HWI_DEMO = "setting.showDemoHWI";
    public static final String FLURRY_SETTING_SORT_EVENT_BY_TIME = "setting.sortEventByTime";
    public static final String FLURRY_SETTING_SHOW_WHOLE_HOME = "setting.showWholeHome";
    
    public static final String FLURRY_TWEAK = "tweak";
    
    /**
     * The editMode.* names start with FLURRY_EDIT_MODE's text plus a dot, but "edit.error" and
     * "edit.warning" do not. FLURRY_EDIT_WARNING_ACTION, "action", has no dot at all.
     */
    public static final String FLURRY_EDIT_MODE = "editMode";
    public static final String FLURRY_EDIT_MODE_INITIAL_CHOICE = "editMode.initialChoice";
    public static final String FLURRY_EDIT_MODE_ON_OPEN = "editMode.modeOnStartEditing";
    public static final String FLURRY_EDIT_MODE_TOGGLED = "editMode.modeToggled";
    public static final String FLURRY_EDIT_MODE_TEST_PROGRAMMING = "editMode.testProgramming";
    public static final String FLURRY_EDIT_ERROR = "edit.error";
    public static final String FLURRY_EDIT_WARNING = "edit.warning";
    public static final String FLURRY_EDIT_WARNING_ACTION = "action";
    
    
    public static final String FLURRY_GUISPLASHSCREEN = "navigation.guisplashscreen.loaded";
    public static final String FLURRY_GUIREMOTEACCESSSELECTSYSTEM = "navigation.guiremoteaccessselectsystem.loaded";
    public static final String FLURRY_GUIREMOTEACCESSLOGIN = "navigation.guiremoteaccesslogin.loaded";
    public static final String FLURRY_GUIREMOTEACCESSACCOUNT = "navigation.guiremoteaccessaccount.loaded";
    public static final String FLURRY_GUIREMOTEACCESSCREATEACCOUNT = "navigation.guiremoteaccesscreateaccount.loaded";
    public static final String FLURRY_GUILEVELEDITOR = "navigation.guileveleditor.loaded";
    public static final String FLURRY_GUIADDSYSTEM = "navigation.guiaddsystem.loaded";
    public static final String FLURRY_GUIEDITSYSTEMS = "navigation.guieditsystems.loaded";
    public static final String FLURRY_GUIZONELIST = "navigation.guizonelist.loaded";
    public static final String FLURRY_GUIUSERSETTINGS = "navigation.guiusersettings.loaded";
    public static final String FLURRY_GUITEMPERATURE = "navigation.guitemperature.loaded";
    public static final String FLURRY_GUITIMECLOCK = "navigation.guitimeclock.loaded";
    public static final String FLURRY_GUITIMECLOCKEDITOR = "navigation.guitimeclockeditor.loaded";
    public static final String FLURRY_GUITIMECLOCKEDITORADDREMOVEZONES = "navigation.guitimeclockeditoraddremovezones.loaded";
    public static final String FLURRY_GUIZONECONTROL = "navigation.guizonecontrol.loaded";
    public static final String FLURRY_GUIKEYPAD = "navigation.guikeypad.loaded";
    
    public static final String WHOLE_HOME_ZONE_SCREEN_TAG = "WholeHomeZoneType";
    
    /**
     * Lists the same four categories in the same order as ZoneCategory, so ordinals 0 to 3 line
     * up. The names differ in case, though: valueOf with a name from one enum throws on the other.
     */
    public enum WholeHomeZoneScreens
    {   
        lights,  // 0
        shades,  // 1
        fans,    // 2
        misc     // 3
        ;
    }
    
    public static final String LOG_FILE_DIRECTORY = "/lutronlogs/";
    
    /**
     * These are the standard well-known ports for Telnet (23), HTTP (80) and FTP (21), all inside
     * PORT_MIN_VALUE..PORT_MAX_VALUE.
     */
    public static final int TELNET_DEFAULT_PORT = 23;
    public static final int HTTP_DEFAULT_PORT = 80;
    public static final int FTP_DEFAULT_PORT = 21;
    
    /**
     * 1 to 65535 is the full range of TCP and UDP port numbers with 0 left out; inclusive bounds
     * accept 65535 and reject 0 and 65536.
     */
    public static final int PORT_MIN_VALUE = 1;
    public static final int PORT_MAX_VALUE = 65535;
    
    public static final int MAX_BREADCRUMB_SIZE = 139;
    
    /**
     * As a compile-time constant true, an if on this field is a constant condition, so the
     * compiler may leave out the other branch entirely.
     */
    public static final boolean DO_ENCRYPTION = true;
    
    /**
     * The trailing numbers are ordinal() values, which come only from declaration order; inserting
     * a constant shifts every one after it.
     */
    public enum BuildResult
    {   
        RESULT_BUILD_OK,        // 0
        RESULT_BUILD_FAILED,    // 1 
        RESULT_OLD_TIMESTAMP    // 2
    }
    
    public enum LoadTypes 
    {    	
    	INC,                        	//0
    	FLUORESCENT_DB,			  		//1
    	NEON_CC,                    	//2
        NON_DIM,                    	//3
        ELV,                        	//4
        MLV,                        	//5
        TU_WIRE,            	  		//6
        ZERO_TO_TEN,                	//7 
        PWM_LOAD_TYPE,              	//8
        TRIDONIC1,                  	//9
        TRIDONIC2,                  	//10
    	AUTO_DETECT,                	//11
    	NON_DIM_INC,					//12
    	NON_DIM_FLUORESCENT,			//13
    	NON_DIM_NEON_CC,				//14
    	NON_DIM_ELV,					//15
    	NON_DIM_MLV,					//16
    	ECO_SYSTEM_FLUORESCENT,			//17
    	TRIDONIC_FL_LOG_SCALE,			//18
    	DALI_FL_LOG_SCALE,				//19
    	NON_DIM_40_60,					//20
    	NON_DIM_LOFO,					//21
    	ECO_10_BALLAST,					//22
    	ECO_SYSTEM_NON_DIM_FLUORESCENT,	//23
    	CCO_MAINTAINED_LIGHTING,		//24
    	ECO_SYSTEM_BALLAST_MODULE,		//25
    	SCREEN,							//26
    	SYSTEM_SHADE,					//27
    	VENETIAN_BLIND,					//28
    	PWM,							//29
    	DALI,							//30
    	ZERO_TO_TEN_VOLT_FLUOR,			//31
    	DMX_SINGLE_CHANNEL,				//32
    	PHILIPS_CFL,					//33
    	NON_DIM_HID,					//34
    	NON_DIM_METAL_HALIDE,			//35
    	SIVOIA_QED_LOAD_TYPE,			//36
    	HVAC,							//37
    	MOTOR,							//38
    	CEILING_FAN_TYPE,				//39
    	SWITCHED_MOTOR,					//40
    	RELAY,							//41
    											/**
    											 * The constants from UNKNOWN to SIVOIA_QED have no
    											 * number comment but continue the count: UNKNOWN is
    											 * 42 and SIVOIA_QED 49. SIVOIA_QED and
    											 * SIVOIA_QED_LOAD_TYPE (36), like PWM (29) and
    											 * PWM_LOAD_TYPE (8), are separate constants, and
    											 * valueOf on one name never yields the other.
    											 */
    											UNKNOWN,
    											SHEER_BLIND,
    											CCO_MAINTAINED,
    											EXHAUST_FAN_TYPE,
    											FAN_SWITCHED,
    											RECEPTACLE,
    											RELAY_LIGHTING,
    											SIVOIA_QED
    }
    
    public enum UiTypes
    {    	
    	UNKNOWN,			//Default Value
    	SWITCHED,			//Switchable Lighting
    	DIMMED,				//Dimmable Lighting
    	SHADE,				//Drapes, combined tilt and lift for shades
    	VENETIAN, 			//Blinds
    	MOTOR,				//Drapes, with seperate lift and tilt controls
    	FAN,				//Standard Multi-select fan
    	HORIZONAL_SHEER,	//Sheer drapes, each row of drapes has lift and tilt controls.
    	MISC_SWITCHED,		//Switchable Lighting or Fan.
    	SWITCHED_FAN        //Two Button Per Fan
    }
    
    public enum OffsetType
    {    	
    	Fixed,
    	Before,
    	At,
    	After
    }
    
    /**
     * Sunday is ordinal 0, while java.util.Calendar numbers SUNDAY 1 to SATURDAY 7.
     * Calendar.MONDAY (2) minus one therefore gives ordinal 1, Monday.
     */
    public enum DAYS_OF_THE_WEEK
    {    	
    	Sunday,//0
    	Monday,//1
    	Tuesday,//2
    	Wednesday,//3
    	Thursday,//4
    	Friday,//5
    	Saturday//6
    }
    
    /**
     * UNKNOWN is ordinal 0 in UiTypes and DeviceTypes but last here (11) and in HWIDeviceTypes
     * (14), so an ordinal of 0 means unknown only in the first two.
     */
    public enum FixtureTypes
    {
    	DIMMER,     	//0
    	SWITCH,     	//1
    	MOTOR,      	//2
    	GRX_MAIN_UNIT, 	//3
    	FAN,        	//4
    	MAINTAINED_OUTPUT,	//5
    	PULSED_OUTPUT,		//6
    	QED_SHADE,			//7
    	SIVOIA,				//8
    	SHADE,				//9
    	KEYPAD,				//10
    	UNKNOWN				//11
    }

    public enum DeviceTypes
    {
    	UNKNOWN,                 //0
    	HYBRID_SEETOUCH_KEYPAD,  //1
    	GRAFIK_EYE_QS,           //2
    	SEETOUCH_KEYPAD,         //3
    	SEETOUCH_TABLETOP_KEYPAD,//4
    	PICO_KEYPAD,             //5
    	INTERNATIONAL_SEETOUCH_KEYPAD,//6
    	CCT_PROCESSOR,           //7
    	HOMEOWNER_KEYPAD,        //8
    	PALLADIOM_KEYPAD,        //9
    	HWI_SLIM,				 //10
    	HWI_SEETOUCH_KEYPAD,	 //11
    	HWI_SEETOUCH_KEYPAD_IR, 	//12
    	HWI_SEETOUCH_KEYPAD_INT, 	//13
    	HWI_SEETOUCH_BANGOLUFSEN, 	//14
    	HWI_ARCHITRAVE; 			//15
        
        /*
         * Purpose:     Retrieves the DeviceType that corresponds to the string passed in
         *              i.e. PICO_KEYPAD returns DeviceTypes.PICO_KEYPAD
         * Parameters:  deviceTypeToLookUp - The DRADALOR format of device type name
         *              (NOTE: If a device type that cannot be mapped is passed
         *              in e.g. HOMEWORKS_VARRO_DIMMER or HKQS_SEETOUCH_KEYPAD, the
         *              corresponding DeviceType returned is UNKNOWN; null returns null)
        */ 
        public static DeviceTypes getDeviceType(String deviceTypeToLookUp)
        {
            // Only the non-null branch assigns, so this starting value is what a null argument
            // returns.
            DeviceTypes deviceToReturn = null;
            
            // Enum.valueOf throws NullPointerException for a null name, which the catch below
            // would not handle; this check routes null to the null result instead.
            if(deviceTypeToLookUp != null)
            {
                try
                {
                    // The match is exact and case-sensitive on the constant name: "PICO_KEYPAD"
                    // gives PICO_KEYPAD, while "pico_keypad" or " PICO_KEYPAD" gives UNKNOWN.
                    deviceToReturn = DeviceTypes.valueOf(deviceTypeToLookUp);
                }
                catch(IllegalArgumentException ex)
                {
                    // valueOf reports a name with no constant by throwing
                    // IllegalArgumentException. Mapping that to UNKNOWN means callers get null
                    // only for null input.
                    deviceToReturn = DeviceTypes.UNKNOWN;
                }
            }
            
            return deviceToReturn;
        }
    }
    
    public enum AssignmentTypes
    {    	
		/**
		 * The number in brackets is the stored value used by getValue, toString and fromValue; the
		 * trailing comment is the ordinal. GOTO_SCENE, for example, has ordinal 2 but value 5, so
		 * ordinal() must not be used where the value is meant.
		 */
		UNAFFECTED(1), 		        //0
		GOTO_LEVEL(2), 		        //1
		GOTO_SCENE(5), 		        //2
		OPEN(9), 	   		        //3
		CLOSE(10), 	   			    //4
		STOP(11), 	   			    //5
		SET_TIMECLOCK_STATE(15),    //6
		SEQUENCE_START_FWD(23),	    //7
		SEQUENCE_GOTO(25),          //8
		UPDATE_HVAC_DATA(44),       //9
		GOTO_LIFT_AND_TILT(46);	    //10
		
		private final int mValue; 
        
        /** 
         * Retrieves the value of this enum 
         *  
         * @return int containing the value get from enum
         */  
        public int getValue() {
            return mValue;
        }
		
        private AssignmentTypes(int value) {
            mValue = value;
        }
        
        @Override
        public String toString() {
            // Returns the stored value as decimal text, e.g. "46" for GOTO_LIFT_AND_TILT, so
            // string concatenation and String.valueOf give the number. name() and valueOf still
            // work on the constant name.
            return mValue + "";
        }
        
        /**
         * Scans all eleven constants in order. The values 1, 2, 5, 9, 10, 11, 15, 23, 25, 44 and
         * 46 are all different, so at most one constant matches. Any other number, such as 3,
         * returns null, and using that result without a check throws NullPointerException.
         */
        public static AssignmentTypes fromValue(int value) {
            for (AssignmentTypes type : AssignmentTypes.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }
    
    public enum VariableEvent
    {    	
    	Sunrise,
    	Sunset
    }
    
    public enum FanLevels
    {    	
    	/**
    	 * Each constant pairs a string resource id for its label with a level from 0 to 100 in
    	 * steps of 25.
    	 */
    	OFF(R.string.off, 0),              //0
    	LOW(R.string.fanslow, 25),          //1
    	MEDIUM(R.string.fansmedium, 50),       //2
    	MEDIUM_HIGH(R.string.fansmediumhigh, 75),//3
    	HIGH(R.string.fanshigh, 100);            //4
    	
        private final int mStringRes;
        private final int mLevel;
        
        private FanLevels(int string, int level) {
            mStringRes = string;
            mLevel = level;
        }
        
        @Override
        public String toString() {
            // Looks the label up through the context from GUIGlobalSettings.getContext() on every
            // call, so the text comes from the string resources, not the constant name. name()
            // still gives OFF, LOW and so on.
            return GUIGlobalSettings.getContext().getString(mStringRes);
        }
        
        public int getLevel() {
            return mLevel;
        }
        
        public static FanLevels fromLevel(int level) {
            for (FanLevels fanLevel : FanLevels.values()) {
                // Accepts a level within 5 of a constant's level, inclusive. The levels are 25
                // apart, so the windows never overlap and at most one constant matches. For
                // example, 48 gives MEDIUM, 78 gives MEDIUM_HIGH, 105 gives HIGH and -3 gives OFF,
                // while 12 or 60 fall between windows and return null.
                if (Math.abs(fanLevel.getLevel() - level) <= 5) {
                    return fanLevel;
                }
            }
            return null;
        }
    }
    
    public enum ZoneCategory
    {
        LIGHTS,
        SHADES,
        FANS,
        MISC;
    }

    /**
     * Shares the names KEYPAD, GRX_MAIN_UNIT and UNKNOWN with FixtureTypes, but the two are
     * separate enum types: FixtureTypes.KEYPAD never equals HWIDeviceTypes.KEYPAD, and moving
     * between them has to go through name() and valueOf.
     */
    public enum HWIDeviceTypes
    {  
        KEYPAD,    //0  
        CCO,       //1
        CCI,       //2
        ONBOARD_CCI,//3
        TEL9,      //4
        GRX_MAIN_UNIT,//5	
        DIMMER_SWITCH,//6
        SIVOIA_SHADE_KEYPAD,//7
        HOMEWORKS_VAREO_DIMMER_SWITCH,//8
        VCTX,//9
        HHP,//10
        REMOTE_DIMMER_SWITCH,//11
        QED_KEYPAD,  //12          
        NON_SYSTEM_DEVICE,//13
        UNKNOWN//14
    }
    
    /**
     * The RA2 and HWQS lists contain the names held in RA2_ELEVATED_LOGIN and HWQS_ELEVATED_LOGIN.
     * valueOf on these enums is case-sensitive, so "Admin" matches nothing, and it throws
     * IllegalArgumentException for any unlisted name, so a lookup by name needs a catch as in
     * getDeviceType.
     */
    public enum RA2RestrictedUsernames
    {
    	admin, snow, tess
    }

    public enum HWQSRestrictedUsernames
    {
    	eng, admin
    }
    
    public enum HWIRestrictedUsernames
    {
    	DradalorGUI, Engineering
    }
    
    public enum CCTRestrictedUsernames
    {
    	root, engineering1961
    }
}
