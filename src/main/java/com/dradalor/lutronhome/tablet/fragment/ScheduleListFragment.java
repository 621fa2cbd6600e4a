/*
 * Shows the project's schedules as a list of selectable names and reports the one the user picks.
 * loadSchedules chooses timeclock or HVAC mode from the schedule selected in GUIManager, fills
 * mSchedules, builds one TextView per visible entry and highlights the matching or remembered
 * entry. The header's two mode buttons, wired in setupHeader, switch mode by clearing the global
 * selection and reloading. Picks go to an OnScheduleSelectedListener taken from the host activity
 * or, failing that, from getTargetFragmentCompat. In portrait the names are laid out in columns of
 * three; in landscape they form one column.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class ScheduleListFragment extends DradalorFragment {

    /**
     * Values of mViewType; they only need to differ from each other.
     */
    private static final int TIMECLOCK_VIEW = 1;// tag for visible timeclock view
    private static final int HVAC_VIEW = 2;// tag for visible HVAC view

    /**
     * Number of entries stacked in each portrait column before a new column starts.
     */
    private static final int NUMBER_OF_ROWS_IN_PORTRAIT_MODE = 3;

    private static final String SELECTED_SCHEDULE = "selected schedule";
    private static final String VIEW_MODE = "view mode";

    private ArrayList<DradalorDomainObject> mSchedules;
    private OnScheduleSelectedListener mListener;
    private TextView mSelected;
    private Button mHvacButton;
    private Button mTimeclockButton;
    /**
     * Starts in timeclock mode, but loadSchedules replaces it with the type of the globally
     * selected schedule, or with HVAC mode when the project has no timeclocks.
     */
    private int mViewType = TIMECLOCK_VIEW;
    /**
     * Index into mSchedules, which is also the view id of the entry's TextView; 0 selects the
     * first entry when nothing else is selected.
     */
    private int mSelectedScheduleIndex = 0;

    private View mContentView;

    private boolean mLandscape;

    /**
     * Flag to indicate that this is the first time loadSchedules is
     * called (immediately after the Fragment for this class is instantiated)
     */
    private boolean mFirstTimeLoading;

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach(activity);
        try
        {
            // If the activity is not a listener, the exception is swallowed and mListener stays
            // null, so setListener gets a later chance to find one.
            mListener = (OnScheduleSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
        }
    }


    private void setListener()
    {
        // On API levels above Jelly Bean this is the parent fragment, otherwise the target
        // fragment set through setTargetFragmentCompat.
        if(getTargetFragmentCompat() != null)
        {
            try
            {
                mListener = (OnScheduleSelectedListener) getTargetFragmentCompat();
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            mSelectedScheduleIndex = savedInstanceState.getInt("area_name");
        }
        // The flag is true only during this first load, so that load writes the selected entry
        // back to GUIManager instead of notifying the listener.
        mFirstTimeLoading = true;
        loadSchedules();
        mFirstTimeLoading = false;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The orientation picks both the layout and mLandscape, which loadSchedules uses to decide
        // between a single column and columns of three.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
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
    public void onSaveInstanceState(Bundle outState) {
        // The parent call pads an empty bundle and clears the target fragment before the mode and
        // selected index are stored.
        super.onSaveInstanceState(outState);
        outState.putInt(VIEW_MODE, mViewType);
        outState.putInt(SELECTED_SCHEDULE, mSelectedScheduleIndex);
    }

    private void loadTimeclocks()
    {
        // Copies into a new list so that the rebuilt view keeps its own indices.
        mSchedules = new ArrayList<>(TimeclockHelper.getFlattenedTimeclockList());
    }

    private void loadHVACs()
    {
        mSchedules = new ArrayList<>(Project.getInstance().getSchedulableHVACs());
    }

    private void setSelected(TextView selected)
    {
        // Only one entry is highlighted at a time: the new one turns blue and the previous one, if
        // different, goes back to black.
        selected.setTextColor(DradalorConstant.BLUE_SELECTED_COLOR);
        if(mSelected != null && mSelected != selected)
        {
            mSelected.setTextColor(Color.BLACK);
        }
        mSelected = selected;
    }

    /**
     * Rebuilds the whole list, so it can be called again after a mode change; it returns early
     * while the fragment is not attached to an activity.
     */
    public void loadSchedules( )
    {
        LinearLayout master;
        LinearLayout masterMaster;
        boolean somethingSelected = false;

        if(getActivity() == null)
        {
            DebugLog.getInstance().debugLog("ScheduleListFragment: activity null in LoadSchedules");
            return;
        }

        DradalorDomainObject selectedSchedule = GUIManager.getInstance().getSelectedSchedule();

        // An existing global selection decides the mode, so the list always shows the selected
        // schedule's kind.
        if (selectedSchedule != null)
        {
            if (selectedSchedule instanceof TimeClock)
            {
                mViewType = TIMECLOCK_VIEW;
            }
            else
            {
                mViewType = HVAC_VIEW;
            }
        }

        // fall back to the HVAC view when there are no timeclocks
        if (mViewType == TIMECLOCK_VIEW && Project.getInstance().getTimeClockList().size() == 0)
        {
            mViewType = HVAC_VIEW;
        }

        updateModeButtons();

        if(mViewType == HVAC_VIEW)
        {
            loadHVACs();
        }
        else
        {
            loadTimeclocks();
        }

        master = new LinearLayout(getActivity());
        master.setOrientation(LinearLayout.VERTICAL);

        masterMaster = new LinearLayout(getActivity());
        masterMaster.setOrientation(LinearLayout.HORIZONTAL);

        // The loop index, not a count of shown entries, drives both the column breaks and the view
        // ids, so a hidden HVAC still takes a slot and a column can hold fewer than three names.
        for(int i = 0; i < mSchedules.size(); i++)
        {
            if (!mLandscape)
            {
                // In portrait the current column is closed every third index, for example with 7
                // schedules indices 0 to 2, 3 to 5 and 6 form three columns.
                if (i % NUMBER_OF_ROWS_IN_PORTRAIT_MODE == 0 && i != 0)
                {
                    masterMaster.addView(master);
                    master = new LinearLayout(getActivity());
                    master.setOrientation(LinearLayout.VERTICAL);
                }
            }

            DradalorDomainObject schedule = mSchedules.get(i);

            if ( (schedule instanceof HVAC)
                    && !((HVAC)schedule).isScheduleVisible() )
            {
                continue; // this schedule is not visible, so we shouldn't display it
            }

            TextView t = new TextView(getActivity());
            t.setPadding(10, 10, 10, 10);
            t.setText(schedule.getName());
            t.setTag(schedule);
            // The id is the entry's position in mSchedules, which the click handler stores as
            // mSelectedScheduleIndex.
            t.setId(i);
            t.setTextColor(Color.BLACK);
            t.setTextSize(20);
            t.setEllipsize(TextUtils.TruncateAt.END);
            t.setSingleLine(true);
            int pxTextWidth = GUIHelper.getPixelsForDips(250);
            t.setWidth(pxTextWidth);

            // The remembered index counts only while nothing has been selected yet; if the global
            // selection appears later in the list it is still selected and replaces the highlight
            // and index.
            boolean previouslySelected = mSelectedScheduleIndex == i
                                           && !somethingSelected;

            if (schedule == GUIManager.getInstance().getSelectedSchedule()
                || previouslySelected)
            {
                // Select the current schedule, or the remembered index
                // if nothing has been selected yet
                setSelected(t);
                somethingSelected = true;
                mSelectedScheduleIndex = i;
            }

            t.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicking the entry that is already highlighted does nothing.
                    if (v != mSelected)
                    {
                        setSelected(((TextView) v));
                        mSelectedScheduleIndex = v.getId();
                        // The listener is looked up again on demand, because a parent or target
                        // fragment may be available only after the list was first built.
                        if (mListener == null) {
                            setListener();
                        }

                        if (mListener != null) {
                            mListener.onScheduleSelected((DradalorDomainObject) v.getTag());
                        }
                    }
                }
            });

            LinearLayout l = new LinearLayout(getActivity());
            l.addView(t);
            master.addView(l);
        }

        ((ViewGroup) mContentView).removeAllViews();
        if(mLandscape)
            ((ViewGroup)mContentView).addView(master);
        else
        {
            // The last column is still open after the loop and is added here; in landscape master
            // is the only column.
            masterMaster.addView(master);
            ((ViewGroup)mContentView).addView(masterMaster);
        }

        // On first load, make the selected list entry the current schedule;
        // afterwards, notify the listener of the selection.
        if (mFirstTimeLoading && somethingSelected) {
            // Only reached when an entry was selected, so the list is non-empty and the index is
            // in range.
            GUIManager.getInstance().setSelectedSchedule(mSchedules.get(mSelectedScheduleIndex));
        }
        else if(somethingSelected)
        {
            // Later loads, such as after a mode switch, report the selected entry so the receiving
            // pane follows the list.
            if (mListener == null) {
                setListener();
            }
            if (mListener != null) {
                mListener.onScheduleSelected(mSchedules.get(mSelectedScheduleIndex));
            }

        }

    }

    @Override
    public void setupHeader() {
        if(getActivity() != null)
        {
            ImageView imageView;
            imageView = (ImageView) getActivity().findViewById(R.id.schedules_list_web);
            if(imageView != null)
                GUIHelper.setHeaderBackground(imageView, "title_bar_black.svg");
            TextView titleTV = (TextView) getActivity().findViewById(R.id.schedules_list_title);
            if(titleTV != null)
                titleTV.setText(R.string.schedules);



            mTimeclockButton = (Button)getActivity().findViewById(R.id.schedules_tab_tc_button);
            mHvacButton = (Button)getActivity().findViewById(R.id.schedules_tab_hvac_button);

            // The tab buttons live in the activity's header, so they are found there and may be
            // missing; a tab is hidden when the project has no schedules of that kind.
            if (mTimeclockButton != null)
            {
                // Hide tabs if the project does not support them
                if (Project.getInstance().getTimeClockList().size() == 0)
                {
                    mTimeclockButton.setVisibility(View.GONE);
                }
                else
                {
                    mTimeclockButton.setOnClickListener(new ScheduleModeButtonListener(TIMECLOCK_VIEW));
                }

                if (Project.getInstance().getSchedulableHVACs().size() == 0)
                {
                    mHvacButton.setVisibility(View.GONE);
                }
                else
                {
                    mHvacButton.setOnClickListener(new ScheduleModeButtonListener(HVAC_VIEW));
                }
            }

            updateModeButtons();
        }

    }

    private void updateModeButtons()
    {
        // Both buttons are used below, so this relies on setupHeader having found both in the
        // activity.
        if (mHvacButton != null) {
            if (mViewType == TIMECLOCK_VIEW)
            {
                setSelectedModeButton(mTimeclockButton, R.drawable.schedule_timeclock);
                setUnselectedModeButton(mHvacButton);
            }
            else
            {
                setSelectedModeButton(mHvacButton, R.drawable.schedule_temp);
                setUnselectedModeButton(mTimeclockButton);
            }
        }
    }

    private void setSelectedModeButton(Button b, int imageId)
    {
        b.setBackgroundResource(imageId);
        b.setTextColor(Color.WHITE);
    }

    private static void setUnselectedModeButton(Button b)
    {
        b.setBackgroundResource(R.drawable.schedule_select);
        b.setTextColor(Color.BLACK);
    }

    private void handleModeButtonPush()
    {
        // The global selection is cleared so that loadSchedules keeps the new mViewType instead of
        // switching back to the old selection's type; with the index reset to 0 the first entry is
        // selected and reported.
        GUIManager.getInstance().setSelectedSchedule(null);
        mSelectedScheduleIndex = 0;
        loadSchedules();
        updateModeButtons();
    }

    private class ScheduleModeButtonListener implements View.OnClickListener
    {
        private final int mType;

        public ScheduleModeButtonListener(int type)
        {
            mType = type;
        }

        @Override
        public void onClick(View v)
        {
            // A click on the tab that is already active is ignored, which keeps the current
            // selection.
            if (mViewType != mType)
            {
                mViewType = mType; // Shift view if view mode has changed, else ignore
                handleModeButtonPush();
            }
        }
    }

    /**
     * Implemented by the host activity or by the parent or target fragment to receive the chosen
     * timeclock or HVAC.
     */
    public interface OnScheduleSelectedListener
    {
        void onScheduleSelected(DradalorDomainObject schedule);
    }

}
