/*
 * Tablet activity for choosing a favorite keypad. It adds the keypad area list fragment and finds
 * the detail fragment, which the layout declares. When an area is selected, the detail fragment
 * starts again at page 0, rebuilds its pages and updates its title. The Done button and the Back
 * key both call leaveKeypadEdit, which finishes the activity and clears the shared current area in
 * FavoriteKeypadHelper.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.activity.DradalorLocalizedActivity;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class FavoriteKeypadEditingScreen extends DradalorLocalizedActivity
        implements AreaListFragment.OnAreaSelectedListener {
    
    /**********************************************************************************************
     * Override Methods
     **********************************************************************************************/
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_favorite_keypad_screen);
        
        createUI();
    }

    private void createUI() {
        int areaContainerID;
        int detailContainerID;

        areaContainerID = R.id.arealist;
        detailContainerID = R.id.favoritekeypadDetails;

        // Create the list fragment and add it as our sole content
        FragmentManager fm = getFragmentManager();
        FavoriteKeypadAreaList areaListFrag = new FavoriteKeypadAreaList();
        FragmentTransaction ft = fm.beginTransaction();
        // replace puts the new area list in the container, dropping any fragment that was there.
        ft.replace(areaContainerID, areaListFrag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();

        // The detail fragment is declared in layout_favorite_keypad_screen, not added here; its
        // header is set up only if it is found.
        DradalorFragment detailFragment = (DradalorFragment) getFragmentManager().findFragmentById(detailContainerID);
        if (detailFragment != null) {
            detailFragment.setupHeader();
        }

        // set done button listener
        Button doneButton = (Button) findViewById( R.id.done_button );
        doneButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                leaveKeypadEdit();
            }
        });
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean retval;

        switch( keyCode ) {
            // Back is consumed here, so the activity closes through leaveKeypadEdit and the shared
            // area is still reset.
            case KeyEvent.KEYCODE_BACK:
                leaveKeypadEdit();
                retval = true;
                break;

            default:
                retval = super.onKeyDown( keyCode, event );
                break;
        }

        return retval;
    }
    
    @Override
    public void onAreaSelected() {
        // get the keypad detail fragment
    	FavoriteKeypadDetailFragment detailFragment = 
    			(FavoriteKeypadDetailFragment)getFragmentManager().findFragmentById(
                R.id.favoritekeypadDetails );
        
        // The page is reset before refreshUI, so a new area always opens on its first keypad
        // rather than the last page index used.
        detailFragment.setCurrentPageNumber( 0 );
        detailFragment.refreshUI();
        // setTitle reads the current area from FavoriteKeypadHelper, which the area list has
        // already updated.
        detailFragment.setTitle();
    }
    
    /**********************************************************************************************
     * Custom Methods
     **********************************************************************************************/
    public void leaveKeypadEdit() {
        finish();
        GUIActivityTransition.overridePendingTransitionBottom(this);
        // Clearing the shared area means the next editing session starts with no area selected.
        FavoriteKeypadHelper.getInstance().setCurrentArea(null);
    }

}
