package com.dradalor.lutronhome.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.LifeCycleObservable;
import com.dradalor.lutronhome.common.eventmanager.EventManager;
import com.dradalor.lutronhome.common.eventmanager.LifeCycleEvent;

/**
 * This class holds common attributes and functionality to all DradalorHome Activities.
 */
public abstract class AbstractBaseActivity extends Activity implements LifeCycleObservable {
	/**
	 * Default constructor
	 */
	public AbstractBaseActivity() {
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	// A true result means the sanity check failed and the activity was finished, so the
    	// subclass hook is skipped and no saved state is restored.
    	if (!handleProjectLoadedSanity())
    	{
			super.onCreate(savedInstanceState);
			
			onCreateOverridden(savedInstanceState);
		}
		else
		{
	    	// If project manager couldn't get the project it will close the activity so it's bad to continue
			super.onCreate(null);
		}
		
		// CREATE is published on both branches, so listeners see every created activity even when
		// it is closing at once.
		notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.CREATE);
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected final void onResume() {
        super.onResume();
        
        // RESUME is published before the sanity check, so it goes out even when the activity is
        // then finished.
        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.RESUME);

        // The check repeats on every resume, so the subclass hook runs only while a loaded project
        // is still present.
        if (!handleProjectLoadedSanity())
        {
        	onResumeOverridden();
        }
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
    protected void onPause() {
        super.onPause();
        
        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.PAUSE);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction.DESTROY);
    }

    /**
     * Method that should be overridden by subclasses as a replacement for their onCreate method
     * @param savedInstanceState The Bundle that was given to onCreate
     */
	protected void onCreateOverridden(Bundle savedInstanceState) {
	}

	/**
	 * Method that should be overridden by subclasses as a replacement for their onResume method
	 */
	protected void onResumeOverridden() {
	}
	
	/**
	 * Returns a flag indicating if we should force a check that the project is properly loaded
	 * Default is true - activities that don't require a loaded project sanity need to override this method
	 * and return false
	 */
	protected boolean isProjectLoadedSanityRequired() {
		return true;
	}

	/**
	 * Checks that we have an abstract model built if necessary
     * @return true if we have a problem, in which case we've finished the activity
	 */
	public boolean handleProjectLoadedSanity() {
		// With no check required this stays false and the lifecycle hooks always run.
		boolean success = false;
		if (isProjectLoadedSanityRequired()) {
				// If the generator could not run, it means that 
				// there is no model and that it has been rebuilt,
				// closing current activity.
				success = GeneralHelper.rebuildModelsIfNeeded(this);
		}
		return success;
	}

	@Override
	public void notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction lifeCycleAction) {		
		// Every lifecycle step goes through the shared event manager, tagged with this activity as
		// the source.
		EventManager.getInstance().publish(new LifeCycleEvent(this, lifeCycleAction));
	}
}
