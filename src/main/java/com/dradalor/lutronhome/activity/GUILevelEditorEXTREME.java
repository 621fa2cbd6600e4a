/*
 * Hosts a builder editor whose screens are fragments in editor_frame, and acts as BuilderManager's
 * UI host. Fragments drive the header through setupHeaderForMode and setHeaderText. The stored
 * mode and listener then decide, in onPrepareOptionsMenu, which menu items appear. On resume the
 * activity backs out if BuilderManager has no current button; otherwise it records that button as
 * the last state object and checks the telnet connection. Cancel confirms first when the builder
 * session has pending changes, then cancels the session and finishes.
 */
package com.dradalor.lutronhome.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class GUILevelEditorEXTREME extends GUIHandsetActivity implements TelnetDisconnectReceiver,
        BuilderConstant.BuilderUiHost {

    /**
     * Null until the first setupHeaderForMode call. While it is null the menu shows none of the
     * four managed items.
     */
    private BuilderConstant.BuilderUiMode bmode;
    /**
     * The save action for the current mode, supplied by setupHeaderForMode and run when Save is
     * tapped.
     */
    private BuilderConstant.BuilderClickListener blistener;
    private TelnetReconnectHelper mTelnetHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        if (!GUIManager.getInstance().isDemoMode()) {
            // Not created in demo mode. onPause and telnetDisconnected rely on the demo-mode test
            // instead of a null check.
            mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        // Registers this activity as BuilderManager's current host so builder code can reach it
        // through the BuilderUiHost methods.
        BuilderManager.getInstance().setCurrentUIHost(this);

        setContentView(R.layout.layout_level_editor_extreme);
        setupDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper.dismissPopups();
        }

    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();

        if (BuilderManager.getInstance().getCurrentButton() == null) {
            navigateUp();
        }
        else {
            GUIManager.getInstance().setLastStateObject(
                    BuilderManager.getInstance().getCurrentButton());
            GUIHelper.logFlurryEvent("navigation.guitimeclock.loaded");

            if (!GUIManager.getInstance().isDemoMode()) {
                if (mTelnetHelper != null) {
                    mTelnetHelper.reconnectIfNeeded();
                    mTelnetHelper.checkIfXmlIsOutOfDate(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (!GUIManager.getInstance().isDemoMode()) {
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
        if (!this.isFinishing()) {
            if (!GUIManager.getInstance().isDemoMode()) {
                mTelnetHelper.handleDisconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    public void setHeaderText(String txt) {
        if (getActionBar() != null) {
            getActionBar().setTitle(txt);
        }
    }

    // Run prior to showing the main menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides all four managed items first, so modes other than EditEvent end with none shown.
        // The method returns true only once a mode has been set.
        boolean done = false;
        super.onPrepareOptionsMenu(menu);

        mAddMenuItem.setVisible(false);
        mFavoriteMenuItem.setVisible(false);
        mCancelMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);

        if (bmode != null) {

            switch (bmode) {
                case EditEvent:
                    // (Cancel) (Save)
                    mCancelMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            GUILevelEditorEXTREME.this.onCancelPressed();

                            // Indicate we didn't handle this, someone else should
                            return false;
                        }

                    });

                    mSaveMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Delegates Save to whatever listener the current fragment passed to
                            // setupHeaderForMode.
                            GUILevelEditorEXTREME.this.blistener.doOnClick();

                            // Indicate we didn't handle this, someone else should
                            return false;
                        }

                    });

                    break;


                default:
                    break;
            }
            done = true;
        }

        // We changed menu items
        return done;
    }

    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                                   BuilderConstant.BuilderClickListener listener) {
        bmode = mode;
        blistener = listener;

        //Whenever header changed, the menu needs to be invalidated so onPrepareOptionsMenu will be triggered
        this.invalidateOptionsMenu();
        if(mode == BuilderConstant.BuilderUiMode.EventList) {
            this.showDrawerNav();
        } else {
            this.showUpNav();
        }
    }

    @Override
    public void navigateUp() {
        // This assumes the fragment in editor_frame is a DradalorFragment and that it is present. It
        // gets the first chance to consume back, and only after that is the back stack popped or
        // the activity finished.
        Fragment frag = getFragmentManager().findFragmentById(R.id.editor_frame);
        // let the fragment handle back first, then pop the back stack or finish
        if (!((DradalorFragment) frag).handleBack()) {
            // Reached only when the fragment did not consume back. With no back stack entries the
            // activity finishes; otherwise the top fragment transaction is popped.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                this.finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * With pending changes, the user must confirm before the session is cancelled and the activity
     * finished; the dialog's cancel button leaves everything as it was. Without pending changes
     * the session is cancelled and the activity finishes at once.
     */
    private void onCancelPressed() {
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            // build dialog
            GUIHelper.makeGenericOkCancelDialogWindow(
                    this,
                    this.getString(R.string.timeclock_event_editor_cancel_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuilderManager.getInstance().cancelSession();
                            GUILevelEditorEXTREME.this.finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // we do nothing.
                        }
                    }
            );
        } else {
            // no pending changes, so just finish up
            BuilderManager.getInstance().cancelSession();
            finish();
        }
    }

    @Override
    public String getActivityDrawerItemTag() {
        // Marks the events drawer item as belonging to this activity.
        return getString(R.string.drawer_item_events);
    }

    @Override
    public int getFragmentContainerID() {
        // The same container that navigateUp reads the current fragment from.
        return R.id.editor_frame;
    }

    private static class TelnetReconnectionHandler extends DradalorHandler<GUILevelEditorEXTREME> {
        public TelnetReconnectionHandler(GUILevelEditorEXTREME target) {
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
