/*
 * Drives HWI fan zones by sending FADEDIM commands at one of five fixed levels (100, 75, 50, 25 or
 * 0) over TelnetManager, and reads DL replies back into the helper's level. The speed methods
 * differ only in the level they append. Outside demo mode each one sends FADEDIM, the level,
 * ",0,0," and the bracketed zone address, and sends nothing when the zone is null. In demo mode
 * each one instead passes the matching DradalorConstant.FanLevels value to helper.updateZoneLevel.
 * zoneLevelQuery sends an RDL request, and handleZoneUpdate rounds the reply's third field to an
 * int.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * Zone control strategy for HWI fans
 *
 */
public class HWIFanZoneControlStrategy implements FanZoneControlStrategy {
	
	// Telnet commands 
	private static final String FADE_DIMMER_TELNET_COMMAND = "FADEDIM,";
	/**
	 * RDL asks for the level; replies to it are expected to start with DL, which handleZoneUpdate
	 * filters on.
	 */
	private static final String QUERY_DIMMER_LEVEL_TELNET_COMMAND = "RDL,";
	private static final String QUERY_GET_DIMMER_LEVEL = "DL";
	private static final String DEFAULT_FADE_AND_DELAY_TIME = ",0,0,";
	
	// Fan levels
	private static final int high = 100;
	/**
	 * Only live mode uses these values. Demo mode takes its levels from
	 * DradalorConstant.FanLevels, so changing one set does not change the other.
	 */
	private static final int mediumhigh = 75;
	private static final int medium = 50;
	private static final int low = 25;
	private static final int off = 0;
	
	/**
	 * Private, so the holder below creates the only instance.
	 */
	private HWIFanZoneControlStrategy() {}
	
	/**
	 * The holder is initialized on the first getInstance call, which creates INSTANCE once and
	 * lazily, with thread safety from JVM class initialization.
	 */
	public static class SingletonHolder {
		private static final HWIFanZoneControlStrategy INSTANCE = new HWIFanZoneControlStrategy();
	}

	public static HWIFanZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void turnOnHigh(FanZoneControlHelper helper) {
		// With a zone present this sends FADEDIM,100,0,0, followed by the address in brackets.
		if (!GUIManager.getInstance().isDemoMode()) {
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIFanZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIFanZoneControlStrategy.high);
				builder.append(HWIFanZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
        	helper.updateZoneLevel(DradalorConstant.FanLevels.HIGH.getLevel());
        }
	}

	@Override
	public void turnOnMediumHigh(FanZoneControlHelper helper) {
		// Same shape as turnOnHigh, with 75 as the level.
		if (!GUIManager.getInstance().isDemoMode()) {
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIFanZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIFanZoneControlStrategy.mediumhigh);
				builder.append(HWIFanZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
        	helper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
        }
	}

	@Override
	public void turnOnMedium(FanZoneControlHelper helper) {
		// Same shape, with 50 as the level.
		if (!GUIManager.getInstance().isDemoMode()) {
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIFanZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIFanZoneControlStrategy.medium);
				builder.append(HWIFanZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
        	helper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM.getLevel());
        }
	}

	@Override
	public void turnOnLow(FanZoneControlHelper helper) {
		// Same shape, with 25 as the level.
		if (!GUIManager.getInstance().isDemoMode()) {
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIFanZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIFanZoneControlStrategy.low);
				builder.append(HWIFanZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
        	helper.updateZoneLevel(DradalorConstant.FanLevels.LOW.getLevel());
        }
	}

	@Override
	public void turnOff(FanZoneControlHelper helper) {
		// Off is sent as a fade to level 0, using the same command as the speeds rather than a
		// separate off command.
		if (!GUIManager.getInstance().isDemoMode()) {
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(HWIFanZoneControlStrategy.FADE_DIMMER_TELNET_COMMAND);
				builder.append(HWIFanZoneControlStrategy.off);
				builder.append(HWIFanZoneControlStrategy.DEFAULT_FADE_AND_DELAY_TIME);
				builder.append("[");
				builder.append(zone.getAddress());
				builder.append("]");
				TelnetManager.getInstance().sendCommands(builder.toString());
			}
        } else {
        	helper.updateZoneLevel(DradalorConstant.FanLevels.OFF.getLevel());
        }
	}

	@Override
	public void handleZoneUpdate(FanZoneControlHelper helper, Message msg) {
		// For a DL reply whose third field is 74.6, the helper gets 75; a reply with fewer than
		// three fields is ignored.
		String[] values = ((String) msg.obj).split(",");
		// Index 2 holds the level
		if (values.length > 2){
			// As for the dimmer, a reply whose level cannot be parsed is ignored.
			// Also, 0 < level < 1 rounds to 0 and shows the fan as off.
			int zoneLevel;
			try {
				zoneLevel = Math.round(Float.parseFloat(values[2]));
			} catch (NumberFormatException e) {
				return;
			}
			// The level is parsed before the command is checked, so a bad level in a non-DL reply
			// is ignored as well.
			if (values[0].equals(HWIFanZoneControlStrategy.QUERY_GET_DIMMER_LEVEL)){
				// The rounded level is passed on as is and not snapped to a named speed, so a
				// reported 60 reaches the helper as 60.
				helper.updateZoneLevel(zoneLevel);
			}
		}
	}

	@Override
	public void zoneLevelQuery(FanZoneControlHelper helper) {
		// In demo mode, pass a simulated level report to the update handler instead of querying
        if (!GUIManager.getInstance().isDemoMode()) {	
        	HWIZone zone = (HWIZone) helper.getZone();
			if (zone != null) {
				StringBuilder builder = new StringBuilder();
				// Sends RDL, plus the bracketed address; any reply is handled later through
				// handleZoneUpdate, not here.
				builder.append(HWIFanZoneControlStrategy.QUERY_DIMMER_LEVEL_TELNET_COMMAND);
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
