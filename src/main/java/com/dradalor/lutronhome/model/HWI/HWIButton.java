package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.DradalorDomainObject;

public class HWIButton extends Button {

    private static final String ARGUMENT_TRUE = "True";
    private static final String PRESS_TYPE = "Press";
    private static final String RELEASE_TYPE = "Release";
    private static final String DOUBLE_TAP_TYPE = "Double-Tap";
    private static final String HOLD_TYPE = "Hold";
    
    private static final String LED_BUTTON = "BUTTON WITH LED";
    
    private boolean mSceneSaver;
    private boolean mCycleDim;
    private boolean mTracking;
    private boolean mStopQedIfMoving;
    private String mNotes;
    private String mHwiButtonType;
    
    public HWIButton(DradalorDomainObject parent, String name) {
        super(parent, name);
        mHasDoubleTapAction=true;
        mHasHoldAction=true;
        mHasPressAction=true;
        mHasReleaseAction=true;

        /*
         * HWI specific settings
         */
        mSceneSaver=false; //Is this a scene saver
        mCycleDim=false;
        mTracking=false;
        mStopQedIfMoving=false;
        mNotes=null;
        mHwiButtonType=null;
    }
    
    /**
     * Returns whether this button can save scenes.
     * @return indicates if button is capable of saving current levels into a scene
     */
    public boolean isSceneSaver() {
		return mSceneSaver;
	}
    
    /**
     * Sets this button as scene saver.
     * Let's the system manager know that we have tweakable buttons.
     */
	public void setSceneSaver(String pScene) {
		// Comparison is case-sensitive and pScene must be non-null; any value other than "True"
		// clears the flag.
		if (pScene.equals(ARGUMENT_TRUE)) {
			mSceneSaver=true;
			((HWIDevice)(getParent())).setIsDeviceTweakable(true);
			// Turning on one scene saver enables edit permissions system-wide, and a later "False"
			// does not turn them off.
			SystemManager.getInstance().setEditPermissionsEnabled(true);
		}
		else {
			mSceneSaver=false;
		}
		
	}

	@Override
	public boolean isButtonTweakable() {
		// Saving scenes alone is not enough; the button must also hold a preset assignment to be
		// tweaked.
		return isSceneSaver() && hasPresetAssignment();
	}

	/**
	 * Is this button part of a group which are cycling asynchronously?
	 * @return True if cycling fader enabled.
	 */	
	public boolean isCycleDim() {
		return mCycleDim;
	}
	/**
	 * Set cycling fader on or off.
	 * @param pPressed
	 */
	public void setCycleDim(String pPressed) {
		mCycleDim=pPressed.equals(ARGUMENT_TRUE);
	}
	
	/**
	 * Returns true if button is a tracking button.
	 * (see documentation for Device)
	 * @return <code>true</code>if buttons in device is a tracking device.
	 */
	public boolean isTracking() {
		return mTracking;
	}

	/**
	 * Set tracking mode for this device. (see documentation for Device)
	 * @param pTracking
	 */
	public void setTracking(String pTracking) {
		this.mTracking = pTracking.equals(ARGUMENT_TRUE);
	}

	/**
	 * Returns true iff button is set to "stop QED if moving while cycle dim is running"
	 * @return the current setting.
	 */
	public boolean isStopQedIfMoving() {
		return mStopQedIfMoving;
	}

	/**
	 * Engages the "Stop QED if moving" function. See setter for "isStopQedIfMoving()"
	 * @param pVal - "True" sets the button to stop the shade before executing the cycle dim. 
	 */
	public void setStopQedIfMoving(String pVal) {
		mStopQedIfMoving = pVal.equals(ARGUMENT_TRUE);
	}
	
	/**
	 *  Set the primary action type for this HWIButton
	 * @param pPrimmaryActionType
	 */
	public void setPrimaryAction(String pPrimmaryActionType) {
		// Unrecognized type strings leave the current primary action type unchanged.
		if (pPrimmaryActionType.equals(PRESS_TYPE))
			setPrimaryActionType(ActionType.PRESS.getValue());
		else if (pPrimmaryActionType.equals(RELEASE_TYPE))
			setPrimaryActionType(ActionType.RELEASE.getValue());
		else if (pPrimmaryActionType.equals(DOUBLE_TAP_TYPE))
			setPrimaryActionType(ActionType.DOUBLETAP.getValue());
		else if (pPrimmaryActionType.equals(HOLD_TYPE))
			setPrimaryActionType(ActionType.HOLD.getValue());
	}

	/**
	 * Sets notes on this button based on pNotes.
	 * @param pNotes the new notes associated with this button.
	 */
	public void setNotes(String pNotes) {
		mNotes = pNotes;
	}

	/**
	 * Returns the notes associated with this button.
	 * @return this button's notes.
	 */
	public String getNotes() {
		return mNotes;
	}

	/**
	 * Returns the button type as a String.
	 * @return Button type as a string
	 */
	public String getHwiButtonType() {
		return mHwiButtonType;
	}

	/**
	 * sets the button type to the desired value in the HWI xml file.
	 * @param hwiButtonType
	 */
	public void setHwiButtonType(String hwiButtonType) {
		mHwiButtonType = hwiButtonType;
		/*
		 * Align the active values as they appear in the project definition with those listed in ButtonTypes construct.
		 */
		if (hwiButtonType.equals("Default Toggle")) {
        	setButtonType("Toggle");
        }
        else if (hwiButtonType.equals("Advanced Toggle")) {
        	setButtonType("AdvancedToggle");
        }
        else if( hwiButtonType.equals("Default Single Action")) {
        	setButtonType("SingleAction");
        }
        else if (hwiButtonType.equals("Master Raise/Lower - Raise") || hwiButtonType.equals("Master Raise/Lower - Lower") ){
        	setButtonType("MasterRaiseLower");
        }
        else if (hwiButtonType.equals("Single Scene Raise/Lower \u2013 Raise") || hwiButtonType.equals("Single Scene Raise/Lower \u2013 Lower")){
        	setButtonType("SingleSceneRaiseLower");
        }
        // Scene type goes here too.
        else {
        	// Any other value, including scene types, is passed through unchanged as the button
        	// type.
        	setButtonType(hwiButtonType);
        }

	}

	/**
	 * According to the XML specs, "LED" Tag is omitted if the button is not LED type.
	 * @param typeString
	 */
	public void setButtonTypeLED(String typeString) {
		LED led=null;
		if (typeString.equals(LED_BUTTON)) {
			// The LED is keyed by this button's component ID, so that ID should be set before this
			// call.
			led= new LED(this, getComponentID());
		}
		// A non-LED type sets the LED to null, clearing any LED set earlier.
		setLED(led);
		
	}

}
