package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a green mode, with its step number (kept as the numeric string from the XML) and
 * its presets, held the same way as a Scene's.
 */
public class GreenModeStep extends DradalorDomainObject {

	/**
	 * Kept as the string from the XML and never parsed here; it is null until setStepNumber is
	 * called.
	 */
	private String mStepNumber;
	private final List<Preset> mPresets;

	/**
	 * Constructor.
	 *
	 * @param parent the green mode the step belongs to; may be null
	 * @param name the step's name
	 */
	public GreenModeStep(GreenMode parent, String name) {
		super(parent, DradalorObjectType.GreenModeStep, name);
		mPresets = new ArrayList<Preset>();
	}

	/**
	 * Returns the step number as a numeric string, e.g. "16".
	 *
	 * @return the step number
	 */
	public String getStepNumber() {
		return mStepNumber;
	}

	public void setStepNumber(String stepNumber) {
		mStepNumber = stepNumber;
	}

	public List<Preset> getPresets() {
		return mPresets;
	}

	public void addPresetToCollection(Preset preset) {
		// No duplicate check: adding the same preset twice holds it twice, in the order added.
		mPresets.add(preset);
	}
}
