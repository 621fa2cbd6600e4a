/*
 * Shows the keypads of every device group in the current area, one page per keypad. The gathered
 * list is kept in mAllDevices so isTweakingAllowed can look for homeowner keypads when setupHeader
 * runs, which is why onCreateView calls showKeypads before setupHeader. In onPause, unless in demo
 * mode, the buttons used on the pager are reported to TrackableObjectManager.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhomeplus.R;

public class DetailFragmentKeypad extends DetailFragment {
    private ViewPager mPagerView;
    private DevicePageHelper mPagerHelper;
    private DevicesList mAllDevices = null;

    /**
     * Set at the end of onCreateView. Until then update() does nothing, because the pager view and
     * helper do not exist yet.
     */
    private boolean mSetup = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.layout_viewpager, null);
        mPagerView = (ViewPager) mContentView.findViewById(R.id.categoryPages);

        int pageCount = showKeypads();

        setupDots(pageCount);
    // Must follow showKeypads, because the tweaker check reads mAllDevices.
    setupHeader();

    mPagerHelperGen = mPagerHelper;

        mPagerView.setCurrentItem(mCurrentSelectedPage);

        mSetup = true;

        return mContentView;
    }

    @Override
    public void update() {
        if (mSetup) {
            super.update();
            int pageCount = showKeypads();
            setupDots(pageCount);

            mPagerView.setCurrentItem(mCurrentSelectedPage);
        }
    }

    private int showKeypads() {
        Area area = (Area) GUIManager.getInstance().getLastStateObject();
        DradalorDOList<DeviceGroup> selected = area.getDeviceGroups();

        // Rebuilt on every call, so keypads no longer in the area drop out.
        mAllDevices = new DevicesList(); // fetch all devices to display

        for (DeviceGroup group : selected) // gather them together
        {
            mAllDevices.addAll(KeypadControlHelper.getTheKeypads(group));
        }

        int count = mAllDevices.size();

        if (mPagerHelper == null) {
            // The helper receives the target fragment as its builder host. The cast needs a target
            // implementing BuilderConstant.BuilderUiHost; a null target passes the cast as null.
            mPagerHelper = new DevicePageHelper(getActivity(), (BuilderConstant.BuilderUiHost) this.getTargetFragment());
        }

        mPagerHelper.setDevices(mAllDevices);

        if (mAdapter == null) {
            mAdapter = new DradalorPagerAdapter(mPagerHelper);
        }

        mAdapter.setCount(count);
        mPagerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        return count;
    }

    @Override
    protected boolean isTweakingAllowed() {
        // Editing is allowed if any shown keypad is a homeowner keypad, or if the system enables
        // keypad tweaking.
        return isHomeownerKeypad() || SystemManager.getInstance().isKeypadTweakableEnabled();
    }

    private boolean isHomeownerKeypad() {
        // Before the first showKeypads the list is null, so the result is false.
        if (mAllDevices != null) {
            for (Device d : mAllDevices) {
                if (d.isHomeownerKeypad()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        ((GUITablet) this.getActivity()).notifyDoneEditing();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!GUIManager.getInstance().isDemoMode()) {
            // Uses mPagerHelper, which is created in onCreateView.
            for (Button b : mPagerHelper.getUsedButtons()) {
                TrackableObjectManager.getInstance().trackObjectUse(b);
            }
        }
    }
}
