/*
 * Configures the add/remove-zones screen for the keypad button being edited, reading the current
 * button and UI host from the BuilderManager singleton. The header shows the button's engraving,
 * and its action runs a BuilderTask whose exitBuilder cancels the builder session and then leaves
 * the screen. Whether building and tweaking are allowed depends first on whether the button's
 * parent device is a homeowner keypad, and otherwise on compatibility and system-wide keypad
 * settings.
 */
package com.dradalor.lutronhome.fragments.leveleditor;

import android.app.FragmentManager;
import android.os.Bundle;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

public class LevelEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment {

    @Override
    protected void configureHeaderAndFooter() {
        BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

        // The current button is used without a null check, so a button must already be selected
        // before this screen sets up its header.
        parent.setHeaderText(BuilderManager.getInstance().getCurrentButton().getEngraving());
        parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
            public void doOnClick() {
                new BuilderTask(getActivity()) {
                    public void exitBuilder() {
                        BuilderManager.getInstance().cancelSession();
                        goToPreviousScreen();
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the button's component ID under the "area_name" key, the same key the other level
        // editor fragments use.
        savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentButton().getComponentID());
    }

    @Override
    protected void goToPreviousScreen() {
        // On tablets this pops every entry up to and including the one named "editor fragment",
        // removing this screen and everything pushed above it; on phones the hosting activity is
        // finished instead.
        if (GUIGlobalSettings.isTablet())
            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            getActivity().finish();
    }

    @Override
    protected boolean isBuildingAllowed() {

        // Homeowner keypads may always be built; any other keypad needs both keypad builder
        // support and keypad building enabled for the system.
        return isHomeownerKeypad() ||
             (CompatibilityManager.isKeypadBuilderSupported() &&
              SystemManager.getInstance().isKeypadBuildingEnabled());
    }

    @Override
    protected boolean isTweakingNotAllowed() {

        // Tweaking is blocked only for non-homeowner keypads when keypad tweaking is disabled.
        return !isHomeownerKeypad() &&
                 !SystemManager.getInstance().isKeypadTweakableEnabled();
    }

    private boolean isHomeownerKeypad() {

        boolean isHomeownerKeypad = false;
        // Returns false when there is no current button or it has no parent, so those cases fall
        // through to the compatibility and system checks.
        Button button = BuilderManager.getInstance().getCurrentButton();
        if (button != null) {
            // The button's parent is cast to Device; a parent of another type would throw
            // ClassCastException here.
            Device device = (Device)button.getParent();
            if (device != null)
                isHomeownerKeypad = device.isHomeownerKeypad();
        }
        return isHomeownerKeypad;
    }
}
