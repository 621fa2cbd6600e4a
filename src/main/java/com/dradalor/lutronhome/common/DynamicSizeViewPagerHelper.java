package com.dradalor.lutronhome.common;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class DynamicSizeViewPagerHelper {
	
	private DynamicSizeViewPagerListener mListener;
	
	/**
	 * Gets a view pager that will delegate when measured.
	 * 
	 * Set the delegate before using. If future implementations need a
	 * different listener, implement a set of listeners.
	 */
	public ViewPager getDynamicSizeViewPager(Context context){
		return new ViewPager(context) {
			
			// Set after the first measure so the listener fires once per pager instance, even
			// though onMeasure runs many times.
			boolean drawView = true;

			@Override
			protected void onMeasure(int widthMeasureSpec,
									int heightMeasureSpec) {
				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				if (drawView) {
					drawView = false;
					
					// Runs after super.onMeasure, so the measured size is available here.
					// mListener must be set through setDelegate before the first layout pass, or
					// this throws NullPointerException.
					mListener.viewPagerSizeMeasured();
					// Again, so the pages of the adapter the listener has just set are built
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
		    }
		};
	}
	
	/**
	 * Pass the implementation of the measurement completion.
	 */
	public void setDelegate(DynamicSizeViewPagerListener delegate){
		mListener = delegate;
	}
	
	/**
	 * If future implementations need a different set of listeners from
	 * this simple implementation, then create a set of listeners.
	 */
	public interface DynamicSizeViewPagerListener {
		
		/**
		 * Implement to recieve callback when view is measured and size
		 * is known.
		 */
		public void viewPagerSizeMeasured();
		
	}
}
