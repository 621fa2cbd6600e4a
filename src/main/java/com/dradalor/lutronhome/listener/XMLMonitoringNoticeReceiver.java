package com.dradalor.lutronhome.listener;

/**
 * This interface will be implemented by objects interested in being 
 * notified when an XML file they care about has changed.
 */
public interface XMLMonitoringNoticeReceiver {

	/**
	 * The file name tells the receiver which XML file changed.
	 */
	public void reloadXML(String fileName);
}
