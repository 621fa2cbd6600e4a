package com.dradalor.lutronhome.fragments.timeclock;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Edits the dates of the holiday event being built: lists them with a remove button each, and
 * adds a date picked in a DatePickerDialog. A date added with "Every year" ticked gets year 1,
 * the yearless date the processor repeats every year. The changes go to the builder's copy of the
 * event, so they are kept only when the event editor saves.
 */
public class TimeclockEventEditorAddRemoveDatesFragment extends DradalorFragment {

	// The processor keeps at most this many dates per holiday event.
	private static final int MAX_NUMBER_OF_DATES = 10;

	// Year of a date without a year, as XMLParser1 and BuilderManager store it.
	private static final int YEARLESS_YEAR = 1;

	private View mContentView;
	private CheckBox mEveryYearCheckBox;
	private Button mAddButton;
	private final DatesAdapter mAdapter = new DatesAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.layout_timeclock_event_editor_dates, container, false);

		ListView listView = (ListView) mContentView.findViewById(R.id.timeclock_dates_list);
		listView.setAdapter(mAdapter);

		mEveryYearCheckBox = (CheckBox) mContentView.findViewById(R.id.timeclock_dates_every_year);
		mAddButton = (Button) mContentView.findViewById(R.id.timeclock_dates_add_button);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDateDialog();
			}
		});

		// Without tweaking rights the dates are only shown.
		boolean editable = TimeclockHelper.isCurrentTimeclockTweakingAllowed();
		// The remove buttons of the rows are enabled by the same rule in getView.
		mEveryYearCheckBox.setEnabled(editable);
		mAddButton.setEnabled(editable);

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupHeader();
		// The adapter reads the dates from the event on each call, so this only redraws the list.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the event name in the host's header, in the mode without save or cancel; leaving goes
	 * back to the timeclock event editor.
	 */
	@Override
	public void setupHeader() {
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();
		HolidayTimeClockEvent event = getHolidayEvent();

		if (event != null) {
			// With no holiday event, the header text is left as it was.
			parent.setHeaderText(event.getName());
		}
		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.AddRemoveDates, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				// Pops only this screen, back to the event editor, without saving or cancelling.
				getFragmentManager().popBackStack();
			}
		});

		// Layouts without this banner are skipped.
		ImageView headerBanner = (ImageView) getActivity().findViewById(R.id.schedules_web);
		if (headerBanner != null) {
			GUIHelper.setHeaderBackground(headerBanner, "shades_header.svg");
		}
	}

	/**
	 * The builder's current event when it is a holiday event, else null.
	 */
	private HolidayTimeClockEvent getHolidayEvent() {
		TimeClockEvent event = BuilderManager.getInstance().getCurrentTimeClockEvent();
		return (event instanceof HolidayTimeClockEvent) ? (HolidayTimeClockEvent) event : null;
	}

	private List<Date> getDates() {
		HolidayTimeClockEvent event = getHolidayEvent();
		// With no holiday event the list is empty, and the buttons then do nothing.
		return (event != null) ? event.getDates() : new ArrayList<Date>();
	}

	/**
	 * Opens a date picker on today's date; the picked date is added to the event.
	 */
	private void showAddDateDialog() {
		// The limit is checked only here, when the picker opens, not in addDate.
		if (getDates().size() >= MAX_NUMBER_OF_DATES) {
			GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.timeclock_dates_maximum_reached));
			return;
		}

		Calendar today = Calendar.getInstance();
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The checkbox is read when the date is set, not when the picker opened. Dec 25
				// with "Every year" ticked becomes Dec 25 of year 1.
				addDate(mEveryYearCheckBox.isChecked() ? YEARLESS_YEAR : year, monthOfYear, dayOfMonth);
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Built like the dates XMLParser1 reads: the current time of day with the given year, month
	 * (0-based) and day.
	 */
	private void addDate(int year, int month, int day) {
		HolidayTimeClockEvent event = getHolidayEvent();
		if (event == null) {
			return;
		}

		// Starts from now, so the time of day is today's. Calendar combines the fields only at
		// getTime, so setting day 31 after the month does not roll over through some in-between
		// date.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		event.addDate(cal.getTime());

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the date at the position from the event. The last date stays: an event without
	 * dates cannot be sent to the processor.
	 */
	private void removeDate(int position) {
		HolidayTimeClockEvent event = getHolidayEvent();
		if (event == null) {
			return;
		}

		// Works on a copy and hands the whole list back through setDates.
		List<Date> dates = new ArrayList<Date>(event.getDates());
		if (dates.size() <= 1) {
			GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.timeclock_dates_must_have_one_date));
			return;
		}

		// The position is that of the row when it was last bound; getView reads the dates again
		// each time.
		dates.remove(position);
		event.setDates(dates);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Formats a date as HolidayTimeClockEvent.getDatesString does: "Dec 25" for a yearless date,
	 * "Jan 1 2030" for any other.
	 */
	private static String formatDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Month names follow the device locale.
		String pattern = (cal.get(Calendar.YEAR) == YEARLESS_YEAR) ? "MMM d" : "MMM d yyyy";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Rows of the event's current dates, read again on every call so the list follows the event.
	 */
	private class DatesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Read from the event on each call, so the count follows adds and removes.
			return getDates().size();
		}

		@Override
		public Object getItem(int position) {
			return getDates().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when a date is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the text, enabled state and listener are set again on every
			// bind.
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_timeclock_event_editor_dates_row, parent, false);
			}

			((TextView) row.findViewById(R.id.timeclock_dates_row_text)).setText(formatDate(getDates().get(position)));

			View removeButton = row.findViewById(R.id.timeclock_dates_row_remove);
			// Read on every bind, so a change in rights shows on the next redraw.
			removeButton.setEnabled(TimeclockHelper.isCurrentTimeclockTweakingAllowed());
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDate(position);
				}
			});

			return row;
		}
	}
}
