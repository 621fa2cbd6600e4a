/*
 * Shows and edits the scene number and delay of one zone's preset assignment, with a scene spinner
 * and a delay button that opens a time picker. The cell first takes its values from the
 * assignment, then replaces them with any values the hosting TweakingValueSaver already holds for
 * the same integration id. When a scene is picked or a delay is saved, the values are stored
 * through that saver. A new PresetAssignment built from the zone's assignment, carrying the
 * current scene, fade and delay, is then passed to the tweaking strategy. A static flag keeps a
 * single delay picker open across all cells.
 */
package com.dradalor.lutronhome.tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueSaver;
import com.dradalor.lutronhome.widget.PickerView;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class GrafikEyeSceneTweakingCell extends LinearLayout {
	// creating the instance of strategy
	private final TweakingStrategy mTweakingStrategy = (TweakingStrategy) StrategyStore
			.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);

	// TweakingValueSaver
	private final TweakingValueSaver mDelegate;

	// ui variables
	private final Spinner mSpinner;
	private final Button mDelayButton;
	private final TextView mDelayTextView;
	private final TextView mSceneNumberTextView;

	private final Context mActivityContext;

	// initialize variables for values coming from the unit
	private String mFade = "0:0:0.0";
	private String mDelay = "0:0:0.0";

	// zone type
	private final ZonePresetAssignmentHolder mZone;

	/**
	 * Shared by every cell so only one delay picker can be open at a time; it is cleared on
	 * dismiss and also whenever any cell is constructed.
	 */
	private static boolean sIsPickerDisplayed;

	private int mSelectedScene;

	public GrafikEyeSceneTweakingCell(Context context, int pageNum,
			ZonePresetAssignmentHolder holder) {
		super(context);

		// TweakingValueSaver
		mDelegate = (TweakingValueSaver) context;
		mZone = holder;

		mActivityContext = context;

		LayoutInflater.from(context).inflate(
				R.layout.layout_level_editor_scene_editing, this);

		mSpinner = (Spinner) findViewById(R.id.scene_spinner);
		mDelayButton = (Button) findViewById(R.id.delay_button);
		mDelayTextView = (TextView) findViewById(R.id.delay_value);
		mSceneNumberTextView = (TextView) findViewById(R.id.scene_value);

		setupUI(context);
		sIsPickerDisplayed = false;
	}

	/**
	 * The order below matters: the programmed scene is applied first, then stored tweaks override
	 * it, and only then is the scene label read from the spinner, so the label shows the final
	 * selection.
	 */
	private void setupUI(Context context) {
		// set up adapter for spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.scene_collection, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new SceneSelectedListener());

		// set up area and device name
		TextView deviceName = (TextView) findViewById(R.id.device_name);
		DradalorDomainObject obj = mZone.getDradalorDO();
		TextView areaName = (TextView) findViewById(R.id.area_name);

		// Hide area name if current area is not whole home.
		if (!LevelEditingManager.getInstance().getCurrentArea().isWholeHome())
			areaName.setVisibility(View.INVISIBLE);
		else {
			// Only the whole-home view shows an area name, taken from the grandparent of the
			// zone's domain object.
			String areaNameStr = obj.getParent().getParent().getName();
			areaName.setText(areaNameStr);
		}

		setValueOnView(mZone, null);
		configureFadeAndDelay(mZone);
		setValueForTweakingCell(mZone);

		if (obj.getObjectType() == DradalorObjectType.Device) {
			deviceName.setText(obj.getParent().getName());
			mSceneNumberTextView.setText((String) mSpinner.getSelectedItem());
		}
	}

	/**
	 * The spinner position is used directly as the scene number, so a programmed scene 3 selects
	 * the entry at index 3.
	 */
	private void setValueOnView(ZonePresetAssignmentHolder holder,
			DeviceFamily deviceFamily) {
		PresetAssignment programmedPresetAssignment = holder.getPresetAssignment();

		setValueToSpinner(programmedPresetAssignment.getNumber());
	}

	/**
	 * Only Device objects show the delay controls and take fade and delay from the preset
	 * assignment; other types keep the "0:0:0.0" defaults. The click listener is attached in
	 * either case.
	 */
	private void configureFadeAndDelay(ZonePresetAssignmentHolder holder) {
		DradalorDomainObject obj = holder.getDradalorDO();

		if (obj.getObjectType() == DradalorObjectType.Device) {
			PresetAssignment _presetAssignmentObj = holder.getPresetAssignment();
			mDelayButton.setVisibility(VISIBLE);
			mDelayTextView.setVisibility(VISIBLE);
			mDelayButton.setTextSize(15);// set text size for delay button
			mDelayButton.setText(_presetAssignmentObj.getDelay());
			mFade = _presetAssignmentObj.getFade();
			mDelay = _presetAssignmentObj.getDelay();
		}

		mDelayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String delayTime = mDelayButton.getText().toString();
				createDelayPickerDialog(delayTime);
			}
		});
	}

	private void createDelayPickerDialog(String time) {
		// If another cell's picker is already showing, the click does nothing.
		if (!sIsPickerDisplayed) {
			sIsPickerDisplayed = true;

			final PickerView pickerView = new PickerView(time,
					mActivityContext);
			AlertDialog.Builder delayPickerBuilder = new AlertDialog.Builder(
					mActivityContext);
			delayPickerBuilder.setView(pickerView.getDelayPickerView());
			delayPickerBuilder.setPositiveButton(
					mActivityContext.getString(R.string.save),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							mDelayButton.setText(pickerView
									.getVarTime());
							mDelay = pickerView.getVarTime();

							// Values are stored and the strategy notified only when the zone has
							// an assignment; the new delay is sent with the unchanged fade and the
							// current scene.
							PresetAssignment pa = mZone.getPresetAssignment();
							if (pa != null) {
								storeTweakingValues(mSelectedScene, mFade, mDelay);
								PresetAssignment pa1 = new PresetAssignment(pa,
										pa.getParent());
								pa1.setDelay(mDelay);
								pa1.setFade(mFade);
								pa1.setNumber(mSelectedScene);
								mTweakingStrategy.zoneChanged(pa1);
							}
						}
					});
			delayPickerBuilder.setNegativeButton(
					mActivityContext.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// nothing to cancel
						}
					});
			AlertDialog delay_picker_alert_dialog = delayPickerBuilder.create();
			delay_picker_alert_dialog.show();

			// Dismiss follows save, cancel and back press alike, so the flag is cleared whichever
			// way the dialog closes.
			delay_picker_alert_dialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							sIsPickerDisplayed = false;
						}
					});
		}
	}

	/**
	 * The spinner reports its starting selection once after layout, so the first callback is
	 * skipped; otherwise opening the cell would send the programmed scene back out as if the user
	 * had chosen it.
	 */
	private class SceneSelectedListener implements
			AdapterView.OnItemSelectedListener {
		boolean initialSelection = true;

		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			if (initialSelection) {
				initialSelection = false;
			} else {
				// The selected position is the scene number, the same mapping setValueToSpinner
				// uses.
				mSelectedScene = parent.getSelectedItemPosition();
				mSceneNumberTextView
						.setText((CharSequence) mSpinner.getItemAtPosition(pos));

				PresetAssignment pa = mZone.getPresetAssignment();
				if (pa != null) {
					PresetAssignment pa1 = new PresetAssignment(pa,
							pa.getParent());
					pa1.setNumber(mSelectedScene);
					pa1.setDelay(mDelay);
					pa1.setFade(mFade);

					// The scene is sent to the assignment's target integration id right away,
					// before the values are stored and the strategy is notified.
					KeypadControlHelper.setGrafikEyeScene(pa1.getTargetIntegrationId(), mSelectedScene);

					storeTweakingValues(mSelectedScene, mFade, mDelay);

					mTweakingStrategy.zoneChanged(pa1);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Keeps mSelectedScene in step with the spinner, so a delay saved before any spinner change
	 * still carries the programmed or stored scene.
	 */
	private void setValueToSpinner(int sceneNumber) {
		mSpinner.setSelection(sceneNumber);
		mSelectedScene = sceneNumber;
	}

	private void storeTweakingValues(int sceneNumber, String fadeString, String delayString) {
		TweakingValueHolder tempHolder = new TweakingValueHolder();
		tempHolder.setSceneNumber(sceneNumber);
		tempHolder.setFade(fadeString);
		tempHolder.setDelay(delayString);
		tempHolder.setIntegrationID(mZone.getDOIntegrationId());
		DradalorDomainObject obj = mZone.getDradalorDO();

		// The object type is set to 0 only for Device objects; for other types the holder keeps
		// whatever value it starts with.
		if (obj.getObjectType() == DradalorObjectType.Device) {
			tempHolder.setObjectType(0);
		}
		mDelegate.updateControlState(tempHolder);
	}

	/**
	 * Linear search that returns the first holder with a matching integration id, or null when
	 * none matches.
	 */
	private TweakingValueHolder getTweakingValueHolderForIntegrationId(int id,
			ArrayList<TweakingValueHolder> holderCollection) {
		TweakingValueHolder tempHolder = null;
		for (TweakingValueHolder holder : holderCollection) {
			if (id == holder.getIntegrationId()) {
				tempHolder = holder;
				break;
			}
		}
		return tempHolder;
	}

	/**
	 * Restores values the saver already holds for this zone. With no stored values it returns at
	 * once. A match replaces the scene and the delay, while the fade keeps the value set by
	 * configureFadeAndDelay.
	 */
	private void setValueForTweakingCell(ZonePresetAssignmentHolder holder) {
		ArrayList<TweakingValueHolder> tempValues = mDelegate.getControlValues();

		if (tempValues == null || tempValues.size() == 0)
			return;
		int id = holder.getDOIntegrationId();
		TweakingValueHolder newValueHolder = getTweakingValueHolderForIntegrationId(
				id, tempValues);
		if (newValueHolder != null) {
			setValueToSpinner(newValueHolder.getSceneNumber());
			mDelayButton.setText(newValueHolder.getDelay());
			mDelay = newValueHolder.getDelay();
		}
	}
}
