package com.dradalor.lutronhome.communication.exceptions;

/**
 * Thrown when no connection, local or through the remote-access bridge, reached a remote-access system.
 * It extends Exception directly, so it is unrelated to the other connection exceptions and can
 * share a multi-catch with them.
 */
public class RemoteConnectionUnsuccessful extends Exception {

	/**
	 * Kept fixed, so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = -4418290557712036173L;
}
