package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIKeypad;
import com.dradalor.lutronhome.activity.GUILevelEditorEXTREME;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.tablet.KeypadColumn;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Keypads and the level editor reached from a keypad button on the demo systems, each
 * started the way the app starts: the launcher activity, the EULA, then a demo system picked from
 * the systems list.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadAndEditorTest {

	/** Each test is a new start of the app's process: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void newProcess() {
		// -1 marks no system as loaded, so the demo system tapped in startDemo is the one that
		// loads.
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * Keypads on RA2: the Kitchen keypad shows its engravings with every LED off. A tap, a hold, a
	 * double tap and a press of the raise arrow reach the keypad strategy through the gesture
	 * detector; the tap and the hold count as used buttons, the double tap does not fire a single
	 * press. In demo nothing is sent and no LED state comes back, so every LED stays off.
	 */
	@Test
	public void ra2KeypadGesturesInDemo() {
		startDemo("RA2 Demo");
		openKeypad("Main Floor", "Kitchen", "Kitchen Entry");
		assertEquals("Kitchen Entry", AppHost.current().getActionBar().getTitle());
		String[] engravings = {"Cooking", "Dinner", "Pendants", "Night Light", "Kitchen Off"};
		assertLedsOff(engravings);
		assertTrue(AppHost.current().findViewById(R.id.keypad_button_raise_bottom).isShown());

		// A 50 ms press is a tap and a 900 ms press a hold; the gesture detector tells them apart
		// by time.
		press(AppHost.findText(decor(), "Cooking"), 10, 10, 50);
		// settle runs the gesture detector's delayed callbacks before the next press.
		AppHost.settle();
		press(AppHost.findText(decor(), "Night Light"), 10, 10, 900);
		AppHost.settle();
		View pendants = AppHost.findText(decor(), "Pendants");
		press(pendants, 10, 10, 50);
		// Two taps 100 ms apart fall within the double-tap window, so they count as a double tap
		// and not as two single presses.
		AppHost.idle(100);
		press(pendants, 10, 10, 50);
		AppHost.settle();
		press(AppHost.current().findViewById(R.id.keypad_button_raise_bottom), 10, 10, 200);
		AppHost.settle();

		// Pendants is missing: the double tap fires no single press, and the raise arrow is not an
		// engraved button.
		assertEquals(new TreeSet<>(Arrays.asList("Cooking", "Night Light")), usedButtons());
		assertLedsOff(engravings);
	}

	/**
	 * Keypads on HWI: the Kitchen Entry control station draws its six engraved buttons; a tap and a
	 * hold go through the HWI keypad strategy (nothing is sent in demo) and the LEDs stay off.
	 */
	@Test
	public void hwiKeypadGesturesInDemo() {
		startDemo("HWI Demo");
		openKeypad("First Floor", "Kitchen", "Kitchen Entry");
		String[] engravings = {"Cooking", "Dinner", "Pendants", "Family Room", "Shade", "All Off"};
		assertLedsOff(engravings);

		press(AppHost.findText(decor(), "Cooking"), 10, 10, 50);
		AppHost.settle();
		press(AppHost.findText(decor(), "All Off"), 10, 10, 900);
		AppHost.settle();

		assertEquals(new TreeSet<>(Arrays.asList("All Off", "Cooking")), usedButtons());
		assertLedsOff(engravings);
	}

	/**
	 * The level editor on RA2: with "Allow editing" ticked, the keypad offers Edit; the chevron of "Cooking"
	 * passes the edit-mode warning into the level editor. There the user adds Table Lamps (Living
	 * Room), removes Island Pendants, lowers Kitchen Downlights by two steps and raises its fade
	 * and delay by a second each, then saves. In demo the build and tweak commands succeed without
	 * telnet, the editor closes and the button's preset holds exactly the edited assignments.
	 */
	@Test
	public void levelEditorSavesKeypadScene() {
		startDemo("RA2 Demo");
		AppHost.tapMenuItem(R.id.edit_settings);
		tapSetting("Allow editing");
		AppHost.back();
		openKeypad("Main Floor", "Kitchen", "Kitchen Entry");
		AppHost.tapMenuItem(R.id.action_edit);
		AppHost.tap(chevronOf("Cooking"));
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.current() instanceof GUILevelEditorEXTREME);
		// A second dialog, shown by the editor once it opens, is accepted as well.
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

		AppHost.tap(R.id.lights_layout);
		tapOnTop("Main Floor");
		tapOnTop("Living Room");
		AppHost.tap(zoneCheckBox("Table Lamps"));
		// Back goes one level up from Living Room, where Kitchen can be tapped.
		AppHost.back();
		tapOnTop("Kitchen");
		AppHost.tap(zoneCheckBox("Island Pendants"));
		tapOnTop("Kitchen Downlights");
		AppHost.tap(onTop().findViewById(R.id.dimmed_zonecontrol_lower_button));
		// Two Lower steps, then one step each on fade and delay, give the 98, 3 s and 1 s asserted
		// below.
		AppHost.tap(onTop().findViewById(R.id.dimmed_zonecontrol_lower_button));
		// The fade picker is on the next page of categoryPages.
		AppHost.swipeLeft(onTop().findViewById(R.id.categoryPages));
		tapLowerPart(onTop().findViewById(R.id.fade_picker_sec));
		// The delay picker shows only after its title is tapped.
		AppHost.tap(onTop().findViewById(R.id.delay_title_container));
		tapLowerPart(onTop().findViewById(R.id.delay_picker_sec));
		AppHost.tapMenuItem(R.id.action_save);
		assertTrue(AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIKeypad, 10000));

		// A TreeMap orders the ids, so the list comparison does not depend on the preset's order.
		Map<Integer, String> scene = new TreeMap<>();
		for (PresetAssignment pa : keypadButton("Cooking").getProgrammablePreset().getPresetAssignments()) {
			scene.put(pa.getTargetIntegrationId(), pa.getLevel() + " " + pa.getFade() + " " + pa.getDelay());
		}
		// Exactly three assignments remain after one zone was added and one removed.
		assertEquals(Arrays.asList(20, 22, 24), new ArrayList<>(scene.keySet()));
		assertEquals("98 00:00:03.00 00:00:01.00", scene.get(20));
		assertEquals("100 00:00:00 00:00:00", scene.get(22));
		// Only fade and delay are checked for this assignment; its level is left open.
		assertTrue(scene.get(24), scene.get(24).endsWith(" 00:00:02 00:00:00"));
	}

	/**
	 * The level editor refused: with "Allow editing" left off, the keypad offers no Edit item and shows no
	 * chevrons, so the level editor cannot be reached.
	 */
	@Test
	public void noEditEntryWithoutAllowEditing() {
		startDemo("RA2 Demo");
		openKeypad("Main Floor", "Kitchen", "Kitchen Entry");
		assertFalse(shadowOf(AppHost.current()).getOptionsMenu().findItem(R.id.action_edit).isVisible());
		assertFalse(chevronOf("Cooking").isShown());
	}

	// ---- helpers: the user's gestures ----

	/** Starts the app, accepts the EULA and picks a demo system; ends on the root area list. */
	private static void startDemo(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		assertTrue(AppHost.current() + "\n" + AppHost.visibleText(), AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 10000));
	}

	/** From the root area list: a floor, a room, then the room's keypad tile. */
	private static void openKeypad(String floor, String room, String tile) {
		AppHost.tapText(floor);
		AppHost.tapText(room);
		TextView label = AppHost.findText(decor(), tile);
		ViewGroup cell = (ViewGroup) label.getParent();
		for (int i = 0; i < cell.getChildCount(); i++) {
			// The tile's button is an ImageButton beside its label; the first one found is tapped.
			if (cell.getChildAt(i) instanceof ImageButton) {
				AppHost.tap(cell.getChildAt(i));
				break;
			}
		}
		assertTrue(AppHost.current() instanceof GUIKeypad);
	}

	/** Ticks or unticks a setting on the settings screen, scrolling its list to it. */
	private static void tapSetting(String title) {
		ListView list = (ListView) AppHost.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
				AppHost.tapItem(list, i);
				return;
			}
		}
		throw new AssertionError("no setting " + title);
	}

	/** The editor screen the user sees: the last view in editor_frame covers the ones below. */
	private static View onTop() {
		ViewGroup frame = (ViewGroup) AppHost.current().findViewById(R.id.editor_frame);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Taps the row (or other clickable view) around this text on the editor screen on top. */
	private static void tapOnTop(String text) {
		View v = AppHost.findText(onTop(), text);
		assertNotNull("no \"" + text + "\" on the editor screen", v);
		// Labels are not clickable themselves, so this climbs to the first clickable ancestor.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		AppHost.tap(v);
	}

	/** The check box of a zone row on the editor screen on top. */
	private static View zoneCheckBox(String zone) {
		View v = AppHost.findText(onTop(), zone);
		// findViewById returns null until the climb reaches the row that holds the check box.
		while (v.findViewById(R.id.zone_checkbox) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(R.id.zone_checkbox);
	}

	/** The top activity's whole window. */
	private static View decor() {
		return AppHost.current().getWindow().getDecorView();
	}

	/** The chevron beside a keypad button. */
	private static View chevronOf(String engraving) {
		return ((ViewGroup) AppHost.findText(decor(), engraving).getParent()).getChildAt(1);
	}

	/** Every listed keypad button still shows the LED-off look and its model button is off. */
	private static void assertLedsOff(String... engravings) {
		for (String engraving : engravings) {
			View v = AppHost.findText(decor(), engraving);
			assertNotNull(engraving, v);
			// The background's drawable resource shows the LED-off look; the model button must be
			// off as well.
			assertEquals(engraving, R.drawable.keypad_button_led_off_selector, shadowOf(v.getBackground()).getCreatedFromResId());
			assertFalse(engraving, keypadButton(engraving).isButtonOn());
		}
	}

	/** The engravings of the buttons the keypad screen counts as used. */
	private static Set<String> usedButtons() {
		Set<String> used = new TreeSet<>();
		View column = AppHost.findText(decor(), "Cooking");
		while (!(column instanceof KeypadColumn)) {
			column = (View) column.getParent();
		}
		for (Button b : ((KeypadColumn) column).getAllUsedButtons()) {
			used.add(b.getEngraving());
		}
		return used;
	}

	/** A keypad button of the keypad screen by its engraving, through the view's own tag. */
	private static Button keypadButton(String engraving) {
		// The keypad screen tags each button view with its ButtonInfo.
		return ((KeypadControlHelper.ButtonInfo) AppHost.findText(decor(), engraving).getTag()).getButton();
	}

	/** A finger down, held for holdMs, and up again at the same spot. */
	private static void press(View v, float x, float y, long holdMs) {
		long down = SystemClock.uptimeMillis();
		// Both events share the same downTime so they form one gesture; metaState 0 means no
		// modifier keys.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		AppHost.idle(holdMs);
		// The up event's time comes after the hold, which is how the detector measures the press
		// length.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A short tap on the lower third of a number picker, which steps it up by one. */
	private static void tapLowerPart(View picker) {
		// 5/6 of the height lies in the lower third; for a 120 px picker the tap lands at y = 100.
		press(picker, picker.getWidth() / 2f, picker.getHeight() * 5 / 6f, 30);
		// Rendering again lets the stepped picker value show before it is read.
		AppHost.render();
	}

}
