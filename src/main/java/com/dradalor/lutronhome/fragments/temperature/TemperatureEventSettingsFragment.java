/*
 * Builds an editable list of the events in one HVAC schedule and writes the user's changes
 * straight into those event objects. The schedule comes from ScheduleEditManager's schedule map,
 * keyed by the number passed in the fragment arguments. When the map is still empty, it is first
 * filled from the schedules of the HVAC that GUIManager holds as selected. Each event gets a row
 * with a heat setpoint, a cool setpoint, a time and an enabled checkbox, and each of these changes
 * the event when clicked. The header's save action hands the edit session to ScheduleEditManager,
 * and a successful edit pops this screen off the back stack.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.tablet.HvacSchedulingPane;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class TemperatureEventSettingsFragment extends DradalorFragment implements HvacScheduleUi {
	private TableLayout mTableLayout;
	private HVACSchedule mCurrentSchedule;
	/**
	 * Key into the edit manager's schedule map; it stays 0 when the fragment has no arguments.
	 */
	private int mCurrentScheduleNum;
	
	public static final String SCHEDULE_NUMBER_BUNDLE_KEY = "schedule_number";
	
	private LayoutInflater mInflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so initView can inflate rows again when it is called later from the save callback.
		mInflater = inflater;
		
		Bundle b = this.getArguments();
		if (b != null)
			mCurrentScheduleNum = b.getInt(SCHEDULE_NUMBER_BUNDLE_KEY);
		
		View view = inflater.inflate(R.layout.layout_temperature_schedule, null);

		mTableLayout = (TableLayout) view.findViewById(R.id.ScheduleView);

		setHasOptionsMenu(true);
		// initView needs mTableLayout, so it must run after the lookup above.
		initView();
		return view;
	}
	
	/**
	 * Rebuilds the whole table from the current schedule; removeAllViews makes repeat calls
	 * replace the rows instead of adding more. With no events, the table is left empty.
	 */
	private void initView() {
		// The selected schedule is set by TemperatureMainFragment's schedule menu listener, so it
		// is only read here when no earlier screen has filled the map.
		if (ScheduleEditManager.getInstance().getScheduleMap() == null)
			ScheduleEditManager.getInstance().initializeScheduleMap(((HVAC) GUIManager.getInstance().getSelectedSchedule()).getSchedules());
		mCurrentSchedule = (HVACSchedule) ScheduleEditManager.getInstance().getScheduleMap().get(mCurrentScheduleNum);
		mTableLayout.removeAllViews();
		for (final HVACEvent event : mCurrentSchedule.getEvents()) {
			// Three spacer views are inflated for each event, but the second and third are added
			// only after the last event.
			View blank_row = mInflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View blank_row2 = mInflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View blank_row3 = mInflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View innerRow = mInflater.inflate(R.layout.layout_temperature_schedule_edit_settings_row, null);
			
			// Get views from the layout
			LinearLayout parent = (LinearLayout) innerRow.findViewById(R.id.temp_edit_settings_box);
			TextView eventName = (TextView) parent.findViewById(R.id.temp_setting_name);
			final Button heatSetPointText = (Button) parent.findViewById(R.id.temp_settings_heat_setpoint);
			final Button coolSetPointText = (Button) parent.findViewById(R.id.temp_settings_cool_setpoint);
			final Button editTimeButton = (Button) parent.findViewById(R.id.temp_settings_time);
			final ImageButton checkbox = (ImageButton) parent.findViewById(R.id.temp_checkbox);
						
			// Populate views with data.
			eventName.setText(event.getName());
			// The helper writes the formatted temperature in the HVAC's units onto the button.
			HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), event.getHeatSetpoint(), heatSetPointText);
			HVACHelper.setTemperatureText(coolSetPointText, mCurrentSchedule.getHVAC().getTemperatureUnits(), event.getCoolSetpoint(), coolSetPointText);
			//HVAC settings.
			if (mCurrentSchedule.getHVAC().isSingleSetpoint() ) {
				// When there is a single setpoint, the cool row is hidden and the heat row is
				// relabelled as the one setpoint. INVISIBLE, rather than GONE, keeps the row's
				// space in the layout.
				parent.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
				((TextView) parent.findViewById(R.id.temp_settings_heat_setpoint_text)).setText(R.string.setpoint);
			} else {
				// A heat or cool row is hidden when the HVAC does not offer that operating mode.
				if (!mCurrentSchedule.getHVAC().getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.HEAT))
					parent.findViewById(R.id.temp_settings_heat_setpoint_row).setVisibility(View.INVISIBLE);
				if (!mCurrentSchedule.getHVAC().getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.COOL)) {
					parent.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
				}
			}
			
			editTimeButton.setText(TimeclockHelper.get12HrDisplayString(event.getEventTime()));
			
			//checkbox
			if (event.getEventEnabled())
				checkbox.setImageResource(R.drawable.temp_checked);
			else
				checkbox.setImageResource(R.drawable.temp_checkbox);

			// Toggling changes the in-memory event at once, using 0 and 1 as the enabled flag, and
			// swaps the icon to match. Nothing is sent until the session is saved.
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(event.getEventEnabled()) {
						event.setEventEnabled(0);
						checkbox.setImageResource(R.drawable.temp_checkbox);
					} else {
						event.setEventEnabled(1);
						checkbox.setImageResource(R.drawable.temp_checked);
					}
				}
			});
			
			// The row becomes read-only when the HVAC's schedule is not editable or the system has
			// HVAC tweaking turned off. The listeners below are still attached, but the disabled
			// or unclickable views don't deliver clicks to them.
			if (!((HVAC) mCurrentSchedule.getParent()).isScheduleEditable() || !SystemManager.getInstance().isHVACTweakableEnabled()) {
				checkbox.setBackgroundDrawable(null);
				// Dims the checkbox so it looks inactive.
				checkbox.setAlpha(150);
				checkbox.setClickable(false);
				heatSetPointText.setEnabled(false);
				coolSetPointText.setEnabled(false);
				editTimeButton.setPressed(true);
				editTimeButton.setEnabled(false);
			}
			
			//Set up "onclick" listeners.
			heatSetPointText.setTag(event);
			// The popup's confirm action copies both temporary setpoints back into the event,
			// because a change to one setpoint may be stored alongside the other in
			// ScheduleHelper. Both buttons are then redrawn.
			heatSetPointText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HvacSchedulingPane.createEditSetpointPopup(heatSetPointText, ScheduleHelper.EditSetpointMode.HEAT, new View.OnClickListener() {
						@Override
						public void onClick(View v2) {
							HvacSchedulingPane.dismissPopup();
							event.setCoolSetpoint(ScheduleHelper.getTemporaryCoolSetpoint());
							event.setHeatSetpoint(ScheduleHelper.getTemporaryHeatSetpoint());
							HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), ScheduleHelper.getTemporaryHeatSetpoint(), heatSetPointText);
							HVACHelper.setTemperatureText(coolSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), ScheduleHelper.getTemporaryCoolSetpoint(), coolSetPointText);
						}
					});
				}
			});
			
			coolSetPointText.setTag(event);
			// Mirrors the heat listener, except that the popup opens in COOL mode.
			coolSetPointText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HvacSchedulingPane.createEditSetpointPopup(coolSetPointText, ScheduleHelper.EditSetpointMode.COOL, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HvacSchedulingPane.dismissPopup();
							event.setCoolSetpoint(ScheduleHelper.getTemporaryCoolSetpoint());
							event.setHeatSetpoint(ScheduleHelper.getTemporaryHeatSetpoint());
							HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), ScheduleHelper.getTemporaryHeatSetpoint(), heatSetPointText);
							HVACHelper.setTemperatureText(coolSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), ScheduleHelper.getTemporaryCoolSetpoint(), coolSetPointText);
						}
					});
				}
			});
			
			editTimeButton.setTag(event);
			// The time picker gets only the button, and the event travels with it through the tag
			// set above.
			editTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HvacSchedulingPane.createTimePickerDialog(editTimeButton);
				}
			});
			
			mTableLayout.addView(blank_row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
			mTableLayout.addView(innerRow, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
			// This compares by reference against the last list element, so the two extra spacers
			// go once at the bottom of the table.
			if (event == mCurrentSchedule.getEvents().get(mCurrentSchedule.getEvents().size() - 1)) {
				mTableLayout.addView(blank_row2, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				mTableLayout.addView(blank_row3, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here, not in onCreateView, because setupHeader casts and uses the host activity.
		setupHeader();
	}
	
	@Override
	public void setupHeader() {
		((GUITemperature) getActivity()).setupHeaderForMode(GUITemperature.HvacUiMode.EventSettings, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// The menu action asks the manager to save this session. The listener passed here
				// refills the edit map from the HVAC's stored schedules and redraws the table.
				// Returning false leaves the menu click unconsumed.
				ScheduleEditManager.getInstance().saveSession(TemperatureEventSettingsFragment.this, null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ScheduleEditManager.getInstance().initializeScheduleMap(((HVAC) GUIManager.getInstance().getSelectedSchedule()).getSchedules());
						TemperatureEventSettingsFragment.this.initView();
					}
				});
				return false;
			}
		});
		
		ActionBar ab = this.getActivity().getActionBar();
		if (ab != null)
			ab.setTitle(mCurrentSchedule.getName());
	}

	/**
	 * Pops the back stack up to and including the "schedule fragment" entry that
	 * TemperatureMainFragment adds when it opens the schedule. This returns the user to the
	 * temperature control screen.
	 */
	@Override
	public void updatePostEdit() {
		//Dismiss the current fragment...
		getFragmentManager().popBackStack("schedule fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public Context getContext() {
		return getActivity();
	}
}
