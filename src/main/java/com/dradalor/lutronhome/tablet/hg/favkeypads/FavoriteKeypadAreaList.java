/*
 * Area list for the favorite keypad editor. Areas are filtered to those relevant to keypads
 * through AreaListHelper, and a whole-home entry can be placed first at the root. The current area
 * is kept in the FavoriteKeypadHelper singleton rather than in the fragment, so the detail
 * fragment and the editing screen read the same selection.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.AreaListDrawerLayout;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;

import java.util.ArrayList;

public class FavoriteKeypadAreaList extends AreaListFragment {

    public FavoriteKeypadAreaList() {
    	super();
    }

	/**
	 * Load area handles Keypads fragment
	 */
    @Override
    protected void fillAreaList() {
        // Refills mAreasList in place from the children of mArea.
        AreaListHelper.refreshAreaListForKeypads( mAreasList, 
                                                  mArea.getAreas() );
    
        // Whole home is added only when the filtered list is not empty, mArea is the root, and
        // whole home is enabled; index 0 puts it at the top.
        if( mAreasList.size() != 0 && isRootArea (mArea) && mIsWholeHomeEnabled == true ) {
            try {
                mAreasList.add( 0, WholeHomeHelper.getInstance().getWholeHomeArea() );
            } catch (WholeHomeAreaNotCreatedException e) {
                // If the whole-home area cannot be obtained, the list is kept without it.
                DebugLog.getInstance().debugLog( getClass() + ": can't add whole home to area list" );
                e.printStackTrace();
            }
        }    
        
    }

    @Override
    public DradalorDomainObject getCurrentArea() {
        // The selection lives in the shared singleton, not in this fragment.
        return FavoriteKeypadHelper.getInstance().getCurrentArea();        
    }
    
    @Override
    protected void setCurrentArea( Area area ) {
        FavoriteKeypadHelper.getInstance().setCurrentArea( area );        
    }
    
    @Override
    protected ArrayList<Area> getAreaListForDrilling()
    {
        // A new list is built, so drilling down leaves mAreasList untouched.
        ArrayList<Area> areasList = new ArrayList<Area>();
        AreaListHelper.refreshAreaListForKeypads( areasList, 
                                    				mArea.getAreas() );
        
        return areasList;
    }
    
    @Override
    public void createFilteredListDrawer(AreaListDrawerLayout ardl) {
	    // The keypad filter is set before the base class builds the drawer.
	    ardl.setListFilter(AreaListDrawerLayout.AreaListFilter.keypads);
	    super.createFilteredListDrawer(ardl);
    }
    
}
