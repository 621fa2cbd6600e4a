/*
 * Adapts the venetian helper for horizontal sheers. It caps tilt at 50 and picks the group
 * strategy for a ShadeGroup or the zone strategy otherwise. Zero-cross callbacks turn the tilt
 * raise and lower buttons on or off.
 */
package com.dradalor.lutronhome.common.zonehelper;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.ShadeGroup;

/**
 * Concrete implementation to configure Horizontal Sheer zone control
 *
 */
public class HorizontalSheerZoneControlHelper extends VenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {
	
	
	@Override
	protected void initHelper() {
		
		// Overrides the inherited tilt ceiling for this shade type.
		TILT_MAX = 50;
		
		if(mZone instanceof ShadeGroup) {
			mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.HORIZONTAL_SHEER_GROUP_CONTROL);
		} else {
			mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL);
		}
		
	}


	@Override
	public void handleZeroCross(final int range) {
		
		// 0 disables both tilt buttons and 1 enables them; any other value leaves them as they
		// are.
		if(range ==0){
			GUIHelper.disableButtons(tiltRaiseButton);
			GUIHelper.disableButtons(tiltLowerButton);
		}else if(range ==1){
			GUIHelper.enableButton(tiltRaiseButton);
			GUIHelper.enableButton(tiltLowerButton);
		}
		
	}


	@Override
	public void updateVenetianTilt(int tilt) {
		// In demo mode, a nonzero tilt first resets the zoneLevel bar to 0, then the parent
		// applies the tilt.
		if (GUIManager.getInstance().isDemoMode() && tilt != 0) {
			zoneLevel.setProgress(0);
		}
		super.updateVenetianTilt(tilt);
		
	}
	
	


}
