/*
 * Tablet tab that pairs a schedule list with an editor frame and swaps the editor to match the
 * chosen schedule: a TimeClock gets a TimeclockEventsListFragment, any other schedule a
 * SchedulesFragment. It registers with GUITablet as the schedule tab and, as the builder UI host,
 * drives the shared header buttons. Two edit flows share that header and the cover view that locks
 * the list: timeclock event editing runs through BuilderManager, schedule editing through
 * ScheduleEditManager's edit state. Leaving the tab ends whichever flow is active and pops the
 * "editor fragment" back stack entry.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventsListFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

public class SchedulesTab extends DradalorFragment implements ScheduleListFragment.OnScheduleSelectedListener,
                BuilderConstant.BuilderUiHost, TimeclockEventsListFragment.TimeclockEventEditorListener,
                GUITablet.TabFragment {

    /**
     * Found inside the inflated layout; stays null if the layout has no scheduleslist fragment, so
     * every use checks it first.
     */
    private ScheduleListFragment mSchedulesListFrag;
    /**
     * Inflated once and then reused, so later onCreateView calls return the same hierarchy that
     * the header and cover lookups search.
     */
    private View mContentView;
    /**
     * True until the first onSelected; while true, onScheduleSelected detaches and reattaches a
     * reused editor fragment, and onSelected replays the stored selection once.
     */
    private boolean firstSelect = true;

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The list header is set up only once the activity exists, and the tab then registers
        // itself with the activity under SCHEDULE_TAB.
        if (mSchedulesListFrag != null) {
            mSchedulesListFrag.setupHeader();
        }
        ((GUITablet)getActivity()).registerTabFragment(this, GUITablet.TabTypes.SCHEDULE_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating only when mContentView is null limits the list fragment lookup and target
        // setup to the first call.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_schedules_tab, container, false);

            mSchedulesListFrag = (ScheduleListFragment) getFragmentById(R.id.scheduleslist);
            if (mSchedulesListFrag != null) {
                // Makes this tab the list's target fragment, with request code 1.
                mSchedulesListFrag.setTargetFragmentCompat(this, 1);
            }
        }
        return mContentView;
    }

    @Override
    public void setupHeader() {
        // Don't need to do anything for now
    }

    /**
     * Routes a list selection into the editor frame. While a TimeClockEvent is the builder's
     * current object, the selection is ignored: the open event editor is kept, this tab becomes
     * the UI host, the list is covered and the editor's header is rebuilt. Otherwise a non-null
     * schedule becomes the selected schedule, and the frame either reuses a matching fragment or
     * gets a new one.
     */
    @Override
    public void onScheduleSelected(DradalorDomainObject schedule) {
        // if a timeclock event is being edited, keep its editor and lock the schedule list
        if (BuilderManager.getInstance().getCurrentProgrammableObject() != null
                        && BuilderManager.getInstance().getCurrentProgrammableObject() instanceof TimeClockEvent) {
            Fragment frag = getFragmentById(R.id.editor_frame_schedules);
            BuilderManager.getInstance().setCurrentUIHost(this);
            disableScheduleListPan(true);
            if (frag != null) {
                frag.setTargetFragment(this, 3);
                ((DradalorFragment) frag).setupHeader();
            }
            return;
        }

        Fragment currentScheduleFragment = getFragmentById(R.id.editor_frame_schedules);

        // A null schedule leaves the selection and the editor untouched.
        if (schedule != null) {
            DradalorDomainObject oldTimeclock = GUIManager.getInstance().getSelectedSchedule();
            GUIManager.getInstance().setSelectedSchedule(schedule);
            Fragment newFrag = null;
            if (schedule instanceof TimeClock) {
                BuilderManager.getInstance().setCurrentObject(schedule);
                // Reuse needs the frame to hold a TimeclockEventsListFragment and the same
                // TimeClock instance as before (reference equality); e.g. switching from timeclock
                // A to timeclock B builds a new fragment even though the type matches.
                if (currentScheduleFragment != null
                                && currentScheduleFragment instanceof TimeclockEventsListFragment
                                && schedule == oldTimeclock) {
                    // Detach then attach rebuilds the fragment's view; commitAllowingStateLoss
                    // lets this go through even if the activity state was already saved.
                    if (firstSelect) {
                        // on first selection, reattach the existing TimeclockEventsListFragment
                        getFragmentManager().beginTransaction().detach(currentScheduleFragment)
                                        .attach(currentScheduleFragment).commitAllowingStateLoss();
                    }

                    // When timeclock gets selected, call loadTimeclockEvents
                    ((TimeclockEventsListFragment) currentScheduleFragment)
                                    .loadTimeclockEvents();
                    currentScheduleFragment.setTargetFragment(this, 2);
                } else {
                    // create a new fragment
                    newFrag = new TimeclockEventsListFragment();
                }
            } else {
                // Unlike the timeclock branch, any SchedulesFragment in the frame is reused
                // without comparing against the previous schedule; loadHvacSchedule refreshes its
                // content.
                if (currentScheduleFragment != null
                                && currentScheduleFragment instanceof SchedulesFragment) {
                    if (firstSelect) {
                        getFragmentManager().beginTransaction().detach(currentScheduleFragment)
                                        .attach(currentScheduleFragment).commitAllowingStateLoss();
                    }
                    ((SchedulesFragment) currentScheduleFragment).loadHvacSchedule();
                    currentScheduleFragment.setTargetFragment(this, 2);
                } else {
                    // create a new fragment
                    newFrag = new SchedulesFragment();
                }
                // Reapplies ScheduleEditManager's stored edit state to the header and cover; it
                // runs before the replace below is even committed, so its fragment lookup still
                // sees the frame's current content.
                onOpenScheduleEditor(ScheduleEditManager.getInstance().getScheduleEditState());

            }
            // A new editor replaces the frame with a fade, and any builder session is cancelled so
            // it does not carry over to the new editor.
            if (newFrag != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                newFrag.setTargetFragment(this, 2);
                ft.replace(R.id.editor_frame_schedules, newFrag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                BuilderManager.getInstance().cancelSession();
            }
        }
    }

    @Override
    public void setHeaderText(String string) {
        // Shows the header title; nothing happens when the layout lacks schedules_text.
        TextView schedulescheduleName = (TextView) mContentView.findViewById(R.id.schedules_text);
        if (schedulescheduleName != null) {
            schedulescheduleName.setText(string);
            schedulescheduleName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the save/new button to the builder's listener and the cancel button to
     * onCancelPressed, then sets visibility per mode; the mode switch only runs when both buttons
     * exist. E.g. EventList with building allowed shows the new icon and hides cancel; EditEvent
     * shows the save icon only if tweaking is allowed and always shows cancel; AddRemoveDates
     * hides both.
     */
    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                    final BuilderConstant.BuilderClickListener clickListener) {
        final Button headerButton = (Button) mContentView.findViewById(R.id.timeclock_save_button);
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.doOnClick();
                }
            });
            final Button headerCancelButton = (Button) mContentView
                            .findViewById(R.id.timeclock_cancel_button);
            if (headerCancelButton != null) {
                headerCancelButton.setBackgroundResource(R.drawable.ic_action_remove_holo_dark);
                headerCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelPressed();
                    }
                });

                switch (mode) {
                case EventList:
                    if (TimeclockHelper.isCurrentTimeclockBuildingAllowed()) {
                        headerButton.setVisibility(View.VISIBLE);
                        headerButton.setBackgroundResource(R.drawable.ic_action_new_holo_dark);
                    } else {
                        headerButton.setVisibility(View.GONE);
                    }
                    headerCancelButton.setVisibility(View.GONE);
                    break;
                case AddRemoveDates:
                    headerButton.setVisibility(View.GONE);
                    headerCancelButton.setVisibility(View.GONE);
                    break;
                case EditEvent:
                    headerButton.setBackgroundResource(R.drawable.ic_action_save_holo_dark);
                    GUIHelper.setVisibility(headerButton,
                                TimeclockHelper.isCurrentTimeclockTweakingAllowed());
                    headerCancelButton.setVisibility(View.VISIBLE);
                default:
                    break;
                }
            }
        }
    }

    /**
     * Pending builder changes trigger an OK/Cancel confirmation; on OK, or with no changes, the
     * session is cancelled and the back stack is popped up to and including the "editor fragment"
     * entry.
     */
    private void onCancelPressed() {
        // if changes have been made, ask for confirmation to exit
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(
                            getActivity(),
                            getString(R.string.timeclock_event_editor_cancel_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BuilderManager.getInstance().cancelSession();
                                    getFragmentManager().popBackStack(
                                                    "editor fragment",
                                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            });
        } else {
            // no changes - leave without confirmation
            BuilderManager.getInstance().cancelSession();
            getFragmentManager().popBackStack("editor fragment",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Showing makes this tab the builder's UI host and covers the list; hiding only uncovers the
     * list and leaves the host as it was.
     */
    @Override
    public void onOpenTimeclockEventEditor(boolean show) {
        if (show) {
            BuilderManager.getInstance().setCurrentUIHost(this);
        }
        disableScheduleListPan(show);
    }

    /**
     * Shows or hides view_disable_cover, the view used to lock the schedule list; if the layout
     * lacks it, nothing changes.
     */
    private void disableScheduleListPan(boolean disable) {
        View viewScheduleListDisableCover = mContentView.findViewById(R.id.view_disable_cover);

        if (viewScheduleListDisableCover != null) {
            if (disable) {
                mContentView.findViewById(R.id.view_disable_cover).setVisibility(View.VISIBLE);
            } else {
                mContentView.findViewById(R.id.view_disable_cover).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getFragmentContainerID() {
        // The frame whose fragment onScheduleSelected, handleBack and the edit handlers look up.
        return R.id.editor_frame_schedules;
    }

    /**
     * Turns off the action bar up/home affordance and, on the first selection only, replays the
     * stored selected schedule so the editor frame gets filled.
     */
    @Override
    public void onSelected() {
        ActionBar actionbar = getActivity().getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setHomeButtonEnabled(false);
        }
        if (firstSelect) {
            onScheduleSelected(GUIManager.getInstance().getSelectedSchedule());
            firstSelect = false;
        }
    }

    /**
     * Ends the active edit flow before the tab is left: schedule edit mode goes through
     * handleScheduleExit; otherwise schedule edit data is cleaned up and an open builder object
     * goes through handleBuilderExit. The back stack pop runs immediately afterwards, so any
     * confirmation dialog is answered after the editor entry is already gone.
     */
    @Override
    public void onDeselected() {
        if (ScheduleEditManager.getInstance().getScheduleEditState()) {
            handleScheduleExit();
        } else {
            ScheduleEditManager.getInstance().cleanUp();
            if (BuilderManager.getInstance().getCurrentProgrammableObject() != null) {
                handleBuilderExit();
            }
        }
        getFragmentManager().popBackStackImmediate("editor fragment",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean handleBack() {
        DradalorFragment mFragment = (DradalorFragment) getFragmentById(R.id.editor_frame_schedules);
        // This assumes the editor frame holds a DradalorFragment. An empty frame does not handle
        // back.
        if (mFragment == null) {
            return false;
        }
        return mFragment.handleBack();
    }

    /**
     * With pending schedule changes, a Yes/No dialog asks for confirmation: Yes starts a save with
     * no pane view and leaves edit mode at once, with handlePostEdit running from the save's own
     * dialog callback; No discards through handlePostEdit. Without changes it goes straight to
     * handlePostEdit.
     */
    public void handleScheduleExit() {
        if (ScheduleEditManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericYesNoDialogWindow(getActivity(),
                    getString(R.string.editor_exit_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScheduleEditManager.getInstance().saveSession(
                                    null,
                                    getActivity(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                            handlePostEdit();
                                        }
                                    });
                            onOpenScheduleEditor(false);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handlePostEdit();
                        }
                    }, false);
        } else {
            // no changes to save - leave the editor
            handlePostEdit();
        }
    }

    /**
     * Common exit for schedule editing: drops the edit session, returns the header and panes to
     * view mode, and refreshes a SchedulesFragment through updateView.
     */
    private void handlePostEdit() {
        ScheduleEditManager.getInstance().cleanUp();
        Fragment fragment = getFragmentById(R.id.editor_frame_schedules);
        onOpenScheduleEditor(false);
        if (fragment != null && fragment instanceof SchedulesFragment) {
            ((SchedulesFragment) fragment).updateView();
        }

    }

    /**
     * The builder session is cancelled on every path: at once without pending changes, when the
     * dialog is answered No or dismissed, and after a Yes only once the BuilderTask finishes,
     * whether it succeeds or fails.
     */
    private void handleBuilderExit() {
        if (!BuilderManager.getInstance().areTherePendingChanges()) {
            // no changes - leave without confirmation
            BuilderManager.getInstance().cancelSession();
        } else {
            // if changes have been made, ask for confirmation to exit
            GUIHelper.makeGenericYesNoDialogWindow(getActivity(),
                    getString(R.string.editor_exit_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuilderTask mBuilderTask = new BuilderTask(getActivity()) {
                                @Override
                                public void onSuccess() {
                                    BuilderManager.getInstance().cancelSession();
                                }

                                @Override
                                public void onFailure() {
                                    // discard
                                    BuilderManager.getInstance().cancelSession();
                                }
                            };
                            mBuilderTask.execute();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuilderManager.getInstance().cancelSession();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            BuilderManager.getInstance().cancelSession();
                        }
                    });
        }
    }

    /**
     * Switches the header and panes between view and edit mode for SchedulesFragment. The edit
     * state is stored first so onDeselected and later selections can read it. In edit mode the
     * button shows save: it starts saveSession with the pane's view and leaves edit mode right
     * away, cleaning up and refreshing when the save dialog is answered; cancel confirms only if
     * there are pending changes. In view mode the button shows edit and re-enters edit mode; every
     * switch rebinds both click listeners.
     */
    private void onOpenScheduleEditor(boolean editMode) {
        final Fragment fragment = getFragmentById(R.id.editor_frame_schedules);
        if (fragment != null && fragment instanceof SchedulesFragment) {
            ((SchedulesFragment) fragment).enableSchedulingPane(editMode);
        }

        ScheduleEditManager.getInstance().setScheduleEditState(editMode);
        disableScheduleListPan(editMode);
        final Button headerEditButton = (Button) mContentView.findViewById(R.id.timeclock_save_button);
        final Button cancel = (Button) mContentView.findViewById(R.id.timeclock_cancel_button);
        cancel.setBackgroundResource(R.drawable.ic_action_remove_holo_dark);


        if (editMode == true) {
            headerEditButton.setBackgroundResource(R.drawable.ic_action_save_holo_dark);
            cancel.setVisibility(View.VISIBLE);
            headerEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment captured when edit mode was entered is cast to
                    // SchedulesFragment to hand its HVAC pane view to the save.
                    ScheduleEditManager.getInstance().saveSession(
                            ((SchedulesFragment)fragment).getHvacPaneView(),
                            getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // leave the editor
                                    ScheduleEditManager.getInstance().cleanUp();
                                    ((SchedulesFragment)fragment).updateView();
                                }
                            });
                    // Edit mode is left as soon as the save starts, not when its dialog is
                    // answered.
                    onOpenScheduleEditor(false);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if changes have been made, ask for confirmation to exit
                    if (ScheduleEditManager.getInstance().areTherePendingChanges()) {
                        GUIHelper.makeGenericOkCancelDialogWindow(
                                getActivity(),
                                getString(R.string.timeclock_event_editor_cancel_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handlePostEdit();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing
                                    }
                                });
                    } else {
                        // no changes - leave editor without confirmation
                        handlePostEdit();
                    }
                }
            });
        } else {
            headerEditButton.setBackgroundResource(R.drawable.ic_action_edit_holo_dark);
            cancel.setVisibility(View.GONE);
            headerEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenScheduleEditor(true);
                }
            });
        }
    }

}
