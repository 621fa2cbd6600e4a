/*
 * Collects the preset assignments changed during a level-editing session and, on save, turns each
 * one into a "#TWEAK," command sent through TelnetManager from a background task. A startTweaking
 * overload for a button or a timeclock event stores that object's parent integration id, number
 * and kind in a ParentObjectHolder and starts an empty dirty-zone map. zoneChanged fills that map,
 * and save runs TweakingAsyncTask, which sends one command per entry and stops at the first error.
 * The outcome goes either to an alert dialog or to the LevelEditingCompleteListener given to
 * configureDelegate. All session state lives in fields of the one shared instance, so a new
 * startTweaking replaces the previous session.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.LevelEditorResultHolder;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorIntegrationObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Arrays;

public class QSTweakingStrategy implements TweakingStrategy {

	/**
	 * Middle parts of the command, placed after an integration id and followed by comma-separated
	 * fields. In this class ",1,..." forms serve keypad tweaking, ",2,..." forms serve timeclock
	 * tweaking, and ",4,..." forms serve scenes whose parent is a shade group or area.
	 */
	private static final String ZONE_LEVEL_EDITING_COMMAND_CONST_PART = ",1,1,";
	private static final String TIMECLOCK_LEVEL_EDITING_COMMAND_CONST_PART = ",2,1,";
	private static final String VENETIAN_EDITING_COMMAND_CONST_PART = ",1,10,";
	private static final String TIMECLOCK_VENETIAN_EDITING_COMMAND_CONST_PART = ",2,10,";
	private static final String KEYPAD_DEVICE_SCENE_TWEAKING_COMMAND = ",1,2,";
	private static final String TIMECLOCK_DEVICE_SCENE_TWEAKING_COMMAND = ",2,2,";
	private static final String KEYPAD_TWEAK_BUTTON_AFFECTED_SCENE = ",1,17,";
	private static final String TWEAK_TIMECLOCK_AFFECTED_SCENE = ",2,17,";
	private static final String TWEAK_SCENE_LEVEL = ",4,1,";
	private static final String TWEAK_SCENE_VENETIAN_LEVELS = ",4,10,";
	
	/**
	 * Field orders appended after the middle part. Each entry writes one value plus a comma in the
	 * loop of createAndSendTweakingCommand.
	 */
	private static final CommandComponentType PAIdLevelFadeDelay[] = {
		    CommandComponentType.PresetAssignmentID, CommandComponentType.Level,
		    CommandComponentType.Fade, CommandComponentType.Delay
		};
	private static final CommandComponentType PAIdLevelTiltDelay[] = {
		    CommandComponentType.PresetAssignmentID, CommandComponentType.Level,
		    CommandComponentType.Tilt, CommandComponentType.Delay
		};
	private static final CommandComponentType PAIdLevelDelay[] = {
		    CommandComponentType.PresetAssignmentID, CommandComponentType.Level,
		    CommandComponentType.Delay
		};
	
	private enum TweakingType {
		TimeclockTweaking,
		KeypadTweaking
	}
	private enum CommandComponentType {
		Level,
		Tilt,
		Fade,
		Delay,
		PresetAssignmentID,
		PresetAssignmentNumber,
		SceneObjectID,
		PressActionIndex,
		ButtonComponentID
	}
	
	/**
	 * Keyed by target integration id, so a zone changed twice keeps only its latest
	 * PresetAssignment. It is null before the first startTweaking and after a non-demo
	 * stopTweaking, and zoneChanged then drops changes.
	 */
	private DradalorSparseArray<PresetAssignment> mDirtyZones;
	/**
	 * Set only by configureDelegate and called without a null check in demo-mode save and in
	 * onPostExecute, so configureDelegate must run before save.
	 */
	private LevelEditingCompleteListener mDelagate;
	private Context mContext;
	/**
	 * Read by createAndSendTweakingCommand for the integration id, number and tweaking kind, so
	 * startTweaking must run before any save.
	 */
	private ParentObjectHolder mInfoHolder;

	public static class SingletonHolder {
		private static final QSTweakingStrategy INSTANCE = new QSTweakingStrategy();
	}
	private QSTweakingStrategy() {
		//Required for singleton
	}
	public static QSTweakingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void startTweaking(Button button, Context c) {
		mContext = c;
		// Each start discards unsaved changes from an earlier session.
		mDirtyZones = new DradalorSparseArray<PresetAssignment>();
		mInfoHolder = new ParentObjectHolder(button);
	}

	@Override
	public void startTweaking(TimeClockEvent tce, Context c) {
		mContext = c;
		mDirtyZones = new DradalorSparseArray<PresetAssignment>();
		mInfoHolder = new ParentObjectHolder(tce);
	}

	@Override
	public void configureDelegate(Activity levelEditorActivity) {
		mDelagate = (LevelEditingCompleteListener)levelEditorActivity;
		mContext = levelEditorActivity;
	}

	@Override
	public Button getButtonForTweaking() {
		// This strategy never exposes a button; callers get null.
		return null;
	}

	@Override
	public void zoneChanged(PresetAssignment pa) {
		// In demo mode changes are not recorded, since save sends nothing then.
		if(!GUIManager.getInstance().isDemoMode() && mDirtyZones != null ) {
			mDirtyZones.put(pa.getTargetIntegrationId(), pa);
		}
	}

	@Override
	public void save() {
		// Outside demo mode completion is reported later by the task; in demo mode the delegate is
		// told at once that no interim XML download is needed.
		if(!GUIManager.getInstance().isDemoMode()) {
			//Send the tweak commands in the background
			TweakingAsyncTask asyncTask = new TweakingAsyncTask();
			asyncTask.execute();
		}else{
			// we need to call the completion handler
			mDelagate.onExecutionCompleted(false);
		}
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void stopTweaking() {
		// In demo mode the session state is kept, because it was never filled.
		if(!GUIManager.getInstance().isDemoMode()) {
			mDirtyZones = null;
			mInfoHolder = null;
		}
	}
	/**
	 * Pairs the send result with the assignment so the task can pass it to updatePAs on success.
	 */
	private LevelEditorResultHolder createAndSendTweakingCommandForResultHolder(PresetAssignment selectedPA,int type){
		LevelEditorResultHolder editingResult = new LevelEditorResultHolder();
		int error_type = createAndSendTweakingCommand(selectedPA, type);
		editingResult.setError_type(error_type);
		editingResult.setNewPresetAssignment(selectedPA);
		return editingResult;
	}

	/**
	 * Returns the code from sendTweakCommandWithSafeCheck. Device commands are built directly;
	 * every other case first lists the fields in commandComponents and then appends their values.
	 */
	public int createAndSendTweakingCommand(PresetAssignment selectedPA,int type) {
		int error_type = 0;
		StringBuilder buf = new StringBuilder();
		Scene selectedScene = null;
		Preset presetObject = (Preset)selectedPA.getParent();
		DradalorDomainObject presetParent = presetObject.getParent();
		buf.append("#TWEAK,");
		ArrayList<CommandComponentType> commandComponents = new ArrayList<CommandComponentType>();
		EditObjectType editObjectType = (mInfoHolder.getType() == TweakingType.TimeclockTweaking)? EditObjectType.Timeclock: EditObjectType.Keypad;
		//Depending on where the PA resides, we need to have different commands
		//Build the QS Edit Level command to be sent
		if(type==DradalorConstant.DEVICE_COMMAND){
			// Example: keypad id 5, button 3, device 12, assignment number 2, delay 0 gives
			// "#TWEAK,5,1,2,3,0,12,2,0"; a timeclock uses ",2,2," and drops the ",0" after the
			// event number.
			buf.append(mInfoHolder.getIntegrationId())
			.append(mInfoHolder.getType() == TweakingType.TimeclockTweaking ? TIMECLOCK_DEVICE_SCENE_TWEAKING_COMMAND : KEYPAD_DEVICE_SCENE_TWEAKING_COMMAND)
			.append(mInfoHolder.getNumber())
			.append(mInfoHolder.getType() == TweakingType.TimeclockTweaking ? "," : ",0,")
			.append(selectedPA.getDevice().getIntegrationId())
			.append(",")
			.append(selectedPA.getNumber())
			.append(",")
			.append(selectedPA.getDelay());

			error_type = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(buf.toString(), editObjectType);
		}
		else{
			// A scene assignment starts its field list with the scene number. The shade group or
			// area id then begins the command, with tilt included only for zones that have both
			// lift and tilt.
			if(presetParent.getObjectType() == DradalorObjectType.Scene){
				// set up the basic information
				commandComponents.add(CommandComponentType.SceneObjectID);
				selectedScene = (Scene)presetObject.getParent();

				// if the scene belongs to a shade group or an area, its integration ID starts the command
				DradalorDomainObject sceneParent = selectedScene.getParent(); 
				if(sceneParent.getObjectType() == DradalorObjectType.ShadeGroup || sceneParent.getObjectType() == DradalorObjectType.Area){
					buf.append(((DradalorIntegrationObject) sceneParent).getIntegrationId());
					if(LevelEditingManager.getInstance().getIfZoneHasLiftAndTilt(selectedPA.getTargetIntegrationId()) ){
						buf.append(TWEAK_SCENE_VENETIAN_LEVELS);
						commandComponents.addAll(Arrays.asList(PAIdLevelTiltDelay));
					}else{
						buf.append(TWEAK_SCENE_LEVEL);
						commandComponents.addAll(Arrays.asList(PAIdLevelDelay));
					}
				}
			}else{
				// just append our ID for regular tweaking of a keypad or timeclock event
				buf.append(mInfoHolder.getIntegrationId());
				// An assignment with a number tweaks the scene a button or event triggers. The
				// keypad form adds a press-action index before the assignment fields; the
				// timeclock form does not.
				if(selectedPA.getNumber() != null )
				{
					if(mInfoHolder.getType() == TweakingType.TimeclockTweaking){
						buf.append(TWEAK_TIMECLOCK_AFFECTED_SCENE);
						commandComponents.addAll(
								Arrays.asList(CommandComponentType.ButtonComponentID, 
										CommandComponentType.PresetAssignmentID, 
										CommandComponentType.PresetAssignmentNumber));
					}else{
						buf.append(KEYPAD_TWEAK_BUTTON_AFFECTED_SCENE);
						commandComponents.addAll(
								Arrays.asList(CommandComponentType.ButtonComponentID, 
											CommandComponentType.PressActionIndex, 
											CommandComponentType.PresetAssignmentID, 
											CommandComponentType.PresetAssignmentNumber));
					}
				}else{
					commandComponents.add(CommandComponentType.ButtonComponentID);
					// Without a tilt value the command carries level and fade; with one it carries
					// level and tilt and no fade. Keypads again add press-action index 0 after the
					// button number.
					if(selectedPA.getTilt() == null) {
						if(mInfoHolder.getType() == TweakingType.TimeclockTweaking){
							buf.append(TIMECLOCK_LEVEL_EDITING_COMMAND_CONST_PART);
						}else{
							buf.append(ZONE_LEVEL_EDITING_COMMAND_CONST_PART);
							commandComponents.add(CommandComponentType.PressActionIndex);
						}
						commandComponents.addAll(Arrays.asList(PAIdLevelFadeDelay));
					} else {
						if(mInfoHolder.getType() == TweakingType.TimeclockTweaking){
							buf.append(TIMECLOCK_VENETIAN_EDITING_COMMAND_CONST_PART);
						}else{
							buf.append(VENETIAN_EDITING_COMMAND_CONST_PART);
							commandComponents.add(CommandComponentType.PressActionIndex);
						}
						commandComponents.addAll(Arrays.asList(PAIdLevelTiltDelay));
					}
				} 
			}
			
			// Example: keypad 5, button 3, target 20, level 75, fade 2, delay 0, no tilt or
			// number. This builds "#TWEAK,5,1,1," and then "3,0,20,75,2,0," from
			// ButtonComponentID, PressActionIndex, PresetAssignmentID, Level, Fade and Delay.
			for(CommandComponentType cct : commandComponents) {
				switch (cct) {
					case PressActionIndex:
						buf.append("0");
						break;
					case Level:
						buf.append(selectedPA.getLevel());
						break;
					case Tilt:
						buf.append(selectedPA.getTilt());
						break;
					case Delay: 
						buf.append(selectedPA.getDelay());
						break;
					case Fade:
						buf.append(selectedPA.getFade());
						break;
					case PresetAssignmentID:
						buf.append(selectedPA.getTargetIntegrationId());
						break;
					case PresetAssignmentNumber:
						buf.append(selectedPA.getNumber());
						break;
					case ButtonComponentID: 
						buf.append(mInfoHolder.getNumber());
						break;
					// selectedScene is set only on the scene path; without it this field is left
					// empty but still gets its comma.
					case SceneObjectID:
						// if this was a scene then append its scene number
						if(selectedScene != null){
							buf.append(selectedScene.getSceneNumber());
						}
						break;
					default:
						break;
				}
				buf.append(",");
				
			}
			// get rid of the trailing , because we always add it for KISS
			if(buf.lastIndexOf(",") == buf.length()-1){
				buf.deleteCharAt(buf.lastIndexOf(","));
			}
			
			error_type = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(buf.toString(), editObjectType);
			}
		
		return error_type;
	}

	/**
	 * Builds and shows the dialog at construction. The multiple-usage alert asks whether to edit a
	 * shared scene; any other id shows the generic error.
	 */
	private class LevelEditorDialogHandler extends AlertDialog.Builder{
		public LevelEditorDialogHandler(Context context,int id,DialogInterface.OnClickListener listener){
			super(context);
			switch (id){
			case DradalorConstant.ALERT_FOR_MULTIPLE_USAGE:
				this.setMessage(context.getResources().getString(R.string.shared_scene_usage_editing_warning));
				this.setNegativeButton(context.getResources()
						.getString(R.string.no), new DialogInterface.OnClickListener() {
					// The "no" choice does nothing beyond closing the dialog.
					public void onClick(DialogInterface dialog, int id) {
				    }
				});
				
				this.setPositiveButton(
						context.getResources().getString(R.string.yes), listener);
				break;
			default:
				this.setMessage(context.getResources().getString(R.string.generic_error));
				this.setPositiveButton(context.getResources()
						.getString(R.string.OKButton), listener);
				break;
			}
			this.create().show();
		}
	}
	/**
	 * Passed as the positive-button listener of the error dialog; its empty body means pressing
	 * the button only dismisses it.
	 */
	private final DialogInterface.OnClickListener tweakingErrorListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
		}
	};
	
	
	
	/**
	 * Snapshot of the object being tweaked, taken at startTweaking, so later commands use the
	 * values from that moment.
	 */
	private class ParentObjectHolder implements DradalorIntegrationObject
	{
		private Integer integrationID;
		private final int number;
		private final TweakingType type;
		
		public ParentObjectHolder(Button b) {
			// The parent is cast to DradalorIntegrationObject; a parent of another type throws
			// ClassCastException here.
			setIntegrationId(((DradalorIntegrationObject)b.getParent()).getIntegrationId());
			number = b.getComponentID();
			type = TweakingType.KeypadTweaking;
		}

		public ParentObjectHolder(TimeClockEvent t) {
			setIntegrationId(((DradalorIntegrationObject)t.getParent()).getIntegrationId());
			number = t.getEventNumber();
			type = TweakingType.TimeclockTweaking;
		}

		@Override
		public Integer getIntegrationId() {
			return integrationID;
		}

		@Override
		public void setIntegrationId(Integer integrationID) {
			this.integrationID = integrationID;
		}

		/**
		 * @return the number
		 */
		public int getNumber() {
			return number;
		}

		/**
		 * @return the type
		 */
		public TweakingType getType() {
			return type;
		}
		
	}
	private class TweakingAsyncTask extends AsyncTask<Void, Void, Void>
	{	private ProgressDialog mProgressDialog;
		// Error flag 
		private boolean isError = false;

		// Flag to indicate no retest to be done for XMLSTAMP
		private boolean check_redownloadXML = false;
		
		private boolean isInterimXMLDownloadReq = false;
		private int error_type = 0;
			
		// Display a progress dialogue so the user knows what's going on.
		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled with back but not by touching outside. It uses mContext,
			// which startTweaking or configureDelegate must have set on the UI side.
			mProgressDialog = ProgressDialog.show(mContext, "",
					mContext.getResources().getString(R.string.sending_level_editing_commands), true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A local copy, so a stopTweaking that nulls the field mid-run does not affect this
			// loop. With no session the error dialog shows, and since error_type is still 0 it
			// shows the generic message.
			DradalorSparseArray<PresetAssignment> dirtyZones = mDirtyZones;
			if(null == dirtyZones){
				isError = true;
				return null;
			}
			//Guard against the case where a dirty zone gets added while we are firing off the save commands, which would result in a ConcurrentModificationExec.
			synchronized (dirtyZones) {
				LevelEditorResultHolder levelEditingResult;
					for(Integer i : dirtyZones.keySet()){
						// check if its for zone or device
						int type = LevelEditingManager.getInstance().checkIfDeviceOrZone(i);
						// check only once whether an interim XML download is required
						if(!check_redownloadXML){
							// Checked once per save, just before the first command, and the same
							// answer is passed to the delegate at the end.
							isInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
							check_redownloadXML = true;
						}
						levelEditingResult = createAndSendTweakingCommandForResultHolder(dirtyZones.get(i),type);
						error_type = levelEditingResult.getError_type();
						// On success the model takes the new assignment. If no interim download is
						// required, the stored XML timestamp is refreshed so the XML is not
						// downloaded again.
						if(error_type == DradalorConstant.LEVEL_EDITING_TWEAK_OK){
							LevelEditingManager.getInstance().updatePAs(levelEditingResult.getNewPresetAssignment());
							
							if(!isInterimXMLDownloadReq){
								// Update the timestamp in the telnet manager so we dont redownload the xml.
								TelnetManager.getInstance().updateXMLTimeStamp();}
						} else {
						// flag the error and get out of this loop
							isError = true;
							// Stops at the first failure. Commands already sent stay applied, and
							// error_type keeps the failing code for the dialog.
							break;
						}
					}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissDialog();
			if(isError){
				// error_type picks the dialog: ALERT_FOR_MULTIPLE_USAGE asks yes or no about a
				// shared scene, and any other code shows the generic error.
				new LevelEditorDialogHandler(mContext,error_type,tweakingErrorListener);
			} else {
				// we need to call the completion handler
				mDelagate.onExecutionCompleted(isInterimXMLDownloadReq);
			}
		}
		public void dismissDialog(){
			GUIHelper.safelyDismissDialog(mProgressDialog);
		}
	}
	
}
