package com.dradalor.lutronhome.common;

/**
 * Represents the different connection types supported by the telnet port.
 *
 */
public enum TelnetConnectionType {
    /**
     * Connection types the telnet port can accept.
     */
    All,
    LocalOnly,
    LocalOnlyWithAdminMode
}
