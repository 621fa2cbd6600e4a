/*
 * Extends the dimmed zone slider with fade and delay values for editing a preset assignment.
 * setProgramming loads level, fade and delay from a holder without reporting them. After that,
 * each level change and each saved fade or delay picker goes through zoneChangedUpdate. That
 * method writes the level into the builder's currently edited assignment and sends a rebuilt
 * assignment to the tweaking strategy when the values differ from the holder's. init must run
 * before configureUIForZone, which fetches the strategy that zoneChangedUpdate uses; on HWI
 * systems the fade and delay controls are hidden.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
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

public class TweakingDimmedZoneControlHelper extends DimmedZoneControlHelper implements TweakingZoneControlHelper {
    /**
     * Fade and delay are kept as display strings, compared with the assignment's values by equals
     * and shown on the buttons unchanged; both start as zero times.
     */
    private String mFade = "00:00:00.00";
    private String mDelay = "00:00:00.00";
    /**
     * Set through setShowTitles; it only has an effect if set before configureUIForZone.
     */
    private boolean mShowTitles = true;

    private Button fadeButton, delayButton;
    private TextView fadeTextView, delayTextView;
    private TweakingStrategy mTweakingStrat;

    /**
     * Holder from setProgramming; while it is null, zoneChangedUpdate sends nothing to the
     * strategy.
     */
    private ZonePresetAssignmentHolder mHolder;

    public TweakingDimmedZoneControlHelper() {
        super();
    }

    /**
     * Only a Zone of DIMMED UI type is loaded. The level goes through super.updateZoneLevel rather
     * than this class's override, so loading stored values does not trigger zoneChangedUpdate and
     * report them as a change. A holder without a preset assignment is still stored but leaves the
     * current values in place.
     */
    @Override
    public void setProgramming(ZonePresetAssignmentHolder h) {
        mHolder = h;

        DradalorDomainObject obj = h.getDradalorDO();
        if(obj.getObjectType() == DradalorObjectType.Zone && ((Zone) obj).getUIType() == DradalorConstant.UiTypes.DIMMED) {

            PresetAssignment po = h.getPresetAssignment();
            if(po != null) {
                super.updateZoneLevel(po.getLevel());
                updateFade(po.getFade());
                updateDelay(po.getDelay());
            }
        }
    }

    /**
     * Every level change through this method is followed by zoneChangedUpdate, after the base
     * class has updated mZoneLevelValue.
     */
    @Override
    public void updateZoneLevel(int zoneOutput) {
        super.updateZoneLevel(zoneOutput);
        zoneChangedUpdate();
    }

    /**
     * The value is stored even when the button is not bound yet; configureUIForZone later shows
     * the stored value.
     */
    public void updateFade(String f) {
        mFade = f;
        if(fadeButton != null) {
            fadeButton.setText(mFade);
        }
    }

    public void updateDelay(String d) {
        mDelay = d;
        if(delayButton != null) {
            delayButton.setText(mDelay);
        }
    }

    /**
     * Colours the level text and the slider purple when the button being tweaked belongs to a
     * TimeClock, and dark cyan otherwise. It needs mTweakingStrat from configureUIForZone and the
     * views from init.
     */
    public void configureFadeAndDelay(ZonePresetAssignmentHolder holder) {
        if ((mTweakingStrat.getButtonForTweaking().getParent() instanceof TimeClock)) {
            int purple = mView.getResources().getColor(R.color.purple);
            zoneLevelText.setTextColor(purple);
            zoneLevel.setColors(null, mView.getResources().getColor(R.color.grey), purple);
        } else {
            zoneLevelText.setTextColor(mView.getResources().getColor(R.color.dark_cyan));
            zoneLevel.setColors(null, mView.getResources().getColor(R.color.grey), mView.getResources().getColor(R.color.dark_cyan));
        }
    }

    @Override
    public void init(View v) {
        super.init(v);
        // The starting query mode comes from CompatibilityManager; a later setQuery call overrides
        // it, but one made before init is replaced here.
        mQuery = CompatibilityManager.queryWhenTweaking();
        //setup fade and delay
        isTweaking = true;

        fadeButton = (Button) v.findViewById(R.id.zonecontrol_fade_button);
        delayButton = (Button) v.findViewById(R.id.zonecontrol_delay_button);
        fadeTextView = (TextView) v.findViewById(R.id.fade_textview);
        delayTextView = (TextView) v.findViewById(R.id.delay_textview);

        // If the system is not loaded, the exception is ignored and sys stays null, so the fade
        // and delay controls remain visible.
        ProcessorSystem sys = null;
        try{
            sys = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException e){}
        if(sys != null && sys.getSystemType() == SystemType.HWI){
            // Each control is null-checked, so a layout without some of these views still works.
            if(fadeButton != null) {
                fadeButton.setVisibility(View.GONE);
            }
            if(delayButton != null) {
                delayButton.setVisibility(View.GONE);
            }

            if(fadeTextView != null){
                fadeTextView.setVisibility(View.GONE);
            }

            if(delayTextView != null){
                delayTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // Labels are hidden before super.configureUIForZone runs.
        if(!mShowTitles) {
            zoneLabel.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
        }

        super.configureUIForZone(zone);

        // The strategy is looked up on every configure call; zoneChangedUpdate and
        // configureFadeAndDelay depend on it being set here.
        mTweakingStrat = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

        if(fadeTextView != null) {
            fadeTextView.setText(R.string.fade_text);
        }

        if(delayTextView != null) {
            delayTextView.setText(R.string.delay_text);
        }

        if(fadeButton != null) {
            // The tag carries the zone. A click opens the picker seeded with mFade as it is at
            // click time, not at setup.
            fadeButton.setTag(zone);
            fadeButton.setText(mFade);
            fadeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createFadePickerDialog(mFade);
                }
            });
        }

        if(delayButton != null) {
            delayButton.setTag(zone);
            delayButton.setText(mDelay);
            delayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createDelayPickerDialog(mDelay);
                }
            });
        }
    }

    /**
     * Example: the holder's assignment is at level 50 with matching fade and delay, and the slider
     * moves to 75. The builder's assignment gets 75 if this zone is being edited. A new
     * PresetAssignment with the holder's parent, name, target id and number, plus level 75 and the
     * current fade and delay, goes to zoneChanged. If level, fade and delay all match, nothing is
     * sent, and the holder's own assignment is never modified here.
     */
    private void zoneChangedUpdate() {
        // Reference comparison: the builder's assignment is updated only when it is editing this
        // exact zone object.
        if(BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
            PresetAssignment currentPa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if(currentPa != null){
                currentPa.setLevel(mZoneLevelValue);
            }
        }

        if(mHolder != null) {
            PresetAssignment z = mHolder.getPresetAssignment();
            if(z != null && (
                    z.getLevel().intValue() != mZoneLevelValue ||
                    !z.getFade().equals(mFade) ||
                    !z.getDelay().equals(mDelay))) {
                PresetAssignment dirty = new PresetAssignment(z.getParent(), z.getName());
                dirty.setDelay(mDelay);
                dirty.setFade(mFade);
                dirty.setTargetIntegrationId(z.getTargetIntegrationId());
                dirty.setLevel(mZoneLevelValue);
                dirty.setNumber(z.getNumber());
                mTweakingStrat.zoneChanged(dirty);
            }
        }
    }

    /**
     * Opens a delay picker seeded with the given time. Save applies the value and reports it only
     * when it differs from mDelay; cancel and dismiss do nothing.
     */
    public void createDelayPickerDialog(String delaytime){

        final PickerView pickerView = new PickerView(delaytime, mView.getContext());
        final AlertDialog.Builder delay_picker_builder = new AlertDialog.Builder(mView.getContext());
        delay_picker_builder.setView(pickerView.getDelayPickerView());

        delay_picker_builder.setPositiveButton(
                mView.getResources()
                    .getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(!pickerView.getVarTime().equals(mDelay)){

                            updateDelay(pickerView.getVarTime());
                            zoneChangedUpdate();
                        }
                    }
                });

        delay_picker_builder.setNegativeButton(
                mView.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog delay_picker_alert_dialog = delay_picker_builder.create();
        delay_picker_alert_dialog.show();
        delay_picker_alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
    }

    /**
     * Same flow as the delay dialog, using the fade picker view and comparing against mFade.
     */
    public void createFadePickerDialog(String fadeTime) {

        final PickerView pickerView = new PickerView(fadeTime, mView.getContext());
        final AlertDialog.Builder fadePickerBuilder = new AlertDialog.Builder(mView.getContext());
        fadePickerBuilder.setView(pickerView.getFadePickerView());

        fadePickerBuilder.setPositiveButton(
                mView.getResources()
                .getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(!pickerView.getVarTime().equals(mFade)){

                            updateFade(pickerView.getVarTime());
                            zoneChangedUpdate();
                        }
                    }
                });

        fadePickerBuilder.setNegativeButton(
                mView.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog fade_picker_alert_dialog = fadePickerBuilder.create();
        fade_picker_alert_dialog.show();
        fade_picker_alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Replaces the value that init took from CompatibilityManager.
     */
    @Override
    public void setQuery(boolean shouldQuery) {
        mQuery = shouldQuery;
    }

    @Override
    public void setShowTitles(boolean shouldShowTitles) {
        mShowTitles = shouldShowTitles;
    }

    /**
     * Depends only on the builder's live-editing flag, not on anything in this helper.
     */
    @Override
    public boolean shouldSendProcCommands() {
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }
}
