/*
 * Shows the builder's zone picker for the object being programmed, which is fetched from
 * BuilderManager on every reload. reloadUi sets the header, finds the list and installs an
 * adapter. A non-leaf current area gets an AreaAdapter of its child areas that hold zones of the
 * current edit mode, and tapping one makes it current and reloads. A leaf area gets a ZoneAdapter
 * whose rows tick a box to add or remove the zone through BuilderManager and, when tapped, open a
 * tweak fragment once TelnetManager reports the zone's level. Subclasses supply the header, back
 * navigation and the permission rules.
 */
package com.dradalor.lutronhome.fragments;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorTweakZoneFragment;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventEditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventEditorTweakZoneFragment;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class EditorAddRemoveZonesFragment extends DradalorFragment {

	/**
	 * Set by initUI from mContentView, so it is valid only after onCreateView has run; loadScreen
	 * swaps its adapter each time the current area changes.
	 */
	private ListView mListView;

	private View mContentView;

	// Most of the time this will be the currently edited Timeclock Event,
	// but it may also be a level
	private ProgrammableDradalorDomainObject mProgrammableObject;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a programmable object the builder state is unknown, so the session is cancelled
		// and the subclass navigates back rather than showing an empty list.
		try {
			reloadUi();
		} catch (NullProgrammableObjectException e) {
			e.printStackTrace();
			DebugLog.getInstance().debugLog(
					"No programmable object set. Closing Builder");
			forceCloseBuilder();
		}
	}

	private void reloadUi() throws NullProgrammableObjectException {
		// Always grab the current programmable object in case the user
		// has navigated away and back.
		mProgrammableObject = BuilderManager.getInstance()
				.getCurrentProgrammableObject();

		if (mProgrammableObject == null) {
			throw new NullProgrammableObjectException();
		}

		// Order matters: initUI needs mContentView from onCreateView, and loadScreen needs both
		// mListView and mProgrammableObject, which the adapters read to count and tick assigned
		// zones.
		configureHeaderAndFooter();
		initUI();
		loadScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.layout_editor_areas_zones_list_fragment, container,
				false);
		return mContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Stores the current timeclock's integration id under the key "area_name".
		savedInstanceState.putInt("area_name", BuilderManager.getInstance()
				.getCurrentTimeClock().getIntegrationId());
	}

	@Override
	public void setupHeader() {
		configureHeaderAndFooter();
	}

	private void initUI() {
		mListView = (ListView) mContentView
				.findViewById(R.id.editor_area_zone_list);
	}

	private void loadScreen() {
		// A SystemNotLoadedException is only logged, and the list keeps whatever adapter it
		// already had.
		try {
			mListView.setAdapter(getBaseAdapter());
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
	}

	private BaseAdapter getBaseAdapter() throws SystemNotLoadedException {
		Area a = BuilderManager.getInstance().getCurrentArea();
		BaseAdapter listAdapter;
		// Only leaf areas list zones; a parent area lists its children, so the user drills down
		// one level per tap until reaching a leaf.
		if (a.isLeafArea()) {
			switch (BuilderManager.getInstance().getCurrentEditMode()) {
			case shades:
				// HWQS systems list shade groups instead of single shades
				if (SystemManager.getInstance().getDefaultSystem()
						.getSystemType() == SystemType.HWQS) {
					listAdapter = new ZoneAdapter(
							getZonesForAdapter(a.getShadeGroups()));
				} else {
					listAdapter = new ZoneAdapter(getZonesForAdapter(a.getShades()));
				}
				break;
			case fans:
				listAdapter = new ZoneAdapter(getZonesForAdapter(a.getFans()));
				break;
			case misc:
				listAdapter = new ZoneAdapter(getZonesForAdapter(a.getMiscZones()));
				break;
			default: // lights
				listAdapter = new ZoneAdapter(getZonesForAdapter(a.getLights()));
				break;
			}
		} else {
			listAdapter = new AreaAdapter(a.getAreas());
		}
		return listAdapter;
	}

	// If user navigates away due to an error, we should close builder as the state would be
	// unknown
	private void forceCloseBuilder() {
		BuilderManager.getInstance().cancelSession();
		goToPreviousScreen();
	}

	private ArrayList<Zone> getZonesForAdapter(ArrayList<Zone> items) {
		ArrayList<Zone> relevantZones;
		Button button = BuilderManager.getInstance().getCurrentButton();

		// When a current button exists but cannot be built, only zones already assigned to the
		// programmable object are listed; otherwise every zone is listed except motor zones that
		// are not yet assigned.
		if (button != null && (button.canBuildButton() == false)) {
			relevantZones = getProgrammedZones(items);
		} else {
			relevantZones = removeUnhandledZoneTypes(items);
		}

		return relevantZones;
	}

	private ArrayList<Zone> getProgrammedZones(ArrayList<Zone> items) {
		ArrayList<Zone> programmedZones = new ArrayList<Zone>();
		for (Zone zone : items) {
			if (isZoneAssigned(zone)) {
				programmedZones.add(zone);
			}
		}

		return programmedZones;
	}

	private ArrayList<Zone> removeUnhandledZoneTypes(ArrayList<Zone> items) {
		ArrayList<Zone> handledItems = new ArrayList<Zone>();
		for (Zone z : items) {
			// We don't want to display Motor Zones unless they are already assigned
			if (z.getUIType() == DradalorConstant.UiTypes.MOTOR && !isZoneAssigned(z)) {
				continue;
			} else {
				handledItems.add(z);
			}
		}
		return handledItems;
	}

	private boolean isZoneAssigned(Zone zone) {
		// A zone counts as assigned if it is in any of the object's four zone lists, whatever the
		// current edit mode.
		return (mProgrammableObject.getLights().contains(zone)
				|| mProgrammableObject.getShades().contains(zone)
				|| mProgrammableObject.getFans().contains(zone) || mProgrammableObject
					.getMiscZones().contains(zone));
	}

	@Override
	public boolean handleBack() {
		try {
			// Reference comparison with the root area. Below the root, Back moves the builder one
			// area up, rebuilds the list and returns true so the event is consumed; at the root,
			// or after a SystemNotLoadedException, false lets the caller handle Back.
			if (BuilderManager.getInstance().getCurrentArea() != Project
					.getInstance().getRootArea()) {
				Area a = BuilderManager.getInstance().getCurrentArea();
				Area a2 = (Area) a.getParent();
				BuilderManager.getInstance().setCurrentArea(a2);
				reloadUi();
				return true;
			}
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		} catch (NullProgrammableObjectException e) {
			e.printStackTrace();
			DebugLog.getInstance().debugLog(
					"No programmable object loaded. Closing Builder");
			forceCloseBuilder();
		}
		return false;
	}

	/* Abstract Methods */

	/**
	 * Configures the header and footer. Subclasses may either choose to wrap calls to DradalorFragments setupHeader and
	 * setupFooter or not call them at all in order to provide their own custom header/footers.
	 */
	protected abstract void configureHeaderAndFooter();

	/**
	 * Return the user to the previous fragment.
	 */
	protected abstract void goToPreviousScreen();

	/**
	 * Indicates if the user has permission to perform builds.
	 */
	protected abstract boolean isBuildingAllowed();

	/**
	 * Indicates if the user has permission to perform tweaking.
	 */
	protected abstract boolean isTweakingNotAllowed();

	/**
	 * Lists zone rows; getItemId is just the position, so ids change whenever a new adapter is
	 * built.
	 */
	class ZoneAdapter extends BaseAdapter {

		private final ArrayList<Zone> items;

		public ZoneAdapter(ArrayList<Zone> items) {
			super();
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zone zone = items.get(position);

			View view = convertView;
			// A recycled row is re-bound with setup, which picks a new helper and replaces both
			// listeners for the new zone.
			if (view == null) {
				view = new EditorAddRemoveZonesListItem(parent.getContext(),
						zone);
			} else {
				((EditorAddRemoveZonesListItem) view).setup(zone);
			}
			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	class AreaAdapter extends BaseAdapter {

		private final ArrayList<Area> items;

		public AreaAdapter(ArrayList<Area> items) {
			super();
			// Filtering happens once at construction, so changes in which areas hold zones show
			// only after loadScreen builds a new adapter.
			this.items = filterList(items);
		}

		/**
		 * Filters the list of areas passed in to remove all areas that do not
		 * contain any zones of the current type.
		 */
		private ArrayList<Area> filterList(ArrayList<Area> items) {
			ArrayList<Area> filteredItems = new ArrayList<Area>();
			for (Area area : items) {
				if (areaHasZoneForCurrentEditMode(area)) {
					filteredItems.add(area);
				}
			}
			return filteredItems;
		}

		/**
		 * Any edit mode not listed here excludes every area.
		 */
		private boolean areaHasZoneForCurrentEditMode(Area area) {
			boolean hasLights;
			switch (BuilderManager.getInstance().getCurrentEditMode()) {
			case lights:
				hasLights = area.hasLights();
				break;
			case shades:
				hasLights = area.hasShades();
				break;
			case fans:
				hasLights = area.hasFans();
				break;
			case misc:
				hasLights = area.hasMiscZones();
				break;
			default:
				hasLights = false;
				break;
			}
			return hasLights;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_editor_area_row, null);
			} else {
				// Recycled rows are re-enabled and their image shown again, undoing whatever the
				// previous binding left.
				v.setEnabled(true);
				View imageView = v.findViewById(R.id.ImageView01);
				imageView.setVisibility(View.VISIBLE);
			}

			final Area area = items.get(position);
			if (area != null) {
				v.setTag(area);

				TextView area_txt = (TextView) v.findViewById(R.id.area_txt);
				area_txt.setText(area.getName());
				TextView area_added_txt = (TextView) v
						.findViewById(R.id.area_added_txt);
				// Shows how many zones of the current edit mode the object has assigned in this
				// area; for example, 2 assigned lights gives "2 " followed by the added string.
				area_added_txt.setText(getNumberOfAssignedZoneType(area) + " "
						+ getString(R.string.added));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Making the tapped area current and calling loadScreen swaps in a new
						// adapter; if that area is a leaf, the list switches to its zones.
						BuilderManager.getInstance().setCurrentArea(area);
						loadScreen();
					}
				});
			}

			return v;
		}

		private int getNumberOfAssignedZoneType(Area area) {
			int assignedZonesOfType = 0;
			// Any other edit mode shows 0.
			switch (BuilderManager.getInstance().getCurrentEditMode()) {
			case lights:
				assignedZonesOfType = mProgrammableObject
						.getNumberOfLights(area);
				break;
			case shades:
				assignedZonesOfType = mProgrammableObject
						.getNumberOfShades(area);
				break;
			case fans:
				assignedZonesOfType = mProgrammableObject.getNumberOfFans(area);
				break;
			case misc:
				assignedZonesOfType = mProgrammableObject.getNumberOfMiscZones(area);
				break;
			}
			return assignedZonesOfType;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * One zone row: a checkbox to add or remove the zone, and a zone helper that draws the zone's
	 * level controls. It registers itself with TelnetManager as a ZoneUpdateReceiver while waiting
	 * for a level report, and unregisters on detach.
	 */
	public class EditorAddRemoveZonesListItem extends LinearLayout implements
			ZoneUpdateReceiver {
		private View mView;
		private CheckBox mCheckBox;
		private SecurityZoneControlHelper mHelper;
		private Zone mZone;
		/**
		 * Set when the row itself is tapped, so the tweak fragment opens after the next zone
		 * update, or at once in demo mode; loadTweakZoneFragment clears it. Ticking the checkbox
		 * alone leaves it false.
		 */
		private boolean mLoadTweakFragment = false;
		/**
		 * True from assignZoneToPreset until a zone update arrives, or cleared at once in demo
		 * mode; while true, a tap on a checked row does not open the tweak fragment.
		 */
		private boolean isAssigning = false;
		/**
		 * While false, zoneUpdateReceived keeps the receiver registered for one more update; only
		 * venetian helpers set it false.
		 */
		private boolean removeListener = true;

		public EditorAddRemoveZonesListItem(Context context, Zone zone) {
			super(context);
			init();
			setup(zone);
		}

		private void init() {
			mView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_editor_zone_row, this);
			mCheckBox = (CheckBox) mView.findViewById(R.id.zone_checkbox);
		}

		public void setup(Zone zone) {
			mZone = zone;
			final Zone tempZone = zone;

			boolean lockZone;
			// Tweaking lock. Motor zones are also locked below, as are assigned zones whose preset
			// is not a scene, level or lift-and-tilt assignment.
			if (isTweakingNotAllowed() || zone.cannotTweakZone()) {
				lockZone = true;
			} else {
				lockZone = false;
			}

			// Shade, venetian and horizontal sheer zones use the shade group preset helper when
			// the zone is a ShadeGroup, as listed for HWQS systems, and a per-type helper
			// otherwise.
			switch (mZone.getUIType()) {
			case DIMMED:
				mHelper = new TweakingDimmedZoneControlHelper();
				break;
			case SWITCHED:
			case MISC_SWITCHED:
			case SWITCHED_FAN:
				mHelper = new TweakingSwitchedZoneControlHelper();
				break;
			case SHADE:
				if (zone instanceof ShadeGroup) {
					mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingShadeZoneControlHelper();
				}
				break;
			case VENETIAN:
				if (zone instanceof ShadeGroup) {
					mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingVenetianZoneControlHelper();
				}
				break;
			case FAN:
				mHelper = new TweakingFanZoneControlHelper();
				break;
			case HORIZONAL_SHEER:
				if (zone instanceof ShadeGroup) {
					mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingHorizontalSheerZoneControlHelper();
				}
				break;
			case MOTOR:
				mHelper = new TweakingMotorZoneControlHelper();
				lockZone = true;
				break;
			default:
				break;

			}
			// The helper binds to the row's inflated layout, so init must come before any
			// configure or level call.
			mHelper.init(mView);

			boolean zoneIsAssigned = isZoneAssigned(zone);
			boolean lockCheckBox;
			ProgrammableDradalorDomainObject programmableObject = BuilderManager.getInstance().getCurrentButton();
			// By Java precedence, the button conditions apply only when a current button exists;
			// lacking build permission, or a zone that cannot be built, locks the checkbox in any
			// case.
			if (programmableObject != null &&
					(!programmableObject.canBuild() || programmableObject.cannotBuildDueToSpecialProgramming()) ||
					!isBuildingAllowed() || zone.cannotBuildZone()) {
				lockCheckBox = true;
				
			} else {
				lockCheckBox = false;
			}

			mHelper.setZoneBuildLocked(lockZone);
			mHelper.setShowZoneLevelText(zoneIsAssigned);

			if (zoneIsAssigned) {
				PresetAssignment pa = BuilderManager.getInstance()
						.getDirtyPresetAssignmentForZone(mZone);
				// Only scene, level and lift-and-tilt assignments give the helper a stored level
				// to show, so querying is turned off and the programming is shown instead. Any
				// other assignment type locks the row so it cannot be tweaked here.
				if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE
						|| pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL
						|| pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
					((TweakingZoneControlHelper) mHelper).setQuery(false);
					mHelper.configureUIForZone(mZone);
					ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
					holder.setPresetAssignment(pa);
					holder.setDradalorDO(mZone);
					((TweakingZoneControlHelper) mHelper)
							.setProgramming(holder);
				} else {
					lockZone = true;
					mHelper.setZoneBuildLocked(true);
					mHelper.configureUIForZone(mZone);
				}

				// With live editing on, assigned rows listen for every level report, and
				// zoneUpdateReceived then keeps them registered.
				if (BuilderManager.getInstance().isLiveEditingEnabled()) {
					TelnetManager.getInstance().addZoneUpdateReceiver(this);
				}
			} else {
				mHelper.configureUIForZone(mZone);
			}
			// The listener is cleared before setChecked so that restoring the box on a recycled
			// row does not add or remove the zone in BuilderManager.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(zoneIsAssigned);
			if (lockZone == false && lockCheckBox == false) {
				mCheckBox.setEnabled(true);
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Ticking makes the zone the one being edited and assigns it;
								// unticking removes it from the builder. Neither opens the tweak
								// fragment by itself.
								mHelper.setShowZoneLevelText(isChecked);
								if (isChecked) {
									BuilderManager.getInstance()
											.setCurrentlyEditingZone(tempZone);
									assignZoneToPreset(tempZone);
								} else {
									BuilderManager.getInstance().removeZone(
											tempZone);
								}
							}
						});

			} else {
				mCheckBox.setEnabled(false);
			}

			// Captured as finals for the click listener, which outlives this call.
			final boolean zoneLocked = lockZone || isTweakingNotAllowed();
			final boolean checkBoxLocked = lockCheckBox;
			mView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap works when the zone is unlocked and the box is either editable or
					// already ticked. An unassigned zone is assigned first, and the tweak fragment
					// opens when its update arrives; an assigned zone opens the fragment right
					// away unless an assignment is still pending.
					if ((!zoneLocked)
							&& (!checkBoxLocked || mCheckBox
									.isChecked())) {
						mLoadTweakFragment = true;
						BuilderManager.getInstance().setCurrentlyEditingZone(
								tempZone);
						if (!mCheckBox.isChecked()) {
							assignZoneToPreset(tempZone);
						} else {
							// assignment in progress so do nothing
							if (!isAssigning) {
								// if assignment not in progress, load zone
								// fragment
								loadTweakZoneFragment();
							}
						}
					}
				}
			});

		}

		private void assignZoneToPreset(final Zone tempZone) {
			// Marks an assignment as in progress and registers the row, so the next update it
			// receives clears the flag and, if requested, opens the tweak fragment.
			isAssigning = true;
			TelnetManager.getInstance().addZoneUpdateReceiver(this);
			// Keep the receiver registered past the first update for venetian helpers
			if (mHelper instanceof VenetianZoneControlHelper) {
				removeListener = false;
			}
			BuilderManager.getInstance().addZone(tempZone, mHelper);
			// In demo mode the flag is cleared and the helper queries the level directly, and the
			// tweak fragment opens at once if the row was tapped.
			if (GUIManager.getInstance().isDemoMode() == true) {
				// Set assigning to false so zone tweak fragment will load
				isAssigning = false;
				mHelper.queryZoneLevel();
				if (mLoadTweakFragment == true) {
					loadTweakZoneFragment();
				}
			}
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Unregistering on detach stops TelnetManager from calling rows that are no longer on
			// screen.
			TelnetManager.getInstance().removeZoneUpdateReceiver(this);
		}

		@Override
		public int integrationID() {
			// Reports the bound zone's id, so it follows any rebinding by setup.
			return mZone.getIntegrationId();
		}

		@Override
		public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
			// Any update ends the pending assignment. Without live editing, the receiver is
			// dropped after this update unless a venetian helper asked to keep it; in that case
			// the flag is reset so the following update drops it.
			isAssigning = false;
			mHelper.zoneUpdateReceived(updatedZones);
			if (!BuilderManager.getInstance().isLiveEditingEnabled()) {
				if (removeListener == true) {
					TelnetManager.getInstance().removeZoneUpdateReceiver(this);
				}
				// reset removeListener var to true
				if (mHelper instanceof VenetianZoneControlHelper) {
					removeListener = true;
				}
			}
			if (mLoadTweakFragment == true) {
				loadTweakZoneFragment();
			}

		}

		@Override
		public void queryZoneLevel() {
			mHelper.queryZoneLevel();
		}

		void loadTweakZoneFragment() {
			mLoadTweakFragment = false;
			EditorTweakZoneFragment tweakZoneFragment = null;

			// The tweak fragment type follows the concrete subclass of this list fragment.
			if (EditorAddRemoveZonesFragment.this instanceof TimeclockEventEditorAddRemoveZonesFragment) {
				tweakZoneFragment = new TimeclockEventEditorTweakZoneFragment();
			} else if (EditorAddRemoveZonesFragment.this instanceof LevelEditorAddRemoveZonesFragment) {
				tweakZoneFragment = new LevelEditorTweakZoneFragment();
			}

			BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance()
					.getCurrentUIHost();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Replaces the whole builder container of the current UI host and adds the change to
			// the back stack, so Back returns to this zone list.
			ft.replace(uiHost.getFragmentContainerID(), tweakZoneFragment);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}
}
