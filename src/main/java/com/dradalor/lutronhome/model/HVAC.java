package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.HVACHelper.FanMode;
import com.dradalor.lutronhome.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronhome.common.HVACHelper.MiscMode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A thermostat: its setpoint limits, temperature units, the operating, fan and misc modes it
 * offers, and its schedules keyed by schedule number.
 */
public class HVAC extends DradalorDomainObject implements DradalorIntegrationObject {

	/**
	 * Boxed, so it stays null until setIntegrationId is called; unboxing it before then throws a
	 * NullPointerException.
	 */
	private Integer mIntegrationId;
	private int mMaxHeatSet;
	private int mMaxCoolSet;
	private int mMinHeatSet;
	private int mMinCoolSet;
	private int mHeatCoolDelta;
	/** 1 means Fahrenheit; any other value is shown as Celsius (see HVACHelper). */
	private int mTemperatureUnits;
	private final ArrayList<HvacOperatingMode> mAvailableOperatingModes;
	private final ArrayList<FanMode> mAvailableFanModes;
	private final ArrayList<MiscMode> mAvailableMiscModes;
	private final DradalorSparseArray<HVACSchedule> mSchedules;

	/**
	 * Constructor.
	 *
	 * @param parent the parent object, normally the project; may be null
	 * @param name the thermostat's name
	 */
	public HVAC(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.HVAC, name);
		mAvailableOperatingModes = new ArrayList<HvacOperatingMode>();
		mAvailableFanModes = new ArrayList<FanMode>();
		mAvailableMiscModes = new ArrayList<MiscMode>();
		mSchedules = new DradalorSparseArray<HVACSchedule>();
	}

	@Override
	public Integer getIntegrationId() {
		return mIntegrationId;
	}

	@Override
	public void setIntegrationId(Integer integrationId) {
		mIntegrationId = integrationId;
	}

	public int getMaxHeatSet() {
		return mMaxHeatSet;
	}

	public void setMaxHeatSet(int maxHeatSet) {
		mMaxHeatSet = maxHeatSet;
	}

	public int getMaxCoolSet() {
		return mMaxCoolSet;
	}

	public void setMaxCoolSet(int maxCoolSet) {
		mMaxCoolSet = maxCoolSet;
	}

	public int getMinHeatSet() {
		return mMinHeatSet;
	}

	public void setMinHeatSet(int minHeatSet) {
		mMinHeatSet = minHeatSet;
	}

	public int getMinCoolSet() {
		return mMinCoolSet;
	}

	public void setMinCoolSet(int minCoolSet) {
		mMinCoolSet = minCoolSet;
	}

	/**
	 * Returns the smallest gap kept between the heat and cool setpoints.
	 *
	 * @return the heat/cool delta
	 */
	public int getHeatCoolDelta() {
		return mHeatCoolDelta;
	}

	public void setHeatCoolDelta(int heatCoolDelta) {
		mHeatCoolDelta = heatCoolDelta;
	}

	/**
	 * Returns the display units: 1 for Fahrenheit, anything else for Celsius.
	 *
	 * @return the temperature units value
	 */
	public int getTemperatureUnits() {
		return mTemperatureUnits;
	}

	public void setTemperatureUnits(int temperatureUnits) {
		mTemperatureUnits = temperatureUnits;
	}

	/**
	 * Returns the live list of operating modes; callers may remove modes from it.
	 *
	 * @return the operating modes the thermostat offers
	 */
	public ArrayList<HvacOperatingMode> getAvailableOperatingModes() {
		return mAvailableOperatingModes;
	}

	/**
	 * Replaces the operating modes with those of the comma-separated attribute value. Each entry
	 * is either a protocol number ("1,2,3") or a mode name ("Off,Heat,Cool,EmHeat"), matched to
	 * the enum name ignoring case, spaces and underscores. Unknown entries are skipped and null
	 * leaves the list empty.
	 *
	 * @param modes the AvailableOperatingModes attribute
	 */
	public void setAvailableOperatingModes(String modes) {
		mAvailableOperatingModes.clear();
		for (String token : splitModes(modes)) {
			// Digit-only tokens go through fromValue and all others through the name lookup. A
			// digit run too large for an int makes parseInt throw a NumberFormatException.
			HvacOperatingMode mode = isNumber(token) ? HvacOperatingMode.fromValue(Integer.parseInt(token)) : modeFromName(HvacOperatingMode.class, token);
			// Unknown numbers and names come back as null or invalid and are dropped. So is an
			// empty token such as the one in "Heat,,Cool", which matches no name.
			if (mode != null && mode != HvacOperatingMode.invalid) {
				mAvailableOperatingModes.add(mode);
			}
		}
	}

	/**
	 * Returns the live list of fan modes.
	 *
	 * @return the fan modes the thermostat offers
	 */
	public ArrayList<FanMode> getAvailableFanModes() {
		return mAvailableFanModes;
	}

	/**
	 * Replaces the fan modes with those of the comma-separated attribute value, read the same way
	 * as {@link #setAvailableOperatingModes(String)}.
	 *
	 * @param modes the AvailableFanModes attribute
	 */
	public void setAvailableFanModes(String modes) {
		mAvailableFanModes.clear();
		for (String token : splitModes(modes)) {
			FanMode mode = isNumber(token) ? FanMode.fromValue(Integer.parseInt(token)) : modeFromName(FanMode.class, token);
			if (mode != null && mode != FanMode.invalid) {
				mAvailableFanModes.add(mode);
			}
		}
	}

	/**
	 * Replaces the misc features with those of the comma-separated attribute value. The entries
	 * are feature names ("Eco,ScheduleVisible" or "ECO,SCHEDULE_VISIBLE"), matched ignoring case,
	 * spaces and underscores; unknown entries are skipped.
	 *
	 * @param modes the AvailableMiscFeatures attribute
	 */
	public void setAvailableMiscModes(String modes) {
		mAvailableMiscModes.clear();
		for (String token : splitModes(modes)) {
			// The lookup is by name only, so a numeric token such as "2" matches nothing and is
			// skipped.
			MiscMode mode = modeFromName(MiscMode.class, token);
			if (mode != null && mode != MiscMode.invalid) {
				mAvailableMiscModes.add(mode);
			}
		}
	}

	public boolean hasEcoMode() {
		return mAvailableMiscModes.contains(MiscMode.ECO);
	}

	public boolean canTurnScheduleOnOff() {
		return mAvailableMiscModes.contains(MiscMode.SCHEDULE_ON_OFF);
	}

	public boolean isScheduleVisible() {
		return mAvailableMiscModes.contains(MiscMode.SCHEDULE_VISIBLE);
	}

	public boolean isScheduleEditable() {
		return mAvailableMiscModes.contains(MiscMode.SCHEDULE_EDITABLE);
	}

	public boolean isSingleSetpoint() {
		return mAvailableMiscModes.contains(MiscMode.SINGLE_SETPOINT);
	}

	/**
	 * True when the thermostat offers no schedule feature at all: schedules can be neither
	 * switched on and off, viewed nor edited.
	 *
	 * @return true if there is no scheduling
	 */
	public boolean hasNoScheduling() {
		// Eco and single setpoint do not count: a thermostat offering only those still has no
		// scheduling.
		return !canTurnScheduleOnOff() && !isScheduleVisible() && !isScheduleEditable();
	}

	/**
	 * Returns the schedules keyed by schedule number.
	 *
	 * @return the schedules
	 */
	public DradalorSparseArray<HVACSchedule> getSchedules() {
		return mSchedules;
	}

	/**
	 * Adds a schedule under its schedule number, replacing any schedule with the same number.
	 *
	 * @param schedule the schedule to add
	 */
	public void addSchedule(HVACSchedule schedule) {
		// Keyed by the number at the time of adding; changing the schedule's number later does not
		// move it in the array.
		mSchedules.put(schedule.getScheduleNumber(), schedule);
	}

	private static String[] splitModes(String modes) {
		// Null, empty or blank input gives no tokens, so the setters leave their list empty.
		if (modes == null || modes.trim().length() == 0) {
			return new String[0];
		}
		// split drops trailing empty strings but keeps inner ones: "Off,,Heat," gives "Off", ""
		// and "Heat".
		String[] tokens = modes.split(",");
		for (int i = 0; i < tokens.length; i++) {
			// Trimmed so that " Heat" matches a name and " 2" still counts as a number.
			tokens[i] = tokens[i].trim();
		}
		return tokens;
	}

	private static boolean isNumber(String token) {
		// Only ASCII digits, with no sign or decimal point, so "-1" is looked up by name and
		// dropped.
		return token.length() > 0 && token.matches("\\d+");
	}

	/**
	 * Finds the constant whose name equals the token once both are upper-cased and stripped of
	 * spaces and underscores, e.g. "EmHeat" gives EM_HEAT; returns null when none matches.
	 */
	private static <E extends Enum<E>> E modeFromName(Class<E> enumClass, String token) {
		String wanted = normalize(token);
		for (E constant : enumClass.getEnumConstants()) {
			if (normalize(constant.name()).equals(wanted)) {
				return constant;
			}
		}
		return null;
	}

	private static String normalize(String name) {
		// Locale.US keeps the upper-casing the same on every device; in a Turkish locale "i" would
		// upper-case to a dotted capital and break the match. "Em_Heat", "EM HEAT" and "emheat"
		// all give "EMHEAT".
		return name.replaceAll("[\\s_]", "").toUpperCase(Locale.US);
	}
}
