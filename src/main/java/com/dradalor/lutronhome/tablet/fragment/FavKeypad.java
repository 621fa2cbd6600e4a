/*
 * Shows the Device currently chosen as favorite keypad in a swipeable ViewPager with page dots,
 * and wires up the edit button in the header. On each resume it reads the favorite object from
 * GUIManager. If that is a Device, refreshUI builds a DevicePageHelper holding only that device,
 * wraps it in a DradalorPagerAdapter and sizes the pager from the keypad's column count. The page
 * index and the keypad's full path are saved across recreation, so a restored screen reopens on
 * the same page while a newly chosen keypad opens on its last page. The pager helper is released
 * before each rebuild and in onDestroy.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEditingScreen;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhomeplus.R;

/**
 * Favorite Keypad Screen - Homeglance screen.
 */

public class FavKeypad extends DradalorFragment {

    /**
     * Stays set across resumes; a resume whose favorite object is not a Device keeps the previous
     * keypad and refreshes with it.
     */
    private Device mFavoriteKeypadObj = null;
    private View mParentView;
    private ViewPagerHelper mPagerHelper;
    private View mContentView;

    /**
     * Page shown in the pager, written by PageChangeHelper on each swipe and saved under
     * "User_Current_Page".
     */
    private int mCurrentSelectedPage = 0;
    /**
     * Full path of the keypad that mCurrentSelectedPage belongs to; refreshUI compares it with the
     * current keypad to tell whether the favorite has changed.
     */
    private String mCurrentDevicePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent so the layout root is returned as is; the categoryPages view
        // is later cast to ViewPager in refreshUI and setupDots.
        mParentView = inflater
                .inflate(R.layout.layout_home_glance_favoritekeypad, null);
        mContentView = mParentView.findViewById(R.id.categoryPages);

        // Restoring the path as well as the page lets refreshUI see the same keypad and keep the
        // saved page instead of jumping to the last one.
        if (savedInstanceState != null) {
            mCurrentSelectedPage = savedInstanceState.getInt("User_Current_Page");
            mCurrentDevicePath = savedInstanceState.getString("selected_device_path");
        }

        return mParentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("User_Current_Page", mCurrentSelectedPage);
        outState.putString("selected_device_path", mCurrentDevicePath);

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the header and corresponding buttons for the FavoriteKeypad
     */
    @Override
    public void setupHeader() {
        // Header views are looked up in the activity's layout rather than this fragment's, so each
        // lookup is null-checked before use.
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.favorite_keypad_web);
        if (imageView != null) {
            GUIHelper.setHeaderBackground(imageView, "favorite_header.svg");
        }

        ImageButton editFavoriteKeypad =
                (ImageButton) getActivity().findViewById(R.id.favorite_keypad_header_right_button);
        if (editFavoriteKeypad != null) {
            try {
                // Editing is offered only when the whole home area has keypads; otherwise the
                // button is disabled and made INVISIBLE, which keeps its space in the header.
                if (WholeHomeHelper.getInstance().getWholeHomeArea().hasKeypads()) {
                    editFavoriteKeypad.setEnabled(true);
                    editFavoriteKeypad.setOnClickListener(editButtonClickListener);
                } else {
                    editFavoriteKeypad.setEnabled(false);
                    editFavoriteKeypad.setVisibility(View.INVISIBLE);
                }
            } catch (WholeHomeAreaNotCreatedException e) {
                // Without a whole home area the screen cannot be built, so the splash screen is
                // started and this activity finished to reload the project.
                DebugLog.getInstance().debugLog(
                        getClass() + ": could not get whole home area. Reloading project");

                Intent intent = new Intent(getActivity(), GUISplashScreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check also rejects a null favorite object, leaving mFavoriteKeypadObj
        // unchanged.
        if (GUIManager.getInstance().getFavoriteObject() instanceof Device) {
            mFavoriteKeypadObj = (Device) GUIManager.getInstance().getFavoriteObject();
        }
        // Without a keypad the pager is left as it was, with no adapter if none was set before.
        if (mFavoriteKeypadObj != null) {
            refreshUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listenerCleanup();
    }

    private void listenerCleanup() {
        if (mPagerHelper != null) {
            mPagerHelper.cleanup();
            mPagerHelper.setContext(null);
        }
    }

    /**
     * This call updates the view for favorite keypad room as well as the number of pages to setup.
     */
    private void refreshUI() {
        // Returns when the view has not been created yet or the fragment is detached from its
        // activity.
        if (mContentView == null || getActivity() == null) {
            return;
        }

        ViewPager view = ((ViewPager) mContentView);
        view.removeAllViews();

        int pageCount;
        // Must run before the adapter is created, because it replaces mPagerHelper, which the new
        // adapter wraps.
        showKeypads();

        DradalorPagerAdapter adapter = new DradalorPagerAdapter(mPagerHelper);
        view.setAdapter(adapter);

        // With the last column shown there is one page per keypad column, as counted by
        // KeypadControlHelper; otherwise everything fits on a single page.
        if (this.mFavoriteKeypadObj.shouldShowLastColumn()) {
            pageCount = KeypadControlHelper.getNumberOfColumns(mFavoriteKeypadObj);
        } else {
            pageCount = 1;
        }

        // Example: a newly chosen keypad with 3 columns opens on page 2; after a rotation the
        // restored path matches, so the saved page is kept.
        if (!this.mFavoriteKeypadObj.getFullPath().equals(mCurrentDevicePath)) {
            // selected keypad has been changed, so showing last view for that
            // specific keypad
            mCurrentSelectedPage = pageCount - 1;
            mCurrentDevicePath = this.mFavoriteKeypadObj.getFullPath();
        }

        // The count is set before setCurrentItem below, so the selected index falls within the new
        // page range.
        adapter.setCount(pageCount);
        adapter.notifyDataSetChanged();

        // Dots are drawn with mCurrentSelectedPage highlighted, matching the page selected on the
        // next line.
        setupDots(pageCount);
        view.setCurrentItem(mCurrentSelectedPage); // re-render the page with currently selected
                                                   // page
    }

    /**
     * Setup the device page helper to display all fav keypads. It also setups the last column to
     * be allowed for display in device page helper.
     */
    private void showKeypads() {
        // The previous helper is cleaned up and loses its context before a new one replaces it.
        listenerCleanup();

        // The list holds exactly one device, the favorite keypad.
        DevicesList devices = new DevicesList();
        devices.add(mFavoriteKeypadObj);

        // The paging mode is set to the home glance favorite keypad before the devices are
        // assigned to the helper.
        mPagerHelper = new DevicePageHelper(getActivity());
        ((DevicePageHelper) mPagerHelper)
                .setPagingForFavoriteKeypads(FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD);
        ((DevicePageHelper) mPagerHelper).setDevices(devices);
    }

    /**
     * Adds the page indicator 'dots' to the view. Sets up the page listener for the view page
     * events, on change of the page listener the current selected page is updated.
     *
     * @param pagecount - number of pages to display
     */
    private void setupDots(int pagecount) {
        LinearLayout pagenumholder = (LinearLayout) mParentView.findViewById(R.id.dots_area);
        // Dots are rebuilt on every refresh, and a fresh PageChangeHelper replaces the pager's
        // previous listener.
        GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);
        ((ViewPager) mContentView).setOnPageChangeListener(new PageChangeHelper());
    }

    /**
     * Writes the swiped-to position back into the fragment's page field, so the saved state and
     * the highlighted dot follow the user.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Page selection event handler.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentSelectedPage = position;
            LinearLayout pagenumholder = (LinearLayout) mParentView.findViewById(R.id.dots_area);
            GUIHelper.configureUIPageNumberIndicator(position, pagenumholder);
        }
    }

    /**
     * Attached only when the whole home area has keypads (see setupHeader); opens the keypad
     * editing screen.
     */
    private final View.OnClickListener editButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity act = getActivity();
            Intent intent = new Intent(act, FavoriteKeypadEditingScreen.class);
            act.startActivity(intent);
            // The transition override is applied right after startActivity so it affects this
            // launch.
            GUIActivityTransition.overridePendingTransitionTop(act);
        }
    };
}
