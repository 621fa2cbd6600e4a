package com.dradalor.lutronhome.fragments.timeclock;

import android.os.Bundle;

import com.dradalor.lutronhome.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronhome.manager.BuilderManager;

/**
 * Tweak screen for a single zone within a timeclock event edit. The header shows the name of the
 * zone being edited, with the event editor's save button.
 */
public class TimeclockEventEditorTweakZoneFragment extends EditorTweakZoneFragment {

	@Override
	protected void configureHeaderAndFooter() {
		// The superclass sets the banner first; the header text and save handler set here come
		// after it.
		super.configureHeaderAndFooter();

		// Shows the zone's name instead of the event's, while save still works as in the event
		// editor.
		TimeclockEventEditorAddRemoveZonesFragment.setupTimeclockEventHeader(this,
				BuilderManager.getInstance().getCurrentlyEditingZone().getName());
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same key and value as the timeclock event editor: the current timeclock's integration ID.
		savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}
}
