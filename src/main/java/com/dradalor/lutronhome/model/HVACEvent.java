package com.dradalor.lutronhome.model;

/**
 * One event of an HVAC schedule: from its time ("HH:mm") the schedule holds the heat and cool
 * setpoints, if the event is enabled. Setpoints are kept in Fahrenheit.
 */
public class HVACEvent extends DradalorDomainObject {

	private int mEventNumber;
	private String mEventTime;
	private int mHeatSetpoint;
	private int mCoolSetpoint;
	private boolean mEventEnabled;

	/**
	 * Constructor.
	 *
	 * @param parent the schedule holding the event; may be null
	 * @param name the event's name
	 */
	public HVACEvent(HVACSchedule parent, String name) {
		super(parent, DradalorObjectType.HVACEvent, name);
	}

	/**
	 * Copy constructor: the copy belongs to newParent and holds the same values as eventToCopy.
	 *
	 * @param eventToCopy the event to copy
	 * @param newParent the schedule the copy belongs to
	 */
	public HVACEvent(HVACEvent eventToCopy, HVACSchedule newParent) {
		// The name is read from the field directly; only the parent changes, so equals still holds
		// between the copy and the original.
		super(newParent, DradalorObjectType.HVACEvent, eventToCopy.mName);
		mEventNumber = eventToCopy.mEventNumber;
		mEventTime = eventToCopy.mEventTime;
		mHeatSetpoint = eventToCopy.mHeatSetpoint;
		mCoolSetpoint = eventToCopy.mCoolSetpoint;
		mEventEnabled = eventToCopy.mEventEnabled;
	}

	public int getEventNumber() {
		return mEventNumber;
	}

	public void setEventNumber(int eventNumber) {
		mEventNumber = eventNumber;
	}

	/**
	 * Returns the event time as "HH:mm", e.g. "09:00".
	 *
	 * @return the event time
	 */
	public String getEventTime() {
		return mEventTime;
	}

	public void setEventTime(String eventTime) {
		mEventTime = eventTime;
	}

	public int getHeatSetpoint() {
		return mHeatSetpoint;
	}

	public void setHeatSetpoint(int heatSetpoint) {
		mHeatSetpoint = heatSetpoint;
	}

	public int getCoolSetpoint() {
		return mCoolSetpoint;
	}

	public void setCoolSetpoint(int coolSetpoint) {
		mCoolSetpoint = coolSetpoint;
	}

	public boolean getEventEnabled() {
		return mEventEnabled;
	}

	/**
	 * Sets the enabled flag from the integer form used by the XML: 0 is disabled, any other
	 * value enabled.
	 *
	 * @param eventEnabled 1 to enable, 0 to disable
	 */
	public void setEventEnabled(int eventEnabled) {
		// Any non-zero value, including a negative one, counts as enabled.
		mEventEnabled = (eventEnabled != 0);
	}

	public void enableEvent() {
		mEventEnabled = true;
	}

	public void disableEvent() {
		mEventEnabled = false;
	}

	/**
	 * Two events are equal when name, number, time, setpoints and enabled flag all match; the
	 * parent is not compared, so an event equals its copy.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof HVACEvent)) {
			return false;
		}
		HVACEvent event = (HVACEvent) other;
		return mEventNumber == event.mEventNumber
				&& mHeatSetpoint == event.mHeatSetpoint
				&& mCoolSetpoint == event.mCoolSetpoint
				&& mEventEnabled == event.mEventEnabled
				&& (mName == null ? event.mName == null : mName.equals(event.mName))
				&& (mEventTime == null ? event.mEventTime == null : mEventTime.equals(event.mEventTime));
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, so equal events hash alike. All of them are
		// mutable, so an event edited while it is in a hash set or map can no longer be found
		// there.
		int result = mEventNumber;
		result = 31 * result + mHeatSetpoint;
		result = 31 * result + mCoolSetpoint;
		result = 31 * result + (mEventEnabled ? 1 : 0);
		result = 31 * result + (mName != null ? mName.hashCode() : 0);
		result = 31 * result + (mEventTime != null ? mEventTime.hashCode() : 0);
		return result;
	}
}
