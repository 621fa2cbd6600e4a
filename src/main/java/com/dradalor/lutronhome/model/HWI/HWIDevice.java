/*
 * Classifies an HWI keypad from its model string and derives its integration ID from its address.
 * setModel stores the model and at once recomputes the device family through a first-match chain
 * of substring and equality checks, so the order of that chain decides the family of a model that
 * matches more than one pattern. Every model check reads mModel, so setModel must be called before
 * isKeypad. setHwiDeviceType maps a type name onto the enum and falls back to UNKNOWN.
 */
package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;

/**
 * The device object represents any sort of keypad.  Keypads can have multiple device addresses
 * and multiple logical devices.  Each one exists as it's own device.
 */
public class HWIDevice extends Device {
	/**
	 * Model-string fragments; the private checks below compare them with contains for prefixes and
	 * equals for whole model names.
	 */
	private static final String TWO_BUTTON_KEYPAD_STRING = "HWI-2B";
	private static final String ARCHITRAVE_LARGE_BUTTON_STRING = "HWI-LB5-";
	private static final String ARCHITRAVE_SLIM_BUTTON_STRING = "HWI-KP5-";
	private static final String FIVE_BUTTON_ARCH_MODEL_STRING = "HWI-5S-";
	private static final String SLIM_5BUTTON_MODEL_STRING = "HWI-KP5";
	private static final String SLIM_10BUTTON_MODEL_STRING = "HWI-KP10";
	private static final String SLIM_15BUTTON_MODEL_STRING = "HWI-KP15";
	private static final String EUROPEAN_TWO_BUTTON_KEYPAD_STRING="HWI-2SE";
	private static final String EUROPEAN_FOUR_BUTTON_KEYPAD_STRING="HWI-4SE";
	private static final String EUROPEAN_EIGHT_BUTTON_KEYPAD_STRING="HWI-8SE";
	private static final String INTERNATIONAL_SEE_TOUCH_MODEL_STRING = "HWIS";
	private static final String SEETOUCH_B_AND_O_KEYPAD_STRING="STBO-";
	private static final String DESIGNER_B_AND_O_KEYPAD_STRING = "STWDBO-";
	private static final String BANG_AND_OLUFSEN_KEYPAD_STRING="HWBO-";
	private static final String SEE_TOUCH_MODEL_STRING = "ST";
	private static final String SEE_TOUCH_TWO_GANG_END_STRING = "NONE";
	private static final String TABLE_TOP_MODEL_STRING = "HRT";
	private static final String DESIGNER_SLIM_MODEL_STRING="HWD-";
	private static final String DESIGNER_SLIM_RF_MODEL_STRING="HRD-";
	
	private static final String LARGE_BUTTON_KEYPAD_STRING="HWI-KP-LB";
	private static final String ARCHITECTUAL_KEYPAD_STRING="HWS-";
	private static final String WEB_ONLY_KEYPAD_STRING="WebOnly";
	private static final String  PHANTOM_KEYPAD_STRING = "Phantom"; 
	private static final String ARGUMENT_TRUE = "True";

	/**
	 * Stays -1 until setID is called.
	 */
	private int mID=-1;
	private String mAddress;
	private String mModel=null;
	private boolean mWebEnabled = false;
	private DradalorConstant.HWIDeviceTypes mHwiDeviceType;
	
	public HWIDevice(DradalorDomainObject parent, String name) {
		super(parent, name);

	}

	public DradalorConstant.HWIDeviceTypes getHwiDeviceType() {
		return mHwiDeviceType;
	}

	/**
	 * valueOf only accepts the exact, case-sensitive name of an enum constant, so any other
	 * spelling becomes UNKNOWN instead of an exception.
	 */
	public void setHwiDeviceType(String deviceType) {
		try {
			mHwiDeviceType=DradalorConstant.HWIDeviceTypes.valueOf(deviceType);
		} catch (IllegalArgumentException e) {
			mHwiDeviceType=DradalorConstant.HWIDeviceTypes.UNKNOWN;
		}
		return;
	}

	/**
	 * Bang and Olufsen is tested first because "STBO-" and "STWDBO-" begin with "ST" and would
	 * otherwise be taken as wall SeeTouch. Likewise, "HWI-KP5" equals the slim model and becomes
	 * ARCHITECTUAL_SLIM_BUTTON, while "HWI-KP5-W" fails that equality and falls through to
	 * ARCHITRAVE.
	 */
	private void setHwiDeviceFamily() {
		if(isBangAndOlufsenKeypad()) {
			mDeviceFamily=DeviceFamily.BANG_AND_OLUFSEN;
		}
		else if (isWallSeeTouch()) {
			mDeviceFamily=DeviceFamily.HWI_SEETOUCH;
		} 
		else if (isInternationalSeetouch()) {
			mDeviceFamily=DeviceFamily.HWI_INTERNATIONALSEETOUCH;
		}
		else if (isArchitectualSlimButton()) {
			mDeviceFamily=DeviceFamily.ARCHITECTUAL_SLIM_BUTTON;
		} 
		else if (isDesignerSlimButton()) {
			mDeviceFamily=DeviceFamily.DESIGNER_SLIM_BUTTON;
		} 
		else if (isTableTopKeypad()) {
			mDeviceFamily=DeviceFamily.HWI_TABLETOP;
		}
		else if (isSignatureSeries()) {
			mDeviceFamily=DeviceFamily.SIGNATURE_SERIES;
		}
		else if(isArchitraveKeypad()) {
			mDeviceFamily=DeviceFamily.ARCHITRAVE;
		}
		else if(isLargeButtonKeypad()) {
			mDeviceFamily=DeviceFamily.LARGE_BUTTON;
		}
		else if(isWebOnlyKeypad()) {
			mDeviceFamily=DeviceFamily.WEBONLY;
		}
		else if(isEuropeanKeypad()) {
			mDeviceFamily = DeviceFamily.EUROPEAN;
		}
		else
			mDeviceFamily=DeviceFamily.UNKNOWN;
		return;
	}


	/**
	 * Gets ID associated with this device.
	 * @return The device's internal ID.
	 */
	public int getID() {
		return mID;
	}

	/**
	 * Sets this device's internal ID.
	 * @param ID The new ID of the device.
	 */
	public void setID(int ID) {
		this.mID = ID;
	}
	
	/**
	 * gets address associated with this device.
	 * @return The device's address.
	 */
	public String getAddress() {
		return mAddress;
	}

	/**
	 * Sets the address of the device.
	 * @param address The new device address.
	 */
	public void setAddress(String address) {
		// The stored address keeps the caller's form. The integration ID is built from the padded
		// form by stripping every non-digit and parsing what remains, which throws
		// NumberFormatException if no digits remain or the number exceeds the int range.
		String returnAddress = GeneralHelper.padHwiAddressWithZeros(address);
		mAddress = address;
		setIntegrationId(Integer.parseInt(returnAddress.replaceAll("\\D", "")));
	}

	public String getModel() {
		return mModel;
	}

	/**
	 * The family is recomputed on each call, so it always follows the latest model string.
	 */
	public void setModel(String pModelString) {
		mModel = pModelString;
		setHwiDeviceFamily();
	}

	public boolean isWebEnabled() {
		return mWebEnabled;
	}

	/**
	 * Only the exact, case-sensitive string "True" enables web access; any other value disables
	 * it.
	 */
	public void setWebEnabled(String pTrue) {
		this.mWebEnabled = pTrue.equals(ARGUMENT_TRUE);
	}

	/*
	 * Model string checks used to determine the device family of this keypad.
	 */
	private boolean isWallSeeTouch() {
		// "ST" only counts within the first five characters, so a model such as "HWI-KP5" with no
		// early "ST" is not matched. Example: "ST-4B" matches, "HWI-5S-W" matches through the
		// five-button fragment, and any model containing "NONE" is rejected.
		return (mModel.substring(0, Math.min(5, mModel.length())).contains(SEE_TOUCH_MODEL_STRING) ||
				(mModel.contains(FIVE_BUTTON_ARCH_MODEL_STRING))) &&
				(!mModel.contains(SEE_TOUCH_TWO_GANG_END_STRING));
	}

	private boolean isInternationalSeetouch() {
		return (mModel.contains(INTERNATIONAL_SEE_TOUCH_MODEL_STRING));
	}

	private boolean isArchitectualSlimButton() {
		// Exact matches only, so a model carrying a suffix after the button count is not a
		// slim-button model.
		return (mModel.equals(SLIM_5BUTTON_MODEL_STRING) || mModel.equals(SLIM_10BUTTON_MODEL_STRING) ||
				mModel.equals(SLIM_15BUTTON_MODEL_STRING));
	}

	private boolean isDesignerSlimButton() {
		return (mModel.contains(DESIGNER_SLIM_MODEL_STRING) || mModel.contains(DESIGNER_SLIM_RF_MODEL_STRING));
	}

	private boolean isTableTopKeypad() {
		return (mModel.contains(TABLE_TOP_MODEL_STRING));
	}

	private boolean isSignatureSeries() {
		return (mModel.contains(ARCHITECTUAL_KEYPAD_STRING));
	}
	private boolean isArchitraveKeypad() {
		return ((mModel.contains(ARCHITRAVE_SLIM_BUTTON_STRING)) || (mModel.contains(ARCHITRAVE_LARGE_BUTTON_STRING)));
	}
	private boolean isLargeButtonKeypad() {
		// "HWI-2B" must match the whole model; the large-button fragment may appear anywhere.
		return ((mModel.contains(LARGE_BUTTON_KEYPAD_STRING)) || (mModel.equals(TWO_BUTTON_KEYPAD_STRING)));
	}

	private boolean isWebOnlyKeypad() {
		// "WebOnly" may appear anywhere in the model, but "Phantom" must be the whole string.
		return ((mModel.contains(WEB_ONLY_KEYPAD_STRING)) || (mModel.equals(PHANTOM_KEYPAD_STRING)));
	}
		
	private boolean isBangAndOlufsenKeypad()	{
		return (
				(mModel.contains(SEETOUCH_B_AND_O_KEYPAD_STRING))
				|| (mModel.contains(BANG_AND_OLUFSEN_KEYPAD_STRING))
				|| (mModel.contains(DESIGNER_B_AND_O_KEYPAD_STRING))
				);
	}

	private boolean isEuropeanKeypad() {
		return ( 
				(mModel.contains(EUROPEAN_TWO_BUTTON_KEYPAD_STRING)) || 
				(mModel.contains(EUROPEAN_FOUR_BUTTON_KEYPAD_STRING)) ||
				(mModel.contains(EUROPEAN_EIGHT_BUTTON_KEYPAD_STRING)));
	}
	
	@Override
	public boolean isKeypad() {
		// Uses the same checks as setHwiDeviceFamily, so the result is true exactly when that
		// method would choose a family other than UNKNOWN for the current model.
		return ((isWallSeeTouch()) || (isInternationalSeetouch()) || (isInternationalSeetouch()) ||
				(isArchitectualSlimButton()) || (isDesignerSlimButton()) || (isTableTopKeypad()) ||
				(isSignatureSeries()) ||(isArchitraveKeypad()) ||(isLargeButtonKeypad()) || (isWebOnlyKeypad()) ||
				(isBangAndOlufsenKeypad())  || (isBangAndOlufsenKeypad()) || (isEuropeanKeypad())); 

	}

}
