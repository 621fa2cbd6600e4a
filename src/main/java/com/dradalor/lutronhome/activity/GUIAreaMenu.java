/*
 * Shows a paged six-slot menu for one area of the loaded project. Fixed feature buttons for
 * lights, shades, fans, misc zones, HVAC and timeclocks come first, then one slot per device group
 * that has keypad or integration buttons. onCreateOverridden picks the area, and
 * configureUIForArea builds the ordered mAreaFeatures list, works out the page count and calls
 * configureUIIcons. configureUIIcons fills the six slots of the current page, taking keypad groups
 * in sequence through mDeviceGroupIndex. Horizontal flings change mCurrentPageNumber, redraw the
 * slots and store the page in GUIManager so it can be reopened later.
 */
package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GUIAreaMenu extends GUIHandsetActivity {
	private static final String TAG = "GUIAreaMenu";

	/**
	 * Six slots per page matches the six button/text pairs that configureUIIcons fills, from
	 * top-left to bottom-right.
	 */
	private static final int MAX_ICONS_PER_PAGE = 6; // the most items per page

	/**
	 * Immutable lookup from a keypad's device family to its menu icon. Families not listed here
	 * fall back to the SeeTouch wall image in setButtonAppearance.
	 */
	private static final Map<DeviceFamily, Integer> mDeviceGroupIcons;

	static {
		Map<DeviceFamily, Integer> tempMap = new HashMap<DeviceFamily, Integer>();

		tempMap.put(DeviceFamily.WALLSEETOUCH,
				R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.PALLADIOM,
				R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LEGACY_WALLSEETOUCH,
				R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.TABLETOPSEETOUCH,
				R.drawable.menu_seetouch_tt_button);
		tempMap.put(DeviceFamily.QSG, R.drawable.menu_qsg_keypad_button);
		tempMap.put(DeviceFamily.PICOCONTROL, R.drawable.menu_pico_button);
		tempMap.put(DeviceFamily.HWI_SEETOUCH, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.HWI_INTERNATIONALSEETOUCH, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LEGACY_INTERNATIONALSEETOUCH, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.ARCHITECTUAL_SLIM_BUTTON, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LEGACY_ARCHITECTUAL_SLIM_BUTTON, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.DESIGNER_SLIM_BUTTON, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.HWI_TABLETOP, R.drawable.menu_seetouch_tt_button);
		tempMap.put(DeviceFamily.SIGNATURE_SERIES, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.ARCHITRAVE, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LEGACY_ARCHITRAVE, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LARGE_BUTTON, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.WEBONLY, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.BANG_AND_OLUFSEN, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.LEGACY_BANG_AND_OLUFSEN, R.drawable.menu_seetouch_wall_button);
		tempMap.put(DeviceFamily.EUROPEAN, R.drawable.menu_seetouch_wall_button);

		mDeviceGroupIcons = Collections.unmodifiableMap(tempMap);
	};

	/**
	 * Container that slides left or right when the page changes.
	 */
	private LinearLayout mMiddleLayout;

	/*
	 * mCurrentPageNumber is zero-based (i.e. 0 is first, 1 is second, etc).
	 * mMaxPageNumber is the highest zero-based number, not a total count.
	 * mDeviceGroupIndex is the index for the next device group to 
	 * get placed into a button on the current page.
	 */
	private int mMaxPageNumber;
	private int mCurrentPageNumber;
	private int mDeviceGroupIndex;
	/**
	 * Count of fixed feature entries in mAreaFeatures, which is also the index of the first keypad
	 * entry. configureUIIcons uses it to turn a feature index into a device-group index.
	 */
	private int mDevicesStartAt;
	/**
	 * Filled lazily on the first keypad slot; the order here is the order in which keypad slots
	 * consume groups.
	 */
	private ArrayList<DeviceGroup> mDeviceGroupsToDisplay;
	private GestureDetector mGestureDetector;
	/**
	 * One entry per slot across all pages, in display order. Fixed features come first, then one
	 * keypads entry per expected device group. blank is never stored here.
	 */
	private final ArrayList<AreaFeatures> mAreaFeatures = new ArrayList<>();
	private Area mArea;

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);

		setContentView(R.layout.layout_areamenu);

		setupDrawer();

		mMiddleLayout = (LinearLayout) findViewById(R.id.areamenu_middle_linear_layout);
		mGestureDetector = new GestureDetector(getBaseContext(),
				new MyGestureDetector());

		// The extra defaults to 3 when absent. 2 means open the favorite object; 1 is read by
		// getCurrentPageNumber as "restore the last-state page".
		int objectTypeToLoad = getIntent().getIntExtra(
				"com.dradalor.lutronhome.typeofsavedobjecttoload",
				3);

		// The area is chosen in priority order: the favorite object, then an area path saved
		// across recreation, then the last-state object if it is an Area. If none applies, mArea
		// stays null and configureUIForArea sends the user to the splash screen.
		if (objectTypeToLoad == 2) {
			mArea = (Area) GUIManager.getInstance().getFavoriteObject();
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("com.dradalor.lutronhome.savedarea")) {
			String savedAreaName = savedInstanceState.getString("com.dradalor.lutronhome.savedarea");
			mArea = GUIManager.getAreaByFullPath(savedAreaName);
		} else if (GUIManager.getInstance().getLastStateObject() instanceof Area) {
			mArea = (Area) GUIManager.getInstance().getLastStateObject();
			try {
				// The root area opens the area list instead. This activity is not finished here,
				// so configureUIForArea still runs for the root area underneath.
				if (mArea == Project.getInstance().getRootArea()) {
					Intent i = new Intent(this, GUIAreaList.class);
					startActivity(i);
					GUIActivityTransition.overridePendingTransitionRight(this);
				}
			} catch (SystemNotLoadedException e1) {
				e1.printStackTrace();
			}
		}

		configureUIForArea();
		showUpNav();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the full path rather than the object, so onCreateOverridden can resolve it again
		// through GUIManager.getAreaByFullPath.
		outState.putString("com.dradalor.lutronhome.savedarea", mArea.getFullPath());
	}

	@Override
	protected void onResumeOverridden() {

		super.onResumeOverridden();
		
		// Records the area and visible page on every resume so a later launch with extra value 1
		// can reopen the same page.
		GUIManager.getInstance().setLastStateObject(mArea,
				mCurrentPageNumber);
	}
		
	// capture any gestures/touches on the device
	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		// Views get the event first so buttons still receive taps. The gesture detector then sees
		// every touch, so a fling that starts over a button still changes the page. The detector's
		// result, not super's, is returned.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private void configureUIForArea() {
		if (mArea != null) {
			// If the area has lights, shades, fans, misc zones, HVACs or
			// timeclocks, display those buttons
			if (mArea.hasLights()) {
				mAreaFeatures.add(AreaFeatures.lights);
			}
			if (mArea.hasShades()) {
				mAreaFeatures.add(AreaFeatures.shades);
			}
			if (mArea.hasFans()) {
				mAreaFeatures.add(AreaFeatures.fans);
			}
			if (mArea.hasMiscZones()) {
				mAreaFeatures.add(AreaFeatures.misc);
			}
			if (mArea.hasHvacs())
			{
				mAreaFeatures.add(AreaFeatures.hvac);
			}
			// The timeclock button depends only on whether the project has any timeclocks, not on
			// this area.
			if(Project.getInstance().getTimeClockList().size() > 0){
				mAreaFeatures.add(AreaFeatures.timeclock);
			}
			// If the area has device groups with buttons, display them.
			mDevicesStartAt = mAreaFeatures.size();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean shouldShowUnprogrammedIntegrationButtons = prefs.getBoolean(
					"com.dradalor.lutronhome.show_unprogrammed_integration_buttons",
					false);
			boolean shouldShowIntegrationButtons = prefs.getBoolean(
					"com.dradalor.lutronhome.show_integration_buttons", false);
			// Integration-button devices count toward keypad slots only when the preference is on.
			// The unprogrammed-buttons preference then widens that count. This count should match
			// what populateDeviceGroupsToDisplay finds; any surplus slots get a null group and are
			// hidden.
			int numberOfDeviceGroups = mArea.getNumberOfDeviceGroupsWithKeypads();
			if (shouldShowIntegrationButtons) {
				numberOfDeviceGroups += mArea
						.getNumberOfIntegrationButtonsDevices(shouldShowUnprogrammedIntegrationButtons);
			}
			for (int i = 0; i < numberOfDeviceGroups; i++) {
				mAreaFeatures.add(AreaFeatures.keypads);
			}

			if (getActionBar() != null) {
				getActionBar().setTitle(mArea.getName());
			}

			// Ceiling division: for example, 8 entries gives 8/6 = 1, plus 1 for the remainder 2,
			// so 2 pages. Zero entries gives 0 pages.
			int numberOfDotsToDisplay = (mAreaFeatures.size() / MAX_ICONS_PER_PAGE
					+ ((mAreaFeatures.size() % MAX_ICONS_PER_PAGE > 0) ? 1 : 0));
			// Resetting to 0 first means getCurrentPageNumber's fallback yields 0. Only the stored
			// favorite or last-state page numbers can then reopen a later page.
			GUIManager.getInstance().setCurrentAreaMenuPage(0);
      // Clamps a stored page to the last existing page. For example, stored page 3 with 2 pages
      // gives min(3, 1) = 1. With 0 pages, max(0, -1) keeps it at 0.
      mCurrentPageNumber = Math.min(getCurrentPageNumber(), Math.max(0, numberOfDotsToDisplay - 1));
			GUIManager.getInstance().setCurrentAreaMenuPage(mCurrentPageNumber);
			// Becomes -1 when there are no entries. The fling handler then never pages, because it
			// requires mMaxPageNumber > 0.
			mMaxPageNumber = numberOfDotsToDisplay - 1; // max page is zero-based (e.g. 2 pages means max is 1 (0, 1))
			LinearLayout pageIndicatorHolder = (LinearLayout) findViewById(R.id.areamenu_page_dot_holder);
			GUIHelper.addPageNumberDots(mMaxPageNumber + 1, mCurrentPageNumber, pageIndicatorHolder);
			configureUIIcons();
		} else {
			DebugLog.getInstance()
					.debugLog(
							"GUIAreaMenu configureUIForArea: Area to load is null, going to splash");
			// Send back to SplashScreen
			Intent intent = new Intent(this, GUISplashScreen.class);
			startActivity(intent);
			finish();
		}
	}

  /**
   * Returns the page number stored with the favorite (extra 2) or the last-state object (extra 1).
   * Otherwise, or when the system is not loaded, it returns the page GUIManager currently holds.
   */
  private int getCurrentPageNumber() {
    int objectTypeToLoad = getIntent().getIntExtra(
      "com.dradalor.lutronhome.typeofsavedobjecttoload",
      3);

    // If the system isn't loaded yet, the stored page number can't be read; fall back to the current page.
    if (objectTypeToLoad == 2) {
      try {
        return SystemManager.getInstance().getDefaultSystem().getFavoriteObjectPageNum();
      } catch (SystemNotLoadedException ex) {
      }
    } else if (objectTypeToLoad == 1) {
      try {
        return SystemManager.getInstance().getDefaultSystem().getLastStateObjectPageNum();
      } catch (SystemNotLoadedException ex) {
      }
    }

    return GUIManager.getInstance().getCurrentAreaMenuPage();
  }

	/**
	 * Any index past the end of mAreaFeatures becomes blank, so the unused slots on the last page
	 * are hidden. For example, 8 entries leaves indices 8 to 11 on page 1 hidden.
	 */
	private void setButtonAndTextByFeature(int featureIndex, TextView tv, ImageButton ib) {
		AreaFeatures feature;
		if (mAreaFeatures.size() > featureIndex) {
			feature = mAreaFeatures.get(featureIndex);
		} else {
			feature = AreaFeatures.blank;
		}

		switch (feature) {
			case blank:
				setButtonAppearance(tv, ib, null);
				break;
			case lights:
				setAdjustLightsButtonAppearance(tv, ib);
				break;
			case shades:
				setAdjustShadesButtonAppearance(tv, ib);
				break;
			case fans:
				setAdjustFansButtonAppearance(tv, ib);
				break;
			case misc:
				setAdjustMiscButtonAppearance(tv, ib);
				break;
			case hvac:
				setAdjustTemperatureAppearance(tv, ib);
				break;
			case timeclock:
				setAdjustTimeClockButtonAppearance(tv, ib);
				break;
			case keypads:
				// Each keypad slot takes the next group and advances mDeviceGroupIndex. This
				// relies on slots being filled in order from the index configureUIIcons set.
				setButtonAppearance(tv, ib, getNextDeviceGroupToDisplay());
				break;
		}
	}

	private void configureUIIcons() {
		// Next make sure the page indicators are correct
		LinearLayout pageIndicatorHolder = (LinearLayout) findViewById(R.id.areamenu_page_dot_holder);
		GUIHelper.configureUIPageNumberIndicator(mCurrentPageNumber, pageIndicatorHolder);

		// Index of the page's first slot in mAreaFeatures. For example, page 1 starts at feature
		// 6.
		int featureIndex = mCurrentPageNumber * MAX_ICONS_PER_PAGE;
		// Converts the first slot's feature index into a position in the device-group list. With 2
		// fixed features, page 1 starts at group 6 - 2 = 4, the fifth group. On page 0 it is 0,
		// since the fixed features fill the first slots.
		mDeviceGroupIndex = featureIndex == 0 ? 0 : featureIndex - mDevicesStartAt;

		ImageButton imageButton = (ImageButton) findViewById(R.id.areamenu_top_left_button);
		TextView textView = (TextView) findViewById(R.id.areamenu_top_left_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
		featureIndex++;

		imageButton = (ImageButton) findViewById(R.id.areamenu_top_right_button);
		textView = (TextView) findViewById(R.id.areamenu_top_right_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
		featureIndex++;

		imageButton = (ImageButton) findViewById(R.id.areamenu_mid_left_button);
		textView = (TextView) findViewById(R.id.areamenu_mid_left_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
		featureIndex++;

		imageButton = (ImageButton) findViewById(R.id.areamenu_mid_right_button);
		textView = (TextView) findViewById(R.id.areamenu_mid_right_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
		featureIndex++;

		imageButton = (ImageButton) findViewById(R.id.areamenu_bottom_left_button);
		textView = (TextView) findViewById(R.id.areamenu_bottom_left_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
		featureIndex++;

		imageButton = (ImageButton) findViewById(R.id.areamenu_bottom_right_button);
		textView = (TextView) findViewById(R.id.areamenu_bottom_right_text);
		setButtonAndTextByFeature(featureIndex, textView, imageButton);
	}

	/**
	 * Returns groups one by one from the lazily built list, or null once they run out; null makes
	 * setButtonAppearance hide the slot. An empty list is rebuilt on each call because of the size
	 * check.
	 */
	private DeviceGroup getNextDeviceGroupToDisplay() {
		if (mDeviceGroupsToDisplay == null
				|| mDeviceGroupsToDisplay.size() == 0) {
			// we haven't found the eligible device groups, find them now
			populateDeviceGroupsToDisplay();
		}

		DeviceGroup dg = null;

		if (mDeviceGroupsToDisplay != null
				&& mDeviceGroupsToDisplay.size() > mDeviceGroupIndex) {
			dg = mDeviceGroupsToDisplay.get(mDeviceGroupIndex);
			mDeviceGroupIndex++;
		}

		return dg;
	}

	private void populateDeviceGroupsToDisplay() {
		mDeviceGroupsToDisplay = new ArrayList<DeviceGroup>();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean shouldShowUnprogrammedIntegrationButtons = prefs
				.getBoolean(
						"com.dradalor.lutronhome.show_unprogrammed_integration_buttons",
						false);
		boolean shouldShowIntegrationButtons = prefs.getBoolean(
				"com.dradalor.lutronhome.show_integration_buttons", false);

		// A group is added once, as soon as one of its devices is a keypad with buttons; the break
		// stops scanning that group. Integration-button devices count only when the preference is
		// on. Depending on the unprogrammed preference, they need either programmed buttons or any
		// buttons.
		for (DeviceGroup dg : mArea.getDeviceGroups()) {
			for (Device d : dg.getDevices()) {
				if (d.isKeypad() && !d.getButtons().isEmpty()) {
					mDeviceGroupsToDisplay.add(dg);
					break;
				} else if (d.isIntegrationButtonsDevice()
						&& shouldShowIntegrationButtons) {
					if (!shouldShowUnprogrammedIntegrationButtons
							&& d.getProgrammedButtons().size() > 0) {
						mDeviceGroupsToDisplay.add(dg);
					} else if (shouldShowUnprogrammedIntegrationButtons
							&& d.getButtons().size() > 0) {
						mDeviceGroupsToDisplay.add(dg);
					}
				}
			}
		}
	}

	private void setButtonAppearance(TextView text, ImageButton button,
			DeviceGroup dg) {
		if (dg != null) {
			text.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			text.setText(dg.getName());
			// The group is kept on the view as its tag; the click handler reads it back from the
			// clicked view rather than capturing dg.
			button.setTag(dg);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The keypad screen is given its group through the shared last-state object
					// rather than an intent extra.
					GUIManager.getInstance().setLastStateObject(
							(DradalorDomainObject) view.getTag());

					Intent intent = new Intent(GUIAreaMenu.this,
							GUIKeypad.class);
					startActivity(intent);
					GUIActivityTransition
							.overridePendingTransitionRight(GUIAreaMenu.this);
				}
			});

			boolean imageFound = false;
			// Each device with a mapped family overwrites the icon, so the last mapped device
			// wins. The exception is a wall or legacy wall SeeTouch device, whose icon is kept
			// because the loop stops there.
			for (Device d : dg.getDevices()) {
				Integer i = mDeviceGroupIcons.get(d.getDeviceFamily());
				if (i != null) {
					button.setImageResource(i);
					imageFound = true;
				}
				if (d.getDeviceFamily() == DeviceFamily.WALLSEETOUCH ||
								d.getDeviceFamily() == DeviceFamily.LEGACY_WALLSEETOUCH) {
					break; // Use the SeeTouch wall button's icon
				}
			}
			if (!imageFound) {
				// nothing found, use SeeTouch wall keypad image
				button.setImageResource(R.drawable.menu_seetouch_wall_button);
			}
		} else {
			// No more devicegroups to display, hide the button
			text.setVisibility(View.INVISIBLE);
			// INVISIBLE rather than GONE keeps the slot's space, so the grid layout does not shift
			// on a partly filled page.
			button.setVisibility(View.INVISIBLE);
		}
	}

	private void setAdjustLightsButtonAppearance(TextView text,
			ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_lights);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.menu_adjustlights_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GUIAreaMenu.this,
						GUIZoneControl.class);
				// The zone category is passed as its enum ordinal. The same pattern is used by the
				// shades, fans and misc buttons with their own categories.
				intent.putExtra("ZONE_CATEGORY",
						DradalorConstant.ZoneCategory.LIGHTS.ordinal());
				startActivity(intent);
				GUIActivityTransition
						.overridePendingTransitionRight(GUIAreaMenu.this);
			}
		});
	}

	private void setAdjustShadesButtonAppearance(TextView text,
			ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_shades);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.menu_adjustshades_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GUIAreaMenu.this,
						GUIZoneControl.class);
				intent.putExtra("ZONE_CATEGORY",
						DradalorConstant.ZoneCategory.SHADES.ordinal());
				startActivity(intent);
				GUIActivityTransition
						.overridePendingTransitionRight(GUIAreaMenu.this);
			}
		});
	}

	private void setAdjustFansButtonAppearance(TextView text, ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_fans);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.menu_adjustfans_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GUIAreaMenu.this,
						GUIZoneControl.class);
				intent.putExtra("ZONE_CATEGORY",
						DradalorConstant.ZoneCategory.FANS.ordinal());
				startActivity(intent);
				GUIActivityTransition
						.overridePendingTransitionRight(GUIAreaMenu.this);
			}
		});
	}

	private void setAdjustMiscButtonAppearance(TextView text, ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_misc);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.menu_pico);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GUIAreaMenu.this,
						GUIZoneControl.class);
				intent.putExtra("ZONE_CATEGORY",
						DradalorConstant.ZoneCategory.MISC.ordinal());
				startActivity(intent);
				GUIActivityTransition
						.overridePendingTransitionRight(GUIAreaMenu.this);
			}
		});
	}

	private void setAdjustTimeClockButtonAppearance(TextView text, ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_timeclock);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.timeclock_button);
		// Tags the button with the area, although the click handler here only opens the
		// multi-timeclock dialog for this activity.
		button.setTag(mArea);
		button.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				TimeclockHelper.createMultiTimeClockDialog(GUIAreaMenu.this);
			}
		});
	}

	private void setAdjustTemperatureAppearance(TextView text, ImageButton button) {
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.adjust_temperature);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.menu_temperature_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GUIAreaMenu.this, GUITemperature.class);
				startActivity(intent);
				GUIActivityTransition.overridePendingTransitionRight(GUIAreaMenu.this);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		// Called after super so the inherited favorite item already exists. It is made visible
		// because an area can be saved as a favorite.
		mFavoriteMenuItem.setVisible(true);
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like the up arrow, returning to the area list at the parent area.
		navigateUp();
	}

	@Override
	public void navigateUp() {
		// Makes the parent area the last-state object before opening GUIAreaList, and CLEAR_TOP
		// drops activities above an existing list instance.
		GUIManager.getInstance().setLastStateObject(mArea.getParent());
		Intent intent = new Intent(this, GUIAreaList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		GUIActivityTransition.overridePendingTransitionLeft(this);
		finish();
	}
	
	/**
	 * Turns a mostly horizontal fling into a page change, with limits in pixels for distance and
	 * path and in pixels per second for speed.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 40;
		private static final int SWIPE_MAX_OFF_PATH = 300;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (e1 == null || e2 == null) {
					return false;
				}
								
				// A fling that drifts more than 300 pixels vertically is ignored entirely and the
				// slots are not redrawn.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
          // Too far off path vertically.
					return false;
				// Right to left
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (mMaxPageNumber > 0 && mCurrentPageNumber != mMaxPageNumber) {
						mMiddleLayout.startAnimation(AnimationUtils
								.loadAnimation(getBaseContext(), R.anim.slide_left));
						mCurrentPageNumber++;
					}
				// Left to right
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (mMaxPageNumber > 0 && mCurrentPageNumber != 0) {
						mMiddleLayout.startAnimation(AnimationUtils
								.loadAnimation(getBaseContext(), R.anim.slide_right));
						mCurrentPageNumber--;
					}
				}

				// Runs after any horizontal fling, even when the page did not change. It also
				// resets mDeviceGroupIndex, so keypad slots are recounted from the page start.
				configureUIIcons();

				GUIManager.getInstance().setCurrentAreaMenuPage(mCurrentPageNumber);
				// Stores the page both as the live menu page and with the last-state area, so a
				// relaunch can restore it.
				GUIManager.getInstance().setLastStateObject(mArea, mCurrentPageNumber);

			} catch (Resources.NotFoundException e) {
				// nothing
			}
			// Always false, so dispatchTouchEvent never reports a fling as consumed.
			return false;
		}
	}

	/**
	 * Kinds of slot content. configureUIForArea adds them in the same order as declared here.
	 * blank is only produced for slots past the end of the list.
	 */
	private enum AreaFeatures {
		lights,
		shades,
		fans,
		misc,
		hvac,
		timeclock,
		keypads,
		blank
	}
}
