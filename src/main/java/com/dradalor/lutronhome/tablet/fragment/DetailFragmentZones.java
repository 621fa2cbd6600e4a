/*
 * Pages through one zone category of the current area: shades, shade groups, fans, misc, or lights
 * by default. Filling waits until ViewPagerCustom reports its size through viewPagerSizeMeasured,
 * because cells per page come from the measured width at 250 dp each; update() refills later on.
 * In onPause, outside demo mode, zones changed on the pager are reported to
 * TrackableObjectManager, but only for lights and shades.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.common.DynamicSizeViewPagerHelper;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerCustom;
import com.dradalor.lutronhome.tablet.ZonePageHelper;
import com.dradalor.lutronhomeplus.R;

public class DetailFragmentZones extends DetailFragment implements DynamicSizeViewPagerHelper.DynamicSizeViewPagerListener {
    private ViewPagerCustom mPagerView;
    private ZonePageHelper mPagerHelper;
    private TabletDetailCategory currentType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated against the container for layout parameters, but not attached to it.
        mContentView = inflater.inflate(R.layout.layout_viewpager, container, false);

        // To track when the fragment view is sized.
        mPagerView = (ViewPagerCustom) mContentView.findViewById(R.id.categoryPages);
        mPagerView.setDelegate(this);
        // The header is set now; the pages wait for the measure callback.
        setupHeader();

        // On first creation mPagerHelper is still null here; viewPagerSizeMeasured assigns it
        // again once the helper exists.
        mPagerHelperGen = mPagerHelper;

        return mContentView;
    }

    @Override
    public void update() {
        super.update();

        // Before onCreateView there is no view to fill.
        if (mContentView != null) {

            int pageCount = setupZones();
            setupDots(pageCount);

            mPagerView.setCurrentItem(mCurrentSelectedPage);
        }
    }

    private int setupZones() {
        int counter = 0;
        int size = 0;

        if (mPagerHelper == null) {
            // Uses the content view's context, so mContentView must already exist.
            mPagerHelper = new ZonePageHelper(mContentView.getContext());
        }

        Area area = (Area) GUIManager.getInstance().getLastStateObject();

        // Stored so that shouldTrackZones knows which category was shown when the fragment pauses.
        currentType = GUIManager.getInstance().getTabletDetailState();

        switch (currentType) {
            case shades:
                size = area.getShades().size();
                mPagerHelper.setZones(area.getShades());
                mPagerHelper.setCategory(TabletDetailCategory.shades);
                break;
            case shadeGroups:
                size = area.getShadeGroups().size();
                mPagerHelper.setZones(area.getShadeGroups());
                mPagerHelper.setCategory(TabletDetailCategory.shadeGroups);
                break;
            case fans:
                size = area.getFans().size();
                mPagerHelper.setZones(area.getFans());
                mPagerHelper.setCategory(TabletDetailCategory.fans);
                break;
            case misc:
                size = area.getMiscZones().size();
                mPagerHelper.setZones(area.getMiscZones());
                mPagerHelper.setCategory(TabletDetailCategory.misc);
                break;
            // Any other state, such as hvac or keypads, shows lights.
            default:
                size = area.getLights().size();
                mPagerHelper.setZones(area.getLights());
                mPagerHelper.setCategory(TabletDetailCategory.lights);
        }

        // Integer division of the measured width by 250 dp in pixels. For example, 1000 px at a
        // density where 250 dp is 250 px gives 4 cells per page, and 1100 px also gives 4.
        counter = mPagerView.getMeasuredWidth() / GUIHelper.getPixelsForDips(250.0F);

        mPagerHelper.setCellsPerPage(counter);

        if (mAdapter == null) {
            mAdapter = new DradalorPagerAdapter(mPagerHelper);
        }

        mPagerView.setAdapter(mAdapter);

        int pageCount = GUIHelper.getDesiredNumberOfPages(size, counter);

        mAdapter.setCount(pageCount);
        mAdapter.notifyDataSetChanged();

        return pageCount;
    }

    @Override
    public void viewPagerSizeMeasured() {
        int pageCount = setupZones();
        setupDots(pageCount);

        mPagerHelperGen = mPagerHelper;

        mPagerView.setCurrentItem(mCurrentSelectedPage);
    }

    @Override
    public void onDestroy() {
        if (mPagerView != null) {
            // Clears the delegate so the pager no longer calls back into this fragment once it is
            // destroyed.
            mPagerView.setDelegate(null);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!GUIManager.getInstance().isDemoMode() && shouldTrackZones()) {
            for (Zone z : mPagerHelper.getUpdatedZones()) {
                TrackableObjectManager.getInstance().trackObjectUse(z);
            }
        }
    }

    private boolean shouldTrackZones() {
        // A null helper means the pages were never filled, so there is nothing to track; only
        // lights and shades are tracked.
        return mPagerHelper != null && (currentType == TabletDetailCategory.lights || currentType == TabletDetailCategory.shades);
    }
}
