/*
 * Level-editing detail pane: a segmented radio group picks a category (all, lights, shades, scenes
 * or fans), and the controls that LevelEditingManager returns for it are laid out in pages of a
 * dynamically sized ViewPager, with dots beneath. onCreateView inflates the layout;
 * onActivityCreated wires Cancel, Save and the radio group, then asks DynamicSizeViewPagerHelper
 * for the pager. Once that pager is measured, viewPagerSizeMeasured calls refreshUI, because cells
 * per page depend on the measured width. refreshUI checks the matching radio button and calls
 * updateUI, which rebuilds a TweakingControlsPageHelper and adapter each time. The page and
 * category are kept in the saved bundle across recreation.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DynamicSizeViewPagerHelper;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.GUILevelEditorTablet;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhome.tablet.tweaking.TweakingControlsPageHelper;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

public class LevelEditingDetailFragment extends DradalorFragment implements
        RadioGroup.OnCheckedChangeListener, DynamicSizeViewPagerHelper.DynamicSizeViewPagerListener {
    /**
     * The ViewPager created by mDynamicViewPagerHelper; it stays null until onActivityCreated, so
     * refreshUI and updateUI return early before then.
     */
    private View mContentView;
    private RadioGroup mSegmentButton;
    /**
     * Category currently displayed; saved in the bundle by its ordinal.
     */
    private TweakingDetailCategory mCheckedCategory;
    private static final String FRAG_MODE = "frag_mode";

    /**
     * Controls for the current category; their count sets the number of pages.
     */
    private List<ZonePresetAssignmentHolder> mControls;
    private ViewPagerHelper mPagerHelper;
    private DradalorPagerAdapter mAdapter;
    /**
     * Root layout from onCreateView; all child views of this fragment are found through it.
     */
    private RelativeLayout mParentLayout = null;

    private RadioButton mAllButton;
    private RadioButton mLightButton;
    private RadioButton mShadeButton;
    private RadioButton mSceneButton;
    private RadioButton mFansButton;

    private int mCurrentSelectedPage = 0;
    /**
     * True only after a restore from saved state; it makes the next updateUI keep the restored
     * page once instead of resetting to page 0.
     */
    private boolean mRotated = false;
    /**
     * Built with the fragment and reports the pager's measurement back through the delegate set in
     * onActivityCreated.
     */
    private final DynamicSizeViewPagerHelper mDynamicViewPagerHelper = new DynamicSizeViewPagerHelper();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults are page 0 and the ALL category when the keys are absent.
            mCurrentSelectedPage = savedInstanceState.getInt("User_Current_Page", 0);
            // The saved ordinal is mapped back through values(), so it relies on the enum keeping
            // the same order between saving and restoring.
            mCheckedCategory = TweakingDetailCategory.values()[savedInstanceState.getInt(FRAG_MODE,
                    TweakingDetailCategory.ALL.ordinal())];
            mRotated = true;

        } else {
            mCheckedCategory = TweakingDetailCategory.ALL;
        }

        // mParentLayout is already set here, because onCreateView runs before onActivityCreated.
        final Button cancelButton = (Button) mParentLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Cancel you are leaving level editing.
                ((GUILevelEditorTablet) getActivity()).leaveLevelEdit();
            }
        });

        final Button saveButton = (Button) mParentLayout.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tweaking strategy is fetched from StrategyStore at click time, so Save acts
                // on whichever strategy is stored when pressed.
                TweakingStrategy tweakingStrategy =
                        (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
                tweakingStrategy.save();
            }
        });

        mSegmentButton = (RadioGroup) mParentLayout.findViewById(R.id.radio_grp_segment_controls);
        mSegmentButton.setOnCheckedChangeListener(this);
        mAllButton = (RadioButton) mParentLayout.findViewById(R.id.button_all);
        mLightButton = (RadioButton) mParentLayout.findViewById(R.id.button_lights);
        mShadeButton = (RadioButton) mParentLayout.findViewById(R.id.button_shades);
        mSceneButton = (RadioButton) mParentLayout.findViewById(R.id.button_scene);
        mFansButton = (RadioButton) mParentLayout.findViewById(R.id.button_fans);

        // Parent of the button being tweaked; it stays null when the strategy has no button, and
        // then the default selector backgrounds are kept.
        DradalorDomainObject parent = null;
        if (((TweakingStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).getButtonForTweaking() != null) {
            parent =
                    ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL))
                            .getButtonForTweaking().getParent();
        }

        // When the button belongs to a time clock, all five selector buttons switch to the
        // timeclock background.
        if (parent != null && parent.getObjectType() == DradalorObjectType.TimeClock) {
            // Use the timeclock background for the selector buttons
            mAllButton.setBackgroundResource(R.drawable.segment_radio_timeclock);
            mLightButton.setBackgroundResource(R.drawable.segment_radio_timeclock);
            mShadeButton.setBackgroundResource(R.drawable.segment_radio_timeclock);
            mSceneButton.setBackgroundResource(R.drawable.segment_radio_timeclock);
            mFansButton.setBackgroundResource(R.drawable.segment_radio_timeclock);
        }

        // The delegate is set before the pager is created so the measurement callback reaches this
        // fragment.
        mDynamicViewPagerHelper.setDelegate(this);
        LinearLayout pagerViewLayout =
                (LinearLayout) mParentLayout.findViewById(R.id.viewpager_layout);
        mContentView = mDynamicViewPagerHelper.getDynamicSizeViewPager(getActivity());
        // Once attached and laid out, the pager gets its size, which triggers
        // viewPagerSizeMeasured and the first fill of the pager.
        pagerViewLayout.addView(mContentView);
    }

    /**
     * Checks the selector button for the given category and refreshes the displayed controls
     */
    public void refreshUI(final TweakingDetailCategory checkedCategory) {
        // Returns until the views from onActivityCreated exist and the fragment is attached.
        if (mContentView == null || getActivity() == null || mAllButton == null
                || mLightButton == null || mShadeButton == null || mSceneButton == null) {
            return;
        }

        // Stored before the button is checked so that updateUI filters by this category.
        mCheckedCategory = checkedCategory;
        switch (mCheckedCategory) {
            case LIGHTS:
                mLightButton.setChecked(true);
                break;

            case SHADES:
                mShadeButton.setChecked(true);
                break;

            case SCENES:
                mSceneButton.setChecked(true);
                break;

            case FANS:
                mFansButton.setChecked(true);
                break;

            // ALL, and any other value, checks the All button.
            default:
                mAllButton.setChecked(true);
                break;
        }

        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so the root is returned as is; onActivityCreated later finds
        // its children through mParentLayout.
        mParentLayout =
                (RelativeLayout) inflater.inflate(R.layout.layout_level_editor_detail_fragment,
                        null);
        return mParentLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The page and category ordinal saved here are read back in onActivityCreated.
        savedInstanceState.putInt("User_Current_Page", mCurrentSelectedPage);
        savedInstanceState.putInt(FRAG_MODE, mCheckedCategory.ordinal());
    }

    private void listenerCleanup() {
        if (mPagerHelper != null) {
            mPagerHelper.cleanup();
            mPagerHelper.setContext(null);
        }
    }

    /**
     * This call updates the view for level editor room as well as the number of pages to setup.
     */
    public void updateUI() {
        if (mContentView == null || getActivity() == null || mCheckedCategory == null) {
            return;
        }

        // The previous page helper is cleaned up before a new one is created below.
        listenerCleanup();
        // The header and title are refreshed on each update, so the area name follows
        // LevelEditingManager's current area.
        setupHeader();

        // Example: restoring onto page 2 keeps page 2 for one update; a later category change
        // resets the pager to page 0.
        if (mRotated) {
            mRotated = false; // Keep the page restored from the saved state.
        } else {
            mCurrentSelectedPage = 0;
        }

        ViewPager view = ((ViewPager) mContentView);
        // Old page views are removed before the new adapter is set.
        view.removeAllViews();

        // Filtering to the selected category
        switch (mCheckedCategory) {
            // Each case asks LevelEditingManager for its own category's controls; the default
            // case, which also covers ALL, requests all controls.
            case LIGHTS:
                mControls =
                        LevelEditingManager.getInstance().getRequiredTypes(
                                TweakingDetailCategory.LIGHTS);
                break;

            case SHADES:
                mControls =
                        LevelEditingManager.getInstance().getRequiredTypes(
                                TweakingDetailCategory.SHADES);
                break;

            case SCENES:
                mControls =
                        LevelEditingManager.getInstance().getRequiredTypes(
                                TweakingDetailCategory.SCENES);
                break;

            case FANS:
                mControls =
                        LevelEditingManager.getInstance().getRequiredTypes(
                                TweakingDetailCategory.FANS);
                break;

            default:
                mControls =
                        LevelEditingManager.getInstance().getRequiredTypes(
                                TweakingDetailCategory.ALL);
                break;
        }

        int cellsPerPage, pageCount;
        // Integer division of the measured width by one cell's width (250 dp in pixels); for
        // example, if 250 dp is 400 px, a 1000 px pager gives 2 cells and 200 px is left unused.
        // This is why the first update waits for the measurement.
        cellsPerPage = mContentView.getMeasuredWidth() / GUIHelper.getPixelsForDips(250.0F);

        // GUIHelper turns the control count and cells per page into the number of pages.
        pageCount = GUIHelper.getDesiredNumberOfPages(mControls.size(), cellsPerPage);

        // A new helper is built for each update and given the cell count and the filtered
        // controls.
        mPagerHelper = new TweakingControlsPageHelper(getActivity());

        ((TweakingControlsPageHelper) mPagerHelper).setCellsPerPage(cellsPerPage);
        ((TweakingControlsPageHelper) mPagerHelper).setControls(mControls);

        mAdapter = new DradalorPagerAdapter(mPagerHelper);
        view.setAdapter(mAdapter);

        // The page count is set before the clamp below, which uses the same value.
        mAdapter.setCount(pageCount);
        mAdapter.notifyDataSetChanged();

        // Example: page 4 is restored, but the new width yields only 3 pages, so the pager opens
        // on page 2.
        if (mCurrentSelectedPage > pageCount - 1) { // Ensure that we do not go over the maximum
                                                    // number of pages.
            mCurrentSelectedPage = pageCount - 1;
        }
        view.setCurrentItem(mCurrentSelectedPage);
        // Dots are built after the page is chosen, so the dot for mCurrentSelectedPage is
        // highlighted.
        setupDots(pageCount);
    }

    /**
     * Sets up the header background and the title text
     */
    @Override
    public void setupHeader() {
        // Header views live in the activity's layout, so they are looked up there and
        // null-checked.
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.detail_level_editor_web);
        if (imageView != null) {
            GUIHelper.setHeaderBackground(imageView, "title_bar_black.svg");
        }

        setTitleText();
    }

    /**
     * Setup the Change Selection Title Text (Area Name).
     */
    private void setTitleText() {

        TextView titleText = (TextView) getActivity().findViewById(R.id.area_text);

        // The title is set only when both the title view and a current area exist; otherwise the
        // old text stays.
        if (titleText != null && LevelEditingManager.getInstance().getCurrentArea() != null) {
            String text = LevelEditingManager.getInstance().getCurrentArea().getName();
            titleText.setText(text);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // User selected a different category to be displayed in the grid.
        if (group == mSegmentButton) {
            // Unknown ids fall back to ALL; every change rebuilds the pager through updateUI.
            switch (checkedId) {
                case R.id.button_all:
                    mCheckedCategory = TweakingDetailCategory.ALL;
                    break;

                case R.id.button_lights:
                    mCheckedCategory = TweakingDetailCategory.LIGHTS;
                    break;

                case R.id.button_shades:
                    mCheckedCategory = TweakingDetailCategory.SHADES;
                    break;

                case R.id.button_fans:
                    mCheckedCategory = TweakingDetailCategory.FANS;
                    break;

                case R.id.button_scene:
                    mCheckedCategory = TweakingDetailCategory.SCENES;
                    break;

                default:
                    mCheckedCategory = TweakingDetailCategory.ALL;
                    break;
            }

            updateUI();
        }
    }

    /**
     * Adds the page indicator 'dots' to the view. Sets up the page listener for the view page
     * events, on change of the page listener the current selected page is updated.
     * 
     * @param pagecount number of pages to display
     */
    private void setupDots(int pagecount) {
        // Dots are recreated for the new page count, and a new PageChangeHelper replaces the
        // pager's previous listener.
        LinearLayout pagenumholder = (LinearLayout) mParentLayout.findViewById(R.id.dots_area);
        GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);
        ((ViewPager) mContentView).setOnPageChangeListener(new PageChangeHelper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listenerCleanup();
    }

    /**
     * Keeps mCurrentSelectedPage in step with swipes, so the page can be saved and the correct dot
     * highlighted.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Page selection event handler.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentSelectedPage = position;
            LinearLayout pagenumholder =
                    (LinearLayout) mParentLayout.findViewById(R.id.dots_area);
            GUIHelper.configureUIPageNumberIndicator(position, pagenumholder);
        }
    }

    @Override
    public void viewPagerSizeMeasured() {
        // The first fill of the pager happens here, using ALL or the category restored from the
        // bundle.
        refreshUI(mCheckedCategory);
    }
}
