/*
 * Zone callback with an integration ID, a level query and an integer-to-string level table.
 */
package com.dradalor.lutronhome.listener;

import java.util.Hashtable;

public interface ZoneUpdateReceiver {

	public int integrationID();
	public void queryZoneLevel();
	public void zoneUpdateReceived(Hashtable<Integer, String> levels);
}
