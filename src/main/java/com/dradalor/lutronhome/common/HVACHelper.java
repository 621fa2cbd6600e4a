/*
 * Drives a thermostat control screen: it keeps a local HVACState that the user edits through
 * buttons and dialogs, refreshes the screen through the TemperatureUI, and sends the edits to the
 * controller as text commands through TelnetManager. Each edit changes the local state at once and
 * posts its command on a Handler of its own after a 3 second delay, so a newer edit of the same
 * kind replaces the pending one. Outside demo mode a second Handler restores the backed-up value,
 * or re-queries the setpoints, after 35 seconds unless updateUIForState reports a reply of that
 * kind first. init must run before any other instance method. Lifecycle events for the subscribed
 * container flush pending commands on pause and unsubscribe on destroy.
 */
package com.dradalor.lutronhome.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.eventmanager.EventManager;
import com.dradalor.lutronhome.common.eventmanager.IEvent;
import com.dradalor.lutronhome.common.eventmanager.LifeCycleEvent;
import com.dradalor.lutronhome.common.eventmanager.Subscriber;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class HVACHelper implements Subscriber
{
	// DEFAULT_MODE is the mode that the user will be put in when
	// displaying the default/offline temperature UI for the first time,
	// or when the view has been reloaded
	private static final HvacOperatingMode DEMO_MODE = HvacOperatingMode.HEAT;
	/**
	 * Using invalid sends updateForMode to its default branch, which hides the adjust row until a
	 * real mode arrives in an update.
	 */
	private static final HvacOperatingMode DEFAULT_MODE = HvacOperatingMode.invalid;

	private static final FanMode DEMO_FAN_MODE = FanMode.ON;
	private static final FanMode DEFAULT_FAN_MODE = FanMode.ON;

	/**
	 * In demo mode eco on widens the band by this much on each side: heat 68 and cool 72 become 66
	 * and 74, and eco off reverses it.
	 */
	private static final int DEMO_ECO_TEMP_CHANGE = 2;

	// Amount of delay for when we send out a mode-change request after
	// the user has clicked some of the mode change buttons
	private static final int COMMAND_SENDING_DELAY = 3000;

	/**
	 * Used when pending commands are flushed on pause; postDelayed with 0 still runs the command
	 * on a later pass of the Handler's looper, not inside the caller.
	 */
	private static final int NO_DELAY = 0;

	/**
	 * Fixed demo values are stored in Fahrenheit, like every temperature this class keeps.
	 */
	private static final int DEMO_HEAT_SETPOINT = 68;
	private static final int DEMO_COOL_SETPOINT = 72;
	private static final int DEMO_CURRENT_TEMP = 71;

	private static final int TEMPERATURE_UNKNOWN = 255; // 255 is sent from the HQP controller to represent "unknown temperature"

	// Amount of delay for when we raise and lower the temp via holding down
	// the + and - buttons
	public static final int TEMP_RAISE_LOWER_RATE = 200; // 200 milliseconds

	/**
	 * Holding + or - steps once on touch, again after 700 ms, then every 200 ms: a 1.5 second hold
	 * gives steps at 0, 700, 900, 1100, 1300 and 1500 ms, six in all.
	 */
	private static final int TEMP_RAISE_LOWER_DELAY = 700; // 0.7 second delay

	// Amount of delay from when we have sent the mode change request
	// from clicking some of the mode change buttons and have not received
	// a response
	private static final int NO_RESPONSE_SETBACK_DELAY = 35000; // 35 seconds
																// delay

	public static final int SCHEDULE_UNAVAILABLE = 0;
	/**
	 * Local schedule codes kept in HVACState; toggleScheduleState sets only SCHEDULE_ENABLED or
	 * SCHEDULE_OFF, and the other codes come from controller updates.
	 */
	public static final int SCHEDULE_ENABLED = 1;
	public static final int SCHEDULE_OFF = 2;

	/**
	 * A schedule temporary hold is the same as if the schedule were disabled and then enabled again. The set points
	 * return to the scheduled values.
	 */
	public static final int SCHEDULE_TEMPORARY_HOLD = 3;

	// Query commands to send out
	private static final String GET_CURRENT_TEMP_TELNET_COMMAND = ",1";
	/**
	 * Each query suffix follows QUERY_TELNET_COMMAND and the integration id, so id 5 with ",2"
	 * gives "?HVAC,5,2".
	 */
	private static final String GET_SETPOINTS_TELNET_COMMAND = ",2";
	private static final String GET_MODE_TELNET_COMMAND = ",3";
	private static final String GET_FAN_MODE_TELNET_COMMAND = ",4";
	private static final String GET_ECO_MODE_TELNET_COMMAND = ",5";
	private static final String GET_ECO_MODIFIER_TELNET_COMMAND = ",6";
	private static final String GET_CALL_STATUS_TELNET_COMMAND = ",14";

	// Command to set the ECO mode
	private static final String SET_ECO_ON_TELNET_COMMAND = ",5,2";
	/**
	 * Eco on is sent as value 2 and eco off as value 1, appended after the id in the same way as
	 * the queries.
	 */
	private static final String SET_ECO_OFF_TELNET_COMMAND = ",5,1";

	private static final String SET_SCHEDULE_ON_TELNET_COMMAND = ",7,1";
	private static final String SET_SCHEDULE_OFF_TELNET_COMMAND = ",7,2";

	/**
	 * These prefixes end in a comma because the new value is appended right after them, e.g.
	 * "#HVAC,5,3,2" for HEAT on id 5.
	 */
	private static final String CHANGE_OP_MODE_COMMAND = ",3,";
	private static final String CHANGE_FAN_MODE_COMMAND = ",4,";
	private static final String SET_TEMPERATURE_SETPOINT = ",2,";

	/**
	 * Separates the heat and cool values in the setpoint command, e.g. "#HVAC,5,2,68,72".
	 */
	private static final String DELIMITER_TELNET_COMMAND = ",";

	private static final String QUERY_TELNET_COMMAND = "?HVAC,";
	private static final String EXECUTE_TELNET_COMMAND = "#HVAC,";

	/**
	 * Owner of the views; updateScreen is called after almost every state change so the screen
	 * re-reads mCurrentState.
	 */
	private final TemperatureUI mUI;

	/**
	 * Each kind of pending action has its own Handler, so removeCallbacksAndMessages(null) on one
	 * cancels only that kind; the no-argument constructor binds each to the looper of the thread
	 * that builds this helper.
	 */
	private final Handler mRaiseLowerTimer = new Handler();
	private final Handler mModeTimer = new Handler();
	private final Handler mFanTimer = new Handler();
	private final Handler mEcoTimer = new Handler();
	private final Handler mScheduleButtonTimer = new Handler();
	/**
	 * Repeat timers for a held + or - button; sendCollectedRaiseOrLowerCommand clears both to stop
	 * the repeat.
	 */
	private final Handler raiseTempTimer = new Handler();
	private final Handler lowerTempTimer = new Handler();
	/**
	 * No-response timers, cleared by updateUIForState when a reply of the matching kind arrives.
	 */
	private final Handler mWaitForSetpointResponseTimer = new Handler();
	private final Handler mWaitForModeResponseTimer = new Handler();
	private final Handler mWaitForEcoResponseTimer = new Handler();
	private final Handler mWaitForFanResponseTimer = new Handler();

	/**
	 * Both stay null until init is called, so every instance method that reads them needs init
	 * first.
	 */
	private HVAC mHVAC;
	private HVACState mCurrentState;

	/**
	 * In AUTO with two setpoints, chooses whether + and - move the heat setpoint (true) or the
	 * cool one (false).
	 */
	private boolean mAutoHeatSelected = false;
	/**
	 * Set after the first AUTO screen picks the heat/cool side from the call status, so later
	 * refreshes keep the user's own choice.
	 */
	private boolean mAutoSetpointLoadedwithCallStatus = false;

	/**
	 * Copy of the state from the last backUpState call; revert timers read the mode, fan or eco
	 * value from it at the moment they are posted.
	 */
	private final HVACState mLastState = new HVACState();
	/**
	 * Static, so one mode dialog is shared across all helpers and opening a new one dismisses the
	 * previous one.
	 */
	private static Dialog sDialog;
	/**
	 * Cleared when setpoints are flushed on pause so a later button release does not schedule a
	 * second send; restored on resume.
	 */
	private boolean canSendUpdateSetpoint = true;

	public HVACHelper(TemperatureUI temperatureUI)
	{
		mUI = temperatureUI;

		// The subscription is keyed on the container, and the DESTROY case removes it with the
		// same key.
		EventManager.getInstance().subscribe(LifeCycleEvent.class, mUI.getContainer(), this);
	}

	@Override
	public void update(IEvent event)
	{
		if (event instanceof LifeCycleEvent)
		{
			switch ((LifeCycleEvent.LifeCycleAction) event.getMessage())
			{
				// Pending commands would otherwise wait up to 3 seconds on timers while the screen
				// is paused, so they are sent at once.
				case PAUSE:
					sendAllPendingCommands();
					break;
				case RESUME:
					resumed();
					break;
				case DESTROY:
					EventManager.getInstance().unsubscribe(LifeCycleEvent.class, mUI.getContainer(), this);
					break;
			}
		}
	}

	/**
	 * True only in AUTO mode with the heat side chosen; adjustingAutoCool is its complement within
	 * AUTO.
	 */
	private boolean adjustingAutoHeat()
	{
		return mCurrentState.getMode() == HvacOperatingMode.AUTO && mAutoHeatSelected;
	}

	private boolean adjustingAutoCool()
	{
		return mCurrentState.getMode() == HvacOperatingMode.AUTO && !mAutoHeatSelected;
	}

	/**
	 * Lowers the setpoint the current mode adjusts by one display unit; in dual-setpoint mode
	 * lowering cool may push heat down to keep the gap. With cool 72, heat 70 and a delta of 2,
	 * cool becomes 71, 71 - 2 = 69 is below 70, so heat becomes 69.
	 */
	public void lowerTemp(int units)
	{
		if (mCurrentState.getMode() == HvacOperatingMode.COOL || adjustingAutoCool())
		{
			int temp = getConvertedTempMinusOne(mCurrentState.getCoolSetPoint(), units);

			// The stepped value is checked against the minimum before it is stored, so a step past
			// the limit is dropped rather than clamped.
			if (temp >= getHVAC().getMinCoolSet())
			{
				mCurrentState.setCoolSetPoint(temp, mHVAC.isSingleSetpoint());
				if (!mHVAC.isSingleSetpoint() && mCurrentState.getCoolSetPoint() - getHVAC().getHeatCoolDelta() < mCurrentState.getHeatSetPoint())
				{
					mCurrentState.setHeatSetPoint(getConvertedTempMinusOne(mCurrentState.getHeatSetPoint(), units), mHVAC.isSingleSetpoint());
				}
			}
		}
		else if (mCurrentState.getMode() == HvacOperatingMode.HEAT || mCurrentState.getMode() == HvacOperatingMode.EM_HEAT || adjustingAutoHeat())
		{
			// Here the current heat setpoint is checked before stepping, unlike the cool branch
			// above; in OFF and other modes nothing changes.
			if (mCurrentState.getHeatSetPoint() > getHVAC().getMinHeatSet())
			{
				mCurrentState.setHeatSetPoint(getConvertedTempMinusOne(mCurrentState.getHeatSetPoint(), units), mHVAC.isSingleSetpoint());
			}
		}
	}

	/**
	 * Mirror of lowerTemp: raising heat may push cool up to keep the gap, and raising cool never
	 * moves heat.
	 */
	public void raiseTemp(int units)
	{
		if (mCurrentState.getMode() == HvacOperatingMode.COOL || adjustingAutoCool())
		{
			if (mCurrentState.getCoolSetPoint() < getHVAC().getMaxCoolSet())
			{
				mCurrentState.setCoolSetPoint(getConvertedTempPlusOne(mCurrentState.getCoolSetPoint(), units), mHVAC.isSingleSetpoint());
			}
		}
		else if (mCurrentState.getMode() == HvacOperatingMode.HEAT || mCurrentState.getMode() == HvacOperatingMode.EM_HEAT || adjustingAutoHeat())
		{
			int temp = getConvertedTempPlusOne(mCurrentState.getHeatSetPoint(), units);
			if (temp <= getHVAC().getMaxHeatSet())
			{
				mCurrentState.setHeatSetPoint(temp, mHVAC.isSingleSetpoint());
				// With heat 70, cool 72 and a delta of 2, raising heat to 71 gives 73 > 72, so
				// cool moves to 73.
				if (!mHVAC.isSingleSetpoint() && mCurrentState.getHeatSetPoint() + getHVAC().getHeatCoolDelta() > mCurrentState.getCoolSetPoint())
				{
					mCurrentState.setCoolSetPoint(getConvertedTempPlusOne(mCurrentState.getCoolSetPoint(), units), mHVAC.isSingleSetpoint());
				}
			}
		}

	}

	/**
	 * Steps a setpoint by one display unit while keeping the stored value in Fahrenheit. Any units
	 * other than Fahrenheit are treated as Celsius.
	 */
	private static int getConvertedTempWithOffset(int tempValue, int offset, int units)
	{
		int newValue;
		if (units == DradalorConstant.UNITS_FAHRENHEIT) // step the value directly
		{
			newValue  = tempValue + offset;
		} else {		// Celsius: step one whole degree C, result kept in F
			// 68 F in Celsius: (68 - 32) / 1.8 = 20, plus one gives 21, 21 * 1.8 + 32 = 69.8,
			// rounded to 70; minus one gives 66.2, rounded to 66.
			newValue  = (int)Math.round((Math.round((tempValue - 32) / 1.8) + offset) * 1.8 + 32);
		}
		return newValue;
	}
	public static int getConvertedTempPlusOne(int tempValue, int units)
	{
		return getConvertedTempWithOffset(tempValue, 1, units);
	}

	public static int getConvertedTempMinusOne(int tempValue, int units)
	{
		return getConvertedTempWithOffset(tempValue, -1, units);
	}
	/**
	 * On a setpoint timeout this re-queries the controller instead of restoring a saved value, so
	 * the reply overwrites the local setpoints.
	 */
	private class RevertToLastSetpoint implements Runnable
	{
		final Integer integrationId;

		RevertToLastSetpoint(Integer id)
		{
			integrationId = id;
		}

		@Override
		public void run()
		{
			TelnetManager.getInstance().sendCommands(QUERY_TELNET_COMMAND + integrationId + GET_SETPOINTS_TELNET_COMMAND);

		}
	}

	// New op mode is entered by the user. It will try to enact the changes
	// (with a small delay) to set the new mode. Afterward, if it does not
	// receive a response from the query, it will set it back to
	// the last known good state, "lastMode"
	private void sendOpModeCommand(HvacOperatingMode newMode)
	{
		sendOpModeCommand(newMode, COMMAND_SENDING_DELAY);
	}

	/**
	 * Cancels any mode command still waiting, posts the new one after the delay, and shows the new
	 * mode at once; the revert target is read from mLastState now, not when the timer fires.
	 */
	private void sendOpModeCommand(HvacOperatingMode newMode, int delay)
	{
		mModeTimer.removeCallbacksAndMessages(null);
		try
		{
			mModeTimer.postDelayed(new SendUpdate(EXECUTE_TELNET_COMMAND + mHVAC.getIntegrationId() + CHANGE_OP_MODE_COMMAND + newMode.getValue()), delay);
		}
		catch (IllegalStateException ex)
		{
			// We had an error trying to set this up. View is still
			// going/being destroyed.
		}

		// Demo mode gets no replies, so no revert timer is started and the chosen mode stays.
		if (!GUIManager.getInstance().isDemoMode())
		{
			mWaitForModeResponseTimer.removeCallbacksAndMessages(null);
			mWaitForModeResponseTimer.postDelayed(new RevertToLastMode(mLastState.getMode()), NO_RESPONSE_SETBACK_DELAY);
		}

		mCurrentState.setMode(newMode);
		mUI.updateScreen();
	}

	/**
	 * Puts back the mode saved when the command was sent, if no OP_MODE reply cancelled this
	 * within 35 seconds.
	 */
	private class RevertToLastMode implements Runnable
	{
		final HvacOperatingMode lastMode;

		RevertToLastMode(HvacOperatingMode mode)
		{
			lastMode = mode;
		}

		@Override
		public void run()
		{
			mCurrentState.setMode(lastMode);
			mUI.updateScreen();
		}
	}

	// A new fan mode is entered by the user. It will try to enact the changes
	// (with a small delay) to set the new fan mode. Afterward, if it does not
	// receive a response from the query, it will set it back to the
	// last known good state, "lastSetting".
	private void sendFanModeCommand(FanMode newMode)
	{
		sendFanModeCommand(newMode, COMMAND_SENDING_DELAY);
	}

	/**
	 * Same pattern as sendOpModeCommand, using the fan timers and the fan value from mLastState.
	 */
	private void sendFanModeCommand(FanMode newMode, int delay)
	{
		mFanTimer.removeCallbacksAndMessages(null);
		try
		{
			mFanTimer.postDelayed(new SendUpdate(EXECUTE_TELNET_COMMAND + mHVAC.getIntegrationId() + CHANGE_FAN_MODE_COMMAND + newMode.getValue()), delay);
		}
		catch (IllegalStateException ex)
		{
			// We had an error trying to set this up. View is still
			// going/being destroyed.
		}

		if (!GUIManager.getInstance().isDemoMode()) {

			mWaitForFanResponseTimer.removeCallbacksAndMessages(null);
			mWaitForFanResponseTimer.postDelayed(new RevertToLastFan(mLastState.getFanMode()), NO_RESPONSE_SETBACK_DELAY);

		}

		mCurrentState.setFanMode(newMode);
		mUI.updateScreen();
	}

	private class RevertToLastFan implements Runnable
	{
		final FanMode lastSetting;

		RevertToLastFan(FanMode last)
		{
			lastSetting = last;
		}

		@Override
		public void run()
		{
			mCurrentState.setFanMode(lastSetting);
			mUI.updateScreen();
		}
	}

	/**
	 * Views are assigned from outside; they must be set before initButtonViews,
	 * initButtonListeners or any screen update runs.
	 */
	public Button autoHeatButton;
	public Button autoCoolButton;

	public Button ecoButton;

	public Button raiseButton;
	public Button lowerButton;

	public TextView setPointTempView;

	public TextView currentTempView;

	public TextView currentOperatingMode;

	public TextView currentFanMode;

	public Button changeOpModeButton;

	public Button changeFanModeButton;

	public View opModeArea;

	public View fanModeArea;

	public ImageView mFanIcon;

	public ImageView modeIcon;

	public Button scheduleOnButton;

	public Button scheduleOffButton;

	public View adjustSetpointsRow;

	public View setpointsRow;

	public View hvacOffRow;

	/**
	 * Shows or hides controls to match what the HVAC model reports it supports.
	 */
	public void initButtonViews()
	{

		if (!mHVAC.hasEcoMode())
		{
			ecoButton.setVisibility(View.GONE);
		}
		else
		{
			ecoButton.setVisibility(View.VISIBLE);
		}

		// With no operating modes the setpoint rows are hidden and the off row is handled as well,
		// so only the current temperature is left.
		if(mHVAC.getAvailableOperatingModes().size() == 0){
			GUIHelper.disableButtons(changeOpModeButton);
			GUIHelper.hideView(setpointsRow, false);
			GUIHelper.hideView(adjustSetpointsRow, false);
			GUIHelper.hideView(hvacOffRow, true);
			opModeArea.setVisibility(View.GONE);
		}
		else {
			GUIHelper.enableButton(changeOpModeButton);
			opModeArea.setVisibility(View.VISIBLE);
		}

		if(mHVAC.getAvailableFanModes().size() == 0){
			GUIHelper.disableButtons(changeFanModeButton);
			fanModeArea.setVisibility(View.GONE);
		}
		else {
			GUIHelper.enableButton(changeFanModeButton);
			fanModeArea.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Wires the buttons to the helper; the mode and fan buttons open the shared selection dialog
	 * with the current value checked.
	 */
	public void initButtonListeners()
	{
		changeOpModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createModeSelectDialog(v.getContext(), mHVAC.getAvailableOperatingModes(), mCurrentState.getMode(), HVACHelper.this);
			}
		});

		changeFanModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createModeSelectDialog(v.getContext(), mHVAC.getAvailableFanModes(), mCurrentState.getFanMode(), HVACHelper.this);
			}
		});

		// Picking a side only changes which setpoint + and - adjust; no command is sent.
		autoHeatButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mAutoHeatSelected = true;
				mUI.updateScreen();
			}
		});

		autoCoolButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mAutoHeatSelected = false;
				mUI.updateScreen();
			}
		});
		// Press steps once and arms the repeat; release or cancel cancels the repeat and schedules
		// one setpoint command holding the total change.
		raiseButton.setOnTouchListener(new View.OnTouchListener()

		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Touching a setpoint while eco is on turns eco off locally now and marks it
					// so the eco-off command is sent with the setpoint on release.
					if(mCurrentState.getEcoModeOn())
					{
						mDisableEcoMode = true;
						ecoOff();
					}
					raiseTemp(mHVAC.getTemperatureUnits());

					try
					{
						raiseTempTimer.postDelayed(new RaiseTemp(), TEMP_RAISE_LOWER_DELAY);
					}
					catch (IllegalStateException ex)
					{
						// We had an error trying to set this up. View is still
						// going/being destroyed.
					}
				}
				else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					sendCollectedRaiseOrLowerCommand();
				}
				mUI.updateScreen();

				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}

			// Repeat step for a held + button; it reposts itself every 200 ms until the button is
			// released or a limit is hit.
			class RaiseTemp implements Runnable
			{
				@Override
				public void run()
				{
					// Cancels a setpoint send that is still waiting, so it cannot fire in the
					// middle of a hold.
					mRaiseLowerTimer.removeCallbacksAndMessages(null);

					raiseTemp(mHVAC.getTemperatureUnits());

					mUI.updateScreen();
					try
					{
						// Reposts before greyOutArrows runs; at a limit greyOutArrows sends the
						// collected command, which removes this repost and ends the repeat.
						raiseTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);
					}
					catch (IllegalStateException ex)
					{
						// We had an error trying to set this up. View is still
						// going/being destroyed.
					}
					greyOutArrows(true);
				}
			}
		});

		// Mirror of the + button listener using lowerTemp and lowerTempTimer.
		lowerButton.setOnTouchListener(new View.OnTouchListener()

		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mCurrentState.getEcoModeOn())
					{
						mDisableEcoMode = true;
						ecoOff();
					}
					lowerTemp(mHVAC.getTemperatureUnits());

					try
					{
						lowerTempTimer.postDelayed(new LowerTemp(), TEMP_RAISE_LOWER_DELAY);
					}
					catch (IllegalStateException ex)
					{
						// We had an error trying to set this up. View is still
						// going/being destroyed.
					}
				}
				else if (canSendUpdateSetpoint && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					sendCollectedRaiseOrLowerCommand();
				}

				mUI.updateScreen();

				return false;
			}

			class LowerTemp implements Runnable
			{
				@Override
				public void run()
				{
					mRaiseLowerTimer.removeCallbacksAndMessages(null);

					lowerTemp(mHVAC.getTemperatureUnits());

					mUI.updateScreen();

					try
					{
						lowerTempTimer.postDelayed(this, TEMP_RAISE_LOWER_RATE);

					}
					catch (IllegalStateException ex)
					{
						// We had an error trying to set this up. View is still
						// going/being destroyed.
					}
					greyOutArrows(true);
				}
			}
		});

		// Flips eco mode; the command is delayed like the others so rapid taps send only the last
		// state.
		ecoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleEcoMode();
			}
		});

	}

	/**
	 * The buttons are only disabled when scheduling cannot be switched; the click listeners are
	 * still attached.
	 */
	public void configureScheduleButtons()
	{

		if (mHVAC.hasNoScheduling() || !mHVAC.canTurnScheduleOnOff())
		{
			GUIHelper.disableButtons(scheduleOnButton, scheduleOffButton);
		}

		scheduleOnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleScheduleState(true);
			}
		});

		scheduleOffButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleScheduleState(false);
			}
		});
	}

	public void toggleScheduleState(boolean enableSchedule)
	{
		toggleScheduleState(enableSchedule, COMMAND_SENDING_DELAY);
	}

	/**
	 * Maps the choice to a state code and command, replaces any waiting schedule command, and
	 * shows the new state at once; unlike modes, no revert timer is started.
	 */
	private void toggleScheduleState(boolean enableSchedule, int delay)
	{
		String telnetCommand;

		int scheduleState;
		if (enableSchedule)
		{
			scheduleState = SCHEDULE_ENABLED;
			telnetCommand = SET_SCHEDULE_ON_TELNET_COMMAND;
		}
		else
		{
			scheduleState = SCHEDULE_OFF;
			telnetCommand = SET_SCHEDULE_OFF_TELNET_COMMAND;
		}

		mScheduleButtonTimer.removeCallbacksAndMessages(null);
		try
		{
			mScheduleButtonTimer.postDelayed(new SendUpdate(EXECUTE_TELNET_COMMAND + mHVAC.getIntegrationId() + telnetCommand), delay);
		}
		catch (IllegalStateException ex)
		{
			// We had an error trying to set this up. View is still
			// going/being destroyed.
		}

		mCurrentState.setScheduleMode(scheduleState);
		mUI.updateScreen();
	}

	/**
	 * A temporary hold is shown as schedule on; SCHEDULE_UNAVAILABLE and any other value leave
	 * both buttons as they were.
	 */
	public void updateScheduleButtons()
	{
		switch (mCurrentState.getScheduleMode())
		{
			case SCHEDULE_ENABLED:
			case SCHEDULE_TEMPORARY_HOLD:

				scheduleOnButton.setBackgroundResource(R.drawable.temp_auto_on_selector);
				scheduleOnButton.setTextColor(DradalorConstant.ORANGE_GLOW_COLOR);

				scheduleOffButton.setBackgroundResource(R.drawable.temp_button_selector);
				scheduleOffButton.setTextColor(Color.BLACK);
				break;
			case SCHEDULE_OFF:
				scheduleOffButton.setBackgroundResource(R.drawable.temp_auto_on_selector);
				scheduleOffButton.setTextColor(DradalorConstant.ORANGE_GLOW_COLOR);

				scheduleOnButton.setBackgroundResource(R.drawable.temp_button_selector);
				scheduleOnButton.setTextColor(Color.BLACK);
				break;

			default:
		}
	}

	/**
	 * Set on touch when eco was on, and read by toggleEcoMode on release to force the off branch.
	 */
	private boolean mDisableEcoMode = false;

	/**
	 * After a touch that turned eco off, toggleEcoMode runs with mDisableEcoMode still true, so it
	 * takes its off branch and posts the eco-off command; the flag is cleared only afterwards.
	 */
	private void sendCollectedRaiseOrLowerCommand()
	{
		sendCollectedRaiseOrLowerCommand(COMMAND_SENDING_DELAY);
		if(mDisableEcoMode)
		{
			toggleEcoMode();
			mDisableEcoMode = false;
		}
	}

	/**
	 * Stops both repeat timers and any waiting send, then posts one send; the setpoint revert
	 * timer restarts on each call.
	 */
	private void sendCollectedRaiseOrLowerCommand(int delay)
	{
		lowerTempTimer.removeCallbacksAndMessages(null);
		raiseTempTimer.removeCallbacksAndMessages(null);
		mRaiseLowerTimer.removeCallbacksAndMessages(null);
		try
		{
			mRaiseLowerTimer.postDelayed(new SendSetPointUpdate(mHVAC.getIntegrationId()), delay);

		}
		catch (IllegalStateException ex)
		{
			// We had an error trying to set this up. View is still
			// going/being destroyed.
		}
		if (!GUIManager.getInstance().isDemoMode()) {

			mWaitForSetpointResponseTimer.removeCallbacksAndMessages(null);
			mWaitForSetpointResponseTimer.postDelayed(new RevertToLastSetpoint(mHVAC.getIntegrationId()), NO_RESPONSE_SETBACK_DELAY);

		}
	}

	/**
	 * Reads both setpoints when it runs, not when posted, so every step made during the wait is
	 * included, e.g. "#HVAC,5,2,68,72".
	 */
	private class SendSetPointUpdate implements Runnable
	{
		final Integer integrationID;

		SendSetPointUpdate(Integer id)
		{
			integrationID = id;
		}

		@Override
		public void run()
		{
			TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + integrationID + SET_TEMPERATURE_SETPOINT + mCurrentState.getHeatSetPoint()
					+ DELIMITER_TELNET_COMMAND + mCurrentState.getCoolSetPoint());
		}
	}

	private void toggleEcoMode()
	{
		toggleEcoMode(COMMAND_SENDING_DELAY);
	}

	/**
	 * Turns eco on only when it is off and not being forced off; otherwise turns it off. Outside
	 * demo mode the command is posted after the delay; in demo mode the setpoints are shifted
	 * locally instead.
	 */
	private void toggleEcoMode(int delay)
	{
		mEcoTimer.removeCallbacksAndMessages(null);
		try
		{
			if (!mCurrentState.getEcoModeOn() && !mDisableEcoMode)
			{
				if (!GUIManager.getInstance().isDemoMode())
				{
					mEcoTimer.postDelayed(new SendEcoUpdate(mHVAC.getIntegrationId(), true), delay);

				}
				else
				{
					mCurrentState.setCoolSetPoint(mCurrentState.getCoolSetPoint() + DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
					mCurrentState.setHeatSetPoint(mCurrentState.getHeatSetPoint() - DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
					mUI.updateScreen();
				}
				ecoOn();
			}
			else
			{
				if (!GUIManager.getInstance().isDemoMode())
				{
					mEcoTimer.postDelayed(new SendEcoUpdate(mHVAC.getIntegrationId(), false), delay);

				}
				else
				{
					mCurrentState.setCoolSetPoint(mCurrentState.getCoolSetPoint() - DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
					mCurrentState.setHeatSetPoint(mCurrentState.getHeatSetPoint() + DEMO_ECO_TEMP_CHANGE, getHVAC().isSingleSetpoint());
					mUI.updateScreen();
				}
				ecoOff();
			}
		}
		catch (IllegalStateException ex)
		{
			// We had an error trying to set this up. View is still
			// going/being destroyed.
		}

		// The revert target is the eco value saved in mLastState, not the value just chosen.
		if (!GUIManager.getInstance().isDemoMode()) {

			mWaitForEcoResponseTimer.removeCallbacksAndMessages(null);
			mWaitForEcoResponseTimer.postDelayed(new RevertToLastEco(mLastState.getEcoModeOn()), NO_RESPONSE_SETBACK_DELAY);

		}
		mUI.updateScreen();
	}

	/**
	 * Sends eco on as ",5,2" and eco off as ",5,1" for the stored integration id.
	 */
	class SendEcoUpdate implements Runnable
	{
		final Integer integrationID;
		final boolean turnOn;

		SendEcoUpdate(Integer id, boolean on)
		{
			integrationID = id;
			turnOn = on;
		}

		@Override
		public void run()
		{
			if (turnOn)
			{
				TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + integrationID + SET_ECO_ON_TELNET_COMMAND);
			}
			else
			{
				TelnetManager.getInstance().sendCommands(EXECUTE_TELNET_COMMAND + integrationID + SET_ECO_OFF_TELNET_COMMAND);
			}
		}
	}

	private class RevertToLastEco implements Runnable
	{
		final Boolean lastSetting;

		RevertToLastEco(Boolean enabled)
		{
			lastSetting = enabled;
		}

		@Override
		public void run()
		{
			// ecoOn does nothing when the HVAC has no eco mode, so reverting to on is ignored for
			// such units.
			if (lastSetting)
			{
				ecoOn();
			}
			else
			{
				ecoOff();
			}
			mUI.updateScreen();
		}
	}

	/**
	 * Eco on is shown by green text on the eco button, the setpoint and both auto buttons.
	 */
	private void ecoOn()
	{
		if (mHVAC.hasEcoMode())
		{
			mCurrentState.setEcoMode(true);
			ecoButton.setBackgroundResource(R.drawable.temp_eco_on_selector);
			ecoButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.green));

			setPointTempView.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.green));
			autoHeatButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.green));
			autoCoolButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.green));
		}
	}

	/**
	 * Unlike ecoOn this runs even without eco support, and restores red for heat and blue for
	 * cool; the setpoint text colour is reset by updateForMode.
	 */
	private void ecoOff()
	{
		mCurrentState.setEcoMode(false);
		ecoButton.setBackgroundResource(R.drawable.temp_button_selector);
		ecoButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.black));

		autoHeatButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.red));
		autoCoolButton.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.blue));
	}

	/**
	 * At a limit one arrow is disabled and the other enabled; when the step came from the user,
	 * the collected change is sent right away.
	 */
	private void greyOutOneArrow(Button disable, Button enable, boolean fromUser)
	{
		GUIHelper.disableButtons(disable);
		GUIHelper.enableButton(enable);

		// Now send off the command. we have hit the lower/upper limit so when
		// timer expires there wont be anymore
		// [lower,raise]TempTimer.postDelayed(...) 's
		// send the collected changes
		if (fromUser)
		{
			sendCollectedRaiseOrLowerCommand();
		}
	}

	/**
	 * The cool setpoint decides in COOL, auto-cool and every single-setpoint unit; the heat
	 * setpoint decides in HEAT and auto-heat. In any other mode, EM_HEAT included, the arrows are
	 * left as they are.
	 */
	public void greyOutArrows(boolean fromUser)
	{
		if (adjustingAutoCool() || mCurrentState.getMode() == HvacOperatingMode.COOL || mHVAC.isSingleSetpoint())
		{
			// If we have reached the upper limit than grey out the UP arrow
			// button
			// If we have reached the lower limit than grey out the DOWN arrow
			// button
			// If unknown temperature, disable both buttons
			if (mCurrentState.getCoolSetPoint() == TEMPERATURE_UNKNOWN)
			{
				GUIHelper.disableButtons(raiseButton, lowerButton);
			}
			else if (mCurrentState.getCoolSetPoint() >= getHVAC().getMaxCoolSet())
			{
				greyOutOneArrow(raiseButton, lowerButton, fromUser);
			}
			else if (mCurrentState.getCoolSetPoint() <= getHVAC().getMinCoolSet())
			{
				greyOutOneArrow(lowerButton, raiseButton, fromUser);
			}
			else
			{
				GUIHelper.enableButton(lowerButton);
				GUIHelper.enableButton(raiseButton);
			}
		}
		else if (adjustingAutoHeat() || mCurrentState.getMode() == HvacOperatingMode.HEAT)
		{
			// If we have reached the upper limit than grey out the UP arrow
			// button
			// If we have reached the lower limit than grey out the DOWN arrow
			// button
			// If unknown temperature, disable both buttons
			if (mCurrentState.getHeatSetPoint() == TEMPERATURE_UNKNOWN)
			{
				GUIHelper.disableButtons(raiseButton, lowerButton);
			}
			else if (mCurrentState.getHeatSetPoint() >= getHVAC().getMaxHeatSet())
			{
				greyOutOneArrow(raiseButton, lowerButton, fromUser);
			}
			else if (mCurrentState.getHeatSetPoint() <= getHVAC().getMinHeatSet())
			{
				greyOutOneArrow(lowerButton, raiseButton, fromUser);
			}
			else
			{
				GUIHelper.enableButton(lowerButton);
				GUIHelper.enableButton(raiseButton);
			}
		}
	}

	/**
	 * Setpoint text is updated only when the value is above zero, so a zero from an empty state
	 * leaves the previous text; in dual-setpoint AUTO the values are shown on the auto buttons
	 * instead.
	 */
	public void updateTempText()
	{
		if (mCurrentState.getMode() == HvacOperatingMode.COOL)
		{
			if (mCurrentState.getCoolSetPoint() > 0)
			{
				setTemperatureText(setPointTempView, mHVAC.getTemperatureUnits(), mCurrentState.getCoolSetPoint());
				setPointTempView.setVisibility(View.VISIBLE);
			}
		}
		else if (mCurrentState.getMode() == HvacOperatingMode.HEAT || mCurrentState.getMode() == HvacOperatingMode.EM_HEAT)
		{
			if (mCurrentState.getHeatSetPoint() > 0)
			{
				setTemperatureText(setPointTempView, mHVAC.getTemperatureUnits(), mCurrentState.getHeatSetPoint());
				setPointTempView.setVisibility(View.VISIBLE);
			}
		}
		else if (mHVAC.isSingleSetpoint() && mCurrentState.getMode() == HvacOperatingMode.AUTO && mCurrentState.getHeatSetPoint() > 0)
		{
			setTemperatureText(setPointTempView, mHVAC.getTemperatureUnits(), mCurrentState.getHeatSetPoint());
			setPointTempView.setVisibility(View.VISIBLE);
		}

		setCurrentTemperatureText(currentTempView, mHVAC.getTemperatureUnits(), mCurrentState.getCurrentTemperature());

		// Both auto buttons always get their values, even when hidden, so switching to AUTO shows
		// current numbers.
		setTemperatureText(autoHeatButton, mHVAC.getTemperatureUnits(), mCurrentState.getHeatSetPoint());
		setTemperatureText(autoCoolButton, mHVAC.getTemperatureUnits(), mCurrentState.getCoolSetPoint());

		// Eco colours are applied last so they override the mode colours set earlier.
		if (mCurrentState.getEcoModeOn())
		{
			ecoOn();
		}
		else
		{
			ecoOff();
		}
		currentFanMode.setText(mCurrentState.getFanMode().getLocalizedString());
	}

	// Convert to C if needed (temperatures are kept in F), rounded to the
	// nearest integer
	public static int convertFromFToCIfNeeded(int desiredUnits, int temperature)
	{
		// 70 F becomes (70 - 32) * 5 / 9 = 21.1, rounded to 21; any units other than Fahrenheit
		// are treated as Celsius.
		if (desiredUnits != DradalorConstant.UNITS_FAHRENHEIT)
		{
			final int newtemp = temperature - 32;

			temperature = (int) Math.round((double) newtemp * 5 / 9);
		}
		return temperature;
	}

	/**
	 * Shows the value with its unit, or the unknown text for 255; the optional buttons are
	 * disabled for an unknown value and enabled otherwise, and the return value says which case
	 * applied.
	 */
	public static boolean setTemperatureText(TextView textViewTempt, int desiredUnits, int tempValue, Button... tempHandleButtons)
	{
		boolean validTemperature;

		if (tempValue == TEMPERATURE_UNKNOWN)
		{
			textViewTempt.setText(GUIGlobalSettings.getContext().getString(R.string.unknown));
			GUIHelper.disableButtons(tempHandleButtons);
			validTemperature = false;
		}
		else
		{
			textViewTempt.setText(convertFromFToCIfNeeded(desiredUnits, tempValue) + " " + getCorrectUnits(desiredUnits));
			GUIHelper.enableButtons(tempHandleButtons);
			validTemperature = true;
		}
		return validTemperature;
	}

	/**
	 * Same as setTemperatureText, then picks a larger size for a known current temperature and the
	 * other dimension for the unknown text.
	 */
	public static void setCurrentTemperatureText(TextView textViewTempt, int desiredUnits, int tempValue, Button... tempHandleButtons)
	{
		boolean validTemp = setTemperatureText(textViewTempt, desiredUnits, tempValue, tempHandleButtons);

		if (validTemp)
		{
			textViewTempt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) GUIGlobalSettings.getContext().getResources()
					.getDimensionPixelOffset(R.dimen.text_size_current_temperature));
		}
		else
		{
			textViewTempt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) GUIGlobalSettings.getContext().getResources()
					.getDimensionPixelOffset(R.dimen.text_size_current_temperature_unknown));
		}
	}

	private static String getCorrectUnits(int desiredUnits)
	{
		return ((desiredUnits == DradalorConstant.UNITS_FAHRENHEIT) ? GUIGlobalSettings.getContext().getString(R.string.units_Fahrenheit) : GUIGlobalSettings
				.getContext().getString(R.string.units_Celsius));
	}

	/**
	 * Sets visibility and colours for the current mode and then the call-status icons; it should
	 * run after any mode change so the rows match.
	 */
	public void updateForMode()
	{
		currentOperatingMode.setText(mCurrentState.getMode().getLocalizedString());

		switch (mCurrentState.getMode())
		{
			case HEAT:
			case EM_HEAT:

				GUIHelper.hideView(autoCoolButton, false);
				GUIHelper.hideView(autoHeatButton, false);
				GUIHelper.hideView(hvacOffRow, true);

				GUIHelper.showView(adjustSetpointsRow);

				GUIHelper.showView(setPointTempView);
				if (!mCurrentState.getEcoModeOn())
				{
					setPointTempView.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.red));
				}
				break;
			case COOL:
				GUIHelper.hideView(autoCoolButton, false);
				GUIHelper.hideView(autoHeatButton, false);
				GUIHelper.hideView(hvacOffRow, true);

				GUIHelper.showView(adjustSetpointsRow);

				GUIHelper.showView(setPointTempView);
				if (!mCurrentState.getEcoModeOn())
				{
					setPointTempView.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.blue));
				}

				break;
			// Single-setpoint AUTO keeps the one setpoint view in black; dual-setpoint AUTO shows
			// an auto button only for each side the unit supports.
			case AUTO:
				GUIHelper.hideView(hvacOffRow, true);

				GUIHelper.showView(adjustSetpointsRow);

				if (mHVAC.isSingleSetpoint())
				{
					if (!mCurrentState.getEcoModeOn())
					{
						setPointTempView.setTextColor(GUIGlobalSettings.getContext().getResources().getColor(R.color.black));
					}
				}
				else
				{

					if (mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.COOL))
					{
						GUIHelper.showView(autoCoolButton);
					}

					if (mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.HEAT))
					{
						GUIHelper.showView(autoHeatButton);
					}
					setPointTempView.setVisibility(View.GONE);

					setSelectedHeatOrCoolSetpoint();
				}
				break;
			// OFF, DRY, FAN and invalid all land here: adjustment is hidden, and the off row is
			// shown only for units that have operating modes.
			default:
				if (mHVAC.getAvailableOperatingModes().size() != 0){
					GUIHelper.showView(setpointsRow);
					GUIHelper.showView(hvacOffRow);
				}

				GUIHelper.hideView(autoCoolButton, false);
				GUIHelper.hideView(autoHeatButton, false);
				GUIHelper.hideView(adjustSetpointsRow, true);
				GUIHelper.hideView(setPointTempView, false);
				break;
		}
		updateModeIcons();

	}

	/**
	 * Chooses the heat or cool side once from the call status, then marks the chosen auto button.
	 */
	private void setSelectedHeatOrCoolSetpoint()
	{
		if (!mAutoSetpointLoadedwithCallStatus && !GUIManager.getInstance().isDemoMode())
		{
			switch (mCurrentState.getCallStatus())
			{
				// An invalid call status selects heat; call statuses not listed keep the previous
				// choice.
				case HVAC_NONE_LAST_HEAT:
				case HVAC_HEAT_STAGE_1:
				case HVAC_HEAT_STAGE_1_AND_2:
				case HVAC_HEAT_STAGE_1_2_AND_3:
				case HVAC_HEAT_STAGE_3:
				case invalid:
					mAutoHeatSelected = true;
					break;
				case HVAC_NONE_LAST_COOL:
				case HVAC_COOL_STAGE_1:
				case HVAC_COOL_STAGE_1_AND_2:
					mAutoHeatSelected = false;
					break;
			}
			// Set even when the call status matched no case, so the choice is made only once per
			// helper.
			mAutoSetpointLoadedwithCallStatus = true;
		}

		if (mAutoHeatSelected)
		{
			GUIHelper.setButtonBackground(R.drawable.temp_auto_heat_on_selector, autoHeatButton);
			GUIHelper.setButtonBackground(R.drawable.temp_auto_cool_selector, autoCoolButton);
		}
		else
		{
			GUIHelper.setButtonBackground(R.drawable.temp_auto_heat_selector, autoHeatButton);
			GUIHelper.setButtonBackground(R.drawable.temp_auto_cool_on_selector, autoCoolButton);
		}
	}

	/**
	 * Shows a flame while any heat stage runs and a snowflake while a cool stage runs, otherwise
	 * hides the mode icon.
	 */
	private void updateModeIcons()
	{
		HVACCallStatus callStatus = mCurrentState.getCallStatus();
		switch (callStatus)
		{
			case HVAC_HEAT_STAGE_1_AND_2:
			case HVAC_HEAT_STAGE_1_2_AND_3:
			case HVAC_HEAT_STAGE_3:
			case HVAC_HEAT_STAGE_1:
				modeIcon.setImageResource(R.drawable.temp_flame);
				GUIHelper.showView(modeIcon);
				break;
			case HVAC_COOL_STAGE_1:
			case HVAC_COOL_STAGE_1_AND_2:
				modeIcon.setImageResource(R.drawable.temp_snowflake);
				GUIHelper.showView(modeIcon);
				break;
			default:
				GUIHelper.hideView(modeIcon, false);
				break;
		}

		// Because && binds tighter than ||, the fan icon is hidden when the fan is AUTO and the
		// system is idle, or when the call status is invalid whatever the fan mode.
		if (mCurrentState.getFanMode() == FanMode.AUTO
				&& (callStatus == HVACCallStatus.HVAC_NONE_LAST_HEAT || callStatus == HVACCallStatus.HVAC_NONE_LAST_COOL) || callStatus == HVACCallStatus.invalid)
		{
			GUIHelper.hideView(mFanIcon, false);
		}
		else
		{
			GUIHelper.showView(mFanIcon);
		}
	}

	/**
	 * Must be called before any other instance method; it also drops any state from a previous
	 * HVAC.
	 */
	public void init(HVAC hvac)
	{
		this.mHVAC = hvac;
		mCurrentState = new HVACState();
	}

	public HVAC getHVAC()
	{
		return mHVAC;
	}

	public HVACState getState()
	{
		return mCurrentState;
	}

	/**
	 * Demo mode fills fixed values; otherwise only mode, eco and fan are reset and setpoints stay
	 * as they were. The result is backed up so revert timers restore these values.
	 */
	public void getDefaultModeSettings()
	{
		if (GUIManager.getInstance().isDemoMode())
		{
			mCurrentState.setCoolSetPoint(DEMO_COOL_SETPOINT, mHVAC.isSingleSetpoint());
			mCurrentState.setHeatSetPoint(DEMO_HEAT_SETPOINT, mHVAC.isSingleSetpoint());
			mCurrentState.setMode(DEMO_MODE);
			mCurrentState.setCurrentTemperature(DEMO_CURRENT_TEMP);
			mCurrentState.setEcoMode(false);
			if (mHVAC.getAvailableFanModes().size() > 0)
			{
				mCurrentState.setFanMode(DEMO_FAN_MODE);
			}
			mCurrentState.setScheduleMode(SCHEDULE_ENABLED);
		}
		else
		{
			mCurrentState.setMode(DEFAULT_MODE);
			mCurrentState.setEcoMode(false);
			if (mHVAC.getAvailableFanModes().size() > 0)
			{
				mCurrentState.setFanMode(DEFAULT_FAN_MODE);
			}

		}
		backUpState();
	}

	/**
	 * A reply of a kind cancels only that kind's revert timer; the state itself is applied
	 * separately by temperatureUpdate.
	 */
	public void updateUIForState(HVACState update)
	{
		for (HVACState.HVACUpdate command : update.contents())
		{
			switch (command)
			{
				case OP_MODE:
					mWaitForModeResponseTimer.removeCallbacksAndMessages(null);
					break;
				case FAN_MODE:
					mWaitForFanResponseTimer.removeCallbacksAndMessages(null);
					break;
				case SETPOINTS:
					mWaitForSetpointResponseTimer.removeCallbacksAndMessages(null);
					break;
				case ECO_MODE:
					mWaitForEcoResponseTimer.removeCallbacksAndMessages(null);
					break;
			}
		}
	}

	/**
	 * Copies the current state into mLastState, which the revert timers restore from.
	 */
	public void backUpState()
	{
		mLastState.setState(mCurrentState);
	}

	/**
	 * Setpoints are checked against the unit's limits before the new state replaces the local one.
	 */
	public void temperatureUpdate(HVACState newState)
	{
		newState.validateSetpoints(mHVAC.getMinHeatSet(), mHVAC.getMaxHeatSet(), mHVAC.getMinCoolSet(), mHVAC.getMaxCoolSet());
		mCurrentState.setState(newState);
	}

	/**
	 * Sends one fixed command string, built when the command was posted.
	 */
	private class SendUpdate implements Runnable
	{
		final String message;

		SendUpdate(String command)
		{
			message = command;
		}

		@Override
		public void run()
		{
			TelnetManager.getInstance().sendCommands(this.message);
		}
	}

	/**
	 * Sends the seven queries at once; for id 5 the first is "?HVAC,5,1".
	 */
	public static void queryEverything(int integrationID)
	{
		String commands[] = { QUERY_TELNET_COMMAND + integrationID + GET_CURRENT_TEMP_TELNET_COMMAND, QUERY_TELNET_COMMAND + integrationID + GET_SETPOINTS_TELNET_COMMAND,
				QUERY_TELNET_COMMAND + integrationID + GET_MODE_TELNET_COMMAND, QUERY_TELNET_COMMAND + integrationID + GET_FAN_MODE_TELNET_COMMAND,
				QUERY_TELNET_COMMAND + integrationID + GET_ECO_MODE_TELNET_COMMAND, QUERY_TELNET_COMMAND + integrationID + GET_ECO_MODIFIER_TELNET_COMMAND,
				QUERY_TELNET_COMMAND + integrationID + GET_CALL_STATUS_TELNET_COMMAND };
		TelnetManager.getInstance().sendCommands(commands);
	}

	/*
	 * Sets up the away information icon to show an explanation dialog when tapped
	 */
	public void initHVACAwayView(final Context context, View viewContainer)
	{
		ImageView imgAwayInfo = (ImageView) viewContainer.findViewById(R.id.img_away_info);
		if (imgAwayInfo != null)
		{
			imgAwayInfo.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					GUIHelper.makeGenericDialogWindow(context, context.getString(R.string.schedule_away_information_message));
				}
			});
		}

	}

	/**
	 * Dismisses whichever mode dialog was opened last by any helper.
	 */
	public static void getRidOfDialog()
	{
		GUIHelper.safelyDismissDialog(sDialog);
	}

	/**
	 * Builds one radio dialog for either operating or fan modes; an empty list shows nothing.
	 */
	private static <T extends HvacEnum> void createModeSelectDialog(Context c, ArrayList<T> items, HvacEnum current, final HVACHelper helper)
	{
		if (!items.isEmpty())
		{
			GUIHelper.safelyDismissDialog(sDialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			// The title comes from the type of the first item, as all items share one enum type.
			if (items.get(0) instanceof HvacOperatingMode)
			{
				builder.setTitle(R.string.mode);
			}
			else if (items.get(0) instanceof FanMode)
			{
				builder.setTitle(R.string.fan_mode);
			}
			// One radio button per available mode, with the current one checked
			final RadioGroup radioGroup = new RadioGroup(c);

			for (T item : items)
			{
				RadioButton button = new RadioButton(c);
				button.setText(item.getLocalizedString());
				button.setTag(item);
				radioGroup.addView(button);
				// Enum constants are singletons, so identity marks the current value.
				if (item == current)
				{
					button.setChecked(true);
				}
			}
			builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// If nothing is checked, or the current value is checked, no command is sent
					// and the dialog just closes.
					View modeRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
					HvacEnum newMode = null;
					if (modeRadioButton != null)
					{
						newMode = (HvacEnum) modeRadioButton.getTag();
					}

					if (newMode != null && newMode != current)
					{
						if (newMode instanceof HvacOperatingMode)
						{
							helper.sendOpModeCommand((HvacOperatingMode) newMode);
						}
						else if (newMode instanceof FanMode)
						{
							helper.sendFanModeCommand((FanMode) newMode);
						}
					}

					GUIHelper.safelyDismissDialog(dialog);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			ScrollView scroll = new ScrollView(c);
			scroll.addView(radioGroup);
			builder.setView(scroll);
			sDialog = builder.create();
			sDialog.show();
		}

	}

	// Sends every command still waiting on a timer right away
	private void sendAllPendingCommands()
	{
		// Runnables posted with post or postDelayed carry message code 0, so hasMessages(0) finds
		// a waiting command on that timer.
		if (mRaiseLowerTimer.hasMessages(0) || lowerTempTimer.hasMessages(0) || raiseTempTimer.hasMessages(0))
		{
			sendCollectedRaiseOrLowerCommand(NO_DELAY);
			canSendUpdateSetpoint = false;
		}
		if (mFanTimer.hasMessages(0))
		{
			// Sending again also restarts the revert timer and refreshes the screen.
			sendFanModeCommand(mCurrentState.getFanMode(), NO_DELAY);
		}
		if (mModeTimer.hasMessages(0))
		{
			sendOpModeCommand(mCurrentState.getMode(), NO_DELAY);
		}
		if (mScheduleButtonTimer.hasMessages(0))
		{
			// The schedule command is rebuilt from the current state code, since the pending
			// runnable cannot be read back.
			toggleScheduleState(mCurrentState.getScheduleMode() == SCHEDULE_ENABLED, NO_DELAY);
		}
		if (mEcoTimer.hasMessages(0))
		{
			// Send the already chosen eco state now instead of toggling it again
			mEcoTimer.removeCallbacksAndMessages(null);
			mEcoTimer.post(new SendEcoUpdate(mHVAC.getIntegrationId(), mCurrentState.getEcoModeOn()));
		}
	}

	private void resumed()
	{
		canSendUpdateSetpoint = true;
	}

	/**
	 * Shared by both mode enums so one dialog can list either: getValue gives the number sent to
	 * the controller and getLocalizedString gives a string resource id.
	 */
	public interface HvacEnum
	{
		public int getValue();

		public int getLocalizedString();
	}

	public enum HvacOperatingMode implements HvacEnum
	{
		/**
		 * The numbers are the values sent and received on the wire, so declaration order does not
		 * match them.
		 */
		OFF(1), HEAT(2), COOL(3), AUTO(4), EM_HEAT(5), DRY(8), FAN(7), invalid(6);

		private final int val;

		private HvacOperatingMode(int v)
		{
			val = v;
		}

		@Override
		public final int getValue()
		{
			return val;
		}

		@Override
		public int getLocalizedString()
		{
			int stringId;
			switch (this)
			{
				case HEAT:
					stringId = R.string.heat;
					break;
				case COOL:
					stringId = R.string.cool;
					break;
				case AUTO:
					stringId = R.string.auto;
					break;
				case EM_HEAT:
					stringId = R.string.em_heat;
					break;
				case DRY:
					stringId = R.string.dry;
					break;
				case FAN:
					stringId = R.string.fan;
					break;
				case OFF:
					stringId = R.string.off;
					break;

				case invalid:
				default:
					stringId = R.string.none;
					break;

			}

			return stringId;
		}

		/**
		 * Maps wire values back to constants, filled once when the enum class loads.
		 */
		private static final DradalorSparseArray<HvacOperatingMode> lookup = new DradalorSparseArray<HvacOperatingMode>();

		static
		{
			for (HvacOperatingMode m : HvacOperatingMode.values())
			{
				lookup.put(m.val, m);
			}
		}

		public static HvacOperatingMode fromValue(int val)
		{
			return lookup.get(val);
		}

	}

	public enum MiscMode
	{
		ECO, SCHEDULE_ON_OFF, SCHEDULE_VISIBLE, SCHEDULE_EDITABLE, SINGLE_SETPOINT, invalid
	}

	public enum FanMode implements HvacEnum
	{
		/**
		 * As with operating modes, the numbers are wire values and not declaration order.
		 */
		AUTO(1), ON(2), HIGH(5), MEDIUM(6), LOW(7), CYCLE(3), TOP(8), invalid(4);
		private final int val;

		private FanMode(int v)
		{
			val = v;
		}

		@Override
		public int getValue()
		{
			return val;
		}

		@Override
		public int getLocalizedString()
		{
			int stringId;
			switch (this)
			{
				case ON:
					stringId = R.string.on;
					break;
				case HIGH:
					stringId = R.string.high;
					break;
				case MEDIUM:
					stringId = R.string.medium;
					break;
				case LOW:
					stringId = R.string.low;
					break;
				case CYCLE:
					stringId = R.string.cycle;
					break;
				case TOP:
					stringId = R.string.top;
					break;
				case AUTO:
					stringId = R.string.auto;
					break;
				case invalid:
				default:
					stringId = R.string.none;
					break;
			}
			return stringId;
		}

		private static final DradalorSparseArray<FanMode> lookup = new DradalorSparseArray<FanMode>();

		static
		{
			for (FanMode m : FanMode.values())
			{
				lookup.put(m.val, m);
			}
		}

		public static FanMode fromValue(int val)
		{
			return lookup.get(val);
		}

	}

}
