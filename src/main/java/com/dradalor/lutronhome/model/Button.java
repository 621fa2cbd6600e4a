/*
 * Models one keypad button: its engraving, LED, press/release/hold/double-tap action flags and the
 * actions themselves, and decides how the button may be edited. addAction stores an action and
 * raises the matching flag, while setDefaultActions and fixActionBooleans overwrite the flags
 * without touching the action list. getEditType combines the current system type from
 * SystemManager, keypad builder support from CompatibilityManager, the button type, the cycle-dim
 * setting and the presets of the chosen PRESS or RELEASE action. isButtonEditable, canBuildButton
 * and canBuild all derive their answers from getEditType.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;

public class Button extends ProgrammableDradalorDomainObject implements DradalorComponentObject {

    /**
     * XML character reference for a line feed; setEngraving turns it into a real newline for
     * multi-line engravings.
     */
    private final static String ESCAPED_XML_NEWLINE = "&#xA;";
    /**
     * Raw tweak flag; isButtonTweakable also reports true whenever keypad building is supported,
     * but the non-HWI path of getEditType reads this field directly.
     */
    private boolean mIsButtonTweakable = false;
    /**
     * When true, getEditType never yields BUILD, a PRESS action is not picked as the action whose
     * presets are checked, and isRestrictedButton skips its preset check.
     */
    private boolean mCycleDimSupported;

    // Holds the status of whether or not this Button has a corresponding LED.
    private boolean mHasLED;

    // Whether an action of each type has been added to this button.
    protected boolean mHasPressAction;
    protected boolean mHasReleaseAction;
    private boolean mHasHoldReleaseAction;

    protected boolean mHasDoubleTapAction;
    private boolean mHasDoubleTapReleaseAction;
    protected boolean mHasHoldAction;

    // Used for if we should have an LED for this button.
    private boolean mShouldHaveLED;

    private boolean mButtonOn;

    private int mComponentID;
    private int mPrimaryActionType;
    private String mButtonType;
    private String mEngraving;

    /**
     * Set only through setLED or the copy constructor, so mHasLED stays equal to mLED != null.
     */
    private LED mLED;

    public enum ButtonEditTypes {
        BUTTON_EDIT_TYPE_NONE,
        BUTTON_EDIT_TYPE_TWEAK,
        BUTTON_EDIT_TYPE_BUILD,
        BUTTON_EDIT_TYPE_NOT_ALLOWED
    }

    /**
     * Copy constructor: each Action is duplicated with the new button as its owner, while the
     * parent and the LED reference are shared with the source, so both buttons point at the same
     * LED object.
     */
    public Button(Button buttonToCopy) {
        super(buttonToCopy.mParent, buttonToCopy.mObjectType, buttonToCopy.mName);

        // Copy each action, giving the copy this button as its owner
        for (Action a : buttonToCopy.mActions) {
            mActions.add(new Action(a, this));
        }

        mHasLED = buttonToCopy.mHasLED;
        mHasPressAction = buttonToCopy.mHasPressAction;
        mHasReleaseAction = buttonToCopy.mHasReleaseAction;
        mHasHoldReleaseAction = buttonToCopy.mHasHoldReleaseAction;
        mHasDoubleTapAction = buttonToCopy.mHasDoubleTapAction;
        mHasDoubleTapReleaseAction = buttonToCopy.mHasDoubleTapReleaseAction;
        mHasHoldAction = buttonToCopy.mHasHoldAction;
        mShouldHaveLED = buttonToCopy.mShouldHaveLED;
        mButtonOn = buttonToCopy.mButtonOn;

        mComponentID = buttonToCopy.mComponentID;
        mPrimaryActionType = buttonToCopy.mPrimaryActionType;
        mButtonType = buttonToCopy.mButtonType;
        mEngraving = buttonToCopy.mEngraving;

        mLED = buttonToCopy.mLED;

        mIsButtonTweakable = buttonToCopy.mIsButtonTweakable;
        mCycleDimSupported = buttonToCopy.mCycleDimSupported;
    }

    /**
     * Starts with no LED, no action flags and the button off; the component ID stays 0 and the
     * button type and engraving stay null until set.
     */
    public Button(DradalorDomainObject parent, String name) {
        super(parent, DradalorObjectType.Button, name);

        mHasLED = false;
        mHasPressAction = false;
        mHasReleaseAction = false;
        mHasHoldReleaseAction = false;
        mHasDoubleTapAction = false;
        mHasDoubleTapReleaseAction = false;
        mHasHoldAction = false;
        mShouldHaveLED = false;
        mButtonOn = false;
    }

    @Override
    public int getComponentID() {
        return mComponentID;
    }

    @Override
    public void setComponentID(int componentID) {
        this.mComponentID = componentID;
    }

    public void setPrimaryActionType(int the_primaryActionType) {
        this.mPrimaryActionType = the_primaryActionType;
    }

    public int getPrimaryActionType() {
        return mPrimaryActionType;
    }

    public void setButtonType(String buttonType) {
        this.mButtonType = buttonType;
    }

    public String getButtonType() {
        return mButtonType;
    }

    public void setEngraving(String engraving) {
        // Only a button whose parent is a Palladiom device converts the escaped newline:
        // "Up&#xA;Down" is stored as "Up" and "Down" on two lines. Elsewhere the text is kept
        // exactly as given.
        if (supportsMultilineEngraving()) {
            this.mEngraving = engraving.replace(ESCAPED_XML_NEWLINE, "\n");
        } else {
            this.mEngraving = engraving;
        }
    }

    private boolean supportsMultilineEngraving()  {
        // Depends on the parent's device family, which Device sets only inside setDeviceType, so
        // the device type must be set before engravings are assigned for the conversion to happen;
        // parents that are not Devices never support it.
        return getParent() instanceof Device ? ((Device)getParent()).getDeviceFamily().equals(DeviceFamily.PALLADIOM) : false;
    }

    public String getEngraving() {
        return mEngraving;
    }

    public Boolean getHasLED() {
        return mHasLED;
    }

    public void setShouldHaveLED() {
        mShouldHaveLED = true;
    }

    public boolean shouldHaveLED() {
        return mShouldHaveLED;
    }

    public void setLED(LED led) {
        mLED = led;
        // Keeps the LED flag in step with the object: passing null clears it.
        mHasLED = mLED != null;
    }

    public LED getLED() {
        return mLED;
    }

    /**
     * Marks press, release, hold and double-tap as present without adding any Action; the
     * hold-release and double-tap-release flags keep their old values.
     */
    public void setDefaultActions() {
        mHasDoubleTapAction = true;
        mHasHoldAction = true;
        mHasPressAction = true;
        mHasReleaseAction = true;
    }

    /**
     * Resets the flags to press-only regardless of which actions are actually stored in mActions.
     */
    public void fixActionBooleans() {
        mHasDoubleTapAction = false;
        mHasHoldAction = false;
        mHasPressAction = true;
        mHasReleaseAction = false;
        mHasDoubleTapReleaseAction = false;
        mHasHoldReleaseAction = false;
    }

    @Override
    public void addAction(Action action) {

        // The action is stored before its type is examined, so an action of any type is kept even
        // if no flag matches it.
        mActions.add(action);

        // Flags are only raised here, never cleared; a second action of the same type changes no
        // flag.
        switch(action.getActionType()) {
            case PRESS:
                mHasPressAction = true;
                break;
            case RELEASE:
                mHasReleaseAction = true;
                break;
            case HOLD:
                mHasHoldAction = true;
                break;
            case DOUBLETAP:
                mHasDoubleTapAction = true;
                break;
            case HOLDRELEASE:
                mHasHoldReleaseAction = true;
                break;
            case DOUBLETAPRELEASE:
                mHasDoubleTapReleaseAction = true;
            default:
                break;
        }
    }

    public boolean hasPressActionType() {
        return this.mHasPressAction;
    }

    public boolean hasReleaseActionType() {
        return this.mHasReleaseAction;
    }

    public boolean hasHoldReleaseActionType() {
        return this.mHasHoldReleaseAction;
    }

    public boolean hasDoubleTapReleaseActionType() {
        return this.mHasDoubleTapReleaseAction;
    }

    public boolean hasHoldActionType() {
        return this.mHasHoldAction;
    }

    public boolean hasDoubleTapActionType() {
        return this.mHasDoubleTapAction;
    }

    public void setIsButtonTweakable(boolean tweakable)  {
        mIsButtonTweakable = tweakable;
    }

    public boolean isButtonTweakable()  {
        // True whenever the keypad builder is supported, whatever the stored flag; e.g. flag false
        // with builder support still returns true.
        return CompatibilityManager.isKeypadBuilderSupported() || mIsButtonTweakable;
    }

    public boolean isButtonOn() {
        return this.mButtonOn;
    }

    public void setButtonOn(boolean mButtonStatus) {
        this.mButtonOn = mButtonStatus;
    }

    public void setCycleDimSupported(boolean supportsCycleDim){
        mCycleDimSupported = supportsCycleDim;
    }

    /**
     * True as soon as any action has any preset with at least one assignment; null action, preset
     * and assignment lists all count as empty.
     */
    public boolean hasPresetAssignment() {
        if (mActions != null) {
            for (Action activeAction: mActions) {
                if (activeAction.getPresets() != null) {
                    for (Preset activePreset: activeAction.getPresets()) {
                        if (activePreset.getPresetAssignments() != null && !activePreset.getPresetAssignments().isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isButtonEditable() {
        // Only TWEAK and BUILD count as editable; NONE and NOT_ALLOWED do not.
        ButtonEditTypes editType = getEditType();
        return (editType != ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED && editType != ButtonEditTypes.BUTTON_EDIT_TYPE_NONE);
    }

    public ButtonEditTypes getEditType() {
        ButtonEditTypes editType = ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;
        final SystemType currentSystemType = SystemManager.getInstance().safeGetCurrentSystemType();

        // On HWI systems the actions are not inspected at all; the result is TWEAK or NONE from
        // isButtonTweakable alone.
        if(currentSystemType == SystemType.HWI) {
            editType = isButtonTweakable() ? ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK : ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;
        } else {
            // canBuild starts true and can only be lowered; canTweak starts false and is raised by
            // any tweakable assignment.
            boolean canBuild = true;
            boolean canTweak = false;
            Action actionToEdit = null;
            if (mActions != null) {
                for (Action activeAction: mActions) {
                    // Picks one PRESS or RELEASE action to inspect; meeting another such action
                    // after one was picked rules out building. E.g. PRESS then RELEASE keeps the
                    // PRESS as actionToEdit and sets canBuild false, while two PRESS actions end
                    // with the second one chosen.
                    if (activeAction.getActionType().equals(ActionType.PRESS)) {
                        if (actionToEdit != null)
                            canBuild = false;

                        // if button does not allow cycle dim, set the action to be edited for presets iteration later
                        // otherwise don't set the action to be edited, buttons that allow cycle dim cannot be built or tweaked
                        if (!mCycleDimSupported)
                            actionToEdit = activeAction;
                    } else if (activeAction.getActionType().equals(ActionType.RELEASE)) {
                        if (actionToEdit != null) {
                            canBuild = false;
                        } else {
                            actionToEdit = activeAction;
                        }
                    }
                }
            }
            // Every assignment in every preset of the chosen action is checked: one tweakable
            // assignment is enough for canTweak, but one unbuildable assignment clears canBuild.
            // With no chosen action canBuild stays as the loop left it.
            if (actionToEdit != null && actionToEdit.getPresets() != null) {
                for (Preset activePreset: actionToEdit.getPresets()) {
                    if (activePreset.getPresetAssignments() != null) {
                        for (PresetAssignment activePresetAssignment: activePreset.getPresetAssignments()) {
                            if (isPresetAssignmentValidForTweaking(activePresetAssignment)) {
                                canTweak = true;
                            }

                            if (!isPresetAssignmentValidForBuilding(activePresetAssignment)) {
                                canBuild = false;
                            }
                        }
                    }
                }
            }
            // Button type and cycle dim are applied after the preset scan, so either one vetoes
            // building even when every assignment qualifies.
            canBuild &= isButtonTypeValidForBuilding();
            // Buttons whose advanced settings allow cycle dim can not be built
            canBuild &= !mCycleDimSupported;

            // Restriction outranks everything; BUILD also needs keypad builder support and TWEAK
            // needs the raw mIsButtonTweakable flag. E.g. one PRESS action with a single
            // GOTO_LEVEL assignment, type SingleAction, no cycle dim and builder support gives
            // BUILD; without builder support but with the flag set it gives TWEAK.
            if (isRestrictedButton()) {
                editType = ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED;
            } else if (canBuild && CompatibilityManager.isKeypadBuilderSupported()) {
                editType = ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
            } else if (canTweak && mIsButtonTweakable) {
                editType = ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK;
            }
        }

        return editType;
    }

    private boolean isPresetAssignmentValidForBuilding(PresetAssignment presetAssignmentToCheck) {
        // Accepts only the listed goto, unaffected, timeclock and HVAC types plus any type whose
        // enum name is UBOUND; a null assignment type is never buildable.
        boolean isValid = false;

        if (presetAssignmentToCheck.getAssignmentType() != null) {
            isValid = (presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE);
            isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL;
            isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT;
            isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.UNAFFECTED;
            isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.SET_TIMECLOCK_STATE;
            isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.UPDATE_HVAC_DATA;
            // UBOUND assignments can be built too
            isValid |= presetAssignmentToCheck.getAssignmentType().name().equals("UBOUND");
        }

        return isValid;
    }

    private boolean isPresetAssignmentValidForTweaking(PresetAssignment presetAssignmentToCheck) {
        // Tweaking accepts everything buildable plus sequence start-forward and sequence goto
        // assignments.
        boolean isValid = isPresetAssignmentValidForBuilding(presetAssignmentToCheck);
        isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_START_FWD;
        isValid |= presetAssignmentToCheck.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_GOTO;
        return isValid;
    }

    private boolean isRestrictedButton() {
        // isRestricted stays true throughout; the method returns it for a restricted button and
        // its negation, false, otherwise.
        boolean isRestricted = true;

        // Special Button Types that we need to check for
        if (mButtonType != null &&
                (mButtonType.equals("AdvancedConditional") ||
                mButtonType.equals("SimpleConditional") ||
                mButtonType.equals("SingleSceneRaiseLower"))) {
            // Conditional and single-scene raise/lower button types are restricted no matter what
            // their actions hold.
            return isRestricted;
        }

        // Unless the button allows cycle dim, every action must contain at least one preset
        if (!mCycleDimSupported && mActions != null) {
            // Any one action with a null or empty preset list makes the whole button restricted; a
            // button with no actions passes this check.
            for (Action activeAction : mActions) {
                if (activeAction.getPresets() == null || activeAction.getPresets().size() == 0)
                    return isRestricted;
            }
        }

        return !isRestricted;
    }

    private boolean isButtonTypeValidForBuilding() {
        // SingleAction is buildable on every system; HWQS also accepts AdvancedToggle and RADIORA2
        // also accepts Toggle, and other systems add nothing.
        boolean isButtonTypeValid = getButtonType().equals("SingleAction");

        switch(SystemManager.getInstance().safeGetCurrentSystemType()) {
            case HWQS:
                isButtonTypeValid |= getButtonType().equals("AdvancedToggle");
                break;
            case RADIORA2:
                isButtonTypeValid |= getButtonType().equals("Toggle");
                break;
            default:
        }

        return isButtonTypeValid;
    }

    public boolean canBuildButton() {
        return getEditType() == ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
    }

    public boolean canEditEngraving() {
        // Needs keypad builder support and a parent device of the homeowner keypad type; the
        // parent is cast to Device.
        return CompatibilityManager.isKeypadBuilderSupported() && ((Device)getParent()).getDeviceType() == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD;
    }

    @Override
    public boolean canBuild() {
        // Same answer as canBuildButton, so getEditType is recomputed on each call.
        return canBuildButton();
    }
}
