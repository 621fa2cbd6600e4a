package com.dradalor.lutronhome.communication.exceptions;

/**
 * Thrown when a local connection could not be tried because no processor system was given.
 * It extends Exception directly, so it is unrelated to the other connection exceptions and can
 * share a multi-catch with them.
 */
public class LocalAccessFailedNoSystemFoundException extends Exception {

	/**
	 * Kept fixed, so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 2894027761038855412L;
}
