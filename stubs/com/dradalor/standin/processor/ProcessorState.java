/*
 * Part of the stand-in for the processor on the home network (see StandInProcessor): its state and its
 * answers to telnet commands. Not the real device.
 */
package com.dradalor.standin.processor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dradalor.standin.processor.IntegrationData.Assignment;
import com.dradalor.standin.processor.IntegrationData.Button;

/**
 * The processor's state, kept in memory: output and shade group levels (QS keys such as "OUTPUT,5,1";
 * HWI keys "DL,&lt;padded address&gt;"), raises and lowers in progress, LEDs, timeclock modes and event
 * states, HVAC values, green mode steps and the HWI vacation, security and timeclock modes. Every reply
 * is computed from this state and the integration data. Changes are sent to the connected clients
 * through StandInProcessor.notifyClients.
 */
class ProcessorState {

	static final String ERROR = "~ERROR,1";

	/** How fast a raise or lower moves a level, in percent per second. */
	private static final float RATE = 20;

	private static final String SUNRISE = "06:30";
	private static final String SUNSET = "19:45";

	private static final Pattern ADDRESS = Pattern.compile("\\[([^\\]]*)\\]");

	/** How many events the event log keeps; a new event beyond that drops the oldest. */
	private static final int EVENT_LOG_SIZE = 10000;

	private final StandInProcessor mProcessor;
	private IntegrationData mData;
	/** Levels, modes and states that differ from their defaults. */
	private final Map<String, String> mValues = new HashMap<String, String>();
	/** Raises and lowers in progress: direction (1 or -1) and start time by level key. */
	private final Map<String, long[]> mMotions = new HashMap<String, long[]>();
	/** The LED states last sent, by "keypad,led". */
	private final Map<String, Integer> mLeds = new HashMap<String, Integer>();
	private String mVacationMode = "disabled";
	private boolean mSecurityActive;
	private boolean mTimeclocksEnabled = true;
	/** The event log, oldest first: a line with its time for each login and command received. */
	private final List<String> mEvents = new ArrayList<String>();

	ProcessorState(StandInProcessor processor, IntegrationData data) {
		mProcessor = processor;
		load(data);
	}

	/**
	 * Takes new integration data, e.g. after the XML file changed; levels and modes already set stay.
	 */
	synchronized void load(IntegrationData data) {
		mData = data;
		for (Map.Entry<String, List<Button>> keypad : mData.mKeypads.entrySet()) {
			for (Button button : keypad.getValue()) {
				if (!mData.levelAssignments(button).isEmpty()) {
					mLeds.put(keypad.getKey() + "," + button.mLed, computedLed(button));
				}
			}
		}
	}

	/*************************************************************************************************
	 * Diagnostic logs
	 ************************************************************************************************/

	/**
	 * Adds an event, stamped with the current time, to the event log.
	 */
	synchronized void logEvent(String event) {
		mEvents.add(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + event);
		if (mEvents.size() > EVENT_LOG_SIZE) {
			mEvents.remove(0);
		}
	}

	/**
	 * Prints part of the event log, counted back from the newest event (1): events start down to
	 * start - count + 1, those that exist, oldest first.
	 *
	 * @return one line per event, each ending in CRLF
	 */
	synchronized String eventLog(int count, int start) {
		StringBuilder log = new StringBuilder();
		for (int i = Math.min(start, mEvents.size()); i > Math.max(0, start - count); i--) {
			log.append(mEvents.get(mEvents.size() - i)).append("\r\n");
		}
		return log.toString();
	}

	/**
	 * @return the devices of the integration data, all connected: their count, then a line
	 *         "ID, name, type" each
	 */
	synchronized String connectedDevices() {
		StringBuilder log = new StringBuilder("Connected devices: " + mData.mDevices.size() + "\r\n");
		for (Map.Entry<String, String[]> device : mData.mDevices.entrySet()) {
			log.append(device.getKey()).append(", ").append(device.getValue()[0]).append(", ").append(device.getValue()[1]).append("\r\n");
		}
		return log.toString();
	}

	/*************************************************************************************************
	 * QS family (RA2, HWQS): "#" and "?" commands, answered with "~" replies
	 ************************************************************************************************/

	/**
	 * Runs one QS command line.
	 *
	 * @param line the command, without its line end
	 * @param monitors the session's monitoring types that are on, changed by #MONITORING
	 * @return the reply lines (each ending in CRLF), possibly empty
	 */
	synchronized String qsCommand(String line, List<String> monitors) {
		String[] p = line.split(",");
		String command = p[0].toUpperCase(Locale.US);
		if (command.isEmpty()) {
			return "";
		}
		if (command.equals("PCAP")) {
			return mProcessor.getPcap() + "\r\n";
		}
		if (command.length() < 2 || (command.charAt(0) != '#' && command.charAt(0) != '?')) {
			return ERROR + "\r\n";
		}
		boolean set = command.charAt(0) == '#';
		String reply;
		try {
			String name = command.substring(1);
			if (name.equals("OUTPUT")) {
				reply = output(set, p);
			}
			else if (name.equals("SHADEGRP")) {
				reply = shadeGroup(set, p);
			}
			else if (name.equals("DEVICE")) {
				reply = device(set, p);
			}
			else if (name.equals("TIMECLOCK")) {
				reply = timeclock(set, p);
			}
			else if (name.equals("HVAC")) {
				reply = hvac(set, p);
			}
			else if (name.equals("MODE")) {
				reply = greenMode(set, p);
			}
			else if (name.equals("SYSTEM") && !set) {
				reply = system(p[1]);
			}
			else if (name.equals("MONITORING")) {
				if (set) {
					monitors.remove(p[1]);
					if (p[2].equals("1")) {
						monitors.add(p[1]);
					}
					reply = "";
				}
				else {
					reply = "~MONITORING," + p[1] + "," + (monitors.contains(p[1]) ? 1 : 2);
				}
			}
			else if (name.equals("TWEAK") && set) {
				reply = "~TWEAK,OK";
			}
			else if (name.equals("BUILD") && set) {
				reply = build(p);
			}
			else {
				reply = ERROR;
			}
		}
		catch (RuntimeException e) {
			// a missing or non-numeric field
			reply = ERROR;
		}
		return reply.isEmpty() || reply.endsWith("\r\n") ? reply : reply + "\r\n";
	}

	private String output(boolean set, String[] p) {
		String id = p[1];
		if (!mData.mOutputs.contains(id)) {
			return ERROR;
		}
		String action = p.length > 2 ? p[2] : "1";
		String lift = "OUTPUT," + id + ",1";
		String tilt = "OUTPUT," + id + ",9";
		if (!set) {
			if (action.equals("30")) {
				// not locked, then the level
				return "~OUTPUT," + id + ",30,1," + format(level(lift));
			}
			return action.equals("1") || action.equals("9") ? "~OUTPUT," + id + "," + action + "," + format(level("OUTPUT," + id + "," + action)) : ERROR;
		}
		return levelAction(action, lift, tilt, p, new String[] {"1", "2", "14", "3", "15", "4", "16"}, new String[] {"9", "11", "12", "13"});
	}

	private String shadeGroup(boolean set, String[] p) {
		String id = p[1];
		if (!mData.mShadeGroups.contains(id)) {
			return ERROR;
		}
		String action = p.length > 2 ? p[2] : "1";
		String key = "SHADEGRP," + id + ",";
		if (!set) {
			if (action.equals("6")) {
				return "~" + key + "6," + value(key + "6", "0");
			}
			if (action.equals("28")) {
				return "~" + key + "28,0";
			}
			return action.equals("1") || action.equals("14") ? "~" + key + action + "," + format(level(key + action)) : ERROR;
		}
		if (action.equals("6")) {
			change(key + "6", p[3]);
			return "";
		}
		return levelAction(action, key + "1", key + "14", p, new String[] {"1", "2", "19", "3", "20", "4", "21"}, new String[] {"14", "16", "17", "18"});
	}

	/**
	 * Runs a level action on a lift (or plain) level and a tilt level.
	 *
	 * @param liftActions go to level, raise, raise, lower, lower, stop, stop
	 * @param tiltActions go to tilt, raise, lower, stop
	 */
	private String levelAction(String action, String lift, String tilt, String[] p, String[] liftActions, String[] tiltActions) {
		if (action.equals(liftActions[0])) {
			setLevel(lift, Float.parseFloat(p[3]));
		}
		else if (action.equals(liftActions[1]) || action.equals(liftActions[2])) {
			move(lift, 1);
		}
		else if (action.equals(liftActions[3]) || action.equals(liftActions[4])) {
			move(lift, -1);
		}
		else if (action.equals(liftActions[5]) || action.equals(liftActions[6])) {
			stop(lift);
		}
		else if (action.equals(tiltActions[0])) {
			setLevel(tilt, Float.parseFloat(p[3]));
		}
		else if (action.equals(tiltActions[1])) {
			move(tilt, 1);
		}
		else if (action.equals(tiltActions[2])) {
			move(tilt, -1);
		}
		else if (action.equals(tiltActions[3])) {
			stop(tilt);
		}
		else {
			return ERROR;
		}
		return "";
	}

	private String device(boolean set, String[] p) {
		String id = p[1];
		List<Button> buttons = mData.mKeypads.get(id);
		if (buttons == null) {
			return ERROR;
		}
		int component = Integer.parseInt(p[2]);
		String action = p[3];
		if (action.equals("9")) {
			Button button = buttonWithLed(buttons, component);
			if (button == null) {
				return ERROR;
			}
			if (set) {
				mLeds.put(id + "," + component, Integer.parseInt(p[4]));
				mProcessor.notifyClients("~DEVICE," + id + "," + component + ",9," + p[4], null);
				return "";
			}
			return "~DEVICE," + id + "," + component + ",9," + ledState(id, button);
		}
		if (!set) {
			// only the lock state (1): not locked
			return action.equals("1") ? "~DEVICE," + id + "," + component + ",1,1" : ERROR;
		}
		if (action.equals("7")) {
			// a device scene; the stand-in has no device scenes to run
			return "";
		}
		Button button = button(buttons, component);
		if (button == null) {
			return ERROR;
		}
		runButton(id, button, Integer.parseInt(action));
		return "";
	}

	private String timeclock(boolean set, String[] p) {
		String id = p[1];
		Map<Integer, List<Assignment>> events = mData.mTimeclockEvents.get(id);
		if (events == null) {
			return ERROR;
		}
		String key = "TIMECLOCK," + id + ",";
		if (p[2].equals("1")) {
			if (set) {
				change(key + "1", p[3]);
				return "";
			}
			return "~" + key + "1," + value(key + "1", String.valueOf(mData.mTimeclockModes.get(id)));
		}
		int event = Integer.parseInt(p[3]);
		if (!events.containsKey(event)) {
			return ERROR;
		}
		if (p[2].equals("6")) {
			if (set) {
				change(key + "6," + event, p[4]);
				return "";
			}
			return "~" + key + "6," + event + "," + value(key + "6," + event, "1");
		}
		if (p[2].equals("5") && set) {
			run(events.get(event));
			return "";
		}
		return ERROR;
	}

	private String hvac(boolean set, String[] p) {
		String id = p[1];
		int[] limits = mData.mHvacs.get(id);
		if (limits == null) {
			return ERROR;
		}
		String key = "HVAC," + id + "," + p[2];
		String defaultValue;
		switch (Integer.parseInt(p[2])) {
		case 1: // temperature
			defaultValue = "70";
			break;
		case 2: // heat and cool setpoints
			defaultValue = Math.max(limits[0], Math.min(limits[5], limits[1])) + "," + Math.max(limits[2], Math.min(limits[6], limits[3]));
			break;
		case 3: // operating mode: heat
			defaultValue = "2";
			break;
		case 4: // fan mode: auto
		case 5: // eco mode: off
		case 7: // schedule: on
		case 11: // system mode
			defaultValue = "1";
			break;
		case 6: // eco offset
		case 14: // call status
			defaultValue = "0";
			break;
		case 13: // emergency heat: 2 available, 1 not
			defaultValue = limits[4] == 1 ? "2" : "1";
			break;
		default:
			return ERROR;
		}
		if (!set) {
			return "~" + key + "," + value(key, defaultValue);
		}
		if (p[2].equals("1") || p[2].equals("11") || p[2].equals("13") || p[2].equals("14")) {
			return ERROR;
		}
		StringBuilder newValue = new StringBuilder(p[3]);
		for (int i = 4; i < p.length; i++) {
			newValue.append(',').append(p[i]);
		}
		change(key, newValue.toString());
		return "";
	}

	private String greenMode(boolean set, String[] p) {
		String id = p[1];
		Map<Integer, List<Assignment>> steps = mData.mGreenModes.get(id);
		if (steps == null) {
			return ERROR;
		}
		String key = "MODE," + id + ",1";
		if (!set) {
			return "~" + key + "," + value(key, steps.isEmpty() ? "1" : String.valueOf(steps.keySet().iterator().next()));
		}
		int step = Integer.parseInt(p[3]);
		change(key, String.valueOf(step));
		if (steps.containsKey(step)) {
			run(steps.get(step));
		}
		return "";
	}

	private String system(String action) {
		Date now = new Date();
		if (action.equals("1")) {
			return "~SYSTEM,1," + new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		}
		else if (action.equals("2")) {
			return "~SYSTEM,2," + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now);
		}
		else if (action.equals("6")) {
			return "~SYSTEM,6," + SUNSET;
		}
		else if (action.equals("7")) {
			return "~SYSTEM,7," + SUNRISE;
		}
		else if (action.equals("10")) {
			return "~SYSTEM," + mData.mExportDate + "," + mData.mExportTime;
		}
		else if (action.equals("12")) {
			return mProcessor.readXml();
		}
		else if (action.equals("13")) {
			return mProcessor.systemInfo();
		}
		return ERROR;
	}

	/**
	 * #BUILD: 1 creates a timeclock event (1 weekly, 3 holiday) or a button preset (4); 2 deletes an
	 * event; 3 assigns and 4 unassigns a target on a button (1, 2, 5 / 1, 3) or a timeclock event
	 * (3, 4, 6 / 2, 4); 23 deletes a button preset.
	 */
	private String build(String[] p) {
		String kind = p[1];
		String sub = p.length > 2 ? p[2] : "";
		if (kind.equals("1") && (sub.equals("1") || sub.equals("3"))) {
			Map<Integer, List<Assignment>> events = mData.mTimeclockEvents.get(p[3]);
			if (events == null) {
				return "~BUILD,ERROR";
			}
			int number = 1;
			for (int existing : events.keySet()) {
				number = Math.max(number, existing + 1);
			}
			events.put(number, new ArrayList<Assignment>());
			return "~BUILD,OK,1," + sub + "," + p[3] + "," + number;
		}
		if (kind.equals("2") && sub.equals("1")) {
			Map<Integer, List<Assignment>> events = mData.mTimeclockEvents.get(p[3]);
			return events != null && events.remove(Integer.parseInt(p[4])) != null ? "~BUILD,OK" : "~BUILD,ERROR";
		}
		if (kind.equals("3") || kind.equals("4")) {
			boolean onButton = kind.equals("3") ? sub.equals("1") || sub.equals("2") || sub.equals("5") : sub.equals("1") || sub.equals("3");
			List<Assignment> assignments = assignmentsOf(onButton, p[3], Integer.parseInt(p[4]));
			if (assignments == null) {
				return "~BUILD,ERROR";
			}
			for (Iterator<Assignment> i = assignments.iterator(); i.hasNext();) {
				if (i.next().mTarget.equals(p[5])) {
					i.remove();
				}
			}
			if (kind.equals("3")) {
				Assignment a = new Assignment();
				a.mTarget = p[5];
				if (sub.equals("5") || sub.equals("6")) {
					a.mType = 5;
					a.mNumber = Integer.parseInt(p[6]);
				}
				else {
					a.mType = sub.equals("1") || sub.equals("3") ? 2 : 46;
					a.mLevel = Float.parseFloat(p[6]);
					if (a.mType == 46) {
						a.mTilt = Float.parseFloat(p[7]);
					}
				}
				assignments.add(a);
			}
			updateLeds();
			return "~BUILD,OK";
		}
		if ((kind.equals("1") && sub.equals("4")) || kind.equals("23")) {
			return "~BUILD,OK";
		}
		return "~BUILD,ERROR";
	}

	/**
	 * @return the press assignments of a button, or the assignments of a timeclock event; null when
	 *         there is no such button or event
	 */
	private List<Assignment> assignmentsOf(boolean onButton, String id, int number) {
		if (onButton) {
			Button button = mData.mKeypads.containsKey(id) ? button(mData.mKeypads.get(id), number) : null;
			if (button == null) {
				return null;
			}
			if (!button.mActions.containsKey(IntegrationData.PRESS)) {
				button.mActions.put(IntegrationData.PRESS, new ArrayList<Assignment>());
			}
			return button.mActions.get(IntegrationData.PRESS);
		}
		Map<Integer, List<Assignment>> events = mData.mTimeclockEvents.get(id);
		return events == null ? null : events.get(number);
	}

	/*************************************************************************************************
	 * HWI family: plain commands with bracketed addresses
	 ************************************************************************************************/

	/**
	 * Runs one HWI command line.
	 *
	 * @param line the command, without its line end
	 * @param monitors the session's monitoring commands that are on (DLMON, KLMON, ...)
	 * @return the reply lines, each ending in CRLF, possibly empty
	 */
	synchronized String hwiCommand(String line, List<String> monitors) {
		String command = line.split(",")[0].trim().toUpperCase(Locale.US);
		List<String> addresses = new ArrayList<String>();
		Matcher matcher = ADDRESS.matcher(line);
		while (matcher.find()) {
			addresses.add(IntegrationData.padAddress(matcher.group(1)));
		}
		String[] p = line.replaceAll("\\[[^\\]]*\\]", "").split(",");
		StringBuilder reply = new StringBuilder();
		try {
			if (command.isEmpty() || command.equals("SSB") || command.equals("SST") || command.equals("KBSS")
					|| command.equals("KBSR")) {
				// nothing to answer; the scene saver commands change nothing here
			}
			else if (command.endsWith("MON")) {
				monitors.remove(command);
				monitors.add(command);
			}
			else if (command.equals("FADEDIM")) {
				for (String address : outputs(addresses)) {
					setLevel("DL," + address, Float.parseFloat(p[1].trim()));
				}
			}
			else if (command.equals("RAISEDIM") || command.equals("LOWERDIM") || command.equals("STOPDIM")) {
				for (String address : outputs(addresses)) {
					if (command.equals("STOPDIM")) {
						stop("DL," + address);
					}
					else {
						move("DL," + address, command.equals("RAISEDIM") ? 1 : -1);
					}
				}
			}
			else if (command.equals("RDL")) {
				for (String address : outputs(addresses)) {
					reply.append("DL, [").append(address).append("], ").append(format(level("DL," + address))).append("\r\n");
				}
			}
			else if (command.equals("KBP") || command.equals("KBR") || command.equals("KBH") || command.equals("KBDT")) {
				List<Button> buttons = addresses.isEmpty() ? null : mData.mKeypads.get(addresses.get(0));
				Button button = buttons == null ? null : button(buttons, Integer.parseInt(p[p.length - 1].trim()));
				if (button == null) {
					reply.append("ERROR\r\n");
				}
				else {
					runButton(addresses.get(0), button, command.equals("KBP") ? 3 : command.equals("KBR") ? 4 : command.equals("KBH") ? 5 : 6);
				}
			}
			else if (command.equals("RKLS")) {
				for (String address : addresses) {
					if (mData.mKeypads.containsKey(address)) {
						reply.append(keypadLeds(address)).append("\r\n");
					}
				}
			}
			else if (command.equals("GETDATES")) {
				reply.append("File Date: ").append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(mProcessor.getXmlFile().lastModified())))
						.append("\r\nCompile Date: ").append(mData.mExportDate).append(' ').append(mData.mExportTime).append("\r\n");
			}
			else if (command.equals("VMR") || command.equals("VMP") || command.equals("VMD")) {
				mVacationMode = command.equals("VMR") ? "recording" : command.equals("VMP") ? "playing" : "disabled";
				mProcessor.notifyClients("Vacation mode " + mVacationMode, null);
			}
			else if (command.equals("VMS")) {
				reply.append("Vacation mode ").append(mVacationMode).append("\r\n");
			}
			else if (command.equals("SMB") || command.equals("SMT")) {
				mSecurityActive = command.equals("SMB");
				mProcessor.notifyClients(securityText(), null);
			}
			else if (command.equals("SMS")) {
				reply.append(securityText()).append("\r\n");
			}
			else if (command.equals("TCE") || command.equals("TCD")) {
				mTimeclocksEnabled = command.equals("TCE");
				mProcessor.notifyClients(timeclocksText(), null);
			}
			else if (command.equals("TCS")) {
				reply.append(timeclocksText()).append("\r\n");
			}
			else {
				reply.append("ERROR\r\n");
			}
		}
		catch (RuntimeException e) {
			// a missing or non-numeric field
			reply.append("ERROR\r\n");
		}
		return reply.toString();
	}

	private List<String> outputs(List<String> addresses) {
		List<String> result = new ArrayList<String>();
		for (String address : addresses) {
			if (mData.mOutputs.contains(address)) {
				result.add(address);
			}
		}
		return result;
	}

	/**
	 * @return "KLS, [address], " and one digit per LED from LED 1 on (0 off, 1 on), at least 24
	 */
	private String keypadLeds(String address) {
		List<Button> buttons = mData.mKeypads.get(address);
		int count = 24;
		for (Button button : buttons) {
			count = Math.max(count, button.mLed);
		}
		char[] digits = new char[count];
		Arrays.fill(digits, '0');
		for (Button button : buttons) {
			if (button.mLed > 0) {
				digits[button.mLed - 1] = (char) ('0' + ledState(address, button));
			}
		}
		return "KLS, [" + address + "], " + new String(digits);
	}

	private String securityText() {
		return mSecurityActive ? "Security mode active" : "Security mode terminated";
	}

	private String timeclocksText() {
		return mTimeclocksEnabled ? "All Timeclocks Enabled" : "All Timeclocks Disabled";
	}

	/*************************************************************************************************
	 * Shared state handling
	 ************************************************************************************************/

	/**
	 * Runs a button action: a press of a toggle button whose LED is lit runs its "Press Off"
	 * assignments, or turns its outputs off when it has none; other actions run their assignments. A
	 * press of a button without level assignments toggles its LED.
	 */
	private void runButton(String keypad, Button button, int action) {
		boolean noLevels = mData.levelAssignments(button).isEmpty();
		if (action == IntegrationData.PRESS && button.mToggle && !noLevels && ledState(keypad, button) == 1) {
			if (!button.mOff.isEmpty()) {
				run(button.mOff);
			}
			else {
				for (Assignment a : mData.levelAssignments(button)) {
					setLevel(levelKey(a.mTarget, false), 0);
				}
			}
		}
		else if (button.mActions.containsKey(action)) {
			run(button.mActions.get(action));
		}
		if (action == IntegrationData.PRESS && noLevels && button.mLed > 0) {
			mLeds.put(keypad + "," + button.mLed, ledState(keypad, button) == 1 ? 0 : 1);
			notifyLeds(keypad, button);
		}
	}

	/**
	 * Applies preset assignments: go to level, go to lift and tilt, and go to scene (that of an area or
	 * shade group, whose preset a shade group also keeps).
	 */
	private void run(List<Assignment> assignments) {
		for (Assignment a : assignments) {
			List<Assignment> scene = a.mType == 5 ? mData.mScenes.get(a.mTarget + "_" + a.mNumber) : null;
			if (scene != null) {
				run(scene);
			}
			String lift = levelKey(a.mTarget, false);
			if (lift == null) {
				continue;
			}
			if ((a.mType == 2 || a.mType == 46) && a.mLevel <= 100) {
				setLevel(lift, a.mLevel);
			}
			if (a.mType == 46 && a.mTilt <= 100) {
				setLevel(levelKey(a.mTarget, true), a.mTilt);
			}
			if (a.mType == 5 && mData.mShadeGroups.contains(a.mTarget)) {
				change("SHADEGRP," + a.mTarget + ",6", String.valueOf(a.mNumber));
			}
		}
	}

	/**
	 * @return the level (or tilt) key of an output or shade group, or null for an unknown target
	 */
	private String levelKey(String target, boolean tilt) {
		if (mData.mHwi) {
			return mData.mOutputs.contains(target) ? "DL," + target : null;
		}
		if (mData.mShadeGroups.contains(target)) {
			return "SHADEGRP," + target + (tilt ? ",14" : ",1");
		}
		return mData.mOutputs.contains(target) ? "OUTPUT," + target + (tilt ? ",9" : ",1") : null;
	}

	private float level(String key) {
		String value = mValues.get(key);
		return value == null ? 0 : Float.parseFloat(value);
	}

	private String value(String key, String defaultValue) {
		String value = mValues.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Sets a level, ends a raise or lower of it, tells the clients and updates the LEDs.
	 */
	private void setLevel(String key, float level) {
		mMotions.remove(key);
		String value = format(Math.max(0, Math.min(100, level)));
		mValues.put(key, value);
		if (key.startsWith("DL,")) {
			mProcessor.notifyClients("DL, [" + key.substring(3) + "], " + value, "DLMON");
		}
		else {
			mProcessor.notifyClients("~" + key + "," + value, null);
		}
		updateLeds();
	}

	/**
	 * Sets a QS value other than a level and tells the clients ("~key,value").
	 */
	private void change(String key, String value) {
		mValues.put(key, value);
		mProcessor.notifyClients("~" + key + "," + value, null);
	}

	private void move(String key, int direction) {
		stop(key);
		mMotions.put(key, new long[] {direction, System.currentTimeMillis()});
	}

	/**
	 * Ends a raise or lower: the level moves by RATE for each second it ran.
	 */
	private void stop(String key) {
		long[] motion = mMotions.remove(key);
		if (motion != null) {
			setLevel(key, level(key) + motion[0] * RATE * (System.currentTimeMillis() - motion[1]) / 1000f);
		}
	}

	/**
	 * A button with level assignments is lit when all their targets are at their levels; any other
	 * button keeps the state it was given.
	 */
	private int ledState(String keypad, Button button) {
		if (!mData.levelAssignments(button).isEmpty()) {
			return computedLed(button);
		}
		Integer state = mLeds.get(keypad + "," + button.mLed);
		return state == null ? 0 : state;
	}

	private int computedLed(Button button) {
		for (Assignment a : mData.levelAssignments(button)) {
			String key = levelKey(a.mTarget, false);
			if (key != null && Math.abs(level(key) - a.mLevel) >= 0.5f) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Tells the clients of every LED whose state changed since it was last sent.
	 */
	private void updateLeds() {
		for (Map.Entry<String, List<Button>> keypad : mData.mKeypads.entrySet()) {
			for (Button button : keypad.getValue()) {
				if (!mData.levelAssignments(button).isEmpty() && button.mLed > 0) {
					Integer old = mLeds.put(keypad.getKey() + "," + button.mLed, computedLed(button));
					if (old == null || old != computedLed(button)) {
						notifyLeds(keypad.getKey(), button);
					}
				}
			}
		}
	}

	private void notifyLeds(String keypad, Button button) {
		if (mData.mHwi) {
			mProcessor.notifyClients(keypadLeds(keypad), "KLMON");
		}
		else {
			mProcessor.notifyClients("~DEVICE," + keypad + "," + button.mLed + ",9," + ledState(keypad, button), null);
		}
	}

	private static Button button(List<Button> buttons, int number) {
		for (Button button : buttons) {
			if (button.mNumber == number) {
				return button;
			}
		}
		return null;
	}

	private static Button buttonWithLed(List<Button> buttons, int led) {
		for (Button button : buttons) {
			if (button.mLed == led) {
				return button;
			}
		}
		return null;
	}

	private static String format(float level) {
		return String.format(Locale.US, "%.2f", level);
	}
}
