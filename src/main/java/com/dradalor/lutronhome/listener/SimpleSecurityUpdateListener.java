package com.dradalor.lutronhome.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.model.DradalorSecurityObject;

import java.util.Collection;

/**
 * Simplified listener that allows for enabling/disabling of views and showing/hiding
 * of views, and that handles the zone in build case
 */
public class SimpleSecurityUpdateListener implements DradalorSecurityObject.SecurityUpdateListener {
	
	/**
	 * Weak sets let views be collected when their screen goes away, so entries may be null during
	 * iteration.
	 */
	private final DradalorWeakSet<View> enableDisableViews;
	private final DradalorWeakSet<View> showHideViews;
	private boolean mZoneBuildLocked = false;
	
	/**
	 * Create a SecurityUpdateListener
	 * @param enableDisableView View that will be enabled or disabled depending on security state
	 * @param showHideView View that will be displayed or hidden depending on security state.
	 * note: This view should be inside the "enableDisableView", but for programmatic purposes, both
	 * views need to be provided.
	 */
	public SimpleSecurityUpdateListener(View enableDisableView, View showHideView) {
		enableDisableViews = new DradalorWeakSet<View>();
		enableDisableViews.add(enableDisableView);
		
		showHideViews = new DradalorWeakSet<View>();
		showHideViews.add(showHideView);
	}

	/**
	 * Create a SecurityUpdateListener
	 * @param enableDisableViews views to enable or disable
	 * @param showHideViews views to show or hide
	 */
	public SimpleSecurityUpdateListener(Collection<View> enableDisableViews, Collection<View> showHideViews) {
		this.enableDisableViews = new DradalorWeakSet<View>();
		this.enableDisableViews.addAll(enableDisableViews);
		this.showHideViews = new DradalorWeakSet<View>();
		this.showHideViews.addAll(showHideViews);
	}
	
	/**
	 * Sets the state that indicates when this listener should lock its views. Set this
	 * to true when the zone that corresponds to this view is currently in build mode.
	 * @param zoneBuildLocked
	 */
	public void setZoneBuildLocked(boolean zoneBuildLocked) {
		mZoneBuildLocked = zoneBuildLocked;
	}
	
	/*
	 * Can be called on a nonUI thread
	 */
	@Override
	public void setIsLocked(boolean locked) {
		// The zone build lock overrides the caller, so a zone in build mode stays locked even when
		// security reports unlocked.
		locked = locked || mZoneBuildLocked;
		
		// Enable or disable the views that are in the enableDisableView list
		for (final View v : enableDisableViews) {
			// Views are weakly held and may already be collected, and runOnUiThread needs an
			// Activity context, so other views are skipped.
			if (v != null && v.getContext() instanceof Activity) {
				// Copied into a final local because the anonymous Runnable can only capture final
				// variables.
				final boolean z = locked;
				((Activity) v.getContext()).runOnUiThread(new Runnable() {
					public void run() {
						disableSlashEnableControls(!z, v);
					}
				});
			}
		}

		// Show or hide the views that are in the showHideViews list
		for (final View v : showHideViews) {
			if (v != null && v.getContext() instanceof Activity) {
				final boolean z = locked;
				((Activity) v.getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// Visibility is the inverse of enabling: the show/hide views appear only
						// while locked.
						v.setVisibility(z ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Buttons go through GUIHelper so their locked look is applied; other views are disabled
	 * recursively through every child.
	 */
	private void disableSlashEnableControls(boolean enable, View v) {
		if (v instanceof Button) {
			if (enable) {
				GUIHelper.enableButton((Button)v);
			} else {
				GUIHelper.disableButtons((Button)v);
			}
		} else if (v instanceof ImageButton) {
			if (enable) {
				GUIHelper.enableButton((ImageButton)v);
			} else {
				GUIHelper.disableButtons((ImageButton)v);
			}
		} else {
			v.setEnabled(enable);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					disableSlashEnableControls(enable, child);
				}
			}
		}
	}
}
