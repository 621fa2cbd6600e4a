/*
 * Drives a switched zone's level and delay controls while a preset is being tweaked, and tells the
 * tweaking strategy about real changes. setProgramming keeps the holder and quietly loads its
 * level and delay, init finds the delay widgets, marks the helper as tweaking and hides delay
 * controls on HWI systems, and configureUIForZone fetches the strategy and wires the delay picker.
 * Level changes and saved delays both reach zoneChangedUpdate, which updates the builder's
 * assignment for the edited zone and reports to the strategy only when the level or delay differs
 * from the holder's stored values. configureUIForZone must run first, since it sets
 * mTweakingStrat, which zoneChangedUpdate and configureFadeAndDelay use.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.widget.PickerView;
import com.dradalor.lutronhomeplus.R;

public class TweakingSwitchedZoneControlHelper extends SwitchedZoneControlHelper implements TweakingZoneControlHelper {
    private Button delayButton; // delay button
    /**
     * Shown on the button until setProgramming or the picker replaces it, and compared against the
     * holder's delay to decide whether to report.
     */
    private String mDelay = "00:00:00.00"; // stores a default delay

    /**
     * Null until setProgramming; while null, nothing is sent to the strategy.
     */
    private ZonePresetAssignmentHolder mHolder;
    private TextView delayTextView;
    private TweakingStrategy mTweakingStrat;
    /**
     * Read only by configureUIForZone, so it must be set before that call.
     */
    private boolean mShowTitles = true;

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        mHolder = holder;
        DradalorDomainObject obj = holder.getDradalorDO();
        // SWITCHED, MISC_SWITCHED and SWITCHED_FAN zones load values; any other object, or a
        // holder without an assignment, keeps the current level and delay.
        if (obj.getObjectType() == DradalorObjectType.Zone) {
            //populate
            if (((Zone) obj).getUIType() == DradalorConstant.UiTypes.SWITCHED || ((Zone) obj).getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED || ((Zone) obj).getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
                PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
                if (presetAssignmentObj != null) {
                    // Calling the superclass skips zoneChangedUpdate, so loading the stored values
                    // is not reported.
                    super.updateZoneLevel(presetAssignmentObj.getLevel());
                    updateDelay(presetAssignmentObj.getDelay());
                }
            }
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
        delayButton = (Button) view.findViewById(R.id.zonecontrol_delay_button);
        delayTextView = (TextView) view.findViewById(R.id.delay_textview);
        mQuery = CompatibilityManager.queryWhenTweaking();
        // Set here so the inherited switched control behaves in its tweaking mode from init
        // onward.
        isTweaking = true;

        ProcessorSystem system = null;
        try {
            // An unloaded system leaves system null and the delay controls visible.
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
        }

        // On HWI the delay widgets are hidden, but mDelay still takes part in the change check and
        // the copy.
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
        // Only hides the labels; passing true never shows them again.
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
                    // Reads mDelay when clicked, so the picker starts from the latest saved delay.
                    createDelayPickerDialog(mDelay);
                }
            });
        }

    }

    public void configureFadeAndDelay(ZonePresetAssignmentHolder holder) {
        if (zoneLevelText != null) {
            // Needs configureUIForZone to have run and a tweaking button to exist; level text is
            // purple when that button belongs to a time clock, dark cyan otherwise.
            if (mTweakingStrat.getButtonForTweaking().getParent() instanceof TimeClock) {
                zoneLevelText.setTextColor(mView.getResources().getColor(R.color.purple));
            } else {
                zoneLevelText.setTextColor(mView.getResources().getColor(R.color.dark_cyan));
            }
        }
    }

    /**
     * Only stores and displays the delay; reporting is left to zoneChangedUpdate.
     */
    public void updateDelay(String delay) {
        mDelay = delay;
        if (delayButton != null) {
            delayButton.setText(mDelay);
        }
    }

    @Override
    public void updateZoneLevel(int level) {
        super.updateZoneLevel(level);
        // Every level change through this override is checked and possibly reported.
        zoneChangedUpdate();
    }

    private void zoneChangedUpdate() {
        // Reference comparison: the builder's assignment gets the level only when this helper
        // shows the zone being edited.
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
                // The holder's assignment must have a non-null delay. Example: holder level 100
                // and delay "00:00:00.00"; setting level 100 sends nothing, while saving delay
                // "00:00:05.00" sends a copy.
                if ((!z.getDelay().equals(mDelay)) || (z.getLevel() != mZoneLevelValue)) {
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
    }

    public void createDelayPickerDialog(String time) {
        final PickerView pickerView = new PickerView(time, mView.getContext());

        AlertDialog.Builder delay_picker_builder = new AlertDialog.Builder(mView.getContext());
        delay_picker_builder.setView(pickerView.getDelayPickerView());
        delay_picker_builder.setPositiveButton(mView.getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delay is stored first so zoneChangedUpdate compares and copies the
                        // new value.
                        updateDelay(pickerView.getVarTime());
                        zoneChangedUpdate();
                    }
                });

        delay_picker_builder.setNegativeButton(mView.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel leaves mDelay and the button text as they were.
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
        // Call after init, which sets mQuery itself.
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Processor commands go out only while live editing is on in the builder.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }
}
