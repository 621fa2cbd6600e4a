/*
 * Shows one device's name, its area and a scene spinner, and sends a scene the user picks to that
 * device. setValueOnView fills the view from a ZonePresetAssignmentHolder and stores its
 * PresetAssignment as the view's tag. SceneSelectedListener later reads that tag, builds a
 * PresetAssignment carrying the new scene number, calls KeypadControlHelper.setGrafikEyeScene and
 * hands the result to the tweaking strategy. setValueOnView must therefore run before the user can
 * pick a scene. The spinner position is used directly as the scene number.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

/**
 * layout_device_level_editor for dradalor Plus
 */
public class DeviceLevelEditingView extends LinearLayout {
    /**
     * Fetched once from StrategyStore; the cast throws ClassCastException at construction if the
     * TWEAKING_CONTROL entry is not a TweakingStrategy.
     */
    private final TweakingStrategy mTweakingStrategy;
	/**
	 * Holds the last scene the user chose. It stays 0 until the first handled selection, and
	 * setValueToSpinner never changes it.
	 */
	private int mSelectedScene;
	private Spinner mSpinner;
	
	public DeviceLevelEditingView(Context c) {
		super (c);
        mTweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
		initUI(c);		
	}
	


    private void initUI(Context c) {
		LayoutInflater.from(c).inflate(R.layout.layout_device_level_editor, this);
		
		mSpinner = (Spinner) findViewById(R.id.scene_spinner);
		
			// Entries come from the scene_collection array, and the entry at index i is treated as
			// scene number i.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					c, R.array.scene_collection, android.R.layout.simple_spinner_item);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			mSpinner.setAdapter(adapter);		

		mSpinner.setOnItemSelectedListener(new SceneSelectedListener());
		
	}

	
	public Integer getSelectedScene () {
        return mSelectedScene;
    } 
	
	public void setValueToSpinner (int scene) {      
        // The scene number is used as a spinner position, so it has to fall within the
        // scene_collection array.
        mSpinner.setSelection(scene);
    } 
	
	private class SceneSelectedListener implements Spinner.OnItemSelectedListener {
		boolean initialSelection = true;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (initialSelection) {
				// We see this callback immediately when we set the value programmatically
				// When the user actually moves the spinner, we get this again
				initialSelection = false;
			}
			else {
				// Every callback after the first is handled as a choice and sent out, whatever
				// triggered it.
				mSelectedScene =  parent.getSelectedItemPosition();
				
				PresetAssignment presetAssignmentObj = (PresetAssignment)getTag();				
				// The tag must have been set by setValueOnView. The number is set on the new
				// object built from the tag and its parent, not on the tag itself, and is then
				// sent using the target integration id.
				PresetAssignment programming = new PresetAssignment(presetAssignmentObj,presetAssignmentObj.getParent());
				
				programming.setNumber(mSelectedScene);
				
				KeypadControlHelper.setGrafikEyeScene(programming.getTargetIntegrationId(), mSelectedScene);
	            //Send to programming tweaking strategy
                mTweakingStrategy.zoneChanged(programming);
			}
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
				
		}
	
	}

	
	public void setValueOnView(ZonePresetAssignmentHolder zoneProgramming, DeviceFamily df) {
		
		setId(zoneProgramming.getPresetAssignment().getTargetIntegrationId());

		setTag(zoneProgramming.getPresetAssignment());
		
		TextView zone_name = (TextView)findViewById(R.id.device_name);
		TextView area_name = (TextView)findViewById(R.id.area_name);

		zone_name.setText(zoneProgramming.getDradalorDO().getName());
			
		// The area name comes from the domain object's grandparent. When that is null, the area
		// label keeps whatever text the layout gave it.
		DradalorDomainObject pDradalorDomainObject = zoneProgramming.getDradalorDO().getParent();
		
		pDradalorDomainObject=pDradalorDomainObject.getParent();
		
		if(pDradalorDomainObject!=null)
		area_name.setText(pDradalorDomainObject.getName());
		
		PresetAssignment programmedPresetAssignment = zoneProgramming.getPresetAssignment();
		setValueToSpinner(programmedPresetAssignment.getNumber());		
	
	}

}
