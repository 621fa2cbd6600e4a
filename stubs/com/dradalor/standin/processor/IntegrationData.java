/*
 * Part of the stand-in for the processor on the home network (see StandInProcessor): what the stand-in
 * reads from an integration XML file. Not the real device.
 */
package com.dradalor.standin.processor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parts of an integration XML file the stand-in works from: the export date and time, the outputs,
 * shade groups, keypad buttons with their LEDs and preset assignments, timeclocks, HVACs and green modes.
 * RA2 and HWQS files (the DbExportDate form) key everything by integration ID; HWI files (the ExportDate
 * form) key outputs and keypads by their address, padded to two digits per part ("01:04:02").
 */
class IntegrationData {

	/** Action number of a press, and the only action an HWI button has. */
	static final int PRESS = 3;

	/** A level above 100 in an assignment means the level is left as it is. */
	private static final float LEVEL_UNAFFECTED = 101;

	private static final int LED_BUTTON_OFFSET = 80;

	/**
	 * One preset assignment: what a button action, timeclock event or green mode step does to a target.
	 */
	static class Assignment {
		String mTarget;
		int mType;
		float mLevel = LEVEL_UNAFFECTED;
		float mTilt = LEVEL_UNAFFECTED;
		int mNumber;
	}

	/**
	 * A keypad button: its actions by action number, the "Press Off" assignments of a toggle button,
	 * and the LED that shows its state (0 for none).
	 */
	static class Button {
		int mNumber;
		int mLed;
		boolean mToggle;
		final Map<Integer, List<Assignment>> mActions = new LinkedHashMap<Integer, List<Assignment>>();
		List<Assignment> mOff = new ArrayList<Assignment>();
	}

	boolean mHwi;
	String mExportDate = "";
	String mExportTime = "";
	final List<String> mOutputs = new ArrayList<String>();
	final List<String> mShadeGroups = new ArrayList<String>();
	/** Buttons by keypad (integration ID, or padded address for HWI), in file order. */
	final Map<String, List<Button>> mKeypads = new LinkedHashMap<String, List<Button>>();
	/** Name and device type of each device of an RA2 or HWQS file, by integration ID, in file order. */
	final Map<String, String[]> mDevices = new LinkedHashMap<String, String[]>();
	/** Timeclock events (event number to assignments) by timeclock. */
	final Map<String, Map<Integer, List<Assignment>>> mTimeclockEvents = new LinkedHashMap<String, Map<Integer, List<Assignment>>>();
	/** The first mode index of each timeclock, its starting mode. */
	final Map<String, Integer> mTimeclockModes = new LinkedHashMap<String, Integer>();
	/**
	 * Min heat, max heat, min cool and max cool setpoints, 1 when emergency heat is offered, and the heat
	 * and cool setpoints of the first schedule event, by HVAC.
	 */
	final Map<String, int[]> mHvacs = new LinkedHashMap<String, int[]>();
	/** Green mode steps (step number to assignments) by green mode. */
	final Map<String, Map<Integer, List<Assignment>>> mGreenModes = new LinkedHashMap<String, Map<Integer, List<Assignment>>>();
	/** Scenes of areas and shade groups, by "&lt;integration ID&gt;_&lt;scene number&gt;". */
	final Map<String, List<Assignment>> mScenes = new LinkedHashMap<String, List<Assignment>>();

	/**
	 * Reads the file; an HWI file is told by its ExportDate element.
	 *
	 * @param file an integration XML file
	 * @return what the stand-in needs from it
	 * @throws Exception when the file cannot be read or parsed
	 */
	static IntegrationData read(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		IntegrationData data = new IntegrationData();
		data.mHwi = doc.getElementsByTagName("ExportDate").getLength() > 0;
		if (data.mHwi) {
			data.readHwi(doc);
		}
		else {
			data.readQs(doc);
		}
		return data;
	}

	/**
	 * @return the go-to-level assignments of a button's press, those of the scenes it goes to
	 *         included; the button's LED is lit when all their targets are at their levels
	 */
	List<Assignment> levelAssignments(Button button) {
		List<Assignment> result = new ArrayList<Assignment>();
		List<Assignment> press = button.mActions.get(PRESS);
		if (press != null) {
			for (Assignment a : press) {
				List<Assignment> scene = a.mType == 5 ? mScenes.get(a.mTarget + "_" + a.mNumber) : null;
				for (Assignment level : scene != null ? scene : Collections.singletonList(a)) {
					if (level.mType == 2 && level.mLevel <= 100) {
						result.add(level);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Pads every number of an HWI address to two digits, e.g. "1:4:2" gives "01:04:02".
	 */
	static String padAddress(String address) {
		Matcher matcher = Pattern.compile("\\d+").matcher(address.trim());
		StringBuffer padded = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(padded, matcher.group().length() < 2 ? "0" + matcher.group() : matcher.group());
		}
		matcher.appendTail(padded);
		return padded.toString();
	}

	private void readQs(Document doc) {
		mExportDate = firstText(doc.getDocumentElement(), "DbExportDate");
		mExportTime = firstText(doc.getDocumentElement(), "DbExportTime");
		for (Element output : elements(doc.getDocumentElement(), "Output")) {
			addId(mOutputs, output);
		}
		for (Element group : elements(doc.getDocumentElement(), "ShadeGroup")) {
			addId(mShadeGroups, group);
		}
		for (Element device : elements(doc.getDocumentElement(), "Device")) {
			String id = device.getAttribute("IntegrationID");
			if (id.isEmpty() || id.equals("0")) {
				continue;
			}
			mDevices.put(id, new String[] {device.getAttribute("Name"), device.getAttribute("DeviceType")});
			List<Button> buttons = new ArrayList<Button>();
			List<Integer> leds = new ArrayList<Integer>();
			for (Element component : elements(device, "Component")) {
				int number = Integer.parseInt(component.getAttribute("ComponentNumber"));
				if (component.getAttribute("ComponentType").equalsIgnoreCase("LED")) {
					leds.add(number);
				}
				else if (component.getAttribute("ComponentType").equalsIgnoreCase("BUTTON")) {
					Button button = new Button();
					button.mNumber = number;
					for (Element b : elements(component, "Button")) {
						button.mToggle = b.getAttribute("ButtonType").toLowerCase(Locale.US).contains("toggle");
						for (Element action : elements(b, "Action")) {
							button.mActions.put(Integer.parseInt(action.getAttribute("ActionType")), assignments(action, false));
						}
						button.mOff = assignments(b, true);
					}
					buttons.add(button);
				}
			}
			pairLeds(buttons, leds);
			mKeypads.put(id, buttons);
		}
		for (Element timeclock : elements(doc.getDocumentElement(), "Timeclock")) {
			String id = timeclock.getAttribute("IntegrationID");
			Map<Integer, List<Assignment>> events = new LinkedHashMap<Integer, List<Assignment>>();
			for (Element event : elements(timeclock, "TimeclockEvent")) {
				events.put(Integer.parseInt(event.getAttribute("EventNumber")), assignments(event, false));
			}
			List<Element> modes = elements(timeclock, "TimeclockMode");
			mTimeclockModes.put(id, modes.isEmpty() ? 1 : Integer.parseInt(modes.get(0).getAttribute("Index")));
			mTimeclockEvents.put(id, events);
		}
		for (Element hvac : elements(doc.getDocumentElement(), "HVAC")) {
			String modes = hvac.getAttribute("AvailableOperatingModes").toUpperCase(Locale.US).replaceAll("[ _.]", "");
			List<Element> events = elements(hvac, "HVACEvent");
			mHvacs.put(hvac.getAttribute("IntegrationID"), new int[] {intAttribute(hvac, "MinHeatSet", 40),
					intAttribute(hvac, "MaxHeatSet", 90), intAttribute(hvac, "MinCoolSet", 50), intAttribute(hvac, "MaxCoolSet", 99),
					modes.contains("EMHEAT") || modes.matches("(.*,)?5(,.*)?") ? 1 : 0,
					events.isEmpty() ? 68 : intAttribute(events.get(0), "HeatingSetPoint", 68),
					events.isEmpty() ? 74 : intAttribute(events.get(0), "CoolingSetPoint", 74)});
		}
		for (Element scene : elements(doc.getDocumentElement(), "Scene")) {
			// a scene's owner is the area or shade group whose Scenes hold it
			Node owner = scene.getParentNode().getParentNode();
			if (owner instanceof Element && !scene.getAttribute("Number").isEmpty()) {
				mScenes.put(((Element) owner).getAttribute("IntegrationID") + "_" + scene.getAttribute("Number"), assignments(scene, false));
			}
		}
		for (Element mode : elements(doc.getDocumentElement(), "GreenMode")) {
			Map<Integer, List<Assignment>> steps = new LinkedHashMap<Integer, List<Assignment>>();
			for (Element step : elements(mode, "GreenModeStep")) {
				steps.put(Integer.parseInt(step.getAttribute("StepNumber")), assignments(step, false));
			}
			mGreenModes.put(mode.getAttribute("IntegrationID"), steps);
		}
	}

	private void readHwi(Document doc) {
		mExportDate = firstText(doc.getDocumentElement(), "ExportDate");
		mExportTime = firstText(doc.getDocumentElement(), "ExportTime");
		for (Element output : elements(doc.getDocumentElement(), "Output")) {
			// The zones have an address; the outputs inside a button's Preset are its assignments
			String address = firstText(output, "Address");
			if (!address.isEmpty()) {
				mOutputs.add(padAddress(address));
			}
		}
		for (Element device : elements(doc.getDocumentElement(), "Device")) {
			String address = firstText(device, "Address");
			if (address.isEmpty()) {
				continue;
			}
			List<Button> buttons = new ArrayList<Button>();
			for (Element b : elements(device, "Button")) {
				Button button = new Button();
				button.mNumber = Integer.parseInt(firstText(b, "Number"));
				button.mLed = firstText(b, "DisplayProperties").toUpperCase(Locale.US).contains("WITHOUT LED") ? 0 : button.mNumber;
				button.mToggle = firstText(b, "Type").toLowerCase(Locale.US).contains("toggle");
				List<Assignment> press = new ArrayList<Assignment>();
				for (Element output : elements(b, "Output")) {
					Assignment a = new Assignment();
					a.mType = 2;
					a.mTarget = padAddress(firstText(output, "ZoneNum"));
					a.mLevel = parseLevel(firstText(output, "Level"));
					press.add(a);
				}
				button.mActions.put(PRESS, press);
				buttons.add(button);
			}
			mKeypads.put(padAddress(address), buttons);
		}
	}

	/**
	 * Pairs each LED with its button: LED n with button n - 80, else in order.
	 */
	private static void pairLeds(List<Button> buttons, List<Integer> leds) {
		for (int i = 0; i < buttons.size(); i++) {
			Button button = buttons.get(i);
			if (leds.contains(button.mNumber + LED_BUTTON_OFFSET)) {
				button.mLed = button.mNumber + LED_BUTTON_OFFSET;
			}
			else if (i < leds.size()) {
				button.mLed = leds.get(i);
			}
		}
	}

	/**
	 * @param off true for the assignments of "Press Off" presets only, false for all others
	 */
	private static List<Assignment> assignments(Element scope, boolean off) {
		List<Assignment> result = new ArrayList<Assignment>();
		for (Element pa : elements(scope, "PresetAssignment")) {
			Node preset = pa.getParentNode().getParentNode();
			if (off != (preset instanceof Element && ((Element) preset).getAttribute("Name").equals("Press Off"))) {
				continue;
			}
			Assignment a = new Assignment();
			a.mType = intAttribute(pa, "AssignmentType", 0);
			a.mTarget = firstText(pa, "IntegrationID");
			String level = firstText(pa, "Level");
			a.mLevel = parseLevel(level.isEmpty() ? firstText(pa, "Lift") : level);
			a.mTilt = parseLevel(firstText(pa, "Tilt"));
			String number = firstText(pa, "Number");
			a.mNumber = number.isEmpty() ? 0 : Integer.parseInt(number);
			result.add(a);
		}
		return result;
	}

	private static float parseLevel(String text) {
		try {
			return Float.parseFloat(text);
		}
		catch (NumberFormatException e) {
			return LEVEL_UNAFFECTED;
		}
	}

	private static void addId(List<String> ids, Element element) {
		String id = element.getAttribute("IntegrationID");
		if (!id.isEmpty() && !id.equals("0") && !ids.contains(id)) {
			ids.add(id);
		}
	}

	private static int intAttribute(Element element, String name, int defaultValue) {
		String value = element.getAttribute(name);
		return value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	private static List<Element> elements(Element scope, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = scope.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	/**
	 * @return the trimmed text of the first descendant with this name, or "" when there is none
	 */
	private static String firstText(Element scope, String name) {
		NodeList nodes = scope.getElementsByTagName(name);
		Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
		return node == null ? "" : node.getTextContent().trim();
	}
}
