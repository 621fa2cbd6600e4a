/*
 * Tracks the reply to a database-timestamp query as a singleton: the caller sends
 * getDBTimestampQuery, may record an expected value with setTimestamp, then feeds each received
 * chunk to checkForStatus. done() and status() report the flags it sets.
 * updateDefaultSystemTimestamp and formatForTimestamp copy the timestamp from a matching reply
 * into the default system.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;

public class QSInterimXmlUpdateStrategy implements InterimXmlUpdateStrategy {
	private static final String DB_TIMESTAMP_QUERY_COMMAND = "?SYSTEM,10";
	private static final String LEGIT_TIMESTAMP_RESPONSE_1 = "~SYSTEM,0";
	private static final String LEGIT_TIMESTAMP_RESPONSE_2 = "~SYSTEM,1";

	/**
	 * Both flags are one-shot: checkForStatus sets them and done() and status() clear them when
	 * read, so each match is reported once.
	 */
	private boolean mDone = false;
	private boolean mStatus = false;
	private String mTimestampToken;

	private static class SingletonHolder {
		private static final QSInterimXmlUpdateStrategy INSTANCE = new QSInterimXmlUpdateStrategy();
	}

	public static QSInterimXmlUpdateStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private QSInterimXmlUpdateStrategy() {}

	@Override
	public boolean done() {
		boolean result = false;

		if (mDone) {
			mDone = false;
			result = true;
		}

		return result;
	}

	@Override
	public boolean status() {
		boolean result = false;
		if (mStatus) {
			mStatus = false;
			result = true;
		}

		return result;
	}

	@Override
	public String getDBTimestampQuery() {
		return DB_TIMESTAMP_QUERY_COMMAND;
	}

	// Marks the check as done when the response matches the timestamp or is a generic timestamp response
	@Override
	public void checkForStatus(String chatter) {
		// The stored token is checked first, so a chunk matching it counts as done with status
		// false even if it also holds a generic response.
		if (mTimestampToken != null && chatter.contains(mTimestampToken)) {
			mDone = true;
			mStatus = false;
		}
		else if (chatter.contains(LEGIT_TIMESTAMP_RESPONSE_1) || chatter.contains(LEGIT_TIMESTAMP_RESPONSE_2)) {
			mDone = true;
			mStatus = true;
		}
	}

	@Override
	public void setTimestamp(String timestamp) {
		mTimestampToken = "~SYSTEM," + timestamp;
	}

	@Override
	public boolean updateDefaultSystemTimestamp(String chatter) {
		boolean result;

		if (chatter.contains(LEGIT_TIMESTAMP_RESPONSE_1) || chatter.contains(LEGIT_TIMESTAMP_RESPONSE_2)) {
			try {
				// With no default system loaded, nothing is stored but the method still returns
				// true.
				SystemManager.getInstance().getDefaultSystem().setRuntimeExportDateAndTime(formatForTimestamp(chatter));
			}
			catch (SystemNotLoadedException e) {}
			
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}

	@Override
	public String formatForTimestamp(String chatter) {
		int start = chatter.indexOf(LEGIT_TIMESTAMP_RESPONSE_1);
		if (start == -1) {
			start = chatter.indexOf(LEGIT_TIMESTAMP_RESPONSE_2);
		}

		start += "~SYSTEM,".length();

		// Takes a fixed 20-character window starting at the digit after "~SYSTEM,", so the 0 or 1
		// and its comma stay in the result; the chatter must hold at least 20 characters past that
		// point.
		String dateTime = chatter.substring(start, start + 20);
		return dateTime.trim();
	}
}
