package com.dradalor.lutronhome.listener;

public interface VacationUpdateReciever {

		/**
		 * sends vacation state  to subscriber(s)
		 * 
		 * @param vacationState
		 *            vacation state
		 */
	public void vacationUpdateRecieved(String vacationState);

}
