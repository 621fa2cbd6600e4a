/*
 * Shows an editing row for each device or zone that the button being tweaked controls, and saves
 * or discards the edited levels. On create it sets up telnet reconnect handling (outside demo
 * mode), takes the shared tweaking strategy from StrategyStore, and registers itself as that
 * strategy's completion delegate. It then builds the header from the strategy's button. Each
 * resume rebuilds the rows from LevelEditingManager and may show a shared-programming warning.
 * Save is handed to the strategy, which reports back through onExecutionCompleted. Back, up and
 * the warning's Cancel all end in leaveLevelEdit, which stops tweaking before finishing.
 * mReceivers holds the row views so they can be removed from TelnetManager on each rebuild and on
 * destroy.
 */
package com.dradalor.lutronhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.widget.DeviceLevelEditingView;
import com.dradalor.lutronhome.widget.DimmableLevelEditingView;
import com.dradalor.lutronhome.widget.FanLevelEditingView;
import com.dradalor.lutronhome.widget.FanSwitchedLevelEditingView;
import com.dradalor.lutronhome.widget.HorizontalSheerLevelEditingView;
import com.dradalor.lutronhome.widget.ShadeLevelEditingView;
import com.dradalor.lutronhome.widget.SwitchedLevelEditingView;
import com.dradalor.lutronhome.widget.VenetianLevelEditingView;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

public class GUILevelEditor extends GUIHandsetActivity implements TelnetDisconnectReceiver,
        TweakingStrategy.LevelEditingCompleteListener {

    /**
     * Set only in configureUIHeader. It is the family of the Device that owns the tweaked button,
     * otherwise UNKNOWN. It is passed to every row view and picks the header colour, so it must be
     * set before addViewsToList runs.
     */
    private DeviceFamily mDeviceFamily;

    /**
     * Every zone row view is kept here, but device rows are not. This lets all of them be removed
     * as zone-update receivers; within this class only the Venetian and horizontal-sheer rows are
     * explicitly added to TelnetManager.
     */
    private final ArrayList<ZoneUpdateReceiver> mReceivers = new ArrayList<ZoneUpdateReceiver>();
    private LinearLayout mDevicesLayout;
    /**
     * Stays null in demo mode, so uses are guarded either by a null check or by the demo-mode
     * test.
     */
    private TelnetReconnectHelper mTelnetHelper;
    /**
     * The shared instance from StrategyStore. It supplies the button being tweaked and performs
     * save.
     */
    private TweakingStrategy mTweakingStrategy;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_level_editor);
        setupDrawer();
        showUpNav();

        // In demo mode there is no telnet connection to watch, so neither the helper nor the
        // disconnect receiver is set up.
        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        mTweakingStrategy = (TweakingStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        // Makes this activity the strategy's LevelEditingCompleteListener, so a finished save
        // calls onExecutionCompleted here.
        mTweakingStrategy.configureDelegate(this);

        // Must follow the strategy assignment, because the header reads the strategy's button and
        // sets mDeviceFamily, which the rows built in onResume need.
        configureUIHeader();
        mDevicesLayout = (LinearLayout) findViewById(R.id.devices_list);
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        if (!GUIManager.getInstance().isDemoMode()) {
            if (mTelnetHelper != null) {
                mTelnetHelper.reconnectIfNeeded();
                mTelnetHelper.checkIfXmlIsOutOfDate(this);
            }
        }
        // The device list is rebuilt on every resume, so the previous rows and their receivers
        // are removed first.
        List<ZonePresetAssignmentHolder> zonePresetAssignmentList = LevelEditingManager
                .getInstance().getDevicesControlledByButton(
                        mTweakingStrategy.getButtonForTweaking());
        mDevicesLayout.removeAllViews();
        for (ZoneUpdateReceiver zup : mReceivers) {
            TelnetManager.getInstance().removeZoneUpdateReceiver(zup);
        }
        mReceivers.clear();
        addViewsToList(mDevicesLayout, zonePresetAssignmentList);
        // The list is passed on unchanged, so the check covers the same holders that were just
        // turned into rows.
        final boolean showSpecialSpWarning = LevelEditingManager.getInstance()
                .cannotBuildDueToSpecialProgramming(zonePresetAssignmentList);
        if (showSpecialSpWarning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.shared_scene_usage_editing_warning);

            // Not cancelable, so back or an outside tap cannot dismiss it. The user must choose
            // Cancel, which leaves level editing, or OK, which stays in the editor.
            builder.setCancelable(false);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    leaveLevelEdit();
                }

            });

            builder.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // no op
                }

            });

            AlertDialog dlg = builder.create();
            dlg.show();
        }

        // FLURRY
        GUIHelper.logFlurryEvent("navigation.guileveleditor.loaded");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);

            if (mTelnetHelper != null) {
                mTelnetHelper.dismissPopups();
                mTelnetHelper.stopMonitoringConnection();
                mTelnetHelper.nullOutContext();
            }
        }

        for (ZoneUpdateReceiver zup : mReceivers) {
            TelnetManager.getInstance().removeZoneUpdateReceiver(zup);
        }
        mReceivers.clear();
    }

    /**
     * The title is the button's engraving. A missing button, a null engraving, or one that trims
     * to empty (for example "  ") falls back to the default editor name.
     */
    private void configureUIHeader() {
        String buttonName = "";
        Button button = this.mTweakingStrategy.getButtonForTweaking();
        if (button != null) {
            buttonName = button.getEngraving();
        }

        if (buttonName == null || "".equals(buttonName.trim())) {
            buttonName = getString(R.string.default_level_editor_name);
        }

        if (getActionBar() != null) {
            getActionBar().setTitle(buttonName);
        }

        // Defaults to UNKNOWN when there is no button or its parent is not a Device, which gives
        // the black header.
        mDeviceFamily = DeviceFamily.UNKNOWN;
        if (button != null) {
            if (button.getParent() instanceof Device) {
                mDeviceFamily = ((Device) button.getParent()).getDeviceFamily();
            }
        }

        // set the header background
        getActionBar().setBackgroundDrawable(
                getResources().getDrawable(getHeaderBackgroundResource(mDeviceFamily)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // (Save)
        mSaveMenuItem.setVisible(true).setOnMenuItemClickListener(new
                MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mTweakingStrategy.save();
                return true;
            }

        });
        return true; // We changed menu items
    }

    /**
     * Maps a device family to a header colour: tabletop families give red, keypad-style families
     * blue, TIMECLOCK purple, QSG orange, PICOCONTROL teal. Any other family, including UNKNOWN,
     * gives black.
     */
    private int getHeaderBackgroundResource(DeviceFamily df) {
        int resourceID;
        switch (df) {
            case TABLETOPSEETOUCH:
            case HWI_TABLETOP:
                resourceID = R.drawable.footer_header_red_background;
                break;

            case SIGNATURE_SERIES:
            case ARCHITRAVE:
            case LEGACY_ARCHITRAVE:
            case LARGE_BUTTON:
            case WEBONLY:
            case BANG_AND_OLUFSEN:
            case LEGACY_BANG_AND_OLUFSEN:
            case EUROPEAN:
            case WALLSEETOUCH:
            case LEGACY_WALLSEETOUCH:
            case HWI_SEETOUCH:
            case ARCHITECTUAL_SLIM_BUTTON:
            case DESIGNER_SLIM_BUTTON:
            case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
            case INTERNATIONALSEETOUCH:
            case LEGACY_INTERNATIONALSEETOUCH:
            case PALLADIOM:
                resourceID = R.drawable.footer_header_blue_background;
                break;

            case TIMECLOCK:
                resourceID = R.drawable.footer_header_purple_background;
                break;

            case QSG:
                resourceID = R.drawable.footer_header_orange_background;
                break;

            case PICOCONTROL:
                resourceID = R.drawable.footer_header_teal_background;
                break;

            default:
                resourceID = R.drawable.footer_header_black_background;
                break;
        }
        return resourceID;

    }

    /**
     * Uses similar family groups to choose a button selector. The INTERNATIONALSEETOUCH families,
     * which get a blue header above, fall to the default keypad_edit_normal here.
     */
    private int getHeaderEditButtonResource(DeviceFamily df) {
        int resourceID;
        switch (df) {
            case TABLETOPSEETOUCH:
            case HWI_TABLETOP:
                resourceID = R.drawable.tabletop_button_selector;
                break;
            case WALLSEETOUCH:
            case LEGACY_WALLSEETOUCH:
            case HWI_SEETOUCH:
            case ARCHITECTUAL_SLIM_BUTTON:
            case DESIGNER_SLIM_BUTTON:
            case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
            case SIGNATURE_SERIES:
            case ARCHITRAVE:
            case LEGACY_ARCHITRAVE:
            case LARGE_BUTTON:
            case WEBONLY:
            case BANG_AND_OLUFSEN:
            case LEGACY_BANG_AND_OLUFSEN:
            case EUROPEAN:
            case PALLADIOM:
                resourceID = R.drawable.keypad_button_selector;
                break;
            case QSG:
                resourceID = R.drawable.grafikeye_button_selector;
                break;
            case PICOCONTROL:
                resourceID = R.drawable.pico_button_selector;
                break;
            case TIMECLOCK:
                resourceID = R.drawable.header_button_purple_selector;
                break;
            default:
                resourceID = R.drawable.keypad_edit_normal;
                break;
        }
        return resourceID;
    }

    /**
     * Common exit path for back, up, the warning's Cancel, and a save that needs no resync. It
     * stops tweaking on the strategy stored under TWEAKING_CONTROL and then finishes with the
     * bottom transition.
     */
    private void leaveLevelEdit() {
        //checks if it came from DeviceGroupLevelEditor or zone actual and set Level editing state
        //back to true
        if (GUIManager.getInstance().getLastStateObject().
                getObjectType() == DradalorObjectType.DeviceGroup) {
            // When the editor was reached from a device group, level editing is switched back on,
            // so that screen is still in editing mode on return.
            GUIManager.getInstance().setLevelEditingState(true);
        }
        TweakingStrategy ts = (TweakingStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        ts.stopTweaking();

        finish();
        GUIActivityTransition.overridePendingTransitionBottom(this);
    }

    /**
     * Adds one row per holder, chosen first by object type and then by the zone's UI type. A zone
     * whose UI type matches none of the listed types gets no row. A separator is still added after
     * every holder, so an unmatched zone leaves a lone separator.
     */
    private void addViewsToList(LinearLayout devicesLayout,
            List<ZonePresetAssignmentHolder> zonePAHolderList) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (ZonePresetAssignmentHolder holder : zonePAHolderList) {
            DradalorDomainObject dradalorDomainObject = holder.getDradalorDO();
            if (dradalorDomainObject.getObjectType() == DradalorObjectType.Device) {
                // Device rows are filled through setValueOnView instead of the constructor and are
                // not kept in mReceivers.
                DeviceLevelEditingView deleView = new DeviceLevelEditingView(this.getBaseContext());
                deleView.setValueOnView(holder, mDeviceFamily);
                devicesLayout.addView(deleView);

            } else if (dradalorDomainObject.getObjectType() == DradalorObjectType.Zone) {
                Zone currentZone = (Zone) holder.getDradalorDO();

                if (currentZone.getUIType() == DradalorConstant.UiTypes.SWITCHED
                        || currentZone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED) {
                    SwitchedLevelEditingView vslv = new SwitchedLevelEditingView(
                            this.getBaseContext(), holder, mDeviceFamily);
                    devicesLayout.addView(vslv);
                    mReceivers.add(vslv);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {

                    FanSwitchedLevelEditingView vslv = new FanSwitchedLevelEditingView(
                            this.getBaseContext(), holder, mDeviceFamily);
                    devicesLayout.addView(vslv);
                    mReceivers.add(vslv);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {

                    VenetianLevelEditingView vlev = new VenetianLevelEditingView(
                            getBaseContext(), holder, mDeviceFamily);
                    TelnetManager.getInstance().addZoneUpdateReceiver(vlev);
                    devicesLayout.addView(vlev);
                    mReceivers.add(vlev);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER) {

                    // HorizontalSheerLevelEditingView is held as a VenetianLevelEditingView and is
                    // registered and tracked the same way as a Venetian row.
                    VenetianLevelEditingView hsv = new HorizontalSheerLevelEditingView(
                            getBaseContext(), holder, mDeviceFamily);
                    TelnetManager.getInstance().addZoneUpdateReceiver(hsv);
                    devicesLayout.addView(hsv);
                    mReceivers.add(hsv);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.DIMMED) {

                    DimmableLevelEditingView dlev = new DimmableLevelEditingView(
                            getBaseContext(), holder, mDeviceFamily);
                    devicesLayout.addView(dlev);
                    mReceivers.add(dlev);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.SHADE) {

                    ShadeLevelEditingView slev = new ShadeLevelEditingView(getBaseContext(),
                            holder, mDeviceFamily);
                    devicesLayout.addView(slev);
                    mReceivers.add(slev);
                } else if (currentZone.getUIType() == DradalorConstant.UiTypes.FAN) {

                    FanLevelEditingView fanlev = new FanLevelEditingView(getBaseContext(),
                            holder, mDeviceFamily);
                    devicesLayout.addView(fanlev);
                    mReceivers.add(fanlev);
                }
            }

            // add separator view.
            View separatorView = layoutInflater
                    .inflate(R.layout.layout_horizontal_separator, null);
            devicesLayout.addView(separatorView);
        }
    }

    @Override
    public void onBackPressed() {
        leaveLevelEdit();
    }

    @Override
    public void telnetDisconnected() {
        if (!this.isFinishing()) {
            if (!GUIManager.getInstance().isDemoMode()) {
                mTelnetHelper.handleDisconnect();
            }
        }
    }

    @Override
    public void onExecutionCompleted(boolean isInterimXMLDownloadReq) {
        if (isInterimXMLDownloadReq) {
            TelnetReconnectHelper.showResyncDialog(this);
        } else {
            leaveLevelEdit();
        }
    }

    /**
     * Static class, so it holds the activity only through DradalorHandler's target. After a
     * reconnect attempt it clears popups and shows the no-connection popup if telnet is still
     * down.
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<GUILevelEditor> {
        public TelnetReconnectionHandler(GUILevelEditor target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            if (!getTarget().isFinishing()) {
                getTarget().mTelnetHelper.dismissPopups();
                if (!getTarget().mTelnetHelper.connected()) {
                    getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
                }
            }
        }
    }

    @Override
    public void navigateUp() {
        leaveLevelEdit();
    }
}
