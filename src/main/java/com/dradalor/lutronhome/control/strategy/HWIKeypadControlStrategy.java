/*
 * Turns keypad button events into bracket-addressed commands and passes them to the shared telnet
 * manager, sending nothing while the GUI is in demo mode. Each event picks its command prefix and
 * appends the device address and button component ID from one helper; hold release and double-tap
 * release reuse the plain release prefix. Devices are cast to HWIDevice, so any other Device type
 * throws ClassCastException.
 */
package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HWI.HWIDevice;

public class HWIKeypadControlStrategy implements KeypadControlStrategy {

    private static final String KEYPAD_BUTTON_PRESS_TELNET_COMMAND = "KBP,";
    private static final String KEYPAD_BUTTON_RELEASE_TELNET_COMMAND = "KBR,";
    private static final String KEYPAD_BUTTON_DOUBLETAP_TELNET_COMMAND = "KBDT,";
    private static final String KEYPAD_BUTTON_HOLD_TELNET_COMMAND = "KBH,";
    private static final String QUERY_LED_STATUS_TELNET_COMMAND = "RKLS,";

    private static class SingletonHolder {
        private static final HWIKeypadControlStrategy INSTANCE = new HWIKeypadControlStrategy();
    }

    public static HWIKeypadControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void buttonPress(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_PRESS_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

    public void buttonRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_RELEASE_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

    /**
     * Sends the same release command as buttonRelease; this protocol has no separate hold-release
     * command here.
     */
    public void buttonHoldRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_RELEASE_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

    public void buttonDoubleTap(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_DOUBLETAP_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

    public void buttonHold(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_HOLD_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

    /**
     * Example: an address of 1:4:2 and component ID 3 give "[1:4:2],3", so a press sends
     * "KBP,[1:4:2],3".
     */
    private String getAddressAndButtonString(Device d, Button b) {
        if (d == null || b == null) {
            return null;
        }
        HWIDevice hd = (HWIDevice) d;
        return "[" + hd.getAddress() + "]" + "," + b.getComponentID();
    }

    /**
     * Sends a single RKLS query for the whole keypad, for example "RKLS,[1:4:2]", instead of one
     * line per component.
     */
    public void queryLEDStatus(Device d, Iterable<Integer> componentIds) {
        if (!GUIManager.getInstance().isDemoMode()) {
            HWIDevice hd = (HWIDevice) d;
            TelnetManager.getInstance().sendCommands(
                    QUERY_LED_STATUS_TELNET_COMMAND + '[' + hd.getAddress() + ']');
        }
    }

    /**
     * Ends a double tap with the same release command used for a plain release.
     */
    public void buttonDoubleTapRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_RELEASE_TELNET_COMMAND + getAddressAndButtonString(d, b));
        }
    }

}
