/*
 * Immutable description of one log job, built by ProcLogHelper and read through IProcLogInfo. The
 * commands array is stored and returned as the same object, so changing it changes this job.
 */
package com.dradalor.lutronhome.procloghelper;

public class ProcLogParams implements IProcLogInfo {
    private final String mLogName;
    private final String mLogFilename;
    private final String mEndTag;
    private final String[] mCommands;
    private final int mTimeout;
    
    // Log filename, which contains the host URL as well
    // e.g. "Proc_Event 10.0.1.112"
    public ProcLogParams(String logFilename, String logName, String endTag, int timeout, String... commands) {
        mLogName = logName;
        mLogFilename = logFilename;
        mEndTag = endTag;
        mCommands = commands;
        mTimeout = timeout;
    }
    @Override
    public String getLogName() {
        return mLogName;
    }

    @Override
    public String getLogFilename() {
        return mLogFilename;
    }

    @Override
    public String getEndTag() {
        return mEndTag;
    }

    @Override
    public String[] getLogChunks() {
        return mCommands;
    }

    @Override
    public int getCommandTimeout() {
        return mTimeout;
    }

}
