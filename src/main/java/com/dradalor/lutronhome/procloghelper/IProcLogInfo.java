package com.dradalor.lutronhome.procloghelper;

/**
 * Describes one processor log to fetch: its names, the command chunks to send, the text that ends
 * the output and a per-command timeout.
 */
public interface IProcLogInfo {
    
    String getLogName();
    
    // Log filename, which contains the host URL as well
    // e.g. "Proc_Event 10.0.1.112"
    String getLogFilename();
    
    String getEndTag();
    
    /**
     * Each element is one command sent separately; the whole log is the concatenated replies.
     */
    String[] getLogChunks();
    
    int getCommandTimeout();
}
