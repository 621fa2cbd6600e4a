/*
 * A preset holding a list of assignments plus flags for multiple usage, shared scene with its
 * number, and locality. The copy constructor builds an independent copy under a new parent: each
 * assignment is copied with the new preset as its parent, so editing the copy's assignments leaves
 * the original's untouched.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

public class Preset extends DradalorDomainObject {

	/**
	 * The getter returns this list itself and the setter stores the caller's list, so changes made
	 * through either reach the preset directly.
	 */
	private List<PresetAssignment> presetAssignments = new ArrayList<PresetAssignment>();
	private boolean isMultipleUsage;
	private boolean isSharedScene;
	private int sharedSceneNumber;
	private boolean isLocal = false;
	
	public Preset(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.Preset, name);
	}

	public Preset(Preset presetToCopy, DradalorDomainObject newParent) {
		super(newParent, presetToCopy.mObjectType, presetToCopy.mName);
		
		this.isMultipleUsage = presetToCopy.isMultipleUsage;
		this.isSharedScene = presetToCopy.isSharedScene;
		this.sharedSceneNumber = presetToCopy.sharedSceneNumber;
		
		this.presetAssignments = new ArrayList<PresetAssignment>();
		
		for (PresetAssignment pa : presetToCopy.presetAssignments) {
			presetAssignments.add(new PresetAssignment(pa, this));
		}
		
		this.isLocal = presetToCopy.getIsLocal();
	}

	public List<PresetAssignment> getPresetAssignments() {
		return presetAssignments;
	}

	public void setPresetAssignments(List<PresetAssignment> presetAssignments) {
		this.presetAssignments = presetAssignments;
	}

	public void addPresetAssignment(PresetAssignment presetAssignment) {
		this.presetAssignments.add(presetAssignment);		
	}
	
	public boolean removePresetAssignment(PresetAssignment presetAssignment) {
		// Removal uses PresetAssignment.equals, which compares field values, so this removes the
		// first assignment with matching values, not necessarily the same instance.
		return this.presetAssignments.remove(presetAssignment);
	}
	
	public void setIsMultipleUsage(boolean isMultipleUsage) {
		this.isMultipleUsage = isMultipleUsage;
	}
	
	public boolean isMultipleUsage() {
		return this.isMultipleUsage;
	}
	
	public void setIsSharedScene(boolean isSharedScene) {
		this.isSharedScene = isSharedScene;
	}
	
	public boolean isSharedScene() {
		return this.isSharedScene;
	}
	
	public void setSharedSceneNumber(int sharedSceneNumber) {
		this.sharedSceneNumber = sharedSceneNumber;
	}
	
	public int getSharedSceneNumber() {
		return this.sharedSceneNumber;
	}
	
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	public boolean getIsLocal() {
		return isLocal;
	}
}
