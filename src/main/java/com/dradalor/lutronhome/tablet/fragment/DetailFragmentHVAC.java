/*
 * Shows the current area's HVAC units in the pager. The adapter count equals the number of units,
 * so each unit gets one page. onCreateView fills the pager, builds the dots and header, then hands
 * the TemperaturePageHelper to the base as mPagerHelperGen.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.TemperaturePageHelper;
import com.dradalor.lutronhomeplus.R;

public class DetailFragmentHVAC extends DetailFragment {
    private TemperaturePageHelper mPagerHelper;
    private ViewPager mPagerView;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContentView = inflater.inflate(R.layout.layout_viewpager, null);
        mPagerView = (ViewPager) mContentView.findViewById(R.id.categoryPages);
        int pagecount = showHVAC();
        setupDots(pagecount);
    setupHeader();

    mPagerHelperGen = mPagerHelper;
        // Returns to the page restored from saved state, or to page 0.
        mPagerView.setCurrentItem(mCurrentSelectedPage);

        return mContentView;
    }

    @Override
    public void update() {
        super.update();

        // update can arrive before onCreateView; with no pager view there is nothing to refill.
        if (mPagerView != null) {
            int pagecount = showHVAC();
            setupDots(pagecount);

            mPagerView.setCurrentItem(mCurrentSelectedPage);
        }
    }

    private int showHVAC() {
        // The last state object must be an Area, or the cast throws.
        Area area = (Area) GUIManager.getInstance().getLastStateObject();
        DradalorDOList<HVAC> list = new DradalorDOList<HVAC>();
        list.addAll(area.getHvacs());

        int count = list.size();

        // The helper and adapter are created once and reused; later calls only replace the unit
        // list and the count.
        if (mPagerHelper == null || mAdapter == null) {
            mPagerHelper = new TemperaturePageHelper(getActivity());
            mAdapter = new DradalorPagerAdapter(mPagerHelper);
        }

        mPagerHelper.setHVACs(list);
        mAdapter.setCount(count);
        // The adapter is set again on every call, then notified so the pages rebuild with the new
        // count.
        mPagerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return count;
    }
}
