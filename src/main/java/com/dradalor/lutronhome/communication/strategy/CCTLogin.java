/*
 * Drives a prompt-based login: each call to login inspects one chunk of received bytes, answers a
 * password or login prompt with the stored credentials, and returns true once a chunk containing
 * NET arrives. The single shared instance keeps a loginFail flag between calls, so a login prompt
 * that reappears after the username was sent is reported to every listener as a bad login.
 */
package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public class CCTLogin implements LoginStrategy {

    private static final String LOGGEDIN_PROMPT_TOKEN = "NET";
    private static final String PASSWORD_TOKEN = "password:";
    private static final String LOGIN_TOKEN = "login:";
    /**
     * Set after the username is sent and cleared on success or after reporting a failure; it is
     * instance state, so it carries over from one call to the next.
     */
    private boolean loginFail = false;

    private static class CCTLoginSingletonHolder {
        private static final CCTLogin INSTANCE = new CCTLogin();
    }

    public static CCTLogin getInstance() {
        return CCTLoginSingletonHolder.INSTANCE;
    }

    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] input,
            PrintWriter outBuffer, List<TelnetDataReceiver> listeners) {
        boolean loginResult = false;
        String msg = new String(input);
        // Checked before the plain login case: a login prompt while loginFail is set means the
        // previous attempt was rejected, so listeners are told and no username is sent for this
        // chunk.
        if (msg.contains(LOGIN_TOKEN) && loginFail) {
            loginFail = false;
            for (TelnetDataReceiver listener : listeners) {
                listener.onBadLogin();
            }
        } else if (msg.contains(PASSWORD_TOKEN)) {
            outBuffer.print(password + "\r\n");
            outBuffer.flush();
        } else if (msg.contains(LOGIN_TOKEN)) {
            outBuffer.print(username + "\r\n");
            outBuffer.flush();
            loginFail = true;
        } else if (msg.contains(LOGGEDIN_PROMPT_TOKEN)) {
            // A plain NET prompt grants no edit rights, so all three slots become None and the
            // array must hold at least three entries.
            editingPermission[0] = EditPermissionType.None;
            editingPermission[1] = EditPermissionType.None;
            editingPermission[2] = EditPermissionType.None;

            loginFail = false;
            loginResult = true;
        }

        return loginResult;
    }
}
