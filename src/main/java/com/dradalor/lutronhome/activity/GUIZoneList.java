/*
 * Lists the whole-home zones of one type, given by the "WholeHomeZoneType" intent extra as an
 * ordinal of DradalorConstant.WholeHomeZoneScreens. That type sets the action bar title and color,
 * the drawer item tag and a FavoriteScreen. The FavoriteScreen is recorded as GUIManager's last
 * state object on create and again on each resume. Outside demo mode a TelnetReconnectHelper is
 * created on create and the activity registers for disconnects. Resume then reconnects and checks
 * the XML, pause dismisses popups, and destroy unregisters and stops the helper.
 */
package com.dradalor.lutronhome.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.FavoriteScreen;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

/**
 * Screen listing the whole-home zones of one zone type
 */
public class GUIZoneList extends GUIHandsetActivity implements TelnetDisconnectReceiver {
    /**
     * Created only outside demo mode; each use sits behind a demo-mode check.
     */
    private TelnetReconnectHelper mTelnetHelper;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        setContentView(R.layout.layout_zonelist);
        configureUIHeader();
        setupDrawer();
        // The enum constant's name is passed as the FavoriteScreen's second argument; a missing
        // extra gives ordinal 0.
        GUIManager.getInstance().setLastStateObject(
                new FavoriteScreen(Project.getInstance(), DradalorConstant.WholeHomeZoneScreens.values()[getIntent().getExtras().getInt("WholeHomeZoneType")].toString()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!GUIManager.getInstance().isDemoMode()) {
            // onCreateOverridden creates the helper under this same demo-mode condition.
            mTelnetHelper.dismissPopups();
        }
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        DradalorConstant.WholeHomeZoneScreens type = DradalorConstant.WholeHomeZoneScreens.values()[getIntent().getExtras().getInt("WholeHomeZoneType")];
        // Re-recorded on each resume, so returning from another screen makes this screen the last
        // state object again.
        GUIManager.getInstance().setLastStateObject(new FavoriteScreen(Project.getInstance(), type.toString()));
        GUIHelper.logFlurryEvent("navigation.guizonelist.loaded");
        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
            mTelnetHelper.reconnectIfNeeded();
            // After reconnecting if needed, the helper is passed this activity to check whether
            // the XML is out of date.
            mTelnetHelper.checkIfXmlIsOutOfDate(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (!GUIManager.getInstance().isDemoMode()) {
            // The receiver is removed first so no disconnect reaches this activity while the
            // helper is stopped and its context dropped.
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
            if (mTelnetHelper != null) {
                mTelnetHelper.dismissPopups();
                mTelnetHelper.stopMonitoringConnection();
                mTelnetHelper.nullOutContext();
            }
        }
        super.onDestroy();
    }

    @Override
    public void telnetDisconnected() {
        if (!isFinishing()) {
            if (!GUIManager.getInstance().isDemoMode()) {
                mTelnetHelper.handleDisconnect();
            }
        }
    }

    /**
     * Sets the header title and background color for the zone type
     */
    private void configureUIHeader() {

        int headerTextRes, headerAndFooterBackgroundRes;

        // Shades map to purple, fans to dark blue and misc to teal; any other type, lights
        // included, gets the green lights header.
        int temp = getIntent().getExtras().getInt("WholeHomeZoneType");
        switch (DradalorConstant.WholeHomeZoneScreens.values()[temp]) {
            case shades:
                headerTextRes = R.string.adjust_shades;
                headerAndFooterBackgroundRes = R.drawable.footer_header_purple_background;
                break;
            case fans:
                headerTextRes = R.string.adjust_fans;
                headerAndFooterBackgroundRes = R.drawable.footer_header_dark_blue_background;
                break;
            case misc:
                headerTextRes = R.string.adjust_misc;
                headerAndFooterBackgroundRes = R.drawable.footer_header_teal_background;
                break;
            default:
                headerTextRes = R.string.adjust_lights;
                headerAndFooterBackgroundRes = R.drawable.footer_header_green_background;
                break;
        }
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(headerTextRes);
            bar.setBackgroundDrawable(getResources().getDrawable(headerAndFooterBackgroundRes));
        }
    }

    @Override
    public String getActivityDrawerItemTag() {
        // Same mapping as configureUIHeader, giving the drawer string for the current type;
        // unmatched types fall back to lights.
        int temp = getIntent().getExtras().getInt("WholeHomeZoneType");
        String string;
        switch (DradalorConstant.WholeHomeZoneScreens.values()[temp]) {
            case shades:
                string = getString(R.string.drawer_item_shades);
                break;
            case fans:
                string = getString(R.string.drawer_item_fans);
                break;
            case misc:
                string = getString(R.string.drawer_item_misc);
                break;
            default:
                string = getString(R.string.drawer_item_lights);
                break;
        }
        return string;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // The favorite item is made visible after the base class has built the menu.
        mFavoriteMenuItem.setVisible(true);
        return ret;
    }

    /**
     * The handler for handling the reconnections with telnet 
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<GUIZoneList> {

        public TelnetReconnectionHandler(GUIZoneList target) {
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
}
