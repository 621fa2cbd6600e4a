package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.tablet.hg.temperature.TemperatureOverview;
import com.dradalor.lutronhomeplus.R;

/**
 * This Tab Fragment hosts the Favorite Adjustment, Favorite Keypad, Temperature overview, and
 * Timeclock overview fragments.
 */

public class HvacHomeGlanceTabFragment extends HomeGlanceTabFragment {
    private TemperatureOverview tempFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // Uses the layout that includes the temperature overview; mContentView comes from the
            // base class so it is inflated only once.
            mContentView = inflater.inflate(R.layout.layout_homeglance_tab, container, false);
            initFragments();
        }

        return mContentView;
    }

    /**
     * Initialize the fragment objects on the tab
     */
    @Override
    protected void initFragments() {
        // Lets the base class find the keypad, adjustment and timeclock fragments first, then adds
        // the temperature fragment.
        super.initFragments();
        tempFrag = (TemperatureOverview) getFragmentById(R.id.hg_temp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class sets up the shared headers and registers the tab; the temperature header
        // is set up afterward.
        super.onActivityCreated(savedInstanceState);

        // Setup the headers
        if (tempFrag != null) {
            tempFrag.setupHeader();
        }
    }
}
