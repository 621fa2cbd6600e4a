package com.dradalor.lutronhome.listener;

/**
 * Interface for all objects interested in receiving data from Telnet.
 *
 */
public interface TelnetDataReceiver {

    /**
     * This method is called when any data is received from the device via pipeline callback.
     *
     * @param data The data received from the bridge.
     */
    public void telnetDataReceived(String data);

    /**
     * This method will be called after the telnet session has successfully logged in.
     * It is unlikely that this will be called externally.
     */
    public void onTelnetConnected();

    /**
     * This method will be called when a telnet disconnect event occurs
     */
    public void onTelnetDisconnected();

    /**
     * This method will be called when a bad login has occurred.
     */
    public void onBadLogin();
}
