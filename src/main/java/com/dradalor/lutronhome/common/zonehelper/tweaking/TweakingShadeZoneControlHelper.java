/*
 * Drives a shade zone's level and delay controls while a preset is being tweaked, and reports each
 * change to the tweaking strategy as a new PresetAssignment. setProgramming keeps the holder and
 * loads its stored level and delay quietly, init finds the delay widgets and hides them on HWI
 * systems, and configureUIForZone fetches the strategy and attaches a delay picker to the button.
 * Both a level change and a saved delay end in zoneChangedUpdate, which updates the builder's
 * assignment for the edited zone and sends a copy to the strategy. mTweakingStrat is set only in
 * configureUIForZone, so that call must come before changes are reported with a holder set.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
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

public class TweakingShadeZoneControlHelper extends ShadeZoneControlHelper implements TweakingZoneControlHelper {
    private Button delayButton;
    /**
     * Appears on the delay button until setProgramming or a saved picker value replaces it; copied
     * into each assignment sent to the strategy.
     */
    private String mDelay = "00:00:00.00"; // stores a default delay
    private TextView delayTextView;
    private ZonePresetAssignmentHolder mHolder;
    private TweakingStrategy mTweakingStrat;
    /**
     * Checked only in configureUIForZone, so setShowTitles has to be called before it.
     */
    private boolean mShowTitles = true;

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        // Stored before the type checks, so any holder, shade or not, receives later change
        // reports.
        mHolder = holder;
        DradalorDomainObject obj = holder.getDradalorDO();
        // Values are loaded only for a Zone with the SHADE UI type; other objects keep the current
        // level and delay.
        if (obj.getObjectType() == DradalorObjectType.Zone) {
            //populate
            if (((Zone) obj).getUIType() == DradalorConstant.UiTypes.SHADE) {
                PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
                // Going through the superclass keeps this load from triggering zoneChangedUpdate.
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
        // Overrides the inherited query flag for tweaking; setQuery may replace it later.
        mQuery = CompatibilityManager.queryWhenTweaking();

        ProcessorSystem system = null;
        try {
            // When no system is loaded the exception is ignored and the delay controls stay
            // visible.
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
        }

        // HWI systems hide the delay widgets, yet mDelay is still sent to the strategy in each
        // copy.
        if (system != null && system.getSystemType() == SystemType.HWI) {
            if (delayButton != null)
                delayButton.setVisibility(View.GONE);
            if (delayTextView != null)
                delayTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // Hides the labels only; a true value never restores them.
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
                    // Uses mDelay as it is when clicked, so the picker shows the latest saved
                    // delay.
                    createDelayPickerDialog(mDelay);
                }
            });
        }

    }

    @Override
    public void updateZoneLevel(int progress) {
        super.updateZoneLevel(progress);
        // Reports every level change that goes through this override.
        zoneChangedUpdate();
    }

    private void zoneChangedUpdate() {
        // Reference comparison: only the helper showing the zone being edited writes its level
        // into the builder's assignment.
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
                // Without a level widget the copy's level is not set, so it keeps whatever
                // PresetAssignment starts with.
                if (zoneLevel != null) {
                    dirty.setLevel(mZoneLevelValue);
                }
                dirty.setNumber(z.getNumber());

                mTweakingStrat.zoneChanged(dirty);
            }
        }
    }

    /**
     * Changes state and button text only; nothing is reported until zoneChangedUpdate is called.
     */
    public void updateDelay(String delay) {
        mDelay = delay;
        if (delayButton != null) {
            delayButton.setText(mDelay);
        }
    }

    // opens up pickerview to choose delay
    public void createDelayPickerDialog(String time) {
        final PickerView pickerView = new PickerView(time, mView.getContext());

        AlertDialog.Builder delay_picker_builder = new AlertDialog.Builder(mView.getContext());
        delay_picker_builder.setView(pickerView.getDelayPickerView());
        delay_picker_builder.setPositiveButton(mView.getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the delay first makes the following zoneChangedUpdate copy the
                        // newly chosen value.
                        updateDelay(pickerView.getVarTime());
                        zoneChangedUpdate();
                    }
                });

        delay_picker_builder.setNegativeButton(mView.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancelling leaves mDelay and the button untouched.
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
        // Call after init, since init sets mQuery itself.
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Processor commands are sent only while the builder has live editing on.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }

}
