package com.dradalor.lutronhome.tablet.hg.timeClock;

import com.dradalor.lutronhome.common.DradalorConstant.OffsetType;
import com.dradalor.lutronhome.common.DradalorConstant.VariableEvent;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the time clock mode shown on the home glance (an index into the time clock's modes) and
 * works out which events fire in the next 24 hours, using the system's time, sunrise and sunset.
 */
public class TimeClockOverviewHelper
{
	/**
	 * A fixed 86,400,000 ms, so across a daylight-saving change the window is 24 real hours rather
	 * than one calendar day.
	 */
	private static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

	/**
	 * Starts at 0, the first of the time clock's modes.
	 */
	private Integer mTimeClockCurrentMode = 0;

	private static class SingletonHolder
	{
		private static final TimeClockOverviewHelper INSTANCE = new TimeClockOverviewHelper();
	}

	private TimeClockOverviewHelper()
	{
	}

	public static TimeClockOverviewHelper getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @return the index of the current mode in the time clock's modes
	 */
	public Integer getTimeClockCurrentMode()
	{
		return mTimeClockCurrentMode;
	}

	public void setTimeClockCurrentMode(int mode)
	{
		mTimeClockCurrentMode = mode;
	}

	/**
	 * Removes, in place, the events that are not part of the given mode or do not fire within
	 * the next 24 hours.
	 *
	 * @param events the events to filter
	 * @param mode the current time clock mode
	 */
	public static void filterWithin24Hours(List<TimeClockEvent> events, TimeclockMode mode)
	{
		Date now = SystemTimeManager.getInstance().getCurrentTime();
		Iterator<TimeClockEvent> iterator = events.iterator();
		while (iterator.hasNext())
		{
			TimeClockEvent event = iterator.next();
			// The mode test runs first, so events of other modes are dropped without working out a
			// fire time.
			if (!event.getModes().contains(mode) || getFireTimeWithin24Hours(event, now) == null)
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Orders events by when they fire next, so tonight's events come before tomorrow morning's.
	 */
	public static int compare(TimeClockEvent lhs, TimeClockEvent rhs)
	{
		Date now = SystemTimeManager.getInstance().getCurrentTime();
		Date lhsTime = getFireTimeWithin24Hours(lhs, now);
		Date rhsTime = getFireTimeWithin24Hours(rhs, now);

		// Events that do not fire within 24 hours go last
		if (lhsTime == null || rhsTime == null)
		{
			// Gives 1 when only lhs is missing, -1 when only rhs is, and 0 when both are, so
			// missing events sort after the rest and tie among themselves.
			return (lhsTime == null ? 1 : 0) - (rhsTime == null ? 1 : 0);
		}
		return lhsTime.compareTo(rhsTime);
	}

	/**
	 * Looks at today and tomorrow for the first time the event fires from now on.
	 *
	 * @return that time, or null if it is not within the next 24 hours
	 */
	private static Date getFireTimeWithin24Hours(TimeClockEvent event, Date now)
	{
		// Any moment from now up to 24 hours later falls on today's or tomorrow's date, so two
		// days are enough.
		Date limit = new Date(now.getTime() + DAY_IN_MILLIS);
		Calendar day = Calendar.getInstance();
		day.setTime(now);

		for (int i = 0; i < 2; i++)
		{
			if (firesOnDay(event, day))
			{
				Date fireTime = getFireTimeOnDay(event, day);
				// Now is inclusive and the limit exclusive: an event at this very minute counts,
				// and one exactly 24 hours away does not.
				if (!fireTime.before(now) && fireTime.before(limit))
				{
					return fireTime;
				}
			}
			// Calendar.add rolls the month and year, so December 31 steps to January 1.
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		return null;
	}

	/**
	 * Weekly events fire on their selected days, holiday events on their dates.
	 */
	private static boolean firesOnDay(TimeClockEvent event, Calendar day)
	{
		if (event instanceof WeeklyTimeClockEvent)
		{
			// Indexed by DAYS_OF_THE_WEEK ordinal, which starts at Sunday as Calendar does
			return ((WeeklyTimeClockEvent) event).getSelectedDays()[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
		}
		else if (event instanceof HolidayTimeClockEvent)
		{
			Calendar date = Calendar.getInstance();
			for (Date d : ((HolidayTimeClockEvent) event).getDates())
			{
				date.setTime(d);
				// Only the date of each holiday is compared, not its time, with both calendars in
				// the default time zone.
				if (date.get(Calendar.YEAR) == day.get(Calendar.YEAR)
						&& date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The time the event fires on the given day: its fixed time, or the system's sunrise or
	 * sunset moved by the event's offset.
	 */
	private static Date getFireTimeOnDay(TimeClockEvent event, Calendar day)
	{
		// A clone, so the caller's day keeps its date for the next pass of the loop.
		Calendar fireTime = (Calendar) day.clone();
		fireTime.set(Calendar.SECOND, 0);
		fireTime.set(Calendar.MILLISECOND, 0);

		if (event.getOffsetType() == OffsetType.Fixed)
		{
			fireTime.set(Calendar.HOUR_OF_DAY, event.getHours());
			fireTime.set(Calendar.MINUTE, event.getMinutes());
		}
		else
		{
			Calendar sunTime = Calendar.getInstance();
			if (event.getVariableEvent() == VariableEvent.Sunrise)
			{
				sunTime.setTime(SystemTimeManager.getInstance().getSunRiseTime());
			}
			else
			{
				sunTime.setTime(SystemTimeManager.getInstance().getSunSetTime());
			}
			// Only the hour and minute of the sun time are taken, and the same sun time is used
			// for today and tomorrow.
			fireTime.set(Calendar.HOUR_OF_DAY, sunTime.get(Calendar.HOUR_OF_DAY));
			fireTime.set(Calendar.MINUTE, sunTime.get(Calendar.MINUTE));

			if (event.getOffsetType() == OffsetType.Before)
			{
				// An offset can cross midnight because add rolls the date too. For example, 00:10
				// with 0h20m Before becomes 23:50 the day before.
				fireTime.add(Calendar.MINUTE, -event.getOffsetMinutes());
				fireTime.add(Calendar.HOUR_OF_DAY, -event.getOffsetHours());
			}
			else if (event.getOffsetType() == OffsetType.After)
			{
				fireTime.add(Calendar.MINUTE, event.getOffsetMinutes());
				fireTime.add(Calendar.HOUR_OF_DAY, event.getOffsetHours());
			}
		}
		return fireTime.getTime();
	}
}
