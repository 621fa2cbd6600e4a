/*
 * Pages through the integration buttons of every device group in the current area. Each device
 * takes one item per seven buttons. Items are spread over as many columns per page as fit the
 * width, at 200 dp each, and the page count comes from GUIHelper.getDesiredNumberOfPages.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhomeplus.R;

public class DetailFragmentIntegrationDevices extends DetailFragment {
    private ViewPager mPagerView;
    private DevicePageHelper mPagerHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.layout_viewpager, null);

        mPagerView = (ViewPager) mContentView.findViewById(R.id.categoryPages);

        int pageCount = showIntegrationDevices();

        setupDots(pageCount);
    setupHeader();

    mPagerHelperGen = mPagerHelper;

        mPagerView.setCurrentItem(mCurrentSelectedPage);

        return mContentView;
    }

    @Override
    public void update() {
        super.update();

        // Needs mPagerView and mContentView from onCreateView before it is called.
        int pageCount = showIntegrationDevices();
        setupDots(pageCount);

        mPagerView.setCurrentItem(mCurrentSelectedPage);
    }

    private int showIntegrationDevices() {
        Area area = (Area) GUIManager.getInstance().getLastStateObject();
        DradalorDOList<DeviceGroup> selected = area.getDeviceGroups();
        DevicesList masterlist = new DevicesList();

        // Flattens the integration-button devices of each group into one list.
        for (DeviceGroup group : selected) {
            masterlist.addAll(KeypadControlHelper.getIntegrationButtonDevice(group));
        }

        int numItems = 0;

        for (Device device : masterlist) {
            // This preference (default false) decides whether unprogrammed buttons count toward
            // the items; it is read again for each device.
            final boolean shouldShowUnprogrammedButtons = PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext())
                    .getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", false);

            int numButtons;
            if (!shouldShowUnprogrammedButtons) {
                numButtons = device.getProgrammedButtons().size();
            } else {
                numButtons = device.getButtons().size();
            }
            // Integer division makes 1 to 7 buttons give 1 item and 8 to 14 give 2. With 0
            // buttons, (0 - 1) / 7 truncates to 0, so the device still takes 1 item.
            numItems += (numButtons - 1) / 7 + 1;
        }

        if (mPagerHelper == null) {
            mPagerHelper = new DevicePageHelper(getActivity());
        }

        // Columns of 200 dp that fit the width. Before layout the measured width is 0, so at least
        // one column per page is used.
        int numPerPage = Math.max(1, mContentView.getMeasuredWidth() / GUIHelper.getPixelsForDips(200.0F));
        mPagerHelper.setColumnsPerPage(numPerPage);
        // The column count is set before the devices.
        mPagerHelper.setDevices(masterlist);

        int count = GUIHelper.getDesiredNumberOfPages(numItems, numPerPage);

        // The adapter is created once; each call sets it on the pager again and updates its count.
        if (mAdapter == null) {
            mAdapter = new DradalorPagerAdapter(mPagerHelper);
        }

        mPagerView.setAdapter(mAdapter);
        mAdapter.setCount(count);
        mAdapter.notifyDataSetChanged();
        return count;
    }

}
