/*
 * Builds the pages of an Area's zone grid for one category. Each page is a LinearLayout holding up
 * to mCellsPerPage ZoneGridCells that share the width by equal weights. The zone list only sets
 * how many cells exist, because each cell looks up its own zone by index in the current Area. The
 * cells are kept per page in mReceivers. This lets cleanup unregister them from the telnet
 * manager, and lets level queries and the gathering of used zones reach every cell still held.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;

/**
 * Class that handles zone pages which are in the main grid view for Areas.
 *
 */
public class ZonePageHelper extends ViewPagerHelper {

    private DradalorDOList<Zone> mZoneList = null;

    /**
     * Must be set before pages are built, since it sizes each page's receiver array and gives each
     * cell a weight of 1/mCellsPerPage; at 0 no cells are added.
     */
    protected int mCellsPerPage;
 
    /**
     * Maps a page number to that page's cells, one slot per cell position; slots past the last
     * zone stay null.
     */
    protected final DradalorSparseArray<ZoneUpdateReceiver[]> mReceivers;

	/**
	 * Public Constructor
	 * @param context context of the activity
	 */
    public ZonePageHelper(Context context) {
        setContext(context);
        mZoneList = new DradalorDOList<Zone>();
        mReceivers = new DradalorSparseArray<ZoneUpdateReceiver[]>();
    }
    
    @Override
	public View getViewForPage(int targetPage) {
		return getViewForZoneForPage(targetPage, getCategory());
	}

	@Override
	public void cleanup(int pageNumber) {
		// Unregisters only the given page's cells and drops its entry; a page never built is
		// ignored.
		if (mReceivers.size() != 0 && mReceivers.containsKey(pageNumber)) {
			for (ZoneUpdateReceiver receiver : mReceivers.get(pageNumber)) {
				TelnetManager.getInstance().removeZoneUpdateReceiver(receiver);
			}
			mReceivers.remove(pageNumber);
		}
    }
	
	@Override
	public void cleanup() {
		// Unregisters the cells of every page still held, then empties the map.
		for (ZoneUpdateReceiver[] receivers : mReceivers.values()) {
			for ( ZoneUpdateReceiver rec: receivers ) {
				TelnetManager.getInstance().removeZoneUpdateReceiver(rec);	
			}
		}
		mReceivers.clear();
	} 
	
    /**
     * Gets view for current zone page for the current Area
     * @param pageNumber The pageNumber to get
     * @param desiredMode The desired tablet category for which to get the zone page 
     * @return View the completed view for much of the control grid
     */
    @SuppressWarnings("deprecation")
	private View getViewForZoneForPage(int pageNumber, final TabletDetailCategory desiredMode) {
        final LinearLayout zoneLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        zoneLayout.setLayoutParams(llp);
        zoneLayout.setGravity(Gravity.CENTER);
        zoneLayout.setWeightSum(1f);

        ZoneUpdateReceiver[] receivers = new ZoneUpdateReceiver[mCellsPerPage];
        llp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        		(1f / mCellsPerPage));

        // A slot gets a cell only when its zone index exists. For example, with 7 zones and 3
        // cells per page, page 2 covers indices 6 to 8, so only slot 0 is filled and slots 1 and 2
        // stay null.
        int controlCount = mZoneList.size();
        for (int i=0; i < mCellsPerPage; i++) {
            if (controlCount > (mCellsPerPage * pageNumber) + i) {
            	addCell(desiredMode, pageNumber * mCellsPerPage, i, zoneLayout, llp, receivers);
            }
        }
        // Storing under the page number replaces any array already held for that page.
        mReceivers.put(pageNumber, receivers);
        return zoneLayout;
    }

	protected void addCell(final TabletDetailCategory mode, final int pagex3, final int index,
			final LinearLayout zoneLayout, LinearLayout.LayoutParams llp, ZoneUpdateReceiver[] receivers) {
		// pagex3 is the page's first zone index, and adding the slot gives the index the cell uses
		// in the Area's category list.
		ZoneGridCell cell = new ZoneGridCell(getContext(), mode, pagex3 + index);
		zoneLayout.addView(cell, llp);
    	receivers[index] = cell;
	}

	public void setZones(DradalorDOList<Zone> zoneList) {
		mZoneList = zoneList;
	}

	public DradalorDOList<Zone> getZones() {
		return mZoneList;
	}

	public void setCellsPerPage(int cells) {
		mCellsPerPage = cells;
	}

	public void queryZoneLevels() {
		for (ZoneUpdateReceiver[] receivers : mReceivers.values()) {
	   		 for ( ZoneUpdateReceiver rec: receivers ) {
	   			 // Null slots from a partly filled page are skipped.
	   			 if (rec != null) {
	   				 rec.queryZoneLevel(); 
	   			 }
	   		 }
		}	
	}

	public ArrayList<Zone> getUpdatedZones() {
		ArrayList<Zone> zones = new ArrayList<Zone>();
		for (ZoneUpdateReceiver[] receivers : mReceivers.values()) {
	   		 for ( ZoneUpdateReceiver rec: receivers ) {
	   			 // The cast expects ZoneGridCell receivers, as addCell stores them; casting null
	   			 // is allowed, so empty slots fall through to the null check.
	   			 ZoneGridCell zoneGridCell = (ZoneGridCell) rec;
	   			 if (zoneGridCell != null) {
	   				 Zone zone = zoneGridCell.getUsedZone();
	   				 if (zone != null) {
	   					zones.add(zone);
	   				 }
	   			 }
	   		 }
		}	
		return zones;
	}
}
