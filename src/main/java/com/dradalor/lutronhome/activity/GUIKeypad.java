/*
 * Presents the keypads of one device group as swipeable ViewPager pages, with one page per keypad
 * column. Setup resolves the group from saved state or GUIManager's last state object. It then
 * gathers keypads plus integration-button devices, sums their columns into the page count and
 * picks a start page. Each page change is written back to GUIManager as the last state object and
 * selected page, and that state drives the favorite icon. Outside demo mode, a
 * TelnetReconnectHelper and a disconnect-receiver registration track the connection from onCreate
 * until onDestroy.
 */
package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhomeplus.R;

import java.util.Set;

public class GUIKeypad extends GUIHandsetActivity implements TelnetDisconnectReceiver {
    /**
     * Index of the visible page: clamped in onCreateOverridden, updated on every swipe, and
     * compared against the favorite page number.
     */
    private int mCurrentPage = 0;
    /**
     * Fixed at 0, so the first device in mKeypads supplies the title, the last state object, the
     * tweak check and the integration-button check.
     */
    private final int mSelectedDeviceIndex = 0;
    private DevicePageHelper mPageHelper;
    private DradalorPagerAdapter mPagerAdapter;
    private DevicesList mKeypads;
    private DeviceGroup mDeviceGroup;
    /**
     * Total pages, the sum of column counts over all devices in mKeypads.
     */
    private int mPageCount;
    /**
     * Stays null in demo mode because it is only created when demo mode is off.
     */
    private TelnetReconnectHelper mTelnetHelper;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_keypad);

        setupDrawer();
        showUpNav();

        if (!GUIManager.getInstance().isDemoMode()) {
            // Runs when the reconnect helper posts a message; it does nothing once the activity is
            // finishing, and it clears earlier popups before showing the no-connection popup or
            // refreshing LEDs.
            Handler h = new DradalorHandler<GUIKeypad>(this) {
                @Override
                public void handleMsg(Message msg) {
                    if (!getTarget().isFinishing()) {
                        mTelnetHelper.dismissPopups();
                        if (!mTelnetHelper.connected()) {
                            mTelnetHelper.showNoTelnetConnectionPopup();
                        } else {
                            mPageHelper.queryLEDs();
                        }
                    }
                }
            };

            mTelnetHelper = new TelnetReconnectHelper(this, h);
            // Registers telnetDisconnected as a callback; onDestroy removes the registration.
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        ViewPager middleLayout = (ViewPager) findViewById(R.id.keypad_viewpager);
        mPageHelper = new DevicePageHelper(this);

        // The key matches the one written in onSaveInstanceState, so a recreated activity reloads
        // the same group by its full path.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("com.dradalor.lutronhome.saveddevicegroup"))) {
            String savedDeviceGroupName = savedInstanceState.getString("com.dradalor.lutronhome.saveddevicegroup");
            mDeviceGroup = GUIManager.getInstance().getDeviceGroupByFullPath(savedDeviceGroupName);
        } else if (GUIManager.getInstance().getLastStateObject() instanceof DeviceGroup) {
            mDeviceGroup = (DeviceGroup) GUIManager.getInstance().getLastStateObject();
        }
        // Integration-button devices are appended after the keypads, so their pages come last;
        // with no devices at all setup stops here and mPagerAdapter stays null, which
        // onResumeOverridden checks for.
        mKeypads = KeypadControlHelper.getTheKeypads(mDeviceGroup);
        mKeypads.addAll(KeypadControlHelper.getIntegrationButtonDevice(mDeviceGroup));
        if (mKeypads.size() == 0) {
            return;
        }

        mPageCount = 0;
        // Example: keypads with 2 and 1 columns give mPageCount 3.
        for (Device d : mKeypads) {
            mPageCount += KeypadControlHelper.getNumberOfColumns(d);
        }

        // Only the first device is checked, so a group led by an integration-button device is sent
        // back to the area menu unless the preference is on and there are pages.
        if (isIntegrationButtonsDevice()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showIntegrationButtonVal = prefs.getBoolean("com.dradalor.lutronhome.show_integration_buttons",
                    false);

            // Fall back to the area menu when integration buttons are hidden or there are no pages.
            if (!showIntegrationButtonVal || mPageCount == 0) {
                navigateToAreaMenu();
            }
        }

        mPagerAdapter = new DradalorPagerAdapter(mPageHelper);
        middleLayout.setAdapter(mPagerAdapter);

        mPageHelper.setDevices(mKeypads);
        mPagerAdapter.setCount(mPageCount);
        if (getActionBar() != null) {
            getActionBar().setTitle(KeypadControlHelper.getDeviceNameText(mKeypads.get(mSelectedDeviceIndex)));
        }

        // Caps the requested page at the last page: a request of 5 with 3 pages gives min(5, 2) =
        // 2, and with 0 pages the cap is max(0, -1) = 0.
        mCurrentPage = Math.min(getCurrentPageNumber(), Math.max(0, mPageCount - 1));

        // page number position indicator
        LinearLayout pageNumberHolder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
        // Dots are drawn for the starting page; later swipes update them through PageChangeHelper.
        GUIHelper.addPageNumberDots(mPageCount, mCurrentPage, pageNumberHolder);
        middleLayout.setOnPageChangeListener(new PageChangeHelper());
        middleLayout.setCurrentItem(mCurrentPage);
    }

    /**
     * True as soon as any device asks for its last column, which makes the default start page the
     * final one.
     */
    private boolean shouldShowLastColumn() {
        boolean showLastColumn = false;
        for (Device device : mKeypads) {
            if (device.shouldShowLastColumn()) {
                showLastColumn = true;
                break;
            }
        }
        return showLastColumn;
    }

    private boolean isIntegrationButtonsDevice() {
        return mKeypads.get(mSelectedDeviceIndex).isIntegrationButtonsDevice();
    }

    @Override
    protected void onDestroy() {
        // Clears GUIManager's level-editing flag as this screen is destroyed.
        GUIManager.getInstance().setLevelEditingState(false);
        if (mPageHelper != null) {
            mPageHelper.cleanup();
        }

        if (!GUIManager.getInstance().isDemoMode()) {
            // Unregisters first so no disconnect callback reaches the helper after its context is
            // cleared below.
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
    protected void onResumeOverridden() {
        super.onResumeOverridden();

        if (mPagerAdapter != null) {
            // Redraws the pages so changes made while paused are shown.
            mPagerAdapter.notifyDataSetChanged();
        }

        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
            mTelnetHelper.reconnectIfNeeded();
        }

        if (mKeypads != null && mKeypads.size() > 0) {
            // Re-records the current device and page as the last state whenever the screen comes
            // back.
            GUIManager.getInstance().setLastStateObject(mKeypads.get(mSelectedDeviceIndex), mCurrentPage);
        }

        GUIHelper.logFlurryEvent("navigation.guikeypad.loaded");
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper.dismissPopups();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!GUIManager.getInstance().isDemoMode()) {
            // Record use of the buttons pressed on this screen
            final Set<Button> usedButtons = mPageHelper.getUsedButtons();
            // Tracking runs on a new thread, not the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Button b : usedButtons) {
                        TrackableObjectManager.getInstance().trackObjectUse(b);
                    }
                }
            }).start();
        }
    }

    /**
     * Picks the start page in order of precedence. A pending selection in GUIManager wins and is
     * reset to -1 so it applies only once. Otherwise the intent extra (default 3) chooses: 2 loads
     * the favorite page, 1 loads the last-state page, and anything else gives the last page when
     * shouldShowLastColumn is true, else page 0. If the system is not loaded, the value stays at
     * the -1 read from GUIManager.
     */
    private int getCurrentPageNumber() {
        int keypadSelectedPage = GUIManager.getInstance().getKeypadSelectedPage();
        if (keypadSelectedPage != -1) {
            GUIManager.getInstance().setKeypadSelectedPage(-1);
        } else {
            int objectTypeToLoad = getIntent().getIntExtra(
                    "com.dradalor.lutronhome.typeofsavedobjecttoload", 3);
            if (objectTypeToLoad == 2) {
                try {
                    keypadSelectedPage = SystemManager.getInstance().getDefaultSystem().getFavoriteObjectPageNum();
                } catch (SystemNotLoadedException e) {
                    // do nothing.
                }
            } else if (objectTypeToLoad == 1) {
                try {
                    keypadSelectedPage = SystemManager.getInstance().getDefaultSystem().getLastStateObjectPageNum();
                } catch (SystemNotLoadedException e) {
                    // do nothing.
                }
            } else {
                if (shouldShowLastColumn()) {
                    keypadSelectedPage = mPageCount - 1;
                } else {
                    keypadSelectedPage = 0;
                }
            }
        }

        return keypadSelectedPage;
    }

    private void handleEditButtonVisibility() {
        // The edit item depends on the device's tweak rules, so it is re-evaluated after each page
        // change.
        if (mEditMenuItem != null) {
            mEditMenuItem.setVisible(isTweakingAllowed());
        }
    }

    /**
     * Keeps GUIManager, the page dots and the menu items in step with the page the user swipes to.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            // Storing the page lets a later launch of this screen resume on it through
            // getCurrentPageNumber.
            GUIManager.getInstance().setKeypadSelectedPage(position);
            GUIManager.getInstance().setLastStateObject((DradalorDomainObject) mKeypads.get(mSelectedDeviceIndex), position);

            LinearLayout pageNumberHolder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
            GUIHelper.configureUIPageNumberIndicator(position, pageNumberHolder);
            // The favorite icon compares mCurrentPage, so it must be refreshed after mCurrentPage
            // is updated above.
            setupFavoriteMenuItem();
            handleEditButtonVisibility();
        }
    }

    @Override
    public void telnetDisconnected() {
        // Ignored while finishing or in demo mode, since the helper only exists outside demo mode.
        if (!isFinishing() && !GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper.handleDisconnect();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the group's full path is saved; onCreateOverridden looks the group up again by that
        // path.
        if (mDeviceGroup != null) {
            outState.putString("com.dradalor.lutronhome.saveddevicegroup", mDeviceGroup.getFullPath());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the area menu via navigateUp instead of the default back behavior.
        navigateUp();
    }

    /**
     * Same as navigateUp except that it also clears the pending keypad page, so the next keypad
     * screen does not start on this group's page.
     */
    private void navigateToAreaMenu() {
        // Navigate back to the area menu
        GUIManager.getInstance().setLastStateObject(mDeviceGroup.getParent());
        GUIManager.getInstance().setKeypadSelectedPage(-1);

        Intent intent = new Intent(GUIKeypad.this, GUIAreaMenu.class);
        // CLEAR_TOP with SINGLE_TOP reuses an area menu already on the back stack and drops the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        GUIActivityTransition.overridePendingTransitionLeft(GUIKeypad.this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // The favorite item is always shown here; setupFavoriteMenuItem decides its icon and
        // whether it is enabled.
        mFavoriteMenuItem.setVisible(true);

        if (isTweakingAllowed()) {
            mEditMenuItem
                    .setVisible(true)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returning false lets the menu click continue to the usual item
                            // handling after chevrons are toggled.
                            mPageHelper.toggleChevronVisibility();
                            return false;
                        }
                    });
        } else {
            mEditMenuItem.setVisible(false);
        }

        return ret;
    }

    /**
     * Editing is allowed for a homeowner keypad, or when tweaking is enabled system-wide and the
     * device itself is tweakable; an empty list gives false.
     */
    private boolean isTweakingAllowed() {
        Device deviceObj = null;

        if ((mKeypads != null) && (mKeypads.size() > 0)) {
            deviceObj = mKeypads.get(mSelectedDeviceIndex);
        }

        return (deviceObj != null) && (deviceObj.isHomeownerKeypad() ||
                (SystemManager.getInstance().isKeypadTweakableEnabled() && deviceObj.isDeviceTweakable()));
    }

    @Override
    public void navigateUp() {
        Log.d("GUIKeypad", "navigateUp called");
        // The parent group becomes the last state, so the area menu opens on the area that
        // contains this keypad group.
        GUIManager.getInstance().setLastStateObject(mDeviceGroup.getParent());

        Intent intent = new Intent(GUIKeypad.this, GUIAreaMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        GUIActivityTransition.overridePendingTransitionLeft(GUIKeypad.this);
        finish();
    }

    @Override
    protected void setupFavoriteMenuItem() {
        if (mFavoriteMenuItem != null) {
            // The stock icon is captured once so it can be restored after a highlighted icon has
            // replaced it.
            if (mOriginalFavoriteDrawable == null) {
                mOriginalFavoriteDrawable = mFavoriteMenuItem.getIcon();
            }

            // Highlights and disables the item only when the current object's full path equals the
            // favorite's and the favorite page is the visible page. Example: the favorite is this
            // group at page 1 while page 2 is shown, so the item stays enabled.
            if (GUIManager.getInstance().getLastStateObject() != null
                    && GUIManager.getInstance().getFavoriteObject() != null
                    && GUIManager.getInstance().getLastStateObject().getFullPath()
                    .equals(GUIManager.getInstance().getFavoriteObject().getFullPath())
                    && GUIManager.getInstance().getFavoriteObjectPageNum() == mCurrentPage) {
                mFavoriteMenuItem.setIcon(R.drawable.ic_action_favorite_hightlighted);
                mFavoriteMenuItem.setEnabled(false);
            } else {
                mFavoriteMenuItem.setEnabled(true);
                mFavoriteMenuItem.setIcon(mOriginalFavoriteDrawable);
                mFavoriteMenuItem
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                GUIHelper.makeGenericYesNoDialogWindow(GUIKeypad.this, getString(R.string.setnewfavoritescreen),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Saves the current object and page as the favorite,
                                                // then re-runs this method so the icon switches to
                                                // highlighted.
                                                GUIManager.getInstance().setFavoriteObject(GUIManager.getInstance().getLastStateObject(), mCurrentPage);
                                                setupFavoriteMenuItem();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                // Returning false leaves the click open to further menu handling
                                // after the dialog is shown.
                                return false;
                            }
                        });
            }
        }
    }
}
