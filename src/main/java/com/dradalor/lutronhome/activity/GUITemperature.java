/*
 * Hosts the temperature screens in one frame, opening TemperatureMainFragment first and letting
 * fragments drive the action bar through setupHeaderForMode. Fragments pass a mode and listeners,
 * which are stored and applied when onPrepareOptionsMenu runs after invalidateOptionsMenu. Outside
 * demo mode the activity registers as a telnet disconnect receiver and owns a
 * TelnetReconnectHelper whose handler re-checks the link, and onDestroy undoes both. Back and up
 * navigation both go through handleScheduleExit while the schedule fragment is showing, so pending
 * ScheduleEditManager edits are confirmed before the "schedule fragment" back stack entry is
 * popped.
 */
package com.dradalor.lutronhome.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.fragments.temperature.TemperatureMainFragment;
import com.dradalor.lutronhome.fragments.temperature.TemperatureScheduleFragment;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

public class GUITemperature extends GUIHandsetActivity implements TelnetDisconnectReceiver
{

    /**
     * Mode from the last setupHeaderForMode call; while null, onPrepareOptionsMenu leaves all four
     * items hidden.
     */
    private HvacUiMode mCurrentMode;
    /**
     * Only index 0 is read: it is the schedule listener in TempControl and the save listener in
     * Schedule and EventSettings.
     */
    private MenuItem.OnMenuItemClickListener[] mListeners;
    /**
     * Created only outside demo mode, so every use is guarded by a demo-mode check or a null
     * check.
     */
    private TelnetReconnectHelper mTelnetHelper;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_temperature);
        setupDrawer();

        if(!GUIManager.getInstance().isDemoMode())
        {
            // The handler reaches this activity as its target and, on each message, clears popups
            // and shows the no-connection popup if the helper still reports no connection.
            mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        // After recreation the fragment manager restores the fragment already in the frame, so a
        // main fragment is added only when the frame is empty, which avoids stacking a second
        // copy.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.temperature_frame);

        if(currentFragment == null)
        {
            // instantiate the fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.temperature_frame, new TemperatureMainFragment());
            ft.commit();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Mirrors the setup in onCreateOverridden: the receiver is unregistered, then the helper's
        // popups, monitoring and context are released before the activity is destroyed.
        if(!GUIManager.getInstance().isDemoMode())
        {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
            if (mTelnetHelper != null)
            {
                mTelnetHelper.dismissPopups();
                mTelnetHelper.stopMonitoringConnection();
                mTelnetHelper.nullOutContext();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResumeOverridden()
    {
        super.onResumeOverridden();

        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null)
            mTelnetHelper.reconnectIfNeeded();

        GUIHelper.logFlurryEvent("navigation.guitemperature.loaded");
    }

    @Override
    public void telnetDisconnected()
    {
        // No reconnect popup is started for an activity that is already closing.
        if (!isFinishing() && !GUIManager.getInstance().isDemoMode())
        {
            mTelnetHelper.handleDisconnect();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaving the schedule editor must confirm unsaved edits; otherwise an empty back stack
        // lets the activity handle back itself, and a non-empty one pops one entry.
        if (getFragmentManager().findFragmentById(R.id.temperature_frame) instanceof TemperatureScheduleFragment)
        {
            handleScheduleExit();
        }
        else if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            super.onBackPressed();
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Reset on every prepare so that only the items for the current mode end up visible.
        mFavoriteMenuItem.setVisible(false);
        mScheduleMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);
        mCancelMenuItem.setVisible(false);

        if (mCurrentMode != null)
        {
            switch(mCurrentMode)
            {
                case TempControl:
                    mFavoriteMenuItem.setVisible(true);
                    // A missing array, an empty one or a single null entry all count as "no
                    // schedule": setupHeaderForMode(TempControl) gives length 0 and passing one
                    // null gives [null], and both hide the schedule item.
                    if (mListeners == null || mListeners.length == 0 || (mListeners.length == 1 && mListeners[0] == null))
                    {
                        mScheduleMenuItem.setVisible(false);
                    }
                    else
                    {
                        mScheduleMenuItem.setVisible(true);
                        mScheduleMenuItem.setOnMenuItemClickListener(mListeners[0]);
                    }                    
                    break;
                case Schedule:
                case EventSettings:
                    mSaveMenuItem.setVisible(true);
                    mSaveMenuItem.setOnMenuItemClickListener(mListeners[0]);
                    mCancelMenuItem.setVisible(true);
                    // Cancel runs the same exit path as back, so pending schedule edits are
                    // confirmed here too.
                    mCancelMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            handleScheduleExit();
                            return false;
                        }
                    });
                    break;
            }
        }

        return true;
    }

    /**
     * Called by the hosted fragments whenever they change screen, with the listeners that mode
     * expects.
     */
    public void setupHeaderForMode(HvacUiMode mode,
                                   MenuItem.OnMenuItemClickListener... listeners)
    {
        mCurrentMode = mode;
        mListeners = listeners;
        // Mode and listeners are stored first because invalidateOptionsMenu leads to
        // onPrepareOptionsMenu, which reads them.
        invalidateOptionsMenu();
        // TempControl is the top-level screen and keeps the drawer; the schedule and event modes
        // show up navigation instead.
        if(mode == HvacUiMode.TempControl)
        {
            showDrawerNav();
        }
        else
        {
            showUpNav();
        }
    }

    @Override
    public void navigateUp()
    {
        // Same routing as back, but outside the schedule editor it always pops, even when the back
        // stack is empty.
        if (getFragmentManager().findFragmentById(R.id.temperature_frame)
                instanceof TemperatureScheduleFragment)
        {
            handleScheduleExit();
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * With pending edits an OK/Cancel dialog appears: OK clears the edit state and pops every
     * entry up to and including "schedule fragment", and Cancel does nothing. Without pending
     * edits the same clean-up and pop happen at once.
     */
    private void handleScheduleExit()
    {
        if (ScheduleEditManager.getInstance().areTherePendingChanges())
        {
            GUIHelper.makeGenericOkCancelDialogWindow(this,
                    getString(R.string.timeclock_event_editor_cancel_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ScheduleEditManager.getInstance().cleanUp();
                            getFragmentManager().popBackStack("schedule fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {}
                    });
        }
        else
        {
            ScheduleEditManager.getInstance().cleanUp();
            getFragmentManager().popBackStack("schedule fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public enum HvacUiMode
    {
        TempControl,
        Schedule,
        EventSettings
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through getTarget.
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<GUITemperature>
    {
        public TelnetReconnectionHandler(GUITemperature target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg)
        {
            // Messages that arrive while the activity is finishing are ignored, so no popup is
            // shown on a closing screen.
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

    @Override
    public String getActivityDrawerItemTag()
    {
        return getString(R.string.drawer_item_temperature);
    }
}
