package com.dradalor.lutronhome.tablet;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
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
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet pane that shows and edits the schedules of the selected HVAC, as the handset's
 * TemperatureScheduleFragment and TemperatureEventSettingsFragment do: a chooser of the enabled
 * schedules, the chosen schedule's days with a select-days button, and a table of its events
 * (enable checkbox, time, heat and cool setpoints). Edits go to the copies in
 * ScheduleEditManager's schedule map and are sent when the schedules tab saves. The days and
 * event views are usable only in the tab's edit mode (SchedulesFragment.enableSchedulingPane).
 * <p>
 * The static setpoint popup and time picker are shared with the handset event settings screen.
 */
public class HvacSchedulingPane extends LinearLayout implements HvacScheduleUi {

	// The one setpoint popup on screen, if any.
	private static PopupWindow sPopup;

	private final HVAC mHvac;
	private final RadioGroup mScheduleSelector;
	private final ViewGroup mSelectDaysView;
	private final TextView mDaysText;
	private final TableLayout mEventTable;

	// Number of the schedule shown; -1 before any is shown.
	private int mSelectedScheduleNumber = -1;

	/**
	 * Builds the pane for GUIManager's selected schedule, which must be an HVAC. Outside edit mode
	 * the editing session is started afresh from the HVAC's schedules; in edit mode an existing
	 * session is kept, so a rebuilt pane still shows the unsaved edits.
	 */
	public HvacSchedulingPane(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// SchedulesFragment adds the pane without layout params, so these make it fill the space
		// left below the status cell.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		LayoutInflater.from(context).inflate(R.layout.layout_hvac_scheduling_pane, this, true);

		// The HVAC is read once, so the pane keeps editing this HVAC even if GUIManager's
		// selection changes later.
		mHvac = (HVAC) GUIManager.getInstance().getSelectedSchedule();

		mScheduleSelector = (RadioGroup) findViewById(R.id.hvac_pane_schedule_selector);
		mSelectDaysView = (ViewGroup) findViewById(R.id.hvac_pane_select_days);
		mDaysText = (TextView) findViewById(R.id.hvac_pane_days_text);
		mEventTable = (TableLayout) findViewById(R.id.hvac_pane_event_table);

		Button editDaysButton = (Button) findViewById(R.id.hvac_pane_edit_days_button);
		editDaysButton.setText(R.string.select_days);
		editDaysButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDays();
			}
		});

		ScheduleEditManager editManager = ScheduleEditManager.getInstance();
		// A session is kept only while in edit mode and only if it has a map; otherwise the old
		// session is dropped before a new map is made from this HVAC.
		if (!editManager.getScheduleEditState() || editManager.getScheduleMap() == null) {
			editManager.cleanUp();
			editManager.initializeScheduleMap(mHvac.getSchedules());
		}

		loadSchedules();
	}

	public View getEventTableView() {
		return mEventTable;
	}

	public View getSelectDaysView() {
		return mSelectDaysView;
	}

	/**
	 * Called after a save, or when the edits are dropped: the session has been cleaned up, so it
	 * is started again from the HVAC's schedules and the pane is rebuilt.
	 */
	@Override
	public void updatePostEdit() {
		dismissPopup();
		if (ScheduleEditManager.getInstance().getScheduleMap() == null) {
			ScheduleEditManager.getInstance().initializeScheduleMap(mHvac.getSchedules());
		}
		loadSchedules();
	}

	/**
	 * Rebuilds the schedule chooser from the session's enabled schedules and shows the schedule
	 * shown before, or the first one.
	 */
	private void loadSchedules() {
		// Detached first, so clearCheck and the check below cannot call showSchedule through the
		// old listener, whose list of schedules is out of date.
		mScheduleSelector.setOnCheckedChangeListener(null);
		// Cleared first: the group remembers the checked id, and check() ignores an id equal to it.
		mScheduleSelector.clearCheck();
		mScheduleSelector.removeAllViews();

		final List<HVACSchedule> schedules = new ArrayList<HVACSchedule>();
		if (mHvac.isScheduleVisible()) {
			// The map is never null here, because the constructor and updatePostEdit both fill it
			// before calling this. Button order follows the map's iteration order.
			for (HVACSchedule schedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
				if (schedule.isScheduleEnabled()) {
					schedules.add(schedule);
				}
			}
		}

		int checkedId = View.NO_ID;
		for (int i = 0; i < schedules.size(); i++) {
			HVACSchedule schedule = schedules.get(i);
			RadioButton button = new RadioButton(getContext());
			// Ids only need to be unique inside the group; the position plus one is used.
			button.setId(i + 1);
			button.setText(getContext().getString(R.string.schedule).replace("$SCHEDULE_DATA$", schedule.getName()));
			mScheduleSelector.addView(button);

			// The first button is the default, and a later match on the schedule shown before
			// replaces it. For example, with schedules 3, 5 and 7 and schedule 5 shown before,
			// checkedId is 2. If that schedule is no longer enabled, the first one is shown.
			if (checkedId == View.NO_ID || schedule.getScheduleNumber() == mSelectedScheduleNumber) {
				checkedId = button.getId();
			}
		}

		// With nothing to show, the number is reset to -1 so editDays does nothing, and the
		// chooser is left with no listener.
		if (schedules.isEmpty()) {
			mSelectedScheduleNumber = -1;
			mSelectDaysView.setVisibility(View.GONE);
			mEventTable.removeAllViews();
			return;
		}

		mSelectDaysView.setVisibility(View.VISIBLE);
		// This is checked while no listener is set, so the schedule is shown by the explicit call
		// that follows.
		mScheduleSelector.check(checkedId);
		showSchedule(schedules.get(checkedId - 1).getScheduleNumber());

		mScheduleSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids outside 1..size are ignored, such as the -1 that clearCheck reports.
				if (checkedId > 0 && checkedId <= schedules.size()) {
					showSchedule(schedules.get(checkedId - 1).getScheduleNumber());
				}
			}
		});
	}

	/**
	 * Shows the days and the events of the session's schedule with this number.
	 */
	private void showSchedule(int scheduleNumber) {
		dismissPopup();
		mSelectedScheduleNumber = scheduleNumber;
		// The number always comes from this map, so the lookup finds a schedule.
		HVACSchedule schedule = ScheduleEditManager.getInstance().getScheduleMap().get(scheduleNumber);

		mDaysText.setText(GUIHelper.daysListString(schedule.getDays(), false));

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mEventTable.removeAllViews();
		// Each event gets a blank spacer row above its own row.
		for (HVACEvent event : schedule.getEvents()) {
			mEventTable.addView(inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null),
					new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			mEventTable.addView(createEventRow(inflater, event),
					new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}

		// Rebuilt views start enabled, so they are set to match the current mode.
		boolean enable = ScheduleEditManager.getInstance().getScheduleEditState() && isEditable();
		GeneralHelper.enableView(mEventTable, enable);
		GeneralHelper.enableView(mSelectDaysView, enable);
	}

	/**
	 * One event row, as on the handset event settings screen: the checkbox enables the event,
	 * the setpoint buttons open the setpoint popup and the time button a time picker.
	 */
	private View createEventRow(LayoutInflater inflater, final HVACEvent event) {
		View row = inflater.inflate(R.layout.layout_temperature_schedule_edit_settings_row, null);

		TextView eventName = (TextView) row.findViewById(R.id.temp_setting_name);
		final Button heatSetpoint = (Button) row.findViewById(R.id.temp_settings_heat_setpoint);
		final Button coolSetpoint = (Button) row.findViewById(R.id.temp_settings_cool_setpoint);
		final Button editTime = (Button) row.findViewById(R.id.temp_settings_time);
		final ImageButton checkbox = (ImageButton) row.findViewById(R.id.temp_checkbox);

		eventName.setText(event.getName());
		HVACHelper.setTemperatureText(heatSetpoint, mHvac.getTemperatureUnits(), event.getHeatSetpoint(), heatSetpoint);
		HVACHelper.setTemperatureText(coolSetpoint, mHvac.getTemperatureUnits(), event.getCoolSetpoint(), coolSetpoint);

		// INVISIBLE keeps the rows lined up; a single setpoint is shown in the heat row.
		if (mHvac.isSingleSetpoint()) {
			row.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
			((TextView) row.findViewById(R.id.temp_settings_heat_setpoint_text)).setText(R.string.setpoint);
		} else {
			if (!mHvac.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.HEAT)) {
				row.findViewById(R.id.temp_settings_heat_setpoint_row).setVisibility(View.INVISIBLE);
			}
			if (!mHvac.getAvailableOperatingModes().contains(HVACHelper.HvacOperatingMode.COOL)) {
				row.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
			}
		}

		// The button always shows the 12-hour form. The picker follows the device's 24-hour
		// setting.
		editTime.setText(TimeclockHelper.get12HrDisplayString(event.getEventTime()));

		checkbox.setImageResource(event.getEventEnabled() ? R.drawable.temp_checked : R.drawable.temp_checkbox);
		checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditable()) {
					return;
				}
				if (event.getEventEnabled()) {
					// The flag is stored as 0 or 1 on the session copy. Nothing is sent until the
					// tab saves.
					event.setEventEnabled(0);
					checkbox.setImageResource(R.drawable.temp_checkbox);
				} else {
					event.setEventEnabled(1);
					checkbox.setImageResource(R.drawable.temp_checked);
				}
			}
		});

		// Either popup may move both setpoints, so both texts are written back on save.
		final OnClickListener onSetpointSaved = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				event.setCoolSetpoint(ScheduleHelper.getTemporaryCoolSetpoint());
				event.setHeatSetpoint(ScheduleHelper.getTemporaryHeatSetpoint());
				HVACHelper.setTemperatureText(heatSetpoint, mHvac.getTemperatureUnits(), ScheduleHelper.getTemporaryHeatSetpoint(), heatSetpoint);
				HVACHelper.setTemperatureText(coolSetpoint, mHvac.getTemperatureUnits(), ScheduleHelper.getTemporaryCoolSetpoint(), coolSetpoint);
			}
		};

		// The tag is how the static popup and time picker find the event, so it is set before any
		// click can reach them.
		heatSetpoint.setTag(event);
		heatSetpoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditable()) {
					createEditSetpointPopup(heatSetpoint, ScheduleHelper.EditSetpointMode.HEAT, onSetpointSaved);
				}
			}
		});

		coolSetpoint.setTag(event);
		coolSetpoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditable()) {
					createEditSetpointPopup(coolSetpoint, ScheduleHelper.EditSetpointMode.COOL, onSetpointSaved);
				}
			}
		});

		editTime.setTag(event);
		editTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditable()) {
					createTimePickerDialog(editTime);
				}
			}
		});

		return row;
	}

	/**
	 * Day picker for the shown schedule, working on a copy as on the handset: on OK the copy's
	 * days are applied, and any of them are taken off the other schedules of the session, so a
	 * day belongs to one schedule only.
	 */
	private void editDays() {
		// -1 means no schedule is shown.
		if (!isEditable() || mSelectedScheduleNumber < 0) {
			return;
		}

		final HVACSchedule activeSchedule = ScheduleEditManager.getInstance().getScheduleMap().get(mSelectedScheduleNumber);
		// The picker works on a copy, so leaving it without OK leaves the schedule's days
		// unchanged.
		final HVACSchedule scheduleCopy = new HVACSchedule(activeSchedule);

		GUIHelper.makeDayRepeatPopup(getContext(), scheduleCopy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activeSchedule.setDays(scheduleCopy.getDays());

				boolean[] newDays = activeSchedule.getSelectedDays();
				for (HVACSchedule otherSchedule : ScheduleEditManager.getInstance().getScheduleMap().values()) {
					if (otherSchedule.getScheduleNumber() != activeSchedule.getScheduleNumber()) {
						boolean[] otherDays = otherSchedule.getSelectedDays();
						// Indexes 0 to 6 are taken as positions in DAYS_OF_THE_WEEK. For example,
						// if this schedule gets Monday and another had Monday and Tuesday, the
						// other keeps only Tuesday.
						for (int i = 0; i < 7; ++i) {
							if (otherDays[i] && newDays[i]) {
								otherSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
							}
						}
					}
				}

				// Only this schedule's days are on screen. The others show their trimmed days when
				// chosen, since showSchedule reads them from the map.
				mDaysText.setText(GUIHelper.daysListString(activeSchedule.getDays(), false));
			}
		});
	}

	/**
	 * Whether this HVAC's schedules may be changed at all, as on the handset: the schedule must
	 * be editable and HVAC tweaking enabled in the system.
	 */
	private boolean isEditable() {
		return mHvac.isScheduleEditable() && SystemManager.getInstance().isHVACTweakableEnabled();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A popup left open would stay reachable through the static field after this pane's window
		// is gone.
		dismissPopup();
		super.onDetachedFromWindow();
	}

	/**
	 * Opens the setpoint popup below the anchor, whose tag is the HVACEvent edited. The popup
	 * edits ScheduleHelper's temporary setpoints, starting from the event's, within the selected
	 * HVAC's limits; it shows the heat or the cool setpoint, as mode says. Its save button calls
	 * onSave, which reads ScheduleHelper.getTemporaryHeatSetpoint/getTemporaryCoolSetpoint and
	 * calls dismissPopup.
	 */
	public static void createEditSetpointPopup(View anchor, ScheduleHelper.EditSetpointMode mode, View.OnClickListener onSave) {
		// Only one popup is open at a time; opening one closes the one before.
		dismissPopup();

		// The limits come from the selected HVAC, so the anchor's event must belong to it.
		final HVAC hvac = (HVAC) GUIManager.getInstance().getSelectedSchedule();
		// This must run before refresh, which reads the temporary setpoints it sets.
		ScheduleHelper.initSetpointEditing(hvac, (HVACEvent) anchor.getTag());

		Context context = anchor.getContext();
		View content = LayoutInflater.from(context).inflate(R.layout.layout_hvac_scheduling_pane_setpoint_popup, null);

		final TextView heatValue = (TextView) content.findViewById(R.id.hvac_popup_heat_value);
		final TextView coolValue = (TextView) content.findViewById(R.id.hvac_popup_cool_value);
		final ImageButton raiseHeat = (ImageButton) content.findViewById(R.id.hvac_popup_raise_heat);
		final ImageButton lowerHeat = (ImageButton) content.findViewById(R.id.hvac_popup_lower_heat);
		final ImageButton raiseCool = (ImageButton) content.findViewById(R.id.hvac_popup_raise_cool);
		final ImageButton lowerCool = (ImageButton) content.findViewById(R.id.hvac_popup_lower_cool);

		((TextView) content.findViewById(R.id.hvac_popup_heat_label)).setText(hvac.isSingleSetpoint() ? R.string.setpoint : R.string.heat);
		((TextView) content.findViewById(R.id.hvac_popup_cool_label)).setText(R.string.cool);
		raiseHeat.setContentDescription(context.getString(R.string.raise));
		raiseCool.setContentDescription(context.getString(R.string.raise));
		lowerHeat.setContentDescription(context.getString(R.string.lower));
		lowerCool.setContentDescription(context.getString(R.string.lower));

		// Only one row is shown, but the other temporary setpoint may still move, so onSave writes
		// both.
		if (mode == ScheduleHelper.EditSetpointMode.HEAT) {
			content.findViewById(R.id.hvac_popup_cool_row).setVisibility(View.GONE);
		} else {
			content.findViewById(R.id.hvac_popup_heat_row).setVisibility(View.GONE);
		}

		final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				HVACHelper.setTemperatureText(heatValue, hvac.getTemperatureUnits(), ScheduleHelper.getTemporaryHeatSetpoint());
				HVACHelper.setTemperatureText(coolValue, hvac.getTemperatureUnits(), ScheduleHelper.getTemporaryCoolSetpoint());
				ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(raiseCool, raiseHeat, lowerCool, lowerHeat);
			}
		};
		refresh.run();

		raiseHeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleHelper.raiseTempForEditSetpoints(ScheduleHelper.EditSetpointMode.HEAT);
				refresh.run();
			}
		});
		lowerHeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleHelper.lowerTempForEditSetpoints(ScheduleHelper.EditSetpointMode.HEAT);
				refresh.run();
			}
		});
		raiseCool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleHelper.raiseTempForEditSetpoints(ScheduleHelper.EditSetpointMode.COOL);
				refresh.run();
			}
		});
		lowerCool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleHelper.lowerTempForEditSetpoints(ScheduleHelper.EditSetpointMode.COOL);
				refresh.run();
			}
		});

		Button save = (Button) content.findViewById(R.id.hvac_popup_save);
		save.setText(R.string.save);
		save.setOnClickListener(onSave);

		// A background lets a touch outside the popup close it without saving.
		sPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		sPopup.setOutsideTouchable(true);
		sPopup.showAsDropDown(anchor);
	}

	/**
	 * Opens a time picker on the time of the HVACEvent in the button's tag; the time set is stored
	 * in the event as "HH:mm" and shown on the button.
	 */
	public static void createTimePickerDialog(final View button) {
		final HVACEvent event = (HVACEvent) button.getTag();
		// The event time is read as "HH:mm"; index 0 is the hour and index 1 the minute.
		int[] hourAndMinute = TimeclockHelper.hourAndMinuteFromDisplayString(event.getEventTime());

		new TimePickerDialog(button.getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Both parts are padded, so 7 and 5 become "07:05".
				event.setEventTime(TimeclockHelper.pad(hourOfDay) + ":" + TimeclockHelper.pad(minute));
				((TextView) button).setText(TimeclockHelper.get12HrDisplayString(event.getEventTime()));
			}
		}, hourAndMinute[0], hourAndMinute[1], DateFormat.is24HourFormat(button.getContext())).show();
	}

	/**
	 * Closes the setpoint popup if one is open.
	 */
	public static void dismissPopup() {
		if (sPopup != null) {
			if (sPopup.isShowing()) {
				sPopup.dismiss();
			}
			// The field is cleared even when the popup is no longer showing, so a closed popup is
			// not kept.
			sPopup = null;
		}
	}
}
