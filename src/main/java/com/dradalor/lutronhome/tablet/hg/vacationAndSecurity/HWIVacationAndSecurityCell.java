/*
 * Shows a home-glance cell with three vacation buttons (record, playback, stop) and two security
 * buttons (enable, disable) that send short telnet commands and highlight the current state. A
 * click highlights its button at once and sends the matching command. State reports from
 * TelnetManager arrive through vacationUpdateReceived and securityModeReceived and are posted to
 * handlers, which apply the same highlighting. The constructor registers the cell with
 * TelnetManager and queries both states; listenerCleanup unregisters it.
 */
package com.dradalor.lutronhome.tablet.hg.vacationAndSecurity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

public class HWIVacationAndSecurityCell extends LinearLayout implements SecurityUpdateReceiver, VacationUpdateReceiver {

	/**
	 * Both handlers keep only a weak target through DradalorHandler. Updates from TelnetManager are
	 * routed through them before any button is changed.
	 */
	private final Handler mVacationModeHandler = new VacationHandler(this);
	private final Handler mSecurityModeHandler = new SecurityHandler(this);
	/**
	 * Assigned once in the constructor from the inflated layout; the status setters assume all
	 * five are present.
	 */
	private final Button mRecordButton, mPlaybackButton, mStopButton, mEnableButton, mDisableButton;

	// Command strings
	private static final String VACATION_MODE_RECORD = "VMR";
	private static final String VACATION_MODE_PLAYBACK = "VMP";
	private static final String VACATION_MODE_DISABLE = "VMD";

	private static final String SECURITY_MODE_BEGIN = "SMB";
	private static final String SECURITY_MODE_TERMINATE = "SMT";

	/**
	 * Queries whose replies come back through the two receiver callbacks.
	 */
	private static final String QUERY_VACATION_MODE_STATE = "VMS";
	private static final String QUERY_SECURITY_MODE_STATE = "SMS";

	public HWIVacationAndSecurityCell(Context context) {
		super(context);

		LayoutInflater.from(context)
		.inflate(R.layout.layout_vacation_security_homeglance, this);

		mRecordButton = (Button) findViewById(R.id.record_button);
		mPlaybackButton = (Button) findViewById(R.id.playback_button);
		mStopButton = (Button) findViewById(R.id.stop_button);

		mEnableButton = (Button) findViewById(R.id.enable_button);
		mDisableButton = (Button) findViewById(R.id.disable_button);

		// Default backgrounds and click listeners for the buttons
		mRecordButton.setBackgroundResource(R.drawable.security_vacation_button);
		mPlaybackButton.setBackgroundResource(R.drawable.security_vacation_button);
		mStopButton.setBackgroundResource(R.drawable.security_vacation_button);
		mEnableButton.setBackgroundResource(R.drawable.security_vacation_button);
		mDisableButton.setBackgroundResource(R.drawable.security_vacation_button);

		mRecordButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {		
				// The highlight is shown before the repeater confirms; a later reported state
				// overwrites it through the handler.
				setVacationStatus("recording");
				beginVacationModeRecording();				
			}	
		});

		mPlaybackButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setVacationStatus("playing");
				playbackVacationMode();	
			}	
		});

		mStopButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setVacationStatus("disabled");
				disableVacationMode();	
			}	
		});

		mEnableButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setSecurityStatus("active");
				enableSecuirtyMode();	
			}	
		});

		mDisableButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setSecurityStatus("terminated");
				disableSecurityMode();	
			}	
		});

		// The cell stays registered until listenerCleanup is called, so every owner of this cell
		// must call it when done.
		TelnetManager.getInstance().addVacationUpdateReceiver(this);
		TelnetManager.getInstance().addSecurityUpdateReceiver(this);

		// Queries go out after registration so that the replies can reach this cell.
		getVacationModeState();
		getSecurityModeState();

	}

	private static class SecurityHandler extends DradalorHandler<HWIVacationAndSecurityCell> {

		public SecurityHandler(HWIVacationAndSecurityCell target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			getTarget().setSecurityStatus((String)msg.obj);
		}

	}

	private static class VacationHandler extends DradalorHandler<HWIVacationAndSecurityCell> {

		public VacationHandler(HWIVacationAndSecurityCell target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			getTarget().setVacationStatus((String)msg.obj);
		}
	}

	@Override
	public void vacationUpdateReceived(String mode) {
		// May be called on TelnetManager's thread; posting moves the button changes onto the
		// handler's thread, which is the thread that built this cell.
		Message m = Message.obtain();
		m.obj = mode;
		mVacationModeHandler.sendMessage(m);
	}

	@Override
	public void securityModeReceived(String mode) {
		Message m = Message.obtain();
		m.obj = mode;
		mSecurityModeHandler.sendMessage(m);
	}

	/**
	 * Matches exact, case-sensitive strings; in each known state exactly one of the three buttons
	 * is red. Any other string leaves all buttons unchanged, and a null status throws
	 * NullPointerException.
	 */
	private void setVacationStatus(String status)
	{
		if (status.equals("recording"))
		{
			mRecordButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mPlaybackButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mStopButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mRecordButton.setTextColor(Color.RED);
			mPlaybackButton.setTextColor(Color.BLACK);
			mStopButton.setTextColor(Color.BLACK);
		}
		else if (status.equals("playing"))
		{
			mRecordButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mPlaybackButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mStopButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mRecordButton.setTextColor(Color.BLACK);
			mPlaybackButton.setTextColor(Color.RED);
			mStopButton.setTextColor(Color.BLACK);
		}
		else if (status.equals("disabled"))
		{
			mRecordButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mPlaybackButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mStopButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mRecordButton.setTextColor(Color.BLACK);
			mPlaybackButton.setTextColor(Color.BLACK);
			mStopButton.setTextColor(Color.RED);
		}
	}

	/**
	 * Accepts only "active" or "terminated"; any other string changes nothing.
	 */
	private void setSecurityStatus(String status)
	{
		if (status.equals("active"))
		{
			mEnableButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mDisableButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mEnableButton.setTextColor(Color.RED);
			mDisableButton.setTextColor(Color.BLACK);
		}
		else if (status.equals("terminated"))
		{
			mEnableButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mDisableButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mEnableButton.setTextColor(Color.BLACK);
			mDisableButton.setTextColor(Color.RED);
		}
	}

	private void getVacationModeState()
	{
		TelnetManager.getInstance().sendCommands(QUERY_VACATION_MODE_STATE);
	}

	private void beginVacationModeRecording()
	{
		TelnetManager.getInstance().sendCommands(VACATION_MODE_RECORD);
	}

	private void playbackVacationMode()
	{
		TelnetManager.getInstance().sendCommands(VACATION_MODE_PLAYBACK);
	}

	private void disableVacationMode()
	{
		TelnetManager.getInstance().sendCommands(VACATION_MODE_DISABLE);
	}

	private void getSecurityModeState()
	{
		TelnetManager.getInstance().sendCommands(QUERY_SECURITY_MODE_STATE);
	}

	private void enableSecuirtyMode()
	{
		TelnetManager.getInstance().sendCommands(SECURITY_MODE_BEGIN);
	}

	private void disableSecurityMode()
	{
		TelnetManager.getInstance().sendCommands(SECURITY_MODE_TERMINATE);
	}


	/**
	 * Sends both queries again; the results arrive later through the receiver callbacks, not as a
	 * return value.
	 */
	public void queryVacationAndSecurityModes()
	{
		getVacationModeState();
		getSecurityModeState();
	}

	/**
	 * Messages already posted to the handlers are still delivered after this.
	 */
	public void listenerCleanup()
	{
		TelnetManager.getInstance().removeSecurityUpdateReceiver(this);
		TelnetManager.getInstance().removeVacationUpdateReceiver(this);
	}
}
