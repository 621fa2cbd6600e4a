/*
 * Hosts the control/monitor tab, which holds an area list, an area menu, and an editor frame
 * showing the detail fragment for the chosen category. It is the target fragment of both the list
 * and the menu: an area selection triggers the menu's update(), and the category the menu picks
 * comes back through onDetailSelected, which decides what goes into editor_frame. As builder UI
 * host it sets up the header save and cancel buttons for each builder mode. It ends a builder
 * session when the user changes area or category or leaves the tab, asking first when there are
 * pending changes.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

public class ContMontTabFragment extends DradalorFragment implements
        AreaListFragment.OnAreaSelectedListener, AreaMenuFragment.OnDetailSelectedListener,
        BuilderConstant.BuilderUiHost, GUITablet.TabFragment {

    /**
     * Bundle key under which firstSelect is saved.
     */
    private static final String KEY_FIRST_SELECT = "first_Select";

    private AreaListFragment areaListFrag;
    private AreaMenuFragment areaMenuFrag;

    private View mContentView;

    /**
     * firstSelect stays true until the first onSelected has loaded the detail, and while true it
     * forces an unchanged detail fragment to be reattached. firstAreaSelect skips builder exit
     * handling on the initial area selection.
     */
    private boolean firstSelect = true, firstAreaSelect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused, so the child lookup and target wiring happen only
        // the first time.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_arealist_tab, container, false);

            // A drawer already placed by the layout is reused; otherwise a plain list is put into
            // the arealist container through the nested fragment manager.
            if (getFragmentById(R.id.arealist) instanceof AreaListDrawer)
                areaListFrag = (AreaListDrawer) getFragmentById(R.id.arealist);
            else {
                areaListFrag = new AreaListFragment();

                FragmentTransaction ft = getNestedFragmentManager().beginTransaction();
                ft.replace(R.id.arealist, areaListFrag);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();
            }
            if (savedInstanceState != null) {
                firstSelect = savedInstanceState.getBoolean(KEY_FIRST_SELECT, true);
            }

            // Portrait and landscape layouts put the menu fragment in different containers.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                areaMenuFrag = (AreaMenuFragment) getFragmentById(R.id.areamenu);
            else
                areaMenuFrag = (AreaMenuFragment) getFragmentById(R.id.areamenu_land);

            // With these targets set, the list and the menu report back here (request codes 1 and
            // 2).
            if (areaListFrag != null) {
                areaListFrag.setTargetFragmentCompat(this, 1);
                areaMenuFrag.setTargetFragmentCompat(this, 2);
            }

        }

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (areaListFrag != null) {
            areaListFrag.setupHeader();
            areaMenuFrag.setupHeader();
        }

        ((GUITablet)getActivity()).registerTabFragment(this, GUITablet.TabTypes.CONTROL_MONITOR_TAB);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Restored in onCreateView, so a recreated fragment does not repeat the first-selection
        // load.
        savedInstanceState.putBoolean(KEY_FIRST_SELECT, firstSelect);
    }

    @Override
    public void onDetailSelected(TabletDetailCategory mode) {
        // The previous state is read before it is overwritten; below, it decides whether the
        // detail fragment must be replaced.
        TabletDetailCategory curMode = GUIManager.getInstance().getTabletDetailState();
        GUIManager.getInstance().setTabletDetailState(mode);
        Fragment frag = null;
        boolean exitDialogShown = false;
        final Fragment currentFragment = getFragmentById(R.id.editor_frame);
        // While a builder button is open, choosing keypads keeps the editor content. It only
        // switches to the keypad header, makes this fragment the builder UI host, and refreshes
        // the current fragment's header.
        if (BuilderManager.getInstance().getCurrentButton() != null && mode == TabletDetailCategory.keypads) {
            if (mContentView != null) {
                ImageView imageView = ((ImageView)mContentView.findViewById(R.id.detail_web));
                if (imageView != null)
                    GUIHelper.setHeaderBackground(imageView, "keypads_header.svg");
            }
            BuilderManager.getInstance().setCurrentUIHost(this);

            if (currentFragment != null) {
                currentFragment.setTargetFragment(this, 3);
                ((DradalorFragment)currentFragment).setupHeader();
            }

            return;
        }
        else if (BuilderManager.getInstance().getCurrentButton() != null && mode != TabletDetailCategory.keypads) {
            // Any other category during a builder session pops the editor and may ask about
            // pending changes.
            exitDialogShown = handleBuilderExit();
        }

        switch (mode) {
            case lights:
            case shades:
            case shadeGroups:
            case fans:
            case misc:
                // A new fragment is made when the frame holds a different kind of fragment or the
                // category changed. Example: going from lights to fans creates a new
                // DetailFragmentZones even though both use that class. Any category not listed
                // leaves the frame as it is.
                if (!(currentFragment instanceof DetailFragmentZones)
                        || mode != curMode)
                    frag = new DetailFragmentZones();
                break;
            case hvac:
                if (!(currentFragment instanceof DetailFragmentHVAC)
                        || mode != curMode)
                    frag = new DetailFragmentHVAC();
                break;
            case keypads:
                if (!(currentFragment instanceof DetailFragmentKeypad)
                        || mode != curMode)
                    frag = new DetailFragmentKeypad();
                break;
            case integrationButtons:
                if (!(currentFragment instanceof DetailFragmentIntegrationDevices)
                        || mode != curMode)
                    frag = new DetailFragmentIntegrationDevices();
                break;
            default:
                return;
        }

        if (frag != null) {

            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            // Request code 3 makes the detail fragment report to this tab.
            frag.setTargetFragment(this, 3);

            ft.replace(R.id.editor_frame, frag);
            ft.commit();

            // Any builder session is dropped once a new detail fragment replaces the editor frame,
            // unless the exit dialog is still open and will settle it.
            if (!exitDialogShown)
                BuilderManager.getInstance().cancelSession();
        } else {
            // frag is null only when currentFragment passed the instanceof check, so it is
            // non-null here; the same fragment and mode are refreshed in place.
            if (firstSelect)
                // Reload the fragment by detaching and reattaching it
                getFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
            ((DetailFragment) currentFragment).update();
            ((DetailFragment) currentFragment).setupHeader();
        }

    }

    @Override
    public void onAreaSelected() {
        // Builder exit runs on every area change after the initial one.
        if (areaMenuFrag != null) {
            if (!firstAreaSelect)
                handleBuilderExit();

            areaMenuFrag.update();
            firstAreaSelect = false;
        }
    }

    @Override
    public void setupHeader() {

    }

    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                                   final BuilderConstant.BuilderClickListener clickListener) {
        // If the layout has no header buttons, this does nothing.
        Button headerRightButton = (Button) mContentView.findViewById(R.id.detail_frag_save_button);
        if(headerRightButton != null) {
            headerRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.doOnClick();
                }
            });

            Button headerCancelButton = (Button) mContentView.findViewById(R.id.detail_frag_cancel_button);
            if(headerCancelButton != null) {
                headerCancelButton.setBackgroundResource(R.drawable.ic_action_remove_holo_dark);
                headerCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelPressed();
                    }
                });

                // change content of header buttons
                switch(mode) {
                    // EventList shows the add button only when the timeclock builder is supported
                    // and always hides cancel. AddRemoveDates hides both buttons, and EditEvent
                    // shows save and cancel.
                    case EventList:
                        if (CompatibilityManager.isTimeclockBuilderSupported()) {
                            headerRightButton.setVisibility(View.VISIBLE);
                            headerRightButton.setBackgroundResource(R.drawable.ic_action_new_holo_dark);
                        } else {
                            headerRightButton.setVisibility(View.GONE);
                        }

                        headerCancelButton.setVisibility(View.GONE);
                        break;
                    case AddRemoveDates:
                        headerRightButton.setVisibility(View.GONE);
                        headerCancelButton.setVisibility(View.GONE);
                        break;
                    case EditEvent:
                        headerRightButton.setBackgroundResource(R.drawable.ic_action_save_holo_dark);
                        headerRightButton.setVisibility(View.VISIBLE);
                        headerCancelButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void onCancelPressed() {
        // With pending changes, OK cancels the session and pops the back stack up to and including
        // the "editor fragment" entry, while Cancel keeps editing.
        if(BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(
                    getActivity(),
                    getString(R.string.timeclock_event_editor_cancel_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            BuilderManager.getInstance().cancelSession();
                            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                        }
                    }
            );
        } else {
            BuilderManager.getInstance().cancelSession();
            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setHeaderText(String text) {
        TextView header = (TextView) mContentView.findViewById(R.id.menu_detail_text);
        if (header != null) {
            header.setText(text);
            header.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.editor_frame;
    }

    @Override
    public void onSelected() {
        // On small tablets the home button is enabled but shown without the up arrow.
        ActionBar bar = getActivity().getActionBar();
        if (bar != null && GUIGlobalSettings.isSmallTablet()) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(true);
        }
        // Only the first selection loads the detail for the stored state; later selections keep
        // what is shown.
        if (firstSelect) {
            onDetailSelected(GUIManager.getInstance().getTabletDetailState());
            firstSelect = false;
        }
    }

    @Override
    public void onDeselected() {
        // Leaving the tab ends the builder session or asks about its pending changes.
        handleBuilderExit();
    }

    @Override
    public boolean handleBack() {

        // An empty editor_frame does not handle back.
        DradalorFragment frag = (DradalorFragment) getFragmentManager().findFragmentById(R.id.editor_frame);
        if (frag == null) {
            return false;
        }
        // The detail fragment decides whether it consumes the back press.
        return frag.handleBack();
    }

    /** Returns whether the exit dialog was shown; its answer then ends the session. */
    private boolean handleBuilderExit() {
        // Returns false when no session is open or when the session ends with no pending changes.
        // It returns true only when the dialog is shown.
        if (BuilderManager.getInstance().getCurrentProgrammableObject() == null) {
        // no builder session is open - just leave the level editing state
        GUIManager.getInstance().setLevelEditingState(false);
      } else {
        // popBackStackImmediate runs the pop synchronously, so the editor is gone before the
        // session is ended or the dialog appears.
        getFragmentManager().popBackStackImmediate(
                "editor fragment",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (!BuilderManager.getInstance().areTherePendingChanges()) {
          BuilderManager.getInstance().cancelSession();
        } else {
          GUIHelper.makeGenericYesNoDialogWindow(
              getActivity(),
              getString(R.string.editor_exit_confirm),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Yes runs a BuilderTask and cancels the session on either success or failure.
                  // No and dismissal cancel it too, so every answer ends the session.
                  new BuilderTask(
                      ContMontTabFragment.this.getActivity()) {

                    @Override
                    public void onSuccess() {
                      BuilderManager.getInstance()
                          .cancelSession();
                    }

                    @Override
                    public void onFailure() {
                      BuilderManager.getInstance()
                          .cancelSession();
                    }
                  }.execute();
                }
              }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  BuilderManager.getInstance().cancelSession();
                }
              }, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                  BuilderManager.getInstance().cancelSession();
                }
              });
          return true;
        }
      }
      return false;
    }
}
