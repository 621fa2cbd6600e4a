/*
 * Models a control device such as a keypad: its type, derived family, gang position, integration
 * ID and its buttons. setDeviceType is the only place the family is recomputed, and Button reads
 * that family to decide on multi-line engravings. The type and family then drive the keypad checks
 * and whether the last button column is shown, while tweakability combines the device flag with
 * its buttons' flags and keypad builder support. The integration ID also forms the security-mode
 * query command.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.CompatibilityManager;

public class Device extends DradalorSecurityObject {
	
	/**
	 * Starts as UNKNOWN; change it only through setDeviceType so the family is kept in step.
	 */
	private DradalorConstant.DeviceTypes mDeviceType;
	private int mGangPosition;
	private Integer mIntegrationID;
	private boolean mIsDeviceTweakable;
    /**
     * Stays UNKNOWN until setDeviceType runs.
     */
    protected DeviceFamily mDeviceFamily = DeviceFamily.UNKNOWN;
									
	private final ButtonsList mButtons = new ButtonsList();
    /**
     * Filled by getProgrammedButtons for an integration-buttons device; once non-empty it is
     * returned as is, so buttons added afterwards are not filtered into it.
     */
    private final ButtonsList mProgrammedButtons = new ButtonsList();

	public Device(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.Device, name);
        mDeviceType = DradalorConstant.DeviceTypes.UNKNOWN;
	}
   
    @Override
    public Integer getIntegrationId() {
        return this.mIntegrationID;
    }

    @Override
	public void setIntegrationId(Integer integrationID) {
		this.mIntegrationID = integrationID;
	}
	
	public DradalorConstant.DeviceTypes getDeviceType() {
		return mDeviceType;
	}
	
	public void setDeviceType(DradalorConstant.DeviceTypes newDeviceType) {
		this.mDeviceType = newDeviceType;
        setDeviceFamily();
	}

    private void setDeviceFamily() {
        // Checks run in this order and the first match wins; a type matching none gives UNKNOWN.
        // E.g. PALLADIOM_KEYPAD gives PALLADIOM and CCT_PROCESSOR gives INTEGRATIONBUTTONS.
        if (isWallKeypad())
            mDeviceFamily = DeviceFamily.WALLSEETOUCH;
        else if (isPalladiom())
            mDeviceFamily = DeviceFamily.PALLADIOM;
        else if (isLegacyWallKeypad())
            mDeviceFamily = DeviceFamily.LEGACY_WALLSEETOUCH;
        else if (isTableTopKeypad())
            mDeviceFamily = DeviceFamily.TABLETOPSEETOUCH;
        else if(isPicoKeypad())
            mDeviceFamily = DeviceFamily.PICOCONTROL;
        else if (isQSG())
            mDeviceFamily = DeviceFamily.QSG;
        else if (isInternationalKeypad())
            mDeviceFamily = DeviceFamily.INTERNATIONALSEETOUCH;
        else if(isLegacyInternationalKeypad())
            mDeviceFamily = DeviceFamily.LEGACY_INTERNATIONALSEETOUCH;
        else if (isIntegrationButtonsDevice())
            mDeviceFamily = DeviceFamily.INTEGRATIONBUTTONS;
        else if (isHomeownerKeypad())
            mDeviceFamily = DeviceFamily.HOMEOWNER;
        else if(isLegacyArchitraveKeypad())
            mDeviceFamily = DeviceFamily.LEGACY_ARCHITRAVE;
        else if(isLegacyArchitectualSlimButton())
            mDeviceFamily = DeviceFamily.LEGACY_ARCHITECTUAL_SLIM_BUTTON;
        else if(isLegacyBangAndOlufsenKeypad())
            mDeviceFamily = DeviceFamily.LEGACY_BANG_AND_OLUFSEN;
        else
            mDeviceFamily = DeviceFamily.UNKNOWN;
    }

    public DeviceFamily getDeviceFamily() {
        return mDeviceFamily;
    }
	
	public void setGangPosition(int newGangPosition) {
		this.mGangPosition = newGangPosition;
	}

	public int getGangPosition() {
		return mGangPosition;
	}
	
	public void addButton(Button b) {
		mButtons.add(b);
	}

	public ButtonsList getButtons() {
		return mButtons;
	}

    /**
     * In the case of an IntegrationButtons device, only return buttons that have a preset associated with them.
     * Otherwise, return all buttons normally
     */
    public ButtonsList getProgrammedButtons() {
        // While the cache is empty the filter reruns on each call; if no button has a preset
        // assignment it stays empty and the empty list is returned. Other devices get the full
        // button list itself, not a copy.
        if(mProgrammedButtons.isEmpty()) {
            if(isIntegrationButtonsDevice()) {
                for (Button activeButton : mButtons) {
                    if (activeButton.hasPresetAssignment())
                        mProgrammedButtons.add(activeButton);
                }

                return mProgrammedButtons;
            } else {
                return mButtons;
            }
        }

        return mProgrammedButtons;
    }
	
	public boolean isKeypad() {
		// GRAFIK_EYE_QS and PALLADIOM_KEYPAD count as keypads, while CCT_PROCESSOR and every type
		// not listed do not.
		switch(mDeviceType) {
		case HYBRID_SEETOUCH_KEYPAD:
		case GRAFIK_EYE_QS:
		case SEETOUCH_KEYPAD:
		case HWI_SEETOUCH_KEYPAD:
		case HWI_SEETOUCH_KEYPAD_IR:
		case SEETOUCH_TABLETOP_KEYPAD:
		case PICO_KEYPAD:
		case INTERNATIONAL_SEETOUCH_KEYPAD:
		case HWI_SEETOUCH_KEYPAD_INT:
		case HOMEOWNER_KEYPAD:
		case HWI_ARCHITRAVE:
		case HWI_SLIM:
		case HWI_SEETOUCH_BANGOLUFSEN:
        case PALLADIOM_KEYPAD:
			return true;
			
		default:
			return false;
		}
	}
    // Returns true if the keypad is a QSG
    private boolean isQSG() {
        return (mDeviceType == DradalorConstant.DeviceTypes.GRAFIK_EYE_QS);
    }

    public boolean isIntegrationButtonsDevice() {
        return (mDeviceType == DradalorConstant.DeviceTypes.CCT_PROCESSOR);
    }

    // Returns true if the keypad is a wall keypad
    private boolean isWallKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.SEETOUCH_KEYPAD ||
                mDeviceType == DradalorConstant.DeviceTypes.HYBRID_SEETOUCH_KEYPAD);
    }

    private boolean isPalladiom() {
        return (mDeviceType == DradalorConstant.DeviceTypes.PALLADIOM_KEYPAD);
    }

    private boolean isMultiColumnPalladiom() {
        // The column count comes from KeypadControlHelper and must exceed one.
        return isPalladiom() && KeypadControlHelper.getNumberOfColumns(this)  > 1;
    }
    private boolean isMultiColumnLegacyWallKeypad() {
        return isLegacyWallKeypad() && KeypadControlHelper.getNumberOfColumns(this)  > 1;
    }

    // Returns true if the keypad is a legacy wall keypad
    private boolean isLegacyWallKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD ||
                mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_IR);
    }

    // Returns true if the keypad is a tabletop keypad
    private boolean isTableTopKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.SEETOUCH_TABLETOP_KEYPAD);
    }

    // Returns true if the keypad is a pico
    private boolean isPicoKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.PICO_KEYPAD);
    }

    // Returns true if the keypad is an international seetouch
    private boolean isInternationalKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.INTERNATIONAL_SEETOUCH_KEYPAD);
    }

    // Returns true if the keypad is an international seetouch (legacy)
    private boolean isLegacyInternationalKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_INT);
    }

    private boolean isLegacyArchitraveKeypad(){
        return (mDeviceType == DradalorConstant.DeviceTypes.HWI_ARCHITRAVE);
    }
    private boolean isLegacyArchitectualSlimButton(){
        return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SLIM);
    }
    private boolean isLegacyBangAndOlufsenKeypad(){
        return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_BANGOLUFSEN);
    }

    // Returns true if the keypad is a homeowner keypad
    public boolean isHomeownerKeypad() {
        return (mDeviceType == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD);
    }

    /**
     * Whether the last column of buttons should be shown for this device.
     */
    public boolean shouldShowLastColumn(){
        // E.g. a two-column Palladiom returns true, while a one-column Palladiom returns false
        // because the PALLADIOM family is not in the family list below.
        return isDeviceQsgOrTtOrInternational() || isMultiColumnLegacyWallKeypad() || isMultiColumnPalladiom();
    }

    private boolean isDeviceQsgOrTtOrInternational() {
        // Switches on the derived family, not the raw type, so it depends on setDeviceType having
        // run.
        switch(mDeviceFamily) {
            case QSG:
            case TABLETOPSEETOUCH:
            case INTERNATIONALSEETOUCH:
            case LEGACY_INTERNATIONALSEETOUCH:
            case HWI_INTERNATIONALSEETOUCH:
            case ARCHITECTUAL_SLIM_BUTTON:
            case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
            case DESIGNER_SLIM_BUTTON:
            case HWI_TABLETOP:
            case LARGE_BUTTON:
            case WEBONLY:
            case BANG_AND_OLUFSEN:
            case LEGACY_BANG_AND_OLUFSEN:
            case EUROPEAN:
                return true;
            default:
                return false;
        }
    }


    public void setIsDeviceTweakable(boolean tweakable)  {
		mIsDeviceTweakable = tweakable;
	}
	
	public boolean isDeviceTweakable()  {
		boolean isButtonTweakable = false;
		
        // Stops at the first tweakable button; Button.isButtonTweakable is already true for every
        // button when the keypad builder is supported.
        for (Button activeButton: mButtons)
        {
            if (activeButton.isButtonTweakable()) {
                isButtonTweakable = true;
                break;
            }
        }
        
		// Evaluates as mIsDeviceTweakable || (anyButtonTweakable && builderSupported). E.g. device
		// flag false, one flagged button, builder unsupported gives false; with builder support
		// any device holding at least one button gives true.
		return mIsDeviceTweakable || isButtonTweakable && CompatibilityManager.isKeypadBuilderSupported();
	}

    /**
     * Returns the command that queries whether the device's security mode is secure or unsecure.
     */
    @Override
    protected String getSecurityModeQueryCommand() {
        // E.g. integration ID 12 yields "?DEVICE,12,0,1".
        return "?DEVICE,"+ getIntegrationId() + ",0" + "," + 1;
    }

}
