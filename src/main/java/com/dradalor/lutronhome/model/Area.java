/*
 * Models one node of an area tree whose zone, device-group and HVAC contents are read differently
 * depending on whether the node is a leaf. A leaf area keeps its own lists, filled through the add
 * methods and sorted by zone UI type. A non-leaf area answers the same getters by walking its
 * child areas recursively and merging their results. The leaf flag defaults to true, so it must be
 * set before the getters and addHvac give aggregated results. Zones, devices and shade groups are
 * also registered with the Project singleton as they are added, and the keypad-group count is
 * cached until device groups change.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains information about an each area in the Dradalor Setup.Object
 * contains list of zones(light and shades), device groups, HVAC, scenes and
 * sub areas. Some area doesn't have these information and object holds only
 * HVAC and scenes list.
 *
 */
public class Area extends DradalorDomainObject {

    private Integer mIntegrationId;
    /**
     * Marks the cached keypad-group count as stale; a real count is never negative, so -1 cannot
     * clash with a computed value.
     */
    private static final int NEEDS_CALCULATION = -1;
    private boolean mWholeHome = false;

    private DradalorDOList<Area> mAreas = new DradalorDOList<Area>();
    private DradalorDOList<Zone> mLights = new DradalorDOList<Zone>();
    private DradalorDOList<Zone> mShades = new DradalorDOList<Zone>();
    private DradalorDOList<Zone> mFans = new DradalorDOList<Zone>();
    private DradalorDOList<Zone> mMiscZones = new DradalorDOList<Zone>();
    private DradalorDOList<DeviceGroup> mDeviceGroups = new DradalorDOList<DeviceGroup>();
    private DradalorDOList<Zone> mShadeGroups = new DradalorDOList<Zone>();
    private DradalorDOList<HVAC> mHvacs = new DradalorDOList<HVAC>();
    /**
     * Stays null until addScene or setScenes runs, so getScenes can return null.
     */
    private List<Scene> mScenes;

    /**
     * Lazily filled by getNumberOfDeviceGroupsWithKeypads and reset to the sentinel by
     * addDeviceGroup.
     */
    private int mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;

    //Returns true when area doesn't have child areas
    //Returns false when area has child areas
    //After parsing the project file, this value is updated accordingly
    //if area doesn't have child area, LeafArea=true else LeafArea=false
    protected boolean mLeafArea = true;

    /**
     * Constructor
     *
     * @param parent Parent object of this area
     * @param name   Name of this area
     */
    public Area(DradalorDomainObject parent, String name) {
        super(parent, DradalorObjectType.Area, name);
    }

    /**
     * Returns the bare name, so any text rendering of an area shows only its name.
     */
    @Override
    public String toString() {
        return super.getName();
    }

    public DradalorDOList<Area> getAreas() {
        return mAreas;
    }



    /**
     * Always builds a new list: a leaf gives lights, shades, fans and misc zones in that order,
     * and a non-leaf concatenates its children's results; shade groups are not included.
     */
    public DradalorDOList<Zone> getZones() {

        DradalorDOList<Zone> zones = new DradalorDOList<Zone>();

        if (mLeafArea) {
            zones.addAll(mLights);
            zones.addAll(mShades);
            zones.addAll(mFans);
            zones.addAll(mMiscZones);
        } else {

            for (Area a : mAreas) {
                zones.addAll(a.getZones());
            }
        }
        return zones;
    }


    /**
     * On a leaf this returns the live mLights list, so changes made by the caller alter the area;
     * on a non-leaf it returns a new list merged from the children. The other per-type getters
     * below follow the same pattern.
     */
    public DradalorDOList<Zone> getLights() {

        DradalorDOList lights;

        if (mLeafArea) {
            lights = mLights;
        } else {
            lights = new DradalorDOList<Zone>();

            for (Area a : mAreas) {
                lights.addAll(a.getLights());

            }

        }
        return lights;
    }

    public DradalorDOList<Zone> getShades() {

        DradalorDOList shades;

        if (mLeafArea) {

            shades = mShades;
        } else {

            shades = new DradalorDOList<Zone>();

            for (Area a : mAreas) {
                shades.addAll(a.getShades());
            }

        }

        return shades;
    }

    public DradalorDOList<Zone> getFans() {

        DradalorDOList fans;

        if (mLeafArea) {
            fans = mFans;

        } else {
            fans = new DradalorDOList<Zone>();

            for (Area a : mAreas) {

                fans.addAll(a.getFans());
            }
        }
        return fans;
    }

    public DradalorDOList<Zone> getMiscZones() {
        DradalorDOList misc;

        if (mLeafArea) {
            misc = mMiscZones;
        } else {

            misc = new DradalorDOList<Zone>();

            for (Area a : mAreas) {
                misc.addAll(a.getMiscZones());

            }
        }
        return misc;

    }

    public DradalorDOList<Zone> getShadeGroups() {

        DradalorDOList shadeGroups;

        if (mLeafArea) {
            shadeGroups = mShadeGroups;
        } else {

            shadeGroups = new DradalorDOList<Zone>();

            for (Area a : mAreas) {

                shadeGroups.addAll(a.getShadeGroups());

            }
        }

        return shadeGroups;
    }


    public DradalorDOList<DeviceGroup> getDeviceGroups() {

        DradalorDOList deviceGroups;

        if (mLeafArea) {
            deviceGroups = mDeviceGroups;
        } else {

            deviceGroups = new DradalorDOList<DeviceGroup>();

            for (Area a : mAreas) {

                deviceGroups.addAll(a.getDeviceGroups());

            }
        }

        return deviceGroups;
    }

    /**
     * Unlike the other getters, a non-leaf merges through a HashSet because addHvac pushes the
     * same HVAC into every child; duplicates collapse by HVAC equality, and the result follows set
     * iteration order rather than child order.
     */
    public DradalorDOList<HVAC> getHvacs() {
        DradalorDOList childHvacs;

        if (mLeafArea) {
            childHvacs = mHvacs;
        } else {

            childHvacs = new DradalorDOList<HVAC>();

            Set<HVAC> HvacSet = new HashSet<HVAC>();

            for (Area a : mAreas) {
                HvacSet.addAll(a.getHvacs());
            }

            childHvacs.addAll(HvacSet);

        }

        return childHvacs;
    }

    /**
     * A leaf ignores HVACs with integration id 0 and ones already present; a non-leaf stores
     * nothing itself and forwards the HVAC to every child until it reaches the leaves.
     */
    public void addHvac(HVAC hvac) {
        if (mLeafArea) {
            if (hvac.getIntegrationId() != 0 && !mHvacs.contains(hvac))
                mHvacs.add(hvac);
        } else {

            for (Area child : mAreas)
                child.addHvac(hvac);

        }
    }


    /**
     * Registration with Project happens for every zone, even when its UI type matches no case
     * below and the zone ends up in none of the lists; the leaf flag is not checked here.
     */
    public void addZone(Zone zone) {
        Project.getInstance().addDomainObject(zone, zone.getIntegrationId());

        switch (zone.getUIType()) {
            case DIMMED:
            case SWITCHED:
                mLights.add(zone);
                break;
            case SHADE:
            case VENETIAN:
            case HORIZONAL_SHEER:
            case MOTOR:
                mShades.add(zone);
                break;
            case FAN:
            case SWITCHED_FAN:
                mFans.add(zone);
                break;
            case MISC_SWITCHED:
                mMiscZones.add(zone);
                break;
            default:
                break;
        }
    }

    /**
     * Every device in the group is registered by integration id, and the cached keypad-group count
     * is invalidated so it is recomputed on the next read.
     */
    public void addDeviceGroup(DeviceGroup devicegroup) {
        mDeviceGroups.add(devicegroup);

        for (Device d : devicegroup.getDevices()) {
            Project.getInstance().addDomainObject(d, d.getIntegrationId());
        }

        mNumberOfDeviceGroupsWithKeypads = NEEDS_CALCULATION;
    }

    public void addShadeGroup(ShadeGroup shadegroup) {
        Project.getInstance().addDomainObject(shadegroup, shadegroup.getIntegrationId());
        mShadeGroups.add(shadegroup);
    }
    
    public DradalorObjectType getParentObjectType() {
        return getParent().getObjectType();
    }

    /**
     * True if this area has any shades or shade groups; otherwise children are checked in order
     * and the loop stops at the first true. Example: own lists empty, children A without shades
     * and B with shades gives true, and later children are never visited. The other has methods
     * follow the same pattern.
     */
    public boolean hasShades() {

        boolean hasShades;

        if ((mShades.size() + mShadeGroups.size()) > 0) {
            hasShades = true;
        } else {
            hasShades = false;
        }

        for (Area a : getAreas()) {

            if (hasShades) {
                break;
            }

            hasShades = a.hasShades();

        }

        return hasShades;
    }

    public boolean hasLights() {

        boolean hasLights;

        if (mLights.size() > 0) {
            hasLights = true;
        } else {
            hasLights = false;
        }

        for (Area a : getAreas()) {
            if (hasLights) {
                break;
            }
            hasLights = a.hasLights();

        }

        return hasLights;

    }

    public boolean hasMiscZones() {

        boolean hasMisc;

        if (mMiscZones.size() > 0) {
            hasMisc = true;
        } else {
            hasMisc = false;
        }

        for (Area a : getAreas()) {

            if (hasMisc) {
                break;
            }

            hasMisc = a.hasMiscZones();
        }

        return hasMisc;
    }

    public boolean hasFans() {

        boolean hasFans;

        if (mFans.size() > 0) {
            hasFans = true;
        } else {
            hasFans = false;
        }

        for (Area a : getAreas()) {
            if (hasFans) {
                break;
            }

            hasFans = a.hasFans();
        }

        return hasFans;
    }

    public boolean hasHvacs() {

        boolean hasHvacs;

        if (mHvacs.size() > 0) {
            hasHvacs = true;
        } else {
            hasHvacs = false;
        }

        for (Area a : getAreas()) {

            if (hasHvacs) {
                break;
            }

            hasHvacs = a.hasHvacs();

        }
        return hasHvacs;
    }

    /**
     * A device group counts only when one of its devices is a keypad with at least one button;
     * groups come from getDeviceGroups, which on a non-leaf is already merged from the children.
     */
    public boolean hasKeypads() {

        boolean hasKeypads = false;

        for (DeviceGroup dg : getDeviceGroups()) {
            for (Device d : dg.getDevices()) {
                if (d.isKeypad() && !d.getButtons().isEmpty()) {
                    hasKeypads = true;
                    break;
                }
            }
            if (hasKeypads) {
                break;
            }
        }


        for (Area a : getAreas()) {

            if (hasKeypads) {
                break;
            }
            hasKeypads = a.hasKeypads();
        }

        return hasKeypads;
    }

    /**
     * The flag chooses the test: false needs at least one programmed button, true accepts any
     * button on an integration-buttons device.
     */
    public boolean hasIntegrationButtons(boolean shouldShowUnprogrammedButtons) {

        boolean hasIntegrationButtons = false;

        for (DeviceGroup dg : getDeviceGroups()) {
            for (Device d : dg.getDevices()) {
                if (d.isIntegrationButtonsDevice()) {

                    if (!shouldShowUnprogrammedButtons && d.getProgrammedButtons().size() > 0) {
                        hasIntegrationButtons = true;
                        break;
                    } else if (shouldShowUnprogrammedButtons && d.getButtons().size() > 0) {
                        hasIntegrationButtons = true;
                        break;
                    }
                }
            }
            if (hasIntegrationButtons) {
                break;
            }
        }


        for (Area a : getAreas()) {

            if (hasIntegrationButtons) {
                break;
            }
            hasIntegrationButtons = a.hasIntegrationButtons(shouldShowUnprogrammedButtons);
        }

        return hasIntegrationButtons;
    }

    /**
     * Returns number of device groups with keypads
     *
     * @return int value
     */
    public int getNumberOfDeviceGroupsWithKeypads() {
        // Counts groups, not devices: the inner break stops after the first qualifying device, so
        // a group holding two keypads adds 1.
        if (mNumberOfDeviceGroupsWithKeypads == NEEDS_CALCULATION) {
            mNumberOfDeviceGroupsWithKeypads = 0;
            for (DeviceGroup dg : getDeviceGroups()) {
                for (Device d : dg.getDevices()) {
                    if (d.isKeypad() && !d.getButtons().isEmpty()) {
                        mNumberOfDeviceGroupsWithKeypads++;
                        break;
                    }
                }
            }
        }
        return mNumberOfDeviceGroupsWithKeypads;
    }

    /**
     * Not cached, and unlike the keypad count this counts each qualifying device, so a group with
     * two such devices adds 2.
     */
    public int getNumberOfIntegrationButtonsDevices(boolean shouldShowUnprogrammedButtons) {

        int numberOfIntegrationDevices = 0;

        for (DeviceGroup dg : getDeviceGroups()) {
            for (Device d : dg.getDevices()) {
                if (d.isIntegrationButtonsDevice()) {
                    if (!shouldShowUnprogrammedButtons && d.getProgrammedButtons().size() > 0) {
                        numberOfIntegrationDevices++;
                    } else if (shouldShowUnprogrammedButtons && d.getButtons().size() > 0) {
                        numberOfIntegrationDevices++;
                    }
                }
            }
        }
        return numberOfIntegrationDevices;
    }

    public int getNumberOfLightsInArea() {

        int numLights;

        if (isLeafArea()) {

            numLights = mLights.size();

        } else {
            numLights = 0;

            for (Area a : mAreas) {
                numLights += a.getNumberOfLightsInArea();
            }
        }
        return numLights;
    }

    public int getNumberOfFansInArea() {

        int numFans;
        if (isLeafArea()) {
            numFans = mFans.size();
        } else {
            numFans = 0;
            for (Area a : mAreas) {
                numFans += a.getNumberOfFansInArea();
            }
        }
        return numFans;
    }

    public int getNumberOfMiscZonesInArea() {

        int numMisc;
        if (isLeafArea()) {
            numMisc = mMiscZones.size();
        } else {
            numMisc = 0;
            for (Area a : mAreas) {
                numMisc += a.getNumberOfMiscZonesInArea();
            }
        }
        return numMisc;
    }

    /**
     * A leaf with shade groups reports the number of groups instead of individual shades. Example:
     * 4 shades in 1 group gives 1; the same 4 shades with no groups gives 4.
     */
    public int getNumberOfShadesInArea() {

        int numShades;
        if (isLeafArea()) {

            if (mShadeGroups.size() > 0) {
                numShades = mShadeGroups.size();
            } else {
                numShades = mShades.size();
            }
        } else {
            numShades = 0;
            for (Area a : mAreas) {
                numShades += a.getNumberOfShadesInArea();
            }
        }

        return numShades;
    }


    public List<Scene> getScenes() {
        return mScenes;
    }

    public void setScenes(List<Scene> sceneListObj) {
        mScenes = sceneListObj;
    }

    public void addScene(Scene sceneObj) {
        if (mScenes == null) {
            mScenes = new ArrayList<Scene>();
        }

        mScenes.add(sceneObj);
    }

    /**
     * Changing this switches every getter between returning this area's own lists and merging the
     * children; a non-leaf with no children reports empty lists and zero counts.
     */
    public void setLeafArea(boolean isLeafArea) {
        mLeafArea = isLeafArea;
    }

    public boolean isLeafArea() {
        return mLeafArea;
    }

    /**
     * Replaces the child list outright and leaves the leaf flag unchanged.
     */
    public void setAreas(DradalorDOList<Area> areaList) {
        mAreas = areaList;
    }

    public void setLights(DradalorDOList<Zone> zoneList) {
        mLights = zoneList;
    }

    public void setShades(DradalorDOList<Zone> zoneList) {
        mShades = zoneList;
    }

    public void setShadesGroups(DradalorDOList<Zone> shadeList) {
        mShadeGroups = shadeList;
    }

    public void setFans(DradalorDOList<Zone> zoneList) {
        mFans = zoneList;
    }

    public void setDeviceGroups(DradalorDOList<DeviceGroup> dgList) {
        mDeviceGroups = dgList;
    }

    public void setHvacs(DradalorDOList<HVAC> hvacList) {
        mHvacs = hvacList;
    }

    public void setMiscZones(DradalorDOList<Zone> miscZoneList) {
        mMiscZones = miscZoneList;
    }

    public boolean isWholeHome() {
        return mWholeHome;
    }

    public void setWholeHome(boolean wh) {
        mWholeHome = wh;
    }


    /**
     * Until this is called the boxed id stays null, so getIntegrationId can return null.
     */
    public void setIntegrationId(int id) {
        mIntegrationId = id;
    }

    public Integer getIntegrationId() {
        return mIntegrationId;
    }

}
