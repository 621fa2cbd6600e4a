package com.dradalor.lutronhome.model;

import java.util.ArrayList;

/**
 * A green (energy saving) mode, addressed by integration ID, with its steps in the order added.
 */
public class GreenMode extends DradalorDomainObject {

	private int mIntegrationId;
	private final ArrayList<GreenModeStep> mGreenModeStepList;

	/**
	 * Constructor.
	 *
	 * @param parent the parent object, normally the project; may be null
	 * @param name the mode's name
	 */
	public GreenMode(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.GreenMode, name);
		// The list is created once and never replaced, so the one getGreenModeStepList returns
		// stays the same object for the mode's whole life.
		mGreenModeStepList = new ArrayList<GreenModeStep>();
	}

	public int getIntegrationId() {
		return mIntegrationId;
	}

	public void setIntegrationId(int integrationId) {
		mIntegrationId = integrationId;
	}

	/**
	 * Returns the live list of steps; steps are added to it directly.
	 *
	 * @return the steps of this mode
	 */
	public ArrayList<GreenModeStep> getGreenModeStepList() {
		return mGreenModeStepList;
	}
}
