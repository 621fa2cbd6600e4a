/*
 * Converts schedule days and special dates between the back-end's day-name lists and the flag and
 * date strings sent over telnet. It also asks the processor for an HVAC's system mode and schedule
 * mode, and keeps the working heat and cool setpoints while a schedule event is edited. The
 * setpoint editing shares static state: initSetpointEditing stores the HVAC and copies the event's
 * setpoints, the raise and lower methods step those copies within the HVAC's limits, and
 * handleGrayingOutArrowsForEditSetPoints enables or disables the arrows from them. The raise,
 * lower and arrow methods dereference the stored HVAC, so initSetpointEditing must run first. The
 * nested DayOfWeek gives ordered, localized day labels for display.
 */
package com.dradalor.lutronhome.common;

import android.widget.ImageButton;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleHelper {
	private static final String GET_SCHEDULE_MODE_TELNET_COMMAND = ",7";
	private static final String GET_HVAC_SYSTEM_MODE_TELNET_COMMAND = ",11";
	/**
	 * Queries are built as this prefix, the integration ID and one of the suffixes above; for ID 5
	 * the two commands are "?HVAC,5,11" and "?HVAC,5,7".
	 */
	private static final String QUERY_TELNET_COMMAND = "?HVAC,";
	
	/**
	 * Editing state shared by the setpoint methods below; it is static, so only one event is
	 * edited at a time and a later initSetpointEditing replaces it.
	 */
	private static HVAC sScheduleHvac;
	private static int sTemporaryHeatSetpoint, sTemporaryCoolSetpoint;

	public static void queryScheduleMode(int integrationID) {
		// Both queries go in one sendCommands call, system mode before schedule mode.
		TelnetManager.getInstance().sendCommands(QUERY_TELNET_COMMAND + integrationID + GET_HVAC_SYSTEM_MODE_TELNET_COMMAND, QUERY_TELNET_COMMAND + integrationID + GET_SCHEDULE_MODE_TELNET_COMMAND);
	}

	// Builds a seven-character flag string, Sunday first, '1' for each selected day
	public static String formatDaysForTelnet(List<String> days) {
		// List.contains matches exact, case-sensitive English names, so "monday" or a localized
		// label leaves its flag at '0'. For ["Monday", "Friday"] the result is "0100010"; an empty
		// list gives "0000000". The order here must stay in step with formatDaysForBackEnd, which
		// reads the same positions.
		String convertedDays = "";
		if (days.contains("Sunday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Monday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Tuesday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Wednesday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Thursday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Friday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		if (days.contains("Saturday"))
			convertedDays += "1";
		else
			convertedDays += "0";

		return convertedDays;
	}

	public static String formatDatesForTelnet(List<Date> dates) {
		// Each date adds month, day and year, each followed by a comma, and the final comma is
		// trimmed off. For 3 March 2024 the result is "3,3,2024". An empty list leaves out empty,
		// and it is returned as is.
		String out = "";
		if (dates.size() > 10) //maximum number of special day that can be set in the system is 10, if there is more than 10 only process the first 10
			dates = dates.subList(0, 10);
		
		for (Date date : dates) {
			// Calendar.getInstance uses the default time zone, so each date's fields are read in
			// local time; MONTH is zero-based, hence the +1 below.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// A date whose year is 1 writes "0000" in the year slot instead of "1"; for such a
			// date on 25 December the piece added is "12,25,0000,".
			out += (cal.get(Calendar.MONTH) + 1) + "," + cal.get(Calendar.DAY_OF_MONTH) + "," + (cal.get(Calendar.YEAR) == 1 ? "0000" : cal.get(Calendar.YEAR)) + ",";
		}
		return out.isEmpty() ? out : out.substring(0, out.length() - 1);
	}

	/**
	 * Ordered by a 1-to-7 value that starts at Monday, so sorting puts Sunday last, unlike the
	 * Sunday-first telnet flag string. The labels are read from app resources through the global
	 * context when the class is first used, so they follow the language in effect at that moment.
	 */
	public static class DayOfWeek implements Comparable<DayOfWeek>{
		public static final DayOfWeek MONDAY = new DayOfWeek(1, GUIGlobalSettings.getContext().getString(R.string.day_monday), GUIGlobalSettings.getContext().getString(R.string.day_mon));
		public static final DayOfWeek TUESDAY = new DayOfWeek(2, GUIGlobalSettings.getContext().getString(R.string.day_tuesday), GUIGlobalSettings.getContext().getString(R.string.day_tues));
		public static final DayOfWeek WEDNESDAY = new DayOfWeek(3, GUIGlobalSettings.getContext().getString(R.string.day_wednesday), GUIGlobalSettings.getContext().getString(R.string.day_wed));
		public static final DayOfWeek THURSDAY = new DayOfWeek(4, GUIGlobalSettings.getContext().getString(R.string.day_thursday), GUIGlobalSettings.getContext().getString(R.string.day_thur));
		public static final DayOfWeek FRIDAY = new DayOfWeek(5, GUIGlobalSettings.getContext().getString(R.string.day_friday), GUIGlobalSettings.getContext().getString(R.string.day_fri));
		public static final DayOfWeek SATURDAY = new DayOfWeek(6, GUIGlobalSettings.getContext().getString(R.string.day_saturday), GUIGlobalSettings.getContext().getString(R.string.day_sat));
		public static final DayOfWeek SUNDAY = new DayOfWeek(7, GUIGlobalSettings.getContext().getString(R.string.day_sunday), GUIGlobalSettings.getContext().getString(R.string.day_sun));

		private final int mIntValue;
		private final String mLongDisplay;
		private final String mShortDisplay;

		/**
		 * Private, so the seven constants are the only instances and can be compared by reference.
		 */
		private DayOfWeek(int intValue, String longDisplay, String shortDisplay) {
			this.mIntValue = intValue;
			this.mLongDisplay = longDisplay;
			this.mShortDisplay = shortDisplay;
		}

		public String getDisplayString(boolean longName) {
			return longName ? mLongDisplay : mShortDisplay;
		}

		public static DayOfWeek getDay(String day) {
			// Matching ignores case; any text that is not one of the other six names, including a
			// misspelling or an empty string, yields SUNDAY, and null throws NullPointerException.
			return day.equalsIgnoreCase("Monday") ? DayOfWeek.MONDAY : day.equalsIgnoreCase("Tuesday") ? DayOfWeek.TUESDAY : day.equalsIgnoreCase("Wednesday") ? DayOfWeek.WEDNESDAY : day.equalsIgnoreCase("Thursday") ? DayOfWeek.THURSDAY : day.equalsIgnoreCase("Friday") ? DayOfWeek.FRIDAY : day.equalsIgnoreCase("Saturday") ? DayOfWeek.SATURDAY : DayOfWeek.SUNDAY;
		}

		@Override
		public int compareTo(DayOfWeek other) {
			// Orders by the 1-to-7 value, giving -1, 0 or 1; only the same constant compares as 0.
			if (this.mIntValue > other.mIntValue) {
				return 1;
			} else if (this.mIntValue < other.mIntValue) {
				return -1;
			}
			return 0;
		}
	}

	public static ArrayList<String> formatDaysForBackEnd(String days) {
		// Reverse of formatDaysForTelnet: position 0 is Sunday through position 6 Saturday, and
		// only the character '1' selects a day. For "0100010" the list is [Monday, Friday]. A
		// string shorter than seven characters throws StringIndexOutOfBoundsException; characters
		// past the seventh are ignored.
		ArrayList<String> convertedDays = new ArrayList<String>();
		if (days.charAt(0) == '1')
			convertedDays.add("Sunday");

		if (days.charAt(1) == '1')
			convertedDays.add("Monday");

		if (days.charAt(2) == '1')
			convertedDays.add("Tuesday");

		if (days.charAt(3) == '1')
			convertedDays.add("Wednesday");

		if (days.charAt(4) == '1')
			convertedDays.add("Thursday");

		if (days.charAt(5) == '1')
			convertedDays.add("Friday");

		if (days.charAt(6) == '1')
			convertedDays.add("Saturday");

		return convertedDays;
	}

	public static int prepareSetPointToSend(int setPoint, HVAC hvac) {
		// When no Fahrenheit tweaking is needed, the value goes through HVACHelper with the HVAC's
		// temperature units; otherwise it is sent unchanged.
		if (!CompatibilityManager.isFahrenheitTweakingRequired()) {
			return HVACHelper.convertFromFToCIfNeeded(hvac.getTemperatureUnits(), setPoint);
		} else {
			return setPoint;
		}
	}
	
	/**
	 * Returns the working value left by initSetpointEditing and the arrow steps, not the event's
	 * stored value.
	 */
	public static int getTemporaryHeatSetpoint(){
		return sTemporaryHeatSetpoint;
	}
	
	public static int getTemporaryCoolSetpoint(){
		return sTemporaryCoolSetpoint;
	}
	
	public static void initSetpointEditing(HVAC hvac, HVACEvent event){
		// Setpoints are ints, so later edits change only these copies and never the event itself.
		sScheduleHvac = hvac;
		sTemporaryCoolSetpoint = event.getCoolSetpoint();
		sTemporaryHeatSetpoint = event.getHeatSetpoint();
	}
	
	public static void raiseTempForEditSetpoints (EditSetpointMode mode) {
		if (mode == EditSetpointMode.COOL) {
			// Cool only rises while below the HVAC's maximum; the size of the step comes from
			// HVACHelper using the HVAC's units.
			if (sTemporaryCoolSetpoint < sScheduleHvac.getMaxCoolSet())
				sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());
		} else if (mode == EditSetpointMode.HEAT) {
			if (sTemporaryHeatSetpoint < sScheduleHvac.getMaxHeatSet()) {
				sTemporaryHeatSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());
				// Raising heat keeps the heat-cool gap by pushing cool up one step when heat plus
				// the delta would pass it. With heat 70, cool 73 and delta 3, heat becomes 71 and
				// 71 + 3 = 74 > 73, so cool becomes 74.
				if (sTemporaryHeatSetpoint + sScheduleHvac.getHeatCoolDelta() > sTemporaryCoolSetpoint) {
					sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());
				}
			}
		}
	}

	/**
	 * Chooses which setpoint the raise and lower methods step.
	 */
	public enum EditSetpointMode {HEAT, COOL}

	public static void lowerTempForEditSetpoints(EditSetpointMode mode) {
		if (mode == EditSetpointMode.COOL) {
			if (sTemporaryCoolSetpoint > sScheduleHvac.getMinCoolSet()) {
				sTemporaryCoolSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryCoolSetpoint, sScheduleHvac.getTemperatureUnits());
				// Mirror of the heat case when raising: with cool 73, heat 70 and delta 3, cool
				// becomes 72 and 72 - 3 = 69 < 70, so heat drops one step to 69.
				if (sTemporaryCoolSetpoint - sScheduleHvac.getHeatCoolDelta() < sTemporaryHeatSetpoint)
					sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());
			}
		} else if (mode == EditSetpointMode.HEAT) {
			// Heat lowers only while above the HVAC's minimum and never moves cool.
			if (sTemporaryHeatSetpoint > sScheduleHvac.getMinHeatSet())
				sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryHeatSetpoint, sScheduleHvac.getTemperatureUnits());
		}
	}
	
	/**
	 * Call after each step so the arrows match the working setpoints. Cool and heat are handled
	 * independently: at or above the maximum the raise arrow is disabled, at or below the minimum
	 * the lower arrow is disabled, and otherwise both are enabled. The maximum test comes first,
	 * so a value meeting both limits keeps its lower arrow enabled.
	 */
	public static void handleGrayingOutArrowsForEditSetPoints(ImageButton btnRaiseCool,ImageButton btnRaiseHeat,ImageButton btnLowerCool,ImageButton btnLowerHeat) {
		if (sTemporaryCoolSetpoint >= sScheduleHvac.getMaxCoolSet()) {
			GUIHelper.disableButtons(btnRaiseCool);
			GUIHelper.enableButton(btnLowerCool);
		} else if (sTemporaryCoolSetpoint <= sScheduleHvac.getMinCoolSet()) {
			GUIHelper.disableButtons(btnLowerCool);
			GUIHelper.enableButton(btnRaiseCool);
		} else {
			GUIHelper.enableButton(btnRaiseCool);
			GUIHelper.enableButton(btnLowerCool);
		}

		if (sTemporaryHeatSetpoint >= sScheduleHvac.getMaxHeatSet()) {
			GUIHelper.disableButtons(btnRaiseHeat);
			GUIHelper.enableButton(btnLowerHeat);
		} else if (sTemporaryHeatSetpoint <= sScheduleHvac.getMinHeatSet()) {
			GUIHelper.disableButtons(btnLowerHeat);
			GUIHelper.enableButton(btnRaiseHeat);
		} else {
			GUIHelper.enableButton(btnRaiseHeat);
			GUIHelper.enableButton(btnLowerHeat);
		}
	}
}
