package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronhome.common.WeeklySchedule;
import com.dradalor.lutronhome.manager.SystemTimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for holding time clock event which can be scheduled on particular days of the week a the
 * time of the day. This event will run a set of time/level-based actions.
 */
public class WeeklyTimeClockEvent extends TimeClockEvent implements WeeklySchedule {

	/**
	 * Member used to hold names of days a user has selected.
	 */
	private final Map<DAYS_OF_THE_WEEK, Boolean> mDays;

	/**
	 * Constructor used for XML parsing which passes in the event's name.
	 * 
	 * @param parent the parent of the timeclock event
	 * @param name the name of the timeclock event
	 */
	public WeeklyTimeClockEvent(DradalorDomainObject parent, String name) {
		// All seven days start selected, so an event parsed without a day list fires every day.
		super(parent, name);
		mActions = new ArrayList<>();
		mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
		mDays.put(DAYS_OF_THE_WEEK.Monday, true);
		mDays.put(DAYS_OF_THE_WEEK.Tuesday, true);
		mDays.put(DAYS_OF_THE_WEEK.Wednesday, true);
		mDays.put(DAYS_OF_THE_WEEK.Thursday, true);
		mDays.put(DAYS_OF_THE_WEEK.Friday, true);
		mDays.put(DAYS_OF_THE_WEEK.Saturday, true);
		mDays.put(DAYS_OF_THE_WEEK.Sunday, true);
	}
	
	/**
	 * This is a copy constructor for copying a weeklyTimeClockEvent. A shallow copy 
	 * would let the two objects share the day map, so the days are copied into a new map.
	 *   
	 * @param eventToCopy weekly time clock event to be copied.
	 */
	public WeeklyTimeClockEvent(WeeklyTimeClockEvent eventToCopy) {
		super(eventToCopy);
		// A new map is filled so later addDay or removeDay calls on the copy leave the original's
		// days untouched.
		mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
		mDays.putAll(eventToCopy.mDays);
	}	
	
	/**
	 * Return a list of names of days that the user has selected
	 * 
	 * @return list of days the user has selected
	 */
	public List<String> getDays() {
		List<String> days = new ArrayList<String>();
		// HashMap iteration order is unspecified, so the returned names are not guaranteed to be
		// in week order.
		for (DAYS_OF_THE_WEEK day : mDays.keySet()){
				if (mDays.get(day).booleanValue())
					days.add(day.toString());
		}

		return days;
	}
	
	/**
	 * Return a list of booleans indicating whether the user has selected the corresponding
	 * day, indexed by the day's ordinal
	 *  
	 * @return a list of boolean values for the days that are selected
	 */
	@Override
	public boolean[] getSelectedDays() {
		// Indexed by ordinal, so the array follows the declaration order of DAYS_OF_THE_WEEK
		// rather than the map's iteration order.
		boolean[] array = new boolean[7];
		for (DAYS_OF_THE_WEEK day : mDays.keySet()){
				array[day.ordinal()]=mDays.get(day).booleanValue();
		}
		return array;
	}

	/**
	 * Sets the list of days the user has selected for this time clock event.
	 * 
	 * @param days The list of names of days the user has selected for this event.
	 */
	public void setDays(List<String> days) {
		// Only the seven known keys are visited; names in the list that match no day are ignored,
		// and day names must match toString exactly, including case.
		for (DAYS_OF_THE_WEEK day : mDays.keySet()){
				mDays.put(day,days.contains(day.toString()));
		}
	}
	
	/**
	 * Set the list of days based on the comma separated list provided. 
	 * 
	 * @param days Comma separated string of days
	 */
	public void setDays(String days) {
		if (days != null)
			setDays(Arrays.asList(days.split(",")));
	}
	
	/**
	 * Remove the specified day from the list of days.
	 * 
	 * @param day Name of the day to be removed from the list
	 */
	public void removeDay(String day) {
		// valueOf throws IllegalArgumentException for a name that is not an exact enum constant.
		removeDay(DAYS_OF_THE_WEEK.valueOf(day));
	}

	/**
	 * Remove the specified day from the list of days.
	 * 
	 * @param day to be removed from the list
	 */
	@Override
	public void removeDay(DAYS_OF_THE_WEEK day) {			
		mDays.put(day,false);
	}

	/**
	 * Add the specified day from the list of days.
	 * 
	 * @param day to be added to the list
	 */
	public void addDay(String day) {
		addDay(DAYS_OF_THE_WEEK.valueOf(day));
	}
	
	/**
	 * Add the specified day from the list of days.
	 * 
	 * @param day to be added to the list
	 */
	@Override
	public void addDay(DAYS_OF_THE_WEEK day) {
		mDays.put(day,true);
	}

	/**
	 * @see TimeClockEvent#areDaysEqual(TimeClockEvent)
	 */
	@Override
	public boolean areDaysEqual(TimeClockEvent otherEvent) {
		// Map equality compares every day flag, so two events match only when all seven selections
		// agree.
		return (otherEvent instanceof WeeklyTimeClockEvent) && (mDays.equals(((WeeklyTimeClockEvent) otherEvent).mDays));
	}
	
	/**
	 * Gets the next day of week following the specified day. The day ordinal value is used as
	 * index into the map mDays which holds the mapping between all the days of week and a 
	 * boolean value indicating whether the day is active or not. The method returns the closest
	 * active day to follow the specified day
	 * 
	 * @return Next day of week following the specified day
	 */
	private DAYS_OF_THE_WEEK getNextDayAfter(DAYS_OF_THE_WEEK day) {
		
		DAYS_OF_THE_WEEK[] weekDays = DAYS_OF_THE_WEEK.values();
		
		// Scans forward from the day after the given one to the end of the week, then wraps from
		// the start; the given day itself is checked last by falling through.
		for (int i = day.ordinal() + 1; i < weekDays.length; i++) {
			if (mDays.get(weekDays[i])) {
				return weekDays[i];
			}
		}
		
		for (int i = 0; i < day.ordinal(); i++) {
			if (mDays.get(weekDays[i])) {
				return weekDays[i];
			}
		}
		
		// This loop assumes each time clock event has at least one day selected  
		return day;
	}
	
	/**
	 * Gets the next time this event should fire based on the time in the current day. 
	 * 
	 * @return The next time this time clock event will fire.
	 */
	@Override
	public Date getNextFireTime() {
		
		// Calendar starts from the stored time of day, so the result already carries the event's
		// date and clock time before any day shift.
		Calendar cal = Calendar.getInstance();		
		cal.setTime(getTimeInDay());
		
		// Only a time already passed is moved forward; a time still ahead is returned unchanged.
		if(SystemTimeManager.getInstance().getCurrentTime().after(cal.getTime())) {
			
			DAYS_OF_THE_WEEK dayOfWeek = DAYS_OF_THE_WEEK.valueOf(SystemTimeManager.getCurrentDay());
			DAYS_OF_THE_WEEK nextDay = getNextDayAfter(dayOfWeek);
			
			// With Wednesday current and Friday next the roll is 2 days; with Friday current and
			// Monday next it is 7 - (4 - 0) = 3 when Monday has ordinal 0.
			if (dayOfWeek.ordinal() == nextDay.ordinal()  ) {
				// In case only selected active day is the current day, we skip to the next week's
				// day
				cal.add(Calendar.DATE, 7);
			} else if (dayOfWeek.ordinal() < nextDay. ordinal()) {
				// Advance to day in the same week
				cal.add(Calendar.DATE, nextDay.ordinal() - dayOfWeek.ordinal());
			} else {
				// Advance to day in the next week
				cal.add(Calendar.DATE, 7 - (dayOfWeek.ordinal() - nextDay.ordinal()));
			}
		}

		return cal.getTime();
	}
}
