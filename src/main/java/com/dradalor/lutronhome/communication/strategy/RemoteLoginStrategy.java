/*
 * Handles login over an encrypted link: each chunk is decrypted with the shared bridge encryption
 * instance, and if the clear text contains NET, all three edit permission slots are set to Build
 * and true is returned. It never writes to outBuffer or notifies listeners, so it only waits for
 * the logged-in prompt.
 */
package com.dradalor.lutronhome.communication.strategy;

import android.util.Log;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class RemoteLoginStrategy implements LoginStrategy {

    private RemoteLoginStrategy() {
    }

    private static class SingletonHolder {
        private static final RemoteLoginStrategy INSTANCE = new RemoteLoginStrategy();
    }

    public static RemoteLoginStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] chatter,
            PrintWriter outBuffer, List<TelnetDataReceiver> listeners) {
        boolean result = true;

        String msg = null;
        // A null chunk skips decryption entirely and falls through to return false.
        if (chatter != null) {
            Log.d("RLS", "saw length: " + chatter.length);
            DebugLog.getInstance().debugLog("RemoteLogin raw " + Arrays.toString(chatter));
            Log.d("RLS", "saw data: " + GeneralHelper.toHexString(chatter));
            msg = BridgeEncryptionStrategy.getInstance().decrypt(chatter);

            DebugLog.getInstance().debugLog("RemoteLogin clear " + Arrays.toString(chatter));

            Log.d("RLS", "saw msg: " + msg);
            // Any other decrypted text, prompts included, gets no reply and leads to false.
            if (msg.contains("NET")) {
                editingPermission[0] = EditPermissionType.Build;
                editingPermission[1] = EditPermissionType.Build;
                editingPermission[2] = EditPermissionType.Build;
                return result;
            }
        }

        return false;
    }

}
