/*
 * Domain model for one HWI lighting zone: it holds a fixture type, ids, an address and several
 * integer levels, and keeps the inherited UI type in step with the fixture type. The constructor
 * stores every value as given. The string-taking setters do the parsing: setType maps fixture-type
 * names to the enum and refreshes the UI type. setZoneNum and setAddress pad the value through
 * GeneralHelper and keep only its digits to get a number.
 */
package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorConstant.FixtureTypes;
import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Zone;

public class HWIZone extends Zone {
	// HWI fixture types
	private static final String DIMMER_TYPE = "DIMMER";
	/**
	 * Compared with case-sensitive equals in setType, so a name such as "dimmer" or one with extra
	 * spaces does not match and falls through to UNKNOWN.
	 */
	private static final String SWITCH_TYPE = "SWITCH";
	private static final String QED_SHADE_TYPE = "QED SHADE";
	private static final String MOTOR_TYPE = "MOTOR";
	private static final String FAN_TYPE = "FAN";

	// HWIZone attributes
	private DradalorConstant.FixtureTypes mType;
	/**
	 * Separate from the integration id: setID never touches it, and setAddress sets the
	 * integration id without touching this field.
	 */
	private int mID;
	private int mZoneNum;
	private String mAddress;
	private int mFixtureWattage;
	private int mHighEnd;
	private int mLowEnd;
	private int mElectronicBypassLevel;
	private int mManualOverrideLevel;
	
	/**
	 * fixtureType is stored in mType and, when not null, also sets mUIType, as setType does.
	 */
	public HWIZone(DradalorDomainObject parent, String name, FixtureTypes fixtureType, int id, int zoneNum,
			String address, int fixtureWattage, int highEnd, int lowEnd, int electronicBypass, int manualOverride) {
		super(parent, name);
		mType = fixtureType;
		if (fixtureType != null) {
			setUIType(fixtureType);
		}
		mID = id;
		mZoneNum = zoneNum;
		// Stored as given: unlike setAddress, the constructor neither pads the address nor sets
		// the integration id, and zoneNum is likewise taken as an int without parsing.
		mAddress = address;
		mFixtureWattage = fixtureWattage;
		mHighEnd = highEnd;
		mLowEnd = lowEnd;
		mElectronicBypassLevel = electronicBypass;
		mManualOverrideLevel = manualOverride;
	}
	
	public void setUIType(FixtureTypes type) {
		// Switching on a null enum throws NullPointerException, which is why the constructor
		// checks for null first; UNKNOWN and any constant without its own case go to the default
		// branch.
		switch (type) {
		case DIMMER:
			mUIType = UiTypes.DIMMED;
			break;
		case SWITCH:
			mUIType = UiTypes.SWITCHED;
			break;
		case QED_SHADE:
			mUIType = UiTypes.SHADE;
			break;
		case MOTOR:
			mUIType = UiTypes.MOTOR;
			break;
		case FAN:
			mUIType = UiTypes.FAN;
			break;
		default:
			mUIType = UiTypes.UNKNOWN;
			break;
		}
	}
	
	public FixtureTypes getType() {
		return mType;
	}

	/**
	 * typeName must not be null, since equals is called on it; mUIType is recomputed at the end so
	 * the two types never disagree after this call.
	 */
	public void setType(String typeName) {
		if (typeName.equals(DIMMER_TYPE)) {
			mType = FixtureTypes.DIMMER;
		} else if (typeName.equals(SWITCH_TYPE)) {
			mType = FixtureTypes.SWITCH;
		} else if (typeName.equals(QED_SHADE_TYPE)) {
			mType = FixtureTypes.QED_SHADE;
		} else if (typeName.equals(MOTOR_TYPE)) {
			mType = FixtureTypes.MOTOR;
		} else if (typeName.equals(FAN_TYPE)) {
			mType = FixtureTypes.FAN;
		} else {
			mType = FixtureTypes.UNKNOWN;
		}
		this.setUIType(mType);
	}
	
	public int getID() {
		return mID;
	}

	public void setID(int id) {
		this.mID = id;
	}

	public int getZoneNum() {
		return mZoneNum;
	}

	public void setZoneNum(String zoneNum) {
		// Every non-digit is stripped from the padded text, so a string such as "01:05" becomes
		// "0105" and is parsed as 105; if no digits remain, parseInt throws NumberFormatException.
		mZoneNum = Integer.parseInt(GeneralHelper.padHwiAddressWithZeros(zoneNum).replaceAll("\\D", ""));
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		// Only the integration id uses the padded, digits-only form; mAddress keeps the caller's
		// original text.
		String returnAddress = GeneralHelper.padHwiAddressWithZeros(address);
		mAddress = address;
		setIntegrationId(Integer.parseInt(returnAddress.replaceAll("\\D", "")));
	}

	public int getFixtureWattage() {
		return mFixtureWattage;
	}

	public void setFixtureWattage(int fixtureWattage) {
		mFixtureWattage = fixtureWattage;
	}

	public int getHighEnd() {
		return mHighEnd;
	}
	
	public void setHighEnd(int highEnd) {
		mHighEnd = highEnd;
	}

	public int getLowEnd() {
		return mLowEnd;
	} 
	
	public void setLowEnd(int lowEnd) {
		mLowEnd = lowEnd;
	}

	public int getElectronicBypassLevel() {
		return mElectronicBypassLevel;
	}

	public void setElectronicBypassLevel(int electronicBypass) {
		mElectronicBypassLevel = electronicBypass;
	}

	public int getManualOverrideLevel() {
		return mManualOverrideLevel;
	}

	public void setManualOverrideLevel(int manualOverride) {
		mManualOverrideLevel = manualOverride;
	}
}
