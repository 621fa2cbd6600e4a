/*
 * Shows the lights and shades of one area as checkable rows so the user can choose favorite zones.
 * onCreateView fetches the current favorites from GUIManager and creates an empty vertical
 * container. updateUI stores the area, sets the title and calls loadZones, which fills the
 * container with a header and one FavoriteZoneCell per zone. Each cell's click adds its zone to,
 * or removes it from, the shared mFavoriteZones list. saveFavoriteZone hands that list back to
 * GUIManager. updateUI must follow onCreateView, because loadZones needs mMasterView and
 * mFavoriteZones.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Master detail fragment will contain a list of all zones
 * 
 */
public class FavAdjustmentsDetailFragment extends DradalorFragment {


	/**
	 * Area whose zones are listed. It is null until updateUI receives an area, and setupHeader
	 * leaves the title alone while it is null.
	 */
	private Area mArea;
	/**
	 * Holds every segment header and zone cell; built once in onCreateView and emptied and
	 * refilled by each loadZones call.
	 */
	private LinearLayout mMasterView;
	private View mContentView;
	private View mParentLayout;
	/**
	 * Favorite zones fetched when the view is created; cells add and remove entries here, and
	 * saveFavoriteZone passes this same list to GUIManager.
	 */
	private ArrayList<DradalorDomainObject> mFavoriteZones;


	/**
	 * Empty constructor
	 */
	public FavAdjustmentsDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retval;

		// 'retval' is now the root ViewHierarchy for this fragment
		retval = inflater.inflate(R.layout.layout_adjustment_fragment, null);

		// parent holds the header and the zone list
		mParentLayout = retval;
		
		// 'get' UI elements
		mContentView = retval.findViewById(R.id.vertscrollview);

		// Fetched on each view creation; loadZones uses it to decide which rows start checked.
		mFavoriteZones = GUIManager.getInstance().getFavoriteZones();
		
		// The container is not part of the inflated layout; loadZones places it inside the scroll
		// view after filling it.
		mMasterView = new LinearLayout(getActivity());
		mMasterView.setOrientation(LinearLayout.VERTICAL);

		return retval;
	}

	@Override
	public void setupHeader() {
		// Set correct background
		ImageView iv = (ImageView) mParentLayout
				.findViewById(R.id.adjustments_fragment_web);
		// The header image is looked up by id, so a layout without it simply keeps its default
		// background.
		if (iv != null) {
			GUIHelper.setHeaderBackground(iv, "title_bar_black.svg");
		}

		if (mArea != null) {
			setTitle();
		}
	}

	private void setTitle() {
		TextView title = (TextView) mParentLayout
				.findViewById(R.id.adjustments_fragment_header_text);
		// The title shows the area's full path up to the root area.
		title.setText(mArea.getFullPathTillRootArea());
	}

	/**
	 * A null area changes nothing, so the previous title and rows stay on screen.
	 */
	public void updateUI(Area area) {
		mArea = area;

		if (mArea != null) {
			setTitle();

			loadZones();
		}
	}
	
	/***************************************************************************
	 * Load Zones
	 **************************************************************************/
	private RelativeLayout getSegmentHeader(boolean lightMode) {
		// Builds a header whose background image fills the header and whose text label sits on
		// top; lightMode picks both the light or shade drawable and the matching string.
		RelativeLayout retval = new RelativeLayout(getActivity());

		ImageView bg = new ImageView(getActivity());
		bg.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		if (lightMode) {
			bg.setBackgroundResource(R.drawable.fav_zone_light_header);
		} else {
			bg.setBackgroundResource(R.drawable.fav_zone_shade_header);
		}
		retval.addView(bg);

		TextView tv = new TextView(getActivity());
		tv.setPadding(40, 0, 0, 0);
		if (lightMode) {
			tv.setText(R.string.adjust_lights);
		} else {
			tv.setText(R.string.adjust_shades);
		}
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(20);
		retval.addView(tv);
		retval.setPadding(0, 10, 0, 10);

		return retval;
	}

	/**
	 * Adds a header followed by one cell per zone; each element of zones must be a
	 * DradalorDomainObject or the cast throws.
	 */
	private void addSegment(ArrayList<?> zones, boolean isLightMode) {
		RelativeLayout segmentHeader = getSegmentHeader(isLightMode);
		mMasterView.addView(segmentHeader);
		Iterator<?> iter = zones.iterator();
		while (iter.hasNext()) {
			DradalorDomainObject dradalorDO = (DradalorDomainObject) iter.next();
			// contains compares with equals, so a zone starts checked when an equal object is
			// already in the favorites list.
			boolean isChecked = mFavoriteZones.contains(dradalorDO);
			FavoriteZoneCell fav_cell = new FavoriteZoneCell(getActivity(), 
			                                         dradalorDO, isChecked);
			mMasterView.addView(fav_cell);
		}
	}

	/**
	 * Rebuilds the rows for mArea; it returns early if the view was never created or the fragment
	 * is detached, and it finally swaps the filled container into the scroll view.
	 */
	private void loadZones() {

		if ((mContentView == null) || (getActivity() == null)) {
			return;
		}

		// Clearing first stops rows from the previously selected area from piling up under the new
		// ones.
		mMasterView.removeAllViews();

		// Create Lights
		if (mArea.getLights().size() != 0) {

			// A segment, including its header, is added only when the area has at least one zone
			// of that kind.
			addSegment(mArea.getLights(), true);
		}

		// Create Shades
		if (mArea.getShadeGroups().size() != 0) {

			// Shade groups win over single shades; for an area with 2 shade groups and 5 shades,
			// only the 2 group rows appear under the shade header.
			addSegment(mArea.getShadeGroups(), false);

		} else if (mArea.getShades().size() != 0) {

			addSegment(mArea.getShades(), false);
		}

		((ViewGroup) mContentView).removeAllViews();
		((ViewGroup) mContentView).addView(mMasterView);
	}
	
	
	public void saveFavoriteZone() {
		GUIManager.getInstance().setFavoriteZones(mFavoriteZones);
	}
	
	/***************************************************************************
	 * Inner Class for Zone
	 **************************************************************************/
	private class FavoriteZoneCell extends LinearLayout 
	                                        implements View.OnClickListener {

		/**
		 * The zone this row adds to or removes from the favorites.
		 */
		private final DradalorDomainObject mDoObject;
		
		/**
		 * Starts from whether the zone was already a favorite and flips on each click.
		 */
		private boolean mIsChecked;
		private ImageButton mCheckButton;

		public FavoriteZoneCell(Context context, DradalorDomainObject doObject,
                        	boolean isChecked) {
			super(context);
			mDoObject = doObject;
			mIsChecked = isChecked;
			
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_favzone_cell, this);
			// Both the whole row and, in initUI, the check button use this same listener, so
			// tapping either toggles the zone.
			this.setOnClickListener(this);

			// load in our views
			initUI();
		}

		/***************************************************************************
		 * Initialize UI
		 **************************************************************************/
		private void initUI() {
			// Find all the buttons
			mCheckButton = (ImageButton) findViewById(R.id.checked_button);
			mCheckButton.setOnClickListener(this);
			
			TextView tv = (TextView) findViewById(R.id.fav_zone_name);
			
			// Shows the starting check state before any click happens.
			GUIHelper.setButtonChecked(mCheckButton, mIsChecked);

			// Set Names
			tv.setText(mDoObject.getName());
		}
		

		@Override
		public void onClick(View v) {
			// Flips the state, redraws the check image, then updates the shared favorites list to
			// match.
			mIsChecked = !mIsChecked;
			
			GUIHelper.setButtonChecked(mCheckButton, mIsChecked);
			if (mIsChecked) {
				mFavoriteZones.add(mDoObject);
			} else {
				mFavoriteZones.remove(mDoObject);
			}
		}		
	}
}
