/*
 * Builds and caches the list of processor log jobs for one ProcessorSystem, and counts how many
 * commands those jobs will send. getLogsToRetrieve runs init, which rebuilds only when a different
 * system object is passed. A rebuild resets the count, clears the list in place and refills it
 * through the init*Params methods. Each of those methods goes through initProcLogParams, which
 * appends the host URL to the file name and adds the job's chunk count to totalCommands. The list
 * object returned to callers is this shared instance, so a later rebuild changes what earlier
 * callers hold. getTotalCommands reflects the last build.
 */
package com.dradalor.lutronhome.procloghelper;

import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import java.util.ArrayList;
import java.util.List;

public class ProcLogHelper {
    private ProcLogHelper() {
    }
    
    /**
     * The holder class is initialised, and the instance created, only on the first getInstance
     * call; JVM class initialisation makes that happen once.
     */
    private static class ProcLogHelperSingletonHolder {
        private static final ProcLogHelper instance = new ProcLogHelper();
    }

    public static ProcLogHelper getInstance() {
        return ProcLogHelperSingletonHolder.instance;
    }
    
    private List<ProcLogParams> logsToRetrieve;
    
    /**
     * Sum of command chunks over all jobs: 12 for RADIORA2 (10 event chunks plus connected and
     * disconnected) and 5 for HWQS (one command in each of five jobs).
     */
    private int totalCommands = 0;
    
    private ProcessorSystem mSystem;
    private String procVersion; // cached code version string. Could be null
    
    private void init(ProcessorSystem system, String codeVersion) {
        // Compares references, not equals: the same system object reuses the cached list even if
        // codeVersion changed, and a first call with null skips the build and returns a null list.
        if(mSystem != system) {
            mSystem = system;
            procVersion = codeVersion;
            
            // Reset before rebuilding so counts from a previous system do not accumulate.
            totalCommands = 0;
            initLogsToRetrieve();
            initLogParams();
        }
    }
    
    private void initLogsToRetrieve() {
        if(logsToRetrieve == null) {
            logsToRetrieve = new ArrayList<ProcLogParams>();
        }
        // Clearing rather than replacing keeps the same list object that earlier callers received.
        logsToRetrieve.clear();
    }
    
    private void initLogParams(){
        initEventLogParams();
        initConnectedDevicesParams();
        initDisconnectedDevicesParams();
        // List order follows call order: event, connected and disconnected for every system, then
        // ethernet and outbound connections only for HWQS.
        if (mSystem.getSystemType() == SystemType.HWQS) {
            initEthernetLogParams();
            initOutboundConnectionsParams();
        }
    }
    
    private void initProcLogParams(String logFileName, String logName, String endTag, String... command) {
        initProcLogParams(logFileName, logName, endTag, ProcessorLogConstants.PROC_LOG_COMMON_TIME_OUT, command);
    }
    
    private void initProcLogParams(String logFileName, String logName, String endTag, int timeout, String... command) {
        logFileName += " " + mSystem.getUrl();
        ProcLogParams procLog = new ProcLogParams(logFileName, logName, endTag, timeout, command);
        logsToRetrieve.add(procLog);
        // Counts the command strings this job will send.
        totalCommands += procLog.getLogChunks().length;
    }

    private void initEventLogParams() {
        String logFileName = ProcessorLogConstants.PROC_EVENT_LOG_FILENAME;
        String logName = ProcessorLogConstants.PROC_EVENT_LOG_NAME;
        String endTag = ProcessorLogConstants.PROC_EVENT_LOG_END_TAG;
        String commandBase = ProcessorLogConstants.PROC_EVENT_LOG_COMMAND_BASE;
        String[] commands = null;
        // RADIORA2 splits the event log into interval-sized command chunks; HWQS sends a single
        // fixed command.
        if (mSystem.getSystemType() == SystemType.RADIORA2) {
            commands = initCommandStringForInterval(commandBase, ProcessorLogConstants.PROC_EVENT_LOG_EVENT_INTERVAL, ProcessorLogConstants.PROC_EVENT_LOG_TOTAL_EVENTS);
        } else if (mSystem.getSystemType() == SystemType.HWQS) {
            commands = new String[]{ProcessorLogConstants.PROC_EVENT_LOG_COMMAND_HWQS};
        }
        initProcLogParams(logFileName, logName, endTag, ProcessorLogConstants.PROC_EVENT_LOG_TIME_OUT, commands);
    }

    private void initEthernetLogParams() {
        String logFileName = ProcessorLogConstants.PROC_ETHERNET_LOG_FILENAME;
        String logName = ProcessorLogConstants.PROC_ETHERNET_LOG_NAME;
        String command = ProcessorLogConstants.PROC_ETHERNET_LOG_COMMAND_BASE;
        String endTag = ProcessorLogConstants.PROC_ETHERNET_LOG_END_TAG;
        
        // The version check is delegated to CompatibilityManager with the cached version string;
        // when it passes, the literal "NET>" replaces the default end tag.
        if(CompatibilityManager.isEthernetEndTagSupported(procVersion)) {
            endTag = "NET>";
        }
        initProcLogParams(logFileName, logName, endTag, new String[]{command});
    }

    private void initConnectedDevicesParams() {
        String logFileName = ProcessorLogConstants.PROC_CONNECTED_DEVICES_LOG_FILENAME;
        String logName = ProcessorLogConstants.PROC_CONNECTED_DEVICES_LOG_NAME;
        String endTag = ProcessorLogConstants.PROC_CONNECTED_DEVICES_LOG_END_TAG;
        String command = ProcessorLogConstants.PROC_CONNECTED_DEVICES_LOG_COMMAND_BASE;
        initProcLogParams(logFileName, logName, endTag, new String[]{command});
    }
    
    private void initDisconnectedDevicesParams() {
        String logFileName = ProcessorLogConstants.PROC_DISCONNECTED_DEVICES_LOG_FILENAME;
        String logName = ProcessorLogConstants.PROC_DISCONNECTED_DEVICES_LOG_NAME;
        String endTag = ProcessorLogConstants.PROC_DISCONNECTED_DEVICES_LOG_END_TAG;
        String command = ProcessorLogConstants.PROC_DISCONNECTED_DEVICES_LOG_COMMAND_BASE;
        initProcLogParams(logFileName, logName, endTag, new String[]{command});
    }
    
    private void initOutboundConnectionsParams() {
        String logFileName = ProcessorLogConstants.PROC_OUTBOUND_CONNECTIONS_LOG_FILENAME;
        String logName = ProcessorLogConstants.PROC_OUTBOUND_CONNECTIONS_LOG_NAME;
        String endTag = ProcessorLogConstants.PROC_OUTBOUND_CONNECTIONS_LOG_END_TAG;
        String command = ProcessorLogConstants.PROC_OUTBOUND_CONNECTIONS_LOG_COMMAND_BASE;
        initProcLogParams(logFileName, logName, endTag, new String[]{command});
    }
    
    /**
     * With "printeventlog", 1040 and 10400, i runs 10400, 9360, and so on down to 1040, giving ten
     * strings from "printeventlog,1040,10400" to "printeventlog,1040,1040". If logsToGet is not a
     * multiple of interval (100 and 30), there is an extra chunk (100, 70, 40, 10) and toArray
     * allocates a larger array. An interval of 0 throws ArithmeticException at the division.
     */
    private String[] initCommandStringForInterval(String command, int interval, int logsToGet) {
        int arraySize = logsToGet / interval;
        ArrayList<String> returnString = new ArrayList<String>();
        String s = command + ","+interval;
        
        for(int i = logsToGet; i > 0; i -= interval) {
            returnString.add(s + "," + i);
        }
        return returnString.toArray(new String[arraySize]);
    }

    /**
     * The only public way to build the jobs; call it before getTotalCommands.
     */
    public List<ProcLogParams> getLogsToRetrieve(ProcessorSystem system, String codeVersion) {
        init(system, codeVersion);
        return logsToRetrieve;
    }
    
    public int getTotalCommands() {
        return totalCommands;
    }
}
