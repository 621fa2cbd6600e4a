package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.SwitchedZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Switch zone UI with separate on and off buttons whose LED backgrounds show the last known state.
 * Commands go through the SWITCHED_ZONE_CONTROL strategy, which is looked up in
 * configureUIForZone, so that method must run before any click, query or update.
 */
public class SwitchedZoneControlHelper extends SecurityZoneControlHelper {
	
	/**
	 * If the user is currently tweaking light level
	 */
	public boolean isTweaking = false;
	
	private Button onButton;
	private Button offButton;
	
	protected TextView zoneLabel;
    protected TextView roomLabel;
	
    /**
     * Id of the resource for the lit LED state of a button
     */
    private int mLedOn = R.drawable.zonecontrol_switch_led_onoff_selector;
    
    /**
     * Id of the resource for the unlit LED state of a button
     */
    private int mLedOff = R.drawable.zonecontrol_switch_onoff_selector;
    
    /**
     * Handles receiving a zone update through command queue
     */
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);
    
	private SwitchedZoneControlStrategy mZoneControlStrat;

    @Override
    public void configureUIForZone(Zone zone) {
        super.configureUIForZone(zone);
        // The strategy is fetched here rather than at construction, so queryZoneLevel or a queued
        // update before this point would hit a null strategy.
        mZoneControlStrat = (SwitchedZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SWITCHED_ZONE_CONTROL);
        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }
        if (roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }
        if (zoneLevelText != null) {
        	// The level stays "unknown" and disabled until a real update arrives, because init
        	// sets the level to -1 and neither LED is lit for a negative level.
        	postZoneLevelTextUpdate(R.string.unknown);
            zoneLevelText.setEnabled(false);
        }
        // Monitoring starts before the click listeners exist, so an early update only touches the
        // labels and LEDs.
        initializeZoneMonitoring();
    	if (onButton != null) {
	        onButton.setTag(zone);
	        onButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	mZoneControlStrat.turnOn(SwitchedZoneControlHelper.this);
	            }
	        });
    	}
    	if (offButton != null) {
	        offButton.setTag(zone);
	        offButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	mZoneControlStrat.turnOff(SwitchedZoneControlHelper.this);
	            }
	        });
    	}
    }
    
    @Override
    public int getIntegrationId() {
        return mZone.getIntegrationId();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    @Override
    public void init(View view) {
        // -1 marks "level not yet known": it is out of bounds, so updateLEDImageForSwitch lights
        // neither button until a real level comes in.
        mZoneLevelValue = -1;
        mView = view;
        onButton = (Button) view.findViewById(R.id.switch_zonecontrol_on_button);
        offButton = (Button) view.findViewById(R.id.switch_zonecontrol_off_button);
        zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
        zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
        // Reset the images
        if (offButton != null){
        	offButton.setBackgroundResource(mLedOff);
        }
        if (onButton != null){
	        onButton.setBackgroundResource(mLedOff);
        }
    }
    /**
     * Sends an update to the UI indicating the zone has been updated
     */
    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // Updates for other zones are skipped, and so is everything before a zone has been
        // configured.
        if ( (mZone != null) && updatedZones.containsKey(mZone.getIntegrationId())) {
            String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
            // Ignore any empty strings when sending zone updates to the UI threads
            if (!actionAndLevel.equals("")) {
                Message m = Message.obtain();
                m.obj = actionAndLevel;
                // This is called off the UI thread, so the string goes through the handler and the
                // strategy parses it there.
                mZoneUpdateHandler.sendMessage(m);
            }
        }
    }
    
    /**
     * "Sets" the level of the switch.  Argument must be between 0 and 100, otherwise it is ignored
     */
    @Override
    public void updateZoneLevel(int level) {

        // Out-of-range levels such as -1 or 101 change nothing, neither the stored value nor the
        // UI.
        if (ZoneControlLevelHelper.isLevelInBounds(level)) {
            mZoneLevelValue = level;
            
            // Update the image for LED display
            updateLEDImageForSwitch();
            
            // Update level label, if shown
            updateZoneLevelText();
        }
	}
    
    /**
     * Updates the image of the switch buttons based upon the zone level
     */
    private void updateLEDImageForSwitch() {
    	// The level is read when the runnable runs, not when it is posted, so a later update may
    	// already have replaced it.
    	runOnUiThread(new Runnable() {
    		public void run() {
    	        // A level of 0 lights Off. Any positive level, even 1, lights On, because a switch
    	        // has only two states.
    	        if (mZoneLevelValue == 0) {
    	        	if (onButton != null) {
    	        		onButton.setBackgroundResource(mLedOff);
    	        	}
    				if (offButton != null) {
    					offButton.setBackgroundResource(mLedOn);
    				}
    	        } else if (mZoneLevelValue > 0) {
    	        	if (onButton != null) {
    	        		onButton.setBackgroundResource(mLedOn);
    	        	}
    				if (offButton != null) {
    					offButton.setBackgroundResource(mLedOff);
    				}
    	        }
    		}
    	});

    }
    
    /**
     * Updates the text for zoneLevelText: "ON" if above 0, else "OFF"
     */
    private void updateZoneLevelText() {
        if (shouldShowZoneLevelText()) {
        	// The LED and the text agree: any level above 0 reads as ON.
        	if (mZoneLevelValue > 0) {
        		postZoneLevelTextUpdate(R.string.on);
            } else {
            	postZoneLevelTextUpdate(R.string.off);
            }
        }
    }

    /**
     * This takes effect on the next LED refresh only. Backgrounds already set are not redrawn
     * here.
     */
    public void setLedButtonRes(int ledOn, int ledOff) {
    	this.mLedOn = ledOn;
    	this.mLedOff = ledOff;
    }
    
    /**
     * Handler to process zone updates since the UI must be updated in UI thread (can't update UI components in a non-UI thread)
     *
     */
    private static class ZoneUpdateHandler extends DradalorHandler<SwitchedZoneControlHelper> {

        public ZoneUpdateHandler(SwitchedZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
        }
    }

    @Override
    public void queryZoneLevel() {
		mZoneControlStrat.zoneLevelQuery(this);
    }
    
    @Override
    public boolean shouldSendProcCommands() {
    	return true;
    }

}
