/*
 * Shows one whole-home category of zones (lights, shades, fans or misc) from the project's root
 * area as a list of per-zone control rows. onActivityCreated reads the category from the host
 * intent, then titles the header and fills the list. Each row picks a layout and a
 * ZoneControlHelper from the zone's UI type and registers with TelnetManager for level updates.
 * Every helper built is also kept in a shared list, which onStop hands to a background thread that
 * records used zones with TrackableObjectManager.
 */
package com.dradalor.lutronhome.fragments.zonelist;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class ZoneListFragment extends DradalorFragment {

	private static final String TAG = "ZoneListFragment";
	// Mark a private reference to our display views

	private View mContentView;
	private ListView mZoneListView;
	/**
	 * Set in onActivityCreated; setupHeader and loadZones both switch on it, so it must be
	 * assigned before either runs.
	 */
	private DradalorConstant.WholeHomeZoneScreens mMode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView runs before onActivityCreated in the fragment lifecycle, so mZoneListView
		// already exists when loadZones is reached here.
		int bundleType = getActivity().getIntent().getExtras()
				.getInt("WholeHomeZoneType");
		// The extra is an index into the enum's declaration order: a value of 1 selects the second
		// declared constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
		mMode = DradalorConstant.WholeHomeZoneScreens.values()[bundleType];
		setupHeader();
		loadZones();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.layout_zone_list_fragment, null);
		mZoneListView = (ListView) mContentView
				.findViewById(R.id.zone_listview);

		return mContentView;
	}

	public void loadZones() {

		try {
			DradalorDOList<Zone> zones = null;
			switch (mMode) {
			case lights:
				zones = Project.getInstance().getRootArea().getLights();
				break;
			case shades:
				// HWQS systems list shade groups instead of individual shades.
				if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS) {
					zones = Project.getInstance().getRootArea().getShadeGroups();
				} else {
					zones = Project.getInstance().getRootArea().getShades();
				}
				break;
			case fans:
				zones = Project.getInstance().getRootArea().getFans();
				break;
			case misc:
				zones = Project.getInstance().getRootArea().getMiscZones();
				break;
			default:
				// Any other mode sends the user back to the splash screen and finishes this
				// activity.
				DebugLog.getInstance()
						.debugLog(
								"ZoneListFragment loadZones: Zone collection is empty, going to splash");
				Intent intent = new Intent(getActivity(),
						GUISplashScreen.class);
				startActivity(intent);
				getActivity().finish();
				break;
			}


			// Sorting changes the order of the project's own collection, not a copy.
			Collections.sort(zones, new DradalorZonePathAlphabeticalSort());

			ZoneAdapter mZoneAdapter = new ZoneAdapter(getActivity(), zones);

			mZoneListView.setAdapter(mZoneAdapter);
			
				// The list view carries the root area as its tag.
				mZoneListView.setTag(Project.getInstance().getRootArea());

		} catch (SystemNotLoadedException e) {
			// If the system is not loaded, the error is only printed and the list view is left
			// without an adapter.
			e.printStackTrace();
		}
		
	}

	@Override
	public void setupHeader() {
		ActionBar bar = getActivity().getActionBar();
		if (bar != null) {
			// Set the title.
			switch (mMode) {
			case lights:
				bar.setTitle(getString(R.string.adjust_lights));
				break;
			case shades:
				bar.setTitle(getString(R.string.adjust_shades));
				break;
			case fans:
				bar.setTitle(getString(R.string.adjust_fans));
				break;
			case misc:
				bar.setTitle(getString(R.string.adjust_misc));
				break;
			default:
				break;
			}
		}
		
		// The header image belongs to the activity layout, so it is only styled when that layout
		// contains it.
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);
		if (imageView != null) {
			GUIHelper.setHeaderBackground(imageView, "shades_header.svg");
		}
	}

	/**
	 * Shared by every row and by onStop: the adapter constructor clears it and each row's setup
	 * appends its helper.
	 */
	private final ArrayList<ZoneControlHelper> zoneControlHelpers = new ArrayList<ZoneControlHelper>();

	private class ZoneAdapter extends ArrayAdapter<Zone> {

		public ZoneAdapter(Context context, DradalorDOList<Zone> items) {
			// Resource id 0 is passed because getView builds its own views and never uses the
			// adapter's layout.
			super(context, 0, items.toArray(new Zone[items.size()]));
			zoneControlHelpers.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zone zone = getItem(position);
			// convertView is ignored, so every call creates a new row that registers another
			// receiver and adds another helper; scrolling back to a zone can leave several helpers
			// for it in zoneControlHelpers.
			View v = new ZoneListItem( getActivity(), zone);
			v.setTag(zone);
			return v;
		}
	}
	
	private class ZoneListItem extends LinearLayout implements ZoneUpdateReceiver {
		
		protected Zone mZone;
		protected ZoneControlHelper mHelper;
		protected final Context mContext;
		
		public ZoneListItem(Context context, Zone zone) {
			super(context);
			mContext = context;
			setup(zone);
		}
		
		public void setup(Zone zone) {
			mZone = zone;
			
			// SWITCHED and MISC_SWITCHED share one layout and helper; VENETIAN and HORIZONAL_SHEER
			// share the venetian layout but use different helpers.
			switch (mZone.getUIType()) {
				case DIMMED:
					LayoutInflater.from(mContext).inflate(R.layout.layout_dimmable_level_editor, this);
					mHelper = new DimmedZoneControlHelper();
					break;
				case SWITCHED:
				case MISC_SWITCHED:
					LayoutInflater.from(mContext).inflate(R.layout.layout_nondimmable_level_editor, this);
					mHelper = new SwitchedZoneControlHelper();
					break;
				case SWITCHED_FAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_fan_nondimmable_level_editor, this);
					SwitchedZoneControlHelper fanHelper = new SwitchedZoneControlHelper();
					// The fan variant reuses the switched helper with fan-specific LED drawables
					// for the on and off states.
					fanHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
					mHelper = fanHelper;
					break;
				case SHADE:
					LayoutInflater.from(mContext).inflate(R.layout.layout_shade_level_editor, this);
					mHelper = new ShadeZoneControlHelper();
					break;
				case VENETIAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_editor, this);
					mHelper = new VenetianZoneControlHelper();
					break;
				case FAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_fan_level_editor, this);
					mHelper = new FanZoneControlHelper();
					break;
				case HORIZONAL_SHEER:
					LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_editor, this);
					mHelper = new HorizontalSheerZoneControlHelper();
					break;
				case MOTOR:
					LayoutInflater.from(mContext).inflate(R.layout.layout_motor_level_editor, this);
					mHelper = new MotorZoneControlHelper();
					break;
				default:
					break;
			}
			// The helper gets this row first, then the row is registered for telnet updates, then
			// the helper is configured for the zone; the helper is also recorded for the usage
			// report in onStop.
			mHelper.init(this);
			TelnetManager.getInstance().addZoneUpdateReceiver(this);
			mHelper.configureUIForZone(mZone);
			zoneControlHelpers.add(mHelper);
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Balances the registration in setup so TelnetManager stops delivering updates to a
			// row that is off screen.
			TelnetManager.getInstance().removeZoneUpdateReceiver(this);
		}
		
		@Override
		public int integrationID() {
			return mHelper.getIntegrationId();
		}

		@Override
		public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
			mHelper.zoneUpdateReceived(updatedZones);
		}
		
		@Override
		public void queryZoneLevel() {
			mHelper.queryZoneLevel();
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		// A snapshot lets the background thread iterate while the UI thread may clear or append to
		// the shared list.
		final ArrayList<ZoneControlHelper> helpers = new ArrayList<ZoneControlHelper>(zoneControlHelpers);
		new Thread(new Runnable() {

			@Override
			public void run() {

				for (ZoneControlHelper zone : helpers) {

					// Only helpers that report their zone as used are tracked; duplicate helpers
					// for one zone each report separately.
					if (zone.wasZoneUsed()) {

						TrackableObjectManager.getInstance().trackObjectUse(
								zone.getZone());

					}
				}

			}
		}).start();

	}

	// Comparison function for Dradalor Zones
	private class DradalorZonePathAlphabeticalSort implements
			Comparator<Zone> {
		@Override
		public int compare(Zone object1, Zone object2) {
			// Compares full paths without regard to case: "bedroom" sorts before "Kitchen",
			// whereas a plain compareTo would put "Kitchen" first because 'K' (75) is less than
			// 'b' (98).
			return object1.getFullPathTillRootArea().compareToIgnoreCase(
					object2.getFullPathTillRootArea());
		}
	}
}
