/*
 * Callback for LED state: it lists integer keys, receives an integer-to-integer table of values
 * and can send a query.
 */
package com.dradalor.lutronhome.listener;

import java.util.Hashtable;

public interface LEDUpdateReceiver {
	public Iterable<Integer> getLEDCollectionForDevice();
	public void ledUpdateReceived(Hashtable<Integer, Integer> values);
	public void sendQueryCommand();
	public int integrationID();
	 
}
