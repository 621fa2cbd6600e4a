/*
 * Supplies ViewPager pages by asking a ViewPagerHelper for the view at each position, adding it to
 * the pager and using that view itself as the page key. Before a page is removed, the helper gets
 * it back for cleanup. The page count is whatever setCount last stored, and no pager state is
 * saved or restored.
 */
package com.dradalor.lutronhome.tablet;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DradalorPagerAdapter extends PagerAdapter {
	private int mPageCount;

	private final ViewPagerHelper mHelper;

	public DradalorPagerAdapter(ViewPagerHelper helper) {
		mHelper = helper;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	public void setCount(int pageCount) {
		mPageCount = pageCount;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View categoryView = mHelper.getViewForPage(position);

		((ViewPager) collection).addView(categoryView);

		return categoryView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		View pageView = (View) view;

		mHelper.cleanup(position, pageView);

		((ViewPager) collection).removeView(pageView);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks every page as changed, so after notifyDataSetChanged the
		// pager destroys and rebuilds each page through the helper.
		return POSITION_NONE;
	}

	@Override
	public void startUpdate(View container) {
	}
}
