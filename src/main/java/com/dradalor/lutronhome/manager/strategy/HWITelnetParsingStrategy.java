/*
 * Parses HWI processor telnet output into updates for zone, LED, timeclock, vacation and security
 * listeners. Each parse method splits the buffer on CRLF and matches lines against fixed tokens or
 * whole-line texts, then calls each listener with its result. isBufferTruncated tells whether a
 * buffer ends at a line or prompt boundary.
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
import java.util.Hashtable;

public class HWITelnetParsingStrategy implements TelnetParsingStrategy {
	
	private static final String XML_MONITORING_UPDATE_TOKEN = "~SYSTEM";
	private static final String KEYPAD_LED_UPDATE_TOKEN = "KLS,";
	private static final String QUERY_DIMMER_LEVEL_UPDATE_TOKEN = "DL,";
	
	private static final String NEWLINE = "\r\n";
	private static final String TELNET_PROMPT_SYMBOL = "> "; 
	private static final String ALL_TIMECLOCKS_STRING = "All Timeclocks";
	private static final String ALL_TIMECLOCKS_ENABLED_STRING = "All Timeclocks Enabled";       
	private static final String ALL_TIMECLOCKS_DISABLED_STRING = "All Timeclocks Disabled";     
	private static final String TIMECLOCK_DISABLED_STRING = " Timeclock Disabled";
	private static final String VACATION_MODE_STRING = "Vacation mode";
	private static final String VACATION_MODE_RECORDING_STRING = "Vacation mode recording";
	private static final String VACATION_MODE_PLAYING_STRING = "Vacation mode playing";
	private static final String VACATION_MODE_DISABLED_STRING = "Vacation mode disabled";
	private static final String SECURITY_MODE_STRING = "Security mode";
	private static final String SECURITY_MODE_ACTIVE_STRING = "Security mode active";
	private static final String SECURITY_MODE_TERMINATED_STRING = "Security mode terminated";
	private static final String TIMECLOCK_DISABLED_TELNET_RESPONSE = "TCD";
	private static final String TIMECLOCK_ENABLED_TELNET_RESPONSE = "TCE";
	private static final String TELNET_GETDATES_RESPONSE = "File";
	
	private static class SingletonHolder {
		private static final HWITelnetParsingStrategy INSTANCE = new HWITelnetParsingStrategy();
	}
	
	public static HWITelnetParsingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private HWITelnetParsingStrategy() {
		// for instantiation privacy
	}

	@Override
	public void parseForZoneUpdates(String data, Collection<ZoneUpdateReceiver> zoneListeners) {
		// Parses only when someone is listening and the buffer holds a dimmer-level reply.
		if ( !zoneListeners.isEmpty()
				&& data.contains(QUERY_DIMMER_LEVEL_UPDATE_TOKEN) ) {
			Hashtable<Integer, String> zoneUpdate = new Hashtable<Integer, String>();
			// Drops everything up to the first CRLF; if there is none, indexOf gives -1 and only
			// the first character is dropped.
			String data2 = data.substring(data.indexOf(NEWLINE) + 2);
			String[] output_commands = data2.split(NEWLINE);

			// parse the dimmer level lines
			for (String command : output_commands) {
				// Needs at least three comma fields: field 1 is the address and field 2 the level,
				// so "DL,12,75" gives listener 12 the entry "DL,12,75".
				String[] command_parameters = command.split(",");
				if(command_parameters.length >= 3 ){
					for (ZoneUpdateReceiver zur : zoneListeners) {
						int zoneAddressInteger = zur.integrationID();
						String zoneUpdateToken = QUERY_DIMMER_LEVEL_UPDATE_TOKEN + command_parameters[1] + "," + command_parameters[2];
						try {
							// Non-digits are stripped from the address before it is compared with
							// the listener id.
							if( zoneAddressInteger == Integer.parseInt(command_parameters[1].replaceAll("\\D","")) ){
								if ( command.contains(zoneUpdateToken) ) {
									zoneUpdate.put(zur.integrationID(), zoneUpdateToken);
								}
							}
						} catch ( NumberFormatException e ) {
							// An address with no digits cannot be parsed; that line is skipped for
							// this listener.
							e.printStackTrace();
						}
					}
					// The table is not cleared between lines, so each notification also carries
					// entries from earlier lines, and every listener gets the whole table.
					if ( !zoneUpdate.isEmpty() ) {
						for(ZoneUpdateReceiver z : zoneListeners) {
							z.zoneUpdateReceived(zoneUpdate);
						}
					}
				}
			}
		}
	}

	@Override
	public void parseForLEDUpdates(String data, Collection<LEDUpdateReceiver> ledListeners) {
		if ( !ledListeners.isEmpty() ) 
		{
			/*
			Parsing hwi buffer, calling LEDUpdateReceiver.ledUpdateReceived(hashtable)
			*/
			String[] updates = data.split(NEWLINE);

			// parse the led data
			Hashtable<Integer, Integer> deviceUpdate = new Hashtable<Integer, Integer>();
			// For each receiver, every line is scanned and that receiver's LEDs are read from the
			// lines addressed to it.
			for (LEDUpdateReceiver receiver : ledListeners) {
				for (String command : updates) {
					
					String[] command_parameters = command.split(",");
					Integer status = 0;

					Iterable<Integer> ledArray = receiver.getLEDCollectionForDevice();
					if ( command.contains(KEYPAD_LED_UPDATE_TOKEN) ) 
					{
						for(Integer componentID : ledArray) 
						{
							int zoneAddressInteger = receiver.integrationID();
							try {
								if (zoneAddressInteger == Integer.parseInt(command_parameters[1].replaceAll("\\D", ""))) {
									// field 2 is the device address, field 3 holds one
									// status digit per LED; componentID is the LED index
									String responseParam = command_parameters[2];
									if (responseParam != null) {
										// Reads the single digit at position componentID, so field
										// 2 "0120" with componentID 2 gives 2, which the swap
										// below turns into 3.
										status = Integer.parseInt(responseParam.substring(componentID,componentID + 1));
										
										// Swap states 2 and 3
										if ( status == 2 ) {
											status = 3;
										} else if ( status == 3 ) {
											status = 2;
										}
											
										deviceUpdate.put(componentID, status);
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Notify the receiver of any LED changes
				Hashtable<Integer, Integer> deviceUpdateTemp = new Hashtable<Integer, Integer>(deviceUpdate);
				if (!deviceUpdateTemp.isEmpty()) {
					receiver.ledUpdateReceived(deviceUpdateTemp);
				}
				
				deviceUpdate.clear();
			}
		}
	}	

    /*
    * Notifies the listeners of the timeclock mode reported by the processor.
    */
	@Override
	public void parseForTimeclockUpdates(String data,
			Collection<TimeclockUpdateReceiver> timeClockModeListners) {
		
		// Handles two formats: a listing that contains "All Timeclocks", or a TC query reply that
		// contains TCE or TCD.
		if ( data.contains(ALL_TIMECLOCKS_STRING) ) {
			// Skips the first line, as in the dimmer parse.
			String data2 = data.substring(data.indexOf(NEWLINE) + 2);
			String[] updates = data2.split(NEWLINE);
			
			for( String command : updates ) {
				for(TimeclockUpdateReceiver tcr : timeClockModeListners) {
					if ( command.equals(ALL_TIMECLOCKS_ENABLED_STRING) ) {
						tcr.timeclockModeReceived("enabled");
					} else if ( command.equals(ALL_TIMECLOCKS_DISABLED_STRING)) { 
						tcr.timeclockModeReceived("disabled");
					}
				}
			}
		} else if ( data.contains(TIMECLOCK_DISABLED_TELNET_RESPONSE) // query "TC" response "TCE" or "TCD"
				|| data.contains(TIMECLOCK_ENABLED_TELNET_RESPONSE) ) {
			String data2 = data.substring(0);
			String[] updates = data2.split(NEWLINE);
			
			for ( String command : updates ) {	
				
				// Only lines with exactly one colon are used, and the text after it is compared
				// whole, including the leading space in the disabled text.
				String[] command_parameters = command.split(":");//formating from processor
				if(command_parameters.length == 2){		
					for (TimeclockUpdateReceiver tcr : timeClockModeListners) {
						if (command_parameters[1].equals(ALL_TIMECLOCKS_ENABLED_STRING)) {
							tcr.timeclockModeReceived("enabled");
						} else if( command_parameters[1].equals(TIMECLOCK_DISABLED_STRING) ) { 
							tcr.timeclockModeReceived("disabled");
						}
					}
				}
			}
		}
		
	}
	
	@Override
	public void parseForHVACUpdates(String data,
			Collection<HVACUpdateReceiver> hvacListeners) {
	}
	
	@Override
	public void parseForVacationModeUpdates(String data,
			Collection<VacationUpdateReceiver> vacationListeners) {
		// Lines must equal a vacation-mode text exactly; each matching line is sent to every
		// listener.
		if ( data.contains(VACATION_MODE_STRING) ) {
			String[] updates = data.substring(0).split(NEWLINE);

			for( String command : updates ) {
				for(VacationUpdateReceiver vl : vacationListeners) {
					if ( command.equals(VACATION_MODE_RECORDING_STRING) ) {
						vl.vacationUpdateReceived("recording");
					} else if( command.equals(VACATION_MODE_PLAYING_STRING)) { 
						vl.vacationUpdateReceived("playing");
					} else if( command.equals(VACATION_MODE_DISABLED_STRING)) { 
						vl.vacationUpdateReceived("disabled");
					}
				}
			}
		}
	}
	
	@Override
	public void parseForSecurityModeUpdates(String data,
			Collection<SecurityUpdateReceiver> securityListeners) {
		// As with vacation mode, only lines that exactly equal the active or terminated text
		// notify the listeners.
		if ( data.contains(SECURITY_MODE_STRING) ) {
			
			String[] updates = data.substring(0).split(NEWLINE);
			
			for( String command : updates ) {
				for(SecurityUpdateReceiver sl : securityListeners) {
					if ( command.equals(SECURITY_MODE_ACTIVE_STRING) ) {
						sl.securityModeReceived("active");
					} else if ( command.equals(SECURITY_MODE_TERMINATED_STRING)) { 
						sl.securityModeReceived("terminated");
					}
				}
			}
		}
	}

	@Override
	public void parseForGreenModesUpdate(String data,
			Collection<GreenModeReceiver> greenModeListeners) {
	}

	@Override
	public boolean isBufferTruncated(String data) {
		// The buffer is complete if it ends with a newline or the prompt,
		// or if it holds a GETDATES response.
		if(data.endsWith(NEWLINE) || data.endsWith(TELNET_PROMPT_SYMBOL) || data.startsWith(TELNET_GETDATES_RESPONSE)){
			return false;
		}
		
		// Any other ending means the last line is still incomplete.
		return true;
	}

    @Override
    public String getNewLineString() {

        return NEWLINE;
    }

	@Override
	public void parseForSystemNaturalTimeUpdated(String data, Collection<SystemNaturalTimerReceiver> systemTimeListners) {
	}

	@Override
	public void parseForSystemInfo(String data, Collection<SystemInfoUpdateReceiver> systemInfoUpdateListeners) {
		
	}

	@Override
	public void parseForXMLMonitoring(String data, Collection<XMLMonitoringNoticeReceiver> xmlMonitoringListeners) {
		
	}
}
