/*
 * Tablet screen for editing favorite zones: an area list fragment beside the favorite-zone detail
 * fragment. createUI adds the area list fragment in code and looks up the detail fragment, which
 * the layout declares. Each area selection passes the list's current area to the detail fragment.
 * The Done button and the Back key both save the favorite zones, then finish with a bottom
 * transition.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.activity.DradalorLocalizedActivity;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * Starting activity for favoriteAdjust on tablet. Will host the favoriteAdjust
 * area list fragment along with the favoriteAdjust detail fragment.
 * 
 * This is to be implemented in a tablet.
 * 
 */
public class GUIFavAdjustmentTablet extends DradalorLocalizedActivity implements
		AreaListFragment.OnAreaSelectedListener {

	/**
	 * Area list created in createUI; onAreaSelected reads the selected area from it.
	 */
	private FavAdjustmentsAreaListFragment mAreaListFragment;
	/**
	 * Detail fragment found in the layout by id; it receives area updates and saves the favorites
	 * on leave.
	 */
	private FavAdjustmentsDetailFragment mDetailFragment;

	@Override
	public void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_edit_fav_adjustment);

		createUI();
	}

	private void createUI() {
		int areaContainerID;
		int detailContainterID;

		areaContainerID = R.id.arealist;
		detailContainterID = R.id.adjustment_detail_fragment;

		// Create the list fragment and add it as our sole content
		FragmentManager fm = getFragmentManager();
		mAreaListFragment = new FavAdjustmentsAreaListFragment();
		FragmentTransaction ft = fm.beginTransaction();
		// replace puts the new list fragment in the area container, dropping whatever fragment was
		// there.
		ft.replace(areaContainerID, mAreaListFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
		if (mAreaListFragment != null) {
			mAreaListFragment.setupHeader();
		}

		// obtain the detail fragment
		mDetailFragment = (FavAdjustmentsDetailFragment) getFragmentManager()
				.findFragmentById(detailContainterID);
		if (mDetailFragment != null) {
			mDetailFragment.setupHeader();
		}

		Button done = (Button) findViewById(R.id.favorite_adjust_header_button);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveAdjustmentEdit();

			}
		});
	}

	@Override
	public void onAreaSelected() {
		// Passes the list's current area, cast to Area, on to the detail fragment, which rebuilds
		// its rows.
		mDetailFragment.updateUI((Area) mAreaListFragment.getCurrentArea());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval;

		switch (keyCode) {

		// Back is handled here and returns true, so the default back handling does not run and the
		// favorites are saved first.
		case KeyEvent.KEYCODE_BACK:
			leaveAdjustmentEdit();
			retval = true;
			break;

		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}

		return retval;
	}

	public void leaveAdjustmentEdit() {
		// Saving comes before finish so the edited favorite list reaches GUIManager.
		mDetailFragment.saveFavoriteZone();
		finish();
		GUIActivityTransition.overridePendingTransitionBottom(this);
	}

}
