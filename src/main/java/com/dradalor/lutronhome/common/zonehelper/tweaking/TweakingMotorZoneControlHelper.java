/*
 * Drives a motor zone's level and delay controls while a preset is being tweaked, and reports each
 * change to the tweaking strategy as a fresh PresetAssignment. setProgramming remembers the holder
 * and loads its stored level and delay without reporting them. init finds the delay widgets and
 * hides them on HWI systems. configureUIForZone fetches the strategy and wires the delay button to
 * a picker dialog. Level changes and saved delays both end in zoneChangedUpdate, which writes the
 * level into the builder's assignment for the zone being edited and sends a copy to the strategy.
 * configureUIForZone must run before changes are reported with a holder set, because it is where
 * mTweakingStrat is assigned.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.widget.PickerView;
import com.dradalor.lutronhomeplus.R;

public class TweakingMotorZoneControlHelper extends MotorZoneControlHelper implements TweakingZoneControlHelper {

    private Button delayButton;

    /**
     * Shown on the delay button until setProgramming or the picker replaces it, and copied into
     * every assignment sent to the strategy.
     */
    private String mDelay = "00:00:00.00"; // stores a default delay
    /**
     * Read only in configureUIForZone, so setShowTitles must be called before that to hide the
     * labels.
     */
    private boolean mShowTitles = true;

    private TextView delayTextView;
    /**
     * Stays null until setProgramming; while it is null, zoneChangedUpdate reports nothing to the
     * strategy.
     */
    private ZonePresetAssignmentHolder mHolder;
    private TweakingStrategy mTweakingStrat;

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        // Stored before the type checks, so later changes are reported even for a holder whose
        // object is not a motor zone.
        mHolder = holder;
        DradalorDomainObject obj = holder.getDradalorDO();
        // Only a Zone whose UI type is MOTOR loads values; any other object leaves the current
        // level and delay as they were.
        if (obj.getObjectType() == DradalorObjectType.Zone) {
            //populate
            if (((Zone) obj).getUIType() == DradalorConstant.UiTypes.MOTOR) {
                PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
                // The superclass method is called directly so that loading the stored level does
                // not pass through zoneChangedUpdate and count as a change.
                super.updateZoneLevel(presetAssignmentObj.getLevel());
                updateDelay(presetAssignmentObj.getDelay());
            }
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
        delayButton = (Button) view.findViewById(R.id.zonecontrol_delay_button);
        delayTextView = (TextView) view.findViewById(R.id.delay_textview);
        // Replaces the inherited query flag with the compatibility rule for tweaking; a later
        // setQuery call can override it.
        mQuery = CompatibilityManager.queryWhenTweaking();

        ProcessorSystem system = null;
        try {
            // If no system is loaded the exception is ignored and system stays null, which leaves
            // the delay controls visible.
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
        }

        // On HWI the delay controls are hidden, but mDelay is still copied into each assignment
        // sent to the strategy.
        if (system != null && system.getSystemType() == SystemType.HWI) {
            if (delayButton != null) {
                delayButton.setVisibility(View.GONE);
            }
            if (delayTextView != null) {
                delayTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // This only ever hides the labels; a true value does not make them visible again.
        if (!mShowTitles) {
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }

        super.configureUIForZone(zone);
        mTweakingStrat = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

        if (delayTextView != null) {
            delayTextView.setText(R.string.delay_text);
        }

        if (delayButton != null) {
            delayButton.setTag(zone);
            delayButton.setText(mDelay);
            delayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mDelay is read at click time, so the picker opens on the most recently saved
                    // delay.
                    createDelayPickerDialog(mDelay);
                }
            });
        }
    }

    @Override
    public void updateZoneLevel(int progress) {
        super.updateZoneLevel(progress);
        // Every level change made through this override is reported, unlike the direct superclass
        // call in setProgramming.
        zoneChangedUpdate();
    }

    private void zoneChangedUpdate() {
        // A reference comparison, so the builder's assignment is touched only when this helper
        // shows the very zone being edited; only the level is written there.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
            PresetAssignment currentPa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (currentPa != null) {
                currentPa.setLevel(mZoneLevelValue);
            }
        }

        // pass changes to the tweaking strategy
        if (mHolder != null) {
            PresetAssignment z = mHolder.getPresetAssignment();
            if (z != null) {
                // Create a new copy of z (for dirty checking) and set our values into it
                PresetAssignment dirty = new PresetAssignment(z.getParent(), z.getName());
                dirty.setDelay(mDelay);
                dirty.setTargetIntegrationId(z.getTargetIntegrationId());
                dirty.setLevel(mZoneLevelValue);
                dirty.setNumber(z.getNumber());

                mTweakingStrat.zoneChanged(dirty);
            }
        }
    }

    /**
     * Updates state and button text but reports nothing; callers that need the strategy told call
     * zoneChangedUpdate afterwards.
     */
    public void updateDelay(String delay) {
        mDelay = delay;
        if (delayButton != null) {
            delayButton.setText(mDelay);
        }
    }

    // opens up pickerview to choose delay
    public void createDelayPickerDialog(String time) {
        // The picker starts from the given time string, and getVarTime later returns the user's
        // choice.
        final PickerView pickerView = new PickerView(time, mView.getContext());

        AlertDialog.Builder delay_picker_builder = new AlertDialog.Builder(mView.getContext());
        delay_picker_builder.setView(pickerView.getDelayPickerView());
        delay_picker_builder.setPositiveButton(mView.getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delay is stored before zoneChangedUpdate runs so that the copy sent
                        // to the strategy carries the new value.
                        updateDelay(pickerView.getVarTime());
                        zoneChangedUpdate();
                    }
                });

        delay_picker_builder.setNegativeButton(mView.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing, so mDelay and the button text keep their previous
                    // value.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // create the actual Alert
        AlertDialog delay_picker_alert_dialog = delay_picker_builder.create();

        // show dialog
        delay_picker_alert_dialog.show();
        delay_picker_alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        // Must come after init, because init overwrites mQuery.
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Commands reach the processor only while live editing is enabled in the builder.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }

}
