/*
 * Drives a fan zone panel with five speed buttons and an optional speed spinner. Every command and
 * every incoming status string goes to a FanZoneControlStrategy fetched from StrategyStore. init
 * must run first to find the views and build the spinner adapter. configureUIForZone then binds
 * the zone, wires the listeners and queries the current level. updateZoneLevel repaints the
 * buttons and spinner on the main thread, clearing isUserChange while it does so.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant.FanLevels;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.FanZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Concrete implementation to configure Fan zone control
 *
 */
public class FanZoneControlHelper extends SecurityZoneControlHelper {

	private FanZoneControlStrategy mZoneControlStrat;
	protected TextView zoneLabel;
	protected TextView roomLabel;
	private Button offButton; 
	private Button lowButton;
	private Button mediumButton;
	private Button mediumHighButton;
	private Button highButton;
	protected Spinner mSpeedSpinner;
	private ArrayAdapter<FanLevels> mFanSpeeds;
	public boolean isTweaking = false;
	/**
	 * Starts false and only becomes true after the first updateZoneLevel, so spinner picks made
	 * before any level has been applied are not sent as commands.
	 */
	private boolean isUserChange = false;
	
	
	@Override
	public int getIntegrationId() {
		// Valid only after configureUIForZone has set mZone; before that mZone is null.
		return mZone.getIntegrationId().intValue();
	}

	@Override
	public void configureUIForZone(Zone zone) {
		// The parent stores the zone and registers the security listener, so mZone is set before
		// the strategy call and the level query below.
		super.configureUIForZone(zone);
		
		// Must be assigned before initializeZoneMonitoring, because queryZoneLevel and every click
		// handler call through this strategy.
		mZoneControlStrat = (FanZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.FAN_ZONE_CONTROL); 
		
		if(zoneLabel!=null) {
			zoneLabel.setText(zone.getName());
		}
		if(roomLabel!=null) {
			roomLabel.setText(zone.getParent().getName());
		}
		
		// Queries the level only when mZone is set and mQuery is true; the answer comes back later
		// through zoneUpdateReceived.
		initializeZoneMonitoring();
		
		if(offButton!=null) {
			offButton.setTag(zone);
			offButton.setText(R.string.off);
			offButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mZoneControlStrat.turnOff(FanZoneControlHelper.this);
				}
			});
		}
		
		if(lowButton!=null) {
			lowButton.setTag(zone);
			lowButton.setText(R.string.fanslow);
			lowButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mZoneControlStrat.turnOnLow(FanZoneControlHelper.this);
				}
			});
		}
		
		if(mediumButton!=null) {
			mediumButton.setTag(zone);
			mediumButton.setText(R.string.fansmedium);
			mediumButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mZoneControlStrat.turnOnMedium(FanZoneControlHelper.this);
				}
			});
		}
		
		if(mediumHighButton!=null) {
			mediumHighButton.setTag(zone);
			mediumHighButton.setText(R.string.fansmediumhigh);
			mediumHighButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mZoneControlStrat.turnOnMediumHigh(FanZoneControlHelper.this);
				}
			});
		}
		
		if(highButton!=null) {
			highButton.setTag(zone);
			highButton.setText(R.string.fanshigh);
			highButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mZoneControlStrat.turnOnHigh(FanZoneControlHelper.this);
				}
			});
		}
		
		if(mSpeedSpinner!=null) {
			mSpeedSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// setFanMode also moves the spinner with setSelection, which can fire this
					// listener; updateZoneLevel clears isUserChange around that call so the change
					// is not echoed back as a command.
					if(isUserChange) {
						// Position equals FanLevels ordinal because the adapter was built from
						// FanLevels.values() in declaration order; position 0 is values()[0], and
						// so on.
						switch(FanLevels.values()[pos]){
							case HIGH:
								mZoneControlStrat.turnOnHigh(FanZoneControlHelper.this);
								break;
							case MEDIUM_HIGH:
								mZoneControlStrat.turnOnMediumHigh(FanZoneControlHelper.this);
								break;
							case MEDIUM:
								mZoneControlStrat.turnOnMedium(FanZoneControlHelper.this);
								break;
							case LOW:
								mZoneControlStrat.turnOnLow(FanZoneControlHelper.this);
								break;
							case OFF:
								mZoneControlStrat.turnOff(FanZoneControlHelper.this);
								break;
							default:break;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// Not Used
				}
			});
		}
	}
	
	@Override
	public void init(View view) {
		// -1 means no level is known yet; the security listener restores the level on unlock only
		// when this is not -1.
		mZoneLevelValue = -1;
		offButton = (Button)view.findViewById(R.id.fan_off);
		lowButton = (Button) view.findViewById(R.id.fan_low);
		mediumButton = (Button) view.findViewById(R.id.fan_medium);
		mediumHighButton = (Button) view.findViewById(R.id.fan_mediumhigh);
		highButton = (Button) view.findViewById(R.id.fan_high);
		
		mSpeedSpinner = (Spinner)view.findViewById(R.id.fan_zonecontrol_selector);
		// Lists every FanLevels constant in ordinal order, which both onItemSelected and
		// setFanMode rely on to map positions to levels.
		mFanSpeeds = new ArrayAdapter<FanLevels>(view.getContext()
		   , android.R.layout.simple_spinner_item
		   , FanLevels.values());
		mFanSpeeds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The spinner is optional in the layout; without it only the buttons control the fan.
		if(mSpeedSpinner!=null) mSpeedSpinner.setAdapter(mFanSpeeds);
		

		// Each call is a no-op on phones or when the button is missing from the layout.
		buttonHack(offButton);
		buttonHack(lowButton);
		buttonHack(mediumButton);
		buttonHack(mediumHighButton);
		buttonHack(highButton);
		
		zoneLabel = (TextView)view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView)view.findViewById(R.id.zone_area_name_text);
		
		/* Zone Level Display */
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
		// Kept for the security listener that configureUIForZone creates, so init must come before
		// configureUIForZone.
		mView = view;
	}
	
	/**
	 * Forces a fixed button size on tablets.
	 */
	private void buttonHack(Button button){
		// Converts 42 by 185 dips to pixels and writes them into the existing layout params.
		if(GUIGlobalSettings.isTablet() && button!=null){
			button.getLayoutParams().height = GUIHelper.getPixelsForDips(42);
			button.getLayoutParams().width = GUIHelper.getPixelsForDips(185);
		}
	}

	/**
	 * Gets the raw status string from zoneUpdateReceived and passes it, with getTarget(), to the
	 * strategy for parsing.
	 */
	private final Handler mZoneUpdateHandler = new DradalorHandler<FanZoneControlHelper>(this) {
		@Override
		public void handleMsg(Message msg) {
			mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
		}
	};

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		// Keeps only the entry for this zone's integration id and drops empty strings, so the
		// strategy never receives an empty message.
		if(mZone!=null && updatedZones.containsKey(mZone.getIntegrationId().intValue())) {
			String actionAndLevel = updatedZones.get(mZone.getIntegrationId().intValue());
			if (!actionAndLevel.equals("")) {
				Message m = Message.obtain();
				m.obj = actionAndLevel;
				mZoneUpdateHandler.sendMessage(m);
			}
		}
	}

	@Override
	public void updateZoneLevel(final int level) {
		// Out-of-range levels are ignored entirely, so mZoneLevelValue and the display keep their
		// previous state.
		if (ZoneControlLevelHelper.isLevelInBounds(level)) {         
            runOnUiThread(new Runnable() {
				public void run() {
				    // Cleared so the spinner selection made in setFanMode is not sent back as a
				    // user command.
				    isUserChange = false;
					setFanMode(FanLevels.fromLevel(level));
					isUserChange = true;
				}
			});
		}
	}

	/**
	 * A null level changes nothing. Otherwise every button is reset to the off drawable and the
	 * matching one is lit. mZoneLevelValue is set to level.getLevel() so an unlock can replay it.
	 */
	protected void setFanMode(FanLevels level) {
		if(level!=null){
			mZoneLevelValue = level.getLevel();
			if(offButton!=null)offButton.setBackgroundResource(R.drawable.fan_button_led_off_selector);
			if(lowButton!=null)lowButton.setBackgroundResource(R.drawable.fan_button_led_off_selector);
			if(mediumButton!=null)mediumButton.setBackgroundResource(R.drawable.fan_button_led_off_selector);
			if(mediumHighButton!=null)mediumHighButton.setBackgroundResource(R.drawable.fan_button_led_off_selector);
			if(highButton!=null)highButton.setBackgroundResource(R.drawable.fan_button_led_off_selector);
			
			switch(level){
				case HIGH:
					if(highButton!=null)highButton.setBackgroundResource(R.drawable.fan_button_led_on_selector);
					break;
				case MEDIUM_HIGH:
					if(mediumHighButton!=null)mediumHighButton.setBackgroundResource(R.drawable.fan_button_led_on_selector);
					break;
				case MEDIUM:
					if(mediumButton!=null)mediumButton.setBackgroundResource(R.drawable.fan_button_led_on_selector);
					break;
				case LOW:
					if(lowButton!=null)lowButton.setBackgroundResource(R.drawable.fan_button_led_on_selector);
					break;
				case OFF:
					if(offButton!=null)offButton.setBackgroundResource(R.drawable.fan_button_led_on_selector);
					break;
				default:break;
			}
			
			if(mSpeedSpinner != null) {
				// The ordinal equals the adapter position, since the adapter holds
				// FanLevels.values().
				mSpeedSpinner.setSelection(level.ordinal());
			}
			
			// The text is skipped while the zone is locked or the text is turned off; it shows the
			// level's toString().
			if (shouldShowZoneLevelText()) {
				postZoneLevelTextUpdate(level.toString());
			}
		}
	}

	@Override
	public Zone getZone() {
		return mZone;
	} 

	@Override
	public void queryZoneLevel() {
		// Relies on mZoneControlStrat, which configureUIForZone sets.
		mZoneControlStrat.zoneLevelQuery(this);
	}

	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}
}
