/*
 * Energy tab fragment that hosts the detailed energy fragment and sets the header backgrounds of
 * the list and the detail. The content view is inflated once and returned again on later
 * onCreateView calls. The fragment registers itself with the GUITablet activity as the energy tab.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.energyTab.GreenButtonDetailedFragment;
import com.dradalor.lutronhomeplus.R;

public class EnergyTabFragment extends DradalorFragment implements GUITablet.TabFragment {
    private GreenButtonDetailedFragment mButtonDetailFrag;
    private View mContentView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The detail fragment is found only when the view is inflated, so the header is set only
        // after that.
        if (mButtonDetailFrag != null) {
            setupHeader();
        }

        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.ENERGY_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The same view is reused when the view is recreated, so the nested fragment lookup runs only
    // once.
    if (mContentView == null) {
          mContentView = inflater.inflate(R.layout.layout_energy_tab, container, false);
          mButtonDetailFrag = (GreenButtonDetailedFragment) getFragmentById(R.id.greenModeDetails);
        }

        return mContentView;
  }

    @Override
    public void setupHeader() {
        ImageView background = (ImageView) mContentView.findViewById(R.id.energy_list_web);

        if (background != null) {
            GUIHelper.setHeaderBackground(background, "appliances_header.svg");
        }

        // The detail header lives in the activity's layout, not in this fragment's view.
        ImageView detailBackground = (ImageView) getActivity().findViewById(R.id.energy_detail_web);

        if (detailBackground != null) {
            GUIHelper.setHeaderBackground(detailBackground, "appliances_header.svg");
        }
    }

    @Override
    public void onSelected() {
    // When the tab is selected, the action bar's home and up controls are turned off.
    ActionBar bar = getActivity().getActionBar();

    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(false);
      bar.setHomeButtonEnabled(false);
    }
  }

    @Override
    public void onDeselected() {
    }
}
