package com.dradalor.lutronhome.listener;

public interface TimeclockUpdateReceiver {

		/**
		 * sends timeclock mode to subscriber(s)
		 * 
		 * @param mode
		 *            timeclock mode
		 */
	public void timeclockModeReceived(String mode);

	/**
	 * return integration id of timeclock being monitored for updates
	 * 
	 * @return Integer timeclock integration id
	 */
	public Integer getIntegrationId();

	/**
	 * sends timeclock event enabled status update to subscriber(s)
	 * 
	 */
	public void timeclockEventEnabledUpdateReceived(int eventNumber,
			int eventStatus);
}
