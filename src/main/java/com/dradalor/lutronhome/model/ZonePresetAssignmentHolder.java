package com.dradalor.lutronhome.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZonePresetAssignmentHolder implements Parcelable{

	/**
	 * PresetAssignment to be shared across activities
	 */
	private PresetAssignment presetAssignment;
	
	/**
	 *  DradalorDomainObject that holds PresetAssignment to be shared across activities
	 */
	private DradalorDomainObject dradalorDO;
	
	/**
	 *  Integration ID of the DradalorDomainObject that holds the PresetAssignments
	 */
	private Integer doIntegrationId;
	
	public ZonePresetAssignmentHolder() {}
	
	public PresetAssignment getPresetAssignment() {
		return presetAssignment;
	}

	public void setPresetAssignment(PresetAssignment presetAssignment) {
		this.presetAssignment = presetAssignment;
	}

	public void setDradalorDO(DradalorDomainObject dradalorDO) {
		
		this.dradalorDO = dradalorDO;
		// dradalorDO must be non-null, since its type is read straight after assignment.
		DradalorObjectType objectType = this.dradalorDO.getObjectType();
		
		/*
		 * Set the integration ID based on the Domain object type
		 */
		if (objectType == DradalorObjectType.Zone) {
			Zone zoneObj = (Zone)dradalorDO;
			setDOIntegrationId(zoneObj.getIntegrationId());
		} else if (objectType == DradalorObjectType.ShadeGroup) {
			ShadeGroup shadeObj = (ShadeGroup)dradalorDO;
			setDOIntegrationId(shadeObj.getIntegrationId());	
		} else if (objectType == DradalorObjectType.Device) {
			Device deviceObj = (Device)dradalorDO;
			setDOIntegrationId(deviceObj.getIntegrationId());	
		}
	}

	public DradalorDomainObject getDradalorDO() {
		return dradalorDO;
	}
	
	public void setDOIntegrationId(Integer doIntegrationId) {
		
		this.doIntegrationId = doIntegrationId;
	}
	
	public Integer getDOIntegrationId() {
		
		return doIntegrationId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, so an instance sent through a Parcel carries none of its fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}	
}
