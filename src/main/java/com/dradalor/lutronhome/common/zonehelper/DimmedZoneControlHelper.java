/*
 * Drives the controls for one dimmable zone: on and off buttons, raise and lower buttons with
 * separate tap and hold actions, a seek bar and a level text. init finds the views, then
 * configureUIForZone fetches the dimmed zone strategy and wires listeners to whichever views were
 * found. Incoming zone updates are posted through a handler to the strategy, and updateZoneLevel
 * moves the bar and text. During a seek bar drag a polling thread sends the bar's level every 100
 * ms, and bar updates from the zone are ignored until 500 ms after release.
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
import com.dradalor.lutronhome.common.zonehelper.strategy.DimmedZoneControlStrategy;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.widget.DradalorSeekBar;
import com.dradalor.lutronhome.widget.OnSeekBarChangeListener;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class DimmedZoneControlHelper extends SecurityZoneControlHelper {

    /**
     * Set in configureUIForZone; the handler, the listeners and queryZoneLevel use it, so none of
     * them may run before that call.
     */
    private DimmedZoneControlStrategy mZoneControlStrat;
    private ImageButton raiseButton;
    private ImageButton lowerButton;
    private Button onButton;
    private Button offButton;
    protected TextView zoneLabel;
    protected TextView roomLabel;
    protected DradalorSeekBar zoneLevel;

    public boolean isTweaking = false;
    /**
     * True from the start of a seek bar drag until 500 ms after it ends; while true,
     * updateZoneLevel leaves the bar where the user holds it.
     */
    private boolean mIgnoreUpdates = false;

    /**
     * A new thread per drag, started in onStartTrackingTouch and stopped in onStopTrackingTouch.
     */
    private ZoneLevelUpdaterThread mZoneLevelUpdaterThread;

    /**
     * Queues each forwarded update as a message, so the strategy handles it from the handler
     * rather than inside zoneUpdateReceived.
     */
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    /**
     * Reaches the helper only through getTarget; when that returns null the message is dropped
     * instead of being passed on.
     */
    private static class ZoneUpdateHandler extends DradalorHandler<DimmedZoneControlHelper> {

        public ZoneUpdateHandler(DimmedZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            DimmedZoneControlHelper target = getTarget();
            if (target != null) {
                // The strategy gets the helper plus the raw action-and-level string carried in
                // msg.obj.
                target.mZoneControlStrat.handleZoneUpdate(target, msg);
            }
        }
    }

    @Override
    public void init(View view) {
        // Stays -1 until updateZoneLevel stores a level that passes isLevelInBounds; the tap
        // handlers step from whatever is stored.
        mZoneLevelValue = -1;
        mView = view;

        // Set zone control buttons
        onButton = (Button) view.findViewById(R.id.dimmed_zonecontrol_on_button);
        offButton = (Button) view.findViewById(R.id.dimmed_zonecontrol_off_button);
        raiseButton = (ImageButton) view.findViewById(R.id.dimmed_zonecontrol_raise_button);
        lowerButton = (ImageButton) view.findViewById(R.id.dimmed_zonecontrol_lower_button);
        zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
        zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
        zoneLevel = (DradalorSeekBar) view.findViewById(R.id.zonecontrol_seekbar);

        // Any of these views may be missing from the layout, so the code below checks each one
        // before use.
        if (onButton != null) {
            onButton.setBackgroundResource(R.drawable.zonecontrol_onoff_selector);
            onButton.setText(R.string.on);
        }
        if (offButton != null) {
            offButton.setBackgroundResource(R.drawable.zonecontrol_onoff_selector);
            offButton.setText(R.string.off);
        }
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // While mZone is null every update is dropped; otherwise only the entry keyed by this
        // zone's integration id matters.
        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
            String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
            // A Hashtable holds no null values, so the string is non-null here; empty strings are
            // skipped and the rest goes on unparsed.
            if (!actionAndLevel.equals("")) {
                Message m = Message.obtain();
                m.obj = actionAndLevel;
                mZoneUpdateHandler.sendMessage(m);
            }
        }
    }

    @Override
    public int getIntegrationId() {
        return mZone.getIntegrationId();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    private void updateZoneLevelText(int progress) {
        // Shows Off at 0 or below, On at 100 or above, and otherwise the number followed by the
        // percent string, so 42 gives 42 plus that string.
        if (shouldShowZoneLevelText()) {
            if (progress <= 0) {
                postZoneLevelTextUpdate(R.string.off);
            } else if (progress >= 100) {
                postZoneLevelTextUpdate(R.string.on);
            } else {
                postZoneLevelTextUpdate(progress + GUIGlobalSettings.getContext().getResources().getString(R.string.percent));
            }
        }
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // super runs first, and the strategy is fetched before any listener that could use it is
        // attached.
        super.configureUIForZone(zone);
        // The store must hold a DimmedZoneControlStrategy under this key, or the cast throws
        // ClassCastException.
        mZoneControlStrat = (DimmedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.DIMMED_ZONE_CONTROL);

        // set name label
        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }

        // set room label
        if (roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }

        initializeZoneMonitoring();

        if (onButton != null) {
            onButton.setTag(zone);
            onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.turnOn(DimmedZoneControlHelper.this);
                }
            });
        }

        if (offButton != null) {
            offButton.setTag(zone);
            offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.turnOff(DimmedZoneControlHelper.this);
                }
            });
        }

        if (raiseButton != null) {
            raiseButton.setTag(zone);
            raiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap steps the stored level by one before sending it, so 40 becomes 41 and
                    // 41 is sent; at the upper bound nothing happens.
                    if (!ZoneControlLevelHelper.isLevelAtUpperBound(mZoneLevelValue)) {
                        mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, ++mZoneLevelValue);
                    }
                }
            });

            // A hold dims the level text to alpha 100 and disables the bar, then ramps the bar
            // locally in demo mode or when commands are not sent, and otherwise asks the strategy
            // to raise.
            raiseButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }
                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }

                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.slowIncrease();
                        }
                    } else {
                        mZoneControlStrat.raise(DimmedZoneControlHelper.this);
                    }
                    // Returning true consumes the long press, so no click is performed when the
                    // finger lifts.
                    return true; 
                }
            });

            // Ends a hold: on release, cancel or a move out of the button it restores full text
            // alpha, re-enables the bar and stops the change; it also runs when a plain tap is
            // released, and can run more than once per gesture.
            raiseButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // a move that leaves the view is handled like a release
                            if (!GUIHelper.wasEventInView(event, v)) {
                                break;
                            }
                            return false;
                        default:
                            return false;
                    }

                    // from here on only UP, CANCEL or moves outside the view
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }
                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(true);
                    }

                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.stopAutoChange();
                        }
                    } else {
                        mZoneControlStrat.stop(DimmedZoneControlHelper.this);
                    }
                    // Returning false leaves every event to the button's own handling, which
                    // produces the click and the long press.
                    return false;
                }
            });
        }

        if (lowerButton != null) {
            lowerButton.setTag(zone);
            lowerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors raise: 41 becomes 40 and 40 is sent, and nothing happens at the
                    // lower bound.
                    if (!ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelValue)) {
                        mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, --mZoneLevelValue);
                    }
                }
            });

            // Same as the raise hold, but ramps down locally or asks the strategy to lower.
            lowerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }

                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }

                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.slowDecrease();
                        }
                    } else {
                        mZoneControlStrat.lower(DimmedZoneControlHelper.this);
                    }
                    return true; 
                }
            });

            // Same release handling as the raise button: full alpha, bar enabled, change stopped.
            lowerButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // a move that leaves the view is handled like a release
                            if (!GUIHelper.wasEventInView(event, v)) {
                                break;
                            }
                            return false;
                        default:
                            return false;
                    }

                    // from here on only UP, CANCEL or moves outside the view
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }
                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(true);
                    }

                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.stopAutoChange();
                        }
                    } else {
                        mZoneControlStrat.stop(DimmedZoneControlHelper.this);
                    }
                    return false;
                }
            });
        }

        if (zoneLevel != null) {
            zoneLevel.setTag(zone);
            zoneLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(DradalorSeekBar seekBar, int progress, boolean fromUser) {
                    // When commands go out, a drag is sent by the polling thread instead;
                    // otherwise every change, from the user or from code, goes to the strategy at
                    // once.
                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, seekBar.getProgress());
                    }
                }

                @Override
                public void onStopTrackingTouch(DradalorSeekBar seekBar) {
                    // The thread stops and updates stay ignored for 500 ms more, so zone reports
                    // arriving just after release cannot pull the bar back; the final level below
                    // is sent in every mode.
                    if (!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                        mZoneLevelUpdaterThread.terminate();
                        new StopIgnoringZoneUpdatesTask().execute();
                    }
                    mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(DradalorSeekBar seekBar) {
                    // Each drag gets a new polling thread, and zone updates stop moving the bar
                    // until the drag ends.
                    if (!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                        mIgnoreUpdates = true;
                        mZoneLevelUpdaterThread = new ZoneLevelUpdaterThread();
                        mZoneLevelUpdaterThread.start();
                    }
                }
            });
        }
    }

    @Override
    public void updateZoneLevel(int level) {
        // Levels failing isLevelInBounds are ignored entirely, so neither the stored level nor the
        // text changes.
        if (ZoneControlLevelHelper.isLevelInBounds(level)) {

            // The bar moves only when it differs and no drag is active, but the stored level and
            // text still update during a drag, which the polling thread relies on.
            if (zoneLevel != null && zoneLevel.getProgress() != level && !mIgnoreUpdates) {
                // Re-enables the bar, which a hold may have left disabled.
                zoneLevel.setEnabled(true);
                zoneLevel.setProgress(level);
            }

            mZoneLevelValue = level;
            updateZoneLevelText(level);
        }
    }

    @Override
    public void queryZoneLevel() {
        mZoneControlStrat.zoneLevelQuery(this);
    }

    @Override
    public boolean shouldSendProcCommands() {
        // Returns true here, so the local ramp and immediate-send branches above run only in demo
        // mode unless a subclass overrides this.
        return true;
    }

    /**
     * Clears mIgnoreUpdates after sleeping 500 ms off the UI thread; an interrupt cuts the wait
     * short but the flag is still cleared.
     */
    private class StopIgnoringZoneUpdatesTask extends AsyncTask<Void, Void, Void> {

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

    private class ZoneLevelUpdaterThread extends Thread {

        /**
         * volatile so the terminate call from the listener's thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void terminate() {
            running = false;
        }

        public void run() {
            super.run();
            // Baseline from drag start, so a poll sends nothing until the bar moves or the stored
            // level differs from it.
            int previousProgress = zoneLevel.getProgress();
            while (running) {
                int progress = zoneLevel.getProgress();
                // Only update if the user changed the zone level (and if they did, wait for the zone to catch up to their level)
                if (progress != previousProgress || progress != mZoneLevelValue) {
                    // Example: bar and baseline both at 60 with the stored level still 55 resends
                    // 60 every 100 ms until updateZoneLevel stores 60.
                    mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, zoneLevel.getProgress());
                    previousProgress = progress;
                }
                try {
                    // this.sleep is the static Thread.sleep, pausing this thread; an interrupt
                    // only cuts one wait short, since only terminate ends the loop.
                    this.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
