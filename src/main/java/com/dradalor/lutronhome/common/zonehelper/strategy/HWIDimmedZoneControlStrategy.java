/*
 * Sends HWI dimmer commands through the shared TelnetManager and turns level replies back into
 * helper updates. Every control method first checks GUIManager's demo flag. Outside demo mode it
 * builds a text command ending in the zone's address in square brackets and sends it, sending
 * nothing when the helper has no zone. In demo mode turnOn, turnOff and goToLevel set the helper's
 * level directly, while raise, lower and stop do nothing. Replies come in through
 * handleZoneUpdate, which acts only on DL reports and passes their rounded level to
 * helper.updateZoneLevel.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * Zone control strategy for HWI dimmers
 *
 */
public class HWIDimmedZoneControlStrategy implements DimmedZoneControlStrategy {
	
	// Telnet commands 
	private static final String LOWER_DIMMER_TELNET_COMMAND = "LOWERDIM,";
	private static final String RAISE_DIMMER_TELNET_COMMAND = "RAISEDIM,";
	private static final String STOP_DIMMER_TELNET_COMMAND = "STOPDIM,";
	private static final String QUERY_DIMMER_LEVEL_TELNET_COMMAND = "RDL,";
	private static final String QUERY_GET_DIMMER_LEVEL = "DL";
	/**
	 * Goes after an explicit level in goToLevel, so level 40 gives "FADEDIM,40,0,0,"; the on and
	 * off arguments below already carry these trailing fields.
	 */
	private static final String DEFAULT_FADE_AND_DELAY_TIME = ",0,0,";
	private static final String FADE_DIMMER_TELNET_COMMAND = "FADEDIM,";
	private static final String TURN_LIGHT_ON_TELNET_ARGUMENT = "100,0,0,";
	private static final String TURN_LIGHT_OFF_TELNET_ARGUMENT = "0,0,0,";
	
	/**
	 * Private, so the holder below creates the only instance.
	 */
	private HWIDimmedZoneControlStrategy() {}
	
	/**
	 * The JVM initializes this holder on the first getInstance call, which creates INSTANCE lazily
	 * and exactly once; class initialization makes that thread-safe.
	 */
	public static class SingletonHolder {
		private static final HWIDimmedZoneControlStrategy INSTANCE = new HWIDimmedZoneControlStrategy();
	}

	public static HWIDimmedZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}


	@Override
	public void turnOn(DimmedZoneControlHelper helper) {
		// The live string is FADEDIM, then 100,0,0, then the zone address in brackets.
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIDimmedZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIDimmedZoneControlStrategy.TURN_LIGHT_ON_TELNET_ARGUMENT);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		} else {
			// Demo mode skips telnet and sets the helper to full level at once.
			helper.updateZoneLevel(100);
		}
	}

	@Override
	public void turnOff(DimmedZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIDimmedZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIDimmedZoneControlStrategy.TURN_LIGHT_OFF_TELNET_ARGUMENT);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		} else {
			helper.updateZoneLevel(0);
		}
	}

	@Override
	public void goToLevel(DimmedZoneControlHelper helper, int level) {
		// Levels outside 0 to 100 are dropped in both modes, with no command and no level change.
		// For example, 40 sends FADEDIM,40,0,0, plus the bracketed address when live, or calls
		// updateZoneLevel(40) in demo mode.
		if (level >= 0 && level <= 100) {
            // Demo Mode
            if (GUIManager.getInstance().isDemoMode()) {
                helper.updateZoneLevel(level);
            } else {
            	HWIZone zone = (HWIZone) helper.getZone();
				if (zone != null) {
					StringBuilder builder = new StringBuilder();
					builder.append(HWIDimmedZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
					builder.append(level);
					builder.append(HWIDimmedZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
					builder.append("[");
					builder.append(zone.getAddress());
					builder.append("]");
					TelnetManager.getInstance().sendCommands(builder.toString());
				}
            }
		}
		
	}

	@Override
	public void raise(DimmedZoneControlHelper helper) {
		// There is no demo branch, so in demo mode raise leaves the helper's level untouched;
		// lower and stop behave the same way.
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIDimmedZoneControlStrategy.RAISE_DIMMER_TELNET_COMMAND);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
	}

	@Override
	public void lower(DimmedZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {

			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIDimmedZoneControlStrategy.LOWER_DIMMER_TELNET_COMMAND);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
		
	}

	@Override
	public void stop(DimmedZoneControlHelper helper) {
		if (!GUIManager.getInstance().isDemoMode()) {
			HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Unlike the fade commands, stop, raise and lower carry no level or timing fields,
				// only the command and the bracketed address.
				builder.append(HWIDimmedZoneControlStrategy.STOP_DIMMER_TELNET_COMMAND);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
		}
	}

	@Override
	public void handleZoneUpdate(DimmedZoneControlHelper helper, Message msg) {
		// The command is at index 0. For a DL reply whose third field is 45.6, the level rounds to
		// 46. A reading of 0.4 is first raised to 1.0, so it becomes 1, not 0.
		String[] values = ((String) msg.obj).split(",");
		// Index 2 holds the level
		if (values.length > 2){
			try {
				float zonelevel = Float.parseFloat(values[2]);
				// Round any level between 0 and 1 up to 1 so it does not show as off
				if (zonelevel > 0.0f && zonelevel < 1.0f){
					zonelevel = 1.0f;
				}
				int zoneLevelInt = Math.round(zonelevel);
				// Only process dimmer level queries
				String command = values[0];
				// Replies with three or more fields but another command are parsed and then
				// discarded.
				if (command.equals(HWIDimmedZoneControlStrategy.QUERY_GET_DIMMER_LEVEL)){
					helper.updateZoneLevel(zoneLevelInt);
				}
			} catch(NumberFormatException e) {
				// ignore an unparsable level
			}
		}
	}

	@Override
	public void zoneLevelQuery(DimmedZoneControlHelper helper) {
		// In demo mode, pass a simulated level report to the update handler instead of querying
        if (!GUIManager.getInstance().isDemoMode()) {	
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Sends RDL, plus the bracketed address; the answer is not read here, and a level
				// reaches the helper only when a reply is passed to handleZoneUpdate.
				builder.append(HWIDimmedZoneControlStrategy.QUERY_DIMMER_LEVEL_TELNET_COMMAND);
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

}
