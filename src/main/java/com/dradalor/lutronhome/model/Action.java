package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.ActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Object represents the action of the button on keypad that
 * can cause a preset entry to be performed.
 *
 */
public class Action extends DradalorDomainObject {
	private ActionType mActionType;
	private List<Preset> mPresets;

	/** Constructor
	 * @param parent DomainObject this action applies to, typically a Button
	 * @param name Name of this action
	 */
	public Action(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.Action, name);
		mPresets = new ArrayList<Preset>();
	}

	/**
	 * @param actionToCopy Action to copy
	 * @param newParent Button to copy parent context from
	 */
	public Action(Action actionToCopy, DradalorDomainObject newParent) {
		// The copy takes its type and name from the source action but its parent from newParent,
		// so the copy can be attached to a different button.
		super(newParent, actionToCopy.mObjectType, actionToCopy.mName);
		mActionType = actionToCopy.mActionType;

		mPresets = new ArrayList<Preset>();

		// Each preset is rebuilt with this action as its parent rather than shared, so edits to
		// the copy's presets do not reach the source action.
		for (Preset p : actionToCopy.mPresets) {
			mPresets.add(new Preset(p, this));
		}

	}

	/** Sets the ActionType of the Action.
	 * @param actionType ActionType to set
	 * @return The altered Action
	 */
	public Action setActionType(ActionType actionType) {
		// Returns this so calls can be chained, as in new Action(parent,
		// name).setActionType(type).
		mActionType = actionType;
		return this;
	}
	
	/** Gets the ActionType of the Action.
	 * @return ActionType
	 */
	public ActionType getActionType() {
		return mActionType;
	}
	public boolean isPressAction() {
		return mActionType == ActionType.PRESS;
	}
	public boolean isReleaseAction() {
		return mActionType == ActionType.RELEASE;
	}
	public boolean isHoldAction() {
		return mActionType == ActionType.HOLD;
	}
	public boolean isHoldReleaseAction() {
		return mActionType == ActionType.HOLDRELEASE;
	}
	public boolean isDoubleTapAction() { return mActionType == ActionType.DOUBLETAP; }
	public boolean isDoubleTapReleaseAction() { return mActionType == ActionType.DOUBLETAPRELEASE; }

	/** Gets the list of zone presets this action applies to
	 * @return List of Presets
	 */
	public List<Preset> getPresets() {
		return mPresets;
	}


	/** Sets the list of zone presets this action applies to
	 * @param presets list of Presets
	 */
	public void setPresets(List<Preset> presets) {
		// Stores the given list itself; later changes to that list show through this action, and a
		// null list makes addPreset fail.
		mPresets = presets;
	}


	/** Adds a preset to the action; multi-zone provision
	 * @param preset Preset to add
	 * @return The altered Action
	 */
	public Action addPreset(Preset preset) {
		mPresets.add(preset);
		return this;
	}
}
