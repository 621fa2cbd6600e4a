/*
 * Area list fragment for favorite adjustments that lists only the descendant areas holding lights
 * or shades. fillAreaList refreshes mAreasList from those areas and, at the root with whole home
 * enabled, puts the whole-home area first. Drilling uses the same descendant list but leaves out
 * whole home. The selected area is stored by setCurrentArea and returned by getCurrentArea, and
 * the drawer is filtered to zones.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.AreaListDrawerLayout;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;

import java.util.ArrayList;

public class FavAdjustmentsAreaListFragment extends AreaListFragment {
	/**
	 * The area last passed to setCurrentArea; it is null until then.
	 */
	private Area mCurrentArea;
    
	@Override
	protected void fillAreaList() {
		AreaListHelper.refreshAreaList(mAreasList, AreaListHelper.getDescendantLightShadeAreas(mArea));
		
		// Whole home is added only when at least one area was found, so an empty list stays empty.
		if (mAreasList.size() != 0) { 
			if (isRootArea(mArea) && mIsWholeHomeEnabled) {
				try {
					// Inserted at index 0 so it is listed first; if it cannot be obtained, the
					// list stays without it.
					mAreasList.add(0, WholeHomeHelper.getInstance().getWholeHomeArea());
				} catch (WholeHomeAreaNotCreatedException wholeHomeException) {
					DebugLog.getInstance().debugLog(getClass() + ": can't add whole home to area list");
				}
			}
		}
	}

	@Override
	protected void setCurrentArea(Area area) {
		mCurrentArea = area;
	}

	@Override
	public DradalorDomainObject getCurrentArea() {
		return mCurrentArea;
	}
	@Override
	protected ArrayList<Area> getAreaListForDrilling() {
		// Build a list of the descendant light/shade areas
		ArrayList<Area> areaList = new ArrayList<Area>();
		// A fresh list is built on each call and never includes the whole-home area.
		AreaListHelper.refreshAreaList(areaList, AreaListHelper.getDescendantLightShadeAreas(mArea));
		return areaList;
	}

	@Override
	public void createFilteredListDrawer(AreaListDrawerLayout areaListDrawerLayout){
		// The zones filter is set before the base class builds the drawer.
		areaListDrawerLayout.setListFilter(AreaListDrawerLayout.AreaListFilter.zones); 
		super.createFilteredListDrawer(areaListDrawerLayout);
	}
	
}
