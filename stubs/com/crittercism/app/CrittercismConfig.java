/*
 * Stand-in for the crash-reporting analytics SDK's settings object, which no package registry serves.
 * The stand-in sends no network reports, so the settings are only written to the Android log
 * (tag "CrittercismConfig").
 */
package com.crittercism.app;

import java.util.List;

import android.util.Log;

/**
 * Settings handed to {@link Crittercism#initialize}.
 */
public class CrittercismConfig
{
	private static final String TAG = "CrittercismConfig";

	/**
	 * Logs the URL patterns whose query strings network reports would keep.
	 *
	 * @param patterns the URL patterns
	 */
	public void setPreserveQueryStringPatterns(List<String> patterns)
	{
		Log.d(TAG, "preserveQueryStringPatterns: " + patterns);
	}
}
