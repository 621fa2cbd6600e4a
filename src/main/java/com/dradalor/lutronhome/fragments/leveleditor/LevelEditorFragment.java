/*
 * Shows and edits one keypad button: its engraving, its type and how many lights, shades, fans and
 * miscellaneous zones it controls. onCreateView inflates the layout once, caches the
 * BuilderManager's current button, and runs initUI only when that button exists. loadDomainObject
 * fills the zone rows from the button and the project's root area, hiding rows that have nothing
 * to show. Adding or removing zones makes the root area current and swaps in
 * LevelEditorAddRemoveZonesFragment on the back stack, while the header's exit action cancels the
 * builder session and leaves the editor.
 */
package com.dradalor.lutronhome.fragments.leveleditor;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.FireHelper;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.fragments.EditorFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

public class LevelEditorFragment extends EditorFragment {

    /**
     * Captured once in onCreateView; when it is null initUI is skipped and loadDomainObject throws
     * NullProgrammableObjectException.
     */
    private Button mButton;
    private View mButtonTypeRow;
    private TextView mButtonTypeText;
    private View mInfoIcon;

    @Override
    protected void configureHeaderAndFooter() {

        if (mButton != null) {
            setHeaderText(mButton.getEngraving());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // The view is inflated only on the first call; later calls return the cached view, keeping
        // the button and listeners captured at that time.
        if(mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_level_editor_fragment, container, false);

            mButton = BuilderManager.getInstance().getCurrentButton();
            if (mButton != null)
                initUI();
        }

        return mContentView;
    }

    @Override
    protected void loadDomainObject() throws NullProgrammableObjectException {

        Area area;

        if (mButton == null) {
            throw new NullProgrammableObjectException();
        }

        // When the button can be built, a zone row is shown even at zero count, provided the area
        // has zones of that kind that could be added.
        boolean showEmpties = mButton.canBuildButton();
        boolean specialRA2HideShadesForToggle = false;

        // RadioRA 2 toggle buttons never offer the shades row.
        if ((SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2) &&
            mButton.getButtonType().equals("Toggle")) {
            specialRA2HideShadesForToggle = true;
        }

        try {
            area = Project.getInstance().getRootArea();
        }
        catch (SystemNotLoadedException e) {
            // If no system is loaded the area stays null, which hides all zone programming below.
            area = null;
            e.printStackTrace();
        }

        mLabelText.setText(mButton.getEngraving());

        if (area == null) {
            hideZoneProgramming();
        } else {

            // Example: a buildable button with 0 lights in an area with 5 lights shows "0"
            // followed by the added string; if canBuildButton is false, the same button hides the
            // lights row and its separator.
            if (mButton.getNumberOfLights() > 0 ||
                 (showEmpties && area.getNumberOfLightsInArea() > 0)) {
                mLightsText.setText(mButton.getNumberOfLights() + " " +
                                        getString(R.string.added));
            } else {
                mLightsRow.setVisibility(View.GONE);
                mLightsSeparator.setVisibility(View.GONE);
            }

            // Shades follow the same rule, except that on a RadioRA 2 toggle button the row only
            // appears if the button already has shades.
            if (mButton.getNumberOfShades() > 0 ||
                (!specialRA2HideShadesForToggle && showEmpties &&
                                area.getNumberOfShadesInArea() > 0)) {
                mShadesText.setText(mButton.getNumberOfShades() + " " +
                                    getString(R.string.added));
            } else {
                mShadesRow.setVisibility(View.GONE);
                mShadesSeparator.setVisibility(View.GONE);
            }

            if (mButton.getNumberOfFans() > 0 ||
                 (showEmpties && area.getNumberOfFansInArea() > 0)) {
                mFansText.setText(mButton.getNumberOfFans() + " " + getString(R.string.added));
            } else {
                mFansRow.setVisibility(View.GONE);
                mFansSeparator.setVisibility(View.GONE);
            }

            if (mButton.getNumberOfMiscZones() > 0 ||
                (showEmpties && area.getNumberOfMiscZonesInArea() > 0)) {
                mMiscZonesText.setText(mButton.getNumberOfMiscZones() + " " +
                        getString(R.string.added));
            } else {
                mMiscZonesRow.setVisibility(View.GONE);
                mMiscSeparator.setVisibility(View.GONE);
            }
        }

        // Scrolls back to the top after rows are shown or hidden.
        mScrollView.pageScroll(View.FOCUS_UP);

        // This needs the button-type views that initUI looks up, so initUI must have run first.
        setButtonTypeTextValues();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Saving is skipped when no button is current.
        if (BuilderManager.getInstance().getCurrentButton() != null)
            savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentButton().getComponentID());

    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    @Override
    protected void initUI() {

        super.initUI();

        // The engraving can be edited only when the keypad builder is supported and the button
        // allows it; otherwise the row gets no click listener and its chevron is hidden.
        if (CompatibilityManager.isKeypadBuilderSupported() &&
            mButton.canEditEngraving()) {
            mLabelRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(R.string.name_label);

                    final EditText input = new EditText(getActivity());
                    input.setText(mButton.getEngraving());
                    //Limit text to max 20 characters.
                    final int maxLength = 20;
                    // The length filter caps what the user types at 20 characters.
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(maxLength);
                    input.setFilters(filters);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // OK writes the new engraving to the button and refreshes the label
                            // row; the header text is not changed here.
                            mButton.setEngraving(input.getText().toString());
                            mLabelText.setText(mButton.getEngraving());
                        }
                    });

                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert.show();
                }
            });
        } else {
            View chevron = mLabelRow.findViewById(R.id.label_row_chevron);
            chevron.setVisibility(View.GONE);
        }

        // These views are looked up after super.initUI and are filled later by
        // setButtonTypeTextValues.
        mButtonTypeRow = mContentView.findViewById(R.id.button_info_layout);
        mButtonTypeText = (TextView)mButtonTypeRow.findViewById(R.id.button_type_value_text);
        mInfoIcon = mButtonTypeRow.findViewById(R.id.button_type_info_icon);
    }

    @Override
    protected String getEditType() {

        return "Keypad button editing";
    }

    private void setButtonTypeTextValues() {

        Resources res = getActivity().getResources();
        String buttonType = mButton.getButtonType();
        // Any button type not matched below shows the unknown label with empty info text;
        // "AdvancedToggle" and "Toggle" share the toggle label and description.
        String buttonTextToDisplay = res.getString(R.string.unknown);
        String infoText = "";

        if (buttonType.equals("SingleAction")) {
            buttonTextToDisplay = res.getString(R.string.button_type_single_action);
            infoText = res.getString(R.string.single_action_description);
        }
        else if (buttonType.equals("AdvancedToggle") ||
                 buttonType.equals("Toggle")) {
            buttonTextToDisplay = res.getString(R.string.button_type_toggle);
            infoText = res.getString(R.string.toggle_description);
        }
        else if (buttonType.equals("DualAction")) {
            buttonTextToDisplay = res.getString(R.string.button_type_dual_action);
            infoText = res.getString(R.string.dual_action_description);
        }

        mButtonTypeText.setText(buttonTextToDisplay);
        // A final copy is needed so the anonymous click listener can capture the chosen text.
        final String infoTextToDisplay = infoText;

        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GUIHelper.makeGenericDialogWindow(getActivity(), infoTextToDisplay);
            }
        });
    }

    @Override
    protected void goToAddRemoveZones() {

        try {
            // If no system is loaded, the stack trace is printed, the current area is left as it
            // was, and the add/remove screen is still opened.
            BuilderManager.getInstance().setCurrentArea(Project.getInstance().getRootArea());
        }
        catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();

        LevelEditorAddRemoveZonesFragment addRemoveZonesFragment = new LevelEditorAddRemoveZonesFragment();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(uiHost.getFragmentContainerID(), addRemoveZonesFragment);
        // The back-stack entry is unnamed, so popping "editor fragment" inclusively from the child
        // screens goes past this entry.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    protected void setHeaderText(String text) {

        BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

        parent.setHeaderText(text);
        // Unlike the child screens, this exit action pops only the top back-stack entry on
        // tablets.
        parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
            public void doOnClick() {
                new BuilderTask(getActivity()) {
                    public void exitBuilder() {
                        BuilderManager.getInstance().cancelSession();
                        if (GUIGlobalSettings.isTablet())
                            getFragmentManager().popBackStack();
                        else
                            getActivity().finish();
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void fire() {

        // Fires the manager's current button rather than the cached field.
        FireHelper.fireButton(BuilderManager.getInstance().getCurrentButton());
    }

    @Override
    protected void goBackToPreviousScreen() {

        // Tablets pop one back-stack entry; phones finish the activity.
        if (GUIGlobalSettings.isTablet())
            getFragmentManager().popBackStack();
        else
            getActivity().finish();
    }
}
