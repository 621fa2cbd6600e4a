/*
 * Area list used while editing levels, with its contents and current area both read from
 * LevelEditingManager. The shown list holds the children required for mArea, with the whole home
 * area put first when mArea is the root and whole home is enabled. The drilling list is built from
 * the same children without that entry, and setting the current area writes straight back to
 * LevelEditingManager.
 */
package com.dradalor.lutronhome.tablet.fragment;

import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;

import java.util.ArrayList;

public class TweakingAreaListFragment extends AreaListFragment {
    
    @Override
    protected void fillAreaList() {
    	// fill list with filtered areas
    	AreaListHelper.refreshAreaList(mAreasList, 
    			LevelEditingManager.getInstance().getAllRequiredChildren(mArea));
    	
        // An empty result stays empty, so the whole home entry never appears on its own.
        if (mAreasList.size() == 0) {
            return;
        }
    	
    	// add the whole house area on top, if applicable
        if (!isRootArea(mArea) || !mIsWholeHomeEnabled) {
        	return;
        }
        
        // If the whole home area was never created, the failure is logged and the list keeps only
        // the child areas.
        try {
            mAreasList.add(0, WholeHomeHelper.getInstance().getWholeHomeArea());
        } catch (WholeHomeAreaNotCreatedException e) {
            DebugLog.getInstance().debugLog(getClass() + ": can't add whole home to area list");
            e.printStackTrace();
        }
    }

    @Override
    public DradalorDomainObject getCurrentArea() {
        return LevelEditingManager.getInstance().getCurrentArea();
    }

    @Override
    protected void setCurrentArea(Area area) {
        LevelEditingManager.getInstance().setCurrentArea(area);
    }

    @Override
    protected ArrayList<Area> getAreaListForDrilling() {
        // Built fresh on each call, so it never contains the whole home entry and leaves
        // mAreasList untouched.
        ArrayList<Area> list = new ArrayList<Area>();
        AreaListHelper.refreshAreaList(list, 
        		LevelEditingManager.getInstance().getAllRequiredChildren(mArea));
        return list;
    }
}
