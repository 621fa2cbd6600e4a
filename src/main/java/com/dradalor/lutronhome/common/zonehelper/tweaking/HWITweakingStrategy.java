package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.Activity;
import android.content.Context;

import com.dradalor.lutronhome.control.strategy.HWIKeypadControlStrategy;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.HWI.HWIDevice;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.TimeClockEvent;

/**
 * Drives scene editing on an HWI keypad button through scene saver telnet commands. In demo mode
 * no command is ever sent.
 */
public class HWITweakingStrategy implements TweakingStrategy {

	private static final String SCENE_SAVE_CONTINUOUS_ARGUMENT = "CONT";
	private static final String KEYPAD_BUTTON_SCENE_SAVE = "KBSS, ";
	private static final String KEYPAD_BUTTON_SCENE_RESTORE = "KBSR, ";
	private static final String SCENE_SAVER_MODE_BEGIN = "SSB, ";
	private static final String SCENE_SAVER_MODE_TERMINATE = "SST";
	private static final String SCENE_SAVE_KEY_VALUE = ", 57005";
	private Button mTweakingButton;
	private LevelEditingCompleteListener mDelegate;

	public static class SingletonHolder {
		private static final HWITweakingStrategy INSTANCE = new HWITweakingStrategy();
	}
	private HWITweakingStrategy() {
		//Required for singleton
	}
	public static HWITweakingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}
	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#startTweaking(com.dradalor.lutronhome.model.Button, android.content.Context)
	 */
	@Override
	public void startTweaking(Button button, Context c) {
		// The button is stored before the demo check, so getButtonForTweaking returns it in demo
		// mode too.
		mTweakingButton = button;
		HWIDevice parentDev = (HWIDevice) button.getParent();
		if(!GUIManager.getInstance().isDemoMode()) {
			// Activating the button first means scene saver mode starts from this button's scene
			// rather than whatever is currently on.
			if(!button.isButtonOn()) {
				//If the button is not already active, first make it active.
				HWIKeypadControlStrategy.getInstance().buttonRelease(parentDev, button);
			}
			// Sends "SSB, CONT".
			TelnetManager.getInstance().sendCommands(SCENE_SAVER_MODE_BEGIN + SCENE_SAVE_CONTINUOUS_ARGUMENT);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#startTweaking(com.dradalor.lutronhome.model.TimeClockEvent, android.content.Context)
	 */
	@Override
	public void startTweaking(TimeClockEvent button, Context c) {
		//This type of tweaking is not supported by HWI
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#zoneChanged(com.dradalor.lutronhome.model.PresetAssignment)
	 */
	@Override
	public void zoneChanged(PresetAssignment pa) {
		/*For this strategy, it is okay to not override anything here, because no values are saved till the save
		 * command is given.
		 */
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#save()
	 */
	@Override
	public void save() {
		// A null button means stopTweaking already ran or no session was started, so nothing is
		// saved and the delegate is not notified. In demo mode nothing is sent, but the delegate
		// is still notified, as in QSTweakingStrategy.
		if(null != mTweakingButton ) {
			if(!GUIManager.getInstance().isDemoMode()) {
				HWIDevice parentDev = (HWIDevice) mTweakingButton.getParent();
				// For example, address 1:2:3 and component 5 give "KBSS, [1:2:3], 5, 57005".
				TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_SCENE_SAVE + "["+parentDev.getAddress()+"], " + mTweakingButton.getComponentID() + SCENE_SAVE_KEY_VALUE);
			}
			if(mDelegate!=null){
				// Passing false tells the listener that no interim XML download is needed.
				mDelegate.onExecutionCompleted(false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#reset()
	 */
	@Override
	public void reset() {
		if(!GUIManager.getInstance().isDemoMode()) {
			HWIDevice parentDev = (HWIDevice) mTweakingButton.getParent();
			// For example, address 1:2:3 and component 5 give "KBSR, [1:2:3], 5".
			TelnetManager.getInstance().sendCommands(KEYPAD_BUTTON_SCENE_RESTORE + "["+parentDev.getAddress()+"], " + mTweakingButton.getComponentID());
		}
	}
	/*
	 * Terminates scene saver mode
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#stopTweaking()
	 */
	@Override
	public void stopTweaking() {
		if(!GUIManager.getInstance().isDemoMode()){
			// This is sent only outside demo mode, but the button is cleared in both modes.
			TelnetManager.getInstance().sendCommands(SCENE_SAVER_MODE_TERMINATE);
		}
		mTweakingButton = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy#getButtonForTweaking()
	 */
	@Override
	public Button getButtonForTweaking() {
		return mTweakingButton;
	}

	@Override
	public void configureDelegate(Activity levelEditorActivity) {
		// The activity must implement LevelEditingCompleteListener, otherwise this cast throws
		// ClassCastException.
		mDelegate = (LevelEditingCompleteListener)levelEditorActivity;
	}

}
