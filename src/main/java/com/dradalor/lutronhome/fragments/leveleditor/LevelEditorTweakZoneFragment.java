/*
 * Sets up the header for tweaking one zone of the keypad button being edited. The base header
 * setup runs first, then the title becomes the name of the zone being edited, and the exit action
 * cancels the builder session. That action then pops through the "editor fragment" entry on
 * tablets or finishes the activity on phones. Saved state records the current button's component
 * ID under "area_name", matching the other level editor fragments.
 */
package com.dradalor.lutronhome.fragments.leveleditor;

import android.app.FragmentManager;
import android.os.Bundle;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronhome.manager.BuilderManager;

public class LevelEditorTweakZoneFragment extends EditorTweakZoneFragment {

    @Override
    protected void configureHeaderAndFooter() {

        // The base setup runs first, so the title and listener set below are applied last.
        super.configureHeaderAndFooter();

        BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

        // A zone must already be chosen for editing, since its name is read without a null check.
        parent.setHeaderText(BuilderManager.getInstance().getCurrentlyEditingZone()
                .getName());
        parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
            public void doOnClick() {
                new BuilderTask(getActivity()) {
                    public void exitBuilder() {
                        BuilderManager.getInstance().cancelSession();
                        if (GUIGlobalSettings.isTablet())
                            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        else
                            getActivity().finish();
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // The current button is dereferenced without a check, so one must be selected while this
        // screen is shown.
        savedInstanceState.putInt("area_name",
                BuilderManager.getInstance().getCurrentButton().getComponentID());

    }

    @Override
    public void setupHeader() {
        // Rebuilding the header simply reruns the full header and footer configuration.
        configureHeaderAndFooter();
    }
}
