package com.dradalor.lutronhome.communication.exceptions;

/**
 * Thrown when a local connection to the processor failed because Wi-Fi is off.
 * It extends Exception directly, so it is unrelated to the other connection exceptions and can
 * share a multi-catch with them.
 */
public class LocalAccessFailedNoWiFiException extends Exception {

	/**
	 * Kept fixed, so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 7310485529163349201L;
}
