/*
 * Keeps one time clock's mode spinner in step with the repeater and refills a caller-owned event
 * list for the chosen mode. setupUIControls binds the spinner to the clock's modes. It then either
 * queries the repeater over telnet or, in demo mode, feeds the stored mode index through the same
 * receive path. Each received mode string is posted to a Handler, so setCurrentMode runs on that
 * handler's looper thread. setCurrentMode stores the index in TimeClockOverviewHelper, moves the
 * spinner, and rebuilds the event list filtered for that mode and sorted. A user pick is sent back
 * as a set command unless it is the first callback or the echo of a received mode.
 */
package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhomeplus.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimeClockOverviewSpinnerHelper implements TimeclockUpdateReceiver
{
	// Command strings
	private static final String TIMECLOCK_MODE_QUERY_COMMAND = "?TIMECLOCK,";
	private static final String TIMECLOCK_MODE_SET_COMMAND = "#TIMECLOCK,";
	private static final String TIMECLOCK_ACTION_NUMBER = "1";

	private final TimeClock mTimeClock;
	private final Context mContext;
	private final ArrayAdapter<TimeClockEvent> mAdapter;
	private final ArrayList<TimeClockEvent> mTcEvents;
	/**
	 * Set from the modes list in setCurrentMode, so it tracks the last applied mode index rather
	 * than what the user is merely pointing at.
	 */
	public TimeclockMode mCurrentMode;
	private Handler mTimeClockModeHandler;
	private Spinner modeSpinner;
	/**
	 * Becomes true after the spinner's first onItemSelected; until then selections are not sent.
	 */
	private boolean mRotated = false;
	/**
	 * Set just before a received mode moves the spinner, and cleared by the listener when it sees
	 * that move, so the echo is not sent back as a command.
	 */
	private boolean mNewTCModeReceived = false;

	public TimeClockOverviewSpinnerHelper(Context context, TimeClock timeclock, ArrayAdapter<TimeClockEvent> adapter, 
			ArrayList<TimeClockEvent> tcEvents)
	{
		mTimeClock = timeclock;
		mContext = context;
		mAdapter = adapter;
		mTcEvents = tcEvents;
		if (mTimeClockModeHandler == null)
		{
			// A Handler built with no Looper argument binds to the constructing thread's Looper,
			// so this helper must be created on a thread that has one; mode updates are then
			// applied on that thread.
			mTimeClockModeHandler = new TimeClockModeHandler(this);
		}
	}

	public void setupUIControls(Spinner spinner)
	{
		modeSpinner = spinner;
		if (modeSpinner != null) 
		{
			ArrayAdapter<TimeclockMode> mAdapter = 
					new ArrayAdapter<TimeclockMode> (
							mContext,
							R.layout.layout_textview_cell,
							mTimeClock.getModes()
							);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			modeSpinner.setOnItemSelectedListener(new ModeSelectedListener());
			modeSpinner.setAdapter(mAdapter);
			// Shows the last stored mode until the repeater answers the query below.
			modeSpinner.setSelection(TimeClockOverviewHelper.getInstance().getTimeClockCurrentMode());
			modeSpinner.setEnabled(mTimeClock.canEdit());
		}
		
		if (!GUIManager.getInstance().isDemoMode())
		{
			sendQueryCommandToRepeater();
		}
		else {
			// The demo path goes through the handler like a real reply, so setCurrentMode still
			// runs later on the handler's thread.
			this.timeclockModeReceived(TimeClockOverviewHelper.getInstance().getTimeClockCurrentMode().toString());
		}
	}

	private void setCurrentMode(int modeIndex) 
	{
		
		TimeClockOverviewHelper.getInstance().setTimeClockCurrentMode(modeIndex);
	
			
		if (modeSpinner != null) 
		{
			// Spinner only reports a selection that changes the position, so the flag is set only
			// then; setting it for an unchanged index would leave it armed and swallow the user's
			// next real pick.
			if (modeSpinner.getSelectedItemPosition() != modeIndex)
			{
				mNewTCModeReceived = true;
			}
			
			modeSpinner.setSelection(modeIndex);
		}
		
		if (mTimeClock != null) 
		{
			// modeIndex must be a valid index into getModes(); a number the clock has no mode for
			// throws IndexOutOfBoundsException here.
			mCurrentMode = mTimeClock.getModes().get(modeIndex);
			
			// Keep only the events within 24 hours for the current mode
			ArrayList<TimeClockEvent> temp = new ArrayList<TimeClockEvent>();
			// Filtering and sorting work on this new list, so the collection returned by
			// getAllTimeClockEvents is neither shrunk nor reordered by them.
			temp.addAll(mTimeClock.getAllTimeClockEvents());
			TimeClockOverviewHelper.filterWithin24Hours(temp, mCurrentMode);
			
			// Sort events
			Collections.sort(temp, new Comparator<TimeClockEvent>() {

				@Override
				public int compare(TimeClockEvent lhs, TimeClockEvent rhs) 
				{
					return TimeClockOverviewHelper.compare(lhs,rhs);
				}
				
			});
				
			// mTcEvents is filled in place rather than replaced because the caller holds this same
			// reference; notifyDataSetChanged then makes mAdapter redraw.
			mTcEvents.clear();
			mTcEvents.addAll(temp);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void sendQueryCommandToRepeater()
	{
		// For integration id 5 this builds "?TIMECLOCK,5,1".
		String command = TIMECLOCK_MODE_QUERY_COMMAND + Integer.toString(mTimeClock.getIntegrationId()) + "," + TIMECLOCK_ACTION_NUMBER;
		TelnetManager.getInstance().sendCommands(command);
	}

	private void sendExecuteCommandToRepeater(int mode)
	{
		// For integration id 5 and mode 2 this builds "#TIMECLOCK,5,1,2"; the mode is the spinner
		// position.
		String command = TIMECLOCK_MODE_SET_COMMAND + Integer.toString(mTimeClock.getIntegrationId()) + "," + TIMECLOCK_ACTION_NUMBER  + "," + mode;
		TelnetManager.getInstance().sendCommands(command);
	}
	
	private static class TimeClockModeHandler extends Handler 
	{
		/**
		 * Held weakly so queued messages do not keep the helper alive; once it is collected,
		 * messages are dropped.
		 */
		final WeakReference<TimeClockOverviewSpinnerHelper> mFrag;

		public TimeClockModeHandler(TimeClockOverviewSpinnerHelper frag) 
		{
			mFrag = new WeakReference<TimeClockOverviewSpinnerHelper>(frag);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			TimeClockOverviewSpinnerHelper frag = this.mFrag.get();
			if (frag != null) 
			{
				// msg.obj must be a decimal index string, for example "2" selects the third mode;
				// anything else throws NumberFormatException on the handler's thread.
				frag.setCurrentMode(Integer.parseInt((String) msg.obj));
			}
		}
	}

	@Override
	public void timeclockModeReceived(String timeClockMode) 
	{
		Message m = Message.obtain();
		m.obj = timeClockMode;
		mTimeClockModeHandler.sendMessage(m);
	}
	
	@Override
	public void timeclockEventEnabledUpdateReceived(int eventNumber, int state) 
	{
	}
	
	private class ModeSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			// The first selection callback and selections caused by a received mode are not sent on
			if (!mRotated)
			{
				// This first callback reports the selection made in setupUIControls, not a user
				// choice, so nothing is sent.
				mRotated = true;
			}
			else 
			{
				if (mNewTCModeReceived)
				{
					mNewTCModeReceived = false;
				}
				else 
				{
					if (!GUIManager.getInstance().isDemoMode())
					{
						// The spinner and event list stay as they are until the repeater reports a
						// mode back through timeclockModeReceived.
						sendExecuteCommandToRepeater(pos);
					}
					else {
						mCurrentMode = (TimeclockMode) parent.getSelectedItem();
						// With no repeater in demo mode, the pick is applied locally at once.
						setCurrentMode(pos);
					}
				}	
			}			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
		}
	}

	@Override
	public Integer getIntegrationId() 
	{
		return mTimeClock.getIntegrationId();
	}

}
