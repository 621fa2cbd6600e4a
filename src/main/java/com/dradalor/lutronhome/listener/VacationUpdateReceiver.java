package com.dradalor.lutronhome.listener;

public interface VacationUpdateReceiver {

		/**
		 * sends vacation state  to subscriber(s)
		 * 
		 * @param vacationState
		 *            vacation state
		 */
	public void vacationUpdateReceived(String vacationState);

}
