package com.dradalor.lutronhome.tablet.hg.temperature;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.TemperaturePageHelper;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * Home glance card of the project's thermostats: pages of home glance temperature cells, two per
 * page (one on small tablets), with page dots.
 */
public class TemperatureOverview extends DradalorFragment
{
	/**
	 * Inflated only once; the tab that holds this card keeps its view across tab changes, so
	 * later calls return the same view.
	 */
	private View mContentView;
	private TemperaturePageHelper mPagerHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mContentView == null)
		{
			mContentView = inflater.inflate(R.layout.layout_temperature_overview, container, false);
			initUI();
		}

		return mContentView;
	}

	private void initUI()
	{
		// Small tablets show one cell per page.
		int numberPerPage = GUIGlobalSettings.isSmallTablet() ? 1 : 2;
		int pageCount = GUIHelper.getDesiredNumberOfPages(Project.getInstance().getHVACs().size(), numberPerPage);

		// The page count is fixed here. The view is inflated only once, so thermostats added later
		// do not appear until the fragment is made again.
		mPagerHelper = new TemperaturePageHelper(getActivity(), true, numberPerPage);
		DradalorPagerAdapter adapter = new DradalorPagerAdapter(mPagerHelper);
		adapter.setCount(pageCount);

		ViewPager pager = (ViewPager) mContentView.findViewById(R.id.temperature_overview_pages);
		pager.setAdapter(adapter);

		final LinearLayout dots = (LinearLayout) mContentView.findViewById(R.id.temperature_overview_dots);
		// The dots start on page 0, which is the page the pager first shows.
		GUIHelper.addPageNumberDots(pageCount, 0, dots);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				GUIHelper.configureUIPageNumberIndicator(position, dots);
			}
		});
	}

	@Override
	public void setupHeader()
	{
		ImageView imageView = (ImageView) mContentView.findViewById(R.id.temperature_overview_web);
		if (imageView != null)
		{
			GUIHelper.setHeaderBackground(imageView, DradalorConstant.BLUE_HEADER_SVG);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregisters the cells from telnet updates and drops the activity
		if (mPagerHelper != null)
		{
			mPagerHelper.cleanup();
			mPagerHelper.setContext(null);
		}
	}
}
