/*
 * Horizontal sheer editor that differs from VenetianLevelEditingView only in initHelper, which
 * sets mHelper to a TweakingHorizontalSheerZoneControlHelper.
 */
package com.dradalor.lutronhome.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

@SuppressLint("ViewConstructor")
public class HorizontalSheerLevelEditingView extends VenetianLevelEditingView {

	public HorizontalSheerLevelEditingView(Context c,
			ZonePresetAssignmentHolder zonePrograming, DeviceFamily df) {
		super(c, zonePrograming, df);
	}

	@Override
	protected void initHelper() {
		mHelper = new TweakingHorizontalSheerZoneControlHelper();
	}

}
