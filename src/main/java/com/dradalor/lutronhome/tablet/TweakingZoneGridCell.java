/*
 * Builds one tweaking-screen grid cell for a single zone preset assignment. The zone is read from
 * the holder, and a layout and tweaking control helper are picked: shade groups get the preset
 * control, and other zones are chosen by UI type. The helper is then initialised with this view,
 * configured for the zone and given the holder. The base constructor gets a null mode so it skips
 * its own setup, and this class's setup runs once the holder is stored. Zone updates are passed on
 * to the helper, and the cell registers for them only while live editing is enabled.
 */
package com.dradalor.lutronhome.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * View for Tweaking screen Control Grid Cell
 */
@SuppressLint("ViewConstructor")
public class TweakingZoneGridCell extends ZoneGridCell implements
        ZoneUpdateReceiver {

    /**
     * The assignment this cell edits: setup reads its DO as the cell's Zone and hands the holder
     * itself to the helper as programming.
     */
    private final ZonePresetAssignmentHolder mHolder;

    public TweakingZoneGridCell(Context context,
            int CurrentPageNumber, ZonePresetAssignmentHolder holder) {
        // A null mode stops the base constructor from calling setup; because setup is overridden
        // here, calling it there would run before mHolder is assigned and the holder would still
        // be null.
        super(context, null, CurrentPageNumber);
        mHolder = holder;
        setup();
    }

    @Override
    protected void setup() {

        Zone zone = (Zone) mHolder.getDradalorDO();
            
        // Shade groups are tested before the UI type switch, so any ShadeGroup gets the preset
        // control layout whatever its UI type reports.
        if (zone instanceof ShadeGroup) {
            LayoutInflater.from(mContext).inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, this);
            mHelper = new TweakingShadeGroupPresetControlHelper();
        } else {
            switch (zone.getUIType()) {
                case MISC_SWITCHED:
                case SWITCHED:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_switched_zonecontrol_item, this);
                    
                    mHelper = new TweakingSwitchedZoneControlHelper();
                    break;
                case DIMMED:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_dimmed_zonecontrol_item, this);
                    mHelper = new TweakingDimmedZoneControlHelper();
                    break;
                // Horizontal sheer and venetian zones share the venetian layout and differ only in
                // the helper created.
                case HORIZONAL_SHEER:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_venetian_zonecontrol_item, this);
                    mHelper = new TweakingHorizontalSheerZoneControlHelper();
                    break;
                case VENETIAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_venetian_zonecontrol_item, this);
                    mHelper = new TweakingVenetianZoneControlHelper();
                    break;
                case SHADE:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_shade_zonecontrol_item, this);
                    mHelper = new TweakingShadeZoneControlHelper();
                    break;
                case FAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_fan_zonecontrol_item, this);
                    mHelper = new TweakingFanZoneControlHelper();
                    break;
                case SWITCHED_FAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_fan_switched_zonecontrol_item, this);
                    // A switched fan reuses the switched helper, with fan LED drawables set for
                    // its on and off states.
                    final TweakingSwitchedZoneControlHelper tmpHelper = new TweakingSwitchedZoneControlHelper();
                    tmpHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
                    mHelper = tmpHelper;
                    break;
                // Any other UI type leaves mHelper unset, and the check below then logs a handled
                // exception instead of configuring anything.
                default:
                    break;
            }
        }
        // init must come before configureUIForZone; the holder is handed over last through the
        // TweakingZoneControlHelper type, which every helper created above is cast to.
        if (mHelper != null) {
            mHelper.init(this);
            mHelper.configureUIForZone(zone);
            ((TweakingZoneControlHelper) mHelper).setProgramming(mHolder);
        } else {
            Crittercism.logHandledException(new Exception("ZoneControlHelper is not initialized. zone UIType=" + zone.getUIType() +
                    " ZoneLoadType=" + (zone != null ? zone.getOutputType() : null)));
        }

        // Unlike the base cell, which always registers, this cell is added to the telnet manager's
        // zone update receivers only while live editing is on.
        if (BuilderManager.getInstance().isLiveEditingEnabled()) {
             TelnetManager.getInstance().addZoneUpdateReceiver(this);
        }
    }

    /**
     * Defers to the base class when no helper was set for an unhandled UI type.
     */
    @Override
    public int integrationID() {
        // The base method tests the same field, so with no helper it returns -1.
        if (mHelper == null) {
            return super.integrationID();
        }
        return mHelper.getIntegrationId();
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        if (mHelper != null) {
            mHelper.zoneUpdateReceived(updatedZones);
        }
    }
}
