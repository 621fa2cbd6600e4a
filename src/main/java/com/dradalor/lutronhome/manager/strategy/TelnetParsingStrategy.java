/*
 * Declares how text received over a telnet connection is interpreted. Each parseFor method handles
 * one kind of update and takes the received string plus the collection of receivers registered for
 * that kind. The interface also has a truncation check and a newline accessor. Implementations
 * decide which receivers are notified and with what.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;

import java.util.Collection;

public interface TelnetParsingStrategy
{

	/**
	 * Reports whether the given received data is cut short; what counts as truncated is left to
	 * the implementation.
	 */
	boolean isBufferTruncated(String data);

	void parseForHVACUpdates(String data, Collection<HVACUpdateReceiver> hvacReceivers);

	void parseForXMLMonitoring(String data,
			Collection<XMLMonitoringNoticeReceiver> xmlMonitoringNoticeReceivers);

	void parseForGreenModesUpdate(String data,
			Collection<GreenModeReceiver> greenModeReceivers);

	void parseForSystemInfo(String data,
			Collection<SystemInfoUpdateReceiver> systemInfoReceivers);

	void parseForLEDUpdates(String data, Collection<LEDUpdateReceiver> ledReceivers);

	void parseForZoneUpdates(String data, Collection<ZoneUpdateReceiver> zoneReceivers);

	void parseForTimeclockUpdates(String data,
			Collection<TimeclockUpdateReceiver> timeClockReceivers);

	void parseForSecurityModeUpdates(String data,
			Collection<SecurityUpdateReceiver> securityReceivers);

	void parseForVacationModeUpdates(String data,
			Collection<VacationUpdateReceiver> vacationReceivers);

	void parseForSystemNaturalTimeUpdated(String data,
			Collection<SystemNaturalTimerReceiver> systemNaturalReceivers);

	/**
	 * Returns the newline string this strategy works with.
	 */
	String getNewLineString();

}
