/*
 * Shows the temperature controls for one HVAC at a time, and a horizontal swipe moves through the
 * available HVACs. The list holds the HVACs of the current leaf area, or otherwise all HVACs in
 * the project. The shared HVACHelper owns the control views and the HVAC state. onActivityCreated
 * selects the page, binds the views, hooks up listeners, and then either redraws the demo state or
 * queries the device. Device updates reach hvacUpdateReceived and pass through a Handler into
 * updateHVACSettings and updateScreen. The receiver is registered in onActivityCreated and removed
 * in onDestroyView, and the header menu opens the schedule editor on a named back-stack entry.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class TemperatureMainFragment extends DradalorFragment implements TemperatureUI, HVACUpdateReceiver {

    private static final String TAG = "TemperatureMainFragment";

    private DradalorDOList<HVAC> mHVACs;
    private HVACHelper mHVACHelper;
    private LinearLayout mDotsLayout;
    private View mContentView;

    /**
     * Created together with the fragment, so updates are queued to that Handler's thread rather
     * than being handled on the thread that delivered them.
     */
    private final Handler mHVACUpdateHandler = new HVACUpdateHandler(this);

    /**
     * Index into mHVACs of the HVAC that is shown. It is saved across recreation under the key
     * below.
     */
    private int mCurrentPageNumber = 0;
    private static final String CURRENT_PAGE_NUMBER_BUNDLE_KEY = "current_page_number";
    /**
     * Highest valid page index, which is mHVACs.size() - 1.
     */
    private int mMaxPageNumber;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_temperature_handset, null);

        // finger swipe
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new TemperatureGestureListener());
        // Every touch goes to the detector. Its result tells the view whether to keep receiving
        // the rest of the gesture.
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mDotsLayout = (LinearLayout) mContentView.findViewById(R.id.temp_layout_page_dot_holder);

        // The schedule buttons are never shown here. In landscape they keep their space
        // (INVISIBLE), while in portrait they take no space (GONE).
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mContentView.findViewById(R.id.schedule_buttons_area).setVisibility(View.INVISIBLE);
        else
            mContentView.findViewById(R.id.schedule_buttons_area).setVisibility(View.GONE);
        
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHVACHelper = new HVACHelper(this);

        // A leaf area limits the pages to that area's HVACs, which are copied into a new list. Any
        // other last state shows every HVAC in the project.
        if(GUIManager.getInstance().getLastStateObject() instanceof Area && ((Area)GUIManager.getInstance().getLastStateObject()).isLeafArea()) {
            Area currentArea = (Area)GUIManager.getInstance().getLastStateObject();
            mHVACs = new DradalorDOList<>();
            mHVACs.addAll(currentArea.getHvacs());
        } else {
            mHVACs = Project.getInstance().getHVACs();
        }


        // The method returns early so that no code below runs against an empty list.
        if (mHVACs.size() == 0) {           //No thermostat.
            DebugLog.getInstance().debugLog( TAG + " onActivityCreated: HVAC to load is null, going to splash");
            Intent intent = new Intent(getActivity(), GUISplashScreen.class);
            startActivity(intent);
            return;
        }

        if (savedInstanceState != null) {
            mCurrentPageNumber = savedInstanceState.getInt(CURRENT_PAGE_NUMBER_BUNDLE_KEY);
        } else {
            HVAC targetHVAC = null;
            // The intent extra chooses the start HVAC: 1 uses the last state object and 2 uses the
            // favorite, and only when that object is an HVAC. Any other value falls through to the
            // first HVAC.
            switch (getActivity().getIntent().getIntExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", -1)) {
                case 1:
                    if (GUIManager.getInstance().getLastStateObject() instanceof HVAC) {
                        targetHVAC = (HVAC) GUIManager.getInstance().getLastStateObject();
                    }
                    break;
                case 2:
                    if (GUIManager.getInstance().getFavoriteObject() instanceof HVAC) {
                        targetHVAC = (HVAC) GUIManager.getInstance().getFavoriteObject();
                    }
                    break;
                default:
                    break;
            }

            if (targetHVAC == null) {
                targetHVAC = mHVACs.get(0);
            }
            // indexOf gives -1 when the target is not in this list, for example a favorite from
            // another area. sanitizeCurrentPageNumber turns that into 0.
            mCurrentPageNumber = mHVACs.indexOf(targetHVAC);
        }
        mMaxPageNumber = mHVACs.size() - 1;

        sanitizeCurrentPageNumber();

        // The helper must be bound to an HVAC before the views, listeners and header below use
        // getHVAC().
        mHVACHelper.init(mHVACs.get(mCurrentPageNumber));

        // The views must be assigned before initButtonListeners attaches handlers to them.
        initButtonViewsAndActions();
        mHVACHelper.initButtonListeners();
        mHVACHelper.getDefaultModeSettings();
        setupHeader();
        mHVACHelper.initButtonViews();
        GUIHelper.addPageNumberDots(mHVACs.size(), mCurrentPageNumber, mDotsLayout);

        TelnetManager.getInstance().addHVACUpdateReceiver(this);

        // Demo mode only redraws from the state already held. Otherwise, the controls are set for
        // the current mode and the device is queried, and its answer comes back through
        // hvacUpdateReceived.
        if(GUIManager.getInstance().isDemoMode()) {
            updateScreen();
        } else {
            mHVACHelper.greyOutArrows(false);
            mHVACHelper.updateForMode();
            queryHvac();
        }

        GUIManager.getInstance().setLastStateObject(mHVACHelper.getHVAC());
    }


    /**
     * Example: with 3 HVACs, mMaxPageNumber is 2, so a saved 5 or an index of -1 becomes 0.
     */
    private void sanitizeCurrentPageNumber() {
        if (mCurrentPageNumber < 0 || mCurrentPageNumber > mMaxPageNumber) {
            mCurrentPageNumber = 0;
        }
    }

    //Initializes our views.
    private void initButtonViewsAndActions() {
        mHVACHelper.setPointTempView = (TextView)mContentView.findViewById(R.id.set_point_temp);
        mHVACHelper.currentTempView = (TextView)mContentView.findViewById(R.id.current_temp);
        mHVACHelper.autoHeatButton = (Button)mContentView.findViewById(R.id.temp_auto_heat_button);
        mHVACHelper.autoCoolButton = (Button)mContentView.findViewById(R.id.temp_auto_cool_button);
        mHVACHelper.changeOpModeButton = (Button)mContentView.findViewById(R.id.change_op_mode_button);
        mHVACHelper.changeFanModeButton = (Button)mContentView.findViewById(R.id.change_fan_mode_button);
        mHVACHelper.raiseButton = (Button)mContentView.findViewById(R.id.temp_raise_button);
        mHVACHelper.lowerButton = (Button)mContentView.findViewById(R.id.temp_lower_button);
        mHVACHelper.ecoButton = (Button)mContentView.findViewById(R.id.temp_eco_button);
        mHVACHelper.opModeArea = mContentView.findViewById(R.id.op_mode_area);
        mHVACHelper.fanModeArea = mContentView.findViewById(R.id.fan_mode_area);
        mHVACHelper.adjustSetpointsRow = mContentView.findViewById(R.id.temp_adjust_setpoint_row);
        mHVACHelper.setpointsRow = mContentView.findViewById(R.id.temp_setpoints_row);
        mHVACHelper.hvacOffRow = mContentView.findViewById(R.id.temp_hvac_off_row);
        mHVACHelper.modeIcon = (ImageView)mContentView.findViewById(R.id.temp_mode_icon);
        mHVACHelper.currentOperatingMode = (TextView)mContentView.findViewById(R.id.op_mode_text);
        mHVACHelper.mFanIcon = (ImageView)mContentView.findViewById(R.id.temp_fan_icon);
        mHVACHelper.currentFanMode = (TextView)mContentView.findViewById(R.id.fan_mode_text);
    }

    @Override
    public void setupHeader() {
        ActionBar ab = this.getActivity().getActionBar();
        if (ab != null)
            ab.setTitle(mHVACHelper.getHVAC().getName());
        // The menu listener is built only for HVACs that support scheduling; otherwise null is
        // passed, as setupHeaderForMode allows. It records the HVAC as the selected schedule,
        // which TemperatureEventSettingsFragment reads later. The back-stack name must match the
        // one popped in updatePostEdit.
        MenuItem.OnMenuItemClickListener scheduleListener = null;
        if (!mHVACHelper.getHVAC().hasNoScheduling()) {
            scheduleListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    GUIManager.getInstance().setSelectedSchedule(mHVACHelper.getHVAC());
                    TemperatureScheduleFragment tempScheduleFragment = new TemperatureScheduleFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.temperature_frame, tempScheduleFragment);
                    ft.addToBackStack("schedule fragment");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    return false;
                }
            };
        }
        ((GUITemperature)getActivity()).setupHeaderForMode(GUITemperature.HvacUiMode.TempControl, scheduleListener);
    }

    @Override
    public void updateScreen() {
        // The activity may be gone, or finishing, by the time a queued update arrives, and then
        // the redraw is skipped. runOnUiThread lets this method be called from any thread.
        final Activity act = getActivity();
        if(act != null && !act.isFinishing()) {
            act.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    mHVACHelper.updateTempText();
                    mHVACHelper.greyOutArrows(false);
                    mHVACHelper.updateForMode();
                }
            });
        }
    }

    @Override
    public Object getContainer() {
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_NUMBER_BUNDLE_KEY, mCurrentPageNumber);
    }

    private void queryHvac() {
        HVACHelper.queryEverything(mHVACHelper.getHVAC().getIntegrationId());
    }

    @Override
    public void hvacUpdateReceived(HVACState update) {
        // The update rides on the message's obj field and is cast back to HVACState in
        // HVACUpdateHandler.handleMsg.
        Message msg = Message.obtain();
        msg.obj = update;
        mHVACUpdateHandler.sendMessage(msg);
    }

    /**
     * The helper takes in the new reading, saves a backup of its state, and then updates its views
     * for that state. A final redraw follows on the UI thread.
     */
    private void updateHVACSettings(HVACState update) {
        mHVACHelper.temperatureUpdate(update);
        mHVACHelper.backUpState();
        mHVACHelper.updateUIForState(update);
        updateScreen();
    }

    @Override
    public int integrationID() {
        return mHVACHelper.getHVAC().getIntegrationId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters to match the registration in onActivityCreated, so that updates stop after
        // the view is gone.
        TelnetManager.getInstance().removeHVACUpdateReceiver(this);
    }

    // static nested class to prevent memory leak
    private static class HVACUpdateHandler extends DradalorHandler<TemperatureMainFragment> {
        public HVACUpdateHandler(final TemperatureMainFragment target) {
            super(target);
        }

        @Override
        public void handleMsg(final Message msg) {
            // getTarget() is assumed non-null here. The handler keeps its target through
            // DradalorHandler, not as an inner-class reference.
            getTarget().updateHVACSettings((HVACState) msg.obj);
        }
    }

    /**
     * Turns horizontal flings into page changes. Neighbouring HVACs are reached one at a time,
     * with no wrap-around.
     */
    private class TemperatureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the rest of the gesture flowing to the detector;
            // without it, onFling would never fire.
            Log.d(TAG, "GD onDown");
            return true;
        }

        /**
         * Callers check the bounds first, so mCurrentPageNumber + step stays between 0 and
         * mMaxPageNumber. The same redraw-or-query choice as in onActivityCreated is then made for
         * the new HVAC.
         */
        private void performSwipe(final int step, final int animation) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), animation));
            mCurrentPageNumber += step;
            mHVACHelper.init(mHVACs.get(mCurrentPageNumber));
            GUIManager.getInstance().setLastStateObject(mHVACHelper.getHVAC());
            mHVACHelper.getDefaultModeSettings();
            if(GUIManager.getInstance().isDemoMode()) {
                updateScreen();
            } else {
                mHVACHelper.greyOutArrows(false);
                mHVACHelper.updateForMode();
                queryHvac();
            }
            GUIHelper.configureUIPageNumberIndicator(mCurrentPageNumber, mDotsLayout);
            setupHeader();
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "GD onFling");
            boolean helpful = false;

            // Gestures moving too far vertically aren't horizontal swipes and are ignored.
            if(e1 == null || e2 == null || Math.abs(e1.getY()-e2.getY()) > DradalorConstant.SWIPE_MAX_OFF_PATH)
                return helpful;

            // check left and right
            if (e1.getX() - e2.getX() > DradalorConstant.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > DradalorConstant.SWIPE_THRESHOLD_VELOCITY) {
                //If we're not yet at the last page, scroll to the next one.
                if (mMaxPageNumber > 0 && mCurrentPageNumber != mMaxPageNumber) {
                    performSwipe(1, R.anim.slide_left);
                    helpful = true;
                }
            } else if (e2.getX() - e1.getX() > DradalorConstant.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > DradalorConstant.SWIPE_THRESHOLD_VELOCITY) {
                //If we're not yet at the first page, scroll to the previous one
                if (mMaxPageNumber > 0 && mCurrentPageNumber != 0) {
                    performSwipe(-1, R.anim.slide_right);
                    helpful = true;
                }
            }

            return helpful;
        }
    }
}
