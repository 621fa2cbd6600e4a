/*
 * Base for tablet detail panes that page through one area's devices in a ViewPager with
 * page-number dots. Subclasses inflate mContentView, fill mAdapter and their pager helper, then
 * call setupDots and setupHeader. The base keeps the selected page in step with swipes and saved
 * state. It picks the header title and background from GUIManager's tablet detail state, and it
 * shows the tweaker button only in the keypads state when a subclass allows it. Subclasses set
 * mPagerHelperGen, and it is cleaned up in onDestroy.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhomeplus.R;

public class DetailFragment extends DradalorFragment {
    /**
     * Index of the page on screen. It is restored from saved state, updated by PageChangeHelper on
     * each swipe, and reset to 0 by update().
     */
    protected int mCurrentSelectedPage = 0;
    protected DradalorPagerAdapter mAdapter;
    protected ViewPagerHelper mPagerHelperGen;
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null: subclasses call this first only to restore the saved page index, then
        // inflate and return their own view.
        if (savedInstanceState != null) {
            mCurrentSelectedPage = savedInstanceState.getInt("User_Current_Page", 0);
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same key that onCreateView reads, so the page survives recreation of the
        // fragment.
        savedInstanceState.putInt("User_Current_Page", mCurrentSelectedPage);
    }

    public void update() {
        // A refresh starts again at the first page; subclasses call this before rebuilding, so
        // their later setCurrentItem goes to page 0.
        mCurrentSelectedPage = 0;
    }

    private void setTitleText(String s, String svgpath) {
        // The header views are looked up through getView(int), which searches the target
        // fragment's view or the activity, not this fragment's own view.
        TextView title = (TextView) getView(R.id.menu_detail_text);

        if (title != null) {
            title.setText(s);

            ImageView background = (ImageView) getView(R.id.detail_web);
            if (background != null) {
                GUIHelper.setHeaderBackground(background, svgpath);
            }
        }
    }

    private void listenerCleanup() {
        if (mPagerHelperGen != null) {
            // The helper is cleaned up before its context is cleared.
            mPagerHelperGen.cleanup();
            mPagerHelperGen.setContext(null);
        }
    }

    /**
     * Needs mContentView already inflated. Builds dots for pagecount pages from the current page
     * and installs a new listener that keeps the dots and mCurrentSelectedPage in step with
     * swipes.
     */
    protected void setupDots(int pagecount) {
        LinearLayout pagenumholder = (LinearLayout) mContentView.findViewById(R.id.dots_area);
        GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);
        ViewPager pages = (ViewPager) mContentView.findViewById(R.id.categoryPages);
        pages.setOnPageChangeListener(new PageChangeHelper());
    }

    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int newpos) {
            // Stored so that onSaveInstanceState and a later setCurrentItem return to this page.
            mCurrentSelectedPage = newpos;

            LinearLayout pagenumholder = (LinearLayout) mContentView.findViewById(R.id.dots_area);
            GUIHelper.configureUIPageNumberIndicator(newpos, pagenumholder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listenerCleanup();
    }

    /**
     * Overloads the framework's no-arg getView. Searches the target fragment's view when there is
     * a target. If that lookup throws, for example because the target has no view yet and
     * getView() returns null, it falls back to the activity.
     */
    public View getView(int id) {
        View v = null;
        if (getTargetFragment() != null) {
            try {
                v = getTargetFragment().getView().findViewById(id);
            } catch (Exception e) {
                v = getActivity().findViewById(id);
            }
        } else {
            v = getActivity().findViewById(id);
        }
        return v;
    }
    
  @Override
  public void setupHeader() {
    // Save and cancel buttons are hidden in every category.
    Button save = (Button) getView(R.id.detail_frag_save_button);
    Button cancel = (Button) getView(R.id.detail_frag_cancel_button);

        if (save != null) {
            save.setVisibility(View.GONE);
        }

        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }

    // shades and shadeGroups share one title; a state not listed leaves the title as it was.
    switch (GUIManager.getInstance().getTabletDetailState()) {
        case lights:
            setTitleText(getString(R.string.adjust_lights), "lights_header.svg");
            break;
        case shades:
      case shadeGroups:
                setTitleText(getString(R.string.adjust_shades), "shades_header.svg");
            break;
        case hvac:
                setTitleText(getString(R.string.adjust_temperature), "temperature_header.svg");
            break;
        case keypads:
                setTitleText(getString(R.string.keypads), "keypads_header.svg");
            break;
        case fans:
                setTitleText(getString(R.string.adjust_fans), "dark_blue_header.svg");
            break;
        case misc:
                setTitleText(getString(R.string.adjust_misc), "keypads_header.svg");
            break;
        case integrationButtons:
                setTitleText(getString(R.string.buttons), "keypads_header.svg");
            break;
    }

        // Runs after the title, so the tweaker button reflects the current detail state.
        setupTweakerButton();
    }

    /**
     * Subclasses override this to enable level editing on keypads; the base never allows it.
     */
    protected boolean isTweakingAllowed() {
        return false;
    }

    private void setupTweakerButton() {
        // The button belongs to the activity. It is shown and wired only in the keypads state when
        // tweaking is allowed; otherwise it is hidden and its listener removed.
        Button button = (Button) getActivity().findViewById(R.id.tweaker_button);
        if (button != null) {
            if (GUIManager.getInstance().getTabletDetailState() == TabletDetailCategory.keypads
                    && isTweakingAllowed()) {
                setLEButtonText(button);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(tweakerButtonClickListener);
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }
        }
    }

    private final View.OnClickListener tweakerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Casts mPagerHelperGen to DevicePageHelper to toggle the chevrons, then relabels the
            // button to match the new editing state.
            Button b = (Button) v;
            ((DevicePageHelper) mPagerHelperGen).toggleChevronVisibility();
            setLEButtonText(b);
        }
    };

    private static void setLEButtonText(Button b) {
        // The label reads "done" while level editing is on and "edit" otherwise.
        if (GUIManager.getInstance().getLevelEditingState()) {
            b.setText(GUIGlobalSettings.getContext().getString(R.string.done));
        } else {
            b.setText(GUIGlobalSettings.getContext().getString(R.string.edit));
        }
    }
}
