package com.dradalor.lutronhome.listener;

import java.util.Map;

/**
 * Interface for all objects interested in receiving light level update from the
 * Dradalor system.
 * 
 */
public interface ZoneLevelUpdateReceiver {

	/**
	 * This method is called upon receiving light level update from the Dradalor
	 * system.
	 * 
	 */
	public void levelUpdateReceived(Map<Integer, Float> levels);
	
	/**
	 * This method is called upon receiving a dirty light level update from the dimmer or venetian.
	 * 
	 */
	public void dirtyLevelUpdateReceived(Integer dradalorIntegrationId, int channel, float level, String currentPreset, String currentPresetColor, String room, String category);
	
	/**
	 * This method is called upon receiving a dirty venetian level update from the dimmer or venetian.
	 * 
	 */
	public void dirtyVenetianUpdateReceived(Integer dradalorIntegrationId, int shadePosition,
			int tiltPosition, int tiltThenLiftPosition,  int preShowPosition, String currentPreset, String currentPresetColor, String room, String category);
}
