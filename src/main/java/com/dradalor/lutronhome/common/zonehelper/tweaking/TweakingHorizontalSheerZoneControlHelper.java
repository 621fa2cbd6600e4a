/*
 * Specializes the tweaking venetian control for horizontal sheers, treating level and tilt as
 * exclusive. When commands are not sent live, setting one resets the other to 0, and the tilt
 * buttons are enabled only while the level is 0.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.model.ShadeGroup;

public class TweakingHorizontalSheerZoneControlHelper extends TweakingVenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {

    @Override
    protected void initHelper() {
        // Tilt is limited to 50, and the strategy is picked by whether the zone is a shade group.
        TILT_MAX = 50;
        if (mZone instanceof ShadeGroup) {
            mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_GROUP_CONTROL);
        } else {
            mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL);
        }
    }

    @Override
    public void handleZeroCross(int range) {
        // Range values other than 0 and 1 leave the buttons as they are.
        if (range == 0) { // out-of-range
            // disable tilt control
            GUIHelper.disableButtons(tiltRaiseButton);
            GUIHelper.disableButtons(tiltLowerButton);
        } else if (range == 1) {
            GUIHelper.enableButton(tiltRaiseButton);
            GUIHelper.enableButton(tiltLowerButton);
        }
    }

    @Override
    public void updateZoneLevel(int intensity) {
        // When commands are not sent, level 0 re-enables tilt, while any other level disables tilt
        // and zeroes it; e.g. level 75 leaves tilt at 0 with its buttons off.
        if (!shouldSendProcCommands()) {
            if (intensity == 0)
                handleZeroCross(1);
            else {
                 handleZeroCross(0);
                 // The parent's method is called so this class's tilt override does not reset the
                 // level back to 0.
                 super.updateVenetianTilt(0);
            }
        }
        super.updateZoneLevel(intensity);
    }

    @Override
    public void updateVenetianTilt(int tilt) {
        if (!shouldSendProcCommands()) {
            handleZeroCross(1);
            // Setting a tilt zeroes the level through the parent, skipping this class's level
            // override.
            super.updateZoneLevel(0);
        }
        super.updateVenetianTilt(tilt);
    }
}
