/*
 * Builds a horizontally scrolling row of menu items, one for each kind of device the current area
 * offers, and tells a listener which detail category to show. update() takes the area from
 * GUIManager's last state object, collects the available categories, has loadUI and menuItem turn
 * them into item views, and then reports either the stored detail state or, if that category is
 * unavailable, the first one found. The listener is the hosting activity when it implements
 * OnDetailSelectedListener, otherwise the target fragment, whose view also holds the title text.
 * update() builds nothing until onActivityCreated has set mSetup, and a click on an item
 * highlights it and forwards its category.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class AreaMenuFragment extends DradalorFragment {

    /**
     * Container that update() clears and loadUI fills; each subclass creates it in onCreateView
     * with its own scroll direction.
     */
    protected ViewGroup mContentView;
    private Area mArea;
    private OnDetailSelectedListener mListener;
    /**
     * Stays false until onActivityCreated, so an earlier update() only records the area and builds
     * nothing.
     */
    private boolean mSetup = false;
    /**
     * Item view whose highlight background is visible; a click on this view is ignored.
     */
    private View mSelectedButtonView = null;
    /**
     * View of the target fragment, searched for the title text; only setListener sets it.
     */
    private View parentRoot;

    /**
     * First available category found during the current update(). It is the fallback when the
     * stored detail state is not offered by the area, and it is reset at the start of each
     * rebuild.
     */
    private TabletDetailCategory autoLoadFeature;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before update() so that the menu is built now that the activity and views exist.
        mSetup = true;
        update();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity implementing the interface takes precedence over the target fragment.
            mListener = (OnDetailSelectedListener) activity;
        } catch (ClassCastException e) {
            // The target fragment may not be set yet at attach time, so setListener is tried again
            // later from setTitle, clicks and update().
            setListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HorizontalScrollView mainView = new HorizontalScrollView(inflater.getContext());

        // Items go into a LinearLayout inside the scroll view, so the row can scroll when it is
        // wider than the screen.
        mContentView = new LinearLayout(inflater.getContext());
        ((LinearLayout)mContentView).setGravity(Gravity.CENTER_VERTICAL);
        mainView.addView(mContentView);

        return mainView;
    }

    /**
     * Uses the target fragment as listener and as the root view for the title.
     */
    private void setListener() {
        // Without a target fragment, both the listener and parentRoot keep their current values.
        if (this.getTargetFragmentCompat() != null) {
            try {
                mListener = (OnDetailSelectedListener) this.getTargetFragmentCompat();
                // getView() returns null before the target's view exists, and setTitle then skips
                // the title.
                parentRoot = this.getTargetFragmentCompat().getView();
            } catch (ClassCastException e) {
                // The cast comes first, so a target that does not implement the interface leaves
                // parentRoot unset as well.
                e.printStackTrace();
            }
        }
    }

    private void setTitle() {
        // parentRoot can be missing when this fragment was attached before its target fragment was
        // set.
        if (parentRoot == null)
            setListener();

        if (parentRoot != null) {

            TextView titleView = (TextView)parentRoot.findViewById(R.id.area_text);
            if (titleView != null) {
                DradalorDomainObject area = mArea;
                // Callers check that mArea is non-null before calling setTitle.
                String label = area.getFullPathTillRootArea();
                // Keeps the end of the area path visible by putting '...' in front of it
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.START);

                titleView.setText(label);
            }
        }
    }

    private void selectButtonView(View v) {
        // The new item is highlighted first, and the previous one is hidden only when it is a
        // different view, so reselecting the same view keeps its highlight.
        v.findViewById(R.id.areamenu_item_background).setVisibility(View.VISIBLE);
        if (mSelectedButtonView != null && mSelectedButtonView != v)
            mSelectedButtonView.findViewById(R.id.areamenu_item_background).setVisibility(View.INVISIBLE);
        mSelectedButtonView = v;
    }

    /**
     * Returns hasItem unchanged so it can drive an if. The first call that passes true fixes the
     * fallback, so the order of calls in update() sets the priority: lights, shades or shade
     * groups, fans, misc, integration buttons, HVAC, keypads.
     */
    private boolean prepareFeature(boolean hasItem, TabletDetailCategory mode) {
        if (hasItem && autoLoadFeature == null) {
            autoLoadFeature = mode;
        }
        return hasItem;
    }

    protected View menuItem(final TabletDetailCategory mode, int buttonR, int stringR) {

        // Inflated with no parent, so the layout params come from the addView call in loadUI.
        final View out = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.layout_areamenu_item, null);

        TextView text = (TextView) out.findViewById(R.id.areamenu_item_text);
        text.setText(getActivity().getString(stringR));

        ImageButton button = (ImageButton) out.findViewById(R.id.areamenu_item_button);
        button.setImageResource(buttonR);
        // The tag carries the category, and the click listener reads it back from the clicked
        // view.
        out.setTag(mode);

        // The item that matches the stored detail state starts highlighted, so a rebuild keeps the
        // selection visible.
        if (GUIManager.getInstance().getTabletDetailState() == mode) {
            selectButtonView(out);
        }

        out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A repeated click on the selected item does nothing, so the listener is not told
                // the same category twice.
                if (v != mSelectedButtonView) {
                    selectButtonView(v);

                    if (mListener == null)
                        setListener();

                    if (mListener != null)
                        mListener.onDetailSelected((TabletDetailCategory) v.getTag());
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards a click on the image button to the item view, so both take the same
                // path.
                out.performClick();
            }
        });

        return out;
    }

    public void update() {

        // The previous area is kept when the last state object is not an Area.
        if (GUIManager.getInstance().getLastStateObject() instanceof Area)
            mArea = (Area) GUIManager.getInstance().getLastStateObject();

        if (mArea != null && mSetup) {

            setTitle();

            // Each call rebuilds from scratch, so no items from a previous area remain.
            mContentView.removeAllViews();

            autoLoadFeature = null;

            TabletDetailCategory currentMode = GUIManager.getInstance().getTabletDetailState();

            // Each entry is {category ordinal, drawable id, string id}; loadUI maps the ordinal
            // back through values().
            ArrayList<int[]> availableModes = new ArrayList<int[]>();

            // The same pattern repeats for each category. If the area has it, an entry is added;
            // if not and it is the current mode, the mode is dropped so that the fallback applies.
            // Example: the stored mode is fans and the area has lights but no fans, so currentMode
            // becomes null, autoLoadFeature is lights, and the listener gets lights.
            if (prepareFeature(mArea.hasLights(), TabletDetailCategory.lights)) {
                availableModes.add(new int[] {TabletDetailCategory.lights.ordinal(),
                            R.drawable.menu_adjustlights_button, R.string.adjust_lights});
            } else if (currentMode == TabletDetailCategory.lights) {
                currentMode = null;
            }

            ProcessorSystem system;

            try {
                system = SystemManager.getInstance().getDefaultSystem();
            } catch (SystemNotLoadedException e) {
                // Without a loaded system, the menu stays empty (it was cleared above) and nothing
                // is reported.
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Both preferences default to false, so integration buttons appear only after the user
            // enables them.
            boolean shouldShowUnprogrammedIntegrationButtons = prefs.getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", false);
            boolean shouldShowIntegrationButtons = prefs.getBoolean("com.dradalor.lutronhome.show_integration_buttons", false);

            // HWQS systems list shade groups and other systems list individual shades; both use
            // the same icon and label.
            if (system.getSystemType() == SystemType.HWQS) {
                if (prepareFeature(mArea.getShadeGroups().size() > 0, TabletDetailCategory.shadeGroups)) {
                    availableModes.add(new int[] {TabletDetailCategory.shadeGroups.ordinal(),
                            R.drawable.menu_adjustshades_button, R.string.adjust_shades});

                } else if (currentMode == TabletDetailCategory.shadeGroups) {
                    currentMode = null;
                }
            } else {
                if (prepareFeature(mArea.getShades().size() > 0, TabletDetailCategory.shades)) {
                    availableModes.add(new int[] {TabletDetailCategory.shades.ordinal(),
                            R.drawable.menu_adjustshades_button, R.string.adjust_shades});

                } else if (currentMode == TabletDetailCategory.shades) {
                    currentMode = null;
                }
            }

            if (prepareFeature(mArea.getFans().size() > 0, TabletDetailCategory.fans)) {
                availableModes.add(new int[] {TabletDetailCategory.fans.ordinal(),
                            R.drawable.menu_adjustfans_button, R.string.adjust_fans});
            } else if (currentMode == TabletDetailCategory.fans) {
                currentMode = null;
            }

            if (prepareFeature(mArea.hasMiscZones(), TabletDetailCategory.misc)) {
                availableModes.add(new int[] {TabletDetailCategory.misc.ordinal(),
                        R.drawable.menu_adjustmisc_button, R.string.adjust_misc});
            } else if (currentMode == TabletDetailCategory.misc) {
                currentMode = null;
            }

            if (prepareFeature(shouldShowIntegrationButtons && mArea.hasIntegrationButtons(shouldShowUnprogrammedIntegrationButtons), TabletDetailCategory.integrationButtons)) {
                try {
                    SystemType sysType = SystemManager.getInstance().getDefaultSystem().getSystemType();
                    // Only a CCT system gets the integration buttons item.
                    if (sysType == SystemType.CCT) {
                        availableModes.add(new int[] {TabletDetailCategory.integrationButtons.ordinal(),
                                R.drawable.menu_seetouch_wall_button, R.string.buttons});
                    }
                } catch (SystemNotLoadedException e) {
                    e.printStackTrace();
                }
            } else if (currentMode == TabletDetailCategory.integrationButtons) {
                currentMode = null;
            }

            if (prepareFeature(mArea.hasHvacs(), TabletDetailCategory.hvac)) {
                availableModes.add(new int[] {TabletDetailCategory.hvac.ordinal(),
                        R.drawable.menu_temperature_button, R.string.adjust_temperature});

            } else if (currentMode == TabletDetailCategory.hvac) {
                currentMode = null;
            }

            if (prepareFeature(mArea.hasKeypads(), TabletDetailCategory.keypads)) {
                availableModes.add(new int[] {TabletDetailCategory.keypads.ordinal(),
                        R.drawable.menu_seetouch_wall_button, R.string.keypads});

            } else if (currentMode == TabletDetailCategory.keypads) {
                currentMode = null;
            }

            // A mode that was null or unavailable falls back to the first available category. It
            // stays null when the area offers none.
            if (currentMode == null) {
                currentMode = autoLoadFeature;
            }

            loadUI(availableModes);

            if (mListener == null || parentRoot == null)
                setListener();
            // A selection is reported once the listener is known, and, when there is a target
            // fragment, once its title root is known too.
            if (mListener != null && (parentRoot != null || getTargetFragmentCompat() == null))
                mListener.onDetailSelected(currentMode);
        }
    }

    /**
     * Default layout: a single horizontal LinearLayout with the items in list order. Subclasses
     * override this to arrange them differently.
     */
    protected void loadUI(ArrayList<int[]> availableModes) {

        LinearLayout master = new LinearLayout(getActivity());

        for (int[] feature : availableModes) {
            master.addView(menuItem(TabletDetailCategory.values()[feature[0]], feature[1], feature[2]));
        }

        mContentView.addView(master);
    }

    /**
     * Receives the chosen category, which is null when the area offers none.
     */
    public interface OnDetailSelectedListener {

        public void onDetailSelected(TabletDetailCategory mode);
    }

    @Override
    public void setupHeader() {
        // Looked up in the activity's view, which may not contain this header image, hence the
        // null check.
        ImageView imageView = ((ImageView)getActivity().findViewById(R.id.area_menu_web));
        if (imageView != null)
            GUIHelper.setHeaderBackground(imageView, "title_bar_black.svg");
        if (mArea != null)
            setTitle();
    }

}
