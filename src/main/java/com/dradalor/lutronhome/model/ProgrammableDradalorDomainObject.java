/*
 * Base for domain objects that own a list of actions, each holding presets whose assignments
 * target other objects by integration ID. getProgrammablePreset picks one representative preset.
 * The light, shade, fan and misc-zone getters resolve that preset's targets through the Project
 * singleton's integration-ID map and keep only zones of matching UI types. The count methods
 * return a list's size or, given an area, count the zones whose area lies within that area below
 * the root. cannotBuildDueToSpecialProgramming scans every preset of every action for shared
 * scenes or area targets.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgrammableDradalorDomainObject extends DradalorDomainObject {


    /**
     * Live list: getActions returns it directly and addAction appends in call order, and that
     * order decides which preset getProgrammablePreset picks.
     */
    protected List<Action> mActions = new ArrayList<>();


    public ProgrammableDradalorDomainObject(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
    }

    public abstract boolean canBuild();

    /**
     * Searches in two passes and returns null for a null or empty action list or when nothing
     * matches. The first pass walks actions in order and, within each action, stops at the first
     * preset named "Press On" or "Press" or marked as a shared scene. The second pass falls back
     * to the first preset of the first press action that has any presets.
     */
    public Preset getProgrammablePreset() {
        if (mActions == null || mActions.size() == 0)
            return null;

        // Prefer a "Press On"/"Press" preset or a shared scene; an empty "Press On"/"Press"
        // action gets a "Press On" preset created for it
        for (Action a : mActions) {
            // An empty action named "Press On" or "Press" gets a new "Press On" preset appended
            // and returned, so this getter changes the action. On later calls that preset is found
            // by its name instead of being created again.
            if (a.getPresets().size() == 0 &&
                    a.getName() != null &&
                    (a.getName().equals("Press On") || a.getName().equals("Press"))) {
                Preset preset = new Preset(null, "Press On");
                a.getPresets().add(preset);
                return preset;
            }
            for (Preset preset : a.getPresets()) {
                if ((preset.getName() != null && (preset.getName().equals("Press On") || preset.getName().equals("Press"))) || preset.isSharedScene()) {
                    return preset;
                }
            }
        }
        for (Action a : mActions) {

            // Example: with actions [Press holding presets A and B], where neither name matches
            // and neither is a shared scene, the first pass finds nothing. This pass then returns
            // A if isPressAction is true for that action.
            if (a.isPressAction() && a.getPresets().size() > 0) {
                return a.getPresets().get(0);
            }
        }

        return null;
    }

    /**
     * Each target is looked up by integration ID. Unknown IDs give null and fail the instanceof
     * test, non-zone targets are skipped, and only SWITCHED and DIMMED zones are kept. A zone
     * assigned twice appears twice, and the list is empty when no preset is found.
     */
    public List<Zone> getLights() {
        List<Zone> mLightsList = new ArrayList<>();
        Preset preset = getProgrammablePreset();
        if (preset != null && preset.getPresetAssignments() != null) {
            for (PresetAssignment pa : preset.getPresetAssignments()) {

                DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
                if (obj instanceof Zone) {
                    switch (((Zone) obj).getUIType()) {
                        case SWITCHED:
                        case DIMMED:
                            mLightsList.add((Zone) obj);
                            break;
                        default:
                            break;

                    }
                }
            }
        }

        return mLightsList;
    }

    public int getNumberOfLights() {
        return getNumberOfLights(null);
    }

    /**
     * With an area, each light's area chain is walked upward until the project root, counting the
     * light once if the given area is met on the way. The root itself is never compared, so
     * passing the root area counts 0. Example: a light in Kitchen under Floor 1 under the root
     * counts for Kitchen and for Floor 1 but not for a sibling area.
     */
    public int getNumberOfLights(Area area) {
        if (area != null) {
            int numLights = 0;

            for (Zone z : getLights()) {
                Area tmp = z.getArea();
                try {
                    // getRootArea throws when the project has no areas; the count gathered so far
                    // is then returned.
                    while (tmp != Project.getInstance().getRootArea()) {
                        if (tmp == area) {
                            numLights++;
                            break;
                        }

                        tmp = (Area) tmp.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    e.printStackTrace();
                    return numLights;
                }
            }
            return numLights;
        } else
            return getLights().size();
    }

    /**
     * Same lookup as getLights, keeping SHADE, MOTOR, HORIZONAL_SHEER and VENETIAN zones.
     */
    public List<Zone> getShades() {
        List<Zone> mShadesList = new ArrayList<>();
        Preset preset = getProgrammablePreset();
        if (preset != null && preset.getPresetAssignments() != null) {
            for (PresetAssignment pa : preset.getPresetAssignments()) {

                DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
                if (obj instanceof Zone) {
                    switch (((Zone) obj).getUIType()) {
                        case SHADE:
                        case MOTOR:
                        case HORIZONAL_SHEER:
                        case VENETIAN:
                            mShadesList.add((Zone) obj);
                            break;
                        default:
                            break;

                    }
                }
            }
        }

        return mShadesList;
    }

    public int getNumberOfShades() {
        return getNumberOfShades(null);
    }

    /**
     * Counted within an area by the same parent-chain walk as getNumberOfLights.
     */
    public int getNumberOfShades(Area area) {
        if (area != null) {
            int numShades = 0;

            for (Zone z : getShades()) {
                Area tmp = z.getArea();
                try {
                    while (tmp != Project.getInstance().getRootArea()) {
                        if (tmp == area) {
                            numShades++;
                            break;
                        }

                        tmp = (Area) tmp.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    e.printStackTrace();
                    return numShades;
                }
            }
            return numShades;
        } else
            return getShades().size();
    }

    /**
     * Same lookup as getLights, keeping SWITCHED_FAN and FAN zones.
     */
    public List<Zone> getFans() {
        List<Zone> mFansList = new ArrayList<>();
        Preset preset = getProgrammablePreset();
        if (preset != null && preset.getPresetAssignments() != null) {
            for (PresetAssignment pa : preset.getPresetAssignments()) {

                DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
                if (obj instanceof Zone) {
                    switch (((Zone) obj).getUIType()) {
                        case SWITCHED_FAN:
                        case FAN:
                            mFansList.add((Zone) obj);
                            break;
                        default:
                            break;

                    }
                }
            }
        }

        return mFansList;
    }

    public int getNumberOfFans() {
        return getNumberOfFans(null);
    }

    public int getNumberOfFans(Area area) {
        if (area != null) {
            int numFans = 0;

            for (Zone z : getFans()) {
                Area tmp = z.getArea();
                try {
                    while (tmp != Project.getInstance().getRootArea()) {
                        if (tmp == area) {
                            numFans++;
                            break;
                        }

                        tmp = (Area) tmp.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    e.printStackTrace();
                    return numFans;
                }
            }
            return numFans;
        } else
            return getFans().size();
    }

    /**
     * Same lookup as getLights, keeping only zones whose UI type is MISC_SWITCHED.
     */
    public List<Zone> getMiscZones() {
        List<Zone> mMiscZoneList = new ArrayList<>();
        Preset preset = getProgrammablePreset();
        if (preset != null && preset.getPresetAssignments() != null) {
            for (PresetAssignment pa : preset.getPresetAssignments()) {

                DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
                if (obj instanceof Zone) {


                    if (((Zone) obj).getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED) {
                        mMiscZoneList.add((Zone) obj);
                    }


                }
            }
        }

        return mMiscZoneList;
    }

    public int getNumberOfMiscZones() {
        return getNumberOfMiscZones(null);
    }

    public int getNumberOfMiscZones(Area area) {
        if (area != null) {
            int numMisc = 0;

            for (Zone z : getMiscZones()) {
                Area tmp = z.getArea();
                try {
                    while (tmp != Project.getInstance().getRootArea()) {
                        if (tmp == area) {
                            numMisc++;
                            break;
                        }

                        tmp = (Area) tmp.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    e.printStackTrace();
                    return numMisc;
                }
            }
            return numMisc;
        } else
            return getMiscZones().size();
    }

    public List<Action> getActions() {
        return mActions;
    }

    public void addAction(Action action) {
        mActions.add(action);
    }

    // a shared scene or a preset assigned to an area in any action means this can't be built
    public boolean cannotBuildDueToSpecialProgramming() {
        // The result stays true once set. Each break leaves only the innermost loop, so scanning
        // continues but cannot reset the result. Targets missing from the integration-ID map are
        // ignored, and an area target counts the same as a shared scene.
        boolean cannotBuild = false;
        for (Action a : mActions) {
            for (Preset p : a.getPresets()) {
                if (p.isSharedScene()) {
                    cannotBuild = true;
                    break;
                }

                for (PresetAssignment pa : p.getPresetAssignments()) {
                    DradalorDomainObject dradalorDomainObject = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
                    if (dradalorDomainObject != null) {
                        if (dradalorDomainObject.getObjectType() == DradalorObjectType.Area) {
                            cannotBuild = true;
                            break;
                        }
                    }
                }
            }
        }

        return cannotBuild;
    }
}
