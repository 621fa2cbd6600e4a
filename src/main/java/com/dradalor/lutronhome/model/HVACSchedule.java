package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronhome.common.WeeklySchedule;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A numbered schedule of an HVAC: the days of the week it runs on and its events. The day
 * handling follows WeeklyTimeClockEvent (a map of every day to a selected flag).
 */
public class HVACSchedule extends DradalorDomainObject implements WeeklySchedule {

	private int mScheduleNumber;
	private boolean mScheduleEnabled;
	/** Every day of the week mapped to whether the schedule runs on it; iterates in week order. */
	private final Map<DAYS_OF_THE_WEEK, Boolean> mDays;
	/** Events in the order added; the XML lists them by event number, so index = number - 1. */
	private final List<HVACEvent> mEvents;

	/**
	 * Constructor used for XML parsing. The schedule starts with no days selected.
	 *
	 * @param parent the HVAC the schedule belongs to; may be null
	 * @param name the schedule's name
	 * @param scheduleNumber the schedule's number
	 * @param scheduleEnabled "TRUE" (any case) if the schedule is enabled, anything else if not
	 */
	public HVACSchedule(HVAC parent, String name, int scheduleNumber, String scheduleEnabled) {
		super(parent, DradalorObjectType.HVACSchedule, name);
		mScheduleNumber = scheduleNumber;
		// Only "true" in any case gives true; null, "1" or "yes" give false.
		mScheduleEnabled = Boolean.parseBoolean(scheduleEnabled);
		// Every day is given an entry here, so mDays.get never returns null and the booleanValue
		// calls below cannot fail on unboxing.
		mDays = new EnumMap<DAYS_OF_THE_WEEK, Boolean>(DAYS_OF_THE_WEEK.class);
		for (DAYS_OF_THE_WEEK day : DAYS_OF_THE_WEEK.values()) {
			mDays.put(day, false);
		}
		mEvents = new ArrayList<HVACEvent>();
	}

	/**
	 * Copy constructor. The days and the events are copied, so edits on the copy leave the
	 * original untouched; the copy has the same parent HVAC.
	 *
	 * @param scheduleToCopy the schedule to copy
	 */
	public HVACSchedule(HVACSchedule scheduleToCopy) {
		// The copy shares the parent object, so getHVAC returns the same HVAC for both.
		super(scheduleToCopy.mParent, DradalorObjectType.HVACSchedule, scheduleToCopy.mName);
		mScheduleNumber = scheduleToCopy.mScheduleNumber;
		mScheduleEnabled = scheduleToCopy.mScheduleEnabled;
		// Copying the EnumMap gives a separate map, so addDay and removeDay on the copy leave the
		// original's days unchanged.
		mDays = new EnumMap<DAYS_OF_THE_WEEK, Boolean>(scheduleToCopy.mDays);
		mEvents = new ArrayList<HVACEvent>();
		for (HVACEvent event : scheduleToCopy.mEvents) {
			// Each event is copied with the new schedule as its parent, so editing the copy's
			// events leaves the original's events unchanged.
			mEvents.add(new HVACEvent(event, this));
		}
	}

	/**
	 * Returns the HVAC this schedule belongs to.
	 *
	 * @return the parent HVAC
	 */
	public HVAC getHVAC() {
		return (HVAC) getParent();
	}

	public int getScheduleNumber() {
		return mScheduleNumber;
	}

	public void setScheduleNumber(int scheduleNumber) {
		mScheduleNumber = scheduleNumber;
	}

	public boolean isScheduleEnabled() {
		return mScheduleEnabled;
	}

	public void setScheduleEnabled(boolean scheduleEnabled) {
		mScheduleEnabled = scheduleEnabled;
	}

	/**
	 * Returns the live list of events.
	 *
	 * @return the events
	 */
	public List<HVACEvent> getEvents() {
		return mEvents;
	}

	public void addEvent(HVACEvent event) {
		mEvents.add(event);
	}

	/**
	 * Returns the names of the selected days, in week order starting with Sunday.
	 *
	 * @return list of selected day names
	 */
	public List<String> getDays() {
		List<String> days = new ArrayList<String>();
		for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
			if (mDays.get(day).booleanValue()) {
				days.add(day.toString());
			}
		}
		return days;
	}

	/**
	 * Selects exactly the named days. Names must match the day names exactly ("Monday"); other
	 * entries are ignored.
	 *
	 * @param days names of the days to select
	 */
	public void setDays(List<String> days) {
		for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
			// Every day is set, including those absent from the list, so earlier selections are
			// cleared. Names are compared with each day's toString(); a null list throws.
			mDays.put(day, days.contains(day.toString()));
		}
	}

	/**
	 * Returns whether the given day names are exactly the selected days, ignoring order.
	 *
	 * @param days names of days to compare with
	 * @return true if they are the same days
	 */
	public boolean compareDays(List<String> days) {
		// Compared as sets, so duplicates do not count: ["Monday", "Monday"] matches a schedule
		// whose only day is Monday.
		return new HashSet<String>(getDays()).equals(new HashSet<String>(days));
	}

	/**
	 * Returns a flag per day, indexed by the day's ordinal (Sunday first).
	 *
	 * @return the selected flags
	 */
	@Override
	public boolean[] getSelectedDays() {
		// One slot per day, filled by ordinal; every slot is written because mDays holds every
		// day.
		boolean[] array = new boolean[DAYS_OF_THE_WEEK.values().length];
		for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
			array[day.ordinal()] = mDays.get(day).booleanValue();
		}
		return array;
	}

	@Override
	public void addDay(DAYS_OF_THE_WEEK day) {
		mDays.put(day, true);
	}

	@Override
	public void removeDay(DAYS_OF_THE_WEEK day) {
		mDays.put(day, false);
	}

	/**
	 * Two schedules are equal when number, name, enabled flag, days and events (compared by
	 * value, in order) all match; the parent is not compared, so an unedited copy equals its
	 * original.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof HVACSchedule)) {
			return false;
		}
		HVACSchedule schedule = (HVACSchedule) other;
		return mScheduleNumber == schedule.mScheduleNumber
				&& mScheduleEnabled == schedule.mScheduleEnabled
				&& (mName == null ? schedule.mName == null : mName.equals(schedule.mName))
				&& mDays.equals(schedule.mDays)
				&& mEvents.equals(schedule.mEvents);
	}

	@Override
	public int hashCode() {
		// Uses the fields equals compares. Days and events are mutable, so the hash changes when
		// the schedule is edited.
		int result = mScheduleNumber;
		result = 31 * result + (mScheduleEnabled ? 1 : 0);
		result = 31 * result + (mName != null ? mName.hashCode() : 0);
		result = 31 * result + mDays.hashCode();
		result = 31 * result + mEvents.hashCode();
		return result;
	}
}
