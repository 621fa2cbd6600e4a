package com.dradalor.lutronhome.fragments.timeclock;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.ImageView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhomeplus.R;

/**
 * Add/remove-zones screen for a timeclock event, reached from the timeclock event editor. The
 * header is the editor's: the event name with save and cancel, and the build rules are those of
 * the current timeclock.
 */
public class TimeclockEventEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment {

	@Override
	protected void configureHeaderAndFooter() {
		// Expects a current timeclock event, whose name becomes the header.
		setupTimeclockEventHeader(this, BuilderManager.getInstance().getCurrentTimeClockEvent().getName());
	}

	@Override
	protected void goToPreviousScreen() {
		// Called once the session is cancelled, so the editor is left as well: pops back to and
		// including the "editor fragment" entry, which shows the timeclock's event list.
		getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected boolean isBuildingAllowed() {
		return TimeclockHelper.isCurrentTimeclockBuildingAllowed();
	}

	@Override
	protected boolean isTweakingNotAllowed() {
		return !TimeclockHelper.isCurrentTimeclockTweakingAllowed();
	}

	/**
	 * Gives the builder host the timeclock event editor's header: the header text, the save
	 * button and the banner. Save works as in the event editor: it saves only with a valid event
	 * name, then ends the session and leaves the editor.
	 */
	static void setupTimeclockEventHeader(final Fragment fragment, String headerText) {
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

		parent.setHeaderText(headerText);
		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				// Save does nothing without a current timeclock or with an invalid event name.
				if (BuilderManager.getInstance().getCurrentTimeClock() != null
						&& TimeclockHelper.validateTimeClockEventName(fragment.getActivity(), null)) {
					// exitBuilder runs once the task is done.
					new BuilderTask(fragment.getActivity()) {
						@Override
						public void exitBuilder() {
							// The session is ended before leaving, so no builder changes stay
							// pending after the save.
							BuilderManager.getInstance().cancelSession();
							// This also leaves the editor, back to the timeclock's event list.
							fragment.getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
						}
					}.execute();
				}
			}
		});

		// The fragment must be attached, as the banner is looked up in its activity.
		Activity activity = fragment.getActivity();
		ImageView headerBanner = (ImageView) activity.findViewById(R.id.schedules_web);
		if (headerBanner != null) {
			GUIHelper.setHeaderBackground(headerBanner, "shades_header.svg");
		}
	}
}
