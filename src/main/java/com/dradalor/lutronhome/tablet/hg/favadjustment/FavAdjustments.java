/*
 * Fragment that shows favorite zones in a pager whose cells per page depend on the pager's
 * measured width. onCreateView inflates the layout, restores the selected page and adds a
 * dynamic-size pager that reports back to this fragment. updateUI runs on resume and again
 * whenever the pager reports its size. Each run discards the old page helper, builds a new one
 * over a fresh copy of the favorites, sets a new adapter and page count, clamps the selected page
 * and redraws the page dots. mCurrentSelectedPage is shared by the page-change listener, the saved
 * state and the clamping step.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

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
import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DynamicSizeViewPagerHelper;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.lhcexceptions.WholeHomeAreaNotCreatedException;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class FavAdjustments extends DradalorFragment implements DynamicSizeViewPagerHelper.DynamicSizeViewPagerListener {
	/**
	 * Width in dips reserved for each zone cell, used to work out cells per page.
	 */
	private static final float ZONE_CONTROL_WIDTH = 200;
	/**
	 * Bundle key for the selected page.
	 */
	private static final String SELECTED_PAGE = "selected page";

	private LinearLayout mParentLayout = null;
	private ViewPagerHelper mPagerHelper;
	private int mCurrentSelectedPage = 0;
	private View mContentView;
	private DradalorPagerAdapter mAdapter;
	private LinearLayout mViewPagerLayout;
	private final DynamicSizeViewPagerHelper mDynamicViewPagerHelper = new DynamicSizeViewPagerHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The restored page can exceed the new page count if the width or the favorites change;
		// updateUI clamps it.
		mParentLayout = (LinearLayout) inflater.inflate(R.layout.layout_homeglance_favorite_adjustment_fragment_view, null);
		if (savedInstanceState != null) {
			mCurrentSelectedPage = savedInstanceState.getInt(SELECTED_PAGE);
		}
		mViewPagerLayout = (LinearLayout) mParentLayout.findViewById(R.id.viewpager_layout);
		initUI();
		return mParentLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	private void initUI() {
		// Without the pager container or an activity, nothing is added and mContentView stays
		// null.
		if(mViewPagerLayout == null || getActivity() == null) {
			return;
		}
		mDynamicViewPagerHelper.setDelegate(this);
		mContentView = mDynamicViewPagerHelper.getDynamicSizeViewPager(getActivity());
		mViewPagerLayout.addView(mContentView);
	}

	private void updateUI() {
		// setupZones must run first because it replaces mPagerHelper, which the new adapter wraps.
		int desiredNumberOfPages = setupZones();
		mAdapter = new DradalorPagerAdapter(mPagerHelper);
		((ViewPager) mContentView).setAdapter(mAdapter);
		mAdapter.setCount(desiredNumberOfPages);
		mAdapter.notifyDataSetChanged();

		// If page 3 was selected and there are now 2 pages, the selection becomes 1; with 0 pages
		// it becomes 0.
		if (mCurrentSelectedPage > (desiredNumberOfPages - 1)) {
			if (desiredNumberOfPages == 0) {
				mCurrentSelectedPage = 0;
			} else {
				mCurrentSelectedPage = desiredNumberOfPages - 1;
			}
		}
		((ViewPager) mContentView).setCurrentItem(mCurrentSelectedPage);
		setupDots(desiredNumberOfPages);

	}

	private int setupZones() {
		// The previous helper is cleaned up and loses its context before a new one replaces it.
		listenerCleanup();
		mPagerHelper = new FavAdjustmentZonePageHelper(getActivity());
		ArrayList<DradalorDomainObject> controlList = new ArrayList<DradalorDomainObject>();
		controlList.addAll(GUIManager.getInstance().getFavoriteZones());
		// Integer division of the measured width by the cell width in pixels: 1000 px with 200
		// dips at 2 px per dip (400 px) gives 2 cells per page. Before measurement the width is 0,
		// so this gives 0.
		int itemsPerPage = (mContentView.getMeasuredWidth() / GUIHelper.getPixelsForDips(ZONE_CONTROL_WIDTH));
		((FavAdjustmentZonePageHelper) mPagerHelper).setZoneControls(controlList);
		((FavAdjustmentZonePageHelper) mPagerHelper).setCellsPerPage(itemsPerPage);
		// The page count comes from the number of favorites and the cells per page.
		return GUIHelper.getDesiredNumberOfPages(controlList.size(), itemsPerPage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SELECTED_PAGE, mCurrentSelectedPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The delegate is cleared so a later size measurement does not call back into this
		// fragment.
		listenerCleanup();
		if(mDynamicViewPagerHelper != null) {
			mDynamicViewPagerHelper.setDelegate(null);
		}
	}

	private void listenerCleanup() {
		if (mPagerHelper != null) {
			mPagerHelper.cleanup();
			mPagerHelper.setContext(null);
		}
	}

	private void setupDots(int pagecount) {
		LinearLayout pagenumholder = (LinearLayout) mParentLayout.findViewById(R.id.dots_area);
		GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);
		((ViewPager) mContentView).setOnPageChangeListener(new PageChangeHelper());
	}

	private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Tracking the page means it is saved with the instance state and reselected on the
			// next updateUI.
			mCurrentSelectedPage = position;
			LinearLayout pagenumholder = (LinearLayout) mParentLayout.findViewById(R.id.dots_area);
			GUIHelper.configureUIPageNumberIndicator(position, pagenumholder);
		}
	}

	// setup the top header
	@Override
	public void setupHeader() {
		final ImageView imageView = (ImageView) mParentLayout.findViewById(R.id.favorite_adjustments_web);
		if(imageView != null) {
			GUIHelper.setHeaderBackground(imageView, "adjustments_header.svg");
		}

		ImageButton editFavAdjustButton = (ImageButton) mParentLayout.findViewById(R.id.favorite_adjustments_header_right_button);
		if (editFavAdjustButton != null) {
			try {
				// The edit button is enabled only when the whole-home area has programmable zones.
				if (AreaListHelper.areaHasProgrammableZones(WholeHomeHelper.getInstance().getWholeHomeArea())) {
					editFavAdjustButton.setEnabled(true);
					editFavAdjustButton.setOnClickListener(editFavAdjustButtonClickListener);
				} else {
					editFavAdjustButton.setEnabled(false);
				}
			} catch (WholeHomeAreaNotCreatedException wholeHomeException) {
				DebugLog.getInstance().debugLog(getClass() + "could not get whole home area. Reloading project");
				Intent intent = new Intent(getActivity(), GUISplashScreen.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	private final View.OnClickListener editFavAdjustButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the tablet editor for favorite adjustments, using a top transition.
			Intent intent = new Intent(getActivity(), GUIFavAdjustmentTablet.class);
			startActivity(intent);
			GUIActivityTransition.overridePendingTransitionTop(getActivity());
		}
	};

	@Override
	public void viewPagerSizeMeasured() {
		updateUI();		
	}

}
