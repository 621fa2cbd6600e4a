/*
 * Builds one horizontal row of cells for each pager page by slicing the shared control list into
 * runs of mCellsPerPage entries. Zone entries become TweakingZoneGridCell views. Each one is
 * registered with the TelnetManager singleton as a zone update receiver and remembered per page in
 * mReceivers. Other entries become GrafikEyeSceneTweakingCell views with no registration.
 * cleanup(page) and cleanup() unregister and forget those receivers. setCellsPerPage must be
 * called before pages are built, because a count of zero yields empty rows.
 */
package com.dradalor.lutronhome.tablet.tweaking;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.GrafikEyeSceneTweakingCell;
import com.dradalor.lutronhome.tablet.TweakingZoneGridCell;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

public class TweakingControlsPageHelper extends ViewPagerHelper {
    /**
     * Keyed by page number. Each array has mCellsPerPage slots, holding that page's zone cells at
     * their in-page index.
     */
    private final DradalorSparseArray<ZoneUpdateReceiver[]> mReceivers;
    private List<ZonePresetAssignmentHolder> mControlList;
    private int mCellsPerPage;

    public TweakingControlsPageHelper(Context context) {
        setContext(context);
        mControlList = new ArrayList<ZonePresetAssignmentHolder>();
        mReceivers = new DradalorSparseArray<ZoneUpdateReceiver[]>();
    }

    @Override
    public View getViewForPage(int page) {
        return getViewForZoneForPage(page);
    }

    private View getViewForZoneForPage(int pageNumber) {
        LinearLayout zoneGridScrollView = new LinearLayout(getContext());

        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        zoneGridScrollView.setLayoutParams(linearLayoutParams);
        zoneGridScrollView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        zoneGridScrollView.setBackgroundResource(R.color.light_gray);
        zoneGridScrollView.setWeightSum(1);
        ZonePresetAssignmentHolder tempHolder;
        DradalorDomainObject dradalorDO;

        // Slots for scene cells, or for indices past the end of the list, stay null.
        ZoneUpdateReceiver[] receivers = new ZoneUpdateReceiver[mCellsPerPage];

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
        for (int i = 0; i < mCellsPerPage; i++) {
            // For example, with 4 cells per page, page 2 covers list indices 8 to 11. Indices at
            // or past the list size are skipped, so the last page may be short.
            int zoneIndex = (mCellsPerPage * pageNumber) + i;
            if (mControlList.size() > zoneIndex) {
                tempHolder = mControlList.get(zoneIndex);
                dradalorDO = tempHolder.getDradalorDO();

                if (dradalorDO.getObjectType() == DradalorObjectType.Zone) {
                    // The cell's position is computed as base plus i, which equals zoneIndex.
                    addCell(mCellsPerPage * pageNumber, i, zoneGridScrollView, params, tempHolder, receivers);
                } else {
                    addSceneCell(mCellsPerPage * pageNumber, i, zoneGridScrollView, params, tempHolder);
                }
            }
        }

        // This replaces any array stored earlier under the same page number.
        mReceivers.put(pageNumber, receivers);

        return zoneGridScrollView;
    }

    private void addSceneCell(int basePosition, int index, LinearLayout zoneGridScrollView,
            LinearLayout.LayoutParams params, ZonePresetAssignmentHolder holder) {
        GrafikEyeSceneTweakingCell cell = new GrafikEyeSceneTweakingCell(getContext(),
                basePosition + index, holder);
        // The first cell in a row gets no separator, so separators appear only between
        // neighbouring cells.
        if (index > 0) {
            addSeparator(cell);
        }

        zoneGridScrollView.addView(cell, params);
    }

    private void addCell(int basePosition, int index, LinearLayout zoneGridScrollView,
            LinearLayout.LayoutParams params, ZonePresetAssignmentHolder holder,
            ZoneUpdateReceiver[] receivers) {
        TweakingZoneGridCell cell = new TweakingZoneGridCell(getContext(), basePosition + index,
                holder);
        if (index > 0) {
            addSeparator(cell);
        }

        zoneGridScrollView.addView(cell, params);
        // Stored at the in-page index so cleanup can find this cell and unregister it later.
        receivers[index] = cell;
        // Registration keeps the cell receiving zone updates until one of the cleanup methods
        // removes it.
        TelnetManager.getInstance().addZoneUpdateReceiver(cell);
    }

    /**
     * Inserts a 1-pixel-wide black bar at child index 0, the cell's leading edge, inset 20 from
     * the top and 40 from the bottom.
     */
    private void addSeparator(ViewGroup view) {
        LinearLayout separatorLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, 20, 0, 40);
        separatorLayout.setLayoutParams(linearLayoutParams);
        separatorLayout.setBackgroundResource(R.color.black);
        view.addView(separatorLayout, 0);
    }

    @Override
    public void cleanup(int page) {
        // Returns early for a page that was never built or has already been cleaned up.
        if (mReceivers.size() == 0 || !mReceivers.containsKey(page)) {
            return;
        }

        for (ZoneUpdateReceiver receiver : mReceivers.get(page)) {
            TelnetManager.getInstance().removeZoneUpdateReceiver(receiver);
        }
        mReceivers.remove(page);
    }

    @Override
    public void cleanup() {
        // Unregisters the receivers of every tracked page, then empties the map.
        for (ZoneUpdateReceiver[] receivers : mReceivers.values()) {
            for (ZoneUpdateReceiver rec : receivers) {
                TelnetManager.getInstance().removeZoneUpdateReceiver(rec);
            }
        }
        mReceivers.clear();
    }

    public void setControls(List<ZonePresetAssignmentHolder> controlList) {
        // Keeps the caller's list reference itself, so later changes to that list show up in pages
        // built afterwards.
        mControlList = controlList;
    }

    public void setCellsPerPage(int cells) {
        mCellsPerPage = cells;
    }
}
