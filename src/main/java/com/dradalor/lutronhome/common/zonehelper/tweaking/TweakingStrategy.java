/*
 * Contract for a tweaking session started from a button or a time clock event: it is started, fed
 * changed preset assignments through zoneChanged, then saved, reset or stopped.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.Activity;
import android.content.Context;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.TimeClockEvent;

public interface TweakingStrategy {

	public interface LevelEditingCompleteListener {
		public void onExecutionCompleted(boolean isTweaking);
	}

	public void startTweaking(Button button, Context currentActivity);

    public void startTweaking(TimeClockEvent event, Context currentActivity);

	public void stopTweaking();

	public void save();

	public void reset();

	public Button getButtonForTweaking();

	public void configureDelegate(Activity activity);

	/**
	 * The helpers in this package pass a newly built copy here, never the holder's own assignment.
	 */
	public void zoneChanged(PresetAssignment z);
}
