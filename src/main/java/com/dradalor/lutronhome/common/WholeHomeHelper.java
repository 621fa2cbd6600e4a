package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class that builds the Whole Home area from all areas of the project.
 *
 */
public class WholeHomeHelper {

	/**
	 * Created on first getInstance call and then shared by every caller.
	 */
	private static WholeHomeHelper mWholeHomeHelperInstance = null;

	// arrays for the whole home info
	private DradalorDOList<Zone> mLights, mShades, mShadeGroups, mMiscZones, mFans;
	private DradalorDOList<DeviceGroup> mDeviceGroups;
	/**
	 * This object represents Whole Home area in the project.
	 */
	private Area mWholeHome;
	private DradalorDOList<Area> mAreas;
	private Set<Zone> mAllZones;
	private DradalorDOList<HVAC> mAllHvacs;
	
	/**
	 * Creates a new instance of the WholeHome helper class.
	 */
	private WholeHomeHelper() {
		// initialize arrays
		createArrays();
	}
	
	/**
	 * Returns or creates the Whole Home area object.
	 * @return the Whole Home area object
	 * @throws WholeHomeAreaNotCreatedException
	 */
	public Area getWholeHomeArea() throws WholeHomeAreaNotCreatedException {
		// Built once and cached. Later calls return the same Area until resetWholeHomeArea drops
		// it.
		if (mWholeHome == null)
			makeWholeHome();
		
		return mWholeHome;
	}
	
	/**
	 * The next getWholeHomeArea call rebuilds the area and all its collections from the current
	 * project.
	 */
	public void resetWholeHomeArea() {
		mWholeHome = null;
	}
	
	/**
	 * Creates new instance of the Whole Home area object, and inserts
	 * all the devices from the entire project.
	 * @throws WholeHomeAreaNotCreatedException 
	 */
	private void makeWholeHome() throws WholeHomeAreaNotCreatedException {
		try {
			// SystemNotLoadedException from this step or a later one is rethrown as
			// WholeHomeAreaNotCreatedException.
			mWholeHome = new Area(Project.getInstance().getRootArea(), GUIGlobalSettings.getContext().getString(R.string.whole_home));
			populateWholeHomeCollections();

			// The area receives the freshly created lists. A later rebuild replaces these fields
			// with new lists instead of emptying them, so an Area handed out earlier keeps its old
			// contents.
			mWholeHome.setLights(mLights);
			mWholeHome.setShades(mShades);
			mWholeHome.setShadesGroups(mShadeGroups);
			mWholeHome.setDeviceGroups(mDeviceGroups);
			mWholeHome.setFans(mFans);
			mWholeHome.setMiscZones(mMiscZones);
			mWholeHome.setHvacs(mAllHvacs);
			mWholeHome.setLeafArea(true);
			mWholeHome.setWholeHome(true);
		} catch (SystemNotLoadedException e) {
			throw new WholeHomeAreaNotCreatedException();
		}		
	}

	/**
	 * Creates all the arrays used to cache the whole home devices.
	 */
	private void createArrays() {
		mLights = new DradalorDOList<Zone>();
		mShades = new DradalorDOList<Zone>();
		mFans = new DradalorDOList<Zone>();
		mAllZones = new HashSet<Zone>();

		mDeviceGroups = new DradalorDOList<DeviceGroup>();
		mShadeGroups = new DradalorDOList<Zone>();
		mAreas = new DradalorDOList<Area>();
		
		mAllHvacs = new DradalorDOList<HVAC>();
		mMiscZones = new DradalorDOList<Zone>();
	}
	
	/**
	 * Returns the singleton instance of the WholeHomeHelper class.
	 * @return The instance of the class.
	 */
	public static WholeHomeHelper getInstance() {
		if (mWholeHomeHelperInstance == null){
			mWholeHomeHelperInstance = new WholeHomeHelper();
		}
		
		return mWholeHomeHelperInstance;
	}
	
	/**
	 * Adds a given zone to a cached array for the whole home area.
	 * When the whole home area needs to be populated, it gets
	 * filled with all the zones in this list.
	 * 
	 * @param zone The zone to add into the whole home devices.
	 */
	private void addZone(Zone zone) {
	
		// Every zone is recorded here, including those of UI types that fall into no category.
		// This lets callers skip a zone already seen under another leaf area.
		mAllZones.add(zone);

		// UI types not listed below are recorded in mAllZones only and appear in no category list.
		switch (zone.getUIType()) {
			case DIMMED:
			case SWITCHED:
				mLights.addButDontSort(zone);
				break;
			case SHADE:
			case VENETIAN:
			case HORIZONAL_SHEER:
			case MOTOR:
				mShades.addButDontSort(zone);
				break;
			case FAN:
			case SWITCHED_FAN:
				mFans.addButDontSort(zone);
				break;
				
			case MISC_SWITCHED:
				mMiscZones.addButDontSort(zone);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Clears all of the collections of whole home area.
	 * Called before creating or recreating the whole home area.
	 */
	private void clearWholeHome() {
		// References are dropped, not cleared, so lists already given to an earlier Area are left
		// unchanged.
		mAreas = null;
		mDeviceGroups = null;
		mLights = null;
		mShadeGroups = null;
		mShades = null;
		mFans = null;
		mAllZones = null;
		mAllHvacs = null;
		mMiscZones = null;
	}

	/**
	 * clears and (re)creates whole home area collections
	 * Then fills them with whatever gets found in the project.
	 * 
	 */
	private void populateWholeHomeCollections() {
		// createArrays must run after clearWholeHome, because the fill methods below add straight
		// into these fields.
		clearWholeHome();
		createArrays();

		// fill in area collection for whole home
		fillAreaCollectionForWholeHome(Project.getInstance());
		// fill in category collection for whole home
		fillCategoryCollectionWithAreaCollection();
	}
	
	// Below are the methods for populating whole home area
	/**
	 * Fill area collection for Whole Home object
	 * 
	 * @param domainObj
	 */
	private void fillAreaCollectionForWholeHome(DradalorDomainObject domainObj) {
		// Only Project and Area objects are walked. Any other object type contributes nothing.
		if (domainObj.getObjectType() == DradalorObjectType.Project) {
			Project projObj = (Project) domainObj;
			DradalorDOList<Area> projectAreaCollection = projObj.getAreas();
			for (Area areaObj : projectAreaCollection) {
				addAreasAsPerProperty(areaObj);
			}
		} else if (domainObj.getObjectType() == DradalorObjectType.Area) {
			addAreasAsPerProperty((Area) domainObj);
		}

	}

	/**
	 * Adds an area to the array if it is a leaf area.
	 * Otherwise it looks at all of its descendants and adds them instead.
	 * This way a child of an area can be added without adding the parent.
	 * @param area  Area object 
	 */
	private void addAreasAsPerProperty(Area area) {

		// A non-leaf area contributes only through its leaf descendants, so zones attached to it
		// directly are never collected.
		if (area.isLeafArea()) {
			// leaf area, add it to area collection
			mAreas.add(area);
		} else {
			// If not then check it's subareas.
			for (Area a : area.getAreas()) {
				// Apply the same rule as above to it, recursively.
				fillAreaCollectionForWholeHome(a);
			}
		}

	}

	/**
	 * Fill category collections with the contents of the area collection.
	 */
	private void fillCategoryCollectionWithAreaCollection() {
		// Each object is added once, in the order of first appearance. For example, a zone shared
		// by two leaf areas lands in mLights once, under the first area.
		for (Area areaObj : mAreas) {
			for (Zone z : areaObj.getZones()) {
				if (!mAllZones.contains(z)) {
					addZone(z);
				}
			}

			for (Zone sg : areaObj.getShadeGroups()) {
				if (!mShadeGroups.contains(sg))
					mShadeGroups.addButDontSort(sg);
			}

			for (DeviceGroup dg : areaObj.getDeviceGroups()) {
				if (!mDeviceGroups.contains(dg))
					mDeviceGroups.addButDontSort(dg);
			}

			for (HVAC hvac : areaObj.getHvacs()) {
				if (!mAllHvacs.contains(hvac)) {
					mAllHvacs.addButDontSort(hvac);
				}
			}
		}
	}
}
