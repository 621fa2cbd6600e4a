/*
 * Stand-in for the crash-reporting analytics SDK, which no package registry serves.
 * Instead of sending reports over the network, it writes every call made after initialize to the Android log
 * (tag "Crittercism") and keeps the last entries in memory, so that tests can check what the app reported.
 */
package com.crittercism.app;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

/**
 * Crash-reporting entry point: once initialized, breadcrumbs, handled exceptions and the user name are logged
 * and recorded, nothing is sent. Before initialize, as an uninitialized reporter sends nothing, nothing is recorded.
 */
public class Crittercism
{
	private static final String TAG = "Crittercism";

	/** Only the most recent entries are kept, so a long-running app does not grow the list without end. */
	private static final int MAX_RECORDED = 100;

	private static final List<String> sRecorded = new ArrayList<String>();

	private static volatile boolean sInitialized;

	/**
	 * Starts the reporter. Logs and records the app id; the config is not used.
	 *
	 * @param context the application context
	 * @param appId the reporter's app id
	 * @param config the reporter's settings
	 */
	public static void initialize(Context context, String appId, CrittercismConfig config)
	{
		sInitialized = true;
		record("initialize: " + appId);
	}

	/**
	 * Nothing is reported, so no crash is ever known about.
	 *
	 * @return always false
	 */
	public static boolean didCrashOnLastLoad()
	{
		// Fixed at false in this stub, unlike the real SDK, which returns true after the app
		// crashed on its previous run.
		return false;
	}

	/**
	 * Logs and records the user name reports would carry.
	 *
	 * @param username the user name
	 */
	public static void setUsername(String username)
	{
		record("username: " + username);
	}

	/**
	 * Logs and records a breadcrumb.
	 *
	 * @param breadcrumb the breadcrumb text
	 */
	public static void leaveBreadcrumb(String breadcrumb)
	{
		record("breadcrumb: " + breadcrumb);
	}

	/**
	 * Logs (with its stack trace) and records an exception the app caught.
	 *
	 * @param exception the caught exception
	 */
	public static void logHandledException(Throwable exception)
	{
		if (!sInitialized)
		{
			return;
		}
		Log.w(TAG, "handled exception", exception);
		record("handledException: " + exception);
	}

	/**
	 * Returns what was recorded, oldest first, e.g. "breadcrumb: text", "handledException: " + the
	 * exception's toString(), "username: name", "initialize: appId".
	 *
	 * @return a copy of the recorded entries
	 */
	public static List<String> getRecorded()
	{
		synchronized (sRecorded)
		{
			return new ArrayList<String>(sRecorded);
		}
	}

	private static void record(String entry)
	{
		if (!sInitialized)
		{
			return;
		}
		Log.d(TAG, entry);
		synchronized (sRecorded)
		{
			if (sRecorded.size() == MAX_RECORDED)
			{
				sRecorded.remove(0);
			}
			sRecorded.add(entry);
		}
	}
}
