package com.dradalor.lutronhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaList;
import com.dradalor.lutronhome.activity.GUIAreaMenu;
import com.dradalor.lutronhome.activity.GUIKeypad;
import com.dradalor.lutronhome.activity.GUIZoneControl;
import com.dradalor.lutronhome.activity.GUIZoneList;
import com.dradalor.lutronhome.common.DradalorConstant.FanLevels;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSVenetianGroupZoneControlStrategy;
import com.dradalor.lutronhome.host.AppHost;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.widget.DradalorSeekBar;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Browsing the areas, a room's tiles, zone control and the whole-home lists, each
 * driven from the app's start on the demo systems as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndControlTest {

	/** Each test is a new start of the app: no system is loaded yet (the singletons outlive a test). */
	@Before
	public void noSystemLoaded() {
		SystemManager.getInstance().setCurrentLoadedSystem(-1);
	}

	/** The area tree opens level by level, a room opens its tiles, Up and Back go to the parent. */
	@Test
	public void browseAreasAndGoUp() {
		// Each test starts the app afresh and picks a demo system.
		open("RA2 Demo");
		assertScreen(GUIAreaList.class, "Areas and Rooms");
		assertEquals(List.of("Main Floor", "Upstairs"), rows());
		AppHost.tapText("Main Floor");
		assertScreen(GUIAreaList.class, "Main Floor");
		assertEquals(List.of("Kitchen", "Living Room"), rows());
		AppHost.tapText("Kitchen");
		assertScreen(GUIAreaMenu.class, "Kitchen");
		// Up from a room goes to the area that holds it, not to the top.
		up();
		assertScreen(GUIAreaList.class, "Main Floor");
		AppHost.back();
		assertScreen(GUIAreaList.class, "Areas and Rooms");

		switchTo("HWI Demo");
		assertEquals(List.of("First Floor", "Second Floor"), rows());
		AppHost.tapText("Second Floor");
		assertEquals(List.of("Guest Room", "Master Suite"), rows());
		AppHost.tapText("Guest Room");
		assertScreen(GUIAreaMenu.class, "Guest Room");
		// From Guest Room, Up reaches Second Floor, then Areas and Rooms.
		up();
		up();
		assertScreen(GUIAreaList.class, "Areas and Rooms");
	}

	/**
	 * A room's tiles in their order, six a page with the keypads after the fixed tiles, each
	 * opening its screen.
	 */
	@Test
	public void roomTileGrid() {
		open("RA2 Demo");
		AppHost.tapText("Upstairs");
		AppHost.tapText("Master Bedroom");
		// The first page holds six tiles, so the second keypad, Bedside, is on the next page.
		assertEquals(List.of("Lights", "Shades", "Fans", "Temperature", "Timeclock", "Bedroom Entry"), tiles());
		// Each row holds the tile label, the simple name of the screen it opens, and the title
		// expected there, or null when the title is not checked.
		String[][] opens = {{"Lights", "GUIZoneControl", "Lights"}, {"Shades", "GUIZoneControl", "Shades"},
				{"Fans", "GUIZoneControl", "Fans"}, {"Temperature", "GUITemperature", null},
				{"Timeclock", "GUITimeClock", null}, {"Bedroom Entry", "GUIKeypad", null}};
		for (String[] o : opens) {
			AppHost.tapTile(o[0]);
			// The tile label is the failure message, so a failure names the tile.
			assertEquals(o[0], o[1], AppHost.current().getClass().getSimpleName());
			if (o[2] != null) {
				assertEquals(o[2], String.valueOf(AppHost.current().getActionBar().getTitle()));
			}
			AppHost.back();
			// Back must return to the same room each time, so every tile is tapped from the room.
			assertScreen(GUIAreaMenu.class, "Master Bedroom");
		}
		swipeLeft();
		assertEquals(List.of("Bedside"), tiles());
		AppHost.tapTile("Bedside");
		assertEquals(GUIKeypad.class, AppHost.current().getClass());
	}

	/**
	 * On each demo, every zone kind's controls move the zone's level, the level text and the
	 * slider follow, and nothing goes to a processor.
	 */
	@Test
	public void controlEachZoneKind() {
		open("RA2 Demo");
		room("Main Floor", "Kitchen");
		// The steps come in threes. Raise from Off gives 1%; -1 means the slider is not checked.
		control("Lights", "Kitchen Downlights", R.id.dimmed_zonecontrol_on_button, "On", 100,
				R.id.dimmed_zonecontrol_off_button, "Off", 0, R.id.dimmed_zonecontrol_raise_button, "1%", 1);
		control("Lights", "Island Pendants", R.id.dimmed_zonecontrol_on_button, "On", 100,
				R.id.dimmed_zonecontrol_lower_button, "99%", 99);
		// Switched zones are checked by their level text only.
		control("Lights", "Under Cabinet Lights", R.id.switch_zonecontrol_on_button, "On", -1,
				R.id.switch_zonecontrol_off_button, "Off", -1);
		control("Misc", "Coffee Outlet", R.id.switch_zonecontrol_on_button, "On", -1);
		room("Main Floor", "Living Room");
		control("Shades", "Living Room Shade", R.id.shade_zonecontrol_open_button, "Open", 100,
				R.id.shade_zonecontrol_close_button, "Closed", 0);
		control("Fans", "Living Room Fan", R.id.fan_high, "High", -1, R.id.fan_low, "Low", -1);
		room("Upstairs", "Master Bath");
		control("Fans", "Exhaust Fan", R.id.switch_zonecontrol_on_button, "On", -1);

		switchTo("HWQS Demo");
		room("First Floor", "Dining Room");
		control("Shades", "Dining Shades", R.id.shade_zonecontrol_open_button, "Open", 100);
		room("First Floor", "Living Room");
		control("Shades", "Drapery", R.id.zonecontrol_motor_raise_button, "Raise", -1,
				R.id.zonecontrol_motor_stop_button, "Stop", -1);
		room("Second Floor", "Study");
		// Venetian zones show lift | tilt. Closing here leaves the tilt open with the slider at 0.
		control("Shades", "Study Blinds", R.id.venetian_zonecontrol_open_button, "Open | Closed", 100,
				R.id.venetian_zonecontrol_tilt_open, "Open | Open", 100, R.id.venetian_zonecontrol_close_button, "Closed | Open", 0);
		room("Second Floor", "Master Bedroom");
		// Unlike Study Blinds, opening the tilt of this zone is expected to show the lift closed
		// and move the slider to 0.
		control("Shades", "Bedroom Sheers", R.id.venetian_zonecontrol_open_button, "Open | Closed", 100,
				R.id.venetian_zonecontrol_tilt_open, "Closed | Open", 0);

		switchTo("HWI Demo");
		room("First Floor", "Family Room");
		control("Lights", "Family Room Lights", R.id.dimmed_zonecontrol_on_button, "On", 100,
				R.id.dimmed_zonecontrol_lower_button, "99%", 99);
		control("Fans", "Family Room Fan", R.id.fan_medium, "Med", -1);
		control("Shades", "Family Room Shade", R.id.shade_zonecontrol_open_button, "Open", 100);

		// In demo mode the controls act locally, and no telnet connection is made.
		assertTrue(GUIManager.getInstance().isDemoMode());
		assertFalse(TelnetManager.getInstance().isConnected());
	}

	/**
	 * The drawer offers a whole-home list only for the zone types the home has; each lists
	 * all zones of its type by path with their controls, and HWQS lists shade groups as shades.
	 */
	@Test
	public void wholeHomeListsFromDrawer() {
		open("RA2 Demo");
		assertEquals(List.of("Favorite", "Areas", "Lights", "Shades", "Fans", "Misc", "Temperature", "Events",
				"Remote Access"), drawerItems());
		drawer("Lights");
		assertScreen(GUIZoneList.class, "Lights");
		assertEquals(List.of("Island Pendants", "Kitchen Downlights", "Under Cabinet Lights", "Fireplace Accent",
				"Table Lamps", "Vanity Lights", "Bedroom Lights", "Reading Lights"), zoneRows());
		// The first row is Island Pendants; its controls in the list work as they do on the zone
		// page.
		View first = zoneList().getChildAt(0);
		AppHost.tap(first.findViewById(R.id.dimmed_zonecontrol_on_button));
		assertEquals("On", ((TextView) first.findViewById(R.id.zone_level_text)).getText().toString());
		assertEquals(100, slider(first).getProgress());
		drawer("Misc");
		assertScreen(GUIZoneList.class, "Misc");
		assertEquals(List.of("Coffee Outlet", "Towel Warmer"), zoneRows());

		switchTo("HWQS Demo");
		drawer("Shades");
		assertEquals(List.of("Dining Shades", "Drapery", "Bedroom Sheers", "Study Blinds"), zoneRows());

		switchTo("HWI Demo");
		// The HWI demo has no Misc, Temperature or Events lists.
		assertEquals(List.of("Favorite", "Areas", "Lights", "Shades", "Fans", "Remote Access"), drawerItems());
	}

	/**
	 * A processor's level report moves a dimmer only for the set-level actions (1 and 30), and a
	 * level just above 0 shows as 1, not off.
	 */
	@Test
	public void levelReportRoundsUpAndIgnoresOtherActions() {
		final List<Integer> shown = new ArrayList<>();
		DimmedZoneControlHelper dimmer = new DimmedZoneControlHelper() {
			@Override
			public void updateZoneLevel(int level) {
				shown.add(level);
			}
		};
		// Replies are "action,level". 0.40 rounds up to 1 and 45.6 to 46; action 2 changes
		// nothing.
		for (String reply : new String[] {"1,0.40", "30,45.6", "2,80.00"}) {
			Message m = new Message();
			m.obj = reply;
			QSDimmedZoneControlStrategy.getInstance().handleZoneUpdate(dimmer, m);
		}
		assertEquals(List.of(1, 46), shown);
	}

	/** A shade group's lift is clamped to 0..100 before it is applied. */
	@Test
	public void shadeGroupLevelIsClamped() {
		final List<Integer> shown = new ArrayList<>();
		VenetianZoneControlHelper group = new VenetianZoneControlHelper() {
			@Override
			public void updateZoneLevel(int level) {
				shown.add(level);
			}

			@Override
			public boolean shouldSendProcCommands() {
				return false;
			}
		};
		// 130 is applied as 100 and -5 as 0.
		QSVenetianGroupZoneControlStrategy.getInstance().goToLevel(group, 130);
		QSVenetianGroupZoneControlStrategy.getInstance().goToLevel(group, -5);
		assertEquals(List.of(100, 0), shown);
	}

	/** A fan's reported level snaps to the speed within 5 of it; a level between speeds shows none. */
	@Test
	public void fanLevelSnapsToNearSpeed() {
		assertEquals(FanLevels.LOW, FanLevels.fromLevel(22));
		assertEquals(FanLevels.MEDIUM_HIGH, FanLevels.fromLevel(79));
		assertNull(FanLevels.fromLevel(37));
	}

	private static void open(String system) {
		AppHost.start();
		AppHost.acceptEula(R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox);
		AppHost.tapText(system);
		// Loading a system is not immediate, so this waits up to 10 seconds for the area list.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList, 10000);
	}

	/** Menu Systems, then the system's row, as a user changes systems. */
	private static void switchTo(String system) {
		shadowOf(AppHost.current()).clickMenuItem(R.id.edit_systems_from_menu);
		AppHost.settle();
		AppHost.tapText(system);
		// The old area list can still be current while it finishes, so instanceof alone could pass
		// before the new system is shown.
		AppHost.waitFor(() -> AppHost.current() instanceof GUIAreaList && !AppHost.current().isFinishing(), 10000);
	}

	/** Opens a room from the drawer's Areas, as a user would from anywhere. */
	private static void room(String floor, String room) {
		// After control() goes back, the current screen is the room's tiles, so the drawer leads
		// back to Areas.
		if (!(AppHost.current() instanceof GUIAreaList)) {
			drawer("Areas");
		}
		AppHost.tapText(floor);
		AppHost.tapText(room);
		assertScreen(GUIAreaMenu.class, room);
	}

	private static List<String> drawerItems() {
		ListView list = (ListView) AppHost.current().findViewById(R.id.left_drawer);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	/** ZoneListFragment's list (its view takes the fragment's id). */
	private static ListView zoneList() {
		return (ListView) AppHost.current().findViewById(R.id.zonelist_fragment);
	}

	/** The names of the whole-home list's zones, in list order. */
	private static List<String> zoneRows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < zoneList().getAdapter().getCount(); i++) {
			out.add(((Zone) zoneList().getAdapter().getItem(i)).getName());
		}
		return out;
	}

	/** Taps a drawer item by its label. */
	private static void drawer(String item) {
		AppHost.tapItem((ListView) AppHost.current().findViewById(R.id.left_drawer), item);
	}

	/**
	 * From the room's tiles, opens the tile's zone pager, swipes to the zone's page and taps its
	 * controls; steps are (button id, level text, slider level or -1). Then goes back to the room.
	 */
	private static void control(String tile, String zone, Object... steps) {
		AppHost.tapTile(tile);
		assertEquals(GUIZoneControl.class, AppHost.current().getClass());
		ViewPager pager = (ViewPager) AppHost.current().findViewById(R.id.keypad_viewpager);
		View cell = null;
		// ViewPager keeps only pages near the current one as children, so each page is made
		// current before its cells are searched.
		for (int page = 0; cell == null && page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			AppHost.settle();
			cell = cellOf(pager, zone);
		}
		assertTrue(zone + " has no page", cell != null);
		// Steps are read three at a time: button id, level text, slider level.
		for (int i = 0; i < steps.length; i += 3) {
			AppHost.tap(cell.findViewById((Integer) steps[i]));
			assertEquals(zone, steps[i + 1], ((TextView) cell.findViewById(R.id.zone_level_text)).getText().toString());
			// A slider level of -1 skips the slider check.
			if ((Integer) steps[i + 2] >= 0) {
				assertEquals(zone, steps[i + 2], slider(cell).getProgress());
			}
		}
		AppHost.back();
		assertEquals(GUIAreaMenu.class, AppHost.current().getClass());
	}

	/** The pager's cell that shows the zone's name. */
	private static View cellOf(ViewPager pager, String zone) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView name = (TextView) pager.getChildAt(i).findViewById(R.id.zone_name_text);
			// contentEquals because getText gives a CharSequence, which may be a Spannable rather
			// than a String.
			if (name != null && zone.contentEquals(name.getText())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A depth-first search for the first seek bar under v. Returns null if there is none.
	 */
	private static DradalorSeekBar slider(View v) {
		if (v instanceof DradalorSeekBar) {
			return (DradalorSeekBar) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DradalorSeekBar s = slider(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/** The action bar's Up. */
	private static void up() {
		// android.R.id.home is the item the action bar's Up sends.
		shadowOf(AppHost.current()).clickMenuItem(android.R.id.home);
		AppHost.settle();
	}

	private static void assertScreen(Class<? extends Activity> type, String title) {
		Activity a = AppHost.current();
		// The message carries the visible text, so a failure shows which screen was up.
		assertEquals(AppHost.visibleText(), type, a.getClass());
		assertEquals(title, String.valueOf(a.getActionBar().getTitle()));
	}

	/** The labels of the room's visible tiles, in page order. */
	private static List<String> tiles() {
		List<String> out = new ArrayList<>();
		for (int[] t : AppHost.ROOM_TILES) {
			// t[1] is the id of the tile's label view.
			TextView label = (TextView) AppHost.current().findViewById(t[1]);
			if (label.getVisibility() == View.VISIBLE) {
				out.add(label.getText().toString());
			}
		}
		return out;
	}

	/** A right-to-left fling across the room's tiles. */
	private static void swipeLeft() {
		Activity a = AppHost.current();
		long t = SystemClock.uptimeMillis();
		// Moves 100 px every 10 ms, fast enough to count as a fling and turn the page.
		float[] xs = {400, 300, 200, 100};
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 300, 0));
		for (int i = 1; i < xs.length; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 300, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 300, 0));
		AppHost.settle();
	}

	/** The labels of the area list's rows. */
	private static List<String> rows() {
		ListView list = (ListView) AppHost.current().findViewById(R.id.AreaListView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i).toString());
		}
		return out;
	}
}
