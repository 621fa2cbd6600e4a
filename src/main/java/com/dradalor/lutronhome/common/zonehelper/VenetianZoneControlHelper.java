/*
 * Drives the venetian blind control panel for one zone or shade group, with separate lift (raise,
 * lower, open, close, slider) and tilt (tilt raise, lower, open, close) controls. init finds the
 * widgets, then configureUIForZone picks a VenetianZoneControlStrategy and wires each tap, long
 * press, release and drag to a lift or tilt command on that strategy, or to a local animation in
 * demo mode. Feedback comes back through zoneUpdateReceived, which queues the zone's entry to
 * ZoneUpdateHandler for the strategy, while updateZoneLevel and updateVenetianTilt store lift and
 * tilt and rebuild the "lift | tilt" text. During a live slider drag a polling thread streams
 * levels, and slider feedback stays ignored until 500 ms after release.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.widget.DradalorSeekBar;
import com.dradalor.lutronhome.widget.OnSeekBarChangeListener;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class VenetianZoneControlHelper extends SecurityZoneControlHelper {

    /**
     * Passes each queued message to the strategy chosen in initHelper, together with the owning
     * helper; zoneUpdateReceived fills msg.obj with this zone's action-and-level string.
     */
    private static class ZoneUpdateHandler extends
            DradalorHandler<VenetianZoneControlHelper> {
        public ZoneUpdateHandler(VenetianZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
        }
    }

    /**
     * Replaced with a new thread on each live drag start and terminated in onStopTrackingTouch.
     */
    private ZoneLevelUpdaterThread mZoneLevelUpdaterThread;
    /**
     * Polls the slider every 100 ms during a live drag and calls goToLevel when the progress has
     * moved since the last poll or differs from the last reported lift. Example: lift reported at
     * 40, user drags to 55, so 55 is sent and previousProgress becomes 55; while mVenetianLift
     * still reads 40 the second test stays true and 55 is resent each poll until a lift of 55 is
     * reported.
     */
    private class ZoneLevelUpdaterThread extends Thread {
        /**
         * Volatile so that terminate(), called on the UI thread, is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Seeded with the progress at drag start, so nothing is sent until the thumb moves or
            // the reported lift differs from it.
            int previousProgress = zoneLevel.getProgress();
            while (running) {
                int progress = zoneLevel.getProgress();
                if (progress != previousProgress || progress != mVenetianLift) {
                    mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, zoneLevel.getProgress());
                    previousProgress = progress;
                }
                try {
                    // An interrupt only logs and the loop goes on; only terminate() ends the
                    // thread.
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by initHelper; every listener and the update handler go through it.
     */
    protected VenetianZoneControlStrategy mZoneControlStrat;
    protected TextView zoneLabel;
    protected TextView roomLabel;

    /**
     * Both stay -1 until the first in-bounds value arrives through updateVenetianTilt or
     * updateZoneLevel.
     */
    protected int mVenetianTilt = -1;
    protected int mVenetianLift = -1;
    public boolean isTweaking = false;
    /**
     * Read by AutoChangeTiltLevel after each step; stop() sets it and startTiltAutoChange clears
     * it.
     */
    private boolean stopAnimation;
    /**
     * Shared by all four lift and tilt step buttons: set by a long click, read and cleared when
     * that press is released or leaves the button.
     */
    private boolean mIsLongPressed = false;
    /**
     * True from a live drag start until 500 ms after release; while set, updateZoneLevel still
     * stores the level but does not move the slider, so feedback cannot pull the thumb away from
     * the user's finger.
     */
    private boolean mIgnoreUpdates = false;

    private Button openButton;
    private Button closeButton;
    private ImageButton raiseButton;
    private ImageButton lowerButton;
    private ImageButton tiltOpenButton;
    protected ImageButton tiltRaiseButton;
    protected ImageButton tiltLowerButton;
    private ImageButton tiltCloseButton;
    protected DradalorSeekBar zoneLevel;

    /**
     * Upper limit checked by a single tilt-raise tap when sliders are supported.
     */
    protected int TILT_MAX = 100;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this helper; it runs the demo tilt animation.
     */
    private final Handler tiltHandler = new Handler();


    /**
     * Receives the messages built in zoneUpdateReceived.
     */
    protected final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    /**
     * Only looks up widgets; any of them may be null when the layout lacks it, which is why
     * configureUIForZone checks each before use. Must run before configureUIForZone.
     */
    @Override
    public void init(View view) {
        mView = view;
        mZoneLevelValue = -1;
        openButton = (Button)mView.findViewById(R.id.venetian_zonecontrol_open_button);
        closeButton = (Button)mView.findViewById(R.id.venetian_zonecontrol_close_button);
        raiseButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_raise_button);
        lowerButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_lower_button);
        zoneLevelText = (TextView)mView.findViewById(R.id.zone_level_text);
        zoneLabel = (TextView)mView.findViewById(R.id.zone_name_text);
        roomLabel = (TextView)mView.findViewById(R.id.zone_area_name_text);
        zoneLevel = (DradalorSeekBar)mView.findViewById(R.id.venetian_zonecontrol_seekbar);
        tiltOpenButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_tilt_open);
        tiltRaiseButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_tilt_raise);
        tiltLowerButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_tilt_lower);
        tiltCloseButton = (ImageButton)mView.findViewById(R.id.venetian_zonecontrol_tilt_close);
    }

    @Override
    public int getIntegrationId() {
        return mZone.getIntegrationId();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    /**
     * Shade groups get the group strategy; every other zone gets the single-zone strategy.
     */
    protected void initHelper() {
        if(mZone instanceof ShadeGroup) {
            mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.VENETIAN_GROUP_CONTROL);
        } else {
            mZoneControlStrat = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.VENETIAN_ZONE_CONTROL);
        }
    }

    /**
     * Runs the superclass setup, then initHelper, so the strategy exists before any listener can
     * fire. Each present control is tagged with the zone and wired, and zone monitoring starts
     * last.
     */
    @Override
    public void configureUIForZone(Zone zone) {
        super.configureUIForZone(zone);
        initHelper();

        if(zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }

        if(roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }

        // For shade groups without slider support the level text is hidden.
        if(zoneLevelText != null && zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
                zoneLevelText.setVisibility(View.INVISIBLE);
        }

        if(openButton != null) {
            openButton.setTag(zone);
            openButton.setText(R.string.open);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.open(VenetianZoneControlHelper.this);
                }
            });
        }

        if(closeButton != null) {
            closeButton.setTag(zone);
            closeButton.setText(R.string.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.close(VenetianZoneControlHelper.this);
                }
            });
        }

        // With slider support a tap moves the lift one step through goToLevel, and the field is
        // incremented before the call. Example: lift 40 sends 41 and leaves mVenetianLift at 41.
        // At the upper bound nothing is sent. Without support the tap sends raise followed at once
        // by stop.
        if(raiseButton != null){
            raiseButton.setTag(zone);
            raiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CompatibilityManager.isShadeGroupSlidersSupported()) {
                        if (!ZoneControlLevelHelper.isLevelAtUpperBound(mVenetianLift)) {
                            mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, ++mVenetianLift);
                        }
                    } else {
                        mZoneControlStrat.raise(VenetianZoneControlHelper.this);
                        mZoneControlStrat.stop(VenetianZoneControlHelper.this);
                    }
                }
            });
            // Dims the level text and disables the slider, then in demo mode animates the slider
            // upward, otherwise starts a continuous raise. Returning true consumes the long press,
            // so the tap handler does not also run.
            raiseButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }

                    if(zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }

                    if(zoneLevel != null && (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands())) {
                        zoneLevel.slowIncrease();
                    } else {
                        mZoneControlStrat.raise(VenetianZoneControlHelper.this);
                    }

                    mIsLongPressed = true;
                    return true;
                }
            });
            // Only release, cancel, or a move that leaves the button go on to the shared cleanup;
            // other events return false so the normal click and long-click detection keeps
            // working. Always returns false.
            raiseButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves that stay inside the button are not a release.
                            if (GUIHelper.wasEventInView(event, v)){
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }

                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }

                    if(zoneLevel != null) {
                        zoneLevel.setEnabled(true);
                    }

                    // Only a long press started continuous motion; a tap already sent its own
                    // stop.
                    if (mIsLongPressed) {
                        if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            if (zoneLevel != null) {
                                zoneLevel.stopAutoChange();
                            }
                        } else {
                            mZoneControlStrat.stop(VenetianZoneControlHelper.this);
                        }
                    }

                    mIsLongPressed = false;
                    return false;
                }
            });
        }

        // Mirrors the raise button, stepping the lift down by one and starting or stopping a
        // continuous lower.
        if(lowerButton != null){
            lowerButton.setTag(zone);
            lowerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CompatibilityManager.isShadeGroupSlidersSupported()) {
                        if (!ZoneControlLevelHelper.isLevelAtLowerBound(mVenetianLift)) {
                            mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, --mVenetianLift);
                        }
                    } else {
                        mZoneControlStrat.lower(VenetianZoneControlHelper.this);
                        mZoneControlStrat.stop(VenetianZoneControlHelper.this);
                    }
                }
            });
            // Same dim-and-disable sequence as the raise long click, with slowDecrease in demo
            // mode and a continuous lower otherwise.
            lowerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }

                    if(zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }

                    if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if(zoneLevel != null) {
                            zoneLevel.slowDecrease();
                        }
                    } else {
                        mZoneControlStrat.lower(VenetianZoneControlHelper.this);
                    }

                    mIsLongPressed = true;
                    return true;
                }
            });
            // Same release handling as the raise button: restores the text and slider, and stops
            // motion only after a long press.
            lowerButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (GUIHelper.wasEventInView(event, v)){
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }

                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }

                    if(zoneLevel != null) {
                        zoneLevel.setEnabled(true);
                    }

                    if (mIsLongPressed) {
                        if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            if(zoneLevel != null) {
                                zoneLevel.stopAutoChange();
                            }
                        } else {
                            mZoneControlStrat.stop(VenetianZoneControlHelper.this);
                        }
                    }

                    mIsLongPressed = false;
                    return false;
                }
            });
        }

        // Open and close tilt send a single strategy call each, with no level bookkeeping here.
        if(tiltOpenButton != null) {
            tiltOpenButton.setTag(zone);
            tiltOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.openTilt(VenetianZoneControlHelper.this);
                }
            });
        }

        if(tiltCloseButton != null) {
            tiltCloseButton.setTag(zone);
            tiltCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.closeTilt(VenetianZoneControlHelper.this);
                }
            });
        }

        if(tiltRaiseButton != null) {
            tiltRaiseButton.setTag(zone);
            tiltRaiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CompatibilityManager.isShadeGroupSlidersSupported()) {
                        // A tap raises tilt by one only if it is below both the general upper
                        // bound and TILT_MAX; the field is incremented before the call, like the
                        // lift step.
                        if (!ZoneControlLevelHelper.isLevelAtUpperBound(mVenetianTilt) && mVenetianTilt < TILT_MAX) {
                            mZoneControlStrat.goToLevelTilt(VenetianZoneControlHelper.this, ++mVenetianTilt);
                        }
                    } else {
                        mZoneControlStrat.raiseTilt(VenetianZoneControlHelper.this);
                        mZoneControlStrat.stopTilt(VenetianZoneControlHelper.this);
                    }
                }
            });

            // Disables the level text rather than the slider. In demo mode it starts a local
            // animation that adds 1 to the tilt every 75 ms; otherwise it starts a continuous tilt
            // raise.
            tiltRaiseButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                        zoneLevelText.setEnabled(false);
                    }

                    if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        startTiltAutoChange(1);
                    } else {
                        mZoneControlStrat.raiseTilt(VenetianZoneControlHelper.this);
                    }

                    mIsLongPressed = true;
                    return true;
                }
            });
            // On release after a long press, demo mode ends the animation through stop() and live
            // mode sends stopTilt.
            tiltRaiseButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (GUIHelper.wasEventInView(event, v)){
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }

                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        zoneLevelText.setEnabled(true);
                    }

                    if (mIsLongPressed) {
                        if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            stop();
                        } else {
                            mZoneControlStrat.stopTilt(VenetianZoneControlHelper.this);
                        }
                    }

                    mIsLongPressed = false;
                    return false;
                }
            });
        }

        // Mirrors the tilt raise button with a step of -1, checked only against the lower bound.
        if(tiltLowerButton != null) {
            tiltLowerButton.setTag(zone);
            tiltLowerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CompatibilityManager.isShadeGroupSlidersSupported()) {
                        if (!ZoneControlLevelHelper.isLevelAtLowerBound(mVenetianTilt)) {
                            mZoneControlStrat.goToLevelTilt(VenetianZoneControlHelper.this, --mVenetianTilt);
                        }
                    } else {
                        mZoneControlStrat.lowerTilt(VenetianZoneControlHelper.this);
                        mZoneControlStrat.stopTilt(VenetianZoneControlHelper.this);
                    }
                }
            });

            // Long press lowers tilt continuously, or in demo mode animates it down by 1 every 75
            // ms.
            tiltLowerButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                        zoneLevelText.setEnabled(false);
                    }

                    if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        startTiltAutoChange(-1);
                    } else {
                        mZoneControlStrat.lowerTilt(VenetianZoneControlHelper.this);
                    }

                    mIsLongPressed = true;
                    return true;
                }
            });
            // Same release handling as tilt raise.
            tiltLowerButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (GUIHelper.wasEventInView(event, v)){
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }

                    if(zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        zoneLevelText.setEnabled(true);
                    }

                    if (mIsLongPressed) {
                        if(GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            stop();
                        } else {
                            mZoneControlStrat.stopTilt(VenetianZoneControlHelper.this);
                        }
                    }

                    mIsLongPressed = false;
                    return false;
                }
            });
        }

        // The slider is hidden for shade groups without slider support, so none of its listeners
        // are installed then.
        if(zoneLevel != null) {
            if(zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
                    zoneLevel.setVisibility(View.GONE);
            } else {
                zoneLevel.setTag(zone);
                zoneLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(DradalorSeekBar seekBar, int progress, boolean fromUser) {
                        // In live mode levels are sent by the polling thread and on release, so
                        // these callbacks return at once; in demo mode every change goes straight
                        // to goToLevel.
                        if (!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                            return;
                        } else {
                            mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(DradalorSeekBar seekBar) {
                        if(!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                            // Stops the polling thread, then lets the delayed task clear
                            // mIgnoreUpdates.
                            mZoneLevelUpdaterThread.terminate();
                            new StopIgnoringZoneUpdatesTask().execute();
                        }

                        // The final thumb position is sent in both modes, so the last level
                        // reaches the strategy even if the poll missed it.
                        mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(DradalorSeekBar seekBar) {
                        // Feedback is ignored from the first touch, and a new polling thread
                        // streams levels for this drag.
                        if(!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                            mIgnoreUpdates = true;
                            mZoneLevelUpdaterThread = new ZoneLevelUpdaterThread();
                            mZoneLevelUpdaterThread.start();
                        }
                    }
                });
            }
        }

        // Runs after all controls are wired.
        initializeZoneMonitoring();
    }

    /**
     * Sleeps 500 ms off the UI thread and then clears mIgnoreUpdates, so for half a second after
     * release updateZoneLevel leaves the slider where the user left it.
     */
    private class StopIgnoringZoneUpdatesTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mIgnoreUpdates = false;
            return null;
        }
    }

    /**
     * Builds "lift | tilt" and posts it only when shouldShowZoneLevelText allows. Lift of 0 or
     * less reads closed, 100 or more reads open, and anything else is the number plus the percent
     * string, so 35 gives "35" followed by that suffix. For tilt, 50 reads open, values at or past
     * either end read closed, and the rest are shown as a percentage.
     */
    private void updateZoneLevelText() {
        if(shouldShowZoneLevelText()) {
            String levelText = "";

            if (mVenetianLift <= 0) {
                levelText = mView.getResources().getString(R.string.closed);
            } else if (mVenetianLift >= 100) {
                levelText = mView.getResources().getString(R.string.open);
            } else {
                levelText = mVenetianLift + GUIGlobalSettings.getContext().getResources().getString(R.string.percent);
            }

            levelText += " | ";

            if (mVenetianTilt <= 0) {
                levelText += mView.getResources().getString(R.string.closed);
            } else if (mVenetianTilt >= 100) {
                levelText += mView.getResources().getString(R.string.closed);
            } else if (mVenetianTilt == 50) {
                levelText += mView.getResources().getString(R.string.open);
            } else {
                levelText += mVenetianTilt + GUIGlobalSettings.getContext().getResources().getString(R.string.percent);
            }

            postZoneLevelTextUpdate(levelText);
        }
    }

    /**
     * Values outside bounds are dropped without touching text, so the demo tilt animation stops
     * changing at a bound but keeps rescheduling until stop() is called.
     */
    public void updateVenetianTilt(int tilt) {
        if(ZoneControlLevelHelper.isLevelInBounds(tilt)) {
            mVenetianTilt = tilt;
            updateZoneLevelText();
        }
    }

    /**
     * Returns -1 until a first in-bounds tilt has been stored.
     */
    public int getVenetianTilt() {
        return mVenetianTilt;
    }

    /**
     * Stores an in-bounds level as both the lift and mZoneLevelValue, moves the slider only when
     * it differs and no drag is being protected, and then rebuilds the text. Out-of-bounds levels
     * are ignored.
     */
    @Override
    public void updateZoneLevel(int level) {
        if(ZoneControlLevelHelper.isLevelInBounds(level)) {
            mVenetianLift = level;
            mZoneLevelValue = level;

            // Skipping an equal progress avoids setting the slider to the value it already shows.
            if(zoneLevel != null && zoneLevel.getProgress() != level) {
                if(!mIgnoreUpdates) {
                    zoneLevel.setEnabled(true);
                    zoneLevel.setProgress(level);
                }
            }

            updateZoneLevelText();
        }
    }

    /**
     * Clears the stop flag before posting; a flag left by an earlier stop() would otherwise end
     * the new animation after one step.
     */
    private void startTiltAutoChange(int direction) {
        stopAnimation = false;
        tiltHandler.post(new AutoChangeTiltLevel(direction));
    }

    /**
     * Each run adds direction to the current tilt and, unless stopped, posts itself again after 75
     * ms. Example: tilt 40 raising gives 41 at once, 42 after 75 ms, 43 after 150 ms.
     */
    public class AutoChangeTiltLevel implements Runnable {
        private final int direction;

        public AutoChangeTiltLevel(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            updateVenetianTilt(direction + getVenetianTilt());
            if(!stopAnimation) {
                tiltHandler.postDelayed(this, 75);
            }
        }
    };

    /**
     * Takes effect at the next animation tick; the step already running still applies.
     */
    public void stop() {
        stopAnimation = true;
    }

    /**
     * Takes a map of integration id to action-and-level string and forwards only this zone's
     * entry. Empty strings are dropped, and the rest is queued to mZoneUpdateHandler so the
     * strategy handles it on that handler's thread.
     */
    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // make sure that this zone is one of the ones that has changed
        if (mZone == null || !updatedZones.containsKey(mZone.getIntegrationId())) {
            return;
        }

        String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
        if(!actionAndLevel.equals("")) {
            Message m = Message.obtain();
            m.obj = actionAndLevel;
            mZoneUpdateHandler.sendMessage(m);
        }
    }

    /**
     * Delegates the level query to the current strategy, so initHelper must have run first.
     */
    @Override
    public void queryZoneLevel() {
        mZoneControlStrat.zoneLevelQuery(this);
    }

    /**
     * Always true here, so the local animation and slider-driven branches in the listeners run
     * only in demo mode.
     */
    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }
}
