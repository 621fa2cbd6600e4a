/*
 * Common contract for the login handlers: given one received chunk, reply on outBuffer, notify
 * listeners of failure and return true once logged in; some implementations also fill the three
 * editingPermission slots.
 */
package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public interface LoginStrategy {
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] input,
            PrintWriter outBuffer, List<TelnetDataReceiver> listeners);
}
