/*
 * Single-method callback, with no arguments, that reports a telnet disconnection.
 */
package com.dradalor.lutronhome.listener;

public interface TelnetDisconnectReceiver {
	public void telnetDisconnected();
}
