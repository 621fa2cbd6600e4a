package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dradalor.lutronhome.common.DynamicSizeViewPagerHelper;

/**
 * The pager of DynamicSizeViewPagerHelper as a class that layouts can name (layout_viewpager's
 * categoryPages). After its first measure it tells the delegate once that its size is known, so
 * the delegate can fit its pages to the width. Without a delegate it is a plain ViewPager, and
 * the call is made at the first measure after one is set.
 */
public class ViewPagerCustom extends ViewPager {

	private DynamicSizeViewPagerHelper.DynamicSizeViewPagerListener mListener;

	// Cleared once the delegate has been told, so it is told once per pager.
	private boolean mNotifyPending = true;

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs after super.onMeasure, so getMeasuredWidth is valid in the callback.
		if (mNotifyPending && mListener != null) {
			// Cleared before the callback, so a measure the delegate triggers from inside it does
			// not notify a second time.
			mNotifyPending = false;
			mListener.viewPagerSizeMeasured();
			// Again, so the pages of the adapter the delegate has just set are built in this pass
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Sets the listener told when the size is known; null detaches the current one.
	 */
	public void setDelegate(DynamicSizeViewPagerHelper.DynamicSizeViewPagerListener delegate) {
		// The pending flag is not reset here, so a delegate set after the first notification is
		// never told.
		mListener = delegate;
	}
}
