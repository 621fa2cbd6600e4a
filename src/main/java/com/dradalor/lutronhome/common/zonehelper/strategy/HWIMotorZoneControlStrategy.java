/*
 * Controls HWI motor zones through RTDIM commands sent with TelnetManager, and turns DL level
 * replies into small action codes for the helper. raise, lower and stop each append a fixed
 * argument pair and the zone's bracketed address, and do nothing in demo mode or when the helper
 * has no zone. zoneLevelQuery sends RDL outside demo mode. handleZoneUpdate reads the third reply
 * field and maps 16 to 2, 35 to 3 and anything else to 4 before calling helper.updateZoneLevel.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * Zone control strategy for HWI motors
 *
 */
public class HWIMotorZoneControlStrategy  implements MotorZoneControlStrategy {
	
	// Telnet commands 
	private static final String RAISE_MOTOR_TELNET_ARGUMENT = "16,0,";
	/**
	 * The first number in each argument equals the matching action constant below, which
	 * handleZoneUpdate compares against reported levels.
	 */
	private static final String LOWER_MOTOR_TELNET_ARGUMENT = "35,0,";
	private static final String STOP_MOTOR_TELNET_ARGUMENT = "0,0,";
	private static final String QUERY_DIMMER_LEVEL_TELNET_COMMAND = "RDL,";
	private static final String MOTOR_CONTROL_TELNET_COMMAND = "RTDIM,";
	private static final String QUERY_GET_DIMMER_LEVEL = "DL";
	
	// Telnet motor desired action
	private static final int LOWER_MOTOR_ACTION = 35;
	private static final int RAISE_MOTOR_ACTION = 16;
	private static final int STOP_MOTOR_ACTION = 0;

	/**
	 * Private, so the holder below creates the only instance.
	 */
	private HWIMotorZoneControlStrategy() {}
	

	/**
	 * The holder is initialized on the first getInstance call, so INSTANCE is created lazily and
	 * exactly once under JVM class initialization.
	 */
	public static class SingletonHolder {
		private static final HWIMotorZoneControlStrategy INSTANCE = new HWIMotorZoneControlStrategy();
	}

	public static HWIMotorZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void raise(MotorZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Gives RTDIM,16,0, followed by the address in brackets.
				builder.append(HWIMotorZoneControlStrategy.MOTOR_CONTROL_TELNET_COMMAND);
				builder.append(HWIMotorZoneControlStrategy.RAISE_MOTOR_TELNET_ARGUMENT);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
	}

	@Override
	public void lower(MotorZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Gives RTDIM,35,0, followed by the address in brackets.
				builder.append(HWIMotorZoneControlStrategy.MOTOR_CONTROL_TELNET_COMMAND);
				builder.append(HWIMotorZoneControlStrategy.LOWER_MOTOR_TELNET_ARGUMENT);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
	}

	@Override
	public void stop(MotorZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Gives RTDIM,0,0, followed by the address in brackets.
				builder.append(HWIMotorZoneControlStrategy.MOTOR_CONTROL_TELNET_COMMAND);
				builder.append(HWIMotorZoneControlStrategy.STOP_MOTOR_TELNET_ARGUMENT);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
	}

	@Override
	public void zoneLevelQuery(MotorZoneControlHelper helper) {
		// In demo mode, pass a simulated level report to the update handler instead of querying
        if (!GUIManager.getInstance().isDemoMode()) {	
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Sends RDL, plus the bracketed address; the level comes back only through a reply
				// passed to handleZoneUpdate.
				builder.append(HWIMotorZoneControlStrategy.QUERY_DIMMER_LEVEL_TELNET_COMMAND);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
    		Message demoUpdate = new Message();
            demoUpdate.obj = (QUERY_GET_DIMMER_LEVEL + ",0");
            this.handleZoneUpdate(helper, demoUpdate);
        }		
	}

	@Override
	public void handleZoneUpdate(MotorZoneControlHelper helper, Message msg) {
		String[] values = ((String) msg.obj).split(",");
		// Index 2 holds the level
		if (values.length > 2){
			// An unparsable level throws NumberFormatException; such a reply is ignored.
			float zonelevel;
			try {
				zonelevel = Float.parseFloat(values[2]);
			} catch (NumberFormatException e) {
				return;
			}
			// A reading such as 0.5 becomes 1, which matches neither action constant and so leads
			// to action 4, the same as 0.
			if (zonelevel > 0.0f && zonelevel < 1.0f){
				zonelevel = 1.0f;
			}
			int zoneLevelInt = Math.round(zonelevel);
			// Replies with another command are parsed and then ignored.
			if (values[0].equals(HWIMotorZoneControlStrategy.QUERY_GET_DIMMER_LEVEL)){
				// Map the reported level to a motor action
				int action = 4;
				// For example, a DL reply whose third field is 16.2 rounds to 16 and yields 2, and
				// 35 yields 3. Any other level, including 0 and 100, yields 4.
				switch(zoneLevelInt){
					case RAISE_MOTOR_ACTION:
						action = 2;
						break;
					case LOWER_MOTOR_ACTION:
						action = 3;
						break;
					default:
						action = 4;
				}
				// The helper receives the action code, not the reported level.
				helper.updateZoneLevel(action);
			}
		}
		
	}

}
