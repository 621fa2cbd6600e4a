package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

/**
 * HWI variant of the home glance time clock card. An HWI system enables or disables all its
 * timeclocks at once, so the card has an enable and a disable button, and the highlighted one
 * follows the state the processor reports ("enabled" or "disabled").
 */
public class HwiTimeClockOverview extends TimeClockOverview implements TimeclockUpdateReceiver
{
	// Command strings
	private static final String TIMECLOCKS_ENABLE = "TCE";
	private static final String TIMECLOCKS_DISABLE = "TCD";
	private static final String QUERY_TIMECLOCKS_STATE = "TCS";

	/**
	 * Updates may arrive off the UI thread, so they are posted to this handler before the buttons
	 * are changed.
	 */
	private final Handler mTimeclockStateHandler = new TimeclockStateHandler(this);
	private Button mEnableButton;
	private Button mDisableButton;

	@Override
	protected int getLayoutId()
	{
		// The HWI layout has the enable and disable buttons in place of the event list and
		// spinner.
		return R.layout.layout_hwi_timeclock_overview;
	}

	@Override
	protected void initUI()
	{
		mEnableButton = (Button) mContentView.findViewById(R.id.hwi_timeclocks_enable_button);
		mDisableButton = (Button) mContentView.findViewById(R.id.hwi_timeclocks_disable_button);
		// Both buttons start plain, and neither is highlighted until the processor replies or a
		// button is pressed.
		mEnableButton.setBackgroundResource(R.drawable.security_vacation_button);
		mDisableButton.setBackgroundResource(R.drawable.security_vacation_button);

		mEnableButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Highlighted at once; a later report from the processor overwrites it
				setTimeclocksStatus("enabled");
				TelnetManager.getInstance().sendCommands(TIMECLOCKS_ENABLE);
			}
		});

		mDisableButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setTimeclocksStatus("disabled");
				TelnetManager.getInstance().sendCommands(TIMECLOCKS_DISABLE);
			}
		});

		// Registered before the query goes out, so the reply reaches this card
		TelnetManager.getInstance().addTimeClockUpdateReceiver(this);
		updateTimeclocksEnabled();
	}

	/**
	 * Asks the processor whether the timeclocks are enabled. The reply arrives through
	 * timeclockModeReceived.
	 */
	public void updateTimeclocksEnabled()
	{
		TelnetManager.getInstance().sendCommands(QUERY_TIMECLOCKS_STATE);
	}

	/**
	 * Only "enabled" and "disabled" change the buttons.
	 */
	private void setTimeclocksStatus(String status)
	{
		// The mode must not be null. Any other text leaves both buttons as they were.
		if (status.equals("enabled"))
		{
			mEnableButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mDisableButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mEnableButton.setTextColor(Color.RED);
			mDisableButton.setTextColor(Color.BLACK);
		}
		else if (status.equals("disabled"))
		{
			mEnableButton.setBackgroundResource(R.drawable.security_vacation_button_selector);
			mDisableButton.setBackgroundResource(R.drawable.security_vacation_button_on_selector);
			mEnableButton.setTextColor(Color.BLACK);
			mDisableButton.setTextColor(Color.RED);
		}
	}

	@Override
	public void timeclockModeReceived(String mode)
	{
		// The mode goes into the message, and the handler applies it on the UI thread.
		Message m = Message.obtain();
		m.obj = mode;
		mTimeclockStateHandler.sendMessage(m);
	}

	/**
	 * This card has no per-event rows, so these updates are ignored.
	 */
	@Override
	public void timeclockEventEnabledUpdateReceived(int eventNumber, int eventStatus)
	{
	}

	/**
	 * The HWI reports are for all timeclocks, so there is no integration id.
	 */
	@Override
	public Integer getIntegrationId()
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removed here so the manager stops calling this card after it is destroyed.
		TelnetManager.getInstance().removeTimeClockUpdateReceiver(this);
	}

	private static class TimeclockStateHandler extends DradalorHandler<HwiTimeClockOverview>
	{
		public TimeclockStateHandler(HwiTimeClockOverview target)
		{
			super(target);
		}

		@Override
		public void handleMsg(Message msg)
		{
			getTarget().setTimeclocksStatus((String) msg.obj);
		}
	}
}
