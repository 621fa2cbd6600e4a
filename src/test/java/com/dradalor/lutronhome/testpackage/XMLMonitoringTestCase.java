/*
 * Feeds telnet-style lines to QSTelnetParsingStrategy.parseForXMLMonitoring and counts how often
 * it calls reloadXML on the one registered receiver. The system set as default holds an export
 * timestamp, and the test expects a reload only for a ~SYSTEM line whose timestamp differs from
 * the stored one.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.strategy.QSTelnetParsingStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

public class XMLMonitoringTestCase extends TestCase {
	private int mReloadXMLCount = 0;
	
	public void testXMLMonitoring()
	{
		final ProcessorSystem system = new ProcessorSystem();
		system.setExportDateAndTime("09/30/2014,09:32:05");
		
		SystemManager.getInstance().setAsDefault(system);
		
		XMLMonitoringNoticeReceiver xmlMonitoringNoticeReceiver = new XMLMonitoringNoticeReceiver() {
			@Override
			public void reloadXML(String datetime) {
				// A reload must never be requested for a timestamp already in the runtime export
				// string.
				Assert.assertEquals(false, system.getRuntimeExportDateAndTime().contains(datetime));
				mReloadXMLCount++;
			}
		};
		
		Set<XMLMonitoringNoticeReceiver> mXMLMonitoringListeners = new DradalorWeakSet<XMLMonitoringNoticeReceiver>();
		mXMLMonitoringListeners.add(xmlMonitoringNoticeReceiver);
		
		int expectedReloadXMLCount = 0;
		
		// Same timestamp as the export, so no reload is expected; the 11:32:05 line that follows
		// differs and counts one.
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~SYSTEM,09/30/2014,09:32:05", mXMLMonitoringListeners);
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~SYSTEM,09/30/2014,11:32:05", mXMLMonitoringListeners);
		expectedReloadXMLCount++;
		
		system.setRuntimeExportDateAndTime("09/30/2014,11:32:05");
		// With the runtime time now 11:32:05, "9:32:05" (no leading zero) is expected to trigger a
		// second reload.
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~SYSTEM,09/30/2014,9:32:05", mXMLMonitoringListeners);
		expectedReloadXMLCount++;
		
		// TIMECLOCK, OUTPUT and DEVICE lines are not expected to request any reload.
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~TIMECLOCK,23,5,1", mXMLMonitoringListeners);
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~OUTPUT,25,29,16", mXMLMonitoringListeners);
		QSTelnetParsingStrategy.getInstance().parseForXMLMonitoring("~DEVICE,8,82,9,1", mXMLMonitoringListeners);
		
		assertEquals(expectedReloadXMLCount, mReloadXMLCount);
	}
}
