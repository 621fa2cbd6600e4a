/*
 * Lazily created process-wide holder for the area chosen in the favorite keypad editor, plus a
 * boolean flag. The area list writes the area; the detail fragment and editing screen read it.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import com.dradalor.lutronhome.model.Area;

public class FavoriteKeypadHelper {
    private static FavoriteKeypadHelper sFavoriteKeypadHelper;
    /**
     * Null until an area is chosen, and set back to null when the editor is left.
     */
    private Area mCurrentArea;
	/**
	 * Starts false; only the setter below changes it.
	 */
	private boolean mExistingTweakingState;    
    
    public FavoriteKeypadHelper() {
    	mExistingTweakingState = false;
    }
    
    public static FavoriteKeypadHelper getInstance() {
        if( sFavoriteKeypadHelper == null ) {
        	sFavoriteKeypadHelper = new FavoriteKeypadHelper();
        }
        return sFavoriteKeypadHelper;
    }

    
    public void setCurrentArea( Area currentArea ) {
        this.mCurrentArea = currentArea;
    }

    public Area getCurrentArea() {
        return mCurrentArea;
    }
    
    public void setExistingTweakingState (boolean existingTweakingState) {
    	mExistingTweakingState = existingTweakingState;
    }
    
    public boolean existingTweakingState () {
    	return mExistingTweakingState;
    }
}
