/*
 * Single app-wide project model, created lazily through a holder class and reached with
 * getInstance. It owns the area tree, whose root is index 0 of the area list, plus green modes,
 * time clocks, HVACs and a map from integration ID to domain object. Other model classes use that
 * map to resolve assignment targets. The time clock and HVAC adders also register each object in
 * the map, and resetProject swaps every collection for a new empty one.
 */
package com.dradalor.lutronhome.model;

import android.annotation.SuppressLint;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Project extends DradalorDomainObject {
    private static final String TAG = Project.class.getSimpleName();
    private DradalorDOList<Area> mAreas;
    private ArrayList<GreenMode> mGreenModeList;
    private DradalorDOList<TimeClock> mTimeClocks;
    private DradalorDOList<HVAC> mHVACS;
    private DradalorDOList<HVAC> mSchedulableHVACs;
    /**
     * Maps integration ID to object. Zero and null IDs are never stored, and a repeated ID
     * overwrites the earlier entry.
     */
    private Map<Integer, DradalorDomainObject> mDomainObjectMap;
    private String mExportDate;
    private String mExportTime;
    private String mAppVersion;

    public static Project getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void resetProject() {
        DebugLog.getInstance().debugLog("Project resetProject");

        // Replaces the collections with new instances rather than clearing them, so lists a caller
        // fetched earlier keep their old contents.
        initProject();
    }

    /**
     * Suppresses the Android lint hint to use SparseArray for the Integer-keyed HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private void initProject() {
        DebugLog.getInstance().debugLog("Project init");

        mAreas = new DradalorDOList<>();
        mGreenModeList = new ArrayList<>();
        mTimeClocks = new DradalorDOList<>();
        mHVACS = new DradalorDOList<>();
        mSchedulableHVACs = new DradalorDOList<>();
        mDomainObjectMap = new HashMap<>();
        mExportDate = "";
        mExportTime = "";
        mAppVersion = "";
    }

    private Project(String name) {
        super(null, DradalorObjectType.Project, name);
        initProject();
    }

    public String getExportDate() {
        return mExportDate;
    }

    public void setExportDate(String exportDate) {
        mExportDate = exportDate;
    }

    public String getExportTime() {
        return mExportTime;
    }

    public void setExportTime(String exportTime) {
        mExportTime = exportTime;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getExportDateAndTime() {
        // Both parts start empty, so an unset project gives ",".
        return getExportDate() + "," + getExportTime();
    }

    public DradalorDOList<Area> getAreas() {
        return mAreas;
    }

    public Area getRootArea() throws SystemNotLoadedException {
        DebugLog.getInstance().debugLog("Project getRootArea");

        // Not loaded means there are no areas yet; callers such as the light counters catch this
        // exception.
        if (!isLoaded()) {
            throw new SystemNotLoadedException();
        }

        return mAreas.get(0);
    }

    public boolean isLoaded() {
        DebugLog.getInstance().debugLog("Project isLoaded");

        return mAreas != null && mAreas.size() > 0;
    }

    public void addArea(String name) {
        DebugLog.getInstance().debugLog("Project addArea");

        // Any existing areas are dropped, so afterward the list holds exactly one root area,
        // parented to this project.
        if (mAreas.size() == 0) {
            mAreas.add(new Area(this, name));

        } else { // mAreas.size() > 0

            mAreas.clear();
            mAreas.add(new Area(this, name));
        }
    }

    public ArrayList<GreenMode> getGreenModeList() {
        return mGreenModeList;
    }

    public int getNumberOfTimeClocks() {
        return mTimeClocks != null ? mTimeClocks.size() : 0;
    }

    public int getNumberOfTimeClockEvents() {
        int numEvents = 0;
        if (mTimeClocks != null) {
            for (TimeClock tc : mTimeClocks) {
                numEvents += tc.getAllTimeClockEvents().size();
            }
        }
        return numEvents;
    }

    public DradalorDOList<TimeClock> getTimeClockList() {
        return mTimeClocks;
    }

    public void addTimeclock(TimeClock timeclock) {

        mTimeClocks.add(timeclock);

        addDomainObject(timeclock, timeclock.getIntegrationId());
    }

    public DradalorDOList<HVAC> getHVACs() {
        DebugLog.getInstance().debugLog("Project getHVACs");

        return mHVACS;
    }

    public DradalorDOList<HVAC> getSchedulableHVACs() {
        DebugLog.getInstance().debugLog("Project getSchedulableHVACs");

        return mSchedulableHVACs;
    }

    public void addHVAC(HVAC hvac) {
        DebugLog.getInstance().debugLog("Project addHVAC");

        mHVACS.add(hvac);

        addDomainObject(hvac, hvac.getIntegrationId());

        // Only HVACs with visible schedules and at least one schedule also join the schedulable
        // list.
        if (hvac.isScheduleVisible() && hvac.getSchedules().size() > 0) {
            mSchedulableHVACs.add(hvac);
        }
    }

    public void addDomainObject(DradalorDomainObject obj, Integer integrationID) {
        if (integrationID == null || integrationID == 0) {
            return;
        }
        mDomainObjectMap.put(integrationID, obj);


    }

    public void removeDomainObject(Integer integrationID) {
        mDomainObjectMap.remove(integrationID);

    }

    public DradalorDomainObject getDomainObjectFromIntegrationID(Integer integrationID) {
        // Returns null for IDs never registered or already removed.
        return mDomainObjectMap.get(integrationID);

    }

    private static class SingletonHolder {
        /**
         * Class loading defers creation until getInstance first touches the holder; the project is
         * named "Project".
         */
        private static final Project INSTANCE = new Project("Project");
    }

}
