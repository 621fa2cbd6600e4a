package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dradalor.lutronhome.TabletTest.editor;
import static com.dradalor.lutronhome.TabletTest.startOn;
import static com.dradalor.lutronhome.TabletTest.tap;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DbHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorFragment;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.tablet.GUILevelEditorTablet;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.fragment.DetailFragmentKeypad;
import com.dradalor.lutronhome.tablet.fragment.DetailFragmentZones;
import com.dradalor.lutronhome.tablet.hg.favadjustment.GUIFavAdjustmentTablet;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEditingScreen;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The tablet variants of the handset's zone control, level editor and favourite, each run from the app's start on a demo
 * system with a tablet screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class TabletJobsTest {

	/** Each test is a new start of the app: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void noSystemLoaded() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/**
	 * Zone control on the tablet: Control & Monitor, a room from the area tree, a category of its menu; the
	 * zone cells' controls move the level shown (the demo sends nothing).
	 */
	@Test
	public void controlZonesInControlAndMonitor() {
		GUITablet tablet = startOn("RA2 Demo");
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		AppHost.tapText("Kitchen");
		AppHost.tapText(tablet.getString(R.string.adjust_lights));
		assertTrue(editor(tablet, R.id.editor_frame) instanceof DetailFragmentZones);
		View dimmer = cell(tablet, "Kitchen Downlights");
		tap(dimmer.findViewById(R.id.dimmed_zonecontrol_on_button));
		assertEquals("On", level(dimmer));
		tap(dimmer.findViewById(R.id.dimmed_zonecontrol_lower_button));
		// One lower step from full: "On" becomes "99%".
		assertEquals("99%", level(dimmer));

		AppHost.tapText("Living Room");
		AppHost.tapText(tablet.getString(R.string.adjust_shades));
		View shade = cell(tablet, "Living Room Shade");
		tap(shade.findViewById(R.id.shade_zonecontrol_open_button));
		assertEquals("Open", level(shade));
		tap(shade.findViewById(R.id.shade_zonecontrol_close_button));
		assertEquals("Closed", level(shade));
	}

	/**
	 * The favourite on the tablet: Home Glance's favourite keypad editor makes the Living Room keypad the
	 * favourite, which then shows on Home Glance; the favourite adjustments editor ticks two zones,
	 * which are saved in the favzone table and show on Home Glance with their controls.
	 */
	@Test
	public void favouriteKeypadAndZonesOnHomeGlance() {
		GUITablet tablet = startOn("RA2 Demo");
		// "Relax" is a button of the Living Room keypad; it is absent before, so its presence
		// later shows that the favourite took effect.
		assertFalse(AppHost.visibleText().contains("Relax"));
		tap(tablet.findViewById(R.id.favorite_keypad_header_right_button));
		assertTrue(AppHost.current() instanceof FavoriteKeypadEditingScreen);
		AppHost.tapText("Living Room");
		AppHost.tap(R.id.favorite_Button);
		assertEquals(tablet, AppHost.current());
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains("Relax"));

		tap(tablet.findViewById(R.id.favorite_adjustments_header_right_button));
		assertTrue(AppHost.current() instanceof GUIFavAdjustmentTablet);
		AppHost.tapText("Kitchen");
		AppHost.tapText("Island Pendants");
		AppHost.tapText("Living Room");
		AppHost.tapText("Living Room Shade");
		AppHost.tap(R.id.favorite_adjust_header_button);
		assertEquals(tablet, AppHost.current());
		// Paths run from the project root down to the zone, in the order the zones were saved.
		assertEquals(Arrays.asList("Project/Home/Main Floor/Kitchen/Island Pendants", "Project/Home/Main Floor/Living Room/Living Room Shade"), favzonePaths());

		View dimmer = cell(tablet, "Island Pendants");
		tap(dimmer.findViewById(R.id.dimmed_zonecontrol_on_button));
		assertEquals("On", level(dimmer));
		View shade = cell(tablet, "Living Room Shade");
		tap(shade.findViewById(R.id.shade_zonecontrol_open_button));
		assertEquals("Open", level(shade));

		// the next start shows them again (cell fails when a zone is not shown)
		AppHost.start();
		AppHost.waitFor(() -> AppHost.current() instanceof GUITablet, 20000);
		// cell() asserts that the zone is shown, so these calls are the check.
		cell(AppHost.current(), "Island Pendants");
		cell(AppHost.current(), "Living Room Shade");
	}

	/**
	 * The level editor on the tablet, QS: with homeowner editing on, the keypad pane's Edit shows the chevrons;
	 * the chevron of "Cooking" opens the level editor in the Control & Monitor tab, where Kitchen
	 * Downlights is lowered by two steps and saved: the button's preset now holds 98 for it.
	 */
	@Test
	public void qsKeypadButtonEditorInControlAndMonitor() {
		GUITablet tablet = startOn("RA2 Demo");
		Button button = lowerKitchenDownlightsInCooking(tablet);
		tap(tablet.findViewById(R.id.detail_frag_save_button));

		assertTrue(tablet.getFragmentManager().findFragmentById(R.id.editor_frame) instanceof DetailFragmentKeypad);
		// Keys are target integration IDs, sorted by levels(). Only the lowered zone changed: 100
		// minus two steps is 98, and the other two targets stay at 100.
		assertEquals("{20=98, 21=100, 22=100}", levels(button));
	}

	/**
	 * Leaving that level editor for another category of the room's menu asks whether to save the
	 * change; Yes saves it into the button's preset.
	 */
	@Test
	public void qsKeypadButtonEditorLeftForAnotherCategorySavesOnYes() {
		GUITablet tablet = startOn("RA2 Demo");
		Button button = lowerKitchenDownlightsInCooking(tablet);
		AppHost.tapText(tablet.getString(R.string.adjust_lights));
		assertTrue(AppHost.visibleText(), AppHost.visibleText().contains(tablet.getString(R.string.editor_exit_confirm)));
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(editor(tablet, R.id.editor_frame) instanceof DetailFragmentZones);
		assertEquals("{20=98, 21=100, 22=100}", levels(button));
	}

	/**
	 * With homeowner editing on, opens the level editor of the Kitchen keypad's "Cooking" from the
	 * keypad pane's chevron and lowers Kitchen Downlights by two steps; returns the button.
	 */
	private static Button lowerKitchenDownlightsInCooking(GUITablet tablet) {
		// The chevrons appear only with homeowner editing on, so the setting is turned on first.
		allowEditing(tablet);
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		AppHost.tapText("Kitchen");
		AppHost.tapText(tablet.getString(R.string.keypads));
		tap(tablet.findViewById(R.id.tweaker_button));
		View cooking = AppHost.findText(tablet.getWindow().getDecorView(), "Cooking");
		// The model button is read from the row's tag before editing, and levels() later reads the
		// preset from that same object.
		Button button = ((KeypadControlHelper.ButtonInfo) cooking.getTag()).getButton();
		// The chevron is the second child of the row that holds the button's label.
		tap(((ViewGroup) cooking.getParent()).getChildAt(1));
		// Two dialogs are answered Yes: one before the level editor is in the frame and one after
		// it.
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tablet.getFragmentManager().findFragmentById(R.id.editor_frame) instanceof LevelEditorFragment);
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

		// Opens the lights list in the editor, then walks the area tree down to the zone.
		tap(tablet.findViewById(R.id.lights_layout));
		tapInEditor(tablet, "Main Floor");
		tapInEditor(tablet, "Kitchen");
		tapInEditor(tablet, "Kitchen Downlights");
		View editor = tablet.findViewById(R.id.editor_frame);
		// Two taps are two steps down, 100 to 98.
		tap(editor.findViewById(R.id.dimmed_zonecontrol_lower_button));
		tap(editor.findViewById(R.id.dimmed_zonecontrol_lower_button));
		return button;
	}

	/** The levels of the button's preset by target, e.g. "{20=98, 21=100}". */
	private static String levels(Button button) {
		// A TreeMap orders the targets by ID, so the string does not depend on the preset's order;
		// a repeated target keeps its last level.
		Map<Integer, Integer> levels = new TreeMap<>();
		for (PresetAssignment pa : button.getProgrammablePreset().getPresetAssignments()) {
			levels.put(pa.getTargetIntegrationId(), pa.getLevel());
		}
		return levels.toString();
	}

	/**
	 * The level editor on the tablet, HWI: the chevron of the scene saver button "Dinner" opens the tablet level
	 * editor with the button's zones; Kitchen Cans is switched on and saved, and the editor closes.
	 */
	@Test
	public void hwiKeypadButtonEditorOnTablet() {
		GUITablet tablet = startOn("HWI Demo");
		allowEditing(tablet);
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		AppHost.tapText("Kitchen");
		AppHost.tapText(tablet.getString(R.string.keypads));
		tap(tablet.findViewById(R.id.tweaker_button));
		View dinner = AppHost.findText(tablet.getWindow().getDecorView(), "Dinner");
		tap(((ViewGroup) dinner.getParent()).getChildAt(1));
		AppHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.current() instanceof GUILevelEditorTablet);

		// Asserts that the editor shows this zone of "Dinner" as well.
		cell(AppHost.current(), "Family Room Lights");
		View cans = cell(AppHost.current(), "Kitchen Cans");
		tap(cans.findViewById(R.id.dimmed_zonecontrol_on_button));
		assertEquals("On", level(cans));
		AppHost.tap(R.id.save_button);
		assertEquals(tablet, AppHost.current());
	}

	/**
	 * Settings on the tablet: Control & Monitor's area list has a Whole Home entry first only once
	 * "Show Whole Home" is ticked in the settings.
	 */
	@Test
	public void wholeHomeShownOnlyWithTheSetting() {
		GUITablet tablet = startOn("RA2 Demo");
		AppHost.selectTab(tablet.getString(R.string.tablet_tab_control_monitor));
		assertFalse(AppHost.visibleText(), AppHost.visibleText().contains("Whole Home"));
		AppHost.tapMenuItem(R.id.edit_settings);
		((CheckBoxPreference) ((PreferenceActivity) AppHost.current()).findPreference("com.dradalor.lutronhome.show_whole_home")).setChecked(true);
		AppHost.back();
		assertEquals(tablet, AppHost.current());
		String areas = AppHost.visibleText();
		// contains() is checked first because a missing "Whole Home" gives indexOf -1, which would
		// pass the order test.
		assertTrue(areas, areas.contains("Whole Home") && areas.indexOf("Whole Home") < areas.indexOf("Main Floor"));
	}

	/** Menu Settings, ticks "Allow editing" (homeowner editing), and back to the tablet. */
	private static void allowEditing(Activity tablet) {
		Menu menu = Shadows.shadowOf(tablet).getOptionsMenu();
		assertTrue(menu.findItem(R.id.edit_settings).isVisible());
		menu.performIdentifierAction(R.id.edit_settings, 0);
		AppHost.settle();
		ListView list = (ListView) AppHost.current().findViewById(android.R.id.list);
		// The preference is found in the list by its key and its row is tapped, as a user would. A
		// tap toggles it, so this assumes the setting starts off.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && "com.dradalor.lutronhome.enable_homeowner_editing".equals(((Preference) item).getKey())) {
				AppHost.tapItem(list, i);
				AppHost.back();
				assertEquals(tablet, AppHost.current());
				return;
			}
		}
		throw new AssertionError("no homeowner editing setting");
	}

	/** Taps the row (or other clickable view) around this text in the editor frame. */
	private static void tapInEditor(Activity tablet, String text) {
		View v = AppHost.findText(tablet.findViewById(R.id.editor_frame), text);
		assertTrue("no \"" + text + "\" in the editor", v != null);
		// Climbs from the text to the first clickable ancestor; the text must sit inside a
		// clickable view.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		AppHost.tap(v);
	}

	/** The paths in the favzone table, in the order saved. */
	private static List<String> favzonePaths() {
		List<String> out = new ArrayList<>();
		// Ordered by favzone_id, which gives the order the zones were saved.
		try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery("select favzone_path from favzone order by favzone_id", null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	/** The shown zone cell (of a pager or of Home Glance) that shows this zone's name. */
	private static View cell(Activity screen, String zone) {
		View v = findName(screen.getWindow().getDecorView(), zone);
		assertTrue("no cell " + zone + " in:\n" + AppHost.visibleText(), v != null);
		// Climbs from the name to the enclosing zone cell; the name must be inside a
		// ZoneUpdateReceiver view.
		while (!(v instanceof ZoneUpdateReceiver)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View findName(View v, String zone) {
		// isShown() is false when the view or any ancestor is hidden, so hidden pages and tabs are
		// skipped whole.
		if (!v.isShown()) {
			return null;
		}
		// Only zone name texts match, so area or room labels with the same words are ignored.
		// contentEquals compares against any CharSequence, styled text included.
		if (v.getId() == R.id.zone_name_text && zone.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findName(((ViewGroup) v).getChildAt(i), zone);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The level text of a zone cell. */
	private static String level(View cell) {
		return ((TextView) cell.findViewById(R.id.zone_level_text)).getText().toString();
	}
}
