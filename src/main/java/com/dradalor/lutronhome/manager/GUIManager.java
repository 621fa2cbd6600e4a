package com.dradalor.lutronhome.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.AreaListPositionData;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.FavoriteScreen;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GUIManager
{
  private static final String TAG = "GUIManager ";
  private TabletDetailCategory mTabletState               = TabletDetailCategory.lights;
  private boolean              mLevelEditingState         = false;
  private boolean              mHWIDemoEnabled; 
  private boolean              mRadioRa2DemoEnabled;
  private boolean              mHomeWorksDemoEnabled;

  private DradalorDomainObject   mSelectedSchedule;

  public static final String   EDITOR_FRAGMENT_TAG        = "editor fragment";

  public static final String   SCHEDULE_FRAGMENT_TAG      = "schedule fragment";

  private static final String  NO_OBJECT_SAVED            = "";

  private int                  mKeypadSelectedPage        = -1;

  private boolean              mSlowBlinkLEDStatus        = false;
  private boolean              mRapidBlinkLEDStatus       = false;

  private boolean              mDemoMode                  = false;

  private final HashMap<String, AreaListPositionData> mAreaListPositionMap = new HashMap<String, AreaListPositionData>();

  // Buttons whose LEDs blink, keyed by LED component ID
  private final Map<Integer, KeypadControlHelper.ButtonInfo> mSlowBlinkButtons            =
  Collections.synchronizedMap(new HashMap<Integer, KeypadControlHelper.ButtonInfo>());
  private final Map<Integer, KeypadControlHelper.ButtonInfo> mRapidBlinkButtons         =
  Collections.synchronizedMap(new HashMap<Integer, KeypadControlHelper.ButtonInfo>());
  /**
   * Both loops run on the main looper, so flash is always called on the UI thread.
   */
  private final Handler mSlowBlinkHandler = new Handler(Looper.getMainLooper());
  private final Handler mRapidBlinkHandler = new Handler(Looper.getMainLooper());
  /** The old locale. */
  private static Locale sOldLocale                        = null;

  private DradalorDomainObject  mFavoriteObject;
  private DradalorDomainObject  mLastStateObject;

  private ArrayList<DradalorDomainObject> mFavoriteZones;
    
  private DeviceGroup          mSearchDeviceGroup;
  private static Device        mSearchDevice;
  private static ShadeGroup    mSearchShadeGroup;  

  private int                  mFavoriteObjectPageNum;
  private int                  mCurrentAreaMenuPage;

  
  private static class SingletonHolder
  {
    /**
     * Built lazily the first time getInstance is called; the holder class makes this thread-safe
     * without locks.
     */
    private static final GUIManager INSTANCE = new GUIManager();
  }

  public static GUIManager getInstance()
  {
    return SingletonHolder.INSTANCE;
  }

  @SuppressLint("UseSparseArrays")
  private GUIManager()
  {
  }

  public HashMap<String, AreaListPositionData> getAreaListPositionMap()
  {
    return mAreaListPositionMap;
  }

  /**
   * @return the demoMode
   */
  public boolean isDemoMode()
  {
    return mDemoMode;
  }

  /**
   * @param demoMode
   *          the demoMode to set
   */
  public void setDemoMode(boolean demoMode)
  {
    mDemoMode = demoMode;
  }

  // Tablet state
  /**
   * Saves a domain object as the tablet's favorite for later.
   *
   * @param favoriteObject
   *          The domain object to save.
   */
  public void setFavoriteObject(DradalorDomainObject favoriteObject)
  {
    setFavoriteObject(favoriteObject, -1);
  }
  
  public void setFavoriteZones(ArrayList<DradalorDomainObject> favoriteZones)
  {
    mFavoriteZones = favoriteZones;      
    try
    {
      SystemManager.getInstance().getDefaultSystem().setFavoriteZones(mFavoriteZones);
      SystemManager.getInstance().updateSystem(SystemManager.getInstance().getDefaultSystem());
    }
    catch (SystemNotLoadedException e)
    {
    } 
  }

  /**
   * Saves a domain object as the tablet's favorite for later.
   *
   * @param favoriteObject
   *          The domain object to save.
   */
  public void setFavoriteObject(DradalorDomainObject favoriteObject, int pageNum)
  {
    // The in-memory fields are set before the save, so they keep the new values even when no
    // system is loaded and the save is skipped.
    mFavoriteObject = favoriteObject;
    mFavoriteObjectPageNum = pageNum;
    try
    {
      SystemManager.getInstance().getDefaultSystem().setFavoriteObjectPath((favoriteObject == null) ? NO_OBJECT_SAVED : favoriteObject.getFullPath());
      SystemManager.getInstance().getDefaultSystem().setFavoriteObjectType((favoriteObject == null) ? DradalorObjectType.Unknown : favoriteObject.getObjectType());
      // -1 means keep the saved page number; the in-memory page number is still set to -1.
      if (pageNum != -1)
      {
        // With a null favorite the saved page is reset to 0.
        SystemManager.getInstance().getDefaultSystem().setFavoriteObjectPageNum((favoriteObject == null) ? 0 : pageNum);
      }
      SystemManager.getInstance().updateSystem(SystemManager.getInstance().getDefaultSystem());
    }
    catch (SystemNotLoadedException e)
    {
    }
  }

  /**
   * Saves a domain object as the tablet's last state for later.
   *
   * @param favoriteObject
   *          The domain object to save.
   */
  public void setLastStateObject(DradalorDomainObject favoriteObject)
  {
    setLastStateObject( favoriteObject, -1);
  }

  /**
   * Saves a domain object as the tablet's last state for later.
   *
   * @param favoriteObject
   *          The domain object to save.
   * @param pageNum
   *          The page number to save, or -1 to leave the saved page unchanged.
   */
  public void setLastStateObject(DradalorDomainObject favoriteObject, int pageNum)
  {
    // Set first so the value holds in memory when no system is loaded; the persisted copy is only
    // written when one is.
    mLastStateObject = favoriteObject;

    try
    {
      SystemManager.getInstance().getDefaultSystem().setLastStatePath((favoriteObject == null) ? NO_OBJECT_SAVED : favoriteObject.getFullPath());
      SystemManager.getInstance().getDefaultSystem().setLastStateObjectType((favoriteObject == null) ? DradalorObjectType.Unknown : favoriteObject.getObjectType());
      if (pageNum != -1)
      {
        SystemManager.getInstance().getDefaultSystem().setLastStateObjectPageNum((favoriteObject == null) ? 0 : pageNum);
      }
      SystemManager.getInstance().updateSystem(SystemManager.getInstance().getDefaultSystem());
    }
    catch (SystemNotLoadedException e)
    {
    }
  }

  // Reset mFavoriteObject, mLastStateObject and mFavoriteZones to null
  // so the getters look them up again from the saved paths
  public void resetStateObjectsToNull()
  {
    // Clearing these makes the getters resolve again from the saved paths, such as after a new
    // project loads.
    mFavoriteObject = null;
    mLastStateObject = null;
    mFavoriteZones = null;
  }
  
  public static DradalorDomainObject getObjectByPathAndObjectType(String pathName, DradalorObjectType objectType)
  {
    DradalorDomainObject object = null;
    try
    {
      // An empty saved path, a null path or an unloaded project all give null without a lookup.
      if (pathName != null && !pathName.equals(NO_OBJECT_SAVED) && Project.getInstance().isLoaded())
      {
        switch (objectType)
        {
          case Area:
          {
            DebugLog.getInstance().debugLog("GUIManager getAreaByFullPath: " + pathName);
            object = getAreaByFullPath(pathName);
            break;
          }
          case Device:
          {
            DebugLog.getInstance().debugLog("GUIManager getDeviceByFullPath: " + pathName);
            object = getDeviceByFullPath(pathName);
            break;
          }
          case Zone:
          {
            DebugLog.getInstance().debugLog("GUIManager getZoneByFullPath: " + pathName);
            object = getZoneByFullPath(pathName);
            break;
          }
          case ShadeGroup:
          {
            DebugLog.getInstance().debugLog("GUIManager getShadeGroupByFullPath: " + pathName);
            object = getShadeGroupByFullPath(pathName);
            break;
          }
          case TimeClock:
          {
            DebugLog.getInstance().debugLog("GUIManager getTimeClockByFullPath: " + pathName);
            object = getTimeClockByFullPath(pathName);
            break;
          }
          case HVAC:
          { 
            DebugLog.getInstance().debugLog("GUIManager getHVACByFullPath: " + pathName);
            object = getHVACByFullPath(pathName);
            break;
          }  
          case FavoriteScreen:
          {
            DebugLog.getInstance().debugLog("GUIManager new FavoriteScreen: " + pathName);
            //create a new favorite screen named after the last path segment
            object = new FavoriteScreen(Project.getInstance(),pathName.substring(pathName.lastIndexOf("/")+1));
            break;
          }    
          // Any other type, Unknown included, resolves to the root area, so a saved path with an
          // unknown type still yields a non-null object.
          default:
          {
            DebugLog.getInstance().debugLog("GUIManager Project object found: " + pathName);
            object = Project.getInstance().getRootArea();
            break;
          }
        }
      }
    }
    catch (ConcurrentModificationException e)
    {
      e.printStackTrace();
    }
    catch (SystemNotLoadedException e)
    {
      e.printStackTrace();
    }
    return object;
  }

  /**
   * Retrieves the last state object previously saved.
   *
   * @return The last state object if set, otherwise {@code null}.
   */
  public DradalorDomainObject getLastStateObject()
  {
    DebugLog.getInstance().debugLog("GUIManager getLastStateObject");
    // A null field means "not looked up yet", so a saved path that resolves to null is looked up
    // again on every call.
    if (mLastStateObject == null)
    {
      DebugLog.getInstance().debugLog("GUIManager getLastStateObject last state is null");
      try
      {
        String pathName = SystemManager.getInstance().getDefaultSystem().getLastStatePath();
        DradalorObjectType objectType = SystemManager.getInstance().getDefaultSystem().getLastStateObjectType();
        mLastStateObject = getObjectByPathAndObjectType(pathName, objectType);
        DebugLog.getInstance().debugLog("GUIManager getLastStateObject lookup - Path:" + pathName + "  Type:" + objectType + "  Found:" + mLastStateObject);
      }
      catch (SystemNotLoadedException e)
      {
        DebugLog.getInstance().debugLog("GUIManager getLastStateObject SystemNotLoadedException");
      }
    }
    return mLastStateObject;
  }


  /**
   * Retrieves the favorite object previously saved.
   *
   * @return The favorite object if set, otherwise {@code null}.
   */
  public DradalorDomainObject getFavoriteObject()
  {
    // Lazily resolved from the saved path and type; stays null, and is retried next call, while no
    // system is loaded.
    if (mFavoriteObject == null)
    {
      try
      {
        String pathName = SystemManager.getInstance().getDefaultSystem().getFavoriteObjectPath();
        DradalorObjectType objectType = SystemManager.getInstance().getDefaultSystem().getFavoriteObjectType();
        mFavoriteObject = getObjectByPathAndObjectType(pathName, objectType);
      }
      catch (SystemNotLoadedException e)
      {
      }
    }
    return mFavoriteObject;
  }

  /**
   * Gets the favorite object page num.
   *
   * @return the favoriteObjectPageNum
   */
  public int getFavoriteObjectPageNum()
  {
    return mFavoriteObjectPageNum;
  }

  public ArrayList<DradalorDomainObject> getFavoriteZones()
  {
    // Loaded from the default system on first use; a null result is retried on the next call.
    if (mFavoriteZones == null)
    {
      try
      {
        mFavoriteZones = SystemManager.getInstance().getFavoriteZones(SystemManager.getInstance().getDefaultSystem());
      }
      catch (SystemNotLoadedException e)
      {
      }
    }
    return mFavoriteZones;
  }
  
  /**
   * Gives Unknown when no type has this value; with duplicate values the first in declaration
   * order wins.
   */
  public static DradalorObjectType getZoneObjectTypeFromInt(int objectType)
  {
    DradalorObjectType type = DradalorObjectType.Unknown;
    for (DradalorObjectType t : DradalorObjectType.values())
    {
      if (t.getValue() == objectType)
      {
        type = t;
        break;
      }
    }
    return type;
  }

  /**
   * Gets the area by full path.
   *
   * @param areaName
   *          the area name
   * @return the area by full path
   */
  public static Area getAreaByFullPath(String areaName)
  {
    return findAreaByFullPath(Project.getInstance().getAreas(), areaName);
  }

  /**
   * Find area by full path.
   *
   * @param refAreaList
   *          the list of areas
   * @param searchName
   *          the search name
   * @return the area
   */
  private static Area findAreaByFullPath(DradalorDOList<Area> refAreaList, String searchName)
  {
    for (Area area : refAreaList)
    {
      // Depth-first: an area is tested before its children, and the first match found is returned,
      // unlike the device and shade group searches.
      if (searchName.equalsIgnoreCase(area.getFullPath()))
      {
        return area;
      }
      else
      {
        // search for child
        area = findAreaByFullPath(area.getAreas(), searchName);
        if (area != null)
        {
          return area;
        }
      }
    }
    // not found
    return null;
  }

  /**
   * Gets a zone of the root area by full path.
   *
   * @param zoneName
   *          the zone name
   * @return the zone by full path
   */
  private static Zone getZoneByFullPath(String zoneName)
  {
    try
    {
      for (Zone zone : Project.getInstance().getRootArea().getZones())
      {
        if (zoneName.equalsIgnoreCase(zone.getFullPath()))
        {
          return zone;
        }
      }
    }
    catch (SystemNotLoadedException e)
    {
      e.printStackTrace();
      DebugLog.getInstance().debugLog("GUIManager findZoneByFullPath failed: SystemNotLoaded");
    }

    return null;
  }

  /**
   * Gets the device group by full path.
   *
   * @param deviceGroupName
   *          the device group name
   * @return the device group by full path
   */
  public DeviceGroup getDeviceGroupByFullPath(String deviceGroupName)
  {
    mSearchDeviceGroup = null;

    findDeviceGroupByFullPath(Project.getInstance().getAreas(), deviceGroupName);
    return mSearchDeviceGroup;
  }
  
  /**
   * Find device group by full path.
   *
   * @param refAreaList
   *          the list of areas
   * @param searchName
   *          the search name
   */
  private void findDeviceGroupByFullPath(DradalorDOList<Area> refAreaList, String searchName)
  {
    for (Area area : refAreaList)
    {
      for (DeviceGroup deviceGroup : area.getDeviceGroups())
      {
        if (searchName.equalsIgnoreCase(deviceGroup.getFullPath()))
        {
          // Like the device search, this keeps scanning after a match, so the last device group
          // visited with an equal path is returned.
          mSearchDeviceGroup = deviceGroup;
        }
      }
      findDeviceGroupByFullPath(area.getAreas(), searchName);
    }
  }

  /**
   * Gets the device by full path.
   *
   * @param deviceName
   *          the device name
   * @return the device by full path
   */
  private static Device getDeviceByFullPath(String deviceName)
  {
    // The result goes through a static field because the recursive search returns nothing; the
    // field must be cleared first or a failed search would return the match from an earlier call.
    mSearchDevice = null;
    findDeviceByFullpath(Project.getInstance().getAreas(), deviceName);
    return mSearchDevice;
  }

  /**
   * Find device by full path.
   *
   * @param refAreaList
   *          the list of areas
   * @param searchName
   *          the search name
   */
  private static void findDeviceByFullpath(DradalorDOList<Area> refAreaList, String searchName)
  {
    for (Area area : refAreaList)
    {
      for (DeviceGroup deviceGroup : area.getDeviceGroups())
      {
        for (Device device : deviceGroup.getDevices())
        {
          if (searchName.equalsIgnoreCase(device.getFullPath()))
          {
            // The search does not stop at a match, so when two devices share a path ignoring case,
            // the last one visited in depth-first order wins.
            mSearchDevice = device;
          }
        }
      }
      findDeviceByFullpath(area.getAreas(), searchName);
    }
  }

  /**
   * Gets the shadegroup by full path.
   *
   * @param shadeGroupName
   *          the shadegroup name
   * @return the shadegroup by full path
   */
  private static ShadeGroup getShadeGroupByFullPath(String shadeGroupName)
  {
    mSearchShadeGroup = null;
    findShadeGroupByFullPath(Project.getInstance().getAreas(), shadeGroupName);
    return mSearchShadeGroup;
  }
  
  /**
   * Gets the hvac by full path.
   *
   * @param HVACname
   *          the hvac name
   * @return the hvac by full path
   */
  private static HVAC getHVACByFullPath(String HVACname)
  {
    if(Project.getInstance().isLoaded())
    {
      for (HVAC zone : Project.getInstance().getHVACs())
      { 
        // This matches when the name appears anywhere in the path, not by full path, so the first
        // HVAC whose name is a substring wins; a short name can match a path meant for another
        // HVAC.
        if (HVACname.contains(zone.getName()))
        {
          return zone;
        }
      }
    }
    
    return null;
  }

  /**
   * Find shade group by full path.
   *
   * @param refAreaList
   *          the list of areas
   * @param searchName
   *          the search name
   */
  private static void findShadeGroupByFullPath(DradalorDOList<Area> refAreaList, String searchName)
  {
    for (Area area : refAreaList)
    {
      for (Zone zone : area.getShadeGroups())
      {
        if (searchName.equalsIgnoreCase(zone.getFullPath()))
        {
          // Every entry from getShadeGroups is cast to ShadeGroup; the last match visited wins.
          mSearchShadeGroup = (ShadeGroup) zone;
        }
      }
      findShadeGroupByFullPath(area.getAreas(), searchName);
    }
  }

  /**
   * Get the time clock by full path
   *
   * @param fullPath path of object
   * @return time clock object
   */
  private static TimeClock getTimeClockByFullPath(String fullPath)
  {
    if(Project.getInstance().isLoaded())
    {
      for (TimeClock clock : Project.getInstance().getTimeClockList())
      {
        String path = "/" + clock.getName();
        if (fullPath.endsWith(path))
        {
          // For a path "/Home/Kitchen/Clock" and clock "Clock", the index points at "C", and
          // cutting one char earlier drops the slash, giving area path "/Home/Kitchen".
          int clockIndex = fullPath.lastIndexOf(clock.getName());
          String areaPath = fullPath.substring(0,clockIndex-1);
          Area area = getAreaByFullPath(areaPath);
          if(area == null)//no matching parent area, fall back to the first area
          {
            try
            {
              // This assumes the root area has at least one child area; an empty list throws here.
              area = (Area) Project.getInstance().getRootArea().getAreas().get(0);
            }
            catch (SystemNotLoadedException e)
            {
              return null;
            }
          }
          // Setting the parent changes the shared clock object, so the area last resolved here
          // sticks to it for all callers.
          clock.setParent(area);
          return clock;
        }
      }

      // Default back to the "Normal Events" timeclock
      return TimeclockHelper.getNormalEventsTimeclock();
    }
    return null;
  }

  // Demo mode

  /**
   * Checks if is radio ra 2 demo enabled.
   *
   * @return true, if is radio ra 2 demo enabled
   */
  public boolean isRadioRaDemoEnabled()
  {
    return mRadioRa2DemoEnabled;
  }
  
  /**
   * Checks if is HomeWorks demo enabled.
   *
   * @return true, if is HomeWorks demo enabled
   */
  public boolean isHomeWorksDemoEnabled()
  {
    return mHomeWorksDemoEnabled;
  }
  
  /**
   * Checks if is HWI demo enabled.
   *
   * @return true, if is HWI demo enabled
   */
  public boolean isHWIDemoEnabled()
  {
    return mHWIDemoEnabled;
  }

  /**
   * Sets the radio ra 2 demo enabled.
   *
   * @param enable the new radio ra 2 demo enabled
   */
  public void setRadioRaDemoEnabled(boolean enable)
  {
    this.mRadioRa2DemoEnabled = enable;
  }
  
  /**
   * Sets the Homeworks demo enabled.
   *
   * @param enable the new Homeworks demo enabled
   */
  public void setHomeWorksDemoEnabled(boolean enable)
  {
    this.mHomeWorksDemoEnabled = enable;
  }
  
  /**
   * Sets the HWI demo enabled.
   *
   * @param enable the new HWI demo enabled
   */
  public void setHWIDemoEnabled(boolean enable)
  {
    this.mHWIDemoEnabled = enable;
  }
  
  public boolean getLevelEditingState()
  {
    return this.mLevelEditingState;
  }

  public void setLevelEditingState(boolean state)
  {
    this.mLevelEditingState = state;
  }

  /**
   * Toggles the state of the area level edit state
   */
  public void toggleLevelEditingState()
  {
    mLevelEditingState = !mLevelEditingState;
  }

  public TabletDetailCategory getTabletDetailState()
  {
    return this.mTabletState;
  }

  public void setTabletDetailState(TabletDetailCategory state)
  {
    this.mTabletState = state;
  }

  public DradalorDomainObject getSelectedSchedule()
  {
    return mSelectedSchedule;
  }

  public void setSelectedSchedule(DradalorDomainObject schedule)
  {
    this.mSelectedSchedule = schedule;
  }
  
  public void setKeypadSelectedPage(int keypadSelectedPage)
  {
    mKeypadSelectedPage = keypadSelectedPage;
  }

  public int getKeypadSelectedPage()
  {
    return mKeypadSelectedPage;
  }
  
  public int getCurrentAreaMenuPage()
  {
    return mCurrentAreaMenuPage;
  }

  public void setCurrentAreaMenuPage(int currentAreaMenuPage)
  {
    mCurrentAreaMenuPage = currentAreaMenuPage;
  }


  public void setLocale(Locale l)
  {
    sOldLocale = l;
  }

  public Locale getOldLocale()
  {
    return sOldLocale;
  }

  public void registerSlowBlinkButton(KeypadControlHelper.ButtonInfo b)
  {
    synchronized (mSlowBlinkButtons)
    {
      // Keyed by the LED component ID, so two ButtonInfo objects for the same LED share one slot;
      // a button with no LED cannot be registered here.
      if (!mSlowBlinkButtons.containsKey(b.getButton().getLED().getComponentID()))
      {
        mSlowBlinkButtons.put(b.getButton().getLED().getComponentID(), b);
        // Only the first button in an empty map starts the blink loop; later buttons join the loop
        // already running, so posting here again would run two loops and double the toggle rate.
        if (mSlowBlinkButtons.size() == 1)
        {
          mSlowBlinkHandler.post(new SlowBlink());
        }
      }
      else if (mSlowBlinkButtons.get(b.getButton().getLED().getComponentID()) != b)
      {
        // we definitely have a duplicate, better replace it
        mSlowBlinkButtons.put(b.getButton().getLED().getComponentID(), b);
      }
    }
  }

  public void unregisterSlowBlinkButton(KeypadControlHelper.ButtonInfo b)
  {
    synchronized (mSlowBlinkButtons)
    {
      // A null argument or a button with no LED is ignored. Removing the last button does not
      // cancel the loop; it ends on its next tick when it finds the map empty.
      if (b != null && b.getButton().getHasLED())
      {
        mSlowBlinkButtons.remove(b.getButton().getLED().getComponentID());
      }
    }
  }

  public void registerRapidBlinkButton(KeypadControlHelper.ButtonInfo b)
  {
    synchronized (mRapidBlinkButtons)
    {
      if (!mRapidBlinkButtons.containsKey(b.getButton().getLED().getComponentID()))
      {
        mRapidBlinkButtons.put(b.getButton().getLED().getComponentID(), b);
        // Only the first button in an empty map starts the rapid loop; any more posts would stack
        // loops that each toggle the shared LED phase.
        if (mRapidBlinkButtons.size() == 1)
        {
          mRapidBlinkHandler.post(new RapidBlink());
        }
      }
      else if (mRapidBlinkButtons.get(b.getButton().getLED().getComponentID()) != b)
      {
        // we definitely have a duplicate, better replace it
        mRapidBlinkButtons.put(b.getButton().getLED().getComponentID(), b);
      }
    }
  }

  public void unregisterRapidBlinkButton(KeypadControlHelper.ButtonInfo b)
  {
    synchronized (mRapidBlinkButtons)
    {
      if (b != null && b.getButton().getHasLED())
      {
        mRapidBlinkButtons.remove(b.getButton().getLED().getComponentID());
      }
    }
  }

  public void setEditorWarningAccepted(boolean liveEditing, Context context)
  {
    HashMap<String, String> newParams = new HashMap<String, String>();
    newParams.put("editMode.initialChoice", liveEditing?"Live mode":"Passive mode");
    GUIHelper.logFlurryEvent("editMode", newParams);

    // commit writes at once and blocks the calling thread until the preferences are saved.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
                     .putBoolean("com.dradalor.lutronhome.edit_mode_warning_shown", true)
                     .putBoolean("com.dradalor.lutronhome.live_editing_enabled", liveEditing)
                     .commit();
  }

  public boolean getEditorWarningAccepted(Context context)
  {
    // False until setEditorWarningAccepted has stored a choice.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.dradalor.lutronhome.edit_mode_warning_shown", false);
  }

  private class SlowBlink implements Runnable
  {
    @Override
    public void run()
    {
      synchronized (mSlowBlinkButtons)
      {
        for (KeypadControlHelper.ButtonInfo b: mSlowBlinkButtons.values())
        {
          b.flash(mSlowBlinkLEDStatus);
        }

        // The phase flips once per tick for all buttons at once, so every slow-blinking LED shows
        // the same on/off state at the same time.
        mSlowBlinkLEDStatus = !mSlowBlinkLEDStatus;
      }
      // The size check sits outside the lock, so a button registered right after it reads zero may
      // find the loop already ended; register only posts a new loop when the map goes from empty
      // to one entry.
      if (mSlowBlinkButtons.size() > 0)
      {
        try
        {
          // Post again after 500ms
         mSlowBlinkHandler.postDelayed(this, 500);
        }
        catch(IllegalStateException e)
        {
          // ignored, blinking stops
        }
      }
    }
  }

  private class RapidBlink implements Runnable
  {
    @Override
    public void run()
    {
      synchronized (mRapidBlinkButtons)
      {
        for (KeypadControlHelper.ButtonInfo b: mRapidBlinkButtons.values())
        {
          b.flash(mRapidBlinkLEDStatus);
        }

        // One shared phase for all rapid buttons keeps their LEDs in step.
        mRapidBlinkLEDStatus = !mRapidBlinkLEDStatus;
      }
      // Same race as the slow blink: the size test is outside the lock, and a loop stops for good
      // once it sees an empty map until a later register posts a new one.
      if (mRapidBlinkButtons.size() > 0)
      {
        try
        {
          // Post again after 50ms
         mRapidBlinkHandler.postDelayed(this, 50);
        }
        catch(IllegalStateException e)
        {
          // ignored, blinking stops
        }
      }
    }
  }
}
