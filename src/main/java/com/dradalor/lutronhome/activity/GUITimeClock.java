/*
 * Hosts the time clock event list and its editors in editor_frame, and registers with
 * BuilderManager as the current UI host so fragments can set the header text and the action bar
 * mode. If the project has no time clocks it sends the user to GUIAreaMenu and finishes. Outside
 * demo mode it watches the telnet link, reconnecting and checking whether the XML is out of date
 * on resume. EventList mode shows the drawer, add and favorite items; EditEvent shows save and
 * cancel when tweaking is allowed. Back and up ask the current DradalorFragment to handle the
 * press first.
 */
package com.dradalor.lutronhome.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventsListFragment;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class GUITimeClock extends GUIHandsetActivity implements TelnetDisconnectReceiver,
        BuilderConstant.BuilderUiHost {

    /**
     * Supplied with the mode; the add item in EventList and the save item in EditEvent both call
     * its doOnClick.
     */
    private BuilderConstant.BuilderClickListener blistener;
    /**
     * Null until the first setupHeaderForMode call, and while null no mode-specific item is shown.
     */
    private BuilderConstant.BuilderUiMode bmode;

    private TelnetReconnectHelper mTelnetHelper;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper = new TelnetReconnectHelper(this,
                    new TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);

        }

        // Registered before the layout and the list fragment are created, so the host is already
        // set when those fragments start.
        BuilderManager.getInstance().setCurrentUIHost(this);
        setContentView(R.layout.layout_timeclock);
        setupDrawer();
        // The list is added, not inflated from the layout, so that it is rebuilt when an editor closes.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.editor_frame, new TimeclockEventsListFragment()).commit();
        }

        // Runs after the list fragment has been added. CLEAR_TOP with SINGLE_TOP brings an
        // existing GUIAreaMenu forward and closes the activities above it instead of stacking a
        // new one, and finish removes this screen.
        if (Project.getInstance().getNumberOfTimeClocks() == 0) {
            Intent intent = new Intent(this, GUIAreaMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the homeowner-editing preference changes which items may show; other keys are
        // ignored.
        if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            setVisibilityOfActionBarItems();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The helper exists outside demo mode, so popups are cleared before the activity leaves
        // the foreground.
        if (!GUIManager.getInstance().isDemoMode())
            mTelnetHelper.dismissPopups();
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // Records the current time clock as the last state object each time the screen resumes.
        GUIManager.getInstance().setLastStateObject(
                BuilderManager.getInstance().getCurrentTimeClock());

        GUIHelper.logFlurryEvent("navigation.guitimeclock.loaded");

        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
            mTelnetHelper.reconnectIfNeeded();
            mTelnetHelper.checkIfXmlIsOutOfDate(this);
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
        if (!isFinishing() && !GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper.handleDisconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and up share one path so that fragments can take the press first.
        navigateUp();
    }

    @Override
    public void setHeaderText(String headerText) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(headerText);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        setVisibilityOfActionBarItems();

        return true;
    }

    /**
     * Called from onPrepareOptionsMenu and after a preference change; every item is hidden first
     * and then shown according to bmode.
     */
    private void setVisibilityOfActionBarItems() {
        mAddMenuItem.setVisible(false);
        mFavoriteMenuItem.setVisible(false);
        mCancelMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);

        if (bmode != null) {
            switch (bmode) {
                case EventList:
                    // Add appears only when building is allowed and the current time clock's list
                    // is flattened; favorite shows in either case.
                    if (TimeclockHelper.isCurrentTimeclockBuildingAllowed()
                            && TimeclockHelper
                            .isFlattenedList(BuilderManager.getInstance()
                                    .getCurrentTimeClock())) {
                        mAddMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                blistener.doOnClick();
                                return false;
                            }
                        });
                    }
                    mFavoriteMenuItem.setVisible(true);
                    // Returning to the list drops any open builder session, and an XML update that
                    // was postponed is applied once the list is showing.
                    BuilderManager.getInstance().cancelSession();
                    if (TelnetReconnectHelper.getXMLUpdatePostponed()) {
                        reloadXML(null);
                    }
                    break;
                case EditEvent:
                    // Both cancel and save depend on tweaking being allowed; without it the editor
                    // has no save or cancel item.
                    if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                        mCancelMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                onCancelPressed();
                                return false;
                            }
                        });
                        mSaveMenuItem.setVisible(TimeclockHelper.isCurrentTimeclockTweakingAllowed()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                blistener.doOnClick();
                                return false;
                            }
                        });
                    }
                    break;
            }
        }
    }

    private void onCancelPressed() {
        // With pending changes an OK/Cancel dialog appears: OK cancels the builder session and
        // pops up to and including "editor fragment", and Cancel keeps editing. Without pending
        // changes it pops at once, without calling cancelSession.
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(this,
                    getString(R.string.timeclock_event_editor_cancel_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BuilderManager.getInstance().cancelSession();
                            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        } else {
            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                                   BuilderConstant.BuilderClickListener clickListener) {
        // Stored before invalidateOptionsMenu so the next menu prepare sees the new mode and
        // listener.
        bmode = mode;
        blistener = clickListener;
        invalidateOptionsMenu();
        if (mode == BuilderConstant.BuilderUiMode.EventList) {
            showDrawerNav();
        } else {
            showUpNav();
        }
    }

    @Override
    public void navigateUp() {
        // Assumes the editor frame always holds a DradalorFragment; an empty frame would throw here.
        DradalorFragment currentFragment = (DradalorFragment) getFragmentManager()
                .findFragmentById(R.id.editor_frame);
        // handleBack returns true when the fragment used the press itself. Otherwise an empty back
        // stack finishes the activity and a non-empty one pops one entry.
        boolean backPressHandled = currentFragment.handleBack();

        if (!backPressHandled) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public String getActivityDrawerItemTag() {
        return getString(R.string.drawer_item_events);
    }

    @Override
    public int getFragmentContainerID() {
        // Fragments shown through this host are placed in editor_frame, the same frame that holds
        // the list.
        return R.id.editor_frame;
    }

    /**
     * Static, so it holds no implicit reference to the activity; on each message it clears popups
     * and, unless the activity is finishing, shows the no-connection popup while the link is down.
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<GUITimeClock>
    {
        public TelnetReconnectionHandler(GUITimeClock target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg)
        {
            if (!getTarget().isFinishing())
            {
                getTarget().mTelnetHelper.dismissPopups();
                if (!getTarget().mTelnetHelper.connected())
                {
                    getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
                }
            }
        }
    }
}
