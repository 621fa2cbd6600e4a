/*
 * Drives one shade zone or shade group from open and close buttons, raise and lower buttons and a
 * level seek bar, and shows the level as text. init binds the views; configureUIForZone then picks
 * the group or zone strategy, wires every listener and starts monitoring. Commands go out through
 * the strategy. Status strings from zoneUpdateReceived pass through a Handler message to the
 * strategy, and updateZoneLevel stores levels in mZoneLevelValue, which the buttons and the drag
 * thread also read and change. Two flags gate incoming updates: mIgnoreUpdates covers a drag and
 * the moment after it, and mRaiseLowerHack covers a held raise or lower on HWI.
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
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeZoneControlStrategy;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.widget.DradalorSeekBar;
import com.dradalor.lutronhome.widget.OnSeekBarChangeListener;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class ShadeZoneControlHelper extends SecurityZoneControlHelper {

    protected ShadeZoneControlStrategy mZoneControlStrat;
    protected DradalorSeekBar zoneLevel;
    protected TextView zoneLabel;
    protected TextView roomLabel;
    /**
     * Set by a raise long press; a release of the raise button sends stop only when it is set, and
     * a release of the lower button clears it.
     */
    private boolean mIsLongPressed = false;
    private Button openButton;
    private Button closeButton;
    private ImageButton raiseButton;
    private ImageButton lowerButton;
    /**
     * A new thread is created for each seek bar drag and terminated when the drag ends.
     */
    private ZoneLevelUpdaterThread mZoneLevelUpdaterThread;
    /**
     * Stays HWQS unless the default system can be loaded in configureUIForZone.
     */
    private SystemType mType = SystemType.HWQS;
    /**
     * True from the start of a seek bar drag until 500 ms after it ends; while it is set,
     * updateZoneLevel still stores levels but does not move the seek bar.
     */
    private boolean mIgnoreUpdates = false;
    /**
     * Set by a raise or lower long press on an HWI system and cleared on release; while it is set,
     * zoneUpdateReceived drops updates for this zone.
     */
    private boolean mRaiseLowerHack = false;

    @Override
    public void configureUIForZone(Zone zone) {
        super.configureUIForZone(zone);
        // mZone is read after the superclass call; groups and single zones get different
        // strategies that share the ShadeZoneControlStrategy type.
        if (mZone instanceof ShadeGroup) {
            mZoneControlStrat = (ShadeZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_CONTROL);
        } else {
            mZoneControlStrat = (ShadeZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_ZONE_CONTROL);
        }
        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }
        if (roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }
        try {
            mType = SystemManager.getInstance().getDefaultSystem().getSystemType();
        } catch (SystemNotLoadedException e) {
            // Fail silently, it will default to HWQS
        }

        // Without group slider support a group shows no level, so its text is hidden.
        if (zoneLevelText != null && zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
            zoneLevelText.setVisibility(View.INVISIBLE);
        }
        if (openButton != null) {
            openButton.setTag(zone);
            openButton.setText(R.string.open);
            openButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.open(ShadeZoneControlHelper.this);
                }
            });
        }

        if (closeButton != null) {
            closeButton.setTag(zone);
            closeButton.setText(R.string.close);
            closeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mZoneControlStrat.close(ShadeZoneControlHelper.this);
                }
            });
        }

        if (raiseButton != null) {
            raiseButton.setTag(zone);
            raiseButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without group slider support a tap is a short nudge, a raise followed at
                    // once by a stop.
                    if (!CompatibilityManager.isShadeGroupSlidersSupported()
                            && shouldSendProcCommands()) {
                        mZoneControlStrat.raise(ShadeZoneControlHelper.this);
                        mZoneControlStrat.stop(ShadeZoneControlHelper.this);
                    } else {
                        // Otherwise the stored level steps up by one and is sent, so 40 becomes
                        // 41; at the upper bound nothing is sent. The increment changes
                        // mZoneLevelValue before any update confirms it.
                        if (!ZoneControlLevelHelper.isLevelAtUpperBound(mZoneLevelValue)) {
                            mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, ++mZoneLevelValue);
                        }
                    }
                }
            });
            raiseButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // On HWI, this zone's updates are dropped while the button is held.
                    if (mType == SystemType.HWI) {
                        mRaiseLowerHack = true;
                    }
                    // Dims the level text and disables the seek bar while the button is held; the
                    // touch listener restores both on release.
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }
                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }
                    // In demo mode, or when commands are not sent, the seek bar animates upward in
                    // place of a raise command.
                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.slowIncrease();
                        }
                    } else {
                        mZoneControlStrat.raise(ShadeZoneControlHelper.this);
                    }
                    mIsLongPressed = true;

                    return true;
                }
            });
            raiseButton.setOnTouchListener(new android.view.View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Returning false leaves the event to the button, so its click and long-click
                    // listeners still run.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // A move that stays inside the button does nothing; a move that leaves it
                        // is treated as a release.
                        if (GUIHelper.wasEventInView(event, v)) {
                            return false;
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRaiseLowerHack = false;
                        if (zoneLevelText != null) {
                            zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        }
                        if (zoneLevel != null) {
                            zoneLevel.setEnabled(true);
                        }
                        // Stop is sent only after a long press, because a tap's raise has already
                        // sent its own stop.
                        if (mIsLongPressed) {
                            if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                                if (zoneLevel != null) {
                                    zoneLevel.stopAutoChange();
                                }
                            } else {
                                mZoneControlStrat.stop(ShadeZoneControlHelper.this);
                            }
                        }
                        break;
                    default:
                        return false;
                    }

                    return false;
                }
            });
        }
        if (lowerButton != null) {
            lowerButton.setTag(zone);
            lowerButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CompatibilityManager.isShadeGroupSlidersSupported()
                            && shouldSendProcCommands()) {
                        mZoneControlStrat.lower(ShadeZoneControlHelper.this);
                        mZoneControlStrat.stop(ShadeZoneControlHelper.this);
                    } else {
                        if (!ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelValue)) {
                            mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, --mZoneLevelValue);
                        }
                    }
                }
            });
            lowerButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (mType == SystemType.HWI) {
                        mRaiseLowerHack = true;
                    }

                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                    }
                    if (zoneLevel != null) {
                        zoneLevel.setEnabled(false);
                    }
                    // The same local animation as raise, but downward; unlike raise, this does not
                    // set mIsLongPressed.
                    if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                        if (zoneLevel != null) {
                            zoneLevel.slowDecrease();
                        }
                    } else {
                        mZoneControlStrat.lower(ShadeZoneControlHelper.this);
                    }

                    return true;
                }
            });
            lowerButton.setOnTouchListener(new android.view.View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (GUIHelper.wasEventInView(event, v)) {
                            return false;
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRaiseLowerHack = false;
                        if (zoneLevelText != null) {
                            zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        }
                        if (zoneLevel != null) {
                            zoneLevel.setEnabled(true);
                        }
                        // Unlike raise, every release of lower sends stop or stops the animation,
                        // long press or not, and then clears mIsLongPressed.
                        if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            if (zoneLevel != null) {
                                zoneLevel.stopAutoChange();
                            }
                        } else {
                            mZoneControlStrat.stop(ShadeZoneControlHelper.this);
                        }
                        mIsLongPressed = false;
                        break;
                    default:
                        return false;
                    }

                    return false;
                }
            });
        }

        if (zoneLevel != null) {
            // Hide level seek bar for shade groups when group sliders aren't supported
            if (zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
                zoneLevel.setVisibility(View.GONE);
                if (zoneLevelText != null) {
                    zoneLevelText.setVisibility(View.INVISIBLE);
                }
            } else {
                zoneLevel.setTag(zone);
                zoneLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(DradalorSeekBar seekBar, int progress, boolean fromUser) {
                        // In demo mode or without commands, each progress change is sent at once;
                        // otherwise the drag thread sends the levels.
                        if (GUIManager.getInstance().isDemoMode() || !shouldSendProcCommands()) {
                            mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(DradalorSeekBar seekBar) {
                        if (!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                            // Ends the polling thread and clears mIgnoreUpdates after a 500 ms
                            // delay, so late updates from the drag do not pull the thumb back; the
                            // final position is then sent in every mode.
                            mZoneLevelUpdaterThread.terminate();
                            new StopIgnoringZoneUpdatesTask().execute();
                        }
                        mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(DradalorSeekBar seekBar) {
                        if (!GUIManager.getInstance().isDemoMode() && shouldSendProcCommands()) {
                            // Updates are ignored from the start of the drag so the thumb is not
                            // moved under the finger, and a thread starts sending the bar's level.
                            mIgnoreUpdates = true;
                            mZoneLevelUpdaterThread = new ZoneLevelUpdaterThread();
                            mZoneLevelUpdaterThread.start();
                        }
                    }
                });
            }
        }

        initializeZoneMonitoring();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    @Override
    public void updateZoneLevel(int level) {
        // Levels outside ZoneControlLevelHelper's bounds are dropped without any change to state
        // or text.
        if (ZoneControlLevelHelper.isLevelInBounds(level)) {
            mZoneLevelValue = level;
            // Moves the bar only if the level differs and no drag is under way; this also
            // re-enables a bar that a long press left disabled.
            if (zoneLevel != null && zoneLevel.getProgress() != level && !mIgnoreUpdates) {
                zoneLevel.setEnabled(true);
                zoneLevel.setProgress(level);
            }

            updateZoneLevelText(level);
        }
    }

    private void updateZoneLevelText(int progress) {
        if (shouldShowZoneLevelText()) {
            // For example, 0 or less shows the closed string, 100 or more the open string, and 42
            // shows "42" followed by the percent string.
            if (progress <= 0) {
                postZoneLevelTextUpdate(R.string.closed);
            } else if (progress >= 100) {
                postZoneLevelTextUpdate(R.string.open);
            } else {
                postZoneLevelTextUpdate(progress
                        + GUIGlobalSettings.getContext().getResources().getString(R.string.percent));
            }
        }
    }

    @Override
    public void init(View view) {
        mView = view;
        // -1 means no level is known yet.
        mZoneLevelValue = -1;
        openButton = (Button) view.findViewById(R.id.shade_zonecontrol_open_button);
        closeButton = (Button) view.findViewById(R.id.shade_zonecontrol_close_button);
        raiseButton = (ImageButton) view.findViewById(R.id.shade_zonecontrol_raise_button);
        lowerButton = (ImageButton) view.findViewById(R.id.shade_zonecontrol_lower_button);
        zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
        zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
        zoneLevel = (DradalorSeekBar) view.findViewById(R.id.shade_zonecontrol_seekbar);
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // Updates for this zone are dropped while mRaiseLowerHack is set, and empty status strings
        // are dropped as well.
        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId()) && !mRaiseLowerHack) {
            String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
            if (!actionAndLevel.equals("")) {
                Message m = Message.obtain();
                m.obj = actionAndLevel;
                mZoneUpdateHandler.sendMessage(m);
            }
        }
    }

    @Override
    public int getIntegrationId() {
        // Throws a NullPointerException while mZone is null.
        return mZone.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        mZoneControlStrat.zoneLevelQuery(this);
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }

    /**
     * Hands each status string message to the strategy's handleZoneUpdate.
     */
    protected final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    private static class ZoneUpdateHandler extends DradalorHandler<ShadeZoneControlHelper> {

        public ZoneUpdateHandler(ShadeZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            (getTarget()).mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
        }
    }

    private class ZoneLevelUpdaterThread extends Thread {
        /**
         * volatile so that terminate, called from the listener's thread, is seen by this loop,
         * which then exits within about one 100 ms sleep.
         */
        private volatile boolean running = true;

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            int previousProgress = zoneLevel.getProgress();

            while (running) {
                int progress = zoneLevel.getProgress();
                // Sends when the bar has moved since the last tick or still differs from the
                // stored level, so a level is resent every 100 ms until an update confirms it;
                // with the bar at 60 and mZoneLevelValue at 40, 60 is sent every tick until
                // updateZoneLevel stores 60.
                if (progress != previousProgress || progress != mZoneLevelValue) {
                    mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, zoneLevel.getProgress());
                    previousProgress = progress;
                }

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class StopIgnoringZoneUpdatesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread, so the 500 ms wait before updates are accepted
                // again does not block the caller.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mIgnoreUpdates = false;
            return null;
        }
    }
}
