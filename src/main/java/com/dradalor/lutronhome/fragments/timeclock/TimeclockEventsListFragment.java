/*
 * Shows the current timeclock's weekly and holiday events in two tabbed lists and lets the user
 * open, add, fire or delete them. The timeclock is held by BuilderManager; onActivityCreated may
 * first restore it from saved state or an intent extra, then loadTimeclockEvents builds one
 * adapter per list from it. Row clicks and the header's add button make an event current in
 * BuilderManager, then either show an edit mode warning or replace the UI host's container with a
 * TimeclockEventEditorFragment. The hosting activity, or else the target fragment, gets the header
 * setup and is told through TimeclockEventEditorListener when the editor opens. Context menus and
 * the preference listener are dropped in onSaveInstanceState and registered again in onResume.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.widget.TimeClockEventRow;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class TimeclockEventsListFragment extends DradalorFragment {
    private static final String TAG = "TimeclockEventsListFragment";

    /**
     * Callback implemented by whichever parent hosts this list, either the activity or the target
     * fragment, so it can track whether the editor has replaced the list.
     */
    public interface TimeclockEventEditorListener {
        // Tell the parent that the timeclock event editor is/isn't open
        public void onOpenTimeclockEventEditor(boolean isOpen);
    }

    /**
     * Resolved in setupEventListener; stays null if neither the activity nor the target fragment
     * implements the interface, and every call on it is null-guarded.
     */
    private TimeclockEventEditorListener mTimeclockEventEditorListener;

    private ListView mWeeklyTimeclockEventsListView;
    private ListView mHolidayTimeclockEventsListView;

    /**
     * The two tab tags are compared in the add button handler to decide whether a weekly or a
     * holiday event is created.
     */
    private final String WEEKLY_TAB_TAG = "weekly_event_tab";
    private final String HOLIDAY_TAB_TAG = "holiday_event_tab";

    private TabHost mTimeclockEventTypeSelectorTabHost;

    /**
     * Inflated layout root; configureTabHost looks up the tab host and both list views inside it,
     * so it must be set first.
     */
    private View mContentView;

    /**
     * Root view of the target fragment when this list is hosted by a fragment rather than an
     * activity; the private getView(int) searches it instead of the activity when it is set.
     */
    private View parentRoot;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list views used here are looked up in configureTabHost during onCreateView, which
        // runs before this callback, so they are already assigned.
        initContextMenu();
        // A timeclock restored from saved state is made current before the header and the lists
        // read it.
        setupFromSavedState(savedInstanceState);
        setupHeader();
        // Runs after setupFromSavedState so the lists are filled from the restored timeclock
        // rather than whatever was current before.
        loadTimeclockEvents();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    private void configureHeaderAndFooter() {
        // The header host is looked up first as the activity and, failing that, as an added target
        // fragment; if neither applies, parent stays null and no header is configured.
        BuilderConstant.BuilderUiHost parent = null;

        if (getActivity() instanceof BuilderConstant.BuilderUiHost) {
            parent = (BuilderConstant.BuilderUiHost) getActivity();
        } else if (getTargetFragment() != null && getTargetFragment().isAdded()) {
            try {
                parent = (BuilderConstant.BuilderUiHost) getTargetFragment();
                // Remembering the target fragment's root lets getView(int) find the header image
                // inside that fragment instead of the activity.
                parentRoot = getTargetFragment().getView();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        if (parent != null) {
            // The header title is the name of the timeclock currently held by BuilderManager.
            parent.setHeaderText(
                    BuilderManager.getInstance().getCurrentTimeClock().getName());

            // Setup the add timeclock event button
            parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EventList,
                    new BuilderConstant.BuilderClickListener() {
                        @Override
                        public void doOnClick() {
                            // On RadioRA 2 systems a new event is refused once the project already
                            // has 100 or more events; for example, with exactly 100 events the
                            // dialog is shown and nothing is created.
                            if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2 &&
                                    Project.getInstance().getNumberOfTimeClockEvents() >= 100) {
                                GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.maximum_number_of_events_reached));
                                return;
                            }

                            // The tab shown at click time picks the kind of event created; the new
                            // event is prepared in BuilderManager before the warning or editor
                            // opens.
                            if (mTimeclockEventTypeSelectorTabHost.getCurrentTabTag()
                                    .equals(WEEKLY_TAB_TAG))
                                BuilderManager.getInstance().createNewWeeklyTimeClockEvent();
                            else if (mTimeclockEventTypeSelectorTabHost
                                    .getCurrentTabTag().equals(HOLIDAY_TAB_TAG))
                                BuilderManager.getInstance().createNewHolidayTimeClockEvent();

                            // Show the warning (if the user hasn't already OK'd it) or open editor
                            if (!GUIManager.getInstance()
                                    .getEditorWarningAccepted(getActivity()))
                                showEditorWarning(null);
                            else {
                                // The live editing preference is read fresh on each open and
                                // defaults to false when it has never been set.
                                BuilderManager
                                        .getInstance()
                                        .setLiveEditingEnabled(
                                                PreferenceManager
                                                        .getDefaultSharedPreferences(getActivity())
                                                        .getBoolean(
                                                                "com.dradalor.lutronhome.live_editing_enabled",
                                                                false));
                                openTimeclockEventEditor();
                            }
                        }
                    });

            // Found through the private getView(int) so it works both under an activity and under
            // a target fragment; a missing view is skipped.
            ImageView imageView = (ImageView) getView(R.id.schedules_web);
            if (imageView != null) {
                GUIHelper.setHeaderBackground(imageView, "shades_header.svg");
            }
        }
    }

    /**
     * Private overload, distinct from Fragment.getView(): looks an id up in the target fragment's
     * root when one was saved, otherwise in the activity's views.
     */
    private View getView(int id) {
        return parentRoot == null ? getActivity().findViewById(id) : parentRoot.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Resolved before the layout is inflated so the parent hears at once that the editor is
        // closed while this list is shown.
        setupEventListener();

        mContentView = inflater.inflate(R.layout.layout_timeclock_event_list, container, false);

        // Needs mContentView, so it must follow the inflate call.
        configureTabHost();

        return mContentView;
    }

    private void setupEventListener() {
        // Save the parent target fragment instance so we can keep track of the shown child
        try {
            // An activity that does not implement the interface throws here, and the target
            // fragment is tried instead.
            mTimeclockEventEditorListener = (TimeclockEventEditorListener) getActivity();
        } catch (ClassCastException e) {
            setListener();
        }

        if (mTimeclockEventEditorListener != null) {
            // Showing the list means no editor is open, so the parent is reset to false each time
            // the view is created.
            mTimeclockEventEditorListener.onOpenTimeclockEventEditor(false);
        }
    }

    private void configureTabHost() {
        // If the system is not loaded, the exception leaves this false and the holiday tab is
        // still shown.
        boolean hideHoliday = false;
        try {
            hideHoliday = SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.RADIORA2;
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        mTimeclockEventTypeSelectorTabHost = (TabHost) mContentView
                .findViewById(R.id.timeclock_event_type_selector_tabhost);
        // TabHost requires setup() before tabs are added when it is not inside a TabActivity.
        mTimeclockEventTypeSelectorTabHost.setup();

        TabHost.TabSpec spec;
        spec = mTimeclockEventTypeSelectorTabHost.newTabSpec(WEEKLY_TAB_TAG);
        spec.setContent(R.id.weekly_event_tab);
        spec.setIndicator(getString(R.string.weekly));
        mTimeclockEventTypeSelectorTabHost.addTab(spec);
        
        // The holiday spec is always built but only added for non-RadioRA 2 systems, so on RadioRA
        // 2 the weekly tab is the only one and the add button always creates weekly events.
        spec = mTimeclockEventTypeSelectorTabHost.newTabSpec(HOLIDAY_TAB_TAG);
        spec.setContent(R.id.holiday_event_tab);
        spec.setIndicator(getText(R.string.holiday));
        if (!hideHoliday)
            mTimeclockEventTypeSelectorTabHost.addTab(spec);

        mTimeclockEventTypeSelectorTabHost
                .setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        // Each tab switch reapplies the header and its add button through the
                        // host.
                        configureHeaderAndFooter();
                    }
                });

        // Both list views are kept in fields because initContextMenu, populateLists and
        // onSaveInstanceState all use them.
        mWeeklyTimeclockEventsListView = (ListView) mContentView
                .findViewById(R.id.weekly_timeclock_events_list);
        mHolidayTimeclockEventsListView = (ListView) mContentView
                .findViewById(R.id.holiday_timeclock_events_list);
    }

    private void setupFromSavedState(Bundle savedInstanceState) {
        // First handle if timeclock view was recreated
        if (savedInstanceState != null
                && savedInstanceState
                .containsKey("com.dradalor.lutronhome.savedtimeclock")) {
            // A value of 0 is treated as no saved timeclock and the search is skipped.
            Integer savedTimeclockIntId = savedInstanceState
                    .getInt("com.dradalor.lutronhome.savedtimeclock");
            if (savedTimeclockIntId != 0) {
                // Find the timeclock in the project list
                for (TimeClock tc : Project.getInstance().getTimeClockList()) {
                    // Check for the one with the matching integration id
                    if (tc.getIntegrationId().equals(savedTimeclockIntId)) {
                        BuilderManager.getInstance().setCurrentObject(tc);
                        break;
                    }
                }
            }
        }
        // Else if there's a savedstate intent extra
        else if (getActivity().getIntent().hasExtra(
                "com.dradalor.lutronhome.typeofsavedobjecttoload")) {
            switch (getActivity().getIntent().getIntExtra(
                    "com.dradalor.lutronhome.typeofsavedobjecttoload", -1)) {
                case 1: {
                    // Each candidate is checked with instanceof so only a TimeClock is ever made
                    // current here.
                    if (GUIManager.getInstance().getLastStateObject() instanceof TimeClock) {
                        BuilderManager.getInstance().setCurrentObject(
                                GUIManager.getInstance().getLastStateObject());
                    }
                    break;
                }
                case 2: {
                    if (GUIManager.getInstance().getFavoriteObject() instanceof TimeClock) {
                        BuilderManager.getInstance().setCurrentObject(
                                GUIManager.getInstance().getFavoriteObject());
                    } else if (GUIManager.getInstance().getLastStateObject() instanceof TimeClock) {
                        // Fall back to the last state object
                        BuilderManager.getInstance().setCurrentObject(
                                GUIManager.getInstance().getLastStateObject());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Fallback when the activity is not a listener: uses the target fragment, but only if it is
     * added, and also records its root view for getView(int).
     */
    private void setListener() {
        if (getTargetFragment() != null && getTargetFragment().isAdded()) {
            try {
                mTimeclockEventEditorListener = (TimeclockEventEditorListener) getTargetFragment();
                parentRoot = getTargetFragment().getView();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so the delete task can rebuild both lists after an event is removed.
     */
    public void loadTimeclockEvents() {
        if (BuilderManager.getInstance().getCurrentTimeClock() != null) {
            // Save the timeclock, keeping track of last state of GUI
            if (!GUIGlobalSettings.isTablet())
                GUIManager.getInstance().setLastStateObject(
                        BuilderManager.getInstance().getCurrentTimeClock());

            populateLists();
        } else {
            // Should never get here but in case we do, bail
            DebugLog.getInstance().debugLog(TAG + " loadTimeclockEvents: Timeclock to load is null, going to splash");
            // With no current timeclock there is nothing to list, so the app restarts at the
            // splash screen and this activity finishes.
            Intent intent = new Intent(getActivity(), GUISplashScreen.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onSaveInstanceState releases these, and the fragment can resume without being rebuilt.
        initContextMenu();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Context menus and the preference listener are released here, before state is saved;
        // onResume registers them again when the fragment comes back.
        if (mWeeklyTimeclockEventsListView != null)
            unregisterForContextMenu(mWeeklyTimeclockEventsListView);
        if (mHolidayTimeclockEventsListView != null)
            unregisterForContextMenu(mHolidayTimeclockEventsListView);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null
                && BuilderManager.getInstance().getCurrentTimeClock() != null)
            savedInstanceState.putInt("com.dradalor.lutronhome.savedtimeclock",
                    BuilderManager.getInstance().getCurrentTimeClock()
                            .getIntegrationId());
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    /**
     * New adapters are built on each call rather than updating the old ones, so calling it again
     * after a delete shows the timeclock's current event lists.
     */
    private void populateLists() {
        // Populate the lists of timeclock events
        TimeclockEventAdapter mWeeklyListAdapter = new TimeclockEventAdapter(
                getActivity(), R.layout.layout_timeclock_event_row,
                BuilderManager.getInstance().getCurrentTimeClock()
                        .getWeeklyTimeClockEvents());
        if (mWeeklyTimeclockEventsListView != null) {
            mWeeklyTimeclockEventsListView.setAdapter(mWeeklyListAdapter);
            // Each list view is tagged with the timeclock whose events it shows.
            mWeeklyTimeclockEventsListView.setTag(BuilderManager.getInstance().getCurrentTimeClock());
            mWeeklyListAdapter.notifyDataSetChanged();

            // The holiday adapter is set inside the same weekly null check, so both lists are
            // filled together or not at all.
            TimeclockEventAdapter mHolidayListAdapter = new TimeclockEventAdapter(
                    getActivity(), R.layout.layout_timeclock_event_row,
                    BuilderManager.getInstance().getCurrentTimeClock()
                            .getHolidayTimeClockEvents());
            mHolidayTimeclockEventsListView.setAdapter(mHolidayListAdapter);
            mHolidayTimeclockEventsListView.setTag(BuilderManager.getInstance().getCurrentTimeClock());
            mHolidayListAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Initialize the click handlers and context menus for the weekly and holiday event lists.
     */
    private void initContextMenu() {
        // Registering is needed for the per-list OnCreateContextMenuListener below to be offered
        // long presses.
        registerForContextMenu(mWeeklyTimeclockEventsListView);
        mWeeklyTimeclockEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each row's tag is expected to hold its TimeClockEvent; rows with no tag are
                // ignored.
                final TimeClockEvent event = (TimeClockEvent) view.getTag();
                if (event != null) {
                    // When tweaking is allowed the usual warning path is taken; otherwise the
                    // editor opens at once with the event set and the live editing flag left as it
                    // is.
                    if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                        // Show the warning (if the user hasn't already OK'd it) or open editor
                        if (!GUIManager.getInstance().getEditorWarningAccepted(getActivity()))
                            showEditorWarning(event);
                        else {
                            BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                            BuilderManager.getInstance().setLiveEditingEnabled(
                                    PreferenceManager.getDefaultSharedPreferences(
                                            getActivity()).getBoolean(
                                            "com.dradalor.lutronhome.live_editing_enabled", false));
                            openTimeclockEventEditor();
                        }
                    } else {
                        // Tweaking not allowed: open the event without the edit mode warning
                        BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                        openTimeclockEventEditor();
                    }
                }
            }
        });

        mWeeklyTimeclockEventsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The menu info is cast to AdapterContextMenuInfo because the menu comes from a
                // ListView, and targetView is the long-pressed row.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                final TimeClockEvent event = (TimeClockEvent) info.targetView.getTag();
                MenuInflater inflater = getActivity().getMenuInflater();
                // Items from the menu resource come first; the fire and delete items are then
                // added in code with their own click listeners.
                inflater.inflate(R.menu.menu_edit_timeclock_events, menu);
                menu.setHeaderTitle(event.getName());

                MenuItem fire = menu.add(getString(R.string.timeclock_event_fire));
                fire.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Firing runs the event right away without opening the editor; returning
                        // true marks the click as handled.
                        TimeclockHelper.sendCommandToRunEvent(event);
                        return true;
                    }
                });

                // Delete is offered only when building is allowed on the current timeclock and the
                // event is a homeowner event.
                if (TimeclockHelper.isCurrentTimeclockBuildingAllowed() &&
                        TimeclockHelper.isHomeOwnerEvent(event)) {
                    MenuItem delete = menu.add(getString(R.string.delete_timeclock_event));
                    delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            GUIHelper.makeGenericYesNoDialogWindow(
                                    getActivity(),
                                    getString(R.string.delete_timeclock_event_confirmation),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The event is made current before the task because
                                            // deleteCurrentEvent acts on whatever event
                                            // BuilderManager holds as current.
                                            BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                                            new BuilderTask(getActivity(), true) {
                                                @Override
                                                public void onSuccess() {
                                                    BuilderManager.getInstance().deleteCurrentEvent();
                                                    // Reloading rebuilds both adapters so the removed
                                                    // event drops out of the list.
                                                    loadTimeclockEvents();
                                                }
                                            }.execute();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        // The no button needs no action; the dialog is simply
                                        // dismissed.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            );
                            return true;
                        }
                    });
                }
            }
        });

        registerForContextMenu(mHolidayTimeclockEventsListView);
        mHolidayTimeclockEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Unlike the weekly list, the holiday list has no tweaking check, so a tagged row
                // always goes through the warning or straight to the editor with live editing set.
                final TimeClockEvent event = (TimeClockEvent) view.getTag();
                if (event != null) {
                    // Show the warning (if the user hasn't already OK'd it) or open editor.
                    if (!GUIManager.getInstance().getEditorWarningAccepted(getActivity()))
                        showEditorWarning(event);
                    else {
                        BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                        BuilderManager.getInstance().setLiveEditingEnabled(
                                PreferenceManager.getDefaultSharedPreferences(
                                        getActivity()).getBoolean(
                                        "com.dradalor.lutronhome.live_editing_enabled", false));
                        openTimeclockEventEditor();
                    }
                }
            }
        });

        mHolidayTimeclockEventsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Same menu as the weekly list: a fire item for any event, and a delete item only
                // for homeowner events when building is allowed.
                final TimeClockEvent event = (TimeClockEvent) info.targetView.getTag();
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_edit_timeclock_events, menu);
                menu.setHeaderTitle(event.getName());

                MenuItem fire = menu.add(getString(R.string.timeclock_event_fire));
                fire.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        TimeclockHelper.sendCommandToRunEvent(event);
                        return true;
                    }
                });

                if (TimeclockHelper.isCurrentTimeclockBuildingAllowed() &&
                        TimeclockHelper.isHomeOwnerEvent(event)) {
                    MenuItem delete = menu.add(getString(R.string.delete_timeclock_event));
                    delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            GUIHelper.makeGenericYesNoDialogWindow(
                                    getActivity(),
                                    getString(R.string.delete_timeclock_event_confirmation),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Made current first so deleteCurrentEvent in the task
                                            // removes this event.
                                            BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                                            new BuilderTask(getActivity(), true) {
                                                @Override
                                                public void onSuccess() {
                                                    BuilderManager.getInstance().deleteCurrentEvent();
                                                    loadTimeclockEvents();
                                                }
                                            }.execute();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            );
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Callers must have set the current event in BuilderManager beforehand, since the new editor
     * fragment is created with no arguments.
     */
    private void openTimeclockEventEditor() {
        // Tell the parent that the editor is now open
        if (mTimeclockEventEditorListener != null)
            mTimeclockEventEditorListener.onOpenTimeclockEventEditor(true);

        TimeclockEventEditorFragment eventFragment = new TimeclockEventEditorFragment();

        // The editor goes into the container reported by the current UI host, which replaces the
        // whole content there, not just this list.
        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(uiHost.getFragmentContainerID(), eventFragment);
        // Add to back stack so user can return by back button
        ft.addToBackStack("editor fragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private class TimeclockEventAdapter extends ArrayAdapter<TimeClockEvent> {

        /**
         * Kept so getView can read an event by position.
         */
        private final ArrayList<TimeClockEvent> items;

        public TimeclockEventAdapter(Context context, int textViewResourceId,
                                     ArrayList<TimeClockEvent> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built for every position and convertView is not reused; init fills it
            // from the event at that position.
            TimeClockEventRow row = new TimeClockEventRow(getContext());
            row.init(items.get(position));
            return row;
        }
    }

    /**
     * Warn the user before entering edit mode, then open the editor.
     */
    private void showEditorWarning(final TimeClockEvent event) {
        // Not cancelable, so the dialog can only close through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_mode);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes stores the acceptance, so the click handlers can skip this dialog on
                        // later opens.
                        GUIManager.getInstance().setEditorWarningAccepted(true, getActivity());
                        // A null event means a new event was already prepared by the add button,
                        // so the current event is left as is.
                        if (event != null)
                            BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                        BuilderManager
                                .getInstance()
                                .setLiveEditingEnabled(
                                        PreferenceManager
                                                .getDefaultSharedPreferences(getActivity())
                                                .getBoolean(
                                                        "com.dradalor.lutronhome.live_editing_enabled",
                                                        false));
                        openTimeclockEventEditor();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No stores a not-accepted answer but, like yes, still sets the event and
                        // opens the editor with the live editing preference.
                        GUIManager.getInstance().setEditorWarningAccepted(false, getActivity());
                        if (event != null)
                            BuilderManager.getInstance().setCurrentTimeClockEvent(event);
                        BuilderManager
                                .getInstance()
                                .setLiveEditingEnabled(
                                        PreferenceManager
                                                .getDefaultSharedPreferences(getActivity())
                                                .getBoolean(
                                                        "com.dradalor.lutronhome.live_editing_enabled",
                                                        false));
                        openTimeclockEventEditor();
                    }
                });
        // The message is set last, then the dialog is created and shown in one chain.
        builder.setMessage(R.string.edit_mode_warning_message).create().show();
    }
}
