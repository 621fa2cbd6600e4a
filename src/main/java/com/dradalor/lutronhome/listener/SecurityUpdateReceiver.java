package com.dradalor.lutronhome.listener;

/**
 * Implementations must post any UI work to the UI thread themselves.
 */
public interface SecurityUpdateReceiver {
	/*
	 * Can be called on a nonUI thread
	 */
	public void securityModeReceived(String mode);
}
