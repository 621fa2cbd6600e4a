/*
 * Adds to ZoneControlHelper the calls a tweaking screen makes: load a preset assignment, set
 * whether to query, and show or hide titles.
 */
package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

public interface TweakingZoneControlHelper extends ZoneControlHelper {

	void setProgramming(ZonePresetAssignmentHolder holder);

	void setQuery(boolean shouldQuery);

	void setShowTitles(boolean shouldShowTitles);
}
