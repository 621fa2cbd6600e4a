package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.tablet.hg.timeClock.HwiTimeClockOverview;
import com.dradalor.lutronhome.tablet.hg.vacationAndSecurity.VacationAndSecurityOverview;
import com.dradalor.lutronhomeplus.R;

/**
 * This Tab Fragment hosts the Favorite Adjustment, Favorite Keypad, Vacation and Security
 * overview, and Timeclock overview fragments.
 */

public class HwiHomeGlanceTabFragment extends HomeGlanceTabFragment {

    /** Fragment Instances */
    private VacationAndSecurityOverview vacationAndSecurityFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // Uses the layout with the vacation and security overview; the lookups in
            // initFragments depend on these ids.
            mContentView = inflater.inflate(R.layout.layout_hwi_homeglance_tab, container, false);
            initFragments();
        }

        return mContentView;
    }

    /**
     * Initialize the fragment objects on the tab
     */
    @Override
    protected void initFragments() {
        super.initFragments();
        // Resolved after the base fragments, which call the overridden setupTimeclockFrag.
        vacationAndSecurityFrag = (VacationAndSecurityOverview) getFragmentById(R.id.hg_vacation_and_security);
    }

    @Override
    protected void setupTimeclockFrag() {
        // Casting to HwiTimeClockOverview here is what onSelected relies on when it casts
        // timeclockFrag back.
        timeclockFrag = (HwiTimeClockOverview) getFragmentById(R.id.hg_timeclock);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the headers
        if (vacationAndSecurityFrag != null) {
            vacationAndSecurityFrag.setupHeader();
        }
    }

    /**
     * Updates the vacation and security states and the timeclocks' enabled state
     */
    @Override
    public void onSelected() {
        super.onSelected();
        // Not null checked, unlike in onActivityCreated; the fragment must exist in the layout
        // when the tab is selected.
        vacationAndSecurityFrag.updateVacationAndSecurityStates();
        ((HwiTimeClockOverview) timeclockFrag).updateTimeclocksEnabled();
    }
}
