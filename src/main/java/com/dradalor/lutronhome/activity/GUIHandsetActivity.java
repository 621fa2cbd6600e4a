package com.dradalor.lutronhome.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/*
 * This class implements the base activity for handset platform screens.  It provides a layer of abstraction to allow sharing 
 * of code amongst activities that are in both phones and phone-based tablets.
 */
public abstract class GUIHandsetActivity extends DradalorLocalizedActivity implements SharedPreferences.OnSharedPreferenceChangeListener, XMLMonitoringNoticeReceiver {
	private static final String TAG = "GUIHandsetActivity ";	
			
	protected boolean updatingXML = false;
	
	// The drawer in the top-left corner of our activities for navigation around the app (i.e. areas, lights, shades, etc.)
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;	
	private String mScreenTitle;	
	
	// Commonly-used menu items
	protected MenuItem mSettingsMenuItem;
	protected MenuItem mAboutMenuItem;
	protected MenuItem mSendMenuItem;
	protected MenuItem mSystemsMenuItem;
	protected MenuItem mEditMenuItem;
	protected MenuItem mFavoriteMenuItem;
	protected MenuItem mSaveMenuItem;
	protected MenuItem mCancelMenuItem;
	protected MenuItem mAddMenuItem;
	protected MenuItem mRefreshMenuItem;
	protected MenuItem mScheduleMenuItem;
	protected MenuItem mCloudMenuItem;
	
	protected Drawable mOriginalFavoriteDrawable;
	
	/*
	 * Overrides to manage XML refreshes between different activities
	 */
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();		
		
		// Remove ourselves from the telnet manager XML monitoring receiver list
		TelnetManager.getInstance().removeXMLMonitoringReceiver(this);
	}
		
	@Override
	protected void onResumeOverridden() {						
		super.onResumeOverridden();			
		
		// Language change takes precedence: when the reparse helper returns true, the postponed
		// reload and receiver registration below are both skipped.
		if (!GeneralHelper.reparseXmlIfLanguageChanged(this, getResources().getConfiguration()))
		{
			// Handle any postponed XML updates before adding ourselves to the receiver list
			if (TelnetReconnectHelper.getXMLUpdatePostponed()) 
			{
				// The postponed update is handled before registering, so this activity is not yet
				// a receiver while the reload it starts runs.
				this.reloadXML(null);			
			}
			
			// Add ourselves to the telnet manager XML monitoring receiver list
			TelnetManager.getInstance().clearXMLMonitoringReceivers();
			TelnetManager.getInstance().addXMLMonitoringReceiver(this);		
		}
	}

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		 
    	boolean ret = super.onPrepareOptionsMenu(menu);

    	setupFavoriteMenuItem();
    	return ret;
	}
	
	// We'll use this to give the user a 'hint' that this screen is indeed highlighted as a favorite
	protected void setupFavoriteMenuItem() {
		
		if (mFavoriteMenuItem != null)
		{			
			// The first icon seen is cached once, so later calls can restore it after the
			// highlighted icon has replaced it.
			if (mOriginalFavoriteDrawable == null) {
				mOriginalFavoriteDrawable = mFavoriteMenuItem.getIcon();
			}
			
			// When this screen is already the favorite, the item is disabled and keeps no click
			// prompt, since there is nothing to change.
			if (isFavoriteScreenDisplayed()) {
				mFavoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_favorite_hightlighted));
				mFavoriteMenuItem.setEnabled(false);
			}
			else {
				mFavoriteMenuItem.setEnabled(true);
				mFavoriteMenuItem.setIcon(mOriginalFavoriteDrawable);
			
				// Setup a listener to ask if we want to change the setting to highlight this screen as the user's favorite
				mFavoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
					@Override
					public boolean onMenuItemClick(MenuItem item) {
	
						//ensure they actually are attempting to reset favorite
						GUIHelper.makeGenericYesNoDialogWindow(
								GUIHandsetActivity.this, 				
								getString(R.string.setnewfavoritescreen),
								new DialogInterface.OnClickListener(){	
									public void onClick(DialogInterface dialog, int which){				
										// The last state object becomes the favorite, so the
										// favorite is whatever screen last recorded its state, not
										// necessarily a fresh lookup.
										GUIManager.getInstance().setFavoriteObject(GUIManager.getInstance().getLastStateObject());
										// Re-run so the icon switches to highlighted and the item
										// disables at once, without waiting for the next menu
										// prepare.
										setupFavoriteMenuItem();
										return;
									}
								},
								new DialogInterface.OnClickListener(){	
									public void onClick(DialogInterface dialog, int which){			
										return;
									}
								});
				
						// Returning false lets the click also reach onOptionsItemSelected, which
						// has no case for this item and passes it to the superclass.
						return false;
					}					
				});
			}
		}
	}
	
	private boolean isFavoriteScreenDisplayed() {
		// Both objects are null-checked first; screens count as the same when their full paths are
		// equal, not when they are the same instance.
		return (GUIManager.getInstance().getLastStateObject() != null) 
				&& (GUIManager.getInstance().getFavoriteObject() != null)
				&& (GUIManager.getInstance().getLastStateObject().getFullPath().equals(GUIManager.getInstance().getFavoriteObject().getFullPath()));
	}
	
	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) 
	{
		super.onCreateOverridden(savedInstanceState);
		
		// Get our preferences and listen for changes to them		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Check if the user's preference is to auto-rotate or not
		boolean lockInPortrait = prefs.getBoolean("com.dradalor.lutronhome.auto_rotate_choice", false);
		if (lockInPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Add ourselves to the telnet manager XML monitoring receiver list
		TelnetManager.getInstance().clearXMLMonitoringReceivers();
		TelnetManager.getInstance().addXMLMonitoringReceiver(this);
	}
	
	/*
	 * Note: Make sure you call the base class to enable drawer-related events (dealt with in other activities/fragments)
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    
	    boolean handled = true;
	    
	    // The drawer toggle gets the first chance at every item; only items it does not consume
	    // reach the switch below.
	    if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
		    
	        switch (item.getItemId()) {
		        
			    case android.R.id.home:
				
				    navigateUp();
				    break;
	
				case R.id.about_application:
					
					// Grab the current version number and display the About dialog
					GeneralHelper.showVersionInfoDialog(this);				
					break;
							
					
				case R.id.send_support_file:
					new GeneralHelper().launchFeedback(this);
					break;
					
					
				case R.id.edit_systems_from_menu:
					Intent intent = new Intent(this, GUIEditSystems.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing systems screen on the back
					// stack instead of stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(this);		
					break;
					
	
				case R.id.edit_settings:
					intent = new Intent(this, GUIUserSettings.class);
					startActivity(intent);
					break;
					
							
				default:
					// Unknown items go to the superclass, and its result becomes this method's
					// return value.
					handled = super.onOptionsItemSelected(item);	        
			}
		}
	
	    return handled;
    }
		
	/*
	 * Note: make sure that when overriding this function, you first call this super-definition followed by any customized 
	 * menu items
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the common action bar menu options
		getMenuInflater().inflate(R.menu.menu_common, menu);
		
		// Setup commonly-used menu items
		mSettingsMenuItem = menu.findItem(R.id.edit_settings);
		mAboutMenuItem = menu.findItem(R.id.about_application);
		mSendMenuItem = menu.findItem(R.id.send_support_file);
		mSystemsMenuItem = menu.findItem(R.id.edit_systems_from_menu);
		// Screen-specific items start hidden; subclasses that call this first then make visible
		// the ones they use.
		mEditMenuItem = menu.findItem(R.id.action_edit).setVisible(false);
		mFavoriteMenuItem = menu.findItem(R.id.action_favorite).setVisible(false);
		mSaveMenuItem = menu.findItem(R.id.action_save).setVisible(false);
		mCancelMenuItem = menu.findItem(R.id.action_cancel).setVisible(false);
		mAddMenuItem = menu.findItem(R.id.action_add).setVisible(false);
		mRefreshMenuItem = menu.findItem(R.id.action_refresh).setVisible(false);
		mScheduleMenuItem = menu.findItem(R.id.action_schedule).setVisible(false);
		mCloudMenuItem = menu.findItem(R.id.action_cloud).setVisible(false);
			
        // Items are inflated and looked up before super is called, so every cached field is set by
        // the time a subclass's code runs.
        return super.onCreateOptionsMenu(menu);
    }
	
	protected Intent getApplicationStartupScreen() {
		
		DebugLog.getInstance().debugLog("GUIHandsetActivity getApplicationStartupScreen");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	
    	// A missing preference defaults to the last-state screen. A stored value that is not a
    	// number makes parseInt throw.
    	String initialScreenType = prefs.getString("com.dradalor.lutronhome.application_startup_key", Integer.toString(DradalorConstant.APP_STARTUP_LAST_STATE));
    	int initialScreenTypeInt = Integer.parseInt(initialScreenType);
    	
    	DebugLog.getInstance().debugLog("GUIHandsetActivity getApplicationStartupScreen String: " + initialScreenType);
    	DebugLog.getInstance().debugLog("GUIHandsetActivity getApplicationStartupScreen int: " + initialScreenTypeInt);
    	    	    	
    	Intent intent;
    	
    	switch (initialScreenTypeInt) 
    	{    	
			case DradalorConstant.APP_STARTUP_LAST_STATE:
	    		intent = getLastStateScreen();
	    		break;
	    		
			case DradalorConstant.APP_STARTUP_FAVORITE_SCREEN:	    		
				intent = getFavoriteScreen();
				break;
				
	    	case DradalorConstant.APP_STARTUP_INITIAL_SCREEN:	    	    
	    		intent = getInitialScreen();
	    		break;
	    	
	    	// Fall back to the initial screen for any other value
			default:
				// Any unknown stored setting lands here and still yields a usable intent.
				intent = getInitialScreen();
    	}
    	
    	// The extra always records the preference value, overwriting what the helper methods set,
    	// including when they fell back to the initial screen.
    	intent.putExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", initialScreenTypeInt);
    	
    	return intent;
	}
	
	protected Intent getLastStateScreen() {
		
		DebugLog.getInstance().debugLog("GUIHandsetActivity getLastStateScreen");
		
		Intent intent;
		DradalorDomainObject lastStateObject = GUIManager.getInstance().getLastStateObject();
		if (lastStateObject != null) {	
    		
			DebugLog.getInstance().debugLog("GUIHandsetActivity getLastStateScreen lastStateObject not null");
			// getScreenForObject can return null for types it does not map, and then the putExtra
			// below would throw a NullPointerException.
			intent = getScreenForObject(lastStateObject);
			intent.putExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", 1);
    	} 
    	else {
    		
    		DebugLog.getInstance().debugLog("GUIHandsetActivity getLastStateScreen lastStateObject is null");
    		intent = getInitialScreen();
    	}
		
		return intent;		
	}
	
	// Returns the screen that displays the given object, or null if there is none
	protected Intent getScreenForObject(DradalorDomainObject object) {
		
		DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject");
		
		Intent intent = null;
		
		if(object != null)
		{       			
			switch (object.getObjectType())
			{		
				case Area:
					// Make sure that we're trying to go to a DEFAULT ROOM, which has no sub-areas
					Area area = (Area)(object);
					// An area with no sub-areas is a leaf room and opens its control menu; any
					// other area opens as a list of its children.
					if (area.getAreas().size() == 0) {
						
						intent = new Intent(this, GUIAreaMenu.class);
						DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUIAreaMenu");
					}
					else
					{						
						intent = new Intent(this, GUIAreaList.class);						
						DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUIAreaList");
					}						
					break;
				case FavoriteScreen:
					intent = new Intent(this, GUIZoneList.class);
					
					// The favorite screen's name selects the whole-home zone type that the list shows.
					if (object.getName().equals(DradalorConstant.WholeHomeZoneScreens.lights.toString())) {
						intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.lights.ordinal());
					} 
					else if(object.getName().equals(DradalorConstant.WholeHomeZoneScreens.shades.toString())) {
						intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.shades.ordinal());
					}
					else if(object.getName().equals(DradalorConstant.WholeHomeZoneScreens.fans.toString())) {						
						intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.fans.ordinal());
					} 					
					else if(object.getName().equals(DradalorConstant.WholeHomeZoneScreens.misc.toString())) {
						intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.misc.ordinal());
					}
					break;					
				case TimeClock:
				case TimeClockEvent:
					intent = new Intent(this, GUITimeClock.class);
					DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUITimeClock");
					BuilderManager.getInstance().setCurrentObject(object instanceof TimeClockEvent ? ((TimeClockEvent)object).getParentTimeClock() : object);
					break;
				case Device:
					// For a device, the last state object is moved to its parent, so later
					// restores return to the containing object rather than the device.
					GUIManager.getInstance().setLastStateObject(object.getParent());								
					intent = new Intent(this, GUIKeypad.class);
					DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUIKeypad");
					break;
				case HVAC:
					intent = new Intent(this, GUITemperature.class);
					DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUITemperature");
					break;
				case Zone:
				case ShadeGroup:	
					
					intent = new Intent(this, GUIZoneControl.class);
					DebugLog.getInstance().debugLog("GUIHandsetActivity getScreenForObject intent: GUIZoneControl");
					// ShadeGroup shares this branch but is not a Zone, so it gets no ZONE_CATEGORY
					// extra.
					if (object instanceof Zone) {
						Zone zone = (Zone)(object);
						
						// handle shades:
						if (zone.getUIType() == DradalorConstant.UiTypes.SHADE 
								|| zone.getUIType() == DradalorConstant.UiTypes.VENETIAN 
								|| zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER 
								|| zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
							// Shade-like UI types go to the shades category; UI types not listed
							// here get no category at all.
							intent.putExtra("ZONE_CATEGORY", DradalorConstant.ZoneCategory.SHADES.ordinal());
						}
						// handle lights
						else if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED 
								|| zone.getUIType() == DradalorConstant.UiTypes.SWITCHED) {
							intent.putExtra("ZONE_CATEGORY", DradalorConstant.ZoneCategory.LIGHTS.ordinal());
						}
						// handle fans
						else if (zone.getUIType() == DradalorConstant.UiTypes.FAN 
								|| zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
							intent.putExtra("ZONE_CATEGORY", DradalorConstant.ZoneCategory.FANS.ordinal());
						}
						
					}
					break;
			}
		}	
		
		return intent;
	}
	
	protected Intent getFavoriteScreen() {
		
		// Make the favorite object the last state object and show its screen
	    DradalorDomainObject favobj = GUIManager.getInstance().getFavoriteObject();
	   
	    Intent intent;
		if(favobj != null)
		{
			// The favorite becomes the last state object before its screen is built, so the opened
			// screen reads the favorite as current.
			GUIManager.getInstance().setLastStateObject(favobj);   
	    	intent = getScreenForObject(favobj);
	    	// Marks the intent as a favorite load with value 2, matching the startup preference
	    	// value.
	    	intent.putExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", 2);
		}
    	else {						    	
    		intent = getInitialScreen();					    
    	}
		
		return intent;
	}
		
	protected Intent getInitialScreen()
	{
		DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen");
		
		// If the project is not loaded, the last state object is left as it was and only the
		// intent below is built.
		if (Project.getInstance().isLoaded()) {	
			DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen project IS loaded");
			
			try {
				
				GUIManager.getInstance().setLastStateObject(Project.getInstance().getRootArea());
				
				DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen set current obj in guiman");
			}
			catch (SystemNotLoadedException e) {
				DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen SystemNotLoadedException");
				// A load failure triggers a model rebuild but still falls through to return a
				// screen intent.
				GeneralHelper.rebuildModelsIfNeeded(this);
			}
		}

		Intent intent;
		// Tablets start at the tablet host screen; handsets start at the area list.
		if (GUIGlobalSettings.isTablet()) {
			DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen intent set to GUITablet");
			intent = new Intent(this, GUITablet.class);
		} else {
			DebugLog.getInstance().debugLog("GUIHandsetActivity getInitialScreen intent set to GUIAreaList");
			intent = new Intent(this, GUIAreaList.class);
		}
		
		return intent;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) 
	{
	    // Disable trackball events
	    return true;
	}	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Start a Flurry session for this activity		
		GUIHelper.startFlurrySession(this);
	}
	
	@Override 
	public void onStop() 
	{
		super.onStop(); 
		
		// Stop the Flurry session
		GUIHelper.stopFlurrySession(this);		
	}
	
	/*
	 * We use ActionBarDrawerToggle to link the standard Android 'hamburger' icon with the interactive drawer-navigation 
	 * components in this drawer layout, and sync its state once the activity has been created
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
	    
		if (mDrawerToggle != null) {
			// Syncing after onCreate restores the indicator to match whether the drawer was open;
			// skipped when setupDrawer was never called.
			mDrawerToggle.syncState();
		}
		
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	    if (mDrawerToggle != null) {   
	    	mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	}
	
	// Create our own custom adapter class to support selections within the navigation drawer
	private class DrawerArrayAdapter extends BaseAdapter {

	    private final Context context;
	    private final ArrayList<String> navDrawerItems;
	 
	    public DrawerArrayAdapter(Context context, ArrayList<String> navDrawerItems) {
	        this.context = context;
	        this.navDrawerItems = navDrawerItems;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	        if (convertView == null) {
	            LayoutInflater mInflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated with a null parent, so layout params from the item's root element are
	            // not applied.
	            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
	        }
	        
	        TextView txtTitle = (TextView) convertView.findViewById(R.id.item_title);	
	        txtTitle.setText(navDrawerItems.get(position));	        
	        
	        // Highlight the drawer item that matches this activity's tag
	        if (getActivityDrawerItemTag().equals(txtTitle.getText())) {
	        	txtTitle.setTypeface(null, Typeface.BOLD);
	        }
	        
	        return convertView;	        
	    }

		@Override
		public int getCount() { return navDrawerItems.size(); }

		@Override
		public Object getItem(int position) { return navDrawerItems.get(position); }

		@Override
		public long getItemId(int position) { return position; }
	}
	
	// Sets up the drawer layout and the drawer slide activity toggle
	public void setupDrawer() {
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    
	    mDrawerList.setAdapter(new DrawerArrayAdapter(this, GUIHelper.getDrawerStringArray(this)));
		
		// Open the screen that matches the selected drawer item
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// The list is fetched again at click time and indexed by position, which assumes
            	// it has the same order and size as the list the adapter showed.
            	String[] items = GUIHelper.getDrawerStringArray(GUIHandsetActivity.this).toArray(new String[GUIHelper.getDrawerStringArray(GUIHandsetActivity.this).size()]);
            	                            	
            	// Already on this screen, just close the drawer
            	if (getActivityDrawerItemTag().equals(items[position])) {
            		mDrawerLayout.closeDrawers();
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_favorite))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Go back to the favorite screen if not displayed
					if (!isFavoriteScreenDisplayed()) {
	        										
						Intent intent = getFavoriteScreen();
						
						// CLEAR_TOP drops activities above an existing favorite screen, and
						// finishing this one keeps it from staying underneath.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
						
		        		// Finishing here means Back does not return to the screen the user left
		        		// for the favorite.
		        		GUIHandsetActivity.this.finish();
					}	
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_events))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Pop up the working events dialog
            		TimeclockHelper.createMultiTimeClockDialog(GUIHandsetActivity.this);
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_temperature))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Send the user to the temperature screen
					Intent intent = new Intent(GUIHandsetActivity.this, GUITemperature.class);
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_lights))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Send the user to the GUIZoneList with a 'lights' type
					Intent intent = new Intent(GUIHandsetActivity.this, GUIZoneList.class);
					intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.lights.ordinal());
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_shades))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Send the user to the GUIZoneList with a 'shades' type
					Intent intent = new Intent(GUIHandsetActivity.this, GUIZoneList.class);
					intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.shades.ordinal());
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_fans))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Send the user to the GUIZoneList with a 'fans' type
					Intent intent = new Intent(GUIHandsetActivity.this, GUIZoneList.class);
					intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.fans.ordinal());
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            	}
				else if (items[position].equals(getString(R.string.drawer_item_misc))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Send the user to the GUIZoneList with a 'misc' type
					Intent intent = new Intent(GUIHandsetActivity.this, GUIZoneList.class);
					intent.putExtra("WholeHomeZoneType", DradalorConstant.WholeHomeZoneScreens.misc.ordinal());
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_areas))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Get the root area
						try {
							// Resetting to the root area makes the area list open at the top
							// level. If the system is not loaded the error is only printed and
							// navigation still happens.
							GUIManager.getInstance().setLastStateObject(Project.getInstance().getRootArea());
						}
						catch (SystemNotLoadedException e) {
							e.printStackTrace();
						}
        					        		
					// Send user to the appropriate activity type
        			Intent intent = new Intent(GUIHandsetActivity.this, GUIAreaList.class);
					startActivity(intent);
					GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
					        					
					// Close the current activity
        			GUIHandsetActivity.this.finish();
            	}
            	else if (items[position].equals(getString(R.string.drawer_item_remote_access))) {
            		
            		mDrawerLayout.closeDrawers();
            		
            		// Shows the login screen when a new login is needed, otherwise the account
            		// screen.
            		if (RemoteAccessManager.getInstance(GUIHandsetActivity.this).isNewLoginRequired()) {
            		
						Intent i = new Intent(GUIHandsetActivity.this, GuiRemoteAccessLogin.class);
						startActivity(i);
						GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            		}
            		else {
            			
						Intent i = new Intent(GUIHandsetActivity.this, GuiRemoteAccessAccount.class);
						startActivity(i);
						GUIActivityTransition.overridePendingTransitionRight(GUIHandsetActivity.this);
            		}
            	}
            }
        });
		
		// Set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_holo_dark, GravityCompat.START);
		
		TypedValue resId = new TypedValue();
		// The drawer icon comes from a theme attribute so each theme can supply its own image.
		getTheme().resolveAttribute(R.attr.ic_drawer, resId, true);
        
		// ActionBarDrawerToggle ties together the the proper interactions between the navigation drawer, 
		// and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,					// host Activity
				mDrawerLayout,			// DrawerLayout object
				resId.resourceId,		// nav drawer image to replace 'Up' caret
				R.string.drawer_open,	// "open drawer" description for accessibility
				R.string.drawer_close	// "close drawer" description for accessibility
				) {
			
			public void onDrawerClosed(View view) {
			
				// Restores the title saved when the drawer opened; if none was saved, the current
				// title is kept.
				if (getActionBar() != null && mScreenTitle != null) {

					getActionBar().setTitle(mScreenTitle);											
				}
					
				invalidateOptionsMenu();
			}
	
			public void onDrawerOpened(View drawerView) {
			
				ActionBar bar = getActionBar();
				if (bar != null) {

					if (bar.getTitle() != null) {			
					
						// The screen title is saved before it is replaced with the app name, so
						// closing the drawer can put it back.
						mScreenTitle = bar.getTitle().toString();					
					}					
					
					bar.setTitle(R.string.app_name);
				}
					
				// Invalidating makes onPrepareOptionsMenu run again, refreshing the favorite item
				// whenever the drawer opens or closes.
				invalidateOptionsMenu();
			}
		};
		
		// Listen for the drawer opening and closing
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Show the drawer/up indicator in the action bar
		ActionBar bar = getActionBar();
		if (bar != null) {
					
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
		
		// Lock the drawer closed on tablets
		if (GUIGlobalSettings.isTablet()) {
			
			// Tablets lock the drawer closed so it cannot be opened by swiping.
			lockDrawerSwipe();				
		}
	}	
	
	// Does nothing by default; subclasses override it to handle up navigation
	public void navigateUp() {
		
	}
	
	// *******************************************************
	// Switch the action bar indicator between the drawer and the 'Up' caret
	public void showDrawerNav() {
		
		// Needs setupDrawer to have run first; otherwise mDrawerToggle is null and this throws.
		mDrawerToggle.setDrawerIndicatorEnabled(true);		
	}
	
	public void showUpNav() {
		
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	public void lockDrawerSwipe() {
		
		// Needs setupDrawer to have run first; otherwise mDrawerLayout is null.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);		
	}
	
	// This method returns the tag used to label the items in the left nav drawer that needs to be highlighted
	public String getActivityDrawerItemTag() {
		
		// The empty default matches no drawer label, so nothing is bolded and no click counts as
		// the current screen.
		return "";
	}
	
	// ****************************************************************************************************
	// Listen to preference changes
    @Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
    	// Change the screen orientation preference 	
		if (key.equals("com.dradalor.lutronhome.auto_rotate_choice")) {

			boolean lockInPortrait = prefs.getBoolean("com.dradalor.lutronhome.auto_rotate_choice", false);
			if (lockInPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);									
			}
			else {
				
				// Unchecking the preference returns control of rotation to the system; creation
				// only ever locks and never unlocks.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);						
			}				
		}
	}
	
	// XMLMonitoringNoticeReceiver interface
    @Override
    public void reloadXML(String date) {    	
    	
    	// While an object is being programmed, the user gets a resync dialog with a dismiss option
    	// instead of an immediate reload.
    	if (BuilderManager.getInstance().getCurrentProgrammableObject() != null) {    		
    		handleReloadXMLWithDismissal(date);
    	}
    	else {
    		handleReloadXML(date);
    	}    	
    }    
    
    protected void handleReloadXML(final String date) {
    	
    	// Notices can arrive off the main thread, so the reload and its UI are posted to the UI
    	// thread.
    	runOnUiThread(new Runnable()
		{
			public void run() 
			{
				TelnetReconnectHelper.reloadXMLWithDate(GUIHandsetActivity.this, date);				
			}
		});
    }
    
    protected void handleReloadXMLWithDismissal(final String date) {
    	
    	runOnUiThread(new Runnable()
		{
			public void run() 
			{
				TelnetReconnectHelper.showResyncDialogWithDismissOption(GUIHandsetActivity.this, date);
			}
		});
    }
}
