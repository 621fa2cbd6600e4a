/*
 * Tweaking control for a shade group, where the control's value is a scene number rather than a
 * light level. setProgramming remembers the holder and loads the preset's number into the control
 * without reporting it. Each later change through updateZoneLevel goes to zoneChangedUpdate, which
 * writes the number into the builder's current assignment for the group being edited and sends the
 * strategy a copy carrying target id and number. There is no delay control. configureUIForZone
 * must run before changes are reported with a holder set, since it assigns mTweakingStrat.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

public class TweakingShadeGroupPresetControlHelper extends ShadeGroupPresetControlHelper implements TweakingZoneControlHelper {

    private boolean mShowTitles = true;

    private ZonePresetAssignmentHolder mHolder;
    private TweakingStrategy mTweakingStrat;

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        // Kept even when the object is not a shade group, so later changes are still reported
        // against this holder.
        mHolder = holder;
        DradalorDomainObject obj = holder.getDradalorDO();
        if (obj.getObjectType() == DradalorObjectType.ShadeGroup) {
            //populate
            PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
            // The preset's number, not its level, is loaded: for a shade group the control value
            // is the scene number. The superclass call avoids reporting this load as a change.
            super.updateZoneLevel(presetAssignmentObj.getNumber());
        }

    }

    @Override
    public void init(View view) {
        super.init(view);
        mQuery = CompatibilityManager.queryWhenTweaking();
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // Only hides the labels; it never shows them again.
        if (!mShowTitles) {
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }

        super.configureUIForZone(zone);
        mTweakingStrat = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

    }

    @Override
    public void updateZoneLevel(int sceneNumber) {
        super.updateZoneLevel(sceneNumber);
        zoneChangedUpdate();
    }

    private void zoneChangedUpdate() {
        // A reference comparison against this helper's shade group decides whether the builder's
        // current assignment is updated.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mShadeGroup) {
            PresetAssignment currentPa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (currentPa != null) {
                // The value is written as the number, matching how setProgramming reads it.
                currentPa.setNumber(mZoneLevelValue);
            }
        }

        if (mHolder != null) {
            PresetAssignment z = mHolder.getPresetAssignment();
            if (z != null) {
                // Create a new copy of z (for dirty checking) and set our values into it
                PresetAssignment dirty = new PresetAssignment(z.getParent(), z.getName());
                dirty.setTargetIntegrationId(z.getTargetIntegrationId());
                dirty.setNumber(mZoneLevelValue);

                mTweakingStrat.zoneChanged(dirty);
            }
        }
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        mQuery = shouldQuery;
    }

    public int getCurrentSceneNumber() {
        // The same value that zoneChangedUpdate writes as the assignment number.
        return mZoneLevelValue;
    }

    public void goToScene(int sceneNumber) {
        // Passes this helper to the zone control strategy together with the requested scene.
        mZoneControlStrat.goToScene(this, sceneNumber);
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands() {
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }

}
