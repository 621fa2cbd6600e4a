package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronhome.model.TabletDetailCategory;

/**
 * Abstract class to handle all the View Pager decisions from cells provided pages.
 *
 */
public abstract class ViewPagerHelper {

    /**
     * Base for helpers that build ViewPager pages for one tablet category; subclasses create page
     * views and release per-page resources.
     */
    private Context mContext;
    private TabletDetailCategory category;
    
    /**
     * Sets the context for helping get views
     * @param context context to set
     */
    public void setContext(Context context) {
        mContext = context;
    }
    
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Sets the category for this helper
     * @param categoryVal category to set
     */
    public void setCategory(TabletDetailCategory categoryVal) {
        category = categoryVal;
    }
    
    /**
     * Gets the view for the current pageNumber
     * @param targetPage page of view
     * @return View corresponding to this page
     */
    public abstract View getViewForPage(int targetPage); 
    
    public TabletDetailCategory getCategory() {
        return category;
    }
    
    /**
     * Cleans up any used resources as this category is finishing all pages
     */
    public abstract void cleanup();
    
    /**
     * Cleans up any used resources as this page is finishing
     * 
     * @param pageNumber currCell number to cleanup
     */
    public abstract void cleanup(int pageNumber);

    /**
     * Cleans up any used resources as this page is finishing
     * 
     * @param pageNumber currCell number to cleanup
     * @param view the view of the page
     */
    public void cleanup(int pageNumber, View view) {
        cleanup(pageNumber);
    }

}
