package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/**
 * Home glance card of the time clock: the current mode in a spinner and the events that fire in
 * the next 24 hours in that mode. It shows the project's first time clock.
 */
public class TimeClockOverview extends DradalorFragment
{
	/**
	 * Inflated only once; the tab that holds this card keeps its view across tab changes, so
	 * later calls return the same view.
	 */
	protected View mContentView;

	private TimeClockOverviewSpinnerHelper mSpinnerHelper;
	private final ArrayList<TimeClockEvent> mTcEvents = new ArrayList<TimeClockEvent>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mContentView == null)
		{
			// Subclasses choose their layout here, and initUI runs only after it has been
			// inflated.
			mContentView = inflater.inflate(getLayoutId(), container, false);
			initUI();
		}

		return mContentView;
	}

	/**
	 * @return the layout of this card
	 */
	protected int getLayoutId()
	{
		return R.layout.layout_timeclock_overview;
	}

	/**
	 * Fills the event list and sets up the mode spinner, which asks the system for the current
	 * mode.
	 */
	protected void initUI()
	{
		ListView eventList = (ListView) mContentView.findViewById(R.id.timeclock_overview_events);
		Spinner modeSpinner = (Spinner) mContentView.findViewById(R.id.timeclock_overview_mode_spinner);
		// Set before the early return, so the empty view still shows when the project has no time
		// clock.
		eventList.setEmptyView(mContentView.findViewById(R.id.timeclock_overview_empty));

		if (Project.getInstance().getTimeClockList().size() == 0)
		{
			modeSpinner.setVisibility(View.GONE);
			return;
		}

		// Only the first time clock is shown, even when the project has several.
		TimeClock timeClock = Project.getInstance().getTimeClockList().get(0);
		// The adapter and the spinner helper share mTcEvents, so the rows come from whatever the
		// helper leaves in that list.
		ArrayAdapter<TimeClockEvent> adapter = new ArrayAdapter<TimeClockEvent>(getActivity(),
				R.layout.layout_timeclock_overview_row, R.id.timeclock_overview_event_name, mTcEvents)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// ArrayAdapter writes each event's toString into the event name view; only the
				// time view is filled here.
				View row = super.getView(position, convertView, parent);
				TextView time = (TextView) row.findViewById(R.id.timeclock_overview_event_time);
				time.setText(getItem(position).getTimeForDisplay(false));
				return row;
			}
		};
		eventList.setAdapter(adapter);

		mSpinnerHelper = new TimeClockOverviewSpinnerHelper(getActivity(), timeClock, adapter, mTcEvents);
		// Registered before the spinner setup sends the mode query, so the reply is not missed
		TelnetManager.getInstance().addTimeClockUpdateReceiver(mSpinnerHelper);
		mSpinnerHelper.setupUIControls(modeSpinner);
	}

	@Override
	public void setupHeader()
	{
		ImageView imageView = (ImageView) mContentView.findViewById(R.id.timeclock_overview_web);
		if (imageView != null)
		{
			GUIHelper.setHeaderBackground(imageView, DradalorConstant.DARK_PURPLE_HEADER_SVG);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Null when the project has no time clock, because initUI returned before creating the
		// helper.
		if (mSpinnerHelper != null)
		{
			TelnetManager.getInstance().removeTimeClockUpdateReceiver(mSpinnerHelper);
		}
	}
}
