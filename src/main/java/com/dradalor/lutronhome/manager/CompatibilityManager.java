/*
 * Answers whether features are available by comparing fixed minimum version strings with the app
 * version from the Project singleton, or with a processor version passed in. Several checks first
 * fetch the default system from SystemManager and pick a threshold by its type, HWQS or RADIORA2;
 * in those checks, other types or a system that is not loaded give false. Every comparison goes
 * through appVersionCheck. queryWhenTweaking combines the builder checks with BuilderManager's
 * current selection.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

public class CompatibilityManager {
	/**
	 * Minimums are dotted numeric strings compared part by part as integers, so they need not have
	 * as many parts as the version they are checked against.
	 */
	private static final String MIN_HWQS_APP_VERSION_FOR_BUILDER = "7.0.0";
	private static final String MIN_RA2_APP_VERSION_FOR_BUILDER = "7.5.0";
	public static final String MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER = "7.5.1";
	public static final String MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER = "7.9.111";
	private static final String MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE = "8.0";
	private static final String MIN_PROC_VERSION_FOR_SENDING_FAHRENHEIT_SETPOINTS = "8.0";
	private static final String EMERGENCY_HEAT_QUERY_VERSION_HWQS = "3.0.3";
	private static final String EMERGENCY_HEAT_QUERY_VERSION_RA2 = "5.5.7";
	private static final String MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING = "8.0.0";
	private static final String MIN_APP_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND = "10.4.1";
	private static final String MIN_APP_VERSION_FOR_SHADEGRP_LEVELS = "6.0.5";
	private static final String MIN_APP_VERSION_FOR_ETHERNET_LOG_END_TAG = "8.9.0";

	public static boolean isShadeGroupSlidersSupported() {
		return checkProjectAppVersion(MIN_APP_VERSION_FOR_SHADEGRP_LEVELS);
	}

	/**
	 * Only the passed system's type is used here; the version compared is still the project's app
	 * version, and types other than HWQS and RADIORA2 give false.
	 */
	public static boolean isEmergencyHeatQuerySupported(ProcessorSystem system) {
		boolean emergencyHeatQuerySupported = false;
		if (system.getSystemType() == SystemType.HWQS) {
			emergencyHeatQuerySupported = checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_HWQS);
		} else if (system.getSystemType() == SystemType.RADIORA2) {
			emergencyHeatQuerySupported = checkProjectAppVersion(EMERGENCY_HEAT_QUERY_VERSION_RA2);
		}
		return emergencyHeatQuerySupported;
	}

	private static boolean checkProjectAppVersion(String versionNumber) {
		return appVersionCheck(versionNumber, Project.getInstance().getAppVersion());
	}
	
	public static boolean isTimeclockBuilderSupported() {
		ProcessorSystem system;
		boolean timeclockBuilderSupported = false;
		try {
			system = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			// Without a loaded default system, the trace is printed and the builder is reported
			// unsupported; the other default-system checks below do the same.
			e.printStackTrace();
			return timeclockBuilderSupported;
		}
		if (system.getSystemType() == SystemType.HWQS) {
			timeclockBuilderSupported = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_BUILDER);
		} else if (system.getSystemType() == SystemType.RADIORA2) {
			if (checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_BUILDER)) {
				timeclockBuilderSupported = true;
			}
		}
		return timeclockBuilderSupported;
	}
	
	public static boolean isKeypadBuilderSupported() {
		ProcessorSystem system;
		boolean keypadBuilderSupported = false;
		try {
			system = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
			return keypadBuilderSupported;
		}
		if (system.getSystemType() == SystemType.HWQS) {
			keypadBuilderSupported = checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_KEYPAD_BUILDER);
		} else if (system.getSystemType() == SystemType.RADIORA2) {
			if (checkProjectAppVersion(MIN_RA2_APP_VERSION_FOR_KEYPAD_BUILDER)) {
				keypadBuilderSupported = true;
			}
		}
		return keypadBuilderSupported;
	}
	
	public static boolean isBuilderSupported(EditObjectType editObjectType) {
		boolean builderSupported = true;
		// Types with no case keep the initial true, so only Keypad, Timeclock and HVAC can be
		// reported unsupported, and HVAC always is.
		switch(editObjectType) {
			case Keypad:
				builderSupported = isKeypadBuilderSupported();
				break;
			case Timeclock:
				builderSupported = isTimeclockBuilderSupported();
				break;
			case HVAC:
				builderSupported = false;
				break;
			default:
				break;
		}
		return builderSupported;
	}
	
	public static boolean queryWhenTweaking() {
		// Short-circuiting means each builder version check runs only when BuilderManager has a
		// current button or programmable object; an HWI system gives true without either.
		if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI
				|| (BuilderManager.getInstance().getCurrentButton() != null && isKeypadBuilderSupported())
				|| (BuilderManager.getInstance().getCurrentProgrammableObject() != null && isTimeclockBuilderSupported())) {
			return true;
		}
		return false;
	}
	
	public static boolean isXMLMonitoringSupported() {
		ProcessorSystem system;
		boolean xmlMonitoringSupported = false;
		try {
			system = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
			return xmlMonitoringSupported;
		}
		// Both types share one threshold; an app version of "8.0" passes "8.0.0" because its
		// missing third part counts as 0.
		if (system.getSystemType() == SystemType.HWQS || system.getSystemType() == SystemType.RADIORA2) {
			return checkProjectAppVersion(MIN_RA2_AND_HWQS_APP_VERSION_FOR_XML_MONITORING);
		}
		return xmlMonitoringSupported;
	}
	
	public static boolean isSecurityModeSupported() {
		ProcessorSystem system;
		boolean secModeSupported = false;
		try {
			system = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
			return secModeSupported;
		}
		// Only HWQS can support security mode; RADIORA2 and every other type stay false.
		if (system.getSystemType() == SystemType.HWQS) {
			if (checkProjectAppVersion(MIN_HWQS_APP_VERSION_FOR_SECURITY_MODE)) {
				secModeSupported = true;
			} 
		} 
		return secModeSupported;
	}
	
	public static boolean isFahrenheitTweakingRequired() {
		return checkProjectAppVersion(MIN_PROC_VERSION_FOR_SENDING_FAHRENHEIT_SETPOINTS);
	}
	
	// Compares dotted versions part by part; true if appVersion is at least versionNumber
	private static boolean appVersionCheck(String versionNumber, String appVersion) {
		boolean supported = false;
		String[] checkVer = versionNumber.split("\\.");
		String[] projVer = appVersion.split("\\.");
		for (int i = 0; i < checkVer.length; ++i) {
			try {
				// Parts are compared as integers, not text. For example, app "7.10.0" meets
				// "7.9.111" because 10 > 9, and "7.9.2" fails it because 2 < 111.
				// A part missing from appVersion counts as 0.
				int projPart = i < projVer.length ? Integer.parseInt(projVer[i]) : 0;
				// Equal parts move on to the next part; a larger part decides true at once and a
				// smaller part decides false at once.
				if (projPart >= Integer.parseInt(checkVer[i])) {
					if (projPart > Integer.parseInt(checkVer[i])) {
						supported = true;
						break;
					}
				} else {
					break;
				}
			} catch (NumberFormatException ignored) {
				// A non-numeric part in either string ends the check with false, because true is
				// only set just before a break or at the last part.
				break;
			}
			// Reached only while every part so far was equal, so equal versions such as "7.5.0"
			// against "7.5.0" give true; extra app parts, like the 5 in "8.0.5" checked against
			// "8.0", are never read.
			if (i == checkVer.length-1) {
				supported = true;
			}
		}
		return supported;
	}

	public static boolean isEthernetEndTagSupported(String procVersionNumber) {
		// Unlike the other checks, this compares the caller's processor version, not the project's
		// app version.
		return appVersionCheck(MIN_APP_VERSION_FOR_ETHERNET_LOG_END_TAG, procVersionNumber);
	}
	
	public static boolean isFinalHVACTweakComandSupported() {
		return checkProjectAppVersion(MIN_APP_VERSION_FOR_SENDING_FINAL_TWEAK_COMMAND);
	}
}
