/*
 * Keeps one process-wide Logger, built by the holder class on the first getInstance call. Each
 * debug message goes to that logger and, outside dev mode, to Crittercism as a breadcrumb.
 * stopLogging and startLogging pause and resume the logger around creating a support file.
 */
package com.dradalor.lutronhome.common;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.GUIGlobalSettings;

/**
 * Wrapper for a simple debug logging class
 *
 */
public class DebugLog {
    private final Logger mLogger;

    private DebugLog() {
        mLogger = new Logger("/lutronlogs/", "DBL");
        mLogger.startLogging("DebugLog created");
    }

    public static DebugLog getInstance() {
        return DebugLogSingletonHolder.instance;
    }

    private static class DebugLogSingletonHolder {
        private static final DebugLog instance = new DebugLog();
    }

    public void stopLogging() {
        if (mLogger != null) {
            mLogger.stopLogging("Creating support file");
        }
    }

    public void startLogging() {
        if (mLogger != null) {
            mLogger.startLogging("Restarting logging (after support file creation)");
        }
    }

    public void debugLog(String message) {
        if (mLogger != null) {
            mLogger.logMessage(Logger.logMessageType.debug, message);
        }

        // A null message still reaches the logger but never becomes a breadcrumb; dev mode skips
        // breadcrumbs for every message.
        if (message == null || GUIGlobalSettings.isDevMode()) {
            return;
        }

        // A breadcrumb keeps only the first MAX_BREADCRUMB_SIZE characters of the message.
        if (message.length() > DradalorConstant.MAX_BREADCRUMB_SIZE) {
            Crittercism.leaveBreadcrumb(message.substring(0, DradalorConstant.MAX_BREADCRUMB_SIZE));
        } else {
            Crittercism.leaveBreadcrumb(message);
        }
    }

    /**
     * Reports only the innermost stack frame through debugLog, then prints the full trace to
     * standard error.
     */
    public void logException(Exception e) {
        final StackTraceElement stackTrace = e.getStackTrace()[0];
        debugLog(stackTrace.getClassName() + "." + stackTrace.getMethodName() + " threw " + e.getClass() + " at line " + stackTrace.getLineNumber());
        e.printStackTrace();
    }
}
