package com.dradalor.lutronhome.tablet.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.CallSuper;

import com.dradalor.lutronhome.common.LifeCycleObservable;
import com.dradalor.lutronhome.common.eventmanager.EventManager;
import com.dradalor.lutronhome.common.eventmanager.LifeCycleEvent;
import com.dradalor.lutronhome.common.eventmanager.LifeCycleEvent.LifeCycleAction;

/**
 * base class of all fragment
 * handle necessary preference and child fragment manager
 */
public abstract class DradalorFragment extends Fragment
	implements SharedPreferences.OnSharedPreferenceChangeListener, LifeCycleObservable {

    /**
     * Wrapper method for accessing the fragment manager
     *
     * @return FragmentManager nested fragment manager
     */
    protected FragmentManager getNestedFragmentManager() {
        // Above API 19 the child fragment manager holds nested fragments; on older versions they
        // are added to the activity's manager, so lookups and removals go there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            return getChildFragmentManager();
        else
            return getFragmentManager();
    }

    protected Fragment getFragmentById(int fragmentId) {
        Fragment fragment;
        // The child manager is tried first above API 19; a miss falls through to the activity's
        // manager, so an id placed in either manager is found.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            fragment = getChildFragmentManager().findFragmentById(fragmentId);
            if (fragment != null)
                return fragment;
        }

        fragment = getFragmentManager().findFragmentById(fragmentId);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered against the activity's default preferences, so every subclass gets
        // onSharedPreferenceChanged calls; this class never unregisters the listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public boolean handleBack() {
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    // keeps the saved state bundle from being empty
    @Override
    @CallSuper
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The marker is only added when nothing else was saved, so a bundle from this class is
        // never empty.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
        // Runs after super has written the state, so the target link is dropped for the rest of
        // the fragment's life, not just for this save.
        discardTargetFragment();
    }

    // clears the target fragment so it is not kept in the saved state
    private void discardTargetFragment() {
        setTargetFragment(null, -1);
    }

    /**
     * Finishes the activity that this fragment is attached to.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Life cycle changes of this fragment are published as LifeCycleEvent.
     */

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        notifyLifeCycleChange(LifeCycleAction.CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyLifeCycleChange(LifeCycleAction.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();

        notifyLifeCycleChange(LifeCycleAction.PAUSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        notifyLifeCycleChange(LifeCycleAction.DESTROY);
    }

    @Override
    public void notifyLifeCycleChange(LifeCycleAction lifeCycleAction) {
        // Every lifecycle change is published as a LifeCycleEvent, so subclasses that override
        // these callbacks must call super to keep publishing.
        EventManager.getInstance().publish(new LifeCycleEvent(this, lifeCycleAction));
    }

    public abstract void setupHeader();

	protected void removeFragment(Fragment fragment)
	{
		if (fragment != null)
		{
			// Commits allowing state loss so a removal after onSaveInstanceState does not throw;
			// it may then be lost if the state is restored.
			getNestedFragmentManager()
					.beginTransaction()
					.remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Wrapper method for calling fragment's setTargetFragment
	 * Only sets the target fragment on API level 16 and below.
	 *
	 * @param fragment
	 * @param requestCode
	 */
	protected void setTargetFragmentCompat(Fragment fragment, int requestCode) {
	    // Above API 16 no target is stored; getTargetFragmentCompat then returns the parent
	    // fragment, so callers must nest this fragment in the intended parent.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
	        this.setTargetFragment(fragment, requestCode);
	    }
	}

	/**
	 * Wrapper method for calling fragment getTargetFragment
	 * Note: fragment's setTargetFragment is discarded by setTargetFragment(null, -1) in onSaveInstanceState
	 *
	 * @return Fragment target fragment
	 */
	protected Fragment getTargetFragmentCompat() {
	    // Above API 16 the parent fragment stands in for the target; on older versions the stored
	    // target is returned, which is null once onSaveInstanceState has run.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
	        return getParentFragment();
	    }

	    return getTargetFragment();
	}

}
