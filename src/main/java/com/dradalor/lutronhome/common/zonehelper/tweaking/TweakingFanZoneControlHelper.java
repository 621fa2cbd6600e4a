/*
 * Adapts the fan zone control for tweaking a preset assignment and adds a delay setting edited
 * through a dialog. setProgramming loads a fan zone's stored level and delay, and init switches
 * the inherited control into tweaking mode. configureUIForZone fetches the tweaking strategy and
 * wires the delay button. Each level change through this class's override, and each saved delay,
 * runs zoneChangedUpdate. That call writes the level into the BuilderManager's currently edited
 * assignment when its zone matches, and sends a copy of the holder's assignment carrying the
 * current level and delay to the tweaking strategy.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.widget.PickerView;
import com.dradalor.lutronhomeplus.R;

public class TweakingFanZoneControlHelper extends FanZoneControlHelper implements TweakingZoneControlHelper {
	private Button 	mDelayButton;
	private TextView 	mDelayTextView;
	
	private TweakingStrategy mTweakingStrat;
	private ZonePresetAssignmentHolder mHolder;

	/**
	 * Zero delay in the same "HH:MM:SS.hh" form, used until a stored or picked delay replaces it.
	 */
	private String 		mDelay = "00:00:00.00";
	private boolean 	mShowTitles = true;
	
    @Override
    public void setProgramming(ZonePresetAssignmentHolder holder) {  
        
    	mHolder = holder;

        DradalorDomainObject dradalorDO = holder.getDradalorDO();
        // Non-zone objects and zones whose UI type is not fan leave the level and delay untouched.
        if(dradalorDO.getObjectType() == DradalorObjectType.Zone){
        	// Make sure user is actually selecting a fan zone
        	Zone zone = (Zone) dradalorDO;
			if(zone.getUIType() != DradalorConstant.UiTypes.FAN){
				return;
			}
            PresetAssignment presetAssignmentObj = holder.getPresetAssignment();
    		// Calls the parent directly rather than this class's override, so loading stored
    		// values does not trigger zoneChangedUpdate.
    		super.updateZoneLevel(presetAssignmentObj.getLevel());
    		
            // A null stored delay keeps the previous delay.
            if (presetAssignmentObj.getDelay() != null) {
                mDelay = presetAssignmentObj.getDelay();
            }
        }
    }
    
	@Override
    public void updateZoneLevel(int zoneLevelValue) {
		// Each level change is passed on to the assignments after the parent has handled it.
		super.updateZoneLevel(zoneLevelValue);
		zoneChangedUpdate();
	}
    
    @Override
	public void init(View view) {
		super.init(view);
		// Set after the parent's init has run; setQuery can change the query flag later.
		mQuery = CompatibilityManager.queryWhenTweaking();
		isTweaking = true;
		
		// The Delay onClick with changing of text is handled in this class, so override:
		mDelayButton = (Button) view.findViewById(R.id.zonecontrol_delay_button);
		mDelayTextView = (TextView) view.findViewById(R.id.delay_textview);
		
		mSpeedSpinner = (Spinner) view.findViewById(R.id.fan_zonecontrol_selector);
	}
    
    private void updateDelay(String newDelay) {
    	mDelay = newDelay;
        if (mDelayButton != null) {
			mDelayButton.setText(mDelay);
        }
    }
    private void zoneChangedUpdate() {
        // Compared by reference, so only the BuilderManager's currently edited zone gets its
        // assignment's level updated.
        if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
            PresetAssignment currentPa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            if (currentPa != null) {
                currentPa.setLevel(mZoneLevelValue);
            }
        }
        
        if (mHolder != null) {
           	PresetAssignment presetAssignment = mHolder.getPresetAssignment();
           	if (presetAssignment != null) {

           		// Send a copy so the Preset Assignment itself stays unchanged
           		int num = presetAssignment.getNumber();
           		// The copy carries parent, name, number, target id, level and delay, and only it
           		// reaches the strategy.
           		PresetAssignment dirty = new PresetAssignment(presetAssignment.getParent(), presetAssignment.getName());
           		dirty.setDelay(mDelay);
        		dirty.setTargetIntegrationId(presetAssignment.getTargetIntegrationId());
           		dirty.setNumber(num);
           		dirty.setLevel(mZoneLevelValue);
           		mTweakingStrat.zoneChanged(dirty);
           	}
        }
    }
    
	@Override
	public void configureUIForZone(Zone zone) {
		
		// Labels are hidden before the parent configures the zone; setShowTitles must come before
		// this call.
		if (!mShowTitles) {
			zoneLabel.setVisibility(View.GONE);
			roomLabel.setVisibility(View.GONE);
		}
		
		super.configureUIForZone(zone);
		
		// Fetched here, so zoneChangedUpdate needs configureUIForZone to have run before any
		// holder assignment is pushed.
		mTweakingStrat = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
		
        if (mDelayTextView != null) {
        	mDelayTextView.setText(R.string.delay_text);
        }

        if (mDelayButton != null) {
        	mDelayButton.setTag(zone);
			mDelayButton.setText(mDelay);
			mDelayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// The picker starts from the current delay; Save stores its time and pushes
					// it, while Cancel leaves everything unchanged.
					final PickerView  pickerView=new PickerView(mDelay,v.getContext());
					AlertDialog.Builder delay_picker_builder = new AlertDialog.Builder(v.getContext());
					delay_picker_builder.setView(pickerView.getDelayPickerView());

					delay_picker_builder.setPositiveButton(v.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateDelay(pickerView.getVarTime());
							zoneChangedUpdate();
						}
					});
					delay_picker_builder.setNegativeButton(v.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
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
			});
        } // end delay button if block
    }

    @Override
    public void setQuery(boolean shouldQuery) {
    	mQuery = shouldQuery;
    }
    
	@Override
	public void setShowTitles(boolean shouldShowTitles) {
    	mShowTitles = shouldShowTitles;
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Commands go out only while live editing is on in the BuilderManager.
        return BuilderManager.getInstance().isLiveEditingEnabled();
    }
}
