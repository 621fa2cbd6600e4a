/*
 * Abstract base for a time clock event: a time that is either a fixed hour and minute, or sunrise
 * or sunset with an offset. It also holds the modes the event runs in and an enabled flag. Parsing
 * setters turn text fields into these values, getTimeForDisplay turns them back into localized
 * text, and getTimeInDay projects them onto today's date for sorting through compareTo. Subclasses
 * supply day matching and the next fire time, which areEventPropertiesEqual relies on. Modes are
 * looked up in the parent, which must be a TimeClock.
 */
package com.dradalor.lutronhome.model;

import android.support.annotation.NonNull;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorConstant.OffsetType;
import com.dradalor.lutronhome.common.DradalorConstant.VariableEvent;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class TimeClockEvent extends ProgrammableDradalorDomainObject implements
		Comparable<TimeClockEvent> {

	/**
	 * Marks an event the controller has not numbered yet; isNewEvent tests for it.
	 */
	private static final int NEW_EVENT_NUMBER = -1;
	private int mEventNumber;
	private int mHours;
	private int mMinutes;
	private List<TimeclockMode> mModes;
	private VariableEvent mVariableEvent;
	private OffsetType mOffsetType;
	private int mOffsetHours;
	private int mOffsetMinutes;
	private boolean mEnabled;

	public TimeClockEvent(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.TimeClockEvent, name);
		// New events start unnumbered and disabled.
		mEventNumber = NEW_EVENT_NUMBER;
		setEnabled(false);
		mModes = new ArrayList<TimeclockMode>();
	}

	protected TimeClockEvent(final TimeClockEvent eventToCopy) {
		super(eventToCopy.mParent, eventToCopy.mObjectType, eventToCopy.mName);
		// Each action is rebuilt with this event as its owner. The mode list is a new list holding
		// the same mode objects, so adding or removing modes on the copy leaves the source alone.
		mActions = new ArrayList<Action>();
		for (Action action : eventToCopy.mActions) {
			mActions.add(new Action(action, this));
		}
		mName = eventToCopy.mName;
		mHours = eventToCopy.mHours;
		mMinutes = eventToCopy.mMinutes;
		mOffsetHours = eventToCopy.mOffsetHours;
		mOffsetMinutes = eventToCopy.mOffsetMinutes;
		mEventNumber = eventToCopy.mEventNumber;
		mModes = new ArrayList<TimeclockMode>();
		mModes.addAll(eventToCopy.mModes);
		mVariableEvent = eventToCopy.mVariableEvent;
		mOffsetType = eventToCopy.mOffsetType;
		mEnabled = eventToCopy.mEnabled;
	}

	public abstract Date getNextFireTime();

	public abstract boolean areDaysEqual(TimeClockEvent otherEvent);

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String mName) {
		this.mName = mName;
	}

	public void setType(String type) {
		// Only "Fixed" and "Variable" are recognised, and any other text leaves the offset type
		// unchanged. Variable starts as At, and a later setOffset call can turn it into Before or
		// After.
		if (type.equals("Fixed")) {
			mOffsetType = OffsetType.Fixed;
		}
		else if (type.equals("Variable")) {
			mOffsetType = OffsetType.At;
		}
	}

	public int getHours() {
		return mHours;
	}

	public int getMinutes() {
		return mMinutes;
	}

	/**
	 * Use longTime to indicate to the method whether you want to show long
	 * form offset strings or short ones where applicable
	 *
	 * @param longTime true for long form offset strings
	 */
	public String getTimeForDisplay(boolean longTime) {
		String out;
		if (mOffsetType == OffsetType.Fixed) {
			out = TimeclockHelper.get12HrDisplayString(mHours, mMinutes);
		}
		else if (mOffsetType == OffsetType.At) {
			if (mVariableEvent == VariableEvent.Sunrise) {
				out = GUIGlobalSettings.getContext().getString(R.string.time_sunrise);
			}
			else {
				out = GUIGlobalSettings.getContext().getString(R.string.time_sunset);
			}
		}
		else {
			// Every offset type other than Fixed and At lands here, including null. The template's
			// $OFFSET$ and $VAREVENT$ placeholders are filled with the offset text and a before or
			// after, sunrise or sunset phrase.
			String varEventOffsetFormat = GUIGlobalSettings.getContext().getString(
						R.string.var_event_offset_format);
			if (mOffsetType == OffsetType.After) {
				String offset;
				if (!longTime) {
					offset = shortOffsetTime();
				}
				else {
					offset = longOffsetTime();
				}
				// Any variable event other than Sunrise is worded as sunset.
				if (mVariableEvent == VariableEvent.Sunrise) {
					out = varEventOffsetFormat.replace("$OFFSET$", offset).replace("$VAREVENT$",
							GUIGlobalSettings.getContext().getString(R.string.time_after_sunrise));
				}
				else {
					out = varEventOffsetFormat.replace("$OFFSET$", offset).replace("$VAREVENT$",
							GUIGlobalSettings.getContext().getString(R.string.time_after_sunset));
				}
			}
			else { // mOffsetType == OffsetType.Before
				String offset;
				if (!longTime) {
					offset = shortOffsetTime();
				}
				else {
					offset = longOffsetTime();
				}
				if (mVariableEvent == VariableEvent.Sunrise) {
					out = varEventOffsetFormat.replace("$OFFSET$", offset).replace("$VAREVENT$",
							GUIGlobalSettings.getContext().getString(R.string.time_before_sunrise));
				}
				else {
					out = varEventOffsetFormat.replace("$OFFSET$", offset).replace("$VAREVENT$",
							GUIGlobalSettings.getContext().getString(R.string.time_before_sunset));
				}
			}
		}
		return out;
	}

	private String longOffsetTime() {
		return TimeclockHelper.hrsMinsDisplay(mOffsetHours, mOffsetMinutes);
	}

	private String shortOffsetTime() {
		// Hours are written unpadded, and minutes go through TimeclockHelper.pad.
		return Integer.toString(mOffsetHours) + ":"
					+ TimeclockHelper.pad(mOffsetMinutes);
	}

	public void setTime(String time) {
		// Expects H:MM or HH:MM. For "7:05" the colon is at index 1, giving hours 7 and minutes 5.
		// Text after the two minute digits is ignored, and a missing colon makes substring throw.
		int colonIndex = time.indexOf(':');
		this.mHours = Integer.parseInt(time.substring(0, colonIndex));
		this.mMinutes = Integer.parseInt(time.substring(colonIndex + 1, colonIndex + 3));
	}

	public void setTimeFrom24Hr(int mHours, int mMinutes) {
		this.mHours = mHours;
		this.mMinutes = mMinutes;
	}

	public int getEventNumber() {
		return mEventNumber;
	}

	public void setEventNumber(int eventNumber) {
		mEventNumber = eventNumber;
	}

	public String getModesString() {
		String modes = "";
		for (TimeclockMode mode : mModes) {
			if (modes.equals("")) {
				modes += mode.getName();
			}
			else {
				modes += ", " + mode.getName();
			}
		}
		return modes;
	}

	public boolean[] getSelectedModes() {
		// The array lines up with the parent's mode list minus position 1, so index i is true when
		// this event holds that parent mode.
		List<TimeclockMode> parentModes = ((TimeClock)getParent()).getModesWithoutSuspend();
		boolean[] selectedModes = new boolean[parentModes.size()];
		for (int i = 0; i < parentModes.size(); i++) {
			selectedModes[i] = mModes.contains(parentModes.get(i));
		}
		return selectedModes;
	}

	public void setVariableEvent(VariableEvent variableEvent) {
		mVariableEvent = variableEvent;
	}

	public VariableEvent getVariableEvent() {
		return mVariableEvent;
	}

	public OffsetType getOffsetType() {
		return mOffsetType;
	}

	public void setOffsetType(OffsetType type) {
		mOffsetType = type;
	}

	public void setOffset(String offset) {
		// The first character is always treated as the sign slot, and any first character other
		// than "-" or "+" gives At but is still skipped. For example, "-01:30" gives Before, with
		// hours read from "01" and minutes from "30", starting at index 4.
		if (offset.startsWith("-")) {
			mOffsetType = OffsetType.Before;
		}
		else if (offset.startsWith("+")) {
			mOffsetType = OffsetType.After;
		}
		else {
			mOffsetType = OffsetType.At;
		}
		mOffsetHours = Integer.parseInt(offset.substring(1, 3));
		mOffsetMinutes = Integer.parseInt(offset.substring(4));
	}

	public int getOffsetHours() {
		return mOffsetHours;
	}

	public int getOffsetMinutes() {
		return mOffsetMinutes;
	}

	public void setOffsetHours(int offsetHours) {
		mOffsetHours = offsetHours;
	}

	public void setOffsetMinutes(int offset) {
		mOffsetMinutes = offset;
	}

	public void setModes(String string) {
		if (string != null) {
			// Splits on bare commas without trimming, so each name must exactly equal a mode's
			// current name, including any localized rename made by TimeClock.addMode. Unmatched
			// names are skipped, and matches are appended to the existing list.
			String[] modeNames = string.split(",");
			TimeClock timeClock = (TimeClock)mParent;
			if (timeClock != null) {
				for (String modeName : modeNames) {
					List<TimeclockMode> timeClockModes = timeClock.getModes();
					for (TimeclockMode mode : timeClockModes) {
						if (mode.getName().equals(modeName)) {
							mModes.add(mode);
							break;
						}
					}
				}
			}
		}
	}

	public List<TimeclockMode> getModes() {
		return mModes;
	}

	public void setModes(List<TimeclockMode> modes) {
		// Stores the given list itself rather than a copy.
		mModes = modes;
	}

	public void addMode(TimeclockMode mode) {
		mModes.add(mode);
	}

	public void removeMode(TimeclockMode mode) {
		mModes.remove(mode);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Sets the enabled state of the time clock event
	 *
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isTimeEqual(TimeClockEvent otherEvent) {
		// Compares the time fields only; days, modes, name and the enabled flag are not part of
		// it.
		return this.mHours == otherEvent.mHours &&
					this.mMinutes == otherEvent.mMinutes &&
					this.mOffsetHours == otherEvent.mOffsetHours &&
					this.mOffsetMinutes == otherEvent.mOffsetMinutes &&
					this.mOffsetType == otherEvent.mOffsetType &&
					this.mVariableEvent == otherEvent.mVariableEvent;
	}

	public boolean areEventPropertiesEqual(TimeClockEvent otherEvent) {
		// Modes are compared through the joined names, so the same modes in a different order
		// count as different. The enabled flag is not compared.
		return this.mName.equals(otherEvent.mName) &&
					this.getModesString().equals(otherEvent.getModesString()) &&
					this.areDaysEqual(otherEvent) &&
					this.isTimeEqual(otherEvent) &&
					this.mEventNumber == otherEvent.mEventNumber;
	}

	@Override
	public int compareTo(@NonNull TimeClockEvent another) {
		// Both sides are projected onto the current day by getTimeInDay, so ordering is by time of
		// day only.
		Date thisDate = getTimeInDay();
		Date otherDate = another.getTimeInDay();
		if (thisDate.before(otherDate)) {
			return -1;
		}
		else if (thisDate.after(otherDate)) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public Date getTimeInDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(SystemTimeManager.getInstance().getCurrentTime());
		cal.set(Calendar.SECOND, 0);
		
		if (mOffsetType == OffsetType.Fixed) {
			cal.set(Calendar.HOUR_OF_DAY, mHours);
			cal.set(Calendar.MINUTE, mMinutes);
		}
		else {
			// Variable events use 07:00 for sunrise and 19:00 for sunset. An unset variable event
			// keeps the current hour and minute.
			if (mVariableEvent == VariableEvent.Sunrise) {
				cal.set(Calendar.HOUR_OF_DAY, 7); // TODO: get actual sunrise time
				cal.set(Calendar.MINUTE, 0);
			}
			else if (mVariableEvent == VariableEvent.Sunset) {
				cal.set(Calendar.HOUR_OF_DAY, 19); // TODO: get actual sunset time
				cal.set(Calendar.MINUTE, 0);
			}
			
			// Calendar.add carries across day boundaries. Before sunset with a 1:30 offset gives
			// 19:00 minus 30 minutes, then minus 1 hour, which is 17:30; After sunrise with 0:45
			// gives 07:45.
			if (mOffsetType == OffsetType.Before) {
				cal.add(Calendar.MINUTE, -mOffsetMinutes);
				cal.add(Calendar.HOUR_OF_DAY, -mOffsetHours);
			}
			else if (mOffsetType == OffsetType.After) {
				cal.add(Calendar.MINUTE, mOffsetMinutes);
				cal.add(Calendar.HOUR_OF_DAY, mOffsetHours);
			}
		}
		return cal.getTime();
	}

	public TimeClock getParentTimeClock() {
		return (TimeClock)getParent();
	}

	public boolean isNewEvent() {
		return (mEventNumber == NEW_EVENT_NUMBER);
	}

	@Override
	public boolean canBuild() {
		return true;
	}
}
