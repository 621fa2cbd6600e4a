/*
 * Reads an HWI XML export in one forward pass with an XmlPullParser and fills the objects returned
 * by Project.getInstance() and LevelEditingManager.getInstance(). go scans the stream for
 * ExportDate, ExportTime and Area start tags and hands each Area to a chain of descending methods:
 * area, room, outputs or inputs, control station, devices, device, buttons, then actions or
 * display properties. Each method consumes events until its own end tag and normally returns with
 * the parser on that tag, so a child's Name, Id or Type never reaches the parent's handler. Leaf
 * values are read with getNextText, which expects the parser to sit on the element's start tag.
 */
package com.dradalor.lutronhome.handler;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.HWI.HWIArea;
import com.dradalor.lutronhome.model.HWI.HWIButton;
import com.dradalor.lutronhome.model.HWI.HWIDevice;
import com.dradalor.lutronhome.model.HWI.HWIRoom;
import com.dradalor.lutronhome.model.HWI.HWIZone;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state beyond constants; every result goes into singletons, so each go call writes into
 * whatever Project.getInstance() and LevelEditingManager.getInstance() return at that time.
 */
public class HWIFastParser {

	/**
	 * Element names compared with String.equals against xpp.getName(), so matching is exact and
	 * case-sensitive.
	 */
	private static final String ID_ELEMENT_NAME = "Id";
	private static final String NAME_ELEMENT_NAME = "Name";
	private static final String EXPORT_DATE = "ExportDate";
	private static final String EXPORT_TIME = "ExportTime";
	private static final String AREA_ELEMENT_NAME = "Area";
	private static final String ROOM_ELEMENT_NAME = "Room";
	private static final String OUTPUTS_ELEMENT_NAME = "Outputs";
	private static final String OUTPUT_ELEMENT_NAME = "Output";
	private static final String HIGH_END = "HighEnd";
	private static final String LOW_END = "LowEnd";
	private static final String ELECTRONIC_BYPASS_LEVEL = "ElectronicBypassLevel";
	private static final String MANUAL_OVERRIDE_LEVEL = "ManualOverrideLevel";
	private static final String TYPE = "Type"; 
	private static final String ADDRESS = "Address";
	private static final String INPUTS_ELEMENT_NAME = "Inputs";
	private static final String CONTROL_STATION = "ControlStation";
	private static final String DEVICE = "Device";
	private static final String DEVICES = "Devices";
	private static final String MODEL = "Model";
	private static final String BUTTONS_GROUP = "Buttons";
	private static final String BUTTON = "Button";
	private static final String NUMBER = "Number";
	private static final String SCENE_SAVER = "SceneSaver";
	private static final String CYCLE_DIM = "CycleDim";
	private static final String TRACKING = "Tracking";
	private static final String PRIMARY_ACTION = "PrimaryAction";
	private static final String STOP_QED_SHADE_IF_MOVING = "StopQEDShadeIfMoving";
	private static final String NOTES = "Notes";
	private static final String ACTIONS = "Actions";
	
	private static final String DISPLAY_PROPERTIES_NAME = "DisplayProperties";
	private static final String PRESET_NODE_NAME = "Preset";
	private static final String ZONE_NUMBER = "ZoneNum";
	private static final String FADE_NODE_NAME = "Fade";
	private static final String DELAY_NODE_NAME = "Delay";
	private static final String LEVEL_NODE_NAME = "Level";
	private static final String WEB_ENABLED = "WebEnabled";
	private static final String WEB_KEYPAD_NAME = "WebKeypadName";
	private static final String GANG_POSITION = "GangPosition";
	
	
	/**
	 * Looks at every event in the stream, not only direct children of the root, so ExportDate,
	 * ExportTime and Area are recognised at any depth outside an Area subtree. A
	 * NumberFormatException from a malformed numeric element propagates unchecked and ends the
	 * parse.
	 */
	public void go(InputStream in) throws XmlPullParserException, IOException
    {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		
        XmlPullParser xpp = factory.newPullParser();

        // A null encoding lets the parser detect the encoding from the stream itself.
        xpp.setInput( in , null);

        Project project = Project.getInstance();
        // ROOT is added before getRootArea is asked for it; if that throws
        // SystemNotLoadedException the error is swallowed, rootArea stays null, every Area element
        // is skipped, and only the export date and time are stored.
        project.addArea("ROOT");

        Area rootArea = null;       
        
        try {
        	rootArea = project.getRootArea();
			// Marked as a non-leaf because the parsed HWI areas are added beneath it.
			rootArea.setLeafArea(false);
		} catch (SystemNotLoadedException e){
		}

        String currentTagName;
        int eventType = xpp.getEventType(); 
        while (eventType != XmlPullParser.END_DOCUMENT)   
        { 
            if (eventType == XmlPullParser.START_DOCUMENT)   
            {
            	DebugLog.getInstance().debugLog("HWI doc start");     
            }   
            else if (eventType == XmlPullParser.START_TAG)   
            {
            	// Identify the top level section of the file.
            	DebugLog.getInstance().debugLog("Start top level tag " + xpp.getName()); 
            	
            	currentTagName = xpp.getName();
            	
            	if (currentTagName.equals(EXPORT_DATE))
            	{
            		parseDate(xpp, project);
            	}
            	else if (currentTagName.equals(EXPORT_TIME))
            	{
            		parseTime(xpp, project);
            	}
            	else if (currentTagName.equals(AREA_ELEMENT_NAME) && rootArea != null)
            	{
            		HWIArea area = parseArea(xpp, rootArea);
					// parseArea returns on the Area end tag, so the next() at the bottom of the
					// loop steps past it and the top loop never sees the area's inner tags.
					rootArea.getAreas().add(area);
            	}
            	
            }   
            else if(eventType == XmlPullParser.END_TAG)   
            {
            	DebugLog.getInstance().debugLog("Unhandled End tag " + xpp.getName()); 
            }
            eventType = xpp.next();  
        } 
        DebugLog.getInstance().debugLog("HWI doc end"); 
    }
	
	private HWIArea parseArea(XmlPullParser xpp, Area rootArea) throws XmlPullParserException, IOException
    {
		// A null name and id -1 are placeholders that remain if the Area has no Name or Id child.
		HWIArea area = new HWIArea(rootArea, null, -1);

		// -- Parse the children of the area tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(NAME_ELEMENT_NAME))
				{
					String name = getNextText(xpp);
					area.setName(name);
				}
				else if (currentTagName.equals(ID_ELEMENT_NAME))
				{
					// Integer.parseInt throws NumberFormatException for non-numeric text and for
					// an empty element, where getNextText yields null.
					int value = Integer.parseInt(getNextText(xpp));
					area.setID(value);
				}
				else if (currentTagName.equals(ROOM_ELEMENT_NAME))
				{
					HWIRoom room = parseRoom(xpp, area);
					area.addRoom(room);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				// Nested Room subtrees are consumed by parseRoom, so the first Area end tag seen
				// here is this area's own.
				if (AREA_ELEMENT_NAME.equals(currentTagName))
				{
					stop = true;
				}
			}
		}

        return area;
    }
	
	private HWIRoom parseRoom(XmlPullParser xpp, HWIArea parent) throws XmlPullParserException, IOException
	{
		HWIRoom room = new HWIRoom(parent, null, -1);
	
		// -- Parse the children of the room tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(NAME_ELEMENT_NAME))
				{
					String name = getNextText(xpp);
					room.setName(name);
				}
				else if (currentTagName.equals(ID_ELEMENT_NAME))
				{
					int value = Integer.parseInt(getNextText(xpp));
					room.setID(value);
				}
				else if (currentTagName.equals(OUTPUTS_ELEMENT_NAME))
				{
					// parseOutputs and parseInputs add zones and device groups directly to room,
					// which is why they return nothing.
					parseOutputs(xpp, room);
				}
				else if (currentTagName.equals(INPUTS_ELEMENT_NAME))
				{
					parseInputs(xpp, room);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (ROOM_ELEMENT_NAME.equals(currentTagName))
				{
					stop = true;
				}
			}

		}
		
		return room;
	}
	
	private void parseOutputs(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the outputs tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(OUTPUT_ELEMENT_NAME))
				{	
					// parseOutput consumes the whole Output element, so its Name and Id children
					// never reach parseRoom.
					HWIZone zone = parseOutput(xpp, room);
					room.addZone(zone);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (OUTPUTS_ELEMENT_NAME.equals(currentTagName))
				{
					stop = true;
				}
			}
		}
	}
	
	private HWIZone parseOutput(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException 
	{
		// UNKNOWN fixture type, null and -1 values are placeholders that remain for any child
		// element the Output lacks.
		HWIZone zone = new HWIZone(room, null, 
				DradalorConstant.FixtureTypes.UNKNOWN, -1, -1, null, -1, -1, -1, -1, -1);
	
		// -- Parse the children of the output tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(NAME_ELEMENT_NAME))
				{
					String name = getNextText(xpp);
					zone.setName(name);
				}
				else if (currentTagName.equals(ID_ELEMENT_NAME))
				{
					int value = Integer.parseInt(getNextText(xpp));
					zone.setID(value);
				}
				else if (currentTagName.equals(ZONE_NUMBER))
				{
					String value = getNextText(xpp);
					zone.setZoneNum(value);
					// The zone is registered as soon as its ZoneNum is read, keyed by getZoneNum()
					// after setZoneNum, so the key is the form the zone stores.
					Project.getInstance().addDomainObject(zone, zone.getZoneNum());
				}
				else if (currentTagName.equals(ADDRESS))
				{
					String address = getNextText(xpp);
					zone.setAddress(address);
				}
				else if (currentTagName.equals(TYPE))
				{
					String type = getNextText(xpp);
					zone.setType(type);
				}
				else if (currentTagName.equals(HIGH_END))
				{
					// HighEnd, LowEnd, ElectronicBypassLevel and ManualOverrideLevel must be
					// integer text; anything else throws NumberFormatException.
					int value = Integer.parseInt(getNextText(xpp));
					zone.setHighEnd(value);
				}
				else if (currentTagName.equals(LOW_END))
				{
					int value = Integer.parseInt(getNextText(xpp));
					zone.setLowEnd(value);
				}
				else if (currentTagName.equals(ELECTRONIC_BYPASS_LEVEL))
				{
					int value = Integer.parseInt(getNextText(xpp));
					zone.setElectronicBypassLevel(value);
				}
				else if (currentTagName.equals(MANUAL_OVERRIDE_LEVEL))
				{
					int value = Integer.parseInt(getNextText(xpp));
					zone.setManualOverrideLevel(value);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				// Registration with the level editing manager waits for the Output end tag, so the
				// zone has every child value applied before it is mapped under its integration id.
				if (OUTPUT_ELEMENT_NAME.equals(currentTagName))
				{	

					// Level editing manager
					LevelEditingManager.getInstance().addToLevelEditingZone(zone.getIntegrationId(), zone);
					
					stop = true;
				}
			}
		}
		
		return zone;
	}
	
	private void parseInputs(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the inputs tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				// Only ControlStation children are parsed; any other element under Inputs is
				// passed over until the Inputs end tag.
				if (currentTagName.equals(CONTROL_STATION))
				{	
					parseControlStation(xpp, room);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (INPUTS_ELEMENT_NAME.equals(currentTagName))
				{
					stop = true;
				}
			}
		}
	}
	
	private void parseControlStation(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the control station tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		// The station Name is remembered and used as the name of each DeviceGroup built for a
		// later Devices element; a Devices element that comes before the Name gets a null group
		// name.
		String controlStationName = null;
		
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(NAME_ELEMENT_NAME))
				{

					controlStationName = getNextText(xpp);

				}
				else if (currentTagName.equals(DEVICES))
				{
					// -- if a device group has no devices we don't add it to the list.
					DeviceGroup deviceGroup =  parseDevices(xpp, room, controlStationName);
					// A group can also end up empty because parseDevices drops devices that have
					// no address or are not web enabled.
					if (deviceGroup.getDevices().size() > 0)
					{
						room.addDeviceGroup(deviceGroup);
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (CONTROL_STATION.equals(currentTagName))
				{
					stop = true;
				}
			}
		}
	}
	
	private DeviceGroup parseDevices(XmlPullParser xpp,  HWIRoom room,String deviceGroupName) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the devices tag.
		boolean stop = false;
		int eventType;
		String currentTagName;

		HWIDevice currentDevice;
		// The group is created before its devices are read because each HWIDevice is constructed
		// with its group as parent, even devices that are later discarded.
		DeviceGroup currentDeviceGroup = new DeviceGroup(room, deviceGroupName);

		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(DEVICE))
				{	
					// A device is kept only if it has an address and isWebEnabled() holds; other
					// devices are still parsed, buttons included, and then dropped.
					currentDevice = parseDevice(xpp, currentDeviceGroup);
					
					// -- Ignore devices without addresses.
					if (currentDevice.getAddress() != null )
					{
						// Only add web enabled devices
						if (currentDevice.isWebEnabled())
						{
							currentDeviceGroup.addDevice(currentDevice);

							// Only KEYPAD and GRX_MAIN_UNIT devices also go into the level editing
							// device map, keyed by device id.
							if(isLevelEditableDeviceType(currentDevice.getHwiDeviceType()))
								LevelEditingManager.getInstance().addToDeviceMap(currentDevice.getID(), currentDevice);				
						}
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (DEVICES.equals(currentTagName))
				{
					stop = true;
				}
			}
		}

		return currentDeviceGroup;
	}
	
	private HWIDevice parseDevice(XmlPullParser xpp,  DeviceGroup currentDeviceGroup) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the device tag.
		boolean stop = false;
		int eventType;
		String currentTagName;
		String deviceName = null;
		String type;
		// The name starts as null and is later taken from WebKeypadName; a plain Name child of a
		// Device is not matched here.
		HWIDevice currentDevice = new HWIDevice(currentDeviceGroup, null);
		
		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(ID_ELEMENT_NAME))
				{
					int referenceID = Integer.parseInt(getNextText(xpp));
					currentDevice.setID(referenceID);
				}
				else if (currentTagName.equals(ADDRESS))
				{
					String address = getNextText(xpp);
					
					// An empty Address gives null from getNextText. The break then leaves the
					// parser inside the Device element, and parseDevices' loop passes over the
					// remaining children, which it does not match, until the next Device or the
					// Devices end tag.
					if(address!=null)
						currentDevice.setAddress(address);
					else
					{
						// stop parsing a device without an address
						break;
					}
				}
				else if (currentTagName.equals(MODEL))
				{
					String model = getNextText(xpp);
					currentDevice.setModel(model);
				}
				else  if(currentTagName.equals(GANG_POSITION))
				{
					// GangPosition must be integer text, or NumberFormatException is thrown.
					int gangPosition = Integer.parseInt(getNextText(xpp));
					currentDevice.setGangPosition(gangPosition);
				}
				else if (currentTagName.equals(TYPE))
				{
					type = getNextText(xpp);
					currentDevice.setHwiDeviceType(type);
				}
				else if (currentTagName.equals(WEB_ENABLED))
				{
					String webEnabled = getNextText(xpp);
					// The raw text is stored; parseDevices later relies on isWebEnabled() to
					// interpret it.
					currentDevice.setWebEnabled(webEnabled);
				}
				else if (currentTagName.equals(WEB_KEYPAD_NAME))
				{
					deviceName = getNextText(xpp);
					currentDevice.setName(deviceName);
				}
				else if (currentTagName.equals(BUTTONS_GROUP))
				{
					// parseButtons consumes the whole Buttons element, so each button's Name and
					// Type cannot overwrite the device's fields.
					parseButtons(xpp, currentDevice);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (DEVICE.equals(currentTagName))
				{
					stop = true;
				}
			}
		}
		return currentDevice;
	}
	
	private void parseButtons(XmlPullParser xpp, HWIDevice currentDevice) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the buttons tag.
		boolean stop = false;
		int eventType;
		String currentTagName;

		// Holds the button being filled. It stays set after a Button end tag until the next Button
		// start, and the null guards ignore child tags that appear before the first Button.
		HWIButton currentButton = null;

		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();

			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();
				
				// Create a new button
				if (currentTagName.equals(BUTTON))
				{
					// The button gets a null name until a later Name child sets it.
					currentButton = new HWIButton(currentDevice, null);
				}
				else if (currentTagName.equals(NUMBER))
				{
					if(currentButton!=null)
						currentButton.setComponentID(Integer.parseInt(getNextText(xpp)));
				}
				else if (currentTagName.equals(NAME_ELEMENT_NAME))
				{
					String name = getNextText(xpp);
					if(currentButton!=null)
					{
						// The button's Name text is used both as its name and as its engraving.
						currentButton.setName(name);
						currentButton.setEngraving(name);
					}
				}
				else if (currentTagName.equals(TYPE))
				{
					if(currentButton!=null)
						currentButton.setHwiButtonType(getNextText(xpp));
				}
				else if (currentTagName.equals(SCENE_SAVER))
				{
					if(currentButton!=null)
						currentButton.setSceneSaver(getNextText(xpp));
				}
				else if (currentTagName.equals(CYCLE_DIM))
				{
					if(currentButton!=null)
						currentButton.setCycleDim(getNextText(xpp));
				}
				else if (currentTagName.equals(TRACKING))
				{
					if(currentButton!=null)
						currentButton.setTracking(getNextText(xpp));
				}
				else if (currentTagName.equals(STOP_QED_SHADE_IF_MOVING))
				{
					if(currentButton!=null)
						currentButton.setStopQedIfMoving(getNextText(xpp));
				}
				else if (currentTagName.equals(PRIMARY_ACTION))
				{
					if(currentButton!=null)
						currentButton.setPrimaryAction(getNextText(xpp));
				}
				else if (currentTagName.equals(NOTES))
				{
					if(currentButton!=null)
						currentButton.setNotes(getNextText(xpp));
				}
				else if (currentTagName.equals(ACTIONS))
				{
					// parseActions builds a single Action from the whole Actions element and
					// attaches it to this button at the Actions end tag.
					parseActions(xpp, currentButton);
				}
				else if (currentTagName.equals(DISPLAY_PROPERTIES_NAME))
				{
					// The Type inside DisplayProperties is consumed there as the LED type, so it
					// does not overwrite the button type set from the button's own Type child.
					parseDisplayProperties(xpp, currentButton);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (BUTTON.equals(currentTagName))
				{
					// A button is attached to the device at its end tag, after all its children,
					// actions included, have been applied.
					currentDevice.addButton(currentButton);

				}
				else if (BUTTONS_GROUP.equals(currentTagName))
				{
					stop = true;
				}
			}
		}
	}
	
	private void parseDisplayProperties(XmlPullParser xpp, HWIButton currentButton) throws XmlPullParserException, IOException
	{
		boolean stop = false;
		int eventType;
		String currentTagName;

		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();

			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();
				
				// Type is the only child read; any other element under DisplayProperties is passed
				// over until its end tag.
				if (currentTagName.equals(TYPE))
				{
					String ledType = getNextText(xpp);
					currentButton.setButtonTypeLED(ledType);

				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (DISPLAY_PROPERTIES_NAME.equals(currentTagName))
				{
					stop = true;
				}
			}  
		}
	}

	private void parseActions(XmlPullParser xpp, HWIButton currentButton) throws XmlPullParserException, IOException
	{
		// -- Parse the children of the actions tag.
		boolean stop = false;
		int eventType;
		String currentTagName;

		// Every preset under one Actions element goes into this single Action, typed PRESS.
		Action currentAction = new Action(currentButton, null);
		currentAction.setActionType(ActionType.PRESS);
		
		Preset currentPreset = null;
		PresetAssignment currentPresetAssignment = null;

		while(!stop)
		{
			// -- Loop to the next element.
			xpp.next();
			eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				currentTagName = xpp.getName();

				if (currentTagName.equals(PRESET_NODE_NAME))
				{
					// Create a new preset
					currentPreset = new Preset(currentAction, null);
				}
				else if (currentTagName.equals(NAME_ELEMENT_NAME))
				{
					if(currentPreset!=null)
						currentPreset.setName("Press");
				}
				else if (currentTagName.equals(OUTPUT_ELEMENT_NAME))
				{
					// A new assignment is bound to the current preset, which is null if no Preset
					// start tag has appeared yet.
					currentPresetAssignment = new PresetAssignment(currentPreset, null);
				}
				else if (currentTagName.equals(ZONE_NUMBER))
				{
					if(currentPresetAssignment!=null)
					{
						String zoneNumber = getNextText(xpp);
						String newZoneStr =GeneralHelper.padHwiAddressWithZeros(zoneNumber);
						// Every non-digit is stripped from the padded address before parsing, so a
						// padded string such as "01:02:03" would become 10203; leading zeros are
						// lost, so "01:02" gives 102.
						currentPresetAssignment.setNumber(Integer.parseInt(newZoneStr.replaceAll("\\D","")));
						// The same digits-only number serves as the assignment's target
						// integration id.
						currentPresetAssignment.setTargetIntegrationId(currentPresetAssignment.getNumber());
					}
				}
				else if (currentTagName.equals(FADE_NODE_NAME))
				{
					// Fade and Delay are stored as raw text, or null for an empty element.
					if(currentPresetAssignment!=null)
						currentPresetAssignment.setFade(getNextText(xpp));
				}
				else if (currentTagName.equals(DELAY_NODE_NAME))
				{
					if(currentPresetAssignment!=null)
						currentPresetAssignment.setDelay(getNextText(xpp));
				}
				else if(currentTagName.equals(LEVEL_NODE_NAME))
				{
					// The level text is read and parsed. An empty element sets the assignment
					// level to 0.0f.
					String level = getNextText(xpp); // moves past the level start tag onto its text
					if(currentPresetAssignment!=null)
					{
						// Non-numeric level text throws NumberFormatException; text "75" becomes
						// 75.0f.
						currentPresetAssignment.setLevel(level != null ? Float.parseFloat(level) : 0.0f);
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				currentTagName = xpp.getName();
				if (OUTPUT_ELEMENT_NAME.equals(currentTagName))
				{
					 // An assignment is attached only when a preset exists, so Outputs that come
					 // before any Preset are discarded.
					 if(currentPreset!=null)
						 currentPreset.addPresetAssignment(currentPresetAssignment);
				}
				else if (PRESET_NODE_NAME.equals(currentTagName))
				{
					// A preset joins the action only at its end tag, after all its assignments
					// have been added.
					currentAction.addPreset(currentPreset);	
				}
				else if (ACTIONS.equals(currentTagName))
				{
					stop = true;
					// -- Add the action to the button.
					currentButton.addAction(currentAction);

				}
			}
		}
	}

	private void parseDate(XmlPullParser xpp, Project project) throws XmlPullParserException, IOException
	{
		// Stored as raw text with no date parsing, or null when the element is empty.
		String exportDate = getNextText(xpp);
		
		project.setExportDate(exportDate);
	}

	private void parseTime(XmlPullParser xpp, Project project) throws XmlPullParserException, IOException
	{
		// Stored as raw text with no time parsing, or null when the element is empty.
		String exportTime = getNextText(xpp);
		
		project.setExportTime(exportTime);
	}
	
	/**
	 * Checks if the device is able to edit level for itself
	 * @param deviceType the device type to check if it supports level editing
	 * @return if it supports level editing or not
	 */
	private boolean isLevelEditableDeviceType(DradalorConstant.HWIDeviceTypes deviceType)
	{
		boolean result = false;

		// A null type counts as not editable, and it avoids the NullPointerException that a switch
		// on a null enum would throw.
		if(deviceType != null)
		{
			switch(deviceType)
			{
			case KEYPAD:
			case GRX_MAIN_UNIT:
				result = true;
				break;
			default:
				result = false;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Advances exactly one event. For <X>text</X> it lands on the TEXT event and returns the text.
	 * For an empty element it lands on the END_TAG, where getText returns null, which is why
	 * callers treat null as an empty value. The caller's next loop step then moves past whichever
	 * event this leaves behind.
	 */
	private String getNextText(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        xpp.next();
        return xpp.getText();
    }
}
