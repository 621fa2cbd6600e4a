/*
 * Lets the user page through the keypads of the selected area and mark one as the favorite.
 * refreshUI gathers keypads from every device group of FavoriteKeypadHelper's current area into a
 * new FavoriteKeypadPagerHelper, then sets up the ViewPager, the page dots and the favorite
 * button. mCurrentSelectedPage links paging to the button: the page listener updates it, and the
 * button uses it as an index into the pager helper's device list. The selected page is saved and
 * restored across recreation under a fixed bundle key. Choosing a favorite stores the device in
 * GUIManager and asks the host FavoriteKeypadEditingScreen to close.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class FavoriteKeypadDetailFragment extends DradalorFragment {

    /**
     * The ViewPager with id categoryPages, kept as a View and cast where it is used.
     */
    private View mContentView;    
    private View mParentView;
    private Button mFavoriteButton;	
    /**
     * Replaced by a new FavoriteKeypadPagerHelper on each refreshUI, so its device list always
     * matches the last area shown.
     */
    private ViewPagerHelper mPagerHelper;
    /**
     * Zero-based index of the shown keypad page; it also indexes the pager helper's device list.
     */
    private int mCurrentSelectedPage;
    
    public FavoriteKeypadDetailFragment() {
    	super();
    	mCurrentSelectedPage = 0;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	if (savedInstanceState != null) {
    		// Restores the page saved by onSaveInstanceState, and falls back to the first page if
    		// the key is missing.
    		mCurrentSelectedPage = savedInstanceState.getInt("User_Current_Page", 0);	
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt("User_Current_Page", mCurrentSelectedPage);
    }

    public void setTitle() {
        // The title view belongs to the activity's layout, so it is looked up through the
        // activity; a null current area gives an empty title.
        TextView titleText = (TextView) this.getActivity().findViewById( R.id.area_text );
        if( titleText != null ) {
            Area currentFavoriteObjArea = FavoriteKeypadHelper.getInstance().getCurrentArea();
            String text = "";
            if( currentFavoriteObjArea != null ) {
                text = currentFavoriteObjArea.getFullPathTillRootArea();
            }
            titleText.setText( text );
        }
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View retval;
        
        // 'retval' is now the root ViewHierarchy for this fragment
        retval = inflater.inflate( R.layout.layout_favorite_keypad_detail_fragment, null );
        
        // parent holds the keypad pages, dots and favorite button
        mParentView = retval;
        
        // 'get' UI elements
        mContentView = retval.findViewById( R.id.categoryPages );
        mFavoriteButton = (Button)mParentView.findViewById( R.id.favorite_Button );
        
        /***************************************************************************
         * Click Listeners
         **************************************************************************/
        mFavoriteButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				/*
				 * Make the keypad on the current page the favorite keypad
				 * and leave the editing screen.
				 */				
				FavoriteKeypadPagerHelper FavKeypadHelper = (FavoriteKeypadPagerHelper)mPagerHelper;
				
				/*
				 * Save this device as our favorite object
				 */
				Device favoriteKeypad = FavKeypadHelper.getDeviceList().get( mCurrentSelectedPage );
				GUIManager.getInstance().setFavoriteObject(favoriteKeypad);
				
				/*
				 * This keypad is now the favorite, so hide the button.
				 */
				mFavoriteButton.setVisibility(View.INVISIBLE);
				
				/*
				 * Leave the editing screen
				 */
				FavoriteKeypadEditingScreen editingScreen = ( FavoriteKeypadEditingScreen )FavoriteKeypadDetailFragment.this.getActivity();
				// The host activity is cast to FavoriteKeypadEditingScreen, so this fragment works
				// only inside that screen.
				editingScreen.leaveKeypadEdit();
			}
        });

        return retval;
    }
    
    /**
     * The button is hidden when the area has no keypads or when the shown keypad equals the
     * current favorite, and shown otherwise.
     */
    private int getFavoriteButtonVisibility() {
        
    	Device favoriteDevice = null;
    	
    	// The favorite object may be something other than a Device, in which case no keypad counts
    	// as the favorite.
    	if (GUIManager.getInstance().getFavoriteObject() instanceof Device)
    		favoriteDevice = (Device)GUIManager.getInstance().getFavoriteObject();
    	
    	if (((FavoriteKeypadPagerHelper)mPagerHelper).getDeviceList().isEmpty())
    	    return View.INVISIBLE;
    	 
    	
    	Device favoriteKeypad = ((FavoriteKeypadPagerHelper)mPagerHelper).getDeviceList().get( mCurrentSelectedPage );
    	
    	if ((favoriteDevice != null) && ( favoriteDevice.equals(favoriteKeypad)))
    	    return View.INVISIBLE;
    	else
    	    return View.VISIBLE;
    }    
    
    /**
     * Sets the header background image if the layout has it, then sets the title.
     */
    @Override
    public void setupHeader() {
        // Set correct background
    	ImageView iv = (ImageView) getActivity().findViewById( R.id.detail_favorite_keypad_web );
        if( iv != null) {
            GUIHelper.setHeaderBackground( iv, "title_bar_black.svg" );
        }
        
        setTitle();
    }
    
    /**
     * Runs only after the view exists and while attached; a new pager helper and adapter are
     * created each time, then the pager jumps to mCurrentSelectedPage.
     */
    public void refreshUI() {
        if( ( mContentView == null ) || ( getActivity() == null )) {
            return;
        }
        
        ViewPager view = (ViewPager)mContentView;
        view.removeAllViews();
        
        // Must run before the adapter is built, since it creates the mPagerHelper the adapter is
        // given.
        int desiredNumberOfPages = showKeypads();
        
        DradalorPagerAdapter adapter = new DradalorPagerAdapter( mPagerHelper );
        view.setAdapter( adapter );
        // The page count equals the number of keypads found.
        adapter.setCount( desiredNumberOfPages );
        adapter.notifyDataSetChanged();
        view.setCurrentItem( mCurrentSelectedPage );
        setupDots( desiredNumberOfPages );
        // Runs after the pager helper is rebuilt, so the check uses the new device list.
        mFavoriteButton.setVisibility( getFavoriteButtonVisibility() );
    }

    
    /**
     * Collects the keypads of all device groups of the current area in group order, hands them to
     * a new pager helper set up for the editing screen, and returns their count as the page count.
     */
    private int showKeypads() {
        Area area = FavoriteKeypadHelper.getInstance().getCurrentArea() ;        
        DradalorDOList<DeviceGroup> deviceGroupsToBeShown = area.getDeviceGroups();
        DevicesList devices = new DevicesList();
        int desiredNumberOfPages;
    
        /*
         * Get Keypads in all the Device Groups.
         * and add to the global list.
         */
        for( DeviceGroup selectedDeviceGroup : deviceGroupsToBeShown ) {
        	devices.addAll( KeypadControlHelper.getTheKeypads( selectedDeviceGroup ) );
        }
        
        desiredNumberOfPages = devices.size();
        mPagerHelper = new FavoriteKeypadPagerHelper( getActivity() );
        ((FavoriteKeypadPagerHelper)mPagerHelper).setDevices( devices );
        ((DevicePageHelper)mPagerHelper).setPagingForFavoriteKeypads (FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN);
       
    
        return desiredNumberOfPages;
    }
    
    
    /**
     * Draws one dot per page with the current page marked, and installs the listener that keeps
     * the dots, the index and the button in step.
     */
    private void setupDots( int pagecount ) {
        LinearLayout pagenumholder
                = (LinearLayout) mParentView.findViewById( R.id.dots_area );

        GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);

        ((ViewPager) mContentView).setOnPageChangeListener(new PageChangeHelper());


    }

    /**
     * Sets the page that the next refreshUI opens on.
     */
    public void setCurrentPageNumber (int pageNumber) {
        this.mCurrentSelectedPage = pageNumber;
    }
    
    /*
     * For the keypad pages.
     * Updates the page dots and the favorite button when another page is selected.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected( int position ) {
            // Stores the index first, because the visibility check below reads it.
            mCurrentSelectedPage = position;
            LinearLayout pagenumholder
                    = (LinearLayout) mParentView.findViewById( R.id.dots_area );

            GUIHelper.configureUIPageNumberIndicator( position, pagenumholder );
            mFavoriteButton.setVisibility( getFavoriteButtonVisibility() );
        }
    }

}
