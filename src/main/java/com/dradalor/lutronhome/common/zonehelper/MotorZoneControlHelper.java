/*
 * Drives a three-button motor panel with raise, stop and lower. A MotorZoneControlStrategy from
 * StrategyStore sends the commands and parses status. init finds the views; configureUIForZone
 * binds the zone, wires the buttons and queries the state. Status strings from zoneUpdateReceived
 * pass through a handler to the strategy. updateZoneLevel treats its argument as an action code (2
 * raise, 3 lower, 4 stop), lighting the matching button and setting the matching text.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.MotorZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Concrete implementation to configure shades with three button
 * controls: raise, lower, stop
 *
 */

public class MotorZoneControlHelper extends SecurityZoneControlHelper {
	
	//zone objects
	private MotorZoneControlStrategy mZoneControlStrat;
	
	//ui views
	private Button motorRaiseButton;
	private Button motorStopButton;
	private Button motorLowerButton;
	protected TextView zoneLabel;
	protected TextView roomLabel;
	
	/**
	 * Static, so it holds no implicit reference to an enclosing helper; the helper is reached only
	 * through getTarget().
	 */
	private static class ZoneUpdateHandle extends DradalorHandler<MotorZoneControlHelper> {
		public ZoneUpdateHandle(MotorZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
		}
	}
	
	private final Handler mZoneUpdateHandler = new ZoneUpdateHandle(this);

	@Override
	public void init(View view) {
		// Must be set before configureUIForZone, whose security listener is built around this
		// view.
		mView = view;
		motorRaiseButton = (Button) view.findViewById(R.id.zonecontrol_motor_raise_button);
		motorStopButton = (Button) view.findViewById(R.id.zonecontrol_motor_stop_button);
		motorLowerButton = (Button) view.findViewById(R.id.zonecontrol_motor_lower_button);
		zoneLabel = (TextView)view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView)view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView)view.findViewById(R.id.zone_level_text);
	}

	@Override
	public int getIntegrationId() {
		return mZone.getIntegrationId().intValue();
	}		

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);
			
		// Must be assigned before initializeZoneMonitoring, because queryZoneLevel calls this
		// strategy.
		mZoneControlStrat = (MotorZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.MOTOR_ZONE_CONTROL); 
		
		if(zoneLabel!=null) {
			zoneLabel.setText(zone.getName());
		}
		if(roomLabel!=null) {
			roomLabel.setText(zone.getParent().getName());
		}
		
		initializeZoneMonitoring();
		
		if(motorRaiseButton!=null) { 
			motorRaiseButton.setTag(zone);
			motorRaiseButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					mZoneControlStrat.raise(MotorZoneControlHelper.this);
				}
			});
		}
		
		if(motorLowerButton!=null) { 
			motorLowerButton.setTag(zone);
			motorLowerButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					mZoneControlStrat.lower(MotorZoneControlHelper.this);
				}
			});
		}
		
		if(motorStopButton!=null) { 
			motorStopButton.setTag(zone);
			motorStopButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					mZoneControlStrat.stop(MotorZoneControlHelper.this);
				}
			});
		}
	}
	
	// action: 2 = raise, 3 = lower, 4 = stop
	protected void handleLEDsForMotor(int action) {
		// Exactly one button gets motor_glow and the other two get the normal selector; any code
		// other than 2, 3 or 4 leaves all backgrounds unchanged.
		switch(action) {
		case 2:
			if(motorRaiseButton!=null) {
				motorRaiseButton.setBackgroundResource(R.drawable.motor_glow);
			}
			if(motorStopButton!=null) {
				motorStopButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			if(motorLowerButton!=null) {
				motorLowerButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			break;
		case 3:
			if(motorRaiseButton!=null) {
				motorRaiseButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			if(motorStopButton!=null) {
				motorStopButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			if(motorLowerButton!=null) {
				motorLowerButton.setBackgroundResource(R.drawable.motor_glow);
			}
			break;
		case 4:
			if(motorRaiseButton!=null) {
				motorRaiseButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			if(motorStopButton!=null) {
				motorStopButton.setBackgroundResource(R.drawable.motor_glow);
			}
			if(motorLowerButton!=null) {
				motorLowerButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			}
			break;
		}
	}

	@Override
	public void updateZoneLevel(int level) {
		// Stored even when it is not 2, 3 or 4, so an unlock replays whatever code arrived last.
		mZoneLevelValue = level;
		updateZoneLevelText(level);
		handleLEDsForMotor(level);
	}

	protected void updateZoneLevelText(int action) {
		// Only codes 2, 3 and 4 set text; no text is shown while the zone is locked or the text is
		// turned off.
		if(shouldShowZoneLevelText()) {
			switch(action) {
				case 2:
					postZoneLevelTextUpdate(R.string.raise);
					break;
				case 3:
					postZoneLevelTextUpdate(R.string.lower);
					break;
				case 4:
					postZoneLevelTextUpdate(R.string.stop);
					break;				
			}
		}
	}

	@Override
	public Zone getZone() {
		return mZone;
	}

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		// Keeps only the entry for this zone's integration id and drops empty strings.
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
	public void queryZoneLevel() {		
		mZoneControlStrat.zoneLevelQuery(this);
	}

	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}

}
