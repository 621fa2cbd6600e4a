/*
 * Settings for each processor log that ProcLogHelper turns into jobs: a filename prefix, to which
 * the host URL is appended, a display name, a command and an end tag. All logs use the common
 * 60-second timeout except the event log, which gets 120 seconds. The event log also has a fixed
 * HWQS command and an interval and total that RADIORA2 uses to split its command into chunks.
 */
package com.dradalor.lutronhome.procloghelper;

public class ProcessorLogConstants {
    public final static int PROC_LOG_COMMON_TIME_OUT = 60000; // milliseconds
    
    // Event Log
    public final static String PROC_EVENT_LOG_FILENAME = "Proc_Event";
    public final static String PROC_EVENT_LOG_NAME = "Processor Event Log";
    public final static String PROC_EVENT_LOG_END_TAG = "End Of Event Log";
    public final static String PROC_EVENT_LOG_COMMAND_BASE = "printeventlog";
    public final static String PROC_EVENT_LOG_COMMAND_HWQS = "printeventlog,7000,7000";
    /**
     * 10400 / 1040 gives ten RADIORA2 chunks, each with the interval 1040 and a count that steps
     * down from 10400 to 1040.
     */
    public final static int PROC_EVENT_LOG_EVENT_INTERVAL = 1040;
    public final static int PROC_EVENT_LOG_TOTAL_EVENTS = 10400;
    public final static int PROC_EVENT_LOG_TIME_OUT = 120000; // milliseconds
    
    // Ethernet Log
    public final static String PROC_ETHERNET_LOG_FILENAME = "Proc_Ethernet";
    public final static String PROC_ETHERNET_LOG_NAME = "Processor Ethernet Log";
    public final static String PROC_ETHERNET_LOG_COMMAND_BASE = "printethernetlog";
    /**
     * ProcLogHelper replaces this with "NET>" when CompatibilityManager reports support for the
     * processor's code version.
     */
    public final static String PROC_ETHERNET_LOG_END_TAG = "End Of Ethernet Log";
    
    // Connected Devices
    public final static String PROC_CONNECTED_DEVICES_LOG_FILENAME = "Proc_Connected_Devices";
    public final static String PROC_CONNECTED_DEVICES_LOG_NAME = "Processor Connected Devices Log";
    public final static String PROC_CONNECTED_DEVICES_LOG_COMMAND_BASE = "printconnecteddevices";
    public final static String PROC_CONNECTED_DEVICES_LOG_END_TAG = "End Of Connected Devices";
    
    // Disconnected Devices
    public final static String PROC_DISCONNECTED_DEVICES_LOG_FILENAME = "Proc_Disconnected_Devices";
    public final static String PROC_DISCONNECTED_DEVICES_LOG_NAME = "Processor Disconnected Devices Log";
    public final static String PROC_DISCONNECTED_DEVICES_LOG_COMMAND_BASE = "printdisconnecteddevices";
    public final static String PROC_DISCONNECTED_DEVICES_LOG_END_TAG = "End Of Disconnected Devices";
    
    // Outbound Connections
    public final static String PROC_OUTBOUND_CONNECTIONS_LOG_FILENAME = "Proc_Outbound_Connections";
    public final static String PROC_OUTBOUND_CONNECTIONS_LOG_NAME = "Processor Outbound Connected Devices Log";
    public final static String PROC_OUTBOUND_CONNECTIONS_LOG_COMMAND_BASE = "outboundconnections";
    public final static String PROC_OUTBOUND_CONNECTIONS_LOG_END_TAG = "End of Outbound Connections";
}
