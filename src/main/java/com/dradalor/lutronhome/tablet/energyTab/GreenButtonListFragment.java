/*
 * Lists every step of every green mode in the project as buttons and highlights the active step.
 * onActivityCreated gathers the steps, then either picks a default step (demo mode) or sends one
 * query per mode through TelnetManager with this fragment registered as receiver, and finally
 * loadButtons builds the buttons. Clicking a step sends a mode command, or in demo mode calls
 * greenModeCommandReceived directly; that callback repaints the selection on the UI thread and
 * records mCurrentStep. mCurrentStep survives recreation under "Green_mode_step", and the receiver
 * is removed in onDestroy.
 */
package com.dradalor.lutronhome.tablet.energyTab;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.GreenMode;
import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class GreenButtonListFragment extends DradalorFragment implements GreenModeReceiver
{
	private View mContentView;
	private boolean mLandscape = false;
	/**
	 * Full path of the highlighted step; empty means none. loadButtons compares it with
	 * getFullPath() of each step.
	 */
	private String mCurrentStep = "";
	/**
	 * Steps of all modes flattened in project order; this order sets button order and where
	 * portrait columns break.
	 */
	private final ArrayList<GreenModeStep> mGreenModeSteps = new ArrayList<GreenModeStep>();

	private final OnClickListener mGreenModeStepButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the step object itself, set in createStepButton.
			GreenModeStep greenModeStep = (GreenModeStep) v.getTag();
			int greenModeId = ((GreenMode) greenModeStep.getParent()).getIntegrationId();
			// The step number is held as a string; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			int modeStepNo = Integer.valueOf(greenModeStep.getStepNumber());
			// Demo mode has no connection, so the controller's reply is simulated by calling the
			// receiver callback directly.
			if(GUIManager.getInstance().isDemoMode())
				greenModeCommandReceived(greenModeId, modeStepNo);
			else
			{
				// For example, mode 12 and step 3 give "#MODE,12,1,3".
				String command = "#MODE," + greenModeId + ",1," + modeStepNo;
				TelnetManager.getInstance().sendCommands(command);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		if(savedInstanceState != null)
		{
			// A missing key reads as null and is turned into "" so later equals calls are safe.
			String savedCurrentState = savedInstanceState.getString("Green_mode_step");
			if(savedCurrentState == null)
				savedCurrentState = "";
			mCurrentStep = savedCurrentState;
		}

		// The chosen layout and mLandscape must agree, since loadButtons lays out columns
		// differently for each.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mContentView = inflater.inflate(R.layout.layout_zone_scroll, null);
			mLandscape = false;
		}
		else
		{
			mContentView = inflater.inflate(R.layout.layout_zone_vert_scroll, null);
			mLandscape = true;
		}

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The saved bundle is not forwarded here; mCurrentStep was already restored in
		// onCreateView.
		super.onActivityCreated(null);

		// Cleared first so a second call on the same instance does not add every step twice.
		mGreenModeSteps.clear();
		for (GreenMode greenMode : Project.getInstance().getGreenModeList())
			mGreenModeSteps.addAll(greenMode.getGreenModeStepList());

		if(GUIManager.getInstance().isDemoMode())
		{
			// Only in demo mode, and only when nothing was restored, the first step becomes the
			// default highlight.
			if(mGreenModeSteps.size() > 0)
				if(mCurrentStep.equals(""))
					mCurrentStep = mGreenModeSteps.get(0).getFullPath();
		}
		else
			sendQueryCommand();

		loadButtons();
	}

	/**
	 * Registers before sending so replies reach greenModeCommandReceived; integration id 5 gives
	 * "?MODE,5,1". With a null or empty mode list nothing is registered or sent.
	 */
	private void sendQueryCommand()
	{
		ArrayList<GreenMode> greenModeList = Project.getInstance().getGreenModeList();
		if(greenModeList != null && greenModeList.size() > 0)
		{
			TelnetManager.getInstance().addGreenModeUpdateReceiver(this);
			for (GreenMode greenMode : Project.getInstance().getGreenModeList())
			{
				String command = "?MODE," + greenMode.getIntegrationId() + ",1";
				TelnetManager.getInstance().sendCommands(command);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Same key as read back in onCreateView.
		outState.putString("Green_mode_step", mCurrentStep);
	}

	private void loadButtons()
	{
		// Without a view, an activity or any step there is nothing to draw, and the existing
		// content is left untouched.
		if(mContentView == null || (getActivity() == null) || mGreenModeSteps.size() == 0)
			return;

		// master is the column being filled; masterMaster holds the columns side by side in
		// portrait.
		LinearLayout master = new LinearLayout(getActivity());
		master.setOrientation(LinearLayout.VERTICAL);
		master.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout masterMaster = new LinearLayout(getActivity());
		masterMaster.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < mGreenModeSteps.size(); i++)
		{
			// In portrait, a new column starts once the current one is full.
			if(!mLandscape)
				if((i % DradalorConstant.NUMBER_OF_ROWS_IN_PORTRAIT_MODE == 0) && (i != 0))
				{
					// Column break: if the constant were 4, breaks happen at i = 4 and 8, so
					// columns hold steps 0–3, 4–7 and 8 onward.
					masterMaster.addView(master);
					master = new LinearLayout(getActivity());
					master.setOrientation(LinearLayout.VERTICAL);
				}
			GreenModeStep greenModeStep = mGreenModeSteps.get(i);

			Button stepButton = createStepButton(greenModeStep);
			// Reapplies the highlight after rebuilding, for example after rotation.
			if(greenModeStep.getFullPath().equals(mCurrentStep))
				setSelected(stepButton);
			stepButton.setOnClickListener(mGreenModeStepButtonListener);

			master.addView(stepButton);

		}
		((ViewGroup) mContentView).removeAllViews();

		// Landscape uses a single column; in portrait the last, possibly partial column is still
		// pending.
		if(mLandscape)
			((ViewGroup) mContentView).addView(master);
		else
		{
			// The loop only adds a column when the next one starts, so the last column is added
			// here.
			masterMaster.addView(master);

			((ViewGroup) mContentView).addView(masterMaster);
		}

	}

	/**
	 * The two visual states; greenModeCommandReceived switches every button between them.
	 */
	private static void setSelected(Button b)
	{
		b.setBackgroundResource(R.drawable.step_button_auto_glow);
		b.setTextColor(DradalorConstant.ORANGE_GLOW_COLOR);
	}

	private static void setNotSelected(Button b)
	{
		b.setBackgroundResource(R.drawable.step_button_selector);
		b.setTextColor(Color.BLACK);
	}

	private Button createStepButton(GreenModeStep greenModeStep)
	{
		Button stepButton = new Button(getActivity());
		stepButton.setPadding(30, 5, 10, 5);
		stepButton.setText(greenModeStep.getName());
		stepButton.setTag(greenModeStep);
		// Every button starts unselected; loadButtons may then select it.
		setNotSelected(stepButton);
		stepButton.setTextSize(20);
		stepButton.setEllipsize(TextUtils.TruncateAt.END);
		stepButton.setSingleLine(true);
		stepButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// paramaters for the layout of the stepButton
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// values(left, top, right, bottom)
		params.setMargins(5, 5, 5, 0);
		stepButton.setLayoutParams(params);

		// A fixed width in dp is converted to pixels so buttons line up on any screen density;
		// long names are cut with an ellipsis.
		float dpTextWidth = 235.0F;
		final int pxTextWidth = GUIHelper.getPixelsForDips(dpTextWidth);
		stepButton.setWidth(pxTextWidth);
		return stepButton;
	}

	@Override
	public void setupHeader()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in sendQueryCommand so TelnetManager stops calling back
		// into this fragment.
		TelnetManager.getInstance().removeGreenModeUpdateReceiver(this);
	}

	@Override
	public void greenModeCommandReceived(final int greenModeID, final int gModeStepNo)
	{
		// Without isAdded, getActivity could be null here. Views are updated only inside the
		// posted Runnable, on the UI thread.
		if(isAdded())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again inside the Runnable, since the fragment may detach between
					// posting and running.
					if(mContentView != null && getActivity() != null)
					{
						for (GreenModeStep greenModeStep : mGreenModeSteps)
						{
							// Buttons are found by their tag, which is the step object.
							Button stepButton = (Button) mContentView.findViewWithTag(greenModeStep);
							// A button matches only when both the parent mode's integration id and
							// the step number match; every other step is reset to unselected.
							if(stepButton != null
									&& (((GreenMode) greenModeStep.getParent()).getIntegrationId() == greenModeID && Integer
											.parseInt(greenModeStep.getStepNumber()) == gModeStepNo))
							{
								mCurrentStep = greenModeStep.getFullPath();
								// show it on the button, if it matters.
								setSelected(stepButton);

							}
							else
								setNotSelected(stepButton);
						}
					}

				}
			});
		}
	}

}
