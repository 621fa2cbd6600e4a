/*
 * Drives a venetian zone's lift, tilt and delay controls on a preset-tweaking screen and reports
 * edits back. setProgramming loads a preset assignment's values through the parent's setters, so
 * loading does not echo changes. User changes to lift or tilt go through the overrides here, which
 * call zoneChangedUpdate. That method writes lift and tilt into the builder's currently edited
 * assignment when its zone is this one, and hands the tweaking strategy a fresh copy of the
 * holder's assignment. init must run before configureUIForZone, and configureUIForZone must run
 * before any change while a holder is set, since it fetches the strategy.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.widget.PickerView;
import com.dradalor.lutronhomeplus.R;

public class TweakingVenetianZoneControlHelper extends VenetianZoneControlHelper implements TweakingZoneControlHelper {

    /**
     * Delay text shown on the button and copied into each reported assignment; the constructor
     * starts it at zero until a holder or the picker supplies one.
     */
    private String mDelay;
    /**
     * Read only in configureUIForZone, so setShowTitles must be called before that to hide the
     * labels.
     */
    private boolean mShowTitles;
    private Button delayButton;
    private TextView delayTextView;
    /**
     * Assignment being edited; while it is null, changes are not sent to the tweaking strategy.
     */
    private ZonePresetAssignmentHolder mHolder;
    private TweakingStrategy mTweakingStrat;

    public TweakingVenetianZoneControlHelper() {

        mDelay = "00:00:00.00";
        mShowTitles = true;
    }

    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {

        // Stored even when the object is not a matching zone, so later changes still report
        // through this holder.
        mHolder = holder;

        final DradalorDomainObject obj = holder.getDradalorDO();
        // Ensure we use correct uidtype for each zone
        if (obj.getObjectType() == DradalorObjectType.Zone
                && (((Zone) obj).getUIType() == DradalorConstant.UiTypes.VENETIAN
                    || ((Zone) obj).getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER)
                ) {

            PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
            // Calls the parent versions directly so that loading saved values does not run
            // zoneChangedUpdate.
            super.updateZoneLevel(presetAssignmentObj.getLevel());
            super.updateVenetianTilt(presetAssignmentObj.getTilt());
            updateDelay(holder.getPresetAssignment().getDelay());
        }
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Proc commands go out only while live editing is on in the builder.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }

    public void init(View view) {

        super.init(view);

        // Replaces the parent's query setting with the tweaking one; setQuery can override it
        // afterwards.
        mQuery = CompatibilityManager.queryWhenTweaking();
        isTweaking = true;

        // Either view may be absent from the layout, which is why later code null-checks both.
        delayButton = (Button) view.findViewById(R.id.zonecontrol_delay_button);
        delayTextView = (TextView) view.findViewById(R.id.delay_textview);
    }

    public void configureUIForZone(Zone zone) {

        if (!mShowTitles) {
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }

        super.configureUIForZone(zone);

        // Must be fetched before any change reaches zoneChangedUpdate with a holder set, because
        // that path calls the strategy.
        mTweakingStrat = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

        if (delayTextView != null) {
            delayTextView.setText(R.string.delay_text);
        }

        if (delayButton != null) {

            delayButton.setTag(zone);
            delayButton.setText(mDelay);
            delayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Reads mDelay at click time, so the picker opens on the latest value, not the
                    // one present at setup.
                    createDelayPickerDialog(mDelay);
                }
            });
        }
    }

    public void updateDelay(String delay) {

        mDelay = delay;
        if (delayButton != null) {

            delayButton.setText(mDelay);
        }
    }

    @Override
    public void updateVenetianTilt(int tilt) {

        super.updateVenetianTilt(tilt);
        // Runs after the parent stores the new tilt, so mVenetianTilt already holds it.
        zoneChangedUpdate();
    }

    @Override
    public void updateZoneLevel(int progress) {

        super.updateZoneLevel(progress);
        zoneChangedUpdate();
    }

    private void zoneChangedUpdate() {

        // "steal" zone update by giving preset assignment the new value
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {

            // Reached only when the builder's editing zone is this same Zone instance; that
            // assignment is changed in place.
            PresetAssignment currentPa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (currentPa != null) {

                currentPa.setLevel(mVenetianLift);
                // A tilt of -1 is skipped here, so the assignment keeps its own tilt.
                if (mVenetianTilt != -1) {

                    currentPa.setTilt(mVenetianTilt);
                }
            }
        }

        if (mHolder != null) {

            // Instead of changing a preset assignment we need to give up a new object
            PresetAssignment z = mHolder.getPresetAssignment();

            if (z != null) {

                // Copies parent, name, target id and number from the holder's assignment, and
                // takes delay, lift and tilt from this helper; tilt is copied as-is, -1 included.
                PresetAssignment dirty = new PresetAssignment(z.getParent(), z.getName());
                dirty.setDelay(mDelay);
                dirty.setTargetIntegrationId(z.getTargetIntegrationId());
                dirty.setLevel(mVenetianLift);
                dirty.setTilt(mVenetianTilt);
                dirty.setNumber(z.getNumber());
                mTweakingStrat.zoneChanged(dirty);
            }
        }
    }

    public void createDelayPickerDialog(final String time) {

        final PickerView pickerView;
        // Built from the given delay text, using the context of the view held by the parent.
        pickerView  = new PickerView(time, mView.getContext());

        AlertDialog.Builder delay_picker_builder;
        delay_picker_builder = new AlertDialog.Builder(mView.getContext());

        delay_picker_builder.setView(pickerView.getDelayPickerView());
        delay_picker_builder.setPositiveButton(mView.getResources().getString(R.string.save),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Updates mDelay and the button first, so zoneChangedUpdate copies the new
                    // delay into the reported assignment.
                    updateDelay(pickerView.getVarTime());
                    zoneChangedUpdate();
                }
            });

        delay_picker_builder.setNegativeButton(mView.getResources().getString(R.string.cancel),
            new DialogInterface.OnClickListener()
            {
                // Cancel leaves mDelay and the button unchanged.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        AlertDialog delay_picker_alert_dialog = delay_picker_builder.create();
        delay_picker_alert_dialog.show();

        delay_picker_alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void setQuery(boolean shouldQuery) {
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }
}
