/*
 * Callback for HVAC state updates, plus an integer integration ID accessor.
 */
package com.dradalor.lutronhome.listener;

import com.dradalor.lutronhome.communication.HVACState;

public interface HVACUpdateReceiver {
    public void hvacUpdateReceived(HVACState hvacState);
    public int integrationID();
}
