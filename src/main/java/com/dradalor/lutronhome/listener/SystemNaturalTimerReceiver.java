package com.dradalor.lutronhome.listener;

/**
 * Interface for all objects interested in receiving natural timer state update from 
 * the Dradalor system.
 *
 */
public interface SystemNaturalTimerReceiver {

    /**
     * This method is called upon receiving a natural timer state update from the Dradalor system.
     * @param time
     * @param date
     */
    public void naturalTimeReceived(String time, String date);
}
