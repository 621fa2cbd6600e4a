/*
 * Keeps one editing session for a keypad button or a timeclock event as a process-wide singleton.
 * A session starts with setCurrentButton, setCurrentTimeClockEvent or one of the createNew
 * methods; startSession copies the object so that addZone and removeZone change only the copy and
 * its dirty preset. Those edits are recorded as differences against originalZones in zonesToAdd
 * and zonesToRemove, while allCurrentZones holds every current assignment. saveSession sends build
 * commands through TelnetManager: event properties or engraving first, then adds, removes and
 * level tweaks. Each success is copied back onto the original object, and failures are collected
 * for the UI. On HWI systems the work goes to a tweaking strategy instead. While live editing is
 * on, the manager registers for zone updates after a delay and writes the reported values into the
 * dirty assignments.
 */
package com.dradalor.lutronhome.manager;

import android.os.AsyncTask;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.QSTweakingStrategy;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements ZoneUpdateReceiver so that TelnetManager can push zone values into the session while
 * live editing is on. The manager is registered through WaitAndThenRegisterAsListener and removed
 * on save, on cancel, or when live editing is turned off.
 */
public class BuilderManager implements ZoneUpdateReceiver {

    /**
     * Starting level for most newly added assignments, and the starting tilt for lift-and-tilt
     * zones. Shade groups and switched zones take other values in addZone.
     */
    private static final int DEFAULT_LEVEL = 50;
    /**
     * Fade given only to newly added DIMMED zones. assign sends it as-is in the level command.
     */
    private static final String DEFUALT_DIMMED_FADE = "00:00:02";
    /**
     * Caps applied when a newly created event's modes and holiday dates are copied back onto the
     * original event. For example, 12 modes keep only the first 10.
     */
    private static final int MAX_NUMBER_OF_MODES = 10;
    private static final int MAX_NUMBER_OF_DATES = 10;

    /**
     * The zone the UI is adjusting. getCurrentlyEditingPresetAssignment looks up its dirty
     * assignment by integration id.
     */
    private Zone mCurrentlyEditingZone;

    /**
     * Assignments added in this session for zones that were not in originalZones when the session
     * began. saveAddedZones sends these, and saveSession then drops the ones that succeeded.
     */
    private DradalorSparseArray<PresetAssignment> zonesToAdd;
    /**
     * Assignments removed in this session for zones that were original. Adding such a zone back
     * takes it out of this map.
     */
    private DradalorSparseArray<PresetAssignment> zonesToRemove;
    /**
     * Assignments of the original preset, keyed by target integration id. Saves update this map as
     * they succeed, so it keeps matching what was last sent.
     */
    private DradalorSparseArray<PresetAssignment> originalZones;
    /**
     * The preset on the copied object that addZone and removeZone edit. It is null for a copied
     * event with no actions.
     */
    private Preset mDirtyPreset;
    private Area mCurrentArea;
    /**
     * Read and written only through the accessors in this class.
     */
    private BuilderEditMode mCurrentEditMode;
    private BuilderConstant.BuilderUiHost mCurrentUIHost;
    private boolean LiveEditingEnabled;
    /**
     * Why the last save failed. It is cleared at the start of each non-HWI save, and null means no
     * error was recorded.
     */
    private BuildError mBuildError;

    // failed zones keyed to integration id
    private DradalorSparseArray<PresetAssignment> failedZones;
    /**
     * Error code for each integration id in failedZones, under the same keys.
     */
    private DradalorSparseArray<Integer> failedZoneErrors;
    /**
     * Per-property results of the last event tweak or engraving tweak. Null means no property
     * tweak was attempted.
     */
    private PropertyTweakResult failedPropertyTweaks;
    /**
     * Every assignment of the dirty preset, keyed by integration id. It is the source for tweaks,
     * for pending-change checks and for live updates.
     */
    private DradalorSparseArray<PresetAssignment> allCurrentZones;
    /**
     * Context object: the TimeClock for event editing, or the button's parent for button editing.
     * saveTimeclockEventProperties acts only when this is a TimeClock.
     */
    private DradalorDomainObject mCurrentObject;
    /**
     * The object the session was started on. It is updated only after commands succeed.
     */
    private ProgrammableDradalorDomainObject mOriginalProgrammableObject;
    /**
     * Working copy made in startSession. A null value means no session is active.
     */
    private ProgrammableDradalorDomainObject mCurrentProgrammableObject;

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private BuilderManager() {
    }

    public static BuilderManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Clears only the context object; the session copy and zone maps are left as they are.
     */
    public void reset(){
        DebugLog.getInstance().debugLog("BuilderManager reset");
        mCurrentObject = null;
    }
    //
    // [ Begin Build Session ]
    //

    /**
     * Begins a build session and creates local copies of data for manipulation that shouldn't change the actual data until saved.
     *
     * @param programmableObject
     */
    private void startSession(ProgrammableDradalorDomainObject programmableObject) {
        // Keeps a reference to the real object so that successful saves can be written back onto
        // it.
        mOriginalProgrammableObject = programmableObject;

        Preset originalPreset = null;
        if (programmableObject instanceof TimeClockEvent) {
        	TimeClockEvent tce = ((TimeClockEvent)programmableObject);
            if (tce instanceof HolidayTimeClockEvent) {
                // The copy constructors give the session separate event and button objects, so the
                // dirty preset below belongs to the copy and not to the original.
                mCurrentProgrammableObject = new HolidayTimeClockEvent((HolidayTimeClockEvent) tce);
            } else if (programmableObject instanceof WeeklyTimeClockEvent) {
                mCurrentProgrammableObject = new WeeklyTimeClockEvent((WeeklyTimeClockEvent) tce);
            }

            // assume 1 action containing 1 preset
            if (tce.getActions().size() > 0) {
                // Only the first preset of the first action is used. Because the copy has the same
                // layout, originalPreset and mDirtyPreset are the same slot on the original and on
                // the copy.
                originalPreset = tce.getActions().get(0).getPresets().get(0);
                mDirtyPreset = (mCurrentProgrammableObject.getActions().get(0).getPresets().get(0));
            } else {
                mDirtyPreset = null;
            }

        } else if (programmableObject instanceof Button) {
        	Button button_orig = (Button)programmableObject;
            mCurrentProgrammableObject = new Button(button_orig);
            originalPreset = button_orig.getProgrammablePreset();
            mDirtyPreset = mCurrentProgrammableObject.getProgrammablePreset();
            // A button with no programmable preset and no actions gets a new preset with a null
            // parent. That null parent later makes saveAddedZones create the preset on the device
            // before assigning zones to it.
            if (mDirtyPreset == null){
            	if (button_orig.getActions().size() == 0){
            		mDirtyPreset = new Preset(null, "Press On");
            	}
            }

            // On HWI systems the tweaking strategy starts on the original button here. saveSession
            // and cancelSession then hand the save or stop to that same strategy.
            if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI) {
                TweakingStrategy mTweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

                if (mTweakingStrategy != null) {
                    mTweakingStrategy.startTweaking(button_orig, null);    // null callback
                }
            }
        }

        // New maps for each session, so that differences from an earlier session can't leak into
        // this one.
        originalZones = new DradalorSparseArray<PresetAssignment>();
        zonesToAdd = new DradalorSparseArray<PresetAssignment>();
        zonesToRemove = new DradalorSparseArray<PresetAssignment>();
        allCurrentZones = new DradalorSparseArray<PresetAssignment>();
        // Both maps are filled only when the copy has actions and an original preset exists.
        // Otherwise they start empty, and every zone added counts as new.
        if (mCurrentProgrammableObject.getActions().size() > 0 && originalPreset != null) {
            for (PresetAssignment pa : originalPreset.getPresetAssignments()) {
                originalZones.put(pa.getTargetIntegrationId(), pa);
            }
            for (PresetAssignment pa : mDirtyPreset.getPresetAssignments()) {
                allCurrentZones.put(pa.getTargetIntegrationId(), pa);
            }
        }

        // Registration is deferred to a background task, which checks the flag again after its
        // wait.
        if (isLiveEditingEnabled()) {
            // listen for zone updates after a short delay
            new WaitAndThenRegisterAsListener().execute();
        }
    }

    //
    // [ End Build Session ]
    //

    /**
     * Adds a Zone to the ProgrammableButton.  It is not added to the actual object yet, just assigned to the local copy.
     *
     * @param zone
     * @param helper
     */
    public void addZone(Zone zone, ZoneControlHelper helper) {
        // The new assignment belongs to the dirty preset and defaults to GOTO_LEVEL unless a
        // branch below changes it.
        PresetAssignment pa = new PresetAssignment(mDirtyPreset, null);
        pa.setTargetIntegrationId(zone.getIntegrationId());
        pa.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LEVEL);

        // Branch order matters: MOTOR and FAN are tested before the ShadeGroup check, so a shade
        // group with either UI type gets a level rather than a scene. For example, a VENETIAN zone
        // gets level 50, tilt 50 and GOTO_LIFT_AND_TILT.
        if (zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
            pa.setLevel(DEFAULT_LEVEL);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.FAN) {
            pa.setLevel(DEFAULT_LEVEL);
        } else if (zone instanceof ShadeGroup) {
            // Shade groups go to scene number 0 with GOTO_SCENE, and no level is set.
            pa.setNumber(0);
            pa.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_SCENE);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.SHADE) {
            pa.setLevel(DEFAULT_LEVEL);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {
            pa.setLevel(DEFAULT_LEVEL);
            pa.setTilt(DEFAULT_LEVEL);
            pa.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER) {
            pa.setLevel(DEFAULT_LEVEL);
            pa.setTilt(DEFAULT_LEVEL);
            pa.setAssignmentType(DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED ||
                zone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED ||
                zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
            // Switched zones start at level 0, not at DEFAULT_LEVEL.
            pa.setLevel(0);
        } else if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
            pa.setLevel(DEFAULT_LEVEL);
            pa.setFade(DEFUALT_DIMMED_FADE);
        } else {
            pa.setLevel(DEFAULT_LEVEL);
        }

        // A zone that was original is not recorded as an add, so re-adding it becomes a tweak
        // through allCurrentZones. For example, removing zone 12 and then adding it back only
        // clears 12 from zonesToRemove.
        if (!originalZones.containsKey(zone.getIntegrationId())) {
            zonesToAdd.put(zone.getIntegrationId(), pa);
        }

        mDirtyPreset.addPresetAssignment(pa);
        // put replaces any current entry for this id, so the map holds the newest assignment for
        // each zone.
        allCurrentZones.put(zone.getIntegrationId(), pa);
        // Cancels a pending removal of the same zone, so no unassign command is sent for it.
        zonesToRemove.remove(zone.getIntegrationId());

        // Asks the helper to query the zone's level; with live editing on, the answer can reach
        // the new assignment through zoneUpdateReceived.
        helper.queryZoneLevel();
    }

    /**
     * Removes a Zone from the ProgrammableButton.  Like addZone, it only removes it from the local copy, not the actual object.
     *
     * @param zone
     */
    public void removeZone(Zone zone) {
        PresetAssignment paToRemove = null;
        // Scans the dirty preset by target integration id and removes only the first match.
        for (int i = 0; i < mDirtyPreset.getPresetAssignments().size(); i++) {
            paToRemove = mDirtyPreset.getPresetAssignments().get(i);
            if (paToRemove.getTargetIntegrationId().equals(zone.getIntegrationId())) {
                mDirtyPreset.getPresetAssignments().remove(i);
                break;
            }
        }

        // remove returns null when the zone was not a pending add, so the zone must be original
        // and is recorded for unassignment. A zone added and removed in the same session cancels
        // out and sends nothing.
        if (zonesToAdd.remove(zone.getIntegrationId()) == null) {
            // zone is not a new assignment, so add it to the remove collection
            zonesToRemove.put(zone.getIntegrationId(), paToRemove);
        }

        // Dropping the zone here keeps it out of tweaks, pending-change checks and live updates.
        allCurrentZones.remove(zone.getIntegrationId());
    }

    /**
     * Saves all zone and event changes to the ProgrammableButton and TimeClockEvent, and saves the TimeClockEvent to the
     * TimeClock.
     * @param deleteEvent True if the current event should be deleted
     * @param progress BuilderProgress callback
     * @return True if all save operations succeeded
     */
    public boolean saveSession(boolean deleteEvent, BuilderProgress progress) throws NullProgrammableObjectException {
        // this means that we're in a tweaking session and not an event/zone session
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI) {
            // HWI systems skip all zone and event work: the strategy saves and stops, and the
            // result is always true.
            TweakingStrategy mTweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

            if (mTweakingStrategy != null) {
                mTweakingStrategy.save();
                mTweakingStrategy.stopTweaking();
            }

            return true;
        }

        // Failure tracking is reset on every non-HWI call, so the getters report only this save.
        failedZones = new DradalorSparseArray<>();
        failedZoneErrors = new DradalorSparseArray<>();
        failedPropertyTweaks = null;
        mBuildError = null;

        if (mCurrentProgrammableObject == null) {
            // The error is set before the throw so that callers catching the exception can still
            // read getBuildError.
            mBuildError = BuildError.NO_PROGRAMMABLE_OBJECT;
            throw new NullProgrammableObjectException();
        }

        // timeclock events must have a zone in it
        if (!deleteEvent && mCurrentProgrammableObject.getObjectType() == DradalorObjectType.TimeClockEvent && allCurrentZones.size() == 0 && mCurrentProgrammableObject.getActions().size() > 0) {
            // An event that has actions but no zones is not sent at all. noZones makes hasError
            // true, so the final check returns false and no command is issued.
            failedPropertyTweaks = new PropertyTweakResult();
            failedPropertyTweaks.noZones = 1;
        }
        else {
            // Stops live updates first, so incoming zone values can't change dirty assignments
            // while they are being sent.
            TelnetManager.getInstance().removeZoneUpdateReceiver(this);

            // Event properties run first because creating a new event sets its event number, which
            // assign and unassign put into event commands. The && stops the engraving save if the
            // event step fails, and any false skips all zone commands.
            if (saveTimeclockEventProperties(deleteEvent, progress) && saveKeypadButtonProperties()) {
                // Adds, removals and tweaks run in this order. Each records its own failures in
                // failedZones without stopping the others.
                ArrayList<Integer> removeFromZonesToAdd = saveAddedZones(progress);
                saveRemovedZones(progress);
                saveTweaks(progress);

                // remove successful zones from zones to add
                for (Integer id : removeFromZonesToAdd) {
                    // Only ids sent successfully come back from saveAddedZones. Failed adds stay
                    // pending, and so do adds made while the original had no preset.
                    zonesToAdd.remove(id);
                }
                TelnetManager.getInstance().updateXMLTimeStamp();
            }
            else {
                // A create or delete failure has set mBuildError. A short build reply or an
                // engraving failure returns false without setting it.
                return false;
            }
        }

        // True only when no zone command failed and no property tweak returned a non-zero code.
        return failedZones.size() == 0 && (failedPropertyTweaks == null || !failedPropertyTweaks.hasError());
    }

    private boolean saveTimeclockEventProperties(boolean deleteEvent, BuilderProgress progress) {
        // Acts only while editing in a TimeClock context. For buttons it does nothing and returns
        // true; failedPropertyTweaks is still null here because saveSession cleared it.
        if (mCurrentObject instanceof TimeClock && mCurrentProgrammableObject instanceof TimeClockEvent) {
            TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;
            TimeClockEvent currentEvent = (TimeClockEvent) mCurrentProgrammableObject;

            // Three mutually exclusive cases: a new event is created, deleteEvent deletes, and
            // changed properties are modified. An unchanged existing event sends nothing.
            if (currentEvent.isNewEvent()) {
                // create
                progress.update(GUIGlobalSettings.getContext().getString(R.string.building_event_creating));
                int error = create(currentEvent);
                if (error != 0) {
                    mBuildError = BuildError.CREATE_EVENT_FAILED;
                    return false;
                }
                
                // The new event number is read from the last successful build reply. The code
                // takes the text from "~BUILD" onward, keeps its first line, splits it on commas
                // and parses field index 5. For example, "~BUILD,a,b,c,d,7" gives 7.
                String newEventInfo = TelnetManager.getInstance().getLastBuildSuccess();
                newEventInfo = newEventInfo.substring(newEventInfo.indexOf("~BUILD"));
                newEventInfo = newEventInfo.split("\r\n")[0];
                String[] params = newEventInfo.split(",");
                // A reply with fewer than six fields ends the save with false, and the event
                // number is not set.
                if (params.length < 6) {
                    return false;
                }

                int newEventNumber = Integer.parseInt(params[5]);
                currentEvent.setEventNumber(newEventNumber);
                currentEvent.setEnabled(true);

                // The original takes the new number and properties and is added to its parent's
                // event list, so it becomes the stored event. Modes over 10 are cut with subList.
                originalEvent.setEventNumber(currentEvent.getEventNumber());
                originalEvent.setEnabled(currentEvent.isEnabled());
                originalEvent.setName(currentEvent.getName());
                originalEvent.setModes(currentEvent.getModes().size() <= MAX_NUMBER_OF_MODES? currentEvent.getModes(): currentEvent.getModes().subList(0, MAX_NUMBER_OF_MODES)); // limit modes to 10
                if (currentEvent instanceof HolidayTimeClockEvent) {
                    // # of dates has max limit
                    List<Date> dates = ((HolidayTimeClockEvent)currentEvent).getDates();
                    ((HolidayTimeClockEvent)originalEvent).setDates(dates.size() > MAX_NUMBER_OF_DATES? dates.subList(0, MAX_NUMBER_OF_DATES): dates);
                } else if (currentEvent instanceof WeeklyTimeClockEvent) {
                    ((WeeklyTimeClockEvent)originalEvent).setDays(((WeeklyTimeClockEvent)currentEvent).getDays());
                }
                ((TimeClock) currentEvent.getParent()).getAllTimeClockEvents().add(originalEvent);	// new

                // This runs after the copy above, so only properties the copy left different are
                // sent. The create command carries no time, for example.
                failedPropertyTweaks = tweakEventProperties();
            } else if (deleteEvent) {
                // delete
                int error = delete(currentEvent);
                if (error != 0) {
                    mBuildError = BuildError.DELETE_EVENT_FAILED;
                    return false;
                }
            } else if (!currentEvent.areEventPropertiesEqual(originalEvent)) {
                // modify
                progress.update(GUIGlobalSettings.getContext().getString(R.string.building_event_modifying));
                failedPropertyTweaks = tweakEventProperties();
            }
        }

        if (failedPropertyTweaks != null) {
            // Each property tweak that succeeded is copied to the original; failed ones stay only
            // on the copy.
            handleTimeclockPropertiesErrors();
        }

        // Property failures are reported through failedPropertyTweaks and the final result of
        // saveSession, so zone saves still go ahead.
        return true;    // need to return true so processing continues
    }

    private boolean saveKeypadButtonProperties() {
        // name starts at 0, so anything that is not a button, or whose engraving can't be edited,
        // counts as success.
        PropertyTweakResult out = new PropertyTweakResult();
        out.name = 0;

        if (mCurrentProgrammableObject instanceof Button) {
            Button origButton = (Button)mOriginalProgrammableObject;
            Button button = (Button)mCurrentProgrammableObject;

            // save engraving
            if (origButton.canEditEngraving()) {
            	// The engraving is sent only when the copy's engraving is non-null and differs. A
            	// return of 0 means the tweak succeeded.
            	if (button.getEngraving() != null) {
                	if (!button.getEngraving().equals(origButton.getEngraving())) {
	                    out.name = KeypadControlHelper.sendEngravingTweakCommand(button);
	                }
            	}

                out.modes = 0;
                out.days = 0;
                out.time = 0;
                out.noZones = 0;

                // On success the original takes the copy's engraving. On failure the result is
                // kept for getFailedEventPropertyErrors, and saveSession stops because this
                // returns false.
                if (out.name == 0) {
                    origButton.setEngraving(button.getEngraving());
                } else {
                    failedPropertyTweaks = out;
                }
            }
        }

        return out.name == 0? true: false;
    }

    /**
     * Saves all added zones to the Project and return a list of added Zone Ids
     *
     * @return List of added Zone Ids
     */
    private ArrayList<Integer> saveAddedZones(BuilderProgress progress) {
        ArrayList<Integer> removals = new ArrayList<>();
        // May be null, for example when the button had no preset when the session began.
        Preset originalPreset = mOriginalProgrammableObject.getProgrammablePreset();

        // save added assignments
        for (PresetAssignment pa : zonesToAdd.values()) {
            // if parent is null -> new button or new preset
            Preset preset = (Preset)pa.getParent();
            if (preset.getParent() == null) {
                // create sets the preset's parent to the button's action before sending, so later
                // iterations find a parent and don't create it again. On failure the parent is
                // reset and the method returns early, without sending or recording the remaining
                // adds.
                int result = create(preset);

                if (result != 0) {
                	preset.setParent(null);
                    return removals;
                }

                // The path preset, then action, then button is valid because create attached the
                // preset to the current button's action.
                Button button = (Button)preset.getParent().getParent();
                button.fixActionBooleans();
            }

            if (progress != null) {
                // The progress text replaces "%@" with the name of the object the assignment
                // targets.
                progress.update(GUIGlobalSettings.getContext().getString(R.string.building_adding).replace("%@", Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId()).getName()));
            }
            int error = this.assign(pa);

            if (error != 0) {
                // The dirty assignment and its error code are stored under the same integration
                // id.
                failedZones.put(pa.getTargetIntegrationId(), pa);
                failedZoneErrors.put(pa.getTargetIntegrationId(), error);
            } else {
                // On success a copy is added to the original preset and to originalZones, so later
                // tweaks compare against it. When there is no original preset, the id is not
                // returned and the zone stays pending.
                if (originalPreset != null) {
                    PresetAssignment paCopy = new PresetAssignment(zonesToAdd.get(pa.getTargetIntegrationId()), originalPreset);
                    removals.add(pa.getTargetIntegrationId());
                    originalPreset.addPresetAssignment(paCopy);
                    originalZones.put(pa.getTargetIntegrationId(), paCopy);
                }
            }
        }

        return removals;
    }

    /**
     * Saves all removed zones to the Project
     *
     * @param progress
     */
    private void saveRemovedZones(BuilderProgress progress) {
        Preset originalPreset = mOriginalProgrammableObject.getProgrammablePreset();
        for (PresetAssignment pa : zonesToRemove.values()) {
            // unassign command
            if (progress != null) {
                progress.update(GUIGlobalSettings.getContext().getString(R.string.building_removing).replace("%@", Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId()).getName()));
            }
            // If unassign fails, the original assignment is kept and the zone is reported through
            // failedZones.
            int error = this.unassign(pa);

            if (error != 0) {
                failedZones.put(pa.getTargetIntegrationId(), pa);
                failedZoneErrors.put(pa.getTargetIntegrationId(), error);
            } else {
                if (originalPreset != null) {
                    // Looks up the original's own assignment object, because paToRemove belongs to
                    // the dirty preset, then drops the key so tweaks no longer compare the zone.
                    originalPreset.removePresetAssignment(originalZones.get(pa.getTargetIntegrationId()));
                    originalZones.remove(pa.getTargetIntegrationId());
                }
            }
        }

        DradalorSparseArray<PresetAssignment> tweakSet = new DradalorSparseArray<>(allCurrentZones);
        for (Integer id : zonesToAdd.keySet()) {
            tweakSet.remove(id);
        }
    }

    /**
     * Saves all tweaks of existing (kept) zones to the Project
     *
     * @param progress
     */
    private void saveTweaks(BuilderProgress progress) {
        // Only kept zones are tweaked. saveSession calls this before it clears sent adds, so zones
        // just assigned are not tweaked as well.
        DradalorSparseArray<PresetAssignment> tweakSet = cleanTweakSet();

        for (Integer id : tweakSet.keySet()) {
            PresetAssignment dirtyPreset = tweakSet.get(id);
            PresetAssignment originalPreset = originalZones.get(id);

            // if dirty item is not the same, tweak
            if (!dirtyPreset.equals(originalPreset)) {
                // tweak command
                if (progress != null) {
                    progress.update(GUIGlobalSettings.getContext().getString(R.string.building_adjusting).replace("%@", Project.getInstance().getDomainObjectFromIntegrationID(dirtyPreset.getTargetIntegrationId()).getName()));
                }
                // The strategy is started on the copied object before each command, with a null
                // callback.
                if (mCurrentProgrammableObject instanceof TimeClockEvent) {
                    QSTweakingStrategy.getInstance().startTweaking((TimeClockEvent) mCurrentProgrammableObject, null);    // null callback
                } else if (mCurrentProgrammableObject instanceof Button) {
                    QSTweakingStrategy.getInstance().startTweaking((Button) mCurrentProgrammableObject, null);    // null callback
                }

                int error = QSTweakingStrategy.getInstance().createAndSendTweakingCommand(dirtyPreset, 2);

                // A non-zero code records the zone as failed, and its original values stay as they
                // were.
                if (error != 0) {
                    failedZones.put(dirtyPreset.getTargetIntegrationId(), dirtyPreset);
                    failedZoneErrors.put(dirtyPreset.getTargetIntegrationId(), error);
                } else {
                    // The five tweakable values are copied onto the original assignment, so a
                    // later check finds no change.
                    PresetAssignment originalPa = originalZones.get(id);
                    PresetAssignment tweakedPa = tweakSet.get(id);
                    originalPa.setLevel(tweakedPa.getLevel());
                    originalPa.setTilt(tweakedPa.getTilt());
                    originalPa.setNumber(tweakedPa.getNumber());
                    originalPa.setFade(tweakedPa.getFade());
                    originalPa.setDelay(tweakedPa.getDelay());
                }
            }
        }
    }

    private DradalorSparseArray<PresetAssignment> cleanTweakSet() {
        // Works on a copy so that removing ids does not change allCurrentZones.
        DradalorSparseArray<PresetAssignment> tweakSet = new DradalorSparseArray<PresetAssignment>(allCurrentZones);
        for (Integer id : zonesToAdd.keySet()) {
            tweakSet.remove(id);
        }

        return tweakSet;
    }

    /**
     * Copies each event property that was tweaked without error from the edited event
     * to the original event.
     */
    private void handleTimeclockPropertiesErrors() {
        // A field value of 0 means the tweak succeeded or was never sent because nothing differed;
        // either way the copy's value can be taken. For example, with name 0 and time 3, the name
        // is copied and the original time is kept.
        TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;
        TimeClockEvent dirtyEvent = (TimeClockEvent) mCurrentProgrammableObject;

        if (failedPropertyTweaks.name == 0) {
            originalEvent.setName(dirtyEvent.getName());
        }

        if (failedPropertyTweaks.time == 0) {
            // The time group moves as a unit: clock time, offset type, variable event and both
            // offset parts.
            originalEvent.setTimeFrom24Hr(dirtyEvent.getHours(), dirtyEvent.getMinutes());
            originalEvent.setOffsetType(dirtyEvent.getOffsetType());
            originalEvent.setVariableEvent(dirtyEvent.getVariableEvent());
            originalEvent.setOffsetHours(dirtyEvent.getOffsetHours());
            originalEvent.setOffsetMinutes(dirtyEvent.getOffsetMinutes());
        }

        if (failedPropertyTweaks.days == 0) {
            // For a weekly event the days move; for a holiday event the dates move.
            if (originalEvent instanceof WeeklyTimeClockEvent) {
                ((WeeklyTimeClockEvent) originalEvent).setDays(((WeeklyTimeClockEvent) dirtyEvent).getDays());
            } else if (originalEvent instanceof HolidayTimeClockEvent) {
            	((HolidayTimeClockEvent) originalEvent).setDates(((HolidayTimeClockEvent) dirtyEvent).getDates());
            }
        }

        if (failedPropertyTweaks.modes == 0) {
            originalEvent.setModes(dirtyEvent.getModes());
        }
    }

    /**
     * Tweaks the TimeClockEvent object properties if they're different and returns the result
     * for each property: 0 = no error, any other number the error returned.
     */
    private PropertyTweakResult tweakEventProperties() {
        // Fields default to 0, so a property that did not differ reads as success. Every differing
        // property is sent even if an earlier one failed.
        PropertyTweakResult out = new PropertyTweakResult();

        TimeClockEvent currentEvent = (TimeClockEvent) mCurrentProgrammableObject;
        TimeClockEvent originalEvent = (TimeClockEvent) mOriginalProgrammableObject;

        // tweak name
        if (!currentEvent.getName().equals(originalEvent.getName())) {
            out.name = TimeclockHelper.sendNameTweak(currentEvent);
        }

        // tweak modes
        if (!currentEvent.getModesString().equals(originalEvent.getModesString())) {
            out.modes = TimeclockHelper.sendTimeclockModesTweak(currentEvent, originalEvent);
        }

        // tweak days
        if (!currentEvent.areDaysEqual(originalEvent)) {
            out.days = TimeclockHelper.sendTimeclockDaysTweak(currentEvent, originalEvent);
        }

        // tweak time
        if (!currentEvent.isTimeEqual(originalEvent)) {
            out.time = TimeclockHelper.sendTimeclockTimeTweak(currentEvent);
        }

        return out;
    }

    public void deleteCurrentEvent() {
        // Removes the original event from its parent's local list only; this method sends no
        // command.
        TimeClock parent = ((TimeClock) mOriginalProgrammableObject.getParent());
        TimeClockEvent timeClockEvent = (TimeClockEvent) mOriginalProgrammableObject;
        parent.getAllTimeClockEvents().remove(timeClockEvent);
    }

    public Collection<PresetAssignment> getFailedZones() {
        // Holds the results of the most recent non-HWI saveSession, which is where this map is
        // created.
        return failedZones.values();
    }

    public PropertyTweakResult getFailedEventPropertyErrors() {
        return failedPropertyTweaks;
    }

    public BuildError getBuildError() {
        return mBuildError;
    }

    public boolean areTherePendingChanges() {
        // HWI changes are held by the tweaking strategy and not tracked here, so there are always
        // reported to be pending changes.
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI){
            return true;
        }
        else if ((zonesToAdd != null && zonesToAdd.size() != 0) || (zonesToRemove != null && zonesToRemove.size() != 0)) {
            return true;
        }
        else {
            // check if event properties has changed
            if (mCurrentProgrammableObject instanceof TimeClockEvent) {
                // A new event, or one whose properties differ from the original, counts as a
                // pending change.
                if (((TimeClockEvent) mCurrentProgrammableObject).isNewEvent() || !((TimeClockEvent) mCurrentProgrammableObject).areEventPropertiesEqual((TimeClockEvent) mOriginalProgrammableObject)) {
                    return true;
                }
            }

            // Finds value-only changes: a zone whose dirty assignment differs from its original,
            // including a zone with no original, means there are unsaved edits.
            if (allCurrentZones != null) {
                PresetAssignment dirtyPreset;
                PresetAssignment originalPreset;
                for (Integer id : allCurrentZones.keySet()) {

                    dirtyPreset = allCurrentZones.get(id);
                    originalPreset = originalZones.get(id);

                    // this will check if this specific preset assignment has been changed (delayed change)
                    if (!dirtyPreset.equals(originalPreset)) {
                        return true;    // a zone has changed
                    }
                }
            }
        }

        return false;
    }

    public void cancelSession() {
        // Only the copy is dropped; the original was never changed, and the zone maps stay until
        // the next startSession.
        mCurrentProgrammableObject = null; // clear the event when we exit from the event builder page
        
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI){
            TweakingStrategy mTweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

            if (mTweakingStrategy != null) {
                mTweakingStrategy.stopTweaking();
            }
        }
            
        // Stops live updates so that dirty assignments stop changing after the session is closed.
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);

        GUIManager.getInstance().setLevelEditingState(false);
    }

    public PresetAssignment getDirtyPresetAssignmentForZone(Zone zone) {
        return allCurrentZones.get(zone.getIntegrationId());
    }

    /**
     * Fallback order: the context TimeClock, then the project's first time clock if the project is
     * loaded, then a new TimeClock with an empty name and integration id 0.
     */
    public TimeClock getCurrentTimeClock() {
        TimeClock tc;

        if (mCurrentObject != null && mCurrentObject instanceof TimeClock) {
            tc = (TimeClock)mCurrentObject;
        } else {
            if (Project.getInstance().isLoaded() && Project.getInstance().getTimeClockList().size() > 0) {
                tc = Project.getInstance().getTimeClockList().get(0);
            } else {
                tc = new TimeClock(Project.getInstance(), "");
                tc.setIntegrationId(0);
            }
        }

        return tc;
    }

    public Button getCurrentButton() {
        if (mCurrentProgrammableObject != null && mCurrentProgrammableObject instanceof Button) {
            return (Button)mCurrentProgrammableObject;
        } else {
            return null;
        }
    }

    public ProgrammableDradalorDomainObject getCurrentProgrammableObject() {
        return mCurrentProgrammableObject;
    }

    public void setCurrentObject(DradalorDomainObject thing) {
        mCurrentObject = thing;
    }

    public Area getCurrentArea() {
        // The root area is fetched lazily. If the project isn't loaded, the value stays null, is
        // returned as null, and the next call tries again.
        if (mCurrentArea == null) {
            try {
                mCurrentArea = Project.getInstance().getRootArea();
            } catch (SystemNotLoadedException e) {
                e.printStackTrace();
            }
        }

        return mCurrentArea;
    }

    public void setCurrentArea(Area area) {
        mCurrentArea = area;
    }

    public TimeClockEvent getCurrentTimeClockEvent() {
        // With no session copy, the value falls back to the TimeClock's event 0 as is, not as a
        // copy, and no session maps are set up. The cast throws ClassCastException when the copy
        // is a Button.
        if (mCurrentProgrammableObject == null) {
            DebugLog.getInstance().debugLog("getCurrentTimeClockEvent event null!");
            if (mCurrentObject != null && mCurrentObject instanceof TimeClock) {
                mCurrentProgrammableObject = ((TimeClock) mCurrentObject).getTimeClockEvent(0);
            }
            
            DebugLog.getInstance().debugLog("getCurrentTimeClockEvent timeclock null!");
        }
        
        return (TimeClockEvent) mCurrentProgrammableObject;
    }

    public void createNewHolidayTimeClockEvent() {
        DradalorDomainObject parent;
        // The cast requires the context to be a TimeClock. For a flattened list the prebuilt
        // holiday time clock becomes the parent.
        if (TimeclockHelper.isFlattenedList((TimeClock) mCurrentObject)) {
            // Homeowner UI doesn't allow us to work in the Timeclocks context
            parent = TimeclockHelper.getPreBuiltHomeownerHolidayTimeclock();
        }
        else {
            parent = mCurrentObject;
        }
        HolidayTimeClockEvent event = new HolidayTimeClockEvent(parent, GUIGlobalSettings.getContext().getString(R.string.new_event_default_name));
        // The first date is the current date and time with the year field set to 1.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1);
        event.addDate(cal.getTime());

        // One PRESS action with one preset fits startSession's rule of one action with one preset,
        // so mDirtyPreset is non-null.
        Action a = new Action(event, "Press").setActionType(ActionType.PRESS);
        a.addPreset(new Preset(a, "Press"));
        event.addAction(a);


        startSession(event);
    }

    public void createNewWeeklyTimeClockEvent() {
        TimeClock parent;
        // Same parent rule as the holiday event, but the weekly event is also given its parent's
        // normal mode.
        if (TimeclockHelper.isFlattenedList((TimeClock) mCurrentObject)) {
            // Homeowner UI doesn't allow us to work in the Timeclocks context
            parent = TimeclockHelper.getPreBuiltHomeownerDailyTimeclock();
        }
        else {
            parent = (TimeClock) mCurrentObject;
        }
        WeeklyTimeClockEvent event = new WeeklyTimeClockEvent(parent, GUIGlobalSettings.getContext().getString(R.string.new_event_default_name));
        event.addMode(parent.getNormalMode());
        Action a = new Action(event, "Press").setActionType(ActionType.PRESS);
        a.addPreset(new Preset(a, "Press"));
        event.addAction(a);
        
        startSession(event);
    }

    public void setCurrentTimeClockEvent(TimeClockEvent event) {
        startSession(event);
    }

    public void setCurrentButton(Button button) {
        // The context becomes the button's parent, which is not a TimeClock, so
        // saveTimeclockEventProperties does nothing for button sessions.
        setCurrentObject(button.getParent());
        startSession(button);
    }

    public void setCurrentEditMode(BuilderEditMode mode){
    	mCurrentEditMode = mode;
    }
    
    public BuilderEditMode getCurrentEditMode(){
    	return mCurrentEditMode;
    }
    
    private int assign(DradalorDomainObject thing) {
        // Returns -1 without sending anything unless the object is a PresetAssignment. Otherwise
        // the command is built from the preset's action and that action's owner.
        int result = -1;
        if (thing instanceof PresetAssignment) {
            PresetAssignment pa = (PresetAssignment) thing;
            Preset firstParent = (Preset)pa.getParent();
            Action secondParent = (Action)firstParent.getParent();
            DradalorDomainObject thirdParent = secondParent.getParent();
            // The command is "#BUILD,3", then a sub-code chosen by owner kind and assignment type,
            // then owner id, event number or component id, target id and values. For example,
            // keypad 5, component 2, zone 17: "#BUILD,3,1,5,2,17,<level>,<fade>,<delay>".
            String command = "#BUILD,3";
            if (thirdParent instanceof TimeClockEvent) {
                TimeClockEvent event = (TimeClockEvent) thirdParent;
                TimeClock tc = (TimeClock)event.getParent();
                if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL) {
                    command += ",3," + tc.getIntegrationId() + "," + event.getEventNumber() + "," + pa.getTargetIntegrationId() + "," + pa.getLevel() + "," + pa.getFade() + "," + pa.getDelay();
                } else if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
                    // Event lift-and-tilt commands carry no fade, while the button form at the
                    // next branch includes one.
                    command += ",4," + tc.getIntegrationId() + "," + event.getEventNumber() + "," + pa.getTargetIntegrationId() + "," + pa.getLevel() + "," + pa.getTilt() + "," + pa.getDelay();
                } else if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command += ",6," + tc.getIntegrationId() + "," + event.getEventNumber() + "," + pa.getTargetIntegrationId() + "," + pa.getNumber();
                }
            } else if (thirdParent instanceof Button) {
                Button button = (Button) thirdParent;
                Device keypad = (Device)button.getParent();
                if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL) {
                    command += ",1," + keypad.getIntegrationId() + "," + button.getComponentID() + "," + pa.getTargetIntegrationId() + "," + pa.getLevel() + "," + pa.getFade() + "," + pa.getDelay();
                } else if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
                    command += ",2," + keypad.getIntegrationId() + "," + button.getComponentID() + "," + pa.getTargetIntegrationId() + "," + pa.getLevel() + "," + pa.getTilt() + "," + pa.getFade() + "," + pa.getDelay();
                } else if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command += ",5," + keypad.getIntegrationId() + "," + button.getComponentID() + "," + pa.getTargetIntegrationId() + "," + pa.getNumber();
                }
            }
            // The edit type comes from the session copy. As used in saveSession, 0 means success.
            result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(command, getCurrentEditObjectType()); // assign zone
            DebugLog.getInstance().debugLog("Builder result: " + result);
        }
        return result;
    }

    private int unassign(DradalorDomainObject thing) {
        int result = -1;
        if (thing instanceof PresetAssignment) {
            PresetAssignment pa = (PresetAssignment) thing;
            Preset firstParent = (Preset)pa.getParent();
            Action secondParent = (Action)firstParent.getParent();
            DradalorDomainObject thirdParent = secondParent.getParent();
            // Only GOTO_SCENE has its own sub-code; every other assignment type shares one. The
            // command is "#BUILD,4", sub-code, owner id, event number or component id, then target
            // id.
            String command = "#BUILD,4";
            if (thirdParent instanceof TimeClockEvent) {
                TimeClockEvent event = (TimeClockEvent) thirdParent;
                TimeClock tc = (TimeClock)event.getParent();
                if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command += ",4," + tc.getIntegrationId() + "," + event.getEventNumber() + "," + pa.getTargetIntegrationId();
                } else {
                    command += ",2," + tc.getIntegrationId() + "," + event.getEventNumber() + "," + pa.getTargetIntegrationId();
                }
            } else if (thirdParent instanceof Button) {
                Button button = (Button) thirdParent;
                Device keypad = (Device)button.getParent();
                if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    command += ",3," + keypad.getIntegrationId() + "," + button.getComponentID() + "," + pa.getTargetIntegrationId();
                } else {
                    command += ",1," + keypad.getIntegrationId() + "," + button.getComponentID() + "," + pa.getTargetIntegrationId();
                }
            }
            result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(command, getCurrentEditObjectType()); // unassign zone
            DebugLog.getInstance().debugLog("Builder result: " + result);
        }
        return result;
    }

    private int create(DradalorDomainObject thing) {
        int result = -1;

        String command = "#BUILD,";
        if (thing instanceof WeeklyTimeClockEvent) {
            WeeklyTimeClockEvent event = (WeeklyTimeClockEvent) thing;
            TimeClock parent = (TimeClock) event.getParent();
            String name = TimeclockHelper.formatNameForTelnet(event.getName());
            // The name is sent with its byte length under the platform default charset. For
            // example, a formatted name of six ASCII characters gives 6, followed by the formatted
            // days and modes.
            command += "1,1," + parent.getIntegrationId() + "," + name.getBytes().length + "," + name + "," + ScheduleHelper.formatDaysForTelnet(event.getDays()) + "," + TimeclockHelper.formatModesForTelnet(event.getModes());
        } else if (thing instanceof HolidayTimeClockEvent) {
            HolidayTimeClockEvent event = (HolidayTimeClockEvent) thing;
            TimeClock parent = (TimeClock) event.getParent();
            String name = TimeclockHelper.formatNameForTelnet(event.getName());
            // Holiday events send formatted dates instead of days and modes.
            command += "1,3," + parent.getIntegrationId() + "," + name.getBytes().length + "," + name + "," + ScheduleHelper.formatDatesForTelnet(event.getDates());
        } else if (thing instanceof Preset) {
            Preset p = (Preset) thing;
            Action firstParent = null;

            // find the action of the current button that holds this preset
            for(Action isParentAction : getCurrentButton().getActions()) {
                if(isParentAction.getPresets().contains(p))
                    firstParent = isParentAction;
            }

            if(firstParent == null)
                return result;

            if (firstParent.getParent() instanceof Button) {
                Button button = (Button)firstParent.getParent();
                Device device = (Device)button.getParent();
                command += "1,4," + device.getIntegrationId() + "," + button.getComponentID();
                // The preset's parent is set to the action before sending; saveAddedZones resets
                // it to null if the command fails.
                p.setParent(firstParent);
            } else {
                DebugLog.getInstance().debugLog("Builder error - Tried to create preset for something other than a button");
                return result;
            }
        }

        result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(command, getCurrentEditObjectType());
        DebugLog.getInstance().debugLog("Builder result: " + result);

        return result;
    }

    private int delete(DradalorDomainObject thing) {
        String command = "#BUILD,";
        if (thing instanceof TimeClockEvent) {
            TimeClockEvent event = (TimeClockEvent) thing;
            TimeClock parent = (TimeClock)event.getParent();
            // For an event the command is "#BUILD,2,1", then the time clock id and the event
            // number.
            command += "2,1," + parent.getIntegrationId() + "," + event.getEventNumber();
        } else if (thing instanceof Preset) {
            Preset p = (Preset) thing;
            Action firstParent = (Action)p.getParent();
            if (firstParent.getParent() instanceof Button) {
                Button button = (Button)firstParent.getParent();
                Device device = (Device)button.getParent();
                command += "23," + device.getIntegrationId() + button.getComponentID();
            } else {
                DebugLog.getInstance().debugLog("Builder error - Tried to delete preset for something other than a button");
                return -1;
            }
        }
        
        int result = TelnetManager.getInstance().sendBuildCommandWithSafeCheck(command, getCurrentEditObjectType());
        DebugLog.getInstance().debugLog("Builder result: " + result);

        return result;
    }

    public PresetAssignment getCurrentlyEditingPresetAssignment() {
        return getDirtyPresetAssignmentForZone(mCurrentlyEditingZone);
    }

    public Zone getCurrentlyEditingZone() {    	
        return mCurrentlyEditingZone;
    }
    
    public void setCurrentlyEditingZone(Zone zone) {
    	mCurrentlyEditingZone = zone;
    }

    @Override
    public int integrationID() {
        // Fixed value returned to the ZoneUpdateReceiver interface; the manager is not tied to one
        // integration id.
        return -1;
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
    	PresetAssignment pa;
        for (int id : updatedZones.keySet()) {
            // Updates for zones outside the session are skipped.
            if (!allCurrentZones.containsKey(id)) {
                continue;
            }
            
            // Each value is split on commas: the first field picks which property to set and the
            // second field is the new value. For example, "9,30" sets the tilt to 30.
            String[] values = updatedZones.get(id).split(",");
            if (values.length > 1){
            	pa = allCurrentZones.get(id);            	          
            	if (GeneralHelper.nullSafeEquals(pa.getName(), "UNAFFECTED")){
            		// break, not continue: an assignment named "UNAFFECTED" ends processing of all
            		// remaining zones in this update.
            		break;
            	}
            	
	            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])){
	            	pa.setLevel(Float.parseFloat(values[1]));	            	
	            } else if (values[0].equals("9")){
	            	pa.setTilt(Float.parseFloat(values[1]));
	            } else if (values[0].equals("6")){
	            	// A number that can't be parsed is logged, and the assignment keeps its old
	            	// number.
	            	try{
	            		pa.setNumber(Integer.parseInt(values[1]));	            		
	                } catch (NumberFormatException e) {
	        			e.printStackTrace();
	        		}	            	
	            }
            }
        }
    }

    @Override
    public void queryZoneLevel() {
        //nothing
    }

    public BuilderConstant.BuilderUiHost getCurrentUIHost() {
        return mCurrentUIHost;
    }

    public void setCurrentUIHost(BuilderConstant.BuilderUiHost mCurrentUIHost) {
        this.mCurrentUIHost = mCurrentUIHost;
    }

    public boolean isLiveEditingEnabled() {
        return LiveEditingEnabled;
    }

    public void setLiveEditingEnabled(boolean bLiveEditingEnabled) {
        LiveEditingEnabled = bLiveEditingEnabled;
        // Registration needs a started session. Turning live editing off removes the receiver at
        // once, and the delayed task sees the flag and skips registering.
        if (LiveEditingEnabled && mOriginalProgrammableObject != null) {
            new WaitAndThenRegisterAsListener().execute();
        } else {
            TelnetManager.getInstance().removeZoneUpdateReceiver(this);
        }
    }
    
    // edit object type passed along with build commands
    private EditObjectType getCurrentEditObjectType() {
    	// Null when there is no session copy. The value travels with every build command.
    	EditObjectType editObjectType = null;
    	if (mCurrentProgrammableObject!= null){
	        if (mCurrentProgrammableObject instanceof Button) {
	            editObjectType = EditObjectType.Keypad;
	        }
	        else if (mCurrentProgrammableObject instanceof TimeClockEvent) {
	        	editObjectType = EditObjectType.Timeclock;
	        }
    	}
        return editObjectType;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization runs only once.
     */
    private static class SingletonHolder {
        private static final BuilderManager instance = new BuilderManager();
    }

    /**
     * Receives status text before commands. The zone save methods skip a null callback, but the
     * event create and modify paths call it directly.
     */
    public static interface BuilderProgress {
        void update(String text);
    }

    /**
     * Recorded in mBuildError by saveSession paths; null means no recorded build error.
     */
    public static enum BuildError {
        CREATE_EVENT_FAILED,
        NO_PROGRAMMABLE_OBJECT,
        DELETE_EVENT_FAILED
    }

    public static enum BuilderEditMode {
        lights, shades, fans, misc
    }

    /**
     * Each field is 0 for success or for a property not sent; noZones marks an event saved without
     * zones. As a non-static inner class, each result is tied to the manager instance.
     */
    public class PropertyTweakResult {
        public int name;
        public int modes;
        public int days;
        public int time;
        public int noZones;

        public boolean hasError() {
            // Any non-zero field counts as an error, including noZones.
            return name != 0 || modes != 0 || days != 0 || time != 0 || noZones != 0;
        }
    }

    private class WaitAndThenRegisterAsListener extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The wait runs in the background, off the UI thread. An interruption is logged and
            // registration still goes ahead.
            try {
                // wait 3 seconds before registering for zone updates
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag is checked again after the wait, so turning live editing off within 3
            // seconds stops the registration.
            if (BuilderManager.getInstance().isLiveEditingEnabled()) {
                TelnetManager.getInstance().addZoneUpdateReceiver(BuilderManager.this);
            }
            return null;
        }
    }
}
