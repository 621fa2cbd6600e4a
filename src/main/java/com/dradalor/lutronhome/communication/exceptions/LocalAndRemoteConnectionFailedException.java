package com.dradalor.lutronhome.communication.exceptions;

/**
 * Thrown when both the local and the remote connection to the processor failed.
 * It extends Exception directly, so it is unrelated to the other connection exceptions and can
 * share a multi-catch with them.
 */
public class LocalAndRemoteConnectionFailedException extends Exception {

	/**
	 * Kept fixed, so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 5530917248861627094L;
}
