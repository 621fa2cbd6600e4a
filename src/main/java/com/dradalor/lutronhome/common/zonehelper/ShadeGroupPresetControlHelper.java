/*
 * Shows a shade group's preset scenes in a spinner and keeps the spinner and the level text in
 * step with the group's current scene. init binds the views and has to run before
 * configureUIForZone, which casts the zone to ShadeGroup, fills the spinner and may query the
 * current scene. Picking a scene sends it through the preset-control strategy. Status strings that
 * arrive in zoneUpdateReceived pass through a Handler message to the same strategy.
 * updateZoneLevel takes a scene number and selects the matching scene, and mZoneLevelValue holds
 * that number for the spinner listener to compare against.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeGroupPresetControlStrategy;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class ShadeGroupPresetControlHelper extends SecurityZoneControlHelper {

    protected ShadeGroup mShadeGroup;
    protected ShadeGroupPresetControlStrategy mZoneControlStrat;
    protected TextView zoneLabel;
    protected TextView roomLabel;
    private Spinner mPresetSelector;
    /**
     * Built with this helper as its target; each message's string is handed to the strategy's
     * handleGroupUpdate.
     */
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    @Override
    public void configureUIForZone(Zone zone) {
        mShadeGroup = (ShadeGroup) zone;
        super.configureUIForZone(zone);
        // The strategy is fetched on every configure; queryZoneLevel, the spinner listener and the
        // update handler all use it, so they need this call to have run first.
        mZoneControlStrat = (ShadeGroupPresetControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_PRESET_CONTROL);
        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }
        if (roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }
        if (mPresetSelector != null) {
            // The adapter lists the group's scenes in getScenes order, so a spinner position is
            // also an index into getScenes() when a selection arrives.
            ArrayAdapter<Scene> dataAdapter = new ArrayAdapter<Scene>(mView.getContext(),
                    android.R.layout.simple_spinner_item, mShadeGroup.getScenes());
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPresetSelector.setAdapter(dataAdapter);
            mPresetSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // A spinner reports its initial selection once it gets an adapter, so the first
                // callback is dropped and showing the list sends no scene command.
                private boolean skip = true;

                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
                    if (skip) {
                        skip = false;
                    } else if (mZoneLevelValue != mShadeGroup.getScenes().get(pos).getSceneNumber()) {
                        mZoneControlStrat.goToScene(ShadeGroupPresetControlHelper.this,
                                mShadeGroup.getScenes().get(pos).getSceneNumber());

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        initializeZoneMonitoring();
    }

    @Override
    public Zone getZone() {
        return mShadeGroup;
    }

    @Override
    public void updateZoneLevel(int sceneNumber) {
        // Negative numbers, including the -1 set by init, are stored as 0.
        mZoneLevelValue = sceneNumber < 0 ? 0 : sceneNumber;
        // A scene number that the group has no scene for leaves the selection and the text as
        // they are.
        Scene scene = mShadeGroup == null ? null : mShadeGroup.getSceneByNumber(mZoneLevelValue);
        if (mPresetSelector != null && scene != null) {
            // indexOf turns the scene back into a spinner position, since the adapter holds the
            // same list.
            mPresetSelector.setSelection(mShadeGroup.getScenes().indexOf(scene));
        }
        if (shouldShowZoneLevelText()) {
            if (scene != null) {
                postZoneLevelTextUpdate(scene.toString());
            }
        }
    }

    @Override
    protected void initializeZoneMonitoring() {
        // Queries only once a group is set and the mQuery flag inherited from the superclass is
        // on.
        if (mShadeGroup != null && mQuery) {
            queryZoneLevel();
        }
    }

    @Override
    public void init(View view) {
        // -1 means no scene is known yet.
        mZoneLevelValue = -1;
        mView = view;
        zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
        mPresetSelector = (Spinner) view.findViewById(R.id.shadegroup_presetcontrol_scene_selector);
        zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // The table maps integration ids to status strings; entries for other zones and empty
        // strings are ignored.
        if (mShadeGroup != null && updatedZones.containsKey(mShadeGroup.getIntegrationId())) {
            String actionAndLevel = updatedZones.get(mShadeGroup.getIntegrationId());
            if (!actionAndLevel.equals("")) {
                Message m = Message.obtain();
                m.obj = actionAndLevel;
                mZoneUpdateHandler.sendMessage(m);
            }
        }
    }

    @Override
    public int getIntegrationId() {
        // Needs mShadeGroup, so it throws a NullPointerException before configureUIForZone has
        // run.
        return mShadeGroup.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        mZoneControlStrat.groupPresetQuery(this);
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }

    private static class ZoneUpdateHandler extends DradalorHandler<ShadeGroupPresetControlHelper> {

        public ZoneUpdateHandler(ShadeGroupPresetControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            getTarget().mZoneControlStrat.handleGroupUpdate(getTarget(), msg);
        }
    }
}
