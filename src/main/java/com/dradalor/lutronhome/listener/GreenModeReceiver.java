package com.dradalor.lutronhome.listener;

/**
 * Interface for all objects interested in receiving green mode command from 
 * the Dradalor system.
 *
 */
public interface GreenModeReceiver {

    /**
     * This method is called upon receiving a green mode command from the Dradalor system.
     * @param area
     * @param mode
     */
    public void greenModeCommandReceived(int area, int mode);
}
