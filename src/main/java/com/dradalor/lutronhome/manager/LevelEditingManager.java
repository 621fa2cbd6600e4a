/*
 * Collects the zones, devices, shade groups, areas and shared-scene presets that callers register,
 * each keyed by integration id. It uses them to turn a button's preset assignments into holders
 * that pair each controlled target with the assignment that sets it. A device query
 * (getDevicesControlledByButton, also run by setUpAreas) records those assignments so that
 * updatePAs can later edit the same objects in place and copy the edits to other presets of a
 * shared scene. setUpAreas must run after the maps are filled and before getAllRequiredChildren or
 * getRequiredTypes, which read the area hierarchy and per-category lists it builds.
 * getRequiredTypes also needs setCurrentArea first. The hasSomeLevel methods and
 * getControlsLightsShadesOrBoth tell lights from shades with the same zone and shade-group lookup.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HWI.HWIZone;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that holds the lookup data used when editing the levels of the
 * presets a button controls
 * 
 */
public class LevelEditingManager {

	/**
	 * Zones by integration id, filled by addToLevelEditingZone; most methods use it both to check
	 * whether a target is a zone and to read its UI type.
	 */
	private final DradalorSparseArray<Zone> mZoneMap = new DradalorSparseArray<Zone>();
	/**
	 * Level text per target id, rebuilt by each device query: lift-and-tilt zones store
	 * "level,tilt" (level 50, tilt 30 gives "50,30"), every other target stores just the level,
	 * such as "50".
	 */
	private final DradalorSparseArray<String> mIntegrationIdLevelMap = new DradalorSparseArray<String>();
	private final DradalorSparseArray<Device> mDeviceMap = new DradalorSparseArray<Device>();
	private final DradalorSparseArray<ShadeGroup> mShadeGroupMap = new DradalorSparseArray<ShadeGroup>();
	/**
	 * Shared scene number to every preset registered under it; updatePAs reaches this through
	 * updateAllSharedPresets to copy an edit to each of them.
	 */
	private final DradalorSparseArray<List<Preset>> mPresetMap = new DradalorSparseArray<List<Preset>>();
	/**
	 * Assignment last recorded for each target id by a device query; updatePAs changes these
	 * objects directly. Neither clearPresetLevelMap nor clearLevelEditingMap empties it, so
	 * entries from earlier buttons stay until the same id is recorded again.
	 */
	private final DradalorSparseArray<PresetAssignment> mPresetAssignmentMap = new DradalorSparseArray<PresetAssignment>();
	private final DradalorSparseArray<Area> mAreaMap = new DradalorSparseArray<Area>();
	/**
	 * Built by setUpAreas and null before that, so getAllRequiredChildren needs setUpAreas to have
	 * run.
	 */
	private DradalorDOList<Area> mAreaHierarchyCollection;
	/**
	 * These four category lists are replaced with new lists on every findChildCollections call, so
	 * readers see only the latest button's targets.
	 */
	private List<ZonePresetAssignmentHolder> mLightsPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
	private List<ZonePresetAssignmentHolder> mShadesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
	private List<ZonePresetAssignmentHolder> mScenesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
	private List<ZonePresetAssignmentHolder> mFansPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
	/**
	 * Set by the caller; getRequiredTypes dereferences it without a check.
	 */
	private Area mCurrentArea;

	/**
	 * Private so that the holder's single instance is the only one.
	 */
	private LevelEditingManager() {
	}

	/**
	 * INSTANCE is created when SingletonHolder is first loaded, on the first call here, and class
	 * initialization makes that happen once even across threads.
	 */
	public static LevelEditingManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	// ///////PUBLIC METHODS////////////////////////

	/**
	 * Get the devices that the button controls
	 * 
	 * @param button
	 * @return
	 */
	public List<ZonePresetAssignmentHolder> getDevicesControlledByButton(Button button) {
		// Stays null when no system is loaded; the catch swallows the exception so the QS lookup
		// below still runs.
		ProcessorSystem sys = null;

		try {
			sys = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {

			// system not loaded throw some exception?
		}

		// Only HWI systems match targets by zone number; every other system type, and the case
		// with no system, use the integration-id lookup.
		if (sys != null) {
			if (sys.getSystemType() == SystemType.HWI) {
				return getHWIDevicesControlledByButton(button);
			} else {
				return getQSDevicesControlledByButton(button);
			}
		}

		return getQSDevicesControlledByButton(button);
	}

	/** Warning! this does not work for HWI devices. */
	private List<ZonePresetAssignmentHolder> getQSDevicesControlledByButton(Button button) {
		// A null button gives an empty list here, while the HWI path has no such check.
		if (button == null) {
			return new ArrayList<ZonePresetAssignmentHolder>();
		}

		// Clears the level text first, so it holds only this button's targets.
		clearPresetLevelMap();

		// zones gets zone targets, including those reached through scenes; devices gets
		// device-scene targets and is appended after zones at the end.
		List<ZonePresetAssignmentHolder> zones = new ArrayList<ZonePresetAssignmentHolder>();
		List<ZonePresetAssignmentHolder> devices = new ArrayList<ZonePresetAssignmentHolder>();

		List<Action> actions = button.getActions();

		for (Action action : actions) {
			for (Preset preset : action.getPresets()) {
				//ignore click preset
				if((preset.getName() != null && (preset.getName().equals("Press On") || preset.getName().equals("Press") )) || preset.isSharedScene()){
					for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
						// The same target id is looked up in all four maps; the branches below
						// decide which match is used.
						Zone zone = mZoneMap.get(presetAssignment.getTargetIntegrationId());
						Device desiredDevice = mDeviceMap.get(presetAssignment.getTargetIntegrationId());
						ShadeGroup sg = mShadeGroupMap.get(presetAssignment.getTargetIntegrationId());
						Area area = mAreaMap.get(presetAssignment.getTargetIntegrationId());
						List<Scene> scenes = null;

						// When an id is both a shade group and an area, the shade group's scenes
						// are used.
						if (sg != null) {
							scenes = sg.getScenes();
						} else if (area != null) {
							scenes = area.getScenes();
						}
						// A scene assignment is expanded into the scene's own assignments when
						// scenes were found, otherwise kept as is when the target is a device;
						// with neither it is dropped, even if the id is also a zone.
						if (presetAssignment.getAssignmentType() == AssignmentTypes.GOTO_SCENE) {

							if (scenes != null) {
								// Every scene with this number contributes, not only the first,
								// unlike the private hasSomeLevel, which stops at the first match.
								int sceneNumber = presetAssignment.getNumber();
								for (Scene scene : scenes) {
									if (sceneNumber == scene.getSceneNumber() && null != scene.getPresets()) {
										for (Preset imbPreset : scene.getPresets()) {
											for (PresetAssignment imbPreAssignment : imbPreset.getPresetAssignments()) {
												// Only level, lift-and-tilt and nested scene
												// assignments are kept, and only when their target
												// is a registered zone; a nested scene assignment is
												// not expanded further.
												if (imbPreAssignment.getAssignmentType() == AssignmentTypes.GOTO_LEVEL
														|| imbPreAssignment.getAssignmentType() == AssignmentTypes.GOTO_LIFT_AND_TILT
														|| imbPreAssignment.getAssignmentType() == AssignmentTypes.GOTO_SCENE) {
													Zone imbZone = mZoneMap.get(imbPreAssignment.getTargetIntegrationId());
													if (imbZone == null) {
														continue;
													}
													ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
													holder.setPresetAssignment(imbPreAssignment);
													holder.setDradalorDO(imbZone);
													zones.add(holder);
													// A later assignment to the same target replaces the
													// map entry, but the zones list keeps a holder for
													// each one.
													mPresetAssignmentMap.put(imbPreAssignment.getTargetIntegrationId(), imbPreAssignment);
													if (imbZone.getUIType() == UiTypes.VENETIAN || imbZone.getUIType() == UiTypes.HORIZONAL_SHEER) {
														mIntegrationIdLevelMap.put(imbPreAssignment.getTargetIntegrationId(), imbPreAssignment.getLevel() + "," + imbPreAssignment.getTilt());
													} else {
														mIntegrationIdLevelMap.put(imbPreAssignment.getTargetIntegrationId(), String.valueOf(imbPreAssignment.getLevel()));
													}
												}
											}
										}
									}

								}
							} else if (desiredDevice != null) {

								ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
								holder.setPresetAssignment(presetAssignment);
								holder.setDradalorDO(desiredDevice);
								devices.add(holder);
								mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);
							}

						} else if (zone != null) {

							ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
							holder.setPresetAssignment(presetAssignment);
							holder.setDradalorDO(zone);
							zones.add(holder);
							mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);

							if (zone.getUIType() == UiTypes.VENETIAN || zone.getUIType() == UiTypes.HORIZONAL_SHEER) {
								mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment.getLevel() + "," + presetAssignment.getTilt());
							} else {
								mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), String.valueOf(presetAssignment.getLevel()));
							}
						}
					}
				}
				
			}
		}
		// Always put the scene in last!
		zones.addAll(devices);
		return zones;
	}

	/**
	 * Status Buttons can be turned on or off individually.
	 * <li>If this button is a light level it turns off or on only the individual lights
	 * <li>If this button is a shade level it turns off or on only the individual shades
	 * <li>If this button is a scene then it can turn off or turn on only the level that was selected
	 * <br/><br/>
	 * If the button is set to a zero value it is considered off
	 * <br/><br/>
	 * If the level is over zero then it is considered on
	 * <br/><br/>
	 * If the scene does not affect the current level it is left as null
	 * 
	 * @param button The current button
	 * @param isLightLevel If it's a light button roller, this is true, if it's a shade then it should be false
	 * @return
	 * @see com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes
	 */
	public Boolean hasSomeLevel(Button button, boolean isLightLevel) {
		// Three-valued result: true as soon as any relevant level is 1 to 100, false if only zero
		// levels were seen, null if no relevant assignment was found.
		Boolean hasSomeLevel = null;

		if (button != null && button.getActions() != null) {
			for (Action action : button.getActions()) {
				if (action.getPresets() != null) {
					for (Preset preset : action.getPresets()) {
						if (preset.getPresetAssignments() != null) {
							for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
								Integer targetIntegrationId = presetAssignment.getTargetIntegrationId();
								// Ids in neither the zone map nor the shade-group map, such as
								// devices and areas, count as lights.
								Boolean isALightPreset = !(isShadeOrShadeGroup(targetIntegrationId));

								// if it's a scene
								if (presetAssignment.getAssignmentType() == AssignmentTypes.GOTO_SCENE) {
									List<Scene> scenes = null;

									// Area scenes are checked before shade groups, and shade-group
									// scenes are read only for a shade query.
									if (mAreaMap.containsKey(targetIntegrationId)) {
										scenes = mAreaMap.get(targetIntegrationId).getScenes();

									} else if (!isLightLevel && mShadeGroupMap.containsKey(targetIntegrationId)) {
										scenes = mShadeGroupMap.get(targetIntegrationId).getScenes();
									}

									if (null != scenes) {
										Boolean sceneHasSomeLevel = hasSomeLevel(scenes, presetAssignment.getNumber(), isLightLevel);

										// A true from the scene returns at once; a null or false
										// replaces the running value, so a later scene's null can
										// replace an earlier false.
										if (null != sceneHasSomeLevel && true == sceneHasSomeLevel) {
											return true;
										} else {
											// null or false
											hasSomeLevel = sceneHasSomeLevel;
										}
									}

								} else if (isLightLevel == isALightPreset) {
									// we can modify the lights if this is a normal light preset (not a "on" scene)
									// checking if this preset has a non zero value (this should be a 1-100 value, but just in case I do less 100)
									if (presetAssignment.getLevel() < 101 && presetAssignment.getLevel() > 0) {
										return true;

									} else if (presetAssignment.getLevel() == 0) {
										hasSomeLevel = false;
									}
								}
							}
						}
					}
				}
			}
		}

		return hasSomeLevel;
	}

	/**
	 * See {@link #hasSomeLevel(Button, boolean)}
	 * 
	 * @param scenes
	 * @param sceneNumber
	 * @param isLightLevel true if it's a light level, false if shade level
	 * @return
	 */
	private Boolean hasSomeLevel(List<Scene> scenes, Integer sceneNumber, boolean isLightLevel) {
		Boolean hasSomeLevel = null;

		if (null != scenes) {
			// get the matching scenes
			for (Scene scene : scenes) {
				// Scene numbers are compared as ints; a scene with another number is skipped.
				if (scene.getSceneNumber() != sceneNumber.intValue()) {
					continue;
				}

				if (null != scene.getPresets()) {
					// See if any of the shades are there
					for (Preset p : scene.getPresets()) {
						if (null != p.getPresetAssignments()) {
							for (PresetAssignment pa : p.getPresetAssignments()) {
								// When isLightLevel is true this keeps non-shade targets, and when
								// it is false it keeps shades and shade groups.
								if (isLightLevel != isShadeOrShadeGroup(pa.getTargetIntegrationId())) {
									if (pa.getLevel() > 0 && pa.getLevel() < 101) {
										return true;
									} else if (pa.getLevel() == 0) {
										hasSomeLevel = false;
									}
								}
							}
						}
					}
				}

				// only the first scene with a matching number is considered
				return hasSomeLevel;
			}
		}

		return hasSomeLevel;
	}

	/** Warning! This only works for HWI devices, not QS devices. */
	private List<ZonePresetAssignmentHolder> getHWIDevicesControlledByButton(Button button) {
		// No null check on the button here, unlike the QS path.
		clearPresetLevelMap();

		List<ZonePresetAssignmentHolder> zones = new ArrayList<ZonePresetAssignmentHolder>();
		List<Action> actions = button.getActions();

		for (Action action : actions) {
			for (Preset preset : action.getPresets()) {
				for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {

					// Each assignment scans every registered zone and matches the zone number, not
					// the map key, so every non-null zone in the map is cast to HWIZone.
					for (Zone zone : mZoneMap.values()) {
						if (zone != null && ((HWIZone) zone).getZoneNum() == presetAssignment.getTargetIntegrationId().intValue()) {
							ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
							holder.setPresetAssignment(presetAssignment);
							holder.setDradalorDO(zone);
							zones.add(holder);
							mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);
							// Only the plain level is stored here, never tilt.
							mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), String.valueOf(presetAssignment.getLevel()));
						}
					}
				}
			}
		}

		return zones;
	}

	/**
	 * Copies the edited fields from the given assignment onto the assignment recorded for the same
	 * target id. A device query must already have recorded that id, because the lookup result is
	 * dereferenced.
	 */
	public void updatePAs(PresetAssignment presetAssignment) {
		if (presetAssignment != null) {
			PresetAssignment objPresetAssignment = mPresetAssignmentMap.get(presetAssignment.getTargetIntegrationId());
			// Classifies by the recorded assignment's id; an id in both maps counts as a device.
			int isDeviceOrZone = checkIfDeviceOrZone(objPresetAssignment.getTargetIntegrationId());

			// For a device scene only the scene number and delay change; level and fade are left
			// as they were.
			if (isDeviceOrZone == DradalorConstant.DEVICE_COMMAND) { // for device (scene)
				objPresetAssignment.setNumber(presetAssignment.getNumber());
				objPresetAssignment.setDelay(presetAssignment.getDelay());

			} else if (isDeviceOrZone == DradalorConstant.ZONE_COMMAND) { // for zone (lights/shade etc)
				Zone zoneObj = mZoneMap.get(presetAssignment.getTargetIntegrationId());
				// Lift-and-tilt zones take level, tilt and delay; fade is not copied for them.
				if (zoneObj.getUIType() == UiTypes.VENETIAN || zoneObj.getUIType() == UiTypes.HORIZONAL_SHEER) {
					objPresetAssignment.setLevel(presetAssignment.getLevel());
					objPresetAssignment.setTilt(presetAssignment.getTilt());
					objPresetAssignment.setDelay(presetAssignment.getDelay());
				} else {
					objPresetAssignment.setLevel(presetAssignment.getLevel());
					// Fade is copied only for dimmed zones; switched zones and other types keep
					// theirs.
					if (zoneObj.getUIType() == UiTypes.DIMMED) {
						objPresetAssignment.setFade(presetAssignment.getFade());
					}
					objPresetAssignment.setDelay(presetAssignment.getDelay());
				}
			}
			// Runs after the copy, so the shared presets receive the new values; an id that is
			// neither device nor zone skips the copy but still reaches this step.
			Preset preset = (Preset) objPresetAssignment.getParent();
			
			if (preset.isMultipleUsage() && preset.isSharedScene()) {
				updateAllSharedPresets(preset);
			}
		}
	}

	/**
	 * Only the level text is cleared; the recorded assignments stay.
	 */
	private void clearPresetLevelMap() {
		mIntegrationIdLevelMap.clear();
	}

	/**
	 * A second zone with the same id replaces the first.
	 */
	public void addToLevelEditingZone(int zoneIntegrationId, Zone zone) {
		mZoneMap.put(zoneIntegrationId, zone);
	}

	public void addShadeGroupToMap(Integer shadeIntegrationId, ShadeGroup shades) {
		mShadeGroupMap.put(shadeIntegrationId, shades);
	}

	/**
	 * @param sharedSceneNumber
	 * @param preset
	 */
	public void addPresetToSharedSceneMap(int sharedSceneNumber, Preset preset) {
		// The list is created on first use for a number, and later presets are appended,
		// duplicates included.
		List<Preset> presetList = mPresetMap.get(sharedSceneNumber);
		if (presetList == null) {
			presetList = new ArrayList<Preset>();
			presetList.add(preset);
			mPresetMap.put(sharedSceneNumber, presetList);

		} else {
			presetList.add(preset);
		}
	}

	/**
	 * Clears only the lookup maps; the recorded assignments, level text, area hierarchy, category
	 * lists and current area are left as they are.
	 */
	public void clearLevelEditingMap() {
		mZoneMap.clear();
		mDeviceMap.clear();
		mShadeGroupMap.clear();
		mPresetMap.clear();
		mAreaMap.clear();
	}

	public void addToAreaMap(Area area) {
		// Keyed by the area's own integration id, not a separate argument.
		mAreaMap.put(area.getIntegrationId(), area);
	}

	public void addToDeviceMap(int deviceIntegrationId, Device device) {
		mDeviceMap.put(deviceIntegrationId, device);
	}

	/**
	 * Checks to see if this is a zone or device
	 * 
	 * @param deviceOrZoneIntegrationId
	 * @return 1 if device, 2 for zone, 0 if unknown
	 */
	public int checkIfDeviceOrZone(int deviceOrZoneIntegrationId) {
		// Returns 0 when the id is in neither map.
		int retVal = 0;
		// The device map is checked first, so an id held in both maps is reported as a device.
		if (mDeviceMap.containsKey(Integer.valueOf(deviceOrZoneIntegrationId))) {
			retVal = DradalorConstant.DEVICE_COMMAND;
		} else if (mZoneMap.containsKey(Integer.valueOf(deviceOrZoneIntegrationId))) {
			retVal = DradalorConstant.ZONE_COMMAND;
		}
		return retVal;
	}

	/**
	 * Returns true at the first holder whose assignment belongs to a shared-scene preset or
	 * targets an area; an empty list gives false.
	 */
	public boolean cannotBuildDueToSpecialProgramming(List<ZonePresetAssignmentHolder> zonePresetAssignmentList) {
		boolean retVal = false;
		for (int indexer = 0; indexer < zonePresetAssignmentList.size(); indexer++) {
			PresetAssignment pa = zonePresetAssignmentList.get(indexer).getPresetAssignment();
			Preset parentPreset = (Preset) pa.getParent();
			if (parentPreset.isSharedScene()) {
				retVal = true;
				break;
			}
			// Uses the project lookup rather than the local maps, so areas never added through
			// addToAreaMap still count.
			DradalorDomainObject ldo = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
			if (ldo != null && ldo.getObjectType() == DradalorObjectType.Area) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * TODO: do we need to update all the presets shared scene if the target_IntegrationIds are the same
	 * 
	 * @param preset
	 */
	private void updateAllSharedPresets(Preset preset) {
		// Copies all five fields to each assignment with a matching target id in every preset
		// under the same shared scene number, which includes the edited preset itself if it was
		// registered.
		List<Preset> sharedPresetList = mPresetMap.get(preset.getSharedSceneNumber());
		for (Preset sharedPreset : sharedPresetList) {
			for (PresetAssignment sharedPresetAssignment : sharedPreset.getPresetAssignments()) {
				for (PresetAssignment newPresetAssignment : preset.getPresetAssignments()) {
					// Integer.equals compares the boxed values, where == would compare object
					// identity.
					if (sharedPresetAssignment.getTargetIntegrationId().equals(newPresetAssignment.getTargetIntegrationId())) {
						sharedPresetAssignment.setFade(newPresetAssignment.getFade());
						sharedPresetAssignment.setDelay(newPresetAssignment.getDelay());
						sharedPresetAssignment.setLevel(newPresetAssignment.getLevel());
						sharedPresetAssignment.setTilt(newPresetAssignment.getTilt());
						sharedPresetAssignment.setNumber(newPresetAssignment.getNumber());
					}
				}
			}
		}
	}

	/**
	 * The zone must be registered, since the result of the lookup is dereferenced.
	 */
	public boolean getIfZoneHasLiftAndTilt(Integer targetIntegrationId) {
		boolean retVal = false;
		Zone zoneObj = mZoneMap.get(targetIntegrationId);
		if (zoneObj.getUIType() == UiTypes.VENETIAN || zoneObj.getUIType() == UiTypes.HORIZONAL_SHEER) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Checks to see if this picos targets affect the lights or shades of this design
	 * 
	 * @param pico This is the selected pico device
	 * @return 0 = neither lights nor shades, 1 = just lights, 2 = just shades, 3 = both
	 */
	public int getControlsLightsShadesOrBoth(Device pico) {
		// Once both it never changes, and a light after shades (or shades after a light) moves it
		// to both.
		int picoType = DradalorConstant.EMPTY_PICO;
		// Assignments with a null target are skipped, and area and device targets count as lights;
		// a pico whose buttons have no assignments returns EMPTY_PICO.
		for (Button b : pico.getButtons()) {
			if (b.getActions() != null) {
				for (Action a : b.getActions()) {
					if (a.getPresets() != null) {
						for (Preset p : a.getPresets()) {
							if (p.getPresetAssignments() != null) {
								for (PresetAssignment pa : p.getPresetAssignments()) {
									if (pa.getTargetIntegrationId() != null) {
										// It's not possible to drill down to see what areas the button affects because we don't know if this presetassignment is a scene
										if (isShadeOrShadeGroup(pa.getTargetIntegrationId())) {
											if (picoType == DradalorConstant.LIGHT_PICO) {
												picoType = DradalorConstant.BOTH_PICO;
											} else if (picoType != DradalorConstant.BOTH_PICO) {
												picoType = DradalorConstant.SHADE_PICO;
											}
										} else {
											if (picoType == DradalorConstant.SHADE_PICO) {
												picoType = DradalorConstant.BOTH_PICO;
											} else if (picoType != DradalorConstant.BOTH_PICO) {
												picoType = DradalorConstant.LIGHT_PICO;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return picoType;
	}

	/**
	 * The zone map is checked first, so an id that is a non-shade zone is not a shade even when it
	 * is also a shade group; an id in neither map is not a shade.
	 */
	private boolean isShadeOrShadeGroup(int iId) {
		boolean bRet = false;
		if (mZoneMap.get(iId) != null) {
			UiTypes type = mZoneMap.get(iId).getUIType();
			bRet = (type == UiTypes.SHADE || type == UiTypes.VENETIAN || type == UiTypes.HORIZONAL_SHEER);
		} else if (mShadeGroupMap.get(iId) != null) {
			bRet = true;
		}

		return bRet;
	}

	public Area getCurrentArea() {
		return mCurrentArea;
	}

	public void setCurrentArea(Area area) {
		mCurrentArea = area;
	}

	/**
	 * Builds the list of areas that getAllRequiredChildren filters against, from each holder's
	 * zone or device.
	 */
	private DradalorDOList<Area> findAreaHierarchy(List<ZonePresetAssignmentHolder> zoneList) {
		DradalorDOList<Area> zoneHierarchy = new DradalorDOList<Area>();

		for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : zoneList) {
			DradalorDomainObject ldo = zonePresetAssignmentHolder.getDradalorDO();
			// Walks up from the zone's parent area (a device's is its device group's parent) and
			// stops at the area whose grandparent is the Project, collecting each area on the way once.
			Area horizontalArea = (Area) (ldo.getObjectType() == DradalorObjectType.Device ? ldo.getParent().getParent() : ldo.getParent());

			// Example: for area A under B under C under Project, A's grandparent C is not the
			// Project, so A is added and the walk moves to B; B's grandparent is the Project, so
			// the loop ends and B is added; C is never collected.
			if (!(horizontalArea.getParent().getParent() instanceof Project)) {
				while (!(horizontalArea.getParent().getParent() instanceof Project)) {
					if (!zoneHierarchy.contains(horizontalArea) && horizontalArea.getObjectType() == DradalorObjectType.Area) {
						zoneHierarchy.add(horizontalArea);
					}
					horizontalArea = (Area) horizontalArea.getParent();
				}
				// The contains checks keep each area in the list once, even when many holders
				// share it.
				if (!zoneHierarchy.contains(horizontalArea)) {
					zoneHierarchy.add(horizontalArea);
				}
			} else {
				if (!zoneHierarchy.contains(horizontalArea)) {
					zoneHierarchy.add(horizontalArea);
				}
			}
		}
		return zoneHierarchy;
	}

	/**
	 * Sorts holders into lights (switched or dimmed), shades (shade, venetian, horizontal sheer),
	 * fans and device scenes; zones of any other UI type go into no list.
	 */
	private void findChildCollections(List<ZonePresetAssignmentHolder> zoneList) {
		mLightsPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
		mShadesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
		mScenesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
		mFansPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();

		for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : zoneList) {
			DradalorDomainObject ldo = zonePresetAssignmentHolder.getDradalorDO();
			if (ldo.getObjectType() == DradalorObjectType.Zone) {
				Zone zone = (Zone) zonePresetAssignmentHolder.getDradalorDO();

				if (zone.getUIType() == UiTypes.SWITCHED || zone.getUIType() == UiTypes.DIMMED) {
					// contains relies on the holder's equality, so a holder repeated in the input
					// is added once.
					if (!mLightsPresetAssignmentHolder.contains(zonePresetAssignmentHolder)) {
						mLightsPresetAssignmentHolder.add(zonePresetAssignmentHolder);
					}
				} else if (zone.getUIType() == UiTypes.SHADE || zone.getUIType() == UiTypes.VENETIAN || zone.getUIType() == UiTypes.HORIZONAL_SHEER) {
					if (!mShadesPresetAssignmentHolder.contains(zonePresetAssignmentHolder)) {
						mShadesPresetAssignmentHolder.add(zonePresetAssignmentHolder);
					}
				} else if ((zone.getUIType() == UiTypes.FAN || zone.getUIType() == UiTypes.SWITCHED_FAN)) {
					if (!mFansPresetAssignmentHolder.contains(zonePresetAssignmentHolder)) {
						mFansPresetAssignmentHolder.add(zonePresetAssignmentHolder);
					}
				}
			} else if (ldo.getObjectType() == DradalorObjectType.Device) {
				if (!mScenesPresetAssignmentHolder.contains(zonePresetAssignmentHolder)) {
					mScenesPresetAssignmentHolder.add(zonePresetAssignmentHolder);
				}
			}
		}
	}

	/**
	 * Returns the given area's direct child areas that appear in the hierarchy built by
	 * setUpAreas, each once.
	 */
	public DradalorDOList<Area> getAllRequiredChildren(Area area) {
		DradalorDOList<Area> requiredChildren = new DradalorDOList<Area>();
		for (Area ar : area.getAreas()) {
			if (mAreaHierarchyCollection.contains(ar)) {
				if (!requiredChildren.contains(ar)) {
					requiredChildren.add(ar);
				}
			}
		}
		return requiredChildren;
	}

	/**
	 * For a whole-home area a category's full list is returned; otherwise only holders whose
	 * target is in the current area's matching list, or whose device's group belongs to the area,
	 * are kept.
	 */
	public List<ZonePresetAssignmentHolder> getRequiredTypes(TweakingDetailCategory selectedCategory) {
		List<ZonePresetAssignmentHolder> requiredTypesCollection = new ArrayList<ZonePresetAssignmentHolder>();

		switch (selectedCategory) {
		case LIGHTS:
			if (mCurrentArea.isWholeHome()) {
				requiredTypesCollection.addAll(mLightsPresetAssignmentHolder);
			} else {
				for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : mLightsPresetAssignmentHolder) {
					Zone zone = (Zone) zonePresetAssignmentHolder.getDradalorDO();
					if (mCurrentArea.getLights().contains(zone)) {
						requiredTypesCollection.add(zonePresetAssignmentHolder);
					}
				}
			}
			break;

		case SHADES:
			if (mCurrentArea.isWholeHome()) {
				requiredTypesCollection.addAll(mShadesPresetAssignmentHolder);
			} else {
				for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : mShadesPresetAssignmentHolder) {
					Zone zone = (Zone) zonePresetAssignmentHolder.getDradalorDO();
					if (mCurrentArea.getShades().contains(zone)) {
						requiredTypesCollection.add(zonePresetAssignmentHolder);
					}
				}
			}
			break;

		case SCENES:
			if (mCurrentArea.isWholeHome()) {
				requiredTypesCollection.addAll(mScenesPresetAssignmentHolder);
			} else {
				for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : mScenesPresetAssignmentHolder) {
					// Scene holders are built from devices in findChildCollections; a device
					// belongs to the area through its device group.
					Device device = (Device) zonePresetAssignmentHolder.getDradalorDO();
					if (mCurrentArea.getDeviceGroups().contains(device.getParent())) {
						requiredTypesCollection.add(zonePresetAssignmentHolder);
					}
				}
			}
			break;

		case FANS:
			if (mCurrentArea.isWholeHome()) {
				requiredTypesCollection.addAll(mFansPresetAssignmentHolder);
			} else {
				for (ZonePresetAssignmentHolder zonePresetAssignmentHolder : mFansPresetAssignmentHolder) {
					Zone fan = (Zone) zonePresetAssignmentHolder.getDradalorDO();
					if (mCurrentArea.getFans().contains(fan)) {
						requiredTypesCollection.add(zonePresetAssignmentHolder);
					}
				}
			}
			break;

		default:
			// Each recursive call builds a new list, so the addAll calls leave the category fields
			// unchanged; the merged order is lights, shades, scenes, fans.
			requiredTypesCollection = getRequiredTypes(TweakingDetailCategory.LIGHTS);
			requiredTypesCollection.addAll(getRequiredTypes(TweakingDetailCategory.SHADES));
			requiredTypesCollection.addAll(getRequiredTypes(TweakingDetailCategory.SCENES));
			requiredTypesCollection.addAll(getRequiredTypes(TweakingDetailCategory.FANS));
		}

		return requiredTypesCollection;
	}

	public void setUpAreas(Button button) {
		// Also rebuilds the level text and recorded assignments as a side effect, since it runs a
		// full device query.
		List<ZonePresetAssignmentHolder> holderList = LevelEditingManager.getInstance().getDevicesControlledByButton(button);

		// Both collections are rebuilt from the same holder list, so the hierarchy and category
		// lists always describe the same button.
		mAreaHierarchyCollection = findAreaHierarchy(holderList);
		findChildCollections(holderList);
	}

	/**
	 * Only assignments whose target is a registered device, shade group or zone are marked; area
	 * targets are skipped.
	 */
	public void setDomainObjectsAsTweakable(ArrayList<PresetAssignment> presetAssignments) {
		for (PresetAssignment preAssignmentObj : presetAssignments) {
			if (mDeviceMap.get(preAssignmentObj.getTargetIntegrationId()) != null ||
					mShadeGroupMap.get(preAssignmentObj.getTargetIntegrationId()) != null ||
					mZoneMap.get(preAssignmentObj.getTargetIntegrationId()) != null) {
				setDomainObjectTweakable(preAssignmentObj);
			}
		}
	}
	/**
	 * Walks assignment to preset to action to owner; only a button owner marks itself and its
	 * parent device, other owners leave everything unchanged.
	 */
	private void setDomainObjectTweakable(PresetAssignment preAssignmentObj) {
		Preset presetObj = (Preset) preAssignmentObj.getParent();
		Action actionObj = (Action) presetObj.getParent();
		DradalorDomainObject dradalorDO = actionObj.getParent();
		if (dradalorDO.getObjectType() == DradalorObjectType.Button) {
			Button buttonObj = (Button) dradalorDO;
			buttonObj.setIsButtonTweakable(true);

			Device deviceObj = (Device) buttonObj.getParent();
			deviceObj.setIsDeviceTweakable(true);
		}
	}

	/**
	 * Loaded only when getInstance first reads INSTANCE, which delays creating the manager until
	 * it is needed.
	 */
	private static class SingletonHolder {
		private static final LevelEditingManager INSTANCE = new LevelEditingManager();
	}
}
