/*
 * Holds one time clock's modes and events. Modes are created in addMode, where the built-in
 * English names are replaced by localized strings. Events are kept in one list, from which weekly
 * and holiday views are filtered and optionally sorted by time of day. Enable updates arrive
 * through the receiver callback keyed by event number, and build and edit permission depend only
 * on a non-zero integration ID.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeClock extends DradalorDomainObject implements DradalorIntegrationObject,
		TimeclockUpdateReceiver {

	private final String mName;
	private Integer mIntegrationID;
	private final ArrayList<TimeclockMode> mModes;
	/**
	 * Set by addMode when a mode named "Normal" arrives, and null until then.
	 */
	private TimeclockMode mNormalMode;
	private final DradalorDOList<TimeClockEvent> mTimeClockEvents;

	public TimeClock(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.TimeClock, name);
		mName = name;
		mModes = new ArrayList<TimeclockMode>();
		mTimeClockEvents = new DradalorDOList<TimeClockEvent>();
	}

	@Override
	public String getName() {
		return mName;
	}

	public List<TimeclockMode> getModes() {
		return mModes;
	}

	public List<TimeclockMode> getModesWithoutSuspend() {
		// Copies the list and drops whatever mode sits at position 1, leaving the original
		// untouched. There must be at least two modes, or remove throws.
		ArrayList<TimeclockMode> temp = new ArrayList<TimeclockMode>(mModes);
		temp.remove(1);
		return temp;
	}

	public DradalorDOList<TimeClockEvent> getAllTimeClockEvents() {
		return mTimeClockEvents;
	}

	public DradalorDOList<TimeClockEvent> getWeeklyTimeClockEvents() {
		DradalorDOList<TimeClockEvent> out = new DradalorDOList<TimeClockEvent>();
		// Keeps only WeeklyTimeClockEvent instances. They stay in insertion order unless the sort
		// below runs, which orders them by compareTo time of day.
		for (TimeClockEvent e : mTimeClockEvents) {
			if (e instanceof WeeklyTimeClockEvent) {
				out.add(e);
			}
		}
		if (GUIGlobalSettings.useEventsByTimeSortOrder()) { // sort by time when that order is preferred
			Collections.sort(out);
		}
		return out;
	}

	public DradalorDOList<TimeClockEvent> getHolidayTimeClockEvents() {
		DradalorDOList<TimeClockEvent> out = new DradalorDOList<TimeClockEvent>();
		for (TimeClockEvent e : mTimeClockEvents) {
			if (e instanceof HolidayTimeClockEvent) {
				out.add(e);
			}
		}
		if (GUIGlobalSettings.useEventsByTimeSortOrder()) { // sort by time when that order is preferred
			Collections.sort(out);
		}
		return out;
	}

	public TimeClockEvent getTimeClockEvent(int index) {
		return mTimeClockEvents.get(index);
	}

	@Override
	public Integer getIntegrationId() {
		return mIntegrationID;
	}

	@Override
	public void setIntegrationId(Integer integrationID) {
		mIntegrationID = integrationID;
	}

	public void addMode(String name, int index) {
		// The mode is built with the raw name and renamed below, so mNormalMode points to an
		// object whose name becomes the localized string.
		TimeclockMode mode = new TimeclockMode(this, name);
		if (name.equals("Normal")) {
			name = GUIGlobalSettings.getContext().getString(R.string.normal_timeclock_mode);
			mNormalMode = mode;
		}
		else if (name.equals("Away")) {
			name = GUIGlobalSettings.getContext().getString(R.string.away_timeclock_mode);
		}
		mode.setName(name);
		mode.setModeNumber(index);
		mModes.add(mode);
	}

	public void addTimeClockEvent(TimeClockEvent event) {
		// Null events are dropped without notice.
		if (event != null) {
			mTimeClockEvents.add(event);
		}
	}

	@Override
	public void timeclockModeReceived(String timeClockMode) {
	}

	@Override
	public void timeclockEventEnabledUpdateReceived(int eventNumber, int state) {
		// Every event sharing the number is updated. States other than 1 and 2 change nothing.
		for (TimeClockEvent event : mTimeClockEvents) {
			if (event.getEventNumber() == eventNumber) {
				// Disable the time clock event
				if (state == 2) {
					event.setEnabled(false);
				}
				// Enable the time clock event
				else if (state == 1) {
					event.setEnabled(true);
				}
			}
		}
	}

	public boolean hasTimeClockEventWithName(String name, TimeClockEvent currentTimeClockEvent) {
		// A new event has no number yet, so any case-insensitive name match counts. An existing
		// event skips entries with its own number, so it does not clash with itself.
		if (currentTimeClockEvent.isNewEvent()) {
			for (TimeClockEvent tce : mTimeClockEvents) {
				if (tce.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		else {
			int eventNumber = currentTimeClockEvent.getEventNumber();
			for (TimeClockEvent tce : mTimeClockEvents) {
				if (eventNumber != tce.getEventNumber() &&
						tce.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public TimeclockMode getNormalMode() {
		return mNormalMode;
	}

	public boolean canBuild() {
		// Requires a non-null integration ID. A value of zero means the clock can be neither built
		// nor edited.
		final boolean hasIntegrationId = (mIntegrationID.intValue() != 0);
		if (hasIntegrationId) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean canEdit() {
		return canBuild();
	}
}
