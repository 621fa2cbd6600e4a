/*
 * Shows the child areas of one parent area and lets the user drill down or back up through the
 * area tree. The parent comes from the full path saved in instance state or, failing that, from
 * GUIManager's last state object; if neither gives an area, the user is sent to the splash screen.
 * Screens pass the area to show by setting GUIManager's last state object before starting the next
 * list, and navigateUp does the same with the parent area. Each area's scroll position is written
 * to GUIManager's position map in onPause and restored on creation, keyed by the area's full path.
 */
package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradalor.lutronhome.common.AreaListHelper;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.AreaListPositionData;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/**
 * Area list screen activity
 */
public class GUIAreaList extends GUIHandsetActivity {
	

	private static final String TAG = "GUIAreaList";
    private ListView mAreaListView;
    /**
     * Backing list of mListAdapter; loadAreas refills it with the parent's sub-areas.
     */
    private ArrayList<Area> mUIBoundAreasList;
    private ArrayAdapter<Area> mListAdapter;
    /**
     * The area whose children are listed; its full path also keys the saved scroll position and
     * the instance state.
     */
    private Area mParentArea;

    /**
	 * Instantiates a new gUI area list.
	 */
	public GUIAreaList() {
	}

	@Override
    protected void onCreateOverridden(final Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        
        setContentView(R.layout.layout_arealist);
        
        setupDrawer();
        
        mUIBoundAreasList = new ArrayList<Area>();
        mListAdapter = new ArrayAdapter<Area>(this, R.layout.layout_arealist_row, R.id.arealist_row_label, mUIBoundAreasList);

        mAreaListView = (ListView) findViewById(R.id.AreaListView);
        mAreaListView.setAdapter(mListAdapter);
        mAreaListView.setOnItemClickListener(mAreaListClickedHandler);
    
        // A recreated activity restores its area from the path saved in onSaveInstanceState;
        // otherwise the area comes from GUIManager's last state object. If that object is not an
        // Area, mParentArea stays null and loadAreas goes to the splash screen.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.dradalor.lutronhome.savedarea"))
        {
	        String savedAreaName = savedInstanceState.getString("com.dradalor.lutronhome.savedarea");
	        mParentArea = GUIManager.getAreaByFullPath(savedAreaName);
        }
        else
        {
	        // getting the selected area and loading the area list with areas within the selected area
	        if(GUIManager.getInstance().getLastStateObject() instanceof Area) {
	        	mParentArea = (Area)GUIManager.getInstance().getLastStateObject();
	        }        
        }
        loadAreas();
        
        initNavigationButtonsAndText();
        
        // set view position to saved value (need to reload UI before setting)
        if (mParentArea != null && GUIManager.getInstance().getAreaListPositionMap() != null && GUIManager.getInstance().getAreaListPositionMap().containsKey(mParentArea.getFullPath())) {
        	// The position is looked up by the parent's full path, the same key onPause writes, so
        	// each area remembers its own scroll position.
        	AreaListPositionData positionData = (AreaListPositionData) GUIManager.getInstance().getAreaListPositionMap().get(mParentArea.getFullPath());
        	if (positionData != null) {
        		// For example, saved values 12 and -30 put row 12 at the top with 30 pixels of it
        		// scrolled above the list's edge.
        		mAreaListView.setSelectionFromTop(positionData.getFirstVisibleAreaListPosition(), positionData.getTopPositionofAreaList());
        	}
        }
    }
    
	@Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // Makes this area the current state again on return, since tapping a child replaces the
        // last state object before the next screen starts.
        GUIManager.getInstance().setLastStateObject(mParentArea);
    }
    
	@Override
    protected void onPause() {
        super.onPause();
        
        // save current view position if there's a saved area to go back to 
        View v = mAreaListView.getChildAt(0);
        // The first visible row's top offset is zero or negative when that row is partly scrolled
        // off; with no rows shown, 0 is stored.
        GUIManager.getInstance().getAreaListPositionMap().put(mParentArea.getFullPath(), new AreaListPositionData(mAreaListView.getFirstVisiblePosition(), (v == null) ? 0 : v.getTop()));        
    }
	
    /**
     * Initialize the navigation buttons
     */
    private void initNavigationButtonsAndText() {

    	Area area = mParentArea;

    	try {
	    	if ( area != null) {
	    		// The root is detected by identity with the project's root area and gets the
	    		// generic title with drawer navigation, while other areas get their own name with
	    		// up navigation. If the project is not loaded, the exception is ignored and the
	    		// title is left unchanged.
	    		if(mParentArea == Project.getInstance().getRootArea()) {
	    			displayHeaderNavigationText((String) getText(R.string.areasrooms));
	    			showDrawerNav();
	    		} else {
	    			displayHeaderNavigationText(mParentArea.getName());
	    			showUpNav();
	    		}
	    	}
    	}
    	catch (SystemNotLoadedException e)
    	{
    		// ignore, do nothing
    	}
    }
    
	/**
	 * Display header navigation text.
	 *
	 * @param text the text
	 */
	private void displayHeaderNavigationText(String text) {
		if (getActionBar() != null) {
        	getActionBar().setTitle(text);
        }
    }
    
	/**
     * Load areas.
     */
    private void loadAreas(){
        if(mParentArea != null){
            // Passes the bound list and the parent's sub-areas to AreaListHelper to refill the
            // rows.
            AreaListHelper.refreshAreaList(mUIBoundAreasList, mParentArea.getAreas());
        }else{
    		DebugLog.getInstance().debugLog("GUIAreaList loadAreas: Area to load is null, going to splash");
    		// Without an area there is nothing to show, so the splash screen is started and this
    		// activity is finished.
    		Intent intent = new Intent(this, GUISplashScreen.class);
    		startActivity(intent);
    		finish();
        }
    
    }
    
    /**
     * Area list clicked handler
     */
    private final AdapterView.OnItemClickListener mAreaListClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        	Area area = (Area) mAreaListView.getItemAtPosition(position);
        	GUIManager.getInstance().setLastStateObject(area);
        	Intent intent; 
        	// An area with sub-areas opens another area list for it, and a leaf opens the area
        	// menu. The tapped area is stored as the last state object first, and a new list reads
        	// it in onCreateOverridden.
        	if (area.getAreas().size() > 0){
        		GUIManager.getInstance().setLastStateObject(area);
        		intent = new Intent(GUIAreaList.this, GUIAreaList.class);
        	}else{
        		intent = new Intent(GUIAreaList.this, GUIAreaMenu.class);
        	}
        	startActivity(intent);
        	GUIActivityTransition.overridePendingTransitionRight(GUIAreaList.this);
        	// This screen is finished, so moving back up relies on navigateUp recreating the
        	// parent's list rather than on the back stack.
        	finish();
        }
    };


	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateOverridden reads this full path back to find the area after the activity is
        // recreated.
        outState.putString("com.dradalor.lutronhome.savedarea", mParentArea.getFullPath());
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
    public void onBackPressed() {
		try {
			// At the root the default back behaviour applies; below it, back moves to the parent
			// area's list.
			if (mParentArea == Project.getInstance().getRootArea()){
				super.onBackPressed();
			} else{
				navigateUp();
			}
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
        boolean ret = super.onCreateOptionsMenu(menu);

        mFavoriteMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				GUIHelper.makeGenericYesNoDialogWindow(GUIAreaList.this,
						GUIAreaList.this.getString(R.string.setnewfavoritescreen),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Yes stores this area as the favourite; No does nothing.
								GUIManager.getInstance().setFavoriteObject(mParentArea);
							}							
						},
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {}							
				});
				return false;
			}        	
        });
        return ret;
    }
	
	/* (non-Javadoc)
	 * @see com.dradalor.lutronhome.activity.MenuActivity#navigateUp()
	 */
	@Override
	public void navigateUp() {
		// Up recreates the list for the parent area: the parent becomes the last state object,
		// which the new instance reads, and CLEAR_TOP drops any matching list already on the
		// stack.
		GUIManager.getInstance().setLastStateObject(mParentArea.getParent());
        Intent intent = new Intent(this, GUIAreaList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        GUIActivityTransition.overridePendingTransitionLeft(GUIAreaList.this);
        finish();
	}

	@Override
	public String getActivityDrawerItemTag() {
		// Returns the areas drawer label as this activity's drawer tag.
		return getString(R.string.drawer_item_areas);
	}
}
