package com.dradalor.lutronhome.tablet.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.hg.favadjustment.FavAdjustments;
import com.dradalor.lutronhome.tablet.hg.timeClock.TimeClockOverview;
import com.dradalor.lutronhomeplus.R;

/**
 * This Tab Fragment hosts the Favorite Adjustment, Favorite Keypad, and
 * Timeclock overview fragments.
 */

public class HomeGlanceTabFragment extends DradalorFragment implements
        GUITablet.TabFragment {
    /** The View that has been inflated for this Tab, hold onto it for easy access */
    protected View mContentView;

    /** Fragment Instances */
    private FavKeypad favKeypadFrag;
    private FavAdjustments favAdjFrag;
    protected TimeClockOverview timeclockFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // Inflated only once; later calls return the same view, so the child fragments are
            // looked up only on the first inflate.
            mContentView = inflater.inflate(R.layout.layout_homeglance_tab_no_hvac, container, false);
            initFragments();
        }

        return mContentView;
    }

    /**
     * Initialize the fragment objects on the tab
     */
    protected void initFragments() {
        // Child fragments are found by their ids in the inflated layout; subclasses override
        // initFragments to add more.
        favKeypadFrag = (FavKeypad) getFragmentById(R.id.fav_keypad);
        favAdjFrag = (FavAdjustments) getFragmentById(R.id.fav_adjustments);
        setupTimeclockFrag();
    }

    /**
     * Separate method so subclasses can cast the timeclock fragment to their own overview type.
     */
    protected void setupTimeclockFrag() {
        timeclockFrag = (TimeClockOverview) getFragmentById(R.id.hg_timeclock);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the headers
        if (favKeypadFrag != null) {
            // Only favKeypadFrag is null checked; favAdjFrag and timeclockFrag are assumed present
            // whenever it is.
            favKeypadFrag.setupHeader();
            // Must follow onActivityCreated of the superclass, since headers look up views in the
            // activity.
            favAdjFrag.setupHeader();
            timeclockFrag.setupHeader();
        }

        // Register for updates
        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.HOMEGLANCE_TAB);
    }

    /**
     * Just a requirement for all tabs. Nothing to setup in this case, the sub fragments
     * set up their own headers.
     */
    @Override
    public void setupHeader() {

    }

    /**
     * Disables the action bar's home/up navigation while this tab is shown
     */
    @Override
    public void onSelected() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onDeselected() {
    }
}
