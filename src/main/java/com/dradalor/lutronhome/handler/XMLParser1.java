/*
 * Builds the project model from an exported XML description, driven by a SAX parser that calls
 * startDocument, then startElement, characters and endElement for each element. startElement
 * creates model objects and attaches each one to whichever "current" context field is open (area,
 * device group, shade group, device, button, action, preset, scene, timeclock, HVAC, green mode).
 * endElement reads the text gathered since the previous end tag, fills leaf values and clears the
 * context fields, so children must be nested inside their parents to be attached. Along the way,
 * lookup tables are filled and objects are registered with LevelEditingManager. When the Project
 * element closes, finalization passes use those tables to flag shared presets and scenes, place
 * motor zones by system type and hand over the tweakable assignments.
 */
package com.dradalor.lutronhome.handler;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronhome.common.DradalorConstant.DeviceTypes;
import com.dradalor.lutronhome.common.DradalorConstant.LoadTypes;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.GreenMode;
import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for parsing an XML file and ultimately building a Project domain
 * object.
 */
public class XMLParser1 extends DefaultHandler {

	/**
	 * Element names are compared with equalsIgnoreCase, while attribute lookups use these exact
	 * strings; some constants serve as both an element name and an attribute name.
	 */
	private static final String MODE = "Mode";
	private static final String INTEGRATION_ID = "IntegrationID";
	private static final String ASSOCIATED_AREA_IDS = "AffectedAreaIDs";
	private static final String AVAILABLE_FAN_MODES = "AvailableFanModes";
	private static final String AVAILABLE_MISC_FEATURES = "AvailableMiscFeatures";
	private static final String AVAILABLE_OPERATING_MODES = "AvailableOperatingModes";
	private static final String TEMPERATURE_UNITS = "TemperatureUnits";
	private static final String HEAT_COOL_DELTA = "HeatCoolDelta";
	private static final String MIN_COOL_SET = "MinCoolSet";
	private static final String MIN_HEAT_SET = "MinHeatSet";
	private static final String MAX_COOL_SET = "MaxCoolSet";
	private static final String MAX_HEAT_SET = "MaxHeatSet";
	private static final String HVAC = "HVAC";
	private static final String COOLING_SETPOINT = "CoolingSetPoint";
	private static final String HEATING_SETPOINT = "HeatingSetPoint";
	private static final String EVENT_ENABLED = "EventEnabled";
	private static final String EVENT_NUMBER = "EventNumber";
	private static final String EVENT_TIME = "Time";
	private static final String HVAC_EVENT = "HVACEvent";
	private static final String HVAC_SCHEDULE = "HVACSchedule";
	private static final String DEVICE_TYPE = "DeviceType";
	private static final String TIMECLOCK_MODE = "TimeclockMode";
	private static final String INDEX = "Index";
	private static final String NAME = "Name";
	private static final String APP_VERSION = "AppVer";
	private static final String EXPORT_DATE = "DbExportDate";
	private static final String EXPORT_TIME = "DbExportTime";
	private static final String AREA = "Area";
	private static final String DEVICE_GROUP = "DeviceGroup";
	private static final String DEVICE = "Device";
	private static final String BUTTON = "Button";
	private static final String BUTTON_TYPE = "ButtonType";
	private static final String ACTION = "Action";
	private static final String ACTION_TYPE = "ActionType";
	private static final String PRIMARY_ACTION_TYPE = "PrimaryActionType";
	private static final String PRESET = "Preset";
	private static final String PRESET_ASSIGNMENT = "PresetAssignment";
	private static final String ASSIGNMENT_NAME = "AssignmentName";
	private static final String ASSIGNMENT_TYPE = "AssignmentType";
	private static final String LEVEL = "Level";
	private static final String DELAY = "Delay";
	private static final String FADE = "Fade";
	private static final String TILT = "Tilt";
	private static final String LIFT = "Lift";
	private static final String NUMBER = "Number";
	private static final String OUTPUT = "Output";
	private static final String OUTPUT_TYPE = "OutputType";
	private static final String ENGRAVING = "Engraving";
	private static final String CYCLE_DIM = "CycleDim";
	private static final String SCENE = "Scene";
	private static final String SHARED_SCENE = "SharedScene";
	private static final String VARIABLE_EVENT = "VariableEvent";
	/**
	 * Same text as EVENT_TIME; the timeclock event branch reads this one and the HVAC event branch
	 * reads EVENT_TIME.
	 */
	private static final String TIME = "Time";
	private static final String TYPE = "Type";
	private static final String DAYS = "Days";
	private static final String WEEKLY = "Weekly";
	private static final String OVERRIDE = "Override";
	private static final String TIMECLOCK_EVENT = "TimeclockEvent";
	private static final String TIMECLOCK = "Timeclock";
	private static final String SHADEGROUP = "ShadeGroup";
	/**
	 * Used both as the Date element name and as that element's day-of-month attribute.
	 */
	private static final String DATE = "Date";
	private static final String YEAR = "Year";
	private static final String MONTH = "Month";
	private static final String OFFSET = "Offset";
	private static final String COMPONENT = "Component";
	private static final String COMPONENT_NUMBER = "ComponentNumber";
	private static final String COMPONENT_TYPE = "ComponentType";
	private static final String LED = "LED";
	/**
	 * Subtracted from an LED component number to find its button for every device family except
	 * QSG, e.g. LED 81 maps to button component 1.
	 */
	private static final int LED_BUTTON_OFFSET = 80;
	private static final String SCHEDULE_TYPE = "ScheduleType";
	private static final String SORT_ORDER = "SortOrder";
	private static final String SCHEDULE = "Schedule";
	private static final String PROJECT = "Project";
	private static final String GANG_POSITION = "GangPosition";
	private static final String SCHEDULE_NUMBER = "ScheduleNumber";
	/**
	 * Read as a raw string and handed to the HVACSchedule constructor, which decides whether the
	 * schedule is enabled.
	 */
	private static final String SCHEDULE_ENABLED = "Schedule_Enabled";
	private static final String MAIN_REPEATER = "MAIN_REPEATER";
	private static final String ROUTINE_ID = "RoutineID";
	private static final String REF_ROUTINE_ID = "RefRoutineID";
	private static final String PREBUILT_VACATION_MODE_TC = "PreBuiltVacationModeTimeClock";
	/**
	 * When Lift or Tilt text is this value instead of an integer, the stored value becomes 101.
	 */
	private static final String LEVEL_UNAFFECTED = "LEVEL_UNAFFECTED";
	private static final String GREEN_MODE = "GreenMode";
	private static final String GREEN_MODE_STEP = "GreenModeStep";

	/**
	 * Obtained in startDocument; top-level objects such as timeclocks, HVACs and green modes are
	 * added to it.
	 */
	private Project mProject;
	/**
	 * Collects character data. It is cleared after every end tag, so a leaf element's text is
	 * whatever arrived since the previous end tag, including whitespace that the readers remove
	 * with trim.
	 */
	private StringBuilder mBuilder;
	/**
	 * Moves down one level when an Area starts and back to the parent when it ends, so nested
	 * areas and their contents join the innermost open area.
	 */
	private Area mCurrentArea;
	/**
	 * The context fields below are set when their element starts and, for most of them, set back
	 * to null when it ends; a null field makes the matching child elements get dropped.
	 */
	private DeviceGroup mCurrentDeviceGroup;
	private ShadeGroup mShadeGroup;
	private Device mCurrentDevice;
	private Button mCurrentButton;
	private Action mAction;
	private Preset mPreset;
	private PresetAssignment mPresetAssignment;
	private Scene mScene;
	private TimeClock mTimeClock;
	/**
	 * Set by a Button-type Component element and used by the next Button element. It is never
	 * cleared, so it keeps its value until another Button component arrives.
	 */
	private int mCurrentButtonComponentID;
	private TimeClockEvent mTimeClockEvent;
	private HVAC mCurrentHVAC;
	/**
	 * Receives HVACEvent elements, whether or not the schedule itself was attached to the HVAC.
	 */
	private HVACSchedule mCurrentHVACSchedule;
	private GreenMode mGreenMode;
	private GreenModeStep mGreenModeStep;
	/**
	 * The first Area element becomes the project's root area; every later one is created as a
	 * child of the current area.
	 */
	private boolean mRootAreaAdded;
	/**
	 * Maps a Schedule's RoutineID to the dates listed under it; Override timeclock events look up
	 * dates here through RefRoutineID, so the schedules must come earlier in the file.
	 */
	private final DradalorSparseArray<List<Date>> mScheduleDatesMap = new DradalorSparseArray<List<Date>>();
	/**
	 * The same list object that is stored in mScheduleDatesMap for the open Schedule, so Date
	 * elements added here also appear in the map.
	 */
	private List<Date> mScheduleDatesList = new ArrayList<Date>();
	/**
	 * Shared scene number to every preset that uses it; finalizeSharedPresetStatus reads it when
	 * the Project closes.
	 */
	private final DradalorSparseArray<List<Preset>> mPresetMultipleUsageMap = new DradalorSparseArray<List<Preset>>();
	/**
	 * Key "targetIntegrationId_number" to every GOTO_SCENE assignment that has it;
	 * finalizeSharedSceneStatus compares it with mSceneMultipleUsageMap.
	 */
	private final Map<String, List<PresetAssignment>> mPresetAssignmentMultipleUsageMap = new HashMap<String, List<PresetAssignment>>();
	/**
	 * Same key format built from a scene's parent integration ID and scene number, holding the
	 * first scene seen for each key.
	 */
	private final Map<String, Scene> mSceneMultipleUsageMap = new HashMap<String, Scene>();
	/**
	 * Motor-type zones held back from their area until finalizeMotorDomainObject decides how to
	 * add them.
	 */
	private final ArrayList<Zone> mTempMotors = new ArrayList<Zone>();
	/**
	 * Assignments gathered in endElement that finalizeDomainObjectIsTweakable passes to
	 * LevelEditingManager.
	 */
	private final ArrayList<PresetAssignment> mPresetAssignmentList = new ArrayList<PresetAssignment>();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several calls, so the text is appended and only
		// read at the end tag.
		mBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Only the first matching branch runs; after any branch, the buffer is cleared at the end
		// of the method.
		if (localName.equalsIgnoreCase(XMLParser1.EXPORT_DATE)) {
			mProject.setExportDate(mBuilder.toString().trim());
		}
		else if (localName.equalsIgnoreCase(XMLParser1.EXPORT_TIME)) {
			mProject.setExportTime(mBuilder.toString().trim());
		}
		else if (localName.equalsIgnoreCase(XMLParser1.APP_VERSION)) {
			mProject.setAppVersion(mBuilder.toString().trim());
		}
		else if (localName.equalsIgnoreCase(XMLParser1.PROJECT)) {
			// Runs once, when the Project element closes, after every table has been filled. The
			// motor pass reads the system type, which a MAIN_REPEATER device may have set during
			// the parse.
			finalizeSharedPresetStatus();
			finalizeSharedSceneStatus();

			finalizeMotorDomainObject();
			finalizeDomainObjectIsTweakable();
		}
		else if (localName.equalsIgnoreCase(XMLParser1.AREA)) {

			// Areas with scenes are registered for level editing
			if (mCurrentArea.getScenes() != null) {
				// Only areas with at least one scene are registered; a null or empty scene list is
				// skipped.
				if (mCurrentArea.getScenes().size() > 0) {
					LevelEditingManager.getInstance().addToAreaMap(mCurrentArea);
				}
			}

			// Climbs back to the parent and marks it as non-leaf. When the root area closes, its
			// parent is not an Area, so mCurrentArea stays on the root.
			if (mCurrentArea.getParent() instanceof Area) {
				final Area parentArea = (Area) mCurrentArea.getParent();
				parentArea.setLeafArea(false);
				mCurrentArea = (Area) mCurrentArea.getParent();
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.DEVICE_GROUP)) {
			// The group was built at its start tag but is attached to the area only here, once its
			// devices are known; groups with no devices are dropped.
			if (mCurrentDeviceGroup.getDevices().size() > 0) {
				mCurrentArea.addDeviceGroup(mCurrentDeviceGroup);
			}
			mCurrentDeviceGroup = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.SHADEGROUP)) {
			mShadeGroup = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.DEVICE)) {
			mCurrentDevice = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.SCENE)) {
			mScene = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.TIMECLOCK_EVENT)) {
			mTimeClockEvent = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.TIMECLOCK)) {
			// mTimeClock is null for the skipped vacation-mode timeclock, so nothing is added in
			// that case.
			if (mTimeClock != null) {
				mProject.addTimeclock(mTimeClock);
			}
			mTimeClock = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.HVAC)) {
			// The HVAC joins the project only at its end tag, after its schedules and events have
			// been attached.
			if (mCurrentHVAC != null) {
				mProject.addHVAC(mCurrentHVAC);
			}
			mCurrentHVAC = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.ACTION)) {
			mAction = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.PRESET)) {
			mPreset = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.PRESET_ASSIGNMENT)) {
			// The assignment joins its preset only at its end tag, because its Level,
			// IntegrationID and Number child elements have filled its values by then.
			if (mPresetAssignment != null && mPreset != null) {
				mPreset.addPresetAssignment(mPresetAssignment);

				if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
					// For example, target 12 and number 3 give "12_3", which matches the key a
					// scene numbered 3 under an area or shade group with integration ID 12
					// received in startElement.
					String hashKey = mPresetAssignment.getTargetIntegrationId().toString() + "_" + mPresetAssignment.getNumber().toString();
					addPresetAssignmentToMultipleUsageMap(hashKey, mPresetAssignment);
				}

				// Collect assignments of "Press On"/"Press" or shared scene presets under scenes or actions
				if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE
						|| mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL
						|| mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {

					// The assignment's parent is the preset, and the preset's parent is the Scene,
					// Action or GreenModeStep that owns it; only the Scene and Action cases are
					// collected.
					final Preset parentObj = (Preset) mPresetAssignment.getParent();
					if (parentObj.getName() != null) {
						if (parentObj.getName().equals("Press On") || parentObj.getName().equals("Press") || parentObj.isSharedScene()) {
							final DradalorDomainObject dradalorDO = parentObj.getParent();
							if (dradalorDO.getObjectType() == DradalorObjectType.Scene || dradalorDO.getObjectType() == DradalorObjectType.Action) {
								mPresetAssignmentList.add(mPresetAssignment);
							}
						}
					}
				}
			}
			mPresetAssignment = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.LIFT)) {
			// The Lift value is stored as the assignment's level.
			if (mPresetAssignment != null) {
				try {
					mPresetAssignment.setLevel(Integer.valueOf(mBuilder.toString().trim()));
				}
				catch (final NumberFormatException nfe) {

					// Any other unparsable text leaves the level unchanged.
					if (mBuilder.toString().trim().equals(XMLParser1.LEVEL_UNAFFECTED)) {
						mPresetAssignment.setLevel(101.0F);
					}
				}
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.TILT)) {
			if (mPresetAssignment != null) {
				try {
					mPresetAssignment.setTilt(Integer.parseInt(mBuilder.toString().trim()));
				}
				catch (final NumberFormatException nfe) {

					if (mBuilder.toString().trim().equals(XMLParser1.LEVEL_UNAFFECTED)) {
						mPresetAssignment.setTilt(101.0F);
					}

				}
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.DELAY)) {
			if (mPresetAssignment != null) {
				mPresetAssignment.setDelay(mBuilder.toString().trim());
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.FADE)) {
			if (mPresetAssignment != null) {
				mPresetAssignment.setFade(mBuilder.toString().trim());
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.LEVEL)) {
			// An unparsable Level prints its stack trace and leaves the level unchanged.
			if (mPresetAssignment != null) {
				try {
					mPresetAssignment.setLevel(Float.valueOf(mBuilder.toString().trim()));
				}
				catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.INTEGRATION_ID)) {
			// A non-numeric IntegrationID sets the target to 0 rather than failing the parse.
			if (mPresetAssignment != null) {
				try {
					mPresetAssignment.setTargetIntegrationId(Integer.valueOf(mBuilder.toString().trim()));
				}
				catch (final NumberFormatException e) {
					mPresetAssignment.setTargetIntegrationId(0);
				}
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.NUMBER)) {
			// A non-numeric Number is not caught here and propagates out of the parse as a
			// NumberFormatException.
			if (mPresetAssignment != null) {
				mPresetAssignment.setNumber(Integer.valueOf(mBuilder.toString().trim()));
			}
		}
		else if (localName.equalsIgnoreCase(XMLParser1.SHADEGROUP)) {
			mShadeGroup = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.BUTTON)) {
			// Buttons that appear with no actions are given default actions
			if (mCurrentButton != null) {
				// Buttons that have no parsed actions get default actions.
				if (mCurrentButton.getActions().isEmpty()) {
					mCurrentButton.setDefaultActions();
				}
			}
			mCurrentButton = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.GREEN_MODE_STEP)) {
			mGreenModeStep = null;
		}
		else if (localName.equalsIgnoreCase(XMLParser1.GREEN_MODE)) {
			mGreenMode = null;
		}
		// Clears the buffer after every end tag, so the next element's text starts empty.
		mBuilder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Must run before any other event, because characters and endElement use mBuilder and
		// mProject.
		mProject = Project.getInstance();
		mBuilder = new StringBuilder();
		mRootAreaAdded = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// Read for every element; it drives the filter just below.
		final String stringIntegrationId = attributes.getValue(XMLParser1.INTEGRATION_ID);

		// Area and Timeclock elements are always handled. Any other element is handled only if it
		// has no IntegrationID or a nonzero one, e.g. a Device with IntegrationID="0" is skipped,
		// so mCurrentDevice stays null and its buttons are ignored. A non-numeric IntegrationID
		// throws here.
		if (localName.equalsIgnoreCase(XMLParser1.AREA) || localName.equalsIgnoreCase(XMLParser1.TIMECLOCK) || stringIntegrationId == null
				|| Integer.parseInt(stringIntegrationId) != 0) {
			/**********
			 * PROJECT
			 **********/
			if (localName.equalsIgnoreCase(XMLParser1.AREA)) {
				// Only the first Area element takes this path.
				if (!mRootAreaAdded) {
					mProject.addArea(attributes.getValue(XMLParser1.NAME));
					try {
						// If the system is not loaded, mCurrentArea keeps its earlier value, so
						// area-dependent children are not attached to a root.
						mCurrentArea = mProject.getRootArea();
					}
					catch (final SystemNotLoadedException e) {
						// The current area stays unset if the system is not loaded
					}
					mRootAreaAdded = true;
				}
				else {
					// The new area becomes current until its end tag returns to this parent.
					final Area newArea = new Area(mCurrentArea, attributes.getValue(XMLParser1.NAME));
					newArea.setSortOrder(attributes.getValue(XMLParser1.SORT_ORDER));
					mCurrentArea.getAreas().add(newArea);
					mCurrentArea = newArea;
					// Registering the area by integration ID lets a later HVAC find it through
					// AffectedAreaIDs.
					if (attributes.getValue(XMLParser1.INTEGRATION_ID) != null) {
						mCurrentArea.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
						mProject.addDomainObject(newArea, Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.DEVICE_GROUP)) {
				if (mCurrentArea != null) {
					// Created here and attached to the area in endElement only if it ends up with
					// devices.
					mCurrentDeviceGroup = new DeviceGroup(mCurrentArea, attributes.getValue(XMLParser1.NAME));
					mCurrentDeviceGroup.setSortOrder(attributes.getValue(XMLParser1.SORT_ORDER));
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.SCENE)) {
				// A scene nested in an open shade group goes to the shade group; otherwise it goes
				// to the current area.
				if (mCurrentArea != null && mShadeGroup == null) {
					mScene = new Scene(mCurrentArea, attributes.getValue(XMLParser1.NAME));

					if (attributes.getValue(XMLParser1.NUMBER) != null) {
						mScene.setSceneNumber(Integer.parseInt(attributes.getValue(XMLParser1.NUMBER)));

						// For example, area integration ID 5 and scene number 2 give "5_2", the
						// format used by GOTO_SCENE assignment keys.
						final String hashKey = ((Area) mScene.getParent()).getIntegrationId().toString() + "_"
								+ Integer.toString(mScene.getSceneNumber());
						addSceneToMultipleUsageMap(hashKey, mScene);
					}

					mCurrentArea.addScene(mScene);
				}
				else if (mCurrentArea != null) {
					// Reached only while a shade group is open, so the scene's parent is that
					// shade group.
					mScene = new Scene(mShadeGroup, attributes.getValue(XMLParser1.NAME));
					if (attributes.getValue(XMLParser1.NUMBER) != null) {
						mScene.setSceneNumber(Integer.parseInt(attributes.getValue(XMLParser1.NUMBER)));

						final String hashKey = ((ShadeGroup) mScene.getParent()).getIntegrationId().toString() + "_"
								+ Integer.toString(mScene.getSceneNumber());
						addSceneToMultipleUsageMap(hashKey, mScene);
					}
					mShadeGroup.addSceneObj(mScene);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.SHADEGROUP)) {
				if (mCurrentArea != null) {
					// IntegrationID is required here; it is parsed without a null check and also
					// keys the registration with LevelEditingManager.
					mShadeGroup = new ShadeGroup(mCurrentArea, attributes.getValue(XMLParser1.NAME));
					mShadeGroup.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
					mShadeGroup.setSortOrder(attributes.getValue(XMLParser1.SORT_ORDER));
					mCurrentArea.addShadeGroup(mShadeGroup);

					if (mShadeGroup != null) {
						LevelEditingManager.getInstance().addShadeGroupToMap(mShadeGroup.getIntegrationId(), mShadeGroup);
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.DEVICE)) {

				// A main repeater marks the system as RadioRA 2
				if (attributes.getValue(XMLParser1.DEVICE_TYPE) != null) {
					if (attributes.getValue(XMLParser1.DEVICE_TYPE).equalsIgnoreCase(XMLParser1.MAIN_REPEATER)) {
						try {
							SystemManager.getInstance().getDefaultSystem().setSystemType(SystemType.RADIORA2);
						}
						catch (final SystemNotLoadedException e) {
							e.printStackTrace();
						}
					}
				}

				// Devices with an unknown or unmapped type, or with no open device group, are not
				// created, so mCurrentDevice stays null and their components and buttons are
				// ignored.
				final DeviceTypes currentDeviceType = DeviceTypes.getDeviceType(attributes.getValue(XMLParser1.DEVICE_TYPE));

				if (mCurrentDeviceGroup != null && currentDeviceType != null && currentDeviceType != DeviceTypes.UNKNOWN) {
					mCurrentDevice = new Device(mCurrentDeviceGroup, attributes.getValue(XMLParser1.NAME));
					mCurrentDevice.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
					mCurrentDevice.setDeviceType(currentDeviceType);
					// A missing GangPosition defaults to 0.
					mCurrentDevice.setGangPosition(attributes.getValue(XMLParser1.GANG_POSITION) == null ? 0 : Integer.parseInt(attributes
							.getValue(XMLParser1.GANG_POSITION)));

					if (mCurrentDeviceGroup != null) {
						mCurrentDeviceGroup.addDevice(mCurrentDevice);

						if (isLevelEditableDeviceType(mCurrentDevice.getDeviceType())) {
							LevelEditingManager.getInstance().addToDeviceMap(mCurrentDevice.getIntegrationId(), mCurrentDevice);
						}
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.COMPONENT)) {
				if (mCurrentDevice != null) {
					// A Button component only records its number for the Button element that
					// follows it. An LED component is matched to a button that already exists, so
					// it must come after that button. ComponentType is required.
					if (attributes.getValue(XMLParser1.COMPONENT_TYPE).equalsIgnoreCase(XMLParser1.BUTTON)) {
						mCurrentButtonComponentID = Integer.parseInt(attributes.getValue(XMLParser1.COMPONENT_NUMBER));
					}
					else if (attributes.getValue(XMLParser1.COMPONENT_TYPE).equalsIgnoreCase(XMLParser1.LED)) {
						// LEDs on devices whose family is UNKNOWN are not mapped.
						if (mCurrentDevice.getDeviceFamily() != DeviceFamily.UNKNOWN) {
							mapLEDtoButton(Integer.parseInt(attributes.getValue(XMLParser1.COMPONENT_NUMBER)));
						}
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.BUTTON)) {
				if (mCurrentDevice != null) {
					// The button takes the component number remembered from the preceding Button
					// component.
					mCurrentButton = new Button(mCurrentDevice, attributes.getValue(XMLParser1.NAME));
					mCurrentButton.setComponentID(mCurrentButtonComponentID);
					// A missing Engraving or ButtonType becomes "", a missing CycleDim parses as
					// false and a missing PrimaryActionType becomes 0.
					mCurrentButton.setEngraving(attributes.getValue(XMLParser1.ENGRAVING) == null ? "" : attributes.getValue(XMLParser1.ENGRAVING));
					mCurrentButton.setCycleDimSupported(Boolean.parseBoolean(attributes.getValue(XMLParser1.CYCLE_DIM)));
					mCurrentButton.setPrimaryActionType(attributes.getValue(XMLParser1.PRIMARY_ACTION_TYPE) == null ? 0 : Integer.parseInt(attributes
							.getValue(XMLParser1.PRIMARY_ACTION_TYPE)));

					mCurrentButton.setButtonType(attributes.getValue(XMLParser1.BUTTON_TYPE) == null ? "" : attributes.getValue(XMLParser1.BUTTON_TYPE));
					// Every button of an INTEGRATIONBUTTONS device may have an LED. For other
					// families, the button qualifies only if its component ID is outside the
					// listed set, the family is not PICOCONTROL, and it is not WALLSEETOUCH 10 or
					// TABLETOPSEETOUCH 24 or 25; e.g. component 1 qualifies but 16 does not.
					if (mCurrentDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS
							|| ((mCurrentButton.getComponentID() != 16 && mCurrentButton.getComponentID() != 17 && mCurrentButton.getComponentID() != 18
									&& mCurrentButton.getComponentID() != 19 && mCurrentButton.getComponentID() != 41
									&& mCurrentButton.getComponentID() != 47 && mCurrentButton.getComponentID() != 52
									&& mCurrentButton.getComponentID() != 53 && mCurrentButton.getComponentID() != 57
									&& mCurrentButton.getComponentID() != 58 && mCurrentDevice.getDeviceFamily() != DeviceFamily.PICOCONTROL)
									&& !((mCurrentDevice.getDeviceFamily() == DeviceFamily.WALLSEETOUCH && mCurrentButton.getComponentID() == 10)
											|| (mCurrentDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 24) || (mCurrentDevice
											.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 25)))) {
						mCurrentButton.setShouldHaveLED();
					}

					// Buttons with component ID 327 or above are not added to the device, but they
					// still become current, so their actions attach to them.
					if (!ignoreButtonForQSGHack(mCurrentButton)) {
						mCurrentDevice.addButton(mCurrentButton);
					}

				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.ACTION)) {
				// An open button takes priority over an open timeclock event. ActionType is
				// required and is parsed as an integer.
				if (mCurrentButton != null) {
					mAction = new Action(mCurrentButton, attributes.getValue(XMLParser1.NAME));
					mAction.setActionType(ActionType.getActionType(Integer.parseInt(attributes.getValue(XMLParser1.ACTION_TYPE))));
					mCurrentButton.addAction(mAction);
				}
				else if (mTimeClockEvent != null) {
					mAction = new Action(mTimeClockEvent, attributes.getValue(XMLParser1.NAME));
					mAction.setActionType(ActionType.getActionType(Integer.parseInt(attributes.getValue(XMLParser1.ACTION_TYPE))));
					mTimeClockEvent.addAction(mAction);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.PRESET)) {
				// A preset joins the first open context in this order: action, scene, then
				// green-mode step.
				if (mAction != null) {
					mPreset = new Preset(mAction, attributes.getValue(XMLParser1.NAME));

					// Presets with a SharedScene attribute are recorded under that number both
					// locally, for the multiple-usage pass, and in LevelEditingManager.
					if (attributes.getValue(XMLParser1.SHARED_SCENE) != null) {
						mPreset.setSharedSceneNumber(Integer.parseInt(attributes.getValue(XMLParser1.SHARED_SCENE).trim()));
						mPreset.setIsSharedScene(true);
						addPresetToMultipleUsageMap(mPreset.getSharedSceneNumber(), mPreset);
						LevelEditingManager.getInstance().addPresetToSharedSceneMap(mPreset.getSharedSceneNumber(), mPreset);
					}

					mAction.addPreset(mPreset);
				}
				else if (mScene != null) {
					mPreset = new Preset(mScene, attributes.getValue(XMLParser1.NAME));
					mScene.addPresetToCollection(mPreset);
				}
				else if (mGreenModeStep != null) {
					mPreset = new Preset(mGreenModeStep, attributes.getValue(XMLParser1.NAME));
					mGreenModeStep.addPresetToCollection(mPreset);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.PRESET_ASSIGNMENT)) {
				if (mPreset != null) {
					// AssignmentType is required and is parsed as an integer code.
					mPresetAssignment = new PresetAssignment(mPreset, attributes.getValue(XMLParser1.ASSIGNMENT_NAME));
					mPresetAssignment.setAssignmentType(AssignmentTypes.fromValue(Integer.parseInt(attributes.getValue(XMLParser1.ASSIGNMENT_TYPE))));
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.OUTPUT)) {
				if (mCurrentArea != null) {
					final Zone zone = new Zone(mCurrentArea, attributes.getValue(XMLParser1.NAME));
					// IntegrationID is required for an Output element.
					zone.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
					zone.setSortOrder(attributes.getValue(XMLParser1.SORT_ORDER));
					try {
						// A missing OutputType becomes "", and that or any unknown name makes
						// valueOf throw IllegalArgumentException, which the catch below turns into
						// UNKNOWN.
						zone.setOutputType(LoadTypes.valueOf(attributes.getValue(XMLParser1.OUTPUT_TYPE) == null ? "" : attributes
								.getValue(XMLParser1.OUTPUT_TYPE)));

						/* The first shade group in the area with a preset assignment
						 * targeting this SHEER_BLIND zone becomes
						 * ShadeGroupType.HORIZONTAL_SHEER.
						 */
						if (zone.getOutputType() == DradalorConstant.LoadTypes.SHEER_BLIND) {
							// This search relies on the area's shade groups, with their scenes and
							// assignments, having been parsed before this Output; each entry is
							// cast to ShadeGroup.
							if (mCurrentArea.getShadeGroups().size() > 0) {
								// The label lets the break leave all four loops as soon as the
								// first matching assignment is found.
								shadeGroupSearch:
								for (Zone zoneInArea : mCurrentArea.getShadeGroups()) {
									ShadeGroup localShadeGroup = (ShadeGroup) zoneInArea;
									for (Scene localSceneObj : localShadeGroup.getScenes()) {
										if (localSceneObj.getPresets() == null) {
											continue;
										}
										for (Preset localPresetObj : localSceneObj.getPresets()) {
											for (PresetAssignment localPresetAssignObj : localPresetObj.getPresetAssignments()) {
												if (localPresetAssignObj.getTargetIntegrationId().equals(zone.getIntegrationId())) {
													localShadeGroup.setShadeGroupType(ShadeGroupType.HORIZONTAL_SHEER);
													break shadeGroupSearch;
												}
											}
										}
									}
								}
							}
						}

					}
					catch (final IllegalArgumentException iae) {
						zone.setOutputType(LoadTypes.UNKNOWN);
					}
					// The raw attribute text is compared with the MOTOR name. Motor zones are held
					// in mTempMotors instead of the area and are placed when the Project closes.
					if (DradalorConstant.LoadTypes.MOTOR.toString().equals(attributes.getValue(XMLParser1.OUTPUT_TYPE))) {
						mTempMotors.add(zone);
					}
					else {
						mCurrentArea.addZone(zone);
					}

					// Level-editable zones are registered whether they went to the area or to the
					// motor list.
					if (isLevelEditableZoneType(zone.getOutputType())) {
						LevelEditingManager.getInstance().addToLevelEditingZone(zone.getIntegrationId(), zone);
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.TIMECLOCK)) {
				if (mProject != null) {
					final String name = attributes.getValue(XMLParser1.NAME);
					// The vacation-mode timeclock is skipped, which leaves mTimeClock null, so its
					// modes and events are ignored too. The Name attribute is required.
					if (!name.equalsIgnoreCase(XMLParser1.PREBUILT_VACATION_MODE_TC)) {
						final TimeClock timeclock = new TimeClock(mProject, name);
						timeclock.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
						mTimeClock = timeclock;
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.HVAC)) {
				// No parent context is checked. The integration ID and the four set limits plus
				// HeatCoolDelta must all be numeric, and TemperatureUnits defaults to 1 when it is
				// missing.
				final HVAC hvac = new HVAC(mProject, attributes.getValue(XMLParser1.NAME));

				mCurrentHVAC = hvac;

				hvac.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
				hvac.setSortOrder(attributes.getValue(XMLParser1.SORT_ORDER));
				hvac.setMaxHeatSet(Integer.parseInt(attributes.getValue(XMLParser1.MAX_HEAT_SET)));
				hvac.setMaxCoolSet(Integer.parseInt(attributes.getValue(XMLParser1.MAX_COOL_SET)));
				hvac.setMinHeatSet(Integer.parseInt(attributes.getValue(XMLParser1.MIN_HEAT_SET)));
				hvac.setMinCoolSet(Integer.parseInt(attributes.getValue(XMLParser1.MIN_COOL_SET)));
				hvac.setHeatCoolDelta(Integer.parseInt(attributes.getValue(XMLParser1.HEAT_COOL_DELTA)));
				if (attributes.getValue(XMLParser1.TEMPERATURE_UNITS) != null) {
					hvac.setTemperatureUnits(Integer.parseInt(attributes.getValue(XMLParser1.TEMPERATURE_UNITS)));
				}
				else {
					hvac.setTemperatureUnits(1);
				}
				hvac.setAvailableOperatingModes(attributes.getValue(XMLParser1.AVAILABLE_OPERATING_MODES));
				hvac.setAvailableFanModes(attributes.getValue(XMLParser1.AVAILABLE_FAN_MODES));
				hvac.setAvailableMiscModes(attributes.getValue(XMLParser1.AVAILABLE_MISC_FEATURES));

				// parse the area integration ids into individual ids,
				// look up the areas, and add the hvac to them
				final String areaIds = attributes.getValue(XMLParser1.ASSOCIATED_AREA_IDS);
				// For example, "3,7" looks up areas 3 and 7, which must have been parsed already.
				// Each ID that does not resolve to an Area adds the HVAC to every top-level area,
				// and non-numeric IDs are skipped.
				if (areaIds != null) {
					final String[] ids = areaIds.split(",");
					for (String id : ids) {
						try {
							final DradalorDomainObject area = mProject.getDomainObjectFromIntegrationID(Integer.parseInt(id));
							if (area != null && area instanceof Area) {
								((Area) area).addHvac(hvac);
							}
							else {
								addHvacForDisplayInAllAreas(hvac);
							}
						}
						catch (final NumberFormatException e) {

						}
					}
				}
				else {
					addHvacForDisplayInAllAreas(hvac);
				}

			}
			else if (localName.equalsIgnoreCase(XMLParser1.HVAC_SCHEDULE)) {
				if (mCurrentHVAC != null) {
					// ScheduleNumber is required. Days is split on commas, and a missing Days
					// gives an empty list.
					final HVACSchedule schedule = new HVACSchedule(mCurrentHVAC, attributes.getValue(XMLParser1.NAME), Integer.parseInt(attributes
							.getValue(XMLParser1.SCHEDULE_NUMBER)), attributes.getValue(XMLParser1.SCHEDULE_ENABLED));
					mCurrentHVACSchedule = schedule;
					ArrayList<String> daysList = new ArrayList<String>();
					if (attributes.getValue(XMLParser1.DAYS) != null) {
						String[] days = attributes.getValue(XMLParser1.DAYS).split(",");
						daysList = new ArrayList<String>();
						Collections.addAll(daysList, days);
					}
					schedule.setDays(daysList);
					// Only enabled schedules are attached to the HVAC, but mCurrentHVACSchedule is
					// set either way.
					if (schedule.isScheduleEnabled()) {
						mCurrentHVAC.addSchedule(schedule);
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.HVAC_EVENT)) {
				if (mCurrentHVACSchedule != null) {
					final HVACEvent event = new HVACEvent(mCurrentHVACSchedule, attributes.getValue(XMLParser1.NAME));
					// The setpoints, EventEnabled and EventNumber must all be numeric.
					event.setCoolSetpoint(Integer.parseInt(attributes.getValue(XMLParser1.COOLING_SETPOINT)));
					event.setHeatSetpoint(Integer.parseInt(attributes.getValue(XMLParser1.HEATING_SETPOINT)));
					event.setEventEnabled(Integer.parseInt(attributes.getValue(XMLParser1.EVENT_ENABLED)));
					event.setEventTime(attributes.getValue(XMLParser1.EVENT_TIME));
					event.setEventNumber(Integer.parseInt(attributes.getValue(XMLParser1.EVENT_NUMBER)));
					mCurrentHVACSchedule.addEvent(event);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.TIMECLOCK_MODE)) {
				if (mTimeClock != null) {
					// Index is required and parsed as an integer.
					mTimeClock.addMode(attributes.getValue(XMLParser1.NAME), Integer.parseInt(attributes.getValue(XMLParser1.INDEX)));
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.TIMECLOCK_EVENT)) {
				if (mTimeClock != null) {
					final String name = attributes.getValue(XMLParser1.NAME);
					// Any event whose name contains the vacation-mode text is skipped.
					if (!name.contains(XMLParser1.PREBUILT_VACATION_MODE_TC)) {
						// Only Weekly and Override schedule types create an event. Any other type
						// returns early, which leaves mTimeClockEvent null, so a nested Action is
						// ignored.
						if (attributes.getValue(XMLParser1.SCHEDULE_TYPE).equals(XMLParser1.WEEKLY)) {
							mTimeClockEvent = new WeeklyTimeClockEvent(mTimeClock, name);
							((WeeklyTimeClockEvent) mTimeClockEvent).setDays(attributes.getValue(XMLParser1.DAYS));
						}
						else if (attributes.getValue(XMLParser1.SCHEDULE_TYPE).equals(XMLParser1.OVERRIDE)) {
							mTimeClockEvent = new HolidayTimeClockEvent(mTimeClock, name);

							// Add dates
							try {
								// For example, "4,9" adds the first date of schedules 4 and 9. A
								// missing attribute or an unknown routine ID throws, which is
								// caught and printed, and the remaining IDs are skipped.
								final String routineIds = attributes.getValue(XMLParser1.REF_ROUTINE_ID);
								final String[] rids = routineIds.split(",");

								for (String rid : rids) {
									((HolidayTimeClockEvent) mTimeClockEvent).addDate(mScheduleDatesMap.get(Integer.valueOf(rid)).get(0));
								}
							}
							catch (NumberFormatException | NullPointerException e) {
								e.printStackTrace();
							}

						}
						else {
							return;
						}
						mTimeClockEvent.setModes(attributes.getValue(XMLParser1.MODE));
						mTimeClockEvent.setType(attributes.getValue(XMLParser1.TYPE));
						mTimeClockEvent.setEventNumber(Integer.parseInt(attributes.getValue(XMLParser1.EVENT_NUMBER)));

						// The branch is chosen by getOffsetType, read after Type has been set.
						// Fixed reads Time, At reads VariableEvent, and any other value reads both
						// VariableEvent and Offset; a missing or unknown VariableEvent makes
						// valueOf throw.
						if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Fixed) {
							mTimeClockEvent.setTime(attributes.getValue(XMLParser1.TIME));
						}
						else if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.At) {
							mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attributes.getValue(XMLParser1.VARIABLE_EVENT)));
						}
						else {
							mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attributes.getValue(XMLParser1.VARIABLE_EVENT)));
							mTimeClockEvent.setOffset(attributes.getValue(XMLParser1.OFFSET));

						}

						mTimeClock.addTimeClockEvent(mTimeClockEvent);
					}
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.TILT)) {
				// A Tilt start tag inside an open shade group marks it VENETIAN; the Tilt text
				// itself goes to the assignment in endElement.
				if (mShadeGroup != null) {
					mShadeGroup.setShadeGroupType(ShadeGroupType.VENETIAN);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.GREEN_MODE)) {
				if (mProject != null) {
					final GreenMode localGreenMode = new GreenMode(mProject, attributes.getValue(XMLParser1.NAME));
					mGreenMode = localGreenMode;
					// IntegrationID is required for a GreenMode element.
					localGreenMode.setIntegrationId(Integer.parseInt(attributes.getValue(XMLParser1.INTEGRATION_ID)));
					mProject.getGreenModeList().add(localGreenMode);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.GREEN_MODE_STEP)) {
				if (mGreenMode != null) {
					final GreenModeStep localGreenModeStep = new GreenModeStep(mGreenMode, attributes.getValue(XMLParser1.NAME));
					mGreenModeStep = localGreenModeStep;
					// StepNumber is passed as its raw attribute string.
					mGreenModeStep.setStepNumber(attributes.getValue("StepNumber"));
					mGreenMode.getGreenModeStepList().add(localGreenModeStep);
				}
			}
			else if (localName.equalsIgnoreCase(XMLParser1.SCHEDULE)) {
				// Get new routine ID
				final int refID = Integer.parseInt(attributes.getValue(XMLParser1.ROUTINE_ID));
				// Starts a new date list for this RoutineID; the Date elements that follow append
				// to it, and a repeated RoutineID replaces the earlier list.
				mScheduleDatesList = new ArrayList<Date>();
				mScheduleDatesMap.put(refID, mScheduleDatesList);
			}
			else if (localName.equalsIgnoreCase(XMLParser1.DATE)) {
				// Month is 1-based in the file and 0-based in Calendar, e.g. Month="3" becomes 2,
				// which is March. The Date attribute is the day of the month.
				final int month = Integer.parseInt(attributes.getValue(XMLParser1.MONTH)) - 1;
				final int day = Integer.parseInt(attributes.getValue(XMLParser1.DATE));

				int year;
				if (attributes.getValue(XMLParser1.YEAR) == null) {
					// A missing Year becomes year 1.
					year = 1;
				}
				else {
					year = Integer.parseInt(attributes.getValue(XMLParser1.YEAR));
				}

				// Only year, month and day are set, so the time of day is taken from the current
				// time. The lenient default Calendar rolls overflow forward, e.g. day 31 of month
				// 4 becomes May 1.
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);

				// Goes into the list from the most recent Schedule element.
				mScheduleDatesList.add(cal.getTime());
			}
		}
	}

	/**
	 * Adds the HVAC to each area returned by the project's getAreas.
	 */
	private void addHvacForDisplayInAllAreas(HVAC hvac) {
		for (Area area : mProject.getAreas()) {
			area.addHvac(hvac);
		}
	}

	/**
	 * Finds the button for an LED and attaches the LED to it. QSG devices use the lookup table,
	 * and other families subtract 80, e.g. LED 83 maps to button 3. The LED goes to the first
	 * button with that ID that has no LED yet and shouldHaveLED set. If none is found, or the
	 * computed ID is not positive, a handled exception is logged through Crittercism and parsing
	 * continues.
	 */
	private void mapLEDtoButton(int ledComponentID) {

		if (mCurrentDevice != null) {
			final int desiredButtonComponentID;

			if (mCurrentDevice.getDeviceFamily() == DeviceFamily.QSG) {
				desiredButtonComponentID = hackLEDsForQSG(ledComponentID);
			}
			else {
				desiredButtonComponentID = ledComponentID - LED_BUTTON_OFFSET;
			}

			boolean matchFound = false;

			if (desiredButtonComponentID > 0) {

				for (Button localButton : mCurrentDevice.getButtons()) {

					if ((localButton.getComponentID() == desiredButtonComponentID) && (localButton.getLED() == null) && localButton.shouldHaveLED()) {
						final LED led = new LED(localButton, ledComponentID);
						matchFound = true;
						localButton.setLED(led);
						break;
					}
				}
			}

			if (matchFound != true) {

				final Exception handledException = new Exception("There is no button found for LED=" + ledComponentID + " of Device type="
						+ mCurrentDevice.getDeviceType(), null);
				Crittercism.logHandledException(handledException);

			}
		}
	}

	private int hackLEDsForQSG(int ledComponentID) {
		/*
		 * QSG LED component IDs do not follow the button offset used by the other
		 * devices, so they are mapped to button component IDs explicitly.
		 */
		final int result;

		// Any LED number not listed returns 0, which makes mapLEDtoButton skip the search and log
		// the missing match.
		switch (ledComponentID) {
			case 183:
				result = 44;
				break;
			case 192:
				result = 50;
				break;
			case 201:
				result = 70;
				break;
			case 210:
				result = 71;
				break;
			case 219:
				result = 76;
				break;
			case 228:
				result = 77;
				break;
			case 237:
				result = 83;
				break;
			case 174:
				result = 38;
				break;
			case 211:
				result = 40;
				break;
			case 220:
				result = 46;
				break;
			case 229:
				result = 56;
				break;
			case 175:
				result = 39;
				break;
			case 193:
				result = 51;
				break;
			case 184:
				result = 45;
				break;
			default: // no match found
				result = 0;
				break;
		}
		return result;
	}

	private boolean ignoreButtonForQSGHack(Button button) {

		// Applied to every button that is created, whatever its device family.
		return button.getComponentID() >= 327;
	}

	/**
	 * Returns true only for the listed load types; null, UNKNOWN and any unlisted type return
	 * false.
	 */
	private boolean isLevelEditableZoneType(LoadTypes zoneType) {
		if (zoneType != null) {
			switch (zoneType) {
				case INC:
				case FLUORESCENT_DB:
				case NEON_CC:
				case ELV:
				case MLV:
				case TU_WIRE:
				case ZERO_TO_TEN:
				case PWM_LOAD_TYPE:
				case TRIDONIC1:
				case TRIDONIC2:
				case AUTO_DETECT:
				case ECO_SYSTEM_FLUORESCENT:
				case TRIDONIC_FL_LOG_SCALE:
				case DALI_FL_LOG_SCALE:
				case ECO_10_BALLAST:
				case ECO_SYSTEM_BALLAST_MODULE:
				case NON_DIM:
				case NON_DIM_INC:
				case NON_DIM_FLUORESCENT:
				case NON_DIM_NEON_CC:
				case NON_DIM_ELV:
				case NON_DIM_MLV:
				case NON_DIM_40_60:
				case NON_DIM_LOFO:

				case ECO_SYSTEM_NON_DIM_FLUORESCENT:
				case SYSTEM_SHADE:
				case VENETIAN_BLIND:
				case CCO_MAINTAINED_LIGHTING:
				case CEILING_FAN_TYPE:
				case DALI:
				case SWITCHED_MOTOR:
				case RELAY:
				case SHEER_BLIND:
				case MOTOR:
				case EXHAUST_FAN_TYPE:
				case FAN_SWITCHED:
				case RECEPTACLE:
				case RELAY_LIGHTING:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Returns true only for the listed keypad types; null and every other type return false.
	 */
	private boolean isLevelEditableDeviceType(DeviceTypes deviceType) {
		if (deviceType != null) {
			switch (deviceType) {
				// Hybrid Seetouch Keypad
				case HYBRID_SEETOUCH_KEYPAD:
				case GRAFIK_EYE_QS:
					// SeeTouch Keypad
				case SEETOUCH_KEYPAD:
					// HWI Seetouch Keypad
				case HWI_SEETOUCH_KEYPAD:
				case HWI_SEETOUCH_KEYPAD_IR:

					// SeeTouch Tabletop Keypad
				case SEETOUCH_TABLETOP_KEYPAD:

					// Pico Keypad
				case PICO_KEYPAD:

					// International Seetouch Keypad
				case INTERNATIONAL_SEETOUCH_KEYPAD:

					// HWI International SeeTouch Keypad (Interactive)
				case HWI_SEETOUCH_KEYPAD_INT:

					// HWI Architrave
				case HWI_ARCHITRAVE:

					// Slim Keypad
				case HWI_SLIM:
					// Bang & Olufsen Keypad
				case HWI_SEETOUCH_BANGOLUFSEN:
				case PALLADIOM_KEYPAD:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	private void addPresetToMultipleUsageMap(int sharedSceneNumber, Preset presetObj) {
		// The first preset for a number creates its list; later ones are appended, so a list's
		// size is the number of presets sharing that scene number.
		List<Preset> presetList = mPresetMultipleUsageMap.get(sharedSceneNumber);

		if (presetList == null) {
			presetList = new ArrayList<Preset>();
			presetList.add(presetObj);
			mPresetMultipleUsageMap.put(sharedSceneNumber, presetList);
		}
		else {
			presetList.add(presetObj);
		}
	}

	private void addPresetAssignmentToMultipleUsageMap(String hashKey, PresetAssignment presetAssignmentObj) {
		// Same grouping as the preset map, keyed by the "targetIntegrationId_number" string.
		List<PresetAssignment> presetAssignmentList = mPresetAssignmentMultipleUsageMap.get(hashKey);

		if (presetAssignmentList == null) {
			presetAssignmentList = new ArrayList<PresetAssignment>();
			presetAssignmentList.add(presetAssignmentObj);
			mPresetAssignmentMultipleUsageMap.put(hashKey, presetAssignmentList);
		}
		else {
			presetAssignmentList.add(presetAssignmentObj);
		}
	}

	private void addSceneToMultipleUsageMap(String hashKey, Scene sceneObj) {
		// Keeps only the first scene for each key; later scenes with the same key are ignored.
		if (!mSceneMultipleUsageMap.containsKey(hashKey)) {
			mSceneMultipleUsageMap.put(hashKey, sceneObj);
		}

	}

	/**
	 * Marks presets sharing the same shared scene number as used more than once.
	 */
	private void finalizeSharedPresetStatus() {
		for (Integer sharedSceneNumber : mPresetMultipleUsageMap.keySet()) {
			final List<Preset> presetList = mPresetMultipleUsageMap.get(sharedSceneNumber);
			// A number used by a single preset is left unmarked; e.g. two presets with shared
			// scene 4 are both flagged.
			if (presetList.size() > 1) {
				for (Preset preset : presetList) {
					preset.setIsMultipleUsage(true);
				}
			}
		}
	}

	/**
	 * Marks scenes targeted by more than one scene preset assignment as used more than once.
	 */
	private void finalizeSharedSceneStatus() {

		for (String presetAssignmentHashKey : mPresetAssignmentMultipleUsageMap.keySet()) {
			final List<PresetAssignment> presetList = mPresetAssignmentMultipleUsageMap.get(presetAssignmentHashKey);
			// A scene is flagged only when its key has two or more GOTO_SCENE assignments and a
			// scene was recorded under the same key, e.g. two assignments keyed "5_2" and scene 2
			// of area 5.
			if (presetList.size() > 1) {
				// check if it is in the scene hashmap
				if (mSceneMultipleUsageMap.containsKey(presetAssignmentHashKey)) {
					final Scene sharedSceneObj = mSceneMultipleUsageMap.get(presetAssignmentHashKey);
					sharedSceneObj.setMultipleUsage(true);
				}
			}
		}
	}

	private void finalizeMotorDomainObject() {
		try {
			// In RADIORA2 systems, held motor zones join their area as ordinary zones. In HWQS
			// systems, each is wrapped in a new MOTOR-type shade group with the zone's name and
			// integration ID. Under any other system type they are not added. If no system is
			// loaded, the exception is printed and nothing is added.
			if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.RADIORA2) {
				for (Zone zone : mTempMotors) {
					final Area parentArea = (Area) zone.getParent();
					parentArea.addZone(zone);
				}
			}
			else if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.HWQS) {
				for (Zone zone : mTempMotors) {
					final Area parentArea = (Area) zone.getParent();
					final ShadeGroup shadeGroup = new ShadeGroup(parentArea, zone.getName());
					shadeGroup.setIntegrationId(zone.getIntegrationId());
					shadeGroup.setShadeGroupType(ShadeGroupType.MOTOR);
					parentArea.addShadeGroup(shadeGroup);
				}
			}
		}
		catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the collected preset assignments to the level editing manager as tweakable.
	 */
	private void finalizeDomainObjectIsTweakable() {
		// Passes the whole list collected in endElement in one call, after every preset assignment
		// has been parsed.
		LevelEditingManager.getInstance().setDomainObjectsAsTweakable(mPresetAssignmentList);
	}

}
