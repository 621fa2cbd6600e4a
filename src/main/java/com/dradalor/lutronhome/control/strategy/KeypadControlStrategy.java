/*
 * Operations a keypad controller offers: one call per button event, including the releases that
 * end a double tap or a hold, plus a request for the state of a device's LEDs.
 */
package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

public interface KeypadControlStrategy {

    public void buttonPress(Device d, Button b);

    public void buttonRelease(Device d, Button b);

    public void buttonDoubleTap(Device d, Button b);

    public void buttonDoubleTapRelease(Device d, Button b);

    public void buttonHold(Device d, Button b);

    public void buttonHoldRelease(Device d, Button b);

    public void queryLEDStatus(Device d, Iterable<Integer> componentIds);

}
