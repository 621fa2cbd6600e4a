/*
 * Builds one horizontal page of favorite zone cells for a pager. getViewForPage takes the slice of
 * the list from setZoneControls that starts at pageNumber times mCellsPerPage, and creates one
 * cell for each entry in that slice. Each zone's category comes from its UI type and the default
 * system's type. The page's cells are kept in a receiver array, stored in mReceivers under the
 * page number. setZoneControls and setCellsPerPage must both be called before a page is requested.
 */
package com.dradalor.lutronhome.tablet.hg.favadjustment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.ZonePageHelper;

import java.util.ArrayList;

public class FavAdjustmentZonePageHelper extends ZonePageHelper {
	/**
	 * The favorites list is held by reference and passed on to every cell, which reads its zone by
	 * index.
	 */
	private ArrayList<DradalorDomainObject> mZoneControls = null;

	public FavAdjustmentZonePageHelper(Context context) {
		super(context);
	}

	@Override
	public View getViewForPage(int pageNumber) {
		LinearLayout zoneLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		zoneLayout.setLayoutParams(linearLayoutParams);
		zoneLayout.setGravity(Gravity.CENTER);
		zoneLayout.setWeightSum(1f);
		ZoneUpdateReceiver[] receivers = new ZoneUpdateReceiver[mCellsPerPage];
		// The weight sum is 1 and each cell gets 1/mCellsPerPage of it, so spare width is split
		// evenly; with 4 cells per page each weight is 0.25.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (1f / mCellsPerPage));
		for (int i = 0; i < mCellsPerPage; ++i) {
			// With 4 cells per page, page 2 covers indexes 8 to 11. Indexes past the end of the
			// list are skipped, so the last page can be partly filled and those receiver slots
			// stay null.
			int zoneIndex = (mCellsPerPage * pageNumber) + i;
			if (mZoneControls.size() > zoneIndex) {
				DradalorDomainObject zone =  mZoneControls.get(zoneIndex);
				addZoneCell((Zone) zone, i, zoneIndex, zoneLayout, params, receivers);

			}
		}

		// Replaces any receiver array stored earlier for this page number.
		mReceivers.put(pageNumber, receivers);
		return zoneLayout;
	}

	//Helper method to make the code nicer
	private void addZoneCell(Zone zone, int index, int zoneIndex, LinearLayout layout, LinearLayout.LayoutParams params, ZoneUpdateReceiver[] receivers) {
		// HWQS is the fallback when the default system is not loaded, so shade-type zones are then
		// treated as shade groups.
		SystemType type = SystemType.HWQS;
		try {
			type = SystemManager.getInstance().getDefaultSystem().getSystemType();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
		TabletDetailCategory mode;
		switch (zone.getUIType() ) {
		case SHADE:
		case MOTOR:
		case VENETIAN:
		case HORIZONAL_SHEER:
			// On HWQS, shade-type zones are shown as shade groups, and the cell casts them to
			// ShadeGroup.
			if (type == SystemType.HWQS)
				mode = TabletDetailCategory.shadeGroups;
			else
				mode = TabletDetailCategory.shades;
			break;
		// FAN maps to fans; every type not listed above falls through to lights.
		case FAN:
			mode = TabletDetailCategory.fans;
			break;
		default:
			mode = TabletDetailCategory.lights;
			break;

		}
		FavAdjustmentZoneGridCell cell = new FavAdjustmentZoneGridCell(getContext(), mode, zoneIndex, mZoneControls);
		layout.addView(cell, params);
		// The slot is the position on this page, not the index in the list.
		receivers[index] = cell;
	}

	public void setZoneControls(ArrayList<DradalorDomainObject> controls){
		mZoneControls = controls;
	}
}
