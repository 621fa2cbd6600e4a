/*
 * Handles a login where one line carries both credentials: a chunk containing LOGIN is answered
 * with the username, a comma and space, and the password, and a chunk containing LNET counts as
 * logged in. On success it sends five monitoring commands before returning true, so device level,
 * button, LED, scene and time-clock events are reported afterwards. A chunk containing the
 * lowercase failure text is passed to every listener as a bad login.
 */
package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public class HWILogin implements LoginStrategy {

    private static final String LOGIN_TOKEN = "LOGIN";
    private static final String LOGGEDIN_PROMPT_TEXT = "LNET";
    private static final String BAD_LOGIN = "login incorrect";
    private static final String NEWLINE = "\r\n";

    private static final String DEVICE_LEVEL_MONITORING = "DLMON";
    private static final String BUTTON_PRESS_MONITORING = "KBMON";
    private static final String KEYPAD_LED_MONITORING = "KLMON";
    private static final String GRAFIC_EYE_SCENES_MONITORING = "GSMON";
    private static final String TIME_CLOCK_EVENTS_MONITORING = "TEMON";

    private static class HWILoginSingletonHolder {
        private static final HWILogin INSTANCE = new HWILogin();
    }

    public static HWILogin getInstance() {
        return HWILoginSingletonHolder.INSTANCE;
    }

    private HWILogin() {
    }

    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] input,
            PrintWriter outBuffer, List<TelnetDataReceiver> listeners) {
        boolean loginResult = false;
        String msg = new String(input);
        // Tested first so a chunk holding both the failure text and a fresh LOGIN prompt reports
        // failure instead of resending credentials; contains is case-sensitive, so the lowercase
        // failure text never matches LOGIN itself.
        if (msg.contains(BAD_LOGIN)) {
            for (TelnetDataReceiver listener : listeners) {
                listener.onBadLogin();
            }
        } else if (msg.contains(LOGIN_TOKEN)) {
            outBuffer.print(username + ", " + password + NEWLINE);
            outBuffer.flush();
        } else if (msg.contains(LOGGEDIN_PROMPT_TEXT)) {
            // Unlike the other handlers, this path leaves editingPermission untouched.
            turnOnMonitoring(outBuffer);
            loginResult = true;
        }

        return loginResult;
    }

    /**
     * Writes all five commands in one print with a CRLF after each, then flushes once.
     */
    private void turnOnMonitoring(PrintWriter outBuffer) {
        outBuffer.print(DEVICE_LEVEL_MONITORING + NEWLINE + BUTTON_PRESS_MONITORING + NEWLINE + KEYPAD_LED_MONITORING
                + NEWLINE + GRAFIC_EYE_SCENES_MONITORING + NEWLINE + TIME_CLOCK_EVENTS_MONITORING + NEWLINE);
        outBuffer.flush();
    }
}
