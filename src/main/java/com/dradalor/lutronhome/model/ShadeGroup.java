/*
 * A shade group is a zone that keeps a shade type, which defaults to ROLLER, and a list of scenes
 * that is created on first use. The type chooses the UI type. The build and tweak checks walk
 * every scene, preset and preset assignment, and resolve each target through the Project singleton
 * by integration ID. Each targeted Zone is asked the same question, and one blocking zone blocks
 * the whole group.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;

import java.util.ArrayList;
import java.util.List;

public class ShadeGroup extends Zone implements DradalorIntegrationObject {
	
	private ShadeGroupType mShadeGroupType = ShadeGroupType.ROLLER;
	/**
	 * Stays null until the first addSceneObj call, so getScenes can return null.
	 */
	private List<Scene> mScenes;

	public ShadeGroup(DradalorDomainObject parent, String name) {
		super(parent, DradalorObjectType.ShadeGroup, name);
	}

	public void setShadeGroupType(ShadeGroupType shadeGroupType) { mShadeGroupType = shadeGroupType; }

	public ShadeGroupType getShadeGroupType() { return mShadeGroupType; }

	public List<Scene> getScenes() {
		return mScenes;
	}

	public void addSceneObj(Scene sceneObj) {
		if (mScenes == null) {
			mScenes = new ArrayList<>();
		}
		mScenes.add(sceneObj);
	}

	@Override
	public UiTypes getUIType() {
		// ROLLER and UNKNOWN both fall through to the default and show as SHADE.
		switch (mShadeGroupType) {
			case VENETIAN:
				return UiTypes.VENETIAN;
			case HORIZONTAL_SHEER:
				return UiTypes.HORIZONAL_SHEER;
			case MOTOR:
				return UiTypes.MOTOR;
			default:
				return UiTypes.SHADE;
		}
	}

	@Override
	public boolean cannotBuildZone() {
		// Checks every zone targeted by the group's presets.
		if (mShadeGroupType != ShadeGroupType.MOTOR && mScenes != null) {
			for (Scene scene : mScenes) {
				// Scenes without presets contribute nothing and are skipped.
				if (scene.getPresets() == null) {
					continue;
				}
				for (Preset preset : scene.getPresets()) {
					for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
						DradalorDomainObject target = Project.getInstance().getDomainObjectFromIntegrationID(presetAssignment.getTargetIntegrationId());
						// Only targets whose object type is Zone are checked, and any other target
						// is ignored. The walk returns true at the first zone that cannot be
						// built.
						if (target.getObjectType() == DradalorObjectType.Zone) {
							Zone shade = (Zone)target;
							if (shade.cannotBuildZone()) {
								return true;
							}
						}
					}
				}
			}
			return false; // No targeted zone blocks building
		}
		// Motor shade groups and groups without scenes cannot be built
		return true;
	}

	@Override
	public boolean cannotTweakZone() {
		// Checks every zone targeted by the group's presets.
		if (mShadeGroupType != ShadeGroupType.MOTOR && mScenes != null) {
			for (Scene scene : mScenes) {
				if (scene.getPresets() == null) {
					continue;
				}
				for (Preset preset : scene.getPresets()) {
					for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
						DradalorDomainObject target = Project.getInstance().getDomainObjectFromIntegrationID(presetAssignment.getTargetIntegrationId());
						// This is the same walk as cannotBuildZone, but it asks each targeted zone
						// whether it cannot be tweaked.
						if (target.getObjectType() == DradalorObjectType.Zone) {
							Zone shade = (Zone)target;
							if (shade.cannotTweakZone()) {
								return true;
							}
						}
					}
				}
			}
			return false; // No targeted zone blocks tweaking
		}
		// Motor shade groups and groups without scenes cannot be tweaked
		return true;
	}

	public Scene getSceneByNumber(int sceneNumber) {
		// Returns the first scene with a matching number, so later duplicates are never returned.
		// It expects at least one scene to have been added, since mScenes starts null.
		for (Scene scene : mScenes) {
			if (scene.getSceneNumber() == sceneNumber) {
				return scene;
			}
		}
		return null;
	}
}
