/*
 * Stand-in for the usage-analytics SDK, which no package registry serves.
 * Instead of sending sessions and events over the network, it writes every call to the Android log
 * (tag "FlurryAgent") and keeps the last entries in memory, so that tests can check what the app reported.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Usage-analytics entry point: sessions, events and errors are logged and recorded, nothing is sent.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/** Only the most recent entries are kept, so a long-running app does not grow the list without end. */
	private static final int MAX_RECORDED = 100;

	private static final List<String> sRecorded = new ArrayList<String>();

	/**
	 * Logs and records the user id sessions would carry.
	 *
	 * @param userId the user id
	 */
	public static void setUserId(String userId)
	{
		record("userId: " + userId);
	}

	/**
	 * Logs and records the start of the agent.
	 *
	 * @param context the application context
	 * @param apiKey the agent's api key
	 */
	public static void init(Context context, String apiKey)
	{
		// The context is ignored, so nothing is set up or sent, and only the api key reaches the
		// log and the record. The real agent uses the context to start its reporting.
		record("init: " + apiKey);
	}

	/**
	 * Logs and records the start of a session.
	 *
	 * @param context the activity starting the session
	 * @param apiKey the agent's api key
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		record("startSession: " + apiKey);
	}

	/**
	 * Logs and records the end of a session.
	 *
	 * @param context the activity ending the session
	 */
	public static void onEndSession(Context context)
	{
		record("endSession");
	}

	/**
	 * Logs and records an event.
	 *
	 * @param eventId the event name
	 */
	public static void logEvent(String eventId)
	{
		record("event: " + eventId);
	}

	/**
	 * Logs and records an event with parameters.
	 *
	 * @param eventId the event name
	 * @param parameters the event's parameters
	 */
	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		record("event: " + eventId + " " + parameters);
	}

	/**
	 * Logs and records an event that may be timed.
	 *
	 * @param eventId the event name
	 * @param timed whether the event lasts until {@link #endTimedEvent(String)}
	 */
	public static void logEvent(String eventId, boolean timed)
	{
		record((timed ? "timedEvent: " : "event: ") + eventId);
	}

	/**
	 * Logs and records the end of a timed event.
	 *
	 * @param eventId the event name
	 */
	public static void endTimedEvent(String eventId)
	{
		record("endTimedEvent: " + eventId);
	}

	/**
	 * Logs and records an error.
	 *
	 * @param errorId the error name
	 * @param message the error message
	 * @param errorClass the error's class, may be empty
	 */
	public static void onError(String errorId, String message, String errorClass)
	{
		record("error: " + errorId + " " + message + " " + errorClass);
	}

	/**
	 * Returns what was recorded, oldest first, e.g. "event: name", "timedEvent: name",
	 * "event: name {key=value}", "endTimedEvent: name", "error: id message class", "startSession: key",
	 * "endSession", "init: key", "userId: id".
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
