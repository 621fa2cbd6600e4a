/*
 * Shows a swipeable pager of zone control pages, one zone per page, for one category (lights,
 * shades, fans or misc) of an area. onCreateOverridden first restores a zone from saved state.
 * init then picks the area and starting zone from a favorite, the last state object or that
 * restored zone, fills a ZonePageHelper with the category's zones and opens the pager on that
 * zone's page. As the user swipes, mZone, mCurrentPageNumber and GUIManager's last state object
 * are kept in step, and a static flag set on configuration change makes the next init reload from
 * that object. Outside demo mode a TelnetReconnectHelper handles connection loss, and zones
 * changed on screen are passed for tracking when the activity stops.
 */
package com.dradalor.lutronhome.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.TrackableObjectManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ZonePageHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/**
 * This contains the UI for the screen to control zones
 */
public class GUIZoneControl extends GUIHandsetActivity implements TelnetDisconnectReceiver {
    private static final String TAG = "GUIZoneControl";
    /**
     * Static so it survives the activity being recreated on a configuration change;
     * onRetainNonConfigurationInstance sets it and the next init clears it.
     */
    private static boolean sConfigChanged = false;
    private Area mArea;
    private Zone mZone;
    private ViewPager mMiddleLayout;
    private TelnetReconnectHelper mTelnetHelper;
    /**
     * Zero-based index of the visible page, which is also mZone's index in the helper's zone list.
     */
    private int mCurrentPageNumber = 0;
    /**
     * Index of the last page, one less than the size of the chosen zone list; the page count is
     * this value plus one.
     */
    private int mMaxPageNumber;
    private DradalorPagerAdapter mAdapter;
    private DradalorConstant.ZoneCategory mZoneCategory;
    private ZonePageHelper mZonePageHelper;

    @Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_keypad);
        setupDrawer();
        showUpNav();
        // The restored zone is only a starting point: init replaces it when it finds a Zone
        // favorite or a Zone last state object.
        if (savedInstanceState != null){
        	if (savedInstanceState.containsKey("com.dradalor.lutronhome.savedzone")){
	        	String path = savedInstanceState.getString("com.dradalor.lutronhome.savedzone");
	            mZone = (Zone) GUIManager.getObjectByPathAndObjectType(path, DradalorObjectType.Zone);
        	}
        }
		init();
	}

    /**
     * Chooses the area and starting zone, then builds the pager; it runs after the saved zone is
     * restored, and when still no zone is chosen the first zone of the category list is used.
     */
    private void init() {
        int typeToLoad;
        if (sConfigChanged) {
            // after a configuration change, reload from the last state object
            typeToLoad = 1;
            sConfigChanged = false;
        } else {
            // A missing extra gives 3. Any value other than 2 takes the default branch and reads
            // the last state object, including that 3 and the 1 set after a configuration change.
            typeToLoad = getIntent().getIntExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", 3);
        }
        switch (typeToLoad) {
            case 2:
                // A favorite that is not a Zone leaves mArea null, so the code below sends the
                // user to the splash screen.
                if (GUIManager.getInstance().getFavoriteObject() instanceof Zone) {
                    mZone = (Zone) GUIManager.getInstance().getFavoriteObject();
                    mArea = mZone.getArea();
                    GUIManager.getInstance().setLastStateObject(mZone);
                }
                break;
            default:
                if (GUIManager.getInstance().getLastStateObject() instanceof Zone) {
                    mZone = (Zone) GUIManager.getInstance().getLastStateObject();
                    mArea = mZone.getArea();
                } else if (GUIManager.getInstance().getLastStateObject() instanceof Area) {
                    mArea = (Area) GUIManager.getInstance().getLastStateObject();
                }
                break;
        }
        if (mArea == null) {
            DebugLog.getInstance().debugLog("GUIZoneControl init: Area to load is null, going to splash");
            Intent i = new Intent(this, GUISplashScreen.class);
            startActivity(i);
        } else {
            mMiddleLayout = (ViewPager) findViewById(R.id.keypad_viewpager);
            mZonePageHelper = new ZonePageHelper(this);
            mZonePageHelper.setCellsPerPage(1);
            mAdapter = new DradalorPagerAdapter(mZonePageHelper);
            mMiddleLayout.setAdapter(mAdapter);
            // The category arrives as an enum ordinal; Bundle.getInt returns 0, the first
            // constant, when the extra is absent.
            mZoneCategory = DradalorConstant.ZoneCategory.values()[getIntent().getExtras().getInt("ZONE_CATEGORY")];
            switch (mZoneCategory) {
                case LIGHTS:
                    if (mZone == null) {
                        mZone = mArea.getLights().get(0);
                    }
                    mZonePageHelper.setZones(mArea.getLights());
                    mMaxPageNumber = mArea.getLights().size() - 1;
                    mZonePageHelper.setCategory(TabletDetailCategory.lights);
                    break;
                case SHADES:
                    // Shade groups take precedence, so only an area with no shade groups pages
                    // through its individual shades.
                    if (mArea.getShadeGroups().size() > 0) {
                        if (mZone == null) {
                            mZone = mArea.getShadeGroups().get(0);
                        }
                        mZonePageHelper.setZones(mArea.getShadeGroups());
                        mMaxPageNumber = mArea.getShadeGroups().size() - 1;
                        mZonePageHelper.setCategory(TabletDetailCategory.shadeGroups);
                    } else {
                        if (mZone == null) {
                            mZone = mArea.getShades().get(0);
                        }
                        mZonePageHelper.setZones(mArea.getShades());
                        mMaxPageNumber = mArea.getShades().size() - 1;
                        mZonePageHelper.setCategory(TabletDetailCategory.shades);
                    }
                    break;
                case FANS:
                    if (mZone == null) {
                        mZone = mArea.getFans().get(0);
                    }
                    mZonePageHelper.setZones(mArea.getFans());
                    mMaxPageNumber = mArea.getFans().size() - 1;
                    mZonePageHelper.setCategory(TabletDetailCategory.fans);
                    break;
                case MISC:
                    if (mZone == null) {
                        mZone = mArea.getMiscZones().get(0);
                    }
                    mZonePageHelper.setZones(mArea.getMiscZones());
                    mMaxPageNumber = mArea.getMiscZones().size() - 1;
                    mZonePageHelper.setCategory(TabletDetailCategory.misc);
                    break;
                default:
                    break;
            }
            if (!GUIManager.getInstance().isDemoMode()) {
                mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
                TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
            }
            // indexOf returns -1 when the starting zone is not in this category's list, for
            // example a restored zone from another category; page 0 is then shown.
            int currentPageIndex = mZonePageHelper.getZones().indexOf(mZone);
            if (currentPageIndex < 0) {
                currentPageIndex = 0;
            }
            mCurrentPageNumber = currentPageIndex;
            configureUIHeaderAndFooter();
            LinearLayout pageIndicatorHolder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
            // Example: an area with three lights gives mMaxPageNumber 2, so three dots are drawn
            // with the current one marked.
            GUIHelper.addPageNumberDots(mMaxPageNumber + 1, mCurrentPageNumber, pageIndicatorHolder);
            mMiddleLayout.setOnPageChangeListener(new PageChangeHelper());
            // The count is set and the adapter notified before setCurrentItem, so the pager
            // already knows the target page exists.
            mAdapter.setCount(mMaxPageNumber + 1);
            mAdapter.notifyDataSetChanged();
            mMiddleLayout.setCurrentItem(mCurrentPageNumber);
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	// mZone can be null when init found no area, in which case nothing is saved.
    	if (mZone != null){
	    	outState.putString("com.dradalor.lutronhome.savedzone", mZone.getFullPath());
    	}
	}
    
    @Override
    protected void onResumeOverridden() {
    	super.onResumeOverridden();
        // mTelnetHelper is created only when init reached an area outside demo mode, hence the
        // extra null check.
        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
    		mTelnetHelper.reconnectIfNeeded();
    	}
    	if (mZonePageHelper != null){
	    	// The helper is asked for the current page's view and then for zone levels, so the
	    	// visible page is refreshed on each resume.
	    	mZonePageHelper.getViewForPage(mCurrentPageNumber);
	    	mZonePageHelper.queryZoneLevels();
    	}
        // Recording the zone lets a configuration change, or a later screen, reload it through
        // init's default branch.
        GUIManager.getInstance().setLastStateObject(mZone);
        GUIHelper.logFlurryEvent("navigation.guizonecontrol.loaded");
    }
    
	@Override
    protected void onPause() {
		super.onPause();
		if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
    		mTelnetHelper.dismissPopups();
    	}
	}
	
	@Override
    public void onStop() {
    	super.onStop();
    	if (!GUIManager.getInstance().isDemoMode() && mZonePageHelper != null) {
            // The zones are collected here and their use is tracked on another thread.
            final ArrayList<Zone> updatedZones = mZonePageHelper.getUpdatedZones();
            new Thread(new Runnable() {
				@Override
				public void run() {
					for(Zone z : updatedZones){
						TrackableObjectManager.getInstance().trackObjectUse(z); 
					}
				}
			}).start();
        }
    }

    @Override
    protected void onDestroy() {
		// The helper is cleaned up first. Then the receiver is removed so TelnetManager stops
		// calling telnetDisconnected here, and the reconnect helper is stopped and loses its
		// context before super.onDestroy.
		if (mZonePageHelper != null){
			mZonePageHelper.cleanup();
		}
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
            if (mTelnetHelper != null) {
                mTelnetHelper.dismissPopups();
                mTelnetHelper.stopMonitoringConnection();
                mTelnetHelper.nullOutContext();
            }
        }
        super.onDestroy();
    }

    /**
     * Picks the action bar title and background for mZoneCategory; LIGHTS and any unmatched
     * category share the green lights look.
     */
    private void configureUIHeaderAndFooter() {
        int headerTextRes;
        int headerAndFooterBackgroundRes;
        switch (mZoneCategory) {
            case SHADES:
                headerTextRes = R.string.adjust_shades;
                headerAndFooterBackgroundRes = R.drawable.footer_header_purple_background;
                break;
            case FANS:
                headerTextRes = R.string.adjust_fans;
                headerAndFooterBackgroundRes = R.drawable.footer_header_dark_blue_background;
                break;
            case MISC:
                headerTextRes = R.string.adjust_misc;
                headerAndFooterBackgroundRes = R.drawable.footer_header_teal_background;
                break;
            case LIGHTS:
            default:
                headerTextRes = R.string.adjust_lights;
                headerAndFooterBackgroundRes = R.drawable.footer_header_green_background;
                break;
        }

        ActionBar bar = getActionBar();
        // getActionBar returns null when the window has no action bar, in which case the header is
        // left unchanged.
        if (bar != null) {
            bar.setTitle(headerTextRes);
            bar.setBackgroundDrawable(getResources().getDrawable(headerAndFooterBackgroundRes));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Nothing is retained; the call only marks that the activity is being recreated, so init
        // reloads from the last state object.
        sConfigChanged = true;
        return null;
    }

    // Lets the telnet reconnection logic and popups handle a disconnect
    @Override
    public void telnetDisconnected() {
        // A finishing activity ignores the disconnect; the demo-mode check matches the condition
        // under which mTelnetHelper was created.
        if (!isFinishing()) {
            if (!GUIManager.getInstance().isDemoMode()) {
                mTelnetHelper.handleDisconnect();
            }
        }
    }

    @Override
	public void navigateUp(){
		Log.d(TAG, "navigateUp called");
		// The area is stored before leaving. CLEAR_TOP with SINGLE_TOP returns to an existing
		// GUIAreaMenu in the task instead of stacking a new one.
		GUIManager.getInstance().setLastStateObject(mArea);
        Intent intent = new Intent(this, GUIAreaMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
		startActivity(intent);	
		// The slide-left transition is applied, then finish removes this screen from the back
		// stack.
		GUIActivityTransition.overridePendingTransitionLeft(this);
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        mFavoriteMenuItem.setVisible(true);
        return ret;
    }

    /**
     * Acts on the activity it was given when TelnetReconnectHelper posts a message. After
     * dismissing popups, it shows the no-connection popup if still disconnected; otherwise it
     * resyncs mZone from the current page and records it as the last state object.
     */
    private static class TelnetReconnectionHandler extends DradalorHandler<GUIZoneControl> {

        public TelnetReconnectionHandler(GUIZoneControl target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            if (!getTarget().isFinishing()) {
                getTarget().mTelnetHelper.dismissPopups();
                if (!getTarget().mTelnetHelper.connected()) {
                    getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
                } else {
                    getTarget().mZone = getTarget().mZonePageHelper.getZones().get(getTarget().mCurrentPageNumber);
                    GUIManager.getInstance().setLastStateObject(getTarget().mZone);
                }
            }
        }
    }

    @Override
	public void onBackPressed() {
		// Back goes through navigateUp, so it reaches the area menu and updates the last state
		// object the same way as the Up button.
		navigateUp();
	}

    /**
     * Keeps mZone, mCurrentPageNumber, the last state object, the favorite menu item and the page
     * dots in step with the page swiped to.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mCurrentPageNumber = position >= 0 ? position : 0;
            mZone = mZonePageHelper.getZones().get(position);
            GUIManager.getInstance().setLastStateObject(mZone);
            setupFavoriteMenuItem();
            LinearLayout pagenumholder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
            GUIHelper.configureUIPageNumberIndicator(position, pagenumholder);
        }
    }
}
