package com.dradalor.lutronhome.manager;

/**
 * Exception class thrown when the dradalor system is NULL
 */
public class SystemNotLoadedException extends Exception {

    /**
     * Fixed serialization ID for this exception class.
     */
    private static final long serialVersionUID = 4346183267556356748L;
}
