/*
 * Logs in through login and password prompts, then sends PCAP when a NET> prompt appears, and
 * returns true only after the reply has been parsed into the three edit permission slots. The
 * else-if order decides which token wins when one chunk holds several: failure text first, then
 * password, login, the PCAP reply and finally the bare prompt. setEditPermissions reads two hex
 * bytes from the reply and lets Build override Tweak in each slot.
 */
package com.dradalor.lutronhome.communication.strategy;

import android.util.Log;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public class QSLogin implements LoginStrategy {

    /**
     * A reply is PCAP_BODY followed by four hex digits: two for tweak rights at offsets 6 to 7 and
     * two for build rights at offsets 8 to 9.
     */
    private static final int PCAP_RESPONSE_LENGTH = 10;
    private static final String PCAP_COMMAND = "PCAP";
    private static final String PCAP_BODY = "0x0000";
    private static final String LOGIN_TOKEN = "login:";
    private static final String PASSWORD_TOKEN = "password:";
    private static final String BAD_LOGIN = "bad login";

    private static class QSLoginSingletonHolder {
        private static final QSLogin INSTANCE = new QSLogin();
    }

    public static QSLogin getInstance() {
        return QSLoginSingletonHolder.INSTANCE;
    }

    private QSLogin() {
    }

    @Override
    public boolean login(EditPermissionType[] newEditingPermission, String username, String password, byte[] newChatter,
            PrintWriter outBuffer, List<TelnetDataReceiver> newTelnetDataReceiverList) {
        boolean result = false;
        String msg = new String(newChatter);

        Log.d("QSLogin", msg);

        if (msg.contains(BAD_LOGIN)) {
            for (TelnetDataReceiver listener : newTelnetDataReceiverList) {
                listener.onBadLogin();
            }
        } else if (msg.contains(PASSWORD_TOKEN)) {
            // A null password sends an empty line so the prompt is still answered.
            outBuffer.print((password == null ? "" : password) + "\r\n");
            outBuffer.flush();
        } else if (msg.contains(LOGIN_TOKEN)) {
            // A null username falls back to a fixed default name.
            outBuffer.print((username == null ? "itsthebishop" : username) + "\r\n");
            outBuffer.flush();
        } else if (msg.contains(PCAP_BODY)) { // PCAP response
            int startIndexPCAP = msg.indexOf(PCAP_BODY);

            // the next 10 characters hold the PCAP response; a shorter tail waits for the next prompt
            if (msg.length() - startIndexPCAP >= PCAP_RESPONSE_LENGTH) {
                // Example: PCAP_BODY at index 3 of a 12-character chunk leaves only 9 characters,
                // so nothing is parsed and false is returned; with 13 or more characters the
                // 10-character slice is taken.
                setEditPermissions(msg.substring(startIndexPCAP, startIndexPCAP + PCAP_RESPONSE_LENGTH),
                        newEditingPermission);

                result = true;
            }
        } else if (msg.contains("NET>")) {
            outBuffer.print(PCAP_COMMAND + "\r\n");
            outBuffer.flush();
        }

        return result;
    }

    /**
     * Resets all three slots to None first, so a slot whose bit is set in neither byte stays None;
     * slots 0, 1 and 2 follow bits 1, 2 and 3 as GeneralHelper.isBitOn counts them. Needs a string
     * of at least 10 characters and an array of at least three entries.
     */
    public void setEditPermissions(String pcapResponse, EditPermissionType[] editingPermissions) {
        String tweakByte = getBinaryString(pcapResponse.substring(6, 8));
        String buildByte = getBinaryString(pcapResponse.substring(8, 10));

        editingPermissions[0] = EditPermissionType.None;
        editingPermissions[1] = EditPermissionType.None;
        editingPermissions[2] = EditPermissionType.None;

        if (GeneralHelper.isBitOn(tweakByte, 1)) {
            editingPermissions[0] = EditPermissionType.Tweak;
        }
        if (GeneralHelper.isBitOn(tweakByte, 2)) {
            editingPermissions[1] = EditPermissionType.Tweak;
        }
        if (GeneralHelper.isBitOn(tweakByte, 3)) {
            editingPermissions[2] = EditPermissionType.Tweak;
        }

        // The build checks run after the tweak checks, so a slot flagged in both bytes ends up
        // Build.
        if (GeneralHelper.isBitOn(buildByte, 1)) {
            editingPermissions[0] = EditPermissionType.Build;
        }
        if (GeneralHelper.isBitOn(buildByte, 2)) {
            editingPermissions[1] = EditPermissionType.Build;
        }
        if (GeneralHelper.isBitOn(buildByte, 3)) {
            editingPermissions[2] = EditPermissionType.Build;
        }
    }

    /**
     * Integer.toBinaryString drops leading zeros, so the length varies: "0E" gives "1110" and "02"
     * gives "10"; text that is not hex throws NumberFormatException.
     */
    private String getBinaryString(String hexString) {
        int num = Integer.parseInt(hexString, 16);
        return Integer.toBinaryString(num);
    }

}
