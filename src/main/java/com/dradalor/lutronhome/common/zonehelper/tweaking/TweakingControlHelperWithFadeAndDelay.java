/*
 * Shows a zone's level control together with a fade-and-delay picker inside a ViewPager. It wraps
 * a supplied TweakingZoneControlHelper for the slider and creates its own
 * TweakingFadeAndDelayHelper for the picker. On phones the two appear as separate pages with
 * page-number dots; on tablets a single page holds both side by side under zone and room labels.
 * configureUIForZone and setProgramming only store the zone and holder, init inflates both views
 * and sets up the pager, and getViewForPage later pushes the stored zone and holder into both
 * helpers when it builds a page. Level, query and lock calls are forwarded to the wrapped helper.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class TweakingControlHelperWithFadeAndDelay extends ViewPagerHelper implements TweakingZoneControlHelper {
    /**
     * Drives the slider view; the level, query and zone-update calls of the interface are passed
     * straight to it.
     */
    private final TweakingZoneControlHelper mHelper;
    /**
     * Layout resource that init inflates into sliderView and hands to mHelper.init.
     */
    private final int mLayoutToUse;
    private final boolean mShowFade;
    private View sliderView;
    private View pickerView;
    /**
     * The zone and holder are stored by configureUIForZone and setProgramming and only applied to
     * the helpers in getViewForPage; holder may stay null.
     */
    private Zone z;
    private ZonePresetAssignmentHolder holder;

    private DradalorPagerAdapter mAdapter;
    private TweakingFadeAndDelayHelper mPickerHelper;
    /**
     * Last selected page, starting at 0; it survives repeated init calls, so setCurrentItem
     * reopens the same page.
     */
    private int mCurrentPageNumber;
    private ViewPager mPagerView;
    private LinearLayout pageIndicatorHolder;

    public TweakingControlHelperWithFadeAndDelay(int layoutToUse, TweakingZoneControlHelper helperToUse, boolean showFade) {
        super();
        this.mHelper = helperToUse;
        this.mLayoutToUse = layoutToUse;
        this.mShowFade = showFade;
    }

    /**
     * Builds the page contents in a full-width, centred LinearLayout. On a phone page 0 gets the
     * slider and page 1 the picker; on a tablet the adapter count is 1, so only page 0 is
     * requested and both views are added to it. The helpers are reconfigured every time a page is
     * built, from the z and holder stored earlier.
     */
    @Override
    public View getViewForPage(int page) {
        LinearLayout lin = new LinearLayout(getContext());
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lin.setLayoutParams(linParams);
        lin.setGravity(Gravity.CENTER);

        if(page == 0 || GUIGlobalSettings.isTablet()) {
            lin.addView(sliderView);
            mHelper.configureUIForZone(z);
            if (holder != null) {
                mHelper.setProgramming(holder);
            }
        }
        if(page == 1 || GUIGlobalSettings.isTablet()) {
            // The 20-pixel left padding is applied on both layouts; on a tablet it spaces the
            // picker from the slider beside it.
            pickerView.setPadding(20,0,0,0);
            lin.addView(pickerView);
            mPickerHelper.configureUIForZone(z);
            if (holder != null) {
                mPickerHelper.setProgramming(holder);
            } else if (BuilderManager.getInstance().getCurrentlyEditingZone() == z) {
                mPickerHelper.setupForPresetAssignment(BuilderManager.getInstance()
                        .getCurrentlyEditingPresetAssignment());
            }
        }

        LinearLayout layout;
        // On tablets the row is nested in an inflated label layout showing the zone name and its
        // parent's name; the cast requires the context taken in init to be an Activity.
        if(GUIGlobalSettings.isTablet()){
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            layout = (LinearLayout) inflater.inflate(R.layout.layout_zone_and_room_label, null);

            TextView zoneLable = (TextView) layout.findViewById(R.id.zone_label);
            zoneLable.setText(z.getName());
            TextView roomLable = (TextView) layout.findViewById(R.id.room_label);
            roomLable.setText(z.getParent().getName());
            layout.addView(lin);
        }
        else{
            layout =lin;
        }
        return layout;
    }

    /**
     * No teardown is done for a single page or for the whole pager.
     */
    @Override
    public void cleanup(int page) {
        // do nothing
    }

    @Override
    public void cleanup() {
        // do nothing
    }

    /**
     * Phone-only listener that records the selected page and moves the highlighted dot.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        	mCurrentPageNumber = position;
            GUIHelper.configureUIPageNumberIndicator(position, pageIndicatorHolder);
        }
    }

    /**
     * The context comes from v and must be an Activity for the inflations below. An offscreen
     * limit of 2 keeps both phone pages alive while swiping. Phones get two pages with dots and a
     * page listener; tablets get one page, and both helpers hide their titles because
     * getViewForPage shows the labels itself. The slider and picker views are inflated and
     * initialised last.
     */
    @Override
    public void init(View v) {
        setContext(v.getContext());

        mPagerView = (ViewPager) v.findViewById(R.id.categoryPages);
        mPagerView.setDrawingCacheEnabled(true);
        mPagerView.setOffscreenPageLimit(2);
        mAdapter = new DradalorPagerAdapter(this);
        mPagerView.setAdapter(mAdapter);
        mPagerView.setCurrentItem(mCurrentPageNumber);

        mPickerHelper = new TweakingFadeAndDelayHelper();
        if(!GUIGlobalSettings.isTablet()){
            pageIndicatorHolder = (LinearLayout) v.findViewById(R.id.dots_area);
            GUIHelper.addPageNumberDots(2, mCurrentPageNumber, pageIndicatorHolder);

            mPagerView.setOnPageChangeListener(new PageChangeHelper());
            mAdapter.setCount(2);
        }
        else{
            mAdapter.setCount(1);
            mHelper.setShowTitles(false);
            mPickerHelper.setShouldShowTitles(false);
        }
        mAdapter.notifyDataSetChanged();


        sliderView = ((Activity) getContext()).getLayoutInflater().inflate(mLayoutToUse, null);
        pickerView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_fade_and_delay_control, null);

        mHelper.init(sliderView);
        mPickerHelper.setShouldShowFade(mShowFade);
        mPickerHelper.init(pickerView);
    }

    @Override
    public void configureUIForZone(Zone zone) {
        z = zone;
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        mHelper.zoneUpdateReceived(updatedZones);
    }

    /**
     * Reads the stored zone, so configureUIForZone must have been called first; getZone instead
     * asks the wrapped helper.
     */
    @Override
    public int getIntegrationId() {
        return z.getIntegrationId();
    }

    @Override
    public Zone getZone() {
        return mHelper.getZone();
    }

    @Override
    public void updateZoneLevel(int zoneOutput) {
        mHelper.updateZoneLevel(zoneOutput);
    }

    @Override
    public void queryZoneLevel() {
        mHelper.queryZoneLevel();
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder h) {
        holder = h;
    }

    /**
     * Always reports false, whatever was changed on either page.
     */
    @Override
    public boolean wasZoneUsed() {
        return false;
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        mHelper.setQuery(shouldQuery);
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        //not used in this case
    }

    @Override
    public boolean shouldSendProcCommands() {
        return mHelper.shouldSendProcCommands();
    }

    @Override
    public void setZoneBuildLocked(boolean zoneBuildLocked) {
        mHelper.setZoneBuildLocked(zoneBuildLocked);
    }
}
