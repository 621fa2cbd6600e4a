package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhomeplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time clock event that runs on a list of dates rather than on days of the week. A date whose
 * year is 1 has no year and recurs every year on that month and day.
 */
public class HolidayTimeClockEvent extends TimeClockEvent {

	/** Year used for dates that recur every year. */
	private static final int NO_YEAR = 1;

	/** The dates of the event; only their year, month and day are meaningful. */
	private List<Date> mDates;

	/**
	 * Constructor used for XML parsing and for new events. The event starts with no dates.
	 *
	 * @param parent the time clock of the event
	 * @param name the name of the event
	 */
	public HolidayTimeClockEvent(DradalorDomainObject parent, String name) {
		super(parent, name);
		mDates = new ArrayList<Date>();
	}

	/**
	 * Copy constructor. The date list is copied, so adding or removing dates on the copy leaves
	 * the original's list untouched.
	 *
	 * @param eventToCopy holiday event to be copied
	 */
	public HolidayTimeClockEvent(HolidayTimeClockEvent eventToCopy) {
		super(eventToCopy);
		// Only the list is new; the copy and the original share the same Date objects.
		mDates = new ArrayList<Date>(eventToCopy.mDates);
	}

	/**
	 * Returns the live list of dates.
	 *
	 * @return the dates of the event
	 */
	public List<Date> getDates() {
		return mDates;
	}

	/**
	 * Replaces the dates with a copy of the given list (which may be a subList view).
	 *
	 * @param dates the new dates
	 */
	public void setDates(List<Date> dates) {
		// A null list throws a NullPointerException here.
		mDates = new ArrayList<Date>(dates);
	}

	public void addDate(Date date) {
		mDates.add(date);
	}

	/**
	 * Returns the dates for display, separated by commas, e.g. "Dec 25, Jan 1 2030"; dates
	 * without a year show only month and day.
	 *
	 * @return the display string of the dates
	 */
	public String getDatesString() {
		// Both formats use the device's default locale, so month names follow the device language.
		SimpleDateFormat yearlessFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
		SimpleDateFormat fullFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
		String separator = GUIGlobalSettings.getContext().getString(R.string.comma_space);
		StringBuilder out = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		for (Date date : mDates) {
			if (out.length() > 0) {
				out.append(separator);
			}
			cal.setTime(date);
			// The year is read in the default time zone, as the formats use; a year of 1 means a
			// date that recurs every year.
			out.append(cal.get(Calendar.YEAR) == NO_YEAR ? yearlessFormat.format(date) : fullFormat.format(date));
		}
		return out.toString();
	}

	/**
	 * Holiday events match when they hold the same dates, in any order. Dates are compared with
	 * Date.equals, as the date tweak in TimeclockHelper does.
	 *
	 * @see TimeClockEvent#areDaysEqual(TimeClockEvent)
	 */
	@Override
	public boolean areDaysEqual(TimeClockEvent otherEvent) {
		if (!(otherEvent instanceof HolidayTimeClockEvent)) {
			return false;
		}
		List<Date> otherDates = ((HolidayTimeClockEvent) otherEvent).mDates;
		// Equal sizes plus containsAll both ways, so duplicates are not counted: [A, A, B] and [A,
		// B, B] match.
		return mDates.size() == otherDates.size() && mDates.containsAll(otherDates) && otherDates.containsAll(mDates);
	}

	/**
	 * Gets the next time this event fires: the earliest of its dates, at the event's time of day,
	 * that is not yet past. A yearless date falls this year, or next year once this year's has
	 * passed.
	 *
	 * @return the next fire time, or null if every date is in the past
	 */
	@Override
	public Date getNextFireTime() {
		Date now = SystemTimeManager.getInstance().getCurrentTime();
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTime(getTimeInDay());

		Date next = null;
		Calendar dateCal = Calendar.getInstance();
		for (Date date : mDates) {
			dateCal.setTime(date);
			// Cloned from the event's time of day, so the hour, minute and second carry over and
			// only the year, month and day are replaced below.
			Calendar fire = (Calendar) timeOfDay.clone();
			boolean yearless = dateCal.get(Calendar.YEAR) == NO_YEAR;
			fire.set(yearless ? timeOfDay.get(Calendar.YEAR) : dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
			if (yearless && now.after(fire.getTime())) {
				// Only yearless dates move to the next year; a dated entry that is past stays past
				// and is skipped below.
				fire.add(Calendar.YEAR, 1);
			}
			// A fire time equal to now still counts. The earliest candidate across all dates is
			// kept, so the order of mDates does not matter.
			if (!now.after(fire.getTime()) && (next == null || fire.getTime().before(next))) {
				next = fire.getTime();
			}
		}
		return next;
	}
}
