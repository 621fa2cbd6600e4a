/*
 * One assignment within a preset: target integration id, level, tilt, fade, delay, number and
 * assignment type. getDevice and getTimeclock walk up the parent chain to find the owning object,
 * and equals compares the stored values so list lookups match assignments by content.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;

public class PresetAssignment extends DradalorDomainObject {

	public static final int LEVEL_UNAFFECTED = 101;
	
	private Integer mTilt;
	private String mFade;
	private String mDelay;
	private Integer mLevel = 0;
	private Integer mNumber;
	private DradalorConstant.AssignmentTypes mAssignmentType;
	private Integer mIntegrationID = 0;
	
	public PresetAssignment(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.PresetAssignment, name);
	
		// Fade and delay start at "00:00:00", while tilt and number start null and level and
		// integration id start at 0.
		this.mFade = "00:00:00";
		this.mDelay = "00:00:00";
	}

	public PresetAssignment(PresetAssignment objectToCopy,
			DradalorDomainObject newParent) {
		// Values are copied field by field under newParent, so getDevice and getTimeclock on the
		// copy resolve through the new parent chain.
		super(newParent, objectToCopy.mObjectType, objectToCopy.mName);
		
		this.mTilt = objectToCopy.mTilt;
		this.mDelay = objectToCopy.mDelay;
		this.mFade = objectToCopy.mFade;
		this.mLevel = objectToCopy.mLevel;
		this.mIntegrationID = objectToCopy.mIntegrationID;
		this.mNumber = objectToCopy.mNumber;
		this.mAssignmentType = objectToCopy.mAssignmentType;
	}

	/**
	 * Checks this object first and then each ancestor, returning the nearest one whose type is
	 * Device, or null once the chain runs past the root.
	 */
	public Device getDevice() {
		DradalorDomainObject loop = this;

		while (loop != null) {
			if (loop.getObjectType() == DradalorObjectType.Device)
				return (Device)loop;
			loop = loop.getParent();
		}

		return null;
	}
	
	public TimeClock getTimeclock() {
		DradalorDomainObject loop = this;

		while (loop != null) {
			if (loop.getObjectType() == DradalorObjectType.TimeClock)
				return (TimeClock)loop;
			loop = loop.getParent();
		}

		return null;
	}
	
	public Integer getTilt() {
		return mTilt;
	}

	/**
	 * The float overloads round with Math.round, so 49.5 becomes 50 and 49.4 becomes 49.
	 */
	public void setTilt(float tilt) {
		this.mTilt = Math.round(tilt);
	}
	
	public void setTilt(Integer tilt) {
		this.mTilt = tilt;
	}
	
	public String getDelay() {
		return mDelay;
	}

	public void setDelay(String delay) {
		this.mDelay = delay;
	}

	public String getFade() {
		return mFade;
	}
	
	public void setFade(String fade) {
		this.mFade = fade;
	}
	
	public Integer getLevel() {
		return mLevel;
	}
	
	public void setLevel(float level) {
		this.mLevel = Math.round(level);
	}
	
	public void setLevel(Integer level) {
		this.mLevel = level;
	}
	
	public Integer getTargetIntegrationId() {
		return mIntegrationID;
	}

	public void setTargetIntegrationId(Integer integrationID) {
		this.mIntegrationID = integrationID;
	}
	
	public Integer getNumber() {
		return mNumber;
	}

	public void setNumber(Integer number) {
		this.mNumber = number;
	}
	
	public DradalorConstant.AssignmentTypes getAssignmentType() {
		return mAssignmentType;
	}

	public void setAssignmentType(DradalorConstant.AssignmentTypes assignmentType) {
		this.mAssignmentType = assignmentType;
	}
	
	/**
	 * Name and parent are ignored, so two assignments under different presets with the same values
	 * compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PresetAssignment) {
			PresetAssignment pa = (PresetAssignment)obj;
			
			if (GeneralHelper.nullSafeEquals(pa.mTilt, mTilt) &&
					GeneralHelper.nullSafeEquals(pa.mDelay, mDelay) &&
					GeneralHelper.nullSafeEquals(pa.mFade, mFade) &&
					GeneralHelper.nullSafeEquals(pa.mLevel, mLevel) &&
					GeneralHelper.nullSafeEquals(pa.mIntegrationID, mIntegrationID) &&
					GeneralHelper.nullSafeEquals(pa.mNumber, mNumber) &&
					GeneralHelper.nullSafeEquals(pa.mAssignmentType, mAssignmentType)){
				return true;
			}
		}
		
		return false;
	}

}
