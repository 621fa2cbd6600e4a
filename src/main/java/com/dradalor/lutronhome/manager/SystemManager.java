/*
 * Keeps the app's saved processor systems in one process-wide singleton. They live as an in-memory
 * list that mirrors the "system" and "favzone" SQLite tables, plus a default system whose ID is
 * stored in shared preferences. initializeSystems must run before any other use: it moves systems
 * found in a delimited shared-preferences string into the database, reads every row back into the
 * list, then resolves the default by ID. Later changes go through addOrEditSystemAndSetAsDefault,
 * updateSystem, deleteSystem and syncWithCloud, which write through to the tables. Keypad,
 * timeclock and HVAC edit permissions are also held here, gated by a homeowner-editing preference
 * and by whether the default system is a demo.
 */
package com.dradalor.lutronhome.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DbHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.messages.GetDradalorInfoResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.DradalorSystemItem;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/*
 * The System Manager is a container for saved systems stored in the
 * local database. There is a default system.
 */
public class SystemManager {
	/**
	 * Records which system is currently loaded; deleteSystem resets it to -1 when that system is
	 * removed.
	 */
	public void setCurrentLoadedSystem(int id){
		mCurrentLoadedSystemID = id;
	}

	public int getCurrentLoadedSystemID(){
		return mCurrentLoadedSystemID;
	}

	/*************************************************************************
	 * 			Internal string delimiter constants
	 *************************************************************************
	 */
	private static final String SYSTEM_DELIMITER = "<IAMTHESYSTEMDELIMITER>";
	/**
	 * Marker strings that cut the preferences string: systems are separated by the system
	 * delimiter, fields within one system by the parameter delimiter, and entries inside the two
	 * favorite-zone fields by the zone delimiter. String.split reads them as regular expressions,
	 * and they match literally because they hold only letters and angle brackets.
	 */
	private static final String SYSTEM_PARAMETER_DELIMITER = "<IAMTHESYSTEMPARAMETERDELIMTER>";
	private static final String ZONE_DELIMITER = "<IAMTHEZONEDELIMTER>";

	/*
	 * Parameter positions in the legacy system string.
	 */
	private static final int SYSTEM_NAME_POSITION = 0;
	/**
	 * Indexes into the field array of one stored system; loadLegacySavedSystems switches on the
	 * index, so fields missing from the end of an entry keep their defaults, and indexes above 16
	 * fall through the switch unused.
	 */
	private static final int SYSTEM_URL_POSITION = 1;
	private static final int SYSTEM_TELNET_PORT_POSITION = 2;
	private static final int SYSTEM_USERNAME_POSITION = 3;
	private static final int SYSTEM_PASSWORD_POSITION = 4;
	private static final int SYSTEM_ID_POSITION = 5;
	private static final int SYSTEM_FAVORITE_OBJECT_PATH = 6;
	private static final int SYSTEM_FAVORITE_OBJECT_TYPE = 7;
	private static final int SYSTEM_LAST_STATE_PATH = 8;
	private static final int SYSTEM_LAST_STATE_OBJECT_TYPE = 9;
	private static final int SYSTEM_FAVORITE_OBJECT_PAGE_NUM = 10;
	private static final int SYSTEM_LAST_STATE_OBJECT_PAGE_NUM = 11;
	private static final int SYSTEM_HTTP_PORT_POSITION = 12;
	private static final int SYSTEM_EXPORT_DATE_TIME = 13;
	private static final int SYSTEM_FAVORITE_ZONES_PATHS = 14;
	private static final int SYSTEM_FAVORITE_ZONES_OBJECT_TYPES = 15;
	private static final int SYSTEM_TYPE_POSITION = 16;

	/*************************************************************************
	 * 			Class Singleton
	 *************************************************************************
	 */

	private static class SingletonHolder {
		/**
		 * The holder class is initialized on the first getInstance call, and JVM class
		 * initialization guarantees a single instance even across threads.
		 */
		private static final SystemManager INSTANCE = new SystemManager();
	}

	/**
	 * mSystems stays null until initializeSystems runs, so list-based methods such as
	 * getSystemById need that call first.
	 */
	private SystemManager(){}

	public static SystemManager getInstance(){
		return SingletonHolder.INSTANCE;
	}

	/*************************************************************************
	 * 			Class Members
	 *************************************************************************
	 */
	// The saved systems
	private ArrayList<ProcessorSystem> mSystems;

	//The current default system (can be null)
	private ProcessorSystem mDefaultSystem;

	/**
	 * These are null until setEditPermissions runs; a null compares unequal to Tweak and Build, so
	 * isTweakableEnabled and isBuildingEnabled then report false.
	 */
	private EditPermissionType mKeypadEditPermission;
	private EditPermissionType mTimeclockEditPermission;
	private EditPermissionType mHVACEditPermission;

	/**
	 * -1 means no system is currently loaded.
	 */
	private int mCurrentLoadedSystemID = -1;


	/*************************************************************************
	 * 			Public Methods
	 *************************************************************************
	 */
	
	/**
	 * Initialize the system manager, migrating any systems saved in the legacy shared preferences
	 */
	public void initializeSystems(){
		// A fresh list on each call, so a repeated call rebuilds the list instead of appending
		// duplicates.
		mSystems = new ArrayList<ProcessorSystem>();

		// Migration has to come first so the rows it inserts are read back by loadSavedSystems,
		// and the default lookup comes last because getSystemById searches the filled list.
		oneTimeDbUpdate();

		loadSavedSystems();
		DebugLog.getInstance().debugLog("SystemManager loaded saved systems");
		loadDefaultSystem();
	}

	/*
	 * Grab the systems from the database
	 */
	private void loadSavedSystems(){
		DebugLog.getInstance().debugLog("SystemManager loadSaveSystems start");
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Every column is read by position below, so the order of the getX calls must match the
		// column order of the system table.
		Cursor c = db.rawQuery("select * from system", null);
		c.moveToFirst();

		// The body reads the current row before any check, so the table must already hold at least
		// one row at this point.
		do {
			ProcessorSystem s = new ProcessorSystem();
			int index = 0;
			s.setID(c.getInt(index++));
			s.setName(c.getString(index++));
			s.setUrl(c.getString(index++));
			s.setTelnetPort(c.getInt(index++));
			s.setXMLDownloadPort(c.getInt(index++));
			s.setTelnetUsername(c.getString(index++));
			s.setTelnetPassword(c.getString(index++));
			s.setExportDateAndTime(c.getString(index++));
			// The stored integer is turned back into a type by fromIntValue, the inverse of the
			// getIntValue written in getValuesForSystem.
			s.setSystemType(SystemType.fromIntValue(c.getInt(index++)));
			s.setFavoriteObjectPath(c.getString(index++));
			s.setFavoriteObjectType(GUIManager.getZoneObjectTypeFromInt(c
					.getInt(index++)));
			s.setFavoriteObjectPageNum(c.getInt(index++));
			s.setLastStatePath(c.getString(index++));
			s.setLastStateObjectType(GUIManager.getZoneObjectTypeFromInt(c
					.getInt(index++)));
			s.setLastStateObjectPageNum(c.getInt(index++));
			s.setCloudCustomerId(c.getInt(index++));
			s.setCloudDeviceId(c.getInt(index++));
			s.setCommMode(c.getInt(index++));
			s.setSerialNumber(c.getString(index++));
			s.setGuid(c.getString(index++));
			// The demo ID is what isHomeWorksDemo, isRadioRa2Demo and isHWIDemo compare against
			// the DbHelper constants.
			s.setDemoID(c.getInt(index++));

			mSystems.add(s);
		} while(c.moveToNext());
		c.close();

		DebugLog.getInstance().debugLog("SystemManager loadSaveSystems finish");

	}

	private void saveNewSystem(ProcessorSystem newSystem){
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// SQLiteDatabase.insert returns the new row ID, or -1 on failure; in that case the system
		// keeps whatever ID it already had.
		int id = (int) db.insert("system", null, getValuesForSystem(newSystem));
		if (id != -1){
			newSystem.setID(id);
		}
	}

	/**
	 * sys_id is left out, so an insert lets SQLite assign the ID and an update never changes it.
	 * sys_type is skipped when null, which leaves the stored type untouched on update. The
	 * favorite and last-state object types must be non-null, because getValue is called on them.
	 */
	private ContentValues getValuesForSystem(ProcessorSystem sys){
		ContentValues values = new ContentValues();
		values.put("sys_name", sys.getName());
		values.put("sys_address", sys.getUrl());
		values.put("sys_telnetport", sys.getTelnetPort());
		values.put("sys_downloadport", sys.getXMLDownloadPort());
		values.put("sys_username", sys.getTelnetUsername());
		values.put("sys_password", sys.getTelnetPassword());
		values.put("sys_timestamp", sys.getExportDateAndTime());
		if (sys.getSystemType() != null){
			values.put("sys_type", sys.getSystemType().getIntValue());
		}
		values.put("sys_favobjpath", sys.getFavoriteObjectPath());
		values.put("sys_favobjtype", sys.getFavoriteObjectType().getValue());
		values.put("sys_favobjpgnum", sys.getFavoriteObjectPageNum());
		values.put("sys_laststatepath", sys.getLastStatePath());
		values.put("sys_laststatetype", sys.getLastStateObjectType().getValue());
		values.put("sys_laststatepgnum", sys.getLastStateObjectPageNum());
		values.put("sys_adotc_device_id", sys.getCloudDeviceId());
		values.put("sys_adotc_customer_id", sys.getCloudCustomerId());
		values.put("sys_comm_mode", sys.getCommMode());
		values.put("sys_serial_number", sys.getSerialNumber());
		values.put("sys_guid", sys.getGuid());
		return values;
	}

	private void loadDefaultSystem(){
		// Without a stored key the lookup uses -1. getSystemById then finds nothing,
		// mDefaultSystem stays null, isLoaded reports false, and getDefaultSystem throws.
		int defaultSystemID = GeneralHelper.getDradalorSharedPreferences().getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1);
		mDefaultSystem = getSystemById(defaultSystemID);
		if(mDefaultSystem == null){
			DebugLog.getInstance().debugLog("SystemManager failed to load systemID " + defaultSystemID);
		}else{
			DebugLog.getInstance().debugLog("SystemManager default system loaded");
		}
	}

	public String getRawSavedSystemData(){
		// A header row followed by one CRLF-separated line per system from getRawData; before
		// initializeSystems only the header is returned.
		String out = "UID, Name, URL, Telnet Port, File Port, Login, Export Date, Export Time, System Type, Favorite Object Path, Favorite Obj Type, Favorite Obj Page Num, Last Obj Path, Last Obj Type, Last State Page, Cloud Customer ID, Cloud Dev ID, Comm mode, Serial, GUID";
		if (mSystems != null){
			for (ProcessorSystem sys : mSystems){
				out += "\r\n" + sys.getRawData();
			}
		}
		return out;
	}

	private void oneTimeDbUpdate(){
		ArrayList<ProcessorSystem> oldSystems = loadLegacySavedSystems();
		// Here a missing key defaults to 1, not -1 as in loadDefaultSystem, so with no stored
		// default the migrated entry whose parsed ID is 1 becomes the default.
		int oldDefaultId = GeneralHelper.getDradalorSharedPreferences().getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", 1);
		for (ProcessorSystem sys : oldSystems){
			// The match must be taken before saveNewSystem, because the insert replaces the parsed
			// ID with the new row ID. For example, parsed ID 5 might become row 12, and only the
			// check made beforehand still sees 5.
			boolean updateDefault = false;
			if (sys.getID() == oldDefaultId){
				updateDefault = true;
			}
			// The insert writes only the system row; updateSystem then stores the favorite zones
			// under the new row ID.
			saveNewSystem(sys);
			updateSystem(sys);
			if (updateDefault){
				// Stores the new row ID as the default, which loadDefaultSystem reads right after
				// loading.
				setAsDefault(sys);
			}
		}
		// With the key removed, the next run reads an empty string and migrates nothing, so each
		// stored system is moved once; apply writes asynchronously.
		GeneralHelper.getDradalorSharedPreferences().edit().remove("com.dradalor.lutronhome.systemmanager.systeminfo").apply();

	}

	/**
	 * Turns the delimited preferences string into unsaved systems. For example, an entry holding
	 * three fields (a name, a host and 23) sets the name, URL and telnet port, while ID, ports and
	 * favorites keep their defaults.
	 */
	private ArrayList<ProcessorSystem> loadLegacySavedSystems(){
		ArrayList<ProcessorSystem> out = new ArrayList<ProcessorSystem>();

		// Get the system preferences data from the shared preferences
		String savedSystemsData = GeneralHelper.getDradalorSharedPreferences().getString("com.dradalor.lutronhome.systemmanager.systeminfo", "");

		// An empty string means nothing was stored, and an empty list is returned.
		if (!savedSystemsData.equals("")) {
			// Parse the data and construct our saved systems
			String[] systems = savedSystemsData.split(SYSTEM_DELIMITER);

			for (String systemEntry : systems) {
				String[] systemData = systemEntry.split(SYSTEM_PARAMETER_DELIMITER);

				// Skip the legacy demo systems
				if(systemData[0].equalsIgnoreCase("Demo System") ||
						systemData[0].equalsIgnoreCase("RadioRa 2 Demo") ||
						systemData[0].equalsIgnoreCase("HWQS Demo")){
					// Only the name field decides, case-insensitively; skipped entries never reach
					// the database, and their data is still discarded when the key is removed.
					continue;
				}

				ProcessorSystem system = new ProcessorSystem();

				String favZonesPaths = null;
				String favZonesTypes = null;

				// Numeric fields go through Integer.parseInt, which throws NumberFormatException
				// on a non-number; the exception is not caught here and leaves initializeSystems.
				for (int systemParameterIndex = 0; systemParameterIndex < systemData.length; systemParameterIndex++) {
					switch (systemParameterIndex) {
					case SYSTEM_NAME_POSITION:
						system.setName(systemData[systemParameterIndex]);
						break;
					case SYSTEM_URL_POSITION:
						system.setUrl(systemData[systemParameterIndex]);
						break;
					case SYSTEM_TELNET_PORT_POSITION:
						system.setTelnetPort(Integer.parseInt(systemData[systemParameterIndex]));
						break;
					case SYSTEM_USERNAME_POSITION:
						system.setTelnetUsername(systemData[systemParameterIndex]);
						break;
					case SYSTEM_PASSWORD_POSITION:
						system.setTelnetPassword(systemData[systemParameterIndex]);
						break;
					case SYSTEM_ID_POSITION:
						system.setID(Integer.parseInt(systemData[systemParameterIndex]));
						break;
					case SYSTEM_FAVORITE_OBJECT_PATH:
						system.setFavoriteObjectPath(systemData[systemParameterIndex]);
						break;
					case SYSTEM_FAVORITE_OBJECT_TYPE:
						// Uses the local lookup by getValue code, which falls back to Unknown for
						// an unmatched number.
						system.setFavoriteObjectType(getObjectTypeFromInt(Integer.parseInt(systemData[systemParameterIndex])));
						break;
					case SYSTEM_LAST_STATE_PATH:
						system.setLastStatePath(systemData[systemParameterIndex]);
						break;
					case SYSTEM_LAST_STATE_OBJECT_TYPE:
						system.setLastStateObjectType(getObjectTypeFromInt(Integer.parseInt(systemData[systemParameterIndex])));
						break;
					case SYSTEM_FAVORITE_OBJECT_PAGE_NUM:
						system.setFavoriteObjectPageNum(Integer.parseInt(systemData[systemParameterIndex]));
						break;
					case SYSTEM_LAST_STATE_OBJECT_PAGE_NUM:
						system.setLastStateObjectPageNum(Integer.parseInt(systemData[systemParameterIndex]));
						break;
					case SYSTEM_HTTP_PORT_POSITION:
						system.setXMLDownloadPort(Integer.parseInt(systemData[systemParameterIndex]));
						break;
					case SYSTEM_EXPORT_DATE_TIME:
						system.setExportDateAndTime(systemData[systemParameterIndex]);
						break;
					case SYSTEM_FAVORITE_ZONES_PATHS:
						// Favorite zones are held as raw strings until both fields have been read,
						// then resolved after the loop.
						favZonesPaths = systemData[systemParameterIndex];
						break;
					case SYSTEM_FAVORITE_ZONES_OBJECT_TYPES:
						favZonesTypes = systemData[systemParameterIndex];
						break;
					case SYSTEM_TYPE_POSITION:
						SystemType t = SystemType.HWQS;
						try {
							// valueOf needs the exact enum constant name; any other text throws
							// IllegalArgumentException and the fallback type is kept.
							t = SystemType.valueOf(systemData[systemParameterIndex]);
						}
						catch(IllegalArgumentException exc) {
							t = SystemType.HWQS;
						}
						system.setSystemType(t);
						break;
					}
				}
				// ----- Fill the favorite zones from the arrays ------ /
				if (favZonesPaths != null && favZonesTypes != null) {
					// Paths and types are paired by index, so the types field must hold at least
					// as many entries as the paths field.
					String[] zonePaths = favZonesPaths.split(ZONE_DELIMITER);
					String[] zoneTypes = favZonesTypes.split(ZONE_DELIMITER);
					ArrayList<DradalorDomainObject> favoriteZones = new ArrayList<DradalorDomainObject>();
					for (int index = 0; index < zonePaths.length; index++) {
						String zoneType = zoneTypes[index];
						DradalorObjectType type = GUIManager.getZoneObjectTypeFromInt(Integer.parseInt(zoneType));
						// Zones are looked up through GUIManager, and any that resolve to null are
						// left out of the favorites.
						DradalorDomainObject object = GUIManager.getObjectByPathAndObjectType(zonePaths[index], type);

						if (object != null) {
							favoriteZones.add(object);
						}
					}
					// These favorites are written to the favzone table by the updateSystem call
					// during migration.
					system.setFavoriteZones(favoriteZones);
				}
				// ----- End Fill -----//
				// Systems saved without a type default to HWQS
				if (system.getSystemType() == null) {
					system.setSystemType(SystemType.HWQS);
				}

				out.add(system);
			}
		}

		return out;
	}

	/**
	 * Set a system as the default
	 * @param system
	 */
	public void setAsDefault(ProcessorSystem system){
		DebugLog.getInstance().debugLog("SystemManager default system set as " + system);
		mDefaultSystem = system;
		// Stores the system's current ID, so a new system must be inserted first. commit writes
		// synchronously, and system must be non-null.
		GeneralHelper.getDradalorSharedPreferences().edit().putInt("com.dradalor.lutronhome.systemmanager.defaultsystem", mDefaultSystem.getID()).commit();
	}

	/**
	 * Set a system as the default based on the GUID
	 * @param sysGuid
	 * @return True if the GUID was successfully match to a local system, false otherwise
	 */
	public boolean setDefaultSystemByGuid(String sysGuid){
		// sysGuid must be non-null; the first case-insensitive match wins, and systems with a null
		// GUID never match.
		for (ProcessorSystem sys : mSystems){
			if (sysGuid.equalsIgnoreCase(sys.getGuid())) {
				setAsDefault(sys);
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a new system to the available systems or edit the
	 * system if it already exists.
	 * @param newSystem
	 */
	public void addOrEditSystemAndSetAsDefault(ProcessorSystem newSystem) {
		// Matching is by ID alone. On a match only the name and the connection fields are copied;
		// favorites, type, cloud IDs and GUID of the stored system stay as they were.
		ProcessorSystem existingSystem = getSystemById(newSystem.getID());
		if (existingSystem != null){
			existingSystem.setName(newSystem.getName());
			existingSystem.setUrl(newSystem.getUrl());
			existingSystem.setTelnetPort(newSystem.getTelnetPort());
			existingSystem.setXMLDownloadPort(newSystem.getXMLDownloadPort());
			existingSystem.setTelnetUsername(newSystem.getTelnetUsername());
			existingSystem.setTelnetPassword(newSystem.getTelnetPassword());
			updateSystem(existingSystem);
			setAsDefault(existingSystem);
		}else{
			/*
			 * Set some default values
			 */
			newSystem.setFavoriteObjectPath("");
			// Non-null types are needed because getValuesForSystem calls getValue on them.
			newSystem.setFavoriteObjectType(DradalorObjectType.Unknown);
			newSystem.setLastStatePath("");
			newSystem.setLastStateObjectType(DradalorObjectType.Unknown);
			// The object is added to the list before the insert; saveNewSystem sets the row ID on
			// this same object, so the list entry carries it, and setAsDefault then stores that
			// ID.
			mSystems.add(newSystem);
			saveNewSystem(newSystem);
			setAsDefault(newSystem);

		}
	}

	/**
	 * Update an existing system in the current saved systems
	 * @param existingSystem
	 */
	public void updateSystem(ProcessorSystem existingSystem){
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Rewrites the row whose sys_id equals this system's ID; if no such row exists, nothing
		// changes.
		db.update("system", getValuesForSystem(existingSystem), "sys_id=" + existingSystem.getID(), null);

		// A null favorites list leaves the stored zones untouched, while an empty list deletes
		// them all, because the rows are replaced wholesale.
		if (existingSystem.getFavoriteZones() != null){
			db.delete("favzone", "favzone_system=" + existingSystem.getID(), null);
			for (DradalorDomainObject favZone : existingSystem.getFavoriteZones()){
				ContentValues values = new ContentValues();
				values.put("favzone_path", favZone.getFullPath());
				// The favzone type is stored as the enum ordinal, so reordering DradalorObjectType
				// changes the meaning of saved rows.
				values.put("favzone_type", favZone.getObjectType().ordinal());
				values.put("favzone_system", existingSystem.getID());
				db.insert("favzone", null, values);
			}
		}
	}

	/**
	 * Delete a system from the saved systems
	 * @param id
	 * @return False if there was at most one system, true otherwise
	 */
	public boolean deleteSystem(int id, Context c){
		// Can't delete the last system
		if(mSystems == null || mSystems.size() <= 1){
			return false;
		}

		// An unknown ID skips every change below, yet the method still returns true.
		ProcessorSystem systemToDelete = getSystemById(id);

		if(systemToDelete != null) {
			// A demo system stays in the list and in the table; only its entry is removed from the
			// enabled-demo set in the default shared preferences.
			if (isDemoSystem(systemToDelete)) {
				// reset corresponding setting preference
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
				String systemToDeleteKey = null;
				if (isRadioRa2Demo(systemToDelete)) {
					systemToDeleteKey = "com.dradalor.lutronhome.show_RA2_demo";
				} else if (isHomeWorksDemo(systemToDelete)) {
					systemToDeleteKey = "com.dradalor.lutronhome.show_HWQS_demo";
				} else if (isHWIDemo(systemToDelete)) {
					systemToDeleteKey = "com.dradalor.lutronhome.show_HWI_demo";
				}

				// If the set is absent or the system matches none of the three demo kinds, nothing
				// is written.
				Set<String> enabledDemoSystems = prefs.getStringSet("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY", null);
				if (enabledDemoSystems != null && systemToDeleteKey != null) {
					// A copy of the set is edited before being written back.
					Set<String> updatedDemoSystems = new HashSet<String>(enabledDemoSystems);
					updatedDemoSystems.remove(systemToDeleteKey);
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(c).edit();
					edit.putStringSet("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY", updatedDemoSystems);
					edit.apply();
				}
			} else {
				//Delete the associated file
				GUIGlobalSettings.getContext().deleteFile(systemToDelete.getFileName());
				mSystems.remove(systemToDelete);
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.delete("system", "sys_id=" + id, null);
				db.delete("favzone", "favzone_system=" + id, null);
			}
			if (mCurrentLoadedSystemID == id){
				mCurrentLoadedSystemID = -1;
			}
			// At least two systems existed and at most one was removed, so the list is non-empty.
			// For example, with IDs 1, 2 and 3 and default 3, deleting 3 leaves 1 and 2, and 2
			// becomes the default.
			if ((mDefaultSystem == null) || (mDefaultSystem.getID() == id)) {
				setAsDefault(mSystems.get(mSystems.size() - 1));
			}

		}
		return true;
	}


	/**
	 * Returns the live list itself, so changes made by callers affect the manager.
	 */
	public ArrayList<ProcessorSystem> getSystems() {
		return mSystems;
	}

	public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
		if (mDefaultSystem == null) {
			throw new SystemNotLoadedException();
		}
		return mDefaultSystem;
	}

	public SystemType safeGetCurrentSystemType() {
		// Falls back to the RADIORA2 constant when no default has been resolved.
		return mDefaultSystem != null ? mDefaultSystem.getSystemType() : SystemType.RADIORA2;
	}

	/*************************************************************************
	 * 			Concerning Object Tweaking
	 *************************************************************************
	 */

	public boolean isKeypadTweakableEnabled() {
		return isTweakableEnabled(EditObjectType.Keypad);
	}

	public boolean isTimeClockTweakableEnabled() {
		return isTweakableEnabled(EditObjectType.Timeclock);
	}

	public boolean isHVACTweakableEnabled() {
		return isTweakableEnabled(EditObjectType.HVAC);
	}

	public boolean isKeypadBuildingEnabled() {
		return isBuildingEnabled(EditObjectType.Keypad);
	}

	public boolean isTimeClockBuildingEnabled() {
		return isBuildingEnabled(EditObjectType.Timeclock);
	}

	public boolean isTweakableEnabled(EditObjectType editObjectType) {
		EditPermissionType editPermission = getEditPermissionOf(editObjectType);
		// Build permission also counts as tweak permission.
		return editPermission == EditPermissionType.Tweak || editPermission == EditPermissionType.Build;
	}

	public boolean isBuildingEnabled(EditObjectType editObjectType) {
		return getEditPermissionOf(editObjectType) == EditPermissionType.Build;
	}

	public void setEditPermissions(EditPermissionType[] editPermissions) {
		// Order: keypad, timeclock, HVAC
		mKeypadEditPermission = editPermissions[0];
		mTimeclockEditPermission = editPermissions[1];
		mHVACEditPermission = editPermissions[2];
	}

	public void setEditPermissionsEnabled(boolean enable) {
		// All three object types are switched together, to either Build or None.
		EditPermissionType[] editPermissions = new EditPermissionType[3];
		if (enable) {
			editPermissions[0] = EditPermissionType.Build;
			editPermissions[1] = EditPermissionType.Build;
			editPermissions[2] = EditPermissionType.Build;
		} else {
			editPermissions[0] = EditPermissionType.None;
			editPermissions[1] = EditPermissionType.None;
			editPermissions[2] = EditPermissionType.None;
		}
		setEditPermissions(editPermissions);
	}

	/**
	 * Returns EditPermissionType of param EditObjectType condition on the
	 * system having Homeowner editing enabled.
	 */
	private EditPermissionType getEditPermissionOf(EditObjectType editObjectType) {
		// Example: with homeowner editing on, a non-demo default and a stored keypad permission of
		// Tweak, isKeypadTweakableEnabled is true and isKeypadBuildingEnabled is false. With the
		// preference off, every type gets None.
		EditPermissionType editPermission = EditPermissionType.None;
		// Homeowner editing
		if ( GeneralHelper.getDradalorDefaultSharedPreferences().getBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false)) {
			if (mDefaultSystem != null && isDemoSystem(mDefaultSystem)) {
				editPermission = EditPermissionType.Build;
			}
			else {
				editPermission = getEditPermission(editObjectType);
			}
		}
		return editPermission;
	}

	/**
	 * Returns the stored EditPermissionType of param EditObjectType.
	 */
	private EditPermissionType getEditPermission(EditObjectType editObjectType) {
		EditPermissionType editPermission;
		switch(editObjectType) {
			case Keypad:
				editPermission = mKeypadEditPermission;
				break;
			case Timeclock:
				editPermission = mTimeclockEditPermission;
				break;
			case HVAC:
				editPermission = mHVACEditPermission;
				break;
			default:
				// Any other edit object type gets None.
				editPermission = EditPermissionType.None;
				break;
		}
		return editPermission;
	}


	public boolean isDefaultSystem(ProcessorSystem system) {
		// Compared by ID, so a different object with the same ID counts as the default; system
		// must be non-null.
		return (mDefaultSystem != null && mDefaultSystem.getID() == system.getID());
	}

	public ProcessorSystem getSystemById(int id) {
		// A linear search where the first match wins; the result is null when no system has the
		// ID.
		for (ProcessorSystem system : mSystems) {
			if (system.getID() == id) {
				return system;
			}
		}
		return null;
	}

	private DradalorObjectType getObjectTypeFromInt(int objectType){
		// Scans the enum values for a matching getValue code and returns Unknown when none
		// matches.
		for(DradalorObjectType typ : DradalorObjectType.values())
			if(typ.getValue() == objectType)
				return typ;

		return DradalorObjectType.Unknown;
	}

	public boolean isLoaded() {
		// True once a default system has been resolved.
		return mDefaultSystem != null;
	}


	/**
	 * Convert discovery data into a Processor System
	 * @param d
	 * @return
	 */
	public static ProcessorSystem convertDiscoveryDataIntoSystem(ProcessorDiscoveryData d){
		// Returns a system that is neither saved nor added to the list; its ID and favorites keep
		// their defaults.
		ProcessorSystem sys = new ProcessorSystem();

		sys.setName(d.getName());
		sys.setSerialNumber(d.getSerialNumber());
		sys.setGuid(d.getGuid());
		sys.setUrl(d.getIpAddress());
		sys.setTelnetPort(d.getTelnetPort());
		// Discovered systems use their family's XML download port: FTP 21 for HWI, else HTTP 80.
		sys.setXMLDownloadPort(GeneralHelper.getXMLDownloadPortForFamily(SystemType.getTypeForFamilyName(d.getProductFamily())));
		// Uses the same family lookup as the port, so the port and the type agree.
		sys.setSystemType(SystemType.getTypeForFamilyName(d.getProductFamily()));

		return sys;

	}

	public ArrayList<DradalorDomainObject> getFavoriteZones(ProcessorSystem defaultSystem) {
		ArrayList<DradalorDomainObject> out = new ArrayList<DradalorDomainObject>();

		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// Reads from the table rather than from the system's in-memory favorites; column 1 holds
		// the path and column 2 the type code.
		Cursor c = db.rawQuery("select * from favzone where favzone_system=" + defaultSystem.getID(), null);

		// moveToFirst returns false on an empty result, so a system without favorites yields an
		// empty list.
		if (c.moveToFirst()){
			do {
				String path = c.getString(1);
				int type = c.getInt(2);
				DradalorDomainObject o = GUIManager.getObjectByPathAndObjectType(path, GUIManager.getZoneObjectTypeFromInt(type));
				// Zones that GUIManager can't resolve are dropped.
				if (o != null){
					out.add(o);
				}
			}while(c.moveToNext());
		}
		c.close();

		return out;
	}

	public boolean isHomeWorksDemo(ProcessorSystem system) {
		return system.getDemoID() == DbHelper.HWQS_SYSTEM_ID;
	}

	public boolean isRadioRa2Demo(ProcessorSystem system) {
		return system.getDemoID() == DbHelper.RA2_SYSTEM_ID;
	}

	public boolean isHWIDemo(ProcessorSystem system) {
		return system.getDemoID() == DbHelper.HWI_SYSTEM_ID;
	}


	public boolean isDemoSystem(ProcessorSystem system) {
		return isHomeWorksDemo(system) || isRadioRa2Demo(system) || isHWIDemo(system);
	}

	/**
	 * Accepts the newer system list and adds any missing systems, overwriting existing
	 * fields with newer items. Saved cloud systems that are not in the list are deleted.
	 * @param response
	 */
	public synchronized void syncWithCloud(GetDradalorInfoResponse response){
		// A null response or a null system list leaves everything unchanged.
		if (response == null || response.DradalorSystems == null){
			return;
		}
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		for (DradalorSystemItem system : response.DradalorSystems){
			// Items without a GUID are neither added nor updated, but they still count as kept in
			// the deletion pass below.
			if (system.Guid == null){
				continue;
			}
			// A saved system is matched by its cloud device ID and customer ID pair, not by GUID.
			Cursor c = db.query("system", new String[]{"sys_id"}, "sys_adotc_device_id="+system.DeviceId + " AND sys_adotc_customer_id="+system.CustomerId, null, null, null, null);
			if (c.getCount() == 0){
				// We don't have this system, so create a new one
				ProcessorSystem cloud = new ProcessorSystem();
				fillProcSystemFromLutSystemItem(cloud, system);
				saveNewSystem(cloud);
				mSystems.add(cloud);
			}else{
				c.moveToFirst();
				// We have this system in our database
				ProcessorSystem cloud = getSystemById(c.getInt(0));
				if (cloud != null){
					fillProcSystemFromLutSystemItem(cloud, system);
					updateSystem(cloud);
				}
			}
			c.close();

		}

		// Delete any saved cloud system that isn't in the online list
		ArrayList<ProcessorSystem> delete = new ArrayList<ProcessorSystem>();
		// Example: a saved system with customer 7 and device 3 is deleted when the response holds
		// only customer 7 with device 4. Systems whose customer ID is 0 or below are always kept.
		for (ProcessorSystem oldSystem : mSystems){
			boolean keep = false;
			for(DradalorSystemItem newSystem : response.DradalorSystems){
				if (newSystem.CustomerId == oldSystem.getCloudCustomerId() && newSystem.DeviceId == oldSystem.getCloudDeviceId()){
					keep = true;
					break;
				}
			}
			if (!keep && oldSystem.getCloudCustomerId() > 0){
				delete.add(oldSystem);
			}
		}
		// Deletions are collected first, because removing from mSystems while iterating it would
		// throw ConcurrentModificationException. deleteSystem refuses when one or fewer systems
		// remain, so the last system survives.
		for (ProcessorSystem oldSystem : delete){
			deleteSystem(oldSystem.getID(), null);
		}

	}

	private void fillProcSystemFromLutSystemItem(ProcessorSystem procSys, DradalorSystemItem lutSys){
		// Only positive or non-null values overwrite, so missing fields keep their stored values.
		// The exceptions are a null password, which becomes empty, and the connection flag and
		// download port 80, which are set every time.
		if(lutSys.CustomerId > 0)
			procSys.setCloudCustomerId( lutSys.CustomerId );
		if(lutSys.DeviceId > 0)
			procSys.setCloudDeviceId( lutSys.DeviceId );
		if(lutSys.ProjectName != null)
			procSys.setName( lutSys.ProjectName );
		if(lutSys.Guid != null)
			procSys.setGuid( lutSys.Guid.toUpperCase(Locale.US) );
		if(lutSys.TelnetUser != null)
			procSys.setTelnetUsername( lutSys.TelnetUser );
		if(lutSys.TelnetPass != null)
			procSys.setTelnetPassword( lutSys.TelnetPass );
		else 
			procSys.setTelnetPassword( "" );
		if(lutSys.LocalAddress != null)
			procSys.setUrl( lutSys.LocalAddress );
		if(lutSys.LocalPort > 0)
			procSys.setTelnetPort( lutSys.LocalPort );
		if(lutSys.SystemTypeId > 0)
			procSys.setSystemType( SystemType.fromIntValue(lutSys.SystemTypeId - 1) );
		procSys.setIsConnectedToBroker(lutSys.IsConnected);
		procSys.setXMLDownloadPort(80);
		// Store the remote access expiration date
		if (lutSys.DradalorRemoteAccessExpirationDate != null){
			// The expiration date is stored on the RemoteAccessManager singleton, so within one
			// sync the last item that carries a date wins.
			RemoteAccessManager.getInstance().setExpirationDate(lutSys.DradalorRemoteAccessExpirationDate);
		}
	}

}
