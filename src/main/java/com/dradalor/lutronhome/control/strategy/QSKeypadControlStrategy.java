/*
 * Turns keypad button events into comma-separated #DEVICE commands that name the device's
 * integration ID, the button's component ID and an action code, and sends them through the shared
 * telnet manager. Each event is sent only outside demo mode and only when the button declares that
 * action type, so unsupported events are dropped without notice. LED queries build one ?DEVICE
 * line per component and send them all in one call.
 */
package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

import java.util.ArrayList;

public class QSKeypadControlStrategy implements KeypadControlStrategy {

    private static final String DELIMITER_TELNET_COMMAND = ",";

    private static class SingletonHolder {
        private static final QSKeypadControlStrategy INSTANCE = new QSKeypadControlStrategy();
    }

    public static QSKeypadControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private QSKeypadControlStrategy() {
    }

    /**
     * Example: integration ID 5 and component 2 produce "#DEVICE,5,2," followed by the value of
     * ActionType.PRESS; a button without a press action type sends nothing.
     */
    public void buttonPress(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode() && b.hasPressActionType()) {
            TelnetManager.getInstance().sendCommands(
                    "#DEVICE"
                            + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                            + DELIMITER_TELNET_COMMAND + b.getComponentID()
                            + DELIMITER_TELNET_COMMAND + ActionType.PRESS.getValue());
            // The button name is printed to standard output after each sent command, as in every
            // action method here.
            System.out.println("Button Press Action - " + b.getName());
        }
    }

    public void buttonRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode() && b.hasReleaseActionType()) {
            TelnetManager.getInstance().sendCommands(
                    "#DEVICE"
                            + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                            + DELIMITER_TELNET_COMMAND + b.getComponentID()
                            + DELIMITER_TELNET_COMMAND + ActionType.RELEASE.getValue());
            System.out.println("Button Release Action - " + b.getName());
        }
    }

    public void buttonDoubleTap(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode() && b.hasDoubleTapActionType()) {
            TelnetManager.getInstance().sendCommands(
                    "#DEVICE"
                            + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                            + DELIMITER_TELNET_COMMAND + b.getComponentID()
                            + DELIMITER_TELNET_COMMAND + ActionType.DOUBLETAP.getValue());
            System.out.println("Button Double Tap Action - " + b.getName());
        }
    }

    public void buttonDoubleTapRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode() && b.hasDoubleTapReleaseActionType()) {

            TelnetManager.getInstance().sendCommands(
                    "#DEVICE"
                            + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                            + DELIMITER_TELNET_COMMAND + b.getComponentID()
                            + DELIMITER_TELNET_COMMAND + ActionType.DOUBLETAPRELEASE.getValue());
            System.out.println("Button Double Tap Release Action - " + b.getName());
        }
    }

    public void buttonHold(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode() && b.hasHoldActionType()) {
            TelnetManager.getInstance().sendCommands(
                    "#DEVICE"
                            + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                            + DELIMITER_TELNET_COMMAND + b.getComponentID()
                            + DELIMITER_TELNET_COMMAND + ActionType.HOLD.getValue());
            System.out.println("Button Hold Action - " + b.getName());
        }
    }

    /**
     * Falls back to a plain release only when the button has neither a hold-release action nor a
     * hold action; a button with a hold action but no hold-release action sends nothing here.
     */
    public void buttonHoldRelease(Device d, Button b) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (b.hasHoldReleaseActionType()) {
                TelnetManager.getInstance().sendCommands(
                        "#DEVICE"
                                + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                                + DELIMITER_TELNET_COMMAND + b.getComponentID()
                                + DELIMITER_TELNET_COMMAND + ActionType.HOLDRELEASE.getValue());
                System.out.println("Button Hold Release Action - " + b.getName());
            } else if (!b.hasHoldActionType()) {
                // buttonRelease repeats the demo-mode check and needs a release action type, so
                // this call may still send nothing.
                buttonRelease(d, b);
            }
        }
    }

    /**
     * Example: integration ID 12 with components 81 and 82 yields "?DEVICE,12,81,9" and
     * "?DEVICE,12,82,9"; an empty iterable leads to an empty array being passed on.
     */
    public void queryLEDStatus(Device d, Iterable<Integer> componentIds) {
        ArrayList<String> queryCommands = new ArrayList<String>();
        for (Integer led : componentIds) {
            String command = "?DEVICE"
                    + DELIMITER_TELNET_COMMAND
                    + Integer.toString(d.getIntegrationId())
                    + DELIMITER_TELNET_COMMAND + led.toString()
                    + DELIMITER_TELNET_COMMAND
                    + "9";
            queryCommands.add(command);
        }
        // Collecting the lines first lets every query go out in a single sendCommands call.
        TelnetManager.getInstance().sendCommands(queryCommands.toArray(new String[queryCommands.size()]));
    }

}
