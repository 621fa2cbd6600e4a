package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.HvacSchedulingPane;
import com.dradalor.lutronhome.tablet.TemperatureScheduleStatusCell;
import com.dradalor.lutronhomeplus.R;

/**
 * Shows the detail pane for the schedule selected in GUIManager, built only for an HVAC: a
 * temperature status cell above an HvacSchedulingPane. loadHvacSchedule runs from both
 * onCreateView and onActivityCreated and rebuilds the content each time. The accessor and update
 * methods cast mHvacPaneView, which stays null until an HVAC pane has been built.
 */
public class SchedulesFragment extends DradalorFragment {

	private DradalorDomainObject mScheduleType = null;

	private LinearLayout mContentView;
	private LinearLayout mHvacPaneView = null;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated(savedInstanceState);
		loadHvacSchedule();
	}

	public void loadHvacSchedule()
	{
		mScheduleType = GUIManager.getInstance().getSelectedSchedule();

		// Both lifecycle calls pass through here, but building is skipped until the content view
		// exists and the fragment is attached.
		if (mScheduleType != null && mContentView != null && getActivity() != null)
		{
			if (mScheduleType instanceof HVAC) {
				setupHeader();
				// Clears the views from any earlier call so a second load does not stack a
				// duplicate pane.
				mContentView.removeAllViews();

				TemperatureScheduleStatusCell tempCell = new TemperatureScheduleStatusCell(getActivity(), (HVAC) mScheduleType, true);

				int padding = GUIHelper.getPixelsForDips(15);
				mHvacPaneView = new HvacSchedulingPane(getActivity());
				mHvacPaneView.setPadding(padding, padding, padding, padding);
				mContentView.addView(tempCell);
				mContentView.addView(mHvacPaneView);

			}
		}
	}


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mContentView = (LinearLayout) inflater.inflate(R.layout.layout_schedule_fragment, container, false);

		loadHvacSchedule();

		return mContentView;
	}

	@Override
	public void setupHeader() {

		ImageView imageView;
		// No activity null check here, so callers must be attached, as loadHvacSchedule ensures.
		imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);
		TextView titleTV = (TextView) getActivity().findViewById(R.id.schedules_text);
		if(imageView != null &&titleTV != null) {
			GUIHelper.setHeaderBackground(imageView, "temperature_header.svg");
			if (mScheduleType != null){
				titleTV.setText(mScheduleType.getName());
			}
		}
	}

	public void enableSchedulingPane(boolean enable)
	{
		// Needs an HVAC pane built by loadHvacSchedule; the event table and day selector are
		// switched together.
		GeneralHelper.enableView((ViewGroup)((HvacSchedulingPane)mHvacPaneView).getEventTableView(), enable);
		GeneralHelper.enableView((ViewGroup)((HvacSchedulingPane)mHvacPaneView).getSelectDaysView(), enable);
	}

	public HvacScheduleUi getHvacPaneView()
	{
		return (HvacScheduleUi)mHvacPaneView;
	}

	public void updateView()
	{
		((HvacSchedulingPane)mHvacPaneView).updatePostEdit();
	}
}
