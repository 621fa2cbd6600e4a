/*
 * Finds processors on the network and lists them so the user can pick one to add.
 * onCreateOverridden shows a progress dialog and starts discovery through
 * ProcessorDiscoveryHelper. Its listener hands each found list to the UI thread, where
 * updateDiscoveredProcessors stores it in mProcList and builds one row per processor in the same
 * order, so a row position indexes mProcList directly. Tapping a row either verifies the processor
 * or opens its settings screen, and the menu offers manual entry and a refresh that runs discovery
 * again. The progress dialog is dismissed when discovery stops, when results arrive and on pause.
 */
package com.dradalor.lutronhome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.ProcessorSettingsHelper;
import com.dradalor.lutronhome.communication.helper.ProcessorDiscoveryHelper;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Add System
 * 
 * This class discovers systems and then gives the user a list of
 * systems to either reselect from or to add
 *
 */
public class GUIAddSystem extends MenuActivity {
	/** Discovered systems */
	private ListView mDiscoveredDevices;
	/** Discovered processors */
    private List<ProcessorDiscoveryData> mProcList = null;
    /** Processor discovery helper */
    private ProcessorDiscoveryHelper mProcessorDiscoveryHelper = null;
    /** Dialog */
    private ProgressDialog mDialog;
    
    /**
     * Add System constructor
     */
    public GUIAddSystem() {
    }
    
    @Override
    protected boolean isProjectLoadedSanityRequired() {
    	// Returning false makes the base class skip its model rebuild check, so this screen opens
    	// even when no project is loaded.
    	return false;
    }

    @Override
    public void onResumeOverridden() {
    	super.onResumeOverridden();
    	
    	// Logs the loaded event on every resume, not only when the activity is first created.
    	GUIHelper.logFlurryEvent("navigation.guiaddsystem.loaded");
    }
    
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        
		setContentView(R.layout.layout_addsystem);
		
		setupDrawer();
		if (getActionBar() != null) {
			getActionBar().setTitle(getText(R.string.addsystem_header));
		}
		showUpNav();
		
		mDiscoveredDevices = (ListView)findViewById(R.id.addsystem_discovereddevices);
        mDiscoveredDevices.setOnItemClickListener(discoveredDeviceClickedHandler);
		
        // Discover the systems
		mProcessorDiscoveryHelper = new ProcessorDiscoveryHelper(this);
	    // The dialog is indeterminate and can be cancelled with Back, but
	    // setCanceledOnTouchOutside keeps a stray tap outside it from closing it during the
	    // search.
	    mDialog = ProgressDialog.show(this, "", getString(R.string.addsystem_searchingfordevices), true, true);
	    mDialog.setCanceledOnTouchOutside(false);
	    mProcessorDiscoveryHelper.setProcessorDiscoveryListener(new ProcessorDiscoveryHelper.ProcessorDiscoveryListener() {
    		@Override
            public void onDiscoveredProcessors(final List<ProcessorDiscoveryData> mProcessorList) {
	    		
            	// Views must be touched on the UI thread, so the list is stored and shown through
            	// runOnUiThread.
            	runOnUiThread(new Runnable() {
            		@Override
					public void run() {
            			mProcList = mProcessorList;
                    	updateDiscoveredProcessors();
            		}
            	});
            }

            @Override
            public void onStopDiscovery() {
            	GUIHelper.safelyDismissDialog(mDialog);
            }
        });
        mProcessorDiscoveryHelper.discoverSystems(false);
    }

	
    /**
     * Update processor list to the list view
     */
    private void updateDiscoveredProcessors() {
    	// Starts from the no-systems text and an empty list; only a non-empty result switches the
    	// header and fills rows, so a null or empty result shows the empty message.
    	int textId = R.string.no_systems_found;
    	mDiscoveredDevices.setAdapter(null);
    	if(!GeneralHelper.isCollectionNullOrEmpty(mProcList)){
	    	textId = R.string.addsystem_textheader;
	    	
			mDiscoveredDevices = (ListView) findViewById(R.id.addsystem_discovereddevices);
	        
			final ArrayList<String> discoveredProcsArrayList = new ArrayList<String>();
			final ListAdapter listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, discoveredProcsArrayList);
	        mDiscoveredDevices.setAdapter(listAdapter);	        
	        
			for (final ProcessorDiscoveryData proc : mProcList){
				// A processor with an empty name is shown by address and product type; for
				// example, address A with type T gives the row text "A T".
				discoveredProcsArrayList.add(StringUtils.isEmpty(proc.getName()) ? proc.getIpAddress() + " " + proc.getProductType() : proc.getName());
			}
    	}
    	TextView header = (TextView)findViewById(R.id.add_system_text_header);
    	header.setText(textId);
        // Results arriving also end the progress dialog, not only onStopDiscovery.
        GUIHelper.safelyDismissDialog(mDialog);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so the dialog is not left showing over a paused window.
        GUIHelper.safelyDismissDialog(mDialog);
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	mProcessorDiscoveryHelper.stopDiscovery();
        navigateUp();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
        // The systems entry is hidden on this screen, and the add entry is relabelled as advanced
        // and opens manual entry.
        mSystemsMenuItem.setVisible(false);
        
        mAddMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Opens the settings screen with the new-system key as the system to edit, then
				// finishes this screen so Back does not return to discovery.
				final Intent intent = new Intent(GUIAddSystem.this, GUISystemSettings.class);
				// Try to add
				intent.putExtra("com.dradalor.lutronhome.editsystems.systemtoedit", DradalorConstant.KEY_NEW_SYSTEM_BEING_ADDED);
				startActivity(intent);
				finish();
				// Returning false leaves the click unconsumed, so Android can still pass it on to
				// the activity's other menu handling.
				return false;
			}
        });
        mAddMenuItem.setTitle(getString(R.string.advanced));
        mRefreshMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
			public boolean onMenuItemClick(MenuItem item) {
            	// Reuses the dialog created in onCreateOverridden and searches again; new results
            	// replace mProcList through the same listener.
            	mDialog.show();
            	mProcessorDiscoveryHelper.discoverSystems(false);
            	return false;
            }
        	});
        return ret;
    }

    
    /**
     * Click
     */
    private final AdapterView.OnItemClickListener discoveredDeviceClickedHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
			// The row position indexes mProcList because rows were added in list order.
			if(!GeneralHelper.isCollectionNullOrEmpty(mProcList)){
				final ProcessorDiscoveryData proc = mProcList.get(position);

				if(proc != null) {
					// -1 marks an invalid communication mode
					if (proc.getCommMode() != -1 && !GUIGlobalSettings.isInternationalVersion()){
						final ProcessorSettingsHelper helper = new ProcessorSettingsHelper();
						helper.verifySystemToAdd(GUIAddSystem.this, proc, true);
					} else {
						GUISystemSettings.launchSettingsScreen(GUIAddSystem.this, proc);
						GUIActivityTransition.overridePendingTransitionRight(GUIAddSystem.this);
						finish();
					}
				}
			}
		}	
    };
}
