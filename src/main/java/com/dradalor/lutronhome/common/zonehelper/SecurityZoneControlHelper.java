/*
 * Base for zone helpers. It holds the zone, the view and the last applied level. It registers a
 * security listener that shows locked text while the zone is locked and replays the stored level
 * on unlock. All level-text changes run on the main thread. Subclasses call
 * super.configureUIForZone before anything else that uses mZone.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.lang.ref.WeakReference;

public abstract class SecurityZoneControlHelper implements ZoneControlHelper {

	protected View mView;	
	protected boolean mQuery = true;
	protected Zone mZone;	
	protected int mZoneLevelValue;	
	protected TextView zoneLevelText;	
	private boolean mShowZoneLevelText = true;
	private boolean mZoneBuildLocked = false;
	private boolean mZoneUsed = false;

	/**
	 * Static and bound to the main looper, so every helper instance posts UI work to the same
	 * main-thread queue.
	 */
	private final static Handler mHandler = new Handler(Looper.getMainLooper());

	// security
	private static class ZoneSecurityUpdateListener extends SimpleSecurityUpdateListener {		
		private final Zone mMyZone;
		/**
		 * Weak so that the zone's listener list does not keep the helper alive; once the helper is
		 * collected, the next lock change removes this listener from the zone.
		 */
		final WeakReference<SecurityZoneControlHelper> helperHolder;

		public ZoneSecurityUpdateListener(View view, View secondView, SecurityZoneControlHelper helper) {
			super(view, secondView);
			this.mMyZone = helper.mZone;
			helperHolder = new WeakReference<SecurityZoneControlHelper>(helper);
		}

		@Override
		public void setIsLocked(boolean locked) {
			super.setIsLocked(locked);

			SecurityZoneControlHelper helper = helperHolder.get();

			if(helper != null) {
				if(locked) {
					helper.postZoneLevelTextUpdate(R.string.locked);
				} else if (helper.mZoneLevelValue != -1){					
					helper.updateZoneLevel(helper.mZoneLevelValue);
				}
			}
			else {
				mMyZone.removeSecurityUpdateListener(this);
			}
		}
	}		

	@Override
	public void setZoneBuildLocked(boolean zoneBuildLocked) {
		mZoneBuildLocked = zoneBuildLocked;
	}

	@Override
	public void configureUIForZone(Zone zone) {
		mZone = zone;		
		setupSecurityListener();
	}

	protected void setupSecurityListener() {
		// Captures mView and the current mZoneBuildLocked; a later setZoneBuildLocked call does
		// not reach a listener that is already registered.
		SimpleSecurityUpdateListener secUpList = new ZoneSecurityUpdateListener(mView, null, this);
		secUpList.setZoneBuildLocked(mZoneBuildLocked);

		if(mZone != null) {
			mZone.addSecurityUpdateListener(secUpList);
		}
	}

	protected boolean isLocked(){
		return ((mZone != null) && mZone.isLocked());
	}

	protected void postZoneLevelTextUpdate(int resId) {
		postZoneLevelTextUpdate(GUIGlobalSettings.getContext().getString(resId));
	}

	protected void postZoneLevelTextUpdate(final String levelText) {		
		if (zoneLevelText != null) {
			runOnUiThread(new Runnable() {					
				public void run() {            
					// The flag is read when the runnable executes, not when it was posted.
					if(mShowZoneLevelText) {
						zoneLevelText.setText(levelText);			
						zoneLevelText.setEnabled(true);					
						zoneLevelText.setVisibility(View.VISIBLE);
					}
					else {
						zoneLevelText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

	}

	public void setShowZoneLevelText(boolean shouldShowText) {
		mShowZoneLevelText = shouldShowText;
		if(!mShowZoneLevelText) {
			// Posts text only to trigger the runnable, which now sees the flag as false and hides
			// the view.
			postZoneLevelTextUpdate("");
		}
	}

	protected boolean shouldShowZoneLevelText() {
		// While the zone is locked, only the locked text from the security listener is shown.
		return !isLocked() && mShowZoneLevelText;
	}

	protected void initializeZoneMonitoring(){
		// mQuery defaults to true, so a helper with a zone queries its level unless a subclass
		// turns this off.
		if (mZone != null && mQuery) {
			queryZoneLevel();
		}
	}

	public void setWasZoneUsed(boolean wasZoneUsed) {
		this.mZoneUsed = wasZoneUsed;
	}

	// Runs the action directly on the main thread, otherwise posts it there
	public final void runOnUiThread( Runnable action) {
		// A different looper means a background thread, so the action is queued; on the main
		// thread it runs at once.
		if (Looper.myLooper() != mHandler.getLooper()) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}

	@Override
	public boolean wasZoneUsed() {
		return mZoneUsed;
	}
}
