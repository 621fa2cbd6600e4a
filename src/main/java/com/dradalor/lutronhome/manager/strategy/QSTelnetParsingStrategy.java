/*
 * Turns chunks of telnet output into updates for collections of listeners, with one parse method
 * for each kind of update. Most methods check for a token, drop the text before the first command,
 * split the rest into commands and then on commas, and call the listeners whose integration ID
 * matches. It is a singleton. parseForSystemInfo keeps state across calls: it buffers text from
 * the remote-access start marker to the end marker, so chunks must arrive in order. Security
 * parsing also writes the lock state into the matching domain object from Project.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.communication.HVACState;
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
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorSecurityObject;
import com.dradalor.lutronhome.model.Project;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSTelnetParsingStrategy implements TelnetParsingStrategy {
	private static final String TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN = "~TIMECLOCK,";
	private static final String TELNET_COMMAND_DELIMITER = ",";
	private static final String GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN = "~MODE,";
	private static final String OUTPUT_TELNET_COMMAND_UPDATE_TOKEN = "~OUTPUT,";
	private static final String OUTPUT_TOKEN = "OUTPUT";
	private static final String DEVICE_TOKEN = "DEVICE";
	private static final String DEVICE_UPDATE_TOKEN = "~DEVICE,";
	private static final String XML_MONITORING_UPDATE_TOKEN = "~SYSTEM";
	private static final String SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN = "~SHADEGRP,";
	private static final String HVAC_UPDATE_TOKEN = "~HVAC,";
	private static final String NEWLINE = "\r\n";
	
	private final String SYSTEM_INFO_RESPONSE_START = "Remote Access on this";
	private final String END_OF_REMOTE_ACCESS_STATUS = "--- End Of Remote Access Status ---";
	/**
	 * The flag is true between the start and end markers, the buffer collects the chunks received
	 * in that span, and a null response object means no collection is in progress.
	 */
	private boolean mReceivingSystemInfoResponse;
	private String mSystemInfoBuffer = "";
	private SystemInfoUpdateReceiver.SystemInfoResponse mSystemInfoResponse;
	private static final String ERROR_UNSUPPORTED = "~ERROR,3";
	private static final String SERIAL_NUMBER = "Serial No.: ";
	private static final String GUID = "GUID: ";
	private static final String MAC = "MAC: ";
	private static final String IP = "IP: ";
	private static final String GATEWAY = "Gateway: ";
	private static final String DHCP = "DHCP Enabled: ";
	private static final String DNS = "DNS: ";
	private static final String ALTDNS = "Alt. DNS: ";
	/**
	 * When an OUTPUT command's action field equals this value, the level is read one field later.
	 */
	private static final String ZONE_LOCKED_ACTION = "30";

	/**
	 * Matches the first pair of numbers, each with an optional decimal part, such as "72.5,68".
	 */
	private static final String HVAC_SETPOINT_PATTERN = "\\d+\\.?\\d*,\\d+\\.?\\d*";

	private static class SingletonHolder {
		private static final QSTelnetParsingStrategy INSTANCE = new QSTelnetParsingStrategy();
	}

	public static QSTelnetParsingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private QSTelnetParsingStrategy() {}

	@Override
	public void parseForZoneUpdates(String data, Collection<ZoneUpdateReceiver> zoneListeners) {
		if (!zoneListeners.isEmpty()) {
			if (data.contains(OUTPUT_TELNET_COMMAND_UPDATE_TOKEN)) {
				//filter out the "systemconnected" part of the system response
				String[] output_commands = data.substring(data.indexOf(126) + 1).split("~");
				
				// The map is not cleared between commands, so each call to zoneUpdateReceived
				// carries every entry gathered so far in this chunk.
				Hashtable<Integer, String> zoneUpdate = new Hashtable<Integer, String>();
				for (String command: output_commands) {
					command = "~" + command;
					String[] command_parameters = command.split(TELNET_COMMAND_DELIMITER);
					if (command_parameters.length > 3) {
						for (ZoneUpdateReceiver zur: zoneListeners) {
							if (command.startsWith(OUTPUT_TELNET_COMMAND_UPDATE_TOKEN)) {
								int zoneID = zur.integrationID();
								
								// A listener ID of -1 accepts every output ID.
								if (command_parameters[1].equals(Integer.toString(zoneID))
									|| zoneID == -1)
								{
									int levelIndex = 3;
									if (command_parameters[2].equals(ZONE_LOCKED_ACTION)) levelIndex = 4;
									// Example: "~OUTPUT,12,1,75.00 \r" gives key 12 and value
									// "1,75.00"; the split on whitespace drops the trailing line
									// break.
									zoneUpdate.put(Integer.parseInt(command_parameters[1]), command_parameters[2] + TELNET_COMMAND_DELIMITER + command_parameters[levelIndex].split("\\s+")[0]);
								}
							}
						}
						
						if (!zoneUpdate.isEmpty()) {
							for (ZoneUpdateReceiver z: zoneListeners) {
								z.zoneUpdateReceived(zoneUpdate);
							}
						}
					}
				}
			}
			
			// Go through the shadegrp commands from data received, send if we have a zone listener
			if (data.contains(SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN)) {
				//filter out the "systemconnected" part of the system response
				String[] output_commands = data.substring(data.indexOf(126) + 1).split("~");
				
				Hashtable<Integer, String> zoneUpdate = new Hashtable<Integer, String>();
				for (String command: output_commands) {
					command = "~" + command;
					String[] command_parameters = command.split(TELNET_COMMAND_DELIMITER);
					if (command_parameters.length >= 3) {
						for (ZoneUpdateReceiver zur: zoneListeners) {
							int zoneID = zur.integrationID();
							// The token uses the listener's ID and the command's own action, and
							// the trailing comma keeps ID 1 from matching 12. Example: listener 5
							// and "~SHADEGRP,5,1,50" map 5 to "1,50".
							String zoneUpdateToken = SHADEGROUP_TELNET_COMMAND_UPDATE_TOKEN + zoneID + TELNET_COMMAND_DELIMITER + command_parameters[2] + TELNET_COMMAND_DELIMITER;
							if (command.contains(zoneUpdateToken)) {
									zoneUpdate.put(zoneID, command_parameters[2] + TELNET_COMMAND_DELIMITER + command_parameters[3].split("\\s+")[0]);
							}
						}
						if (!zoneUpdate.isEmpty()) {
							for (ZoneUpdateReceiver z: zoneListeners) {
								z.zoneUpdateReceived(zoneUpdate);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * This is a quick pre-check with no trailing comma, so ID 1 also matches "~DEVICE,12". The
	 * exact per-LED token is checked later.
	 */
	private boolean checkIfDeviceToMonitorPresent(String networkData, Collection<LEDUpdateReceiver> ledListeners) {
		boolean result = false;
		
		for (LEDUpdateReceiver l : ledListeners) {
			String deviceToken = DEVICE_UPDATE_TOKEN + l.integrationID();
			if (networkData.contains(deviceToken)) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	@Override
	public void parseForLEDUpdates(String data, Collection<LEDUpdateReceiver> ledListeners) {
		if (!ledListeners.isEmpty() && checkIfDeviceToMonitorPresent(data, ledListeners)) {
			// The leading text is not dropped here, and the fragments lack the tilde, which is why
			// the bare DEVICE token is used below.
			String[] updates = data.split("~");

			Hashtable<Integer, Integer> deviceUpdate = new Hashtable<Integer, Integer>();
			

			for (LEDUpdateReceiver receiver : ledListeners) {
				for (String command : updates) {
					String[] commandParameters = command.split(TELNET_COMMAND_DELIMITER);

					// The LED state is field 4, so at least five fields are needed.
					if (commandParameters.length >= 5) {
						Iterable<Integer> ledArray = receiver.getLEDCollectionForDevice();

						if (command.contains(DEVICE_TOKEN)) {
							for (Integer componentID : ledArray) {
								int deviceID = receiver.integrationID();
								// Example: listener 7 with LED 81 and the fragment
								// "DEVICE,7,81,9,1" puts 81 mapped to 1. Field 3 is not checked.
								String deviceUpdateToken = DEVICE_TOKEN + TELNET_COMMAND_DELIMITER + deviceID + TELNET_COMMAND_DELIMITER + componentID + TELNET_COMMAND_DELIMITER;
							
								try {
									if (command.contains(deviceUpdateToken) && commandParameters.length > 4) {
										String responseParam = commandParameters[4];
										if (responseParam != null) {
											Integer status = Integer.valueOf(responseParam.split("\\s+")[0]);
											deviceUpdate.put(componentID, status);
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				// The receiver gets a copy because deviceUpdate is cleared and reused for the next
				// receiver.
				Hashtable<Integer, Integer> deviceUpdateTemp = new Hashtable<Integer, Integer>(deviceUpdate);
				if(!deviceUpdateTemp.isEmpty()) {
					receiver.ledUpdateReceived(deviceUpdateTemp);
				}
				deviceUpdate.clear();
			}
		}
	}
	
	/**
	 * Reads the leading decimal digits into a one-element array, so "3\r\n" gives {3}. The string
	 * must start with a digit and have a non-digit before its end.
	 */
	private int[] parseNextParam( String s )
	{
	    String temp;
	    int[] ret = new int[1];
	    
	    // find characters between 0-9
	    temp = "";
	    for (int c = 0; (s.charAt(c) >= '0' && s.charAt(c) <= '9'); c++)
	    {
	    	temp += s.charAt(c);
	    }
	    
	    ret[0] = Integer.parseInt(temp);
	    
	    return ret;
	}
	
	public int[] parseHvacSetpoints(String s) {
		int[] ret = new int[2];
		
		Pattern pattern = Pattern.compile(HVAC_SETPOINT_PATTERN);
	    Matcher matcher = pattern.matcher(s);
	    
	    if (matcher.find()) {
	    	String [] pair = matcher.group().split(",");
	    	// Both values are rounded to the nearest integer, so "72.5,68" gives {73, 68}. If
	    	// nothing matches, the result is {0, 0}.
	    	ret[0] = (int) Math.round(Double.valueOf(pair[0]));
	    	ret[1] = (int) Math.round(Double.valueOf(pair[1]));
	    }
	    else {
	    	ret[0] = 0;
	    	ret[1] = 0;
	    }
	    
	    return ret;
	}
	
	@Override
	public void parseForHVACUpdates(String data, Collection<HVACUpdateReceiver> hvacListeners) {
		if (!hvacListeners.isEmpty() && data.contains(HVAC_UPDATE_TOKEN)) {
			for (HVACUpdateReceiver hvac : hvacListeners) {
				HVACState updatePack = new HVACState();
				
				// Each update kind is looked up separately, and only the first occurrence of its
				// token in the chunk is used.
				for (HVACState.HVACUpdate command: HVACState.HVACUpdate.values()) {
					int commandNumber = command.getValue();
					String hvacUpdateToken = HVAC_UPDATE_TOKEN + hvac.integrationID() + TELNET_COMMAND_DELIMITER + commandNumber + TELNET_COMMAND_DELIMITER;
					if (data.contains(hvacUpdateToken)) {
						int start = data.indexOf(hvacUpdateToken) + hvacUpdateToken.length();
						
						// Setpoints carry two numbers, so they use the pattern parser. The other
						// kinds are read as one integer.
						if (commandNumber == HVACState.HVACUpdate.SETPOINTS.getValue()) {
							updatePack.addUpdate(command, parseHvacSetpoints(data.substring(start)));
						}
						else {
							updatePack.addUpdate(command, parseNextParam(data.substring(start)));
						}
					}
				}
				
				// The listener is called only when at least one update kind was found.
				if (!updatePack.contents().isEmpty()) {
					hvac.hvacUpdateReceived(updatePack);
				}
			}
		}
    }

	@Override
	public void parseForSystemNaturalTimeUpdated(String data, Collection<SystemNaturalTimerReceiver> systemTimeListners) {
		String commands[] = {"~SYSTEM,7,", "~SYSTEM,6,", "~SYSTEM,1,", "~SYSTEM,2," };
		String startString = "";
		
		// Go through the natural timer commands from data received, send if we have a natural timer receiver 
		if (!systemTimeListners.isEmpty() && (data.contains(commands[0]) ||
				data.contains(commands[1]) ||
				data.contains(commands[2]) ||
				data.contains(commands[3]))) {
			//filter out the "systemconnected" part of the system response
			String[] systemTime_commands = data.substring(data.indexOf(126) + 1).split("~");
			for (String command: systemTime_commands) {
				String[] command_parameters = command.split(",");
				
				// Make sure we find units of the command as expected
				if (command_parameters.length >= 3) {
					for (SystemNaturalTimerReceiver tcr: systemTimeListners) {
						// The first three commands carry five characters of data, the last one ten
						if (command.contains(commands[0].replace("~", ""))) {
							startString = commands[0];
							// The value is taken from the first occurrence of the prefix in the
							// whole chunk, not from the current fragment. If a prefix repeats in
							// one chunk, every report uses its first value.
							int start = data.indexOf(startString) + startString.length();
							tcr.naturalTimeReceived(startString, data.substring(start, start + 5));
						}
						else if (command.contains(commands[1].replace("~", ""))) {
							startString = commands[1];
							int start = data.indexOf(startString) + startString.length();
							tcr.naturalTimeReceived(startString, data.substring(start, start + 5));
						}
						else if (command.contains(commands[2].replace("~", ""))) {
							startString = commands[2];
							int start = data.indexOf(startString) + startString.length();
							tcr.naturalTimeReceived(startString, data.substring(start, start + 5));
						}
						else if (command.contains(commands[3].replace("~", ""))) {
							startString = commands[3];
							int start = data.indexOf(startString) + startString.length();
							tcr.naturalTimeReceived(startString, data.substring(start, start + 10));
						}
					}
				}
			}
		}
	}

	// Data looks like this  "~TIMECLOCK,<id>,1,x" - x is the timeclock mode
	// Data looks like this  "~TIMECLOCK,<id>,6,x,y" - x is the timeclock event, y is the enable state
	@Override
	public void parseForTimeclockUpdates(String data, Collection<TimeclockUpdateReceiver> timeclockUpdateReceivers) {
		
		// Go through the timeclock commands from data received, send if we have a timeclock receiver 
		if (!timeclockUpdateReceivers.isEmpty() && data.contains(TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN)) {
			//filter out the "systemconnected" part of the system response
			String[] commands = data.substring(data.indexOf(126) + 1).split("~");
			for (String command: commands) {
				// Only the text before the first whitespace is kept, so line breaks and anything
				// after them are dropped.
				command = "~" + command.split("\\s+")[0];
				
				String[] command_parameters = command.split(TELNET_COMMAND_DELIMITER);
				
				// Make sure we find units of the command as expected
				if (command_parameters.length >= 4) {
					for (TimeclockUpdateReceiver tcr: timeclockUpdateReceivers) {
						// Example: receiver 4 and "~TIMECLOCK,4,6,2,1" call
						// timeclockEventEnabledUpdateReceived(2, 1). "~TIMECLOCK,4,1,3" passes the
						// mode "3" as a string.
						String timeClockUpdateToken = TIMECLOCK_TELNET_COMMAND_RESPONSE_TOKEN + tcr.getIntegrationId() + TELNET_COMMAND_DELIMITER + command_parameters[2] + TELNET_COMMAND_DELIMITER;
						
						if (command.contains(timeClockUpdateToken)) {
							// timeclock mode update
							if (command_parameters[2].equals("1")) {
								tcr.timeclockModeReceived(command_parameters[3]);	
							} 
							else if (command_parameters[2].equals("6")) {
								tcr.timeclockEventEnabledUpdateReceived(Integer.parseInt(command_parameters[3]), Integer.parseInt(command_parameters[4])); 
							}
						}
					}
				}
			}
		}
	}
	
	// Parse the data received in the Green Mode Event status received response.  Expected data look like this: "~MODE,<Green Mode ID>,<Green Mode Event Action>,x\r\n"
	@Override
	public void parseForGreenModesUpdate(String data, Collection<GreenModeReceiver> greenModeListeners) {
		if (!greenModeListeners.isEmpty() && data.contains(GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN)) {
			//filter out the echoed command before the response
			String[] greenMode_commands = data.substring(data.indexOf(126) + 1).split("~");
						
			for (String s: greenMode_commands) {
				String[] command_parameters = s.split(TELNET_COMMAND_DELIMITER);
				
				// Make sure we find units of the command as expected
				if (command_parameters.length >= 4) {
					for (GreenModeReceiver listener: greenModeListeners) {
						// The token is built from the command's own fields, not from the listener,
						// so every listener receives every green-mode command found.
						String greenModeUpdateToken = GREENMODE_TELNET_COMMAND_RESPONSE_TOKEN + command_parameters[1] + TELNET_COMMAND_DELIMITER + command_parameters[2] + TELNET_COMMAND_DELIMITER;
						int start = data.indexOf(greenModeUpdateToken) +  greenModeUpdateToken.length();
						
						if (data.contains(greenModeUpdateToken)) {
							int gModeId = Integer.valueOf(command_parameters[1]);
							// Only the one character after the token is read. Example:
							// "~MODE,3,2,4\r\n" gives ID 3 and step 4.
							int modeStep = Integer.valueOf(data.substring(start, start+1));
							listener.greenModeCommandReceived(gModeId, modeStep);	
						}
					}					
				}
			}
		}
	}
	
	// Parse the data received in the security mode event status received response.
	// Expected: ~DEVICE,<id>,<component>,1,<state> or ~OUTPUT,<id>,30,<state>,<x>
	// A state starting with 2 means locked
	@Override
	public void parseForSecurityModeUpdates(String data, Collection<SecurityUpdateReceiver> securityListeners) {
		// Nothing is done when the compatibility check fails or the chunk holds neither a DEVICE
		// nor an OUTPUT update.
		if (!CompatibilityManager.isSecurityModeSupported() || (!data.contains(DEVICE_UPDATE_TOKEN) && !data.contains(OUTPUT_TELNET_COMMAND_UPDATE_TOKEN))) return;
		boolean securityModeActive = true;
		
		// Remove any carriage return or newline characters
		String s = data.replaceAll("(\\r|\\n)", "");
		
		//filter out the echoed command before the response
		String[] securityMode_commands = s.substring(s.indexOf(126) + 1).split("~");
		
		for (String s1: securityMode_commands) {
			String[] command_parameters = s1.split(TELNET_COMMAND_DELIMITER);

			// Make sure we find units of the command as expected
			if (command_parameters.length == 5 && command_parameters[3].equals("1") && command_parameters[0].equals(DEVICE_TOKEN)) {
				securityModeActive = command_parameters[4].charAt(0) == '2';
			} else if (command_parameters.length == 5 && command_parameters[2].equals("30") && command_parameters[0].equals(OUTPUT_TOKEN)) {
				securityModeActive = command_parameters[3].charAt(0) == '2';
			} else {
				continue;
			}
			// All listeners are told about each matching command, with no filtering by ID.
			for (SecurityUpdateReceiver listener: securityListeners) {
				if (securityModeActive) {
					listener.securityModeReceived("active");	
				} else { 
					listener.securityModeReceived("terminated");
				}
			}
			// The lock state is also written into the domain object with this integration ID, but
			// only if it is a security object.
			Integer integrationID = Integer.parseInt(command_parameters[1]);
			DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(integrationID);
			if (obj instanceof DradalorSecurityObject) {
				DradalorSecurityObject securityObj = ((DradalorSecurityObject) obj);
				securityObj.setLocked(securityModeActive);
		}	
	    }
	}
	
	@Override
	public boolean isBufferTruncated(String data) {
		return false;
	}

	@Override
	public String getNewLineString() {
		return NEWLINE;
	}

	@Override
	public void parseForSystemInfo(String data, Collection<SystemInfoUpdateReceiver> systemInfoUpdateListeners) {
		if (!systemInfoUpdateListeners.isEmpty()) {
			// A null response means a fresh collection is starting, so the buffer and flag are
			// reset here. They are not reset when a response is sent.
			if (mSystemInfoResponse == null) {
				mSystemInfoBuffer = "";
				mSystemInfoResponse = new SystemInfoUpdateReceiver.SystemInfoResponse();
				mReceivingSystemInfoResponse = false;
			}

			// An unsupported reply sends the partly filled response with Error set, then clears it,
			// so the next collection starts with a new object.
			if (data.contains(ERROR_UNSUPPORTED)) {
				mSystemInfoResponse.Error = true;
				for (SystemInfoUpdateReceiver listener : systemInfoUpdateListeners) {
					listener.systemInfoUpdateReceived(mSystemInfoResponse);
				}

				mSystemInfoResponse = null;
				mReceivingSystemInfoResponse = false;
			}
			else {
				// Chunks before the start marker are ignored. The chunk that holds the marker is
				// buffered too.
				if (data.contains(SYSTEM_INFO_RESPONSE_START)) {
					mReceivingSystemInfoResponse = true;
				}

				if (mReceivingSystemInfoResponse) {
					mSystemInfoBuffer = mSystemInfoBuffer.concat(data);
					if (data.contains(END_OF_REMOTE_ACCESS_STATUS)) {
						// Each field is the text after its label up to the next CRLF after that
						// label. For example, "Serial No.: 12345\r\n" gives "12345".
						mSystemInfoResponse.Serial = mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(SERIAL_NUMBER) + SERIAL_NUMBER.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(SERIAL_NUMBER)));
						mSystemInfoResponse.GUID = mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(GUID) + GUID.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(GUID)));
						mSystemInfoResponse.MacAddress = mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(MAC) + MAC.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(MAC)));

						try {
							// If one address fails to parse, the stack trace is printed, the
							// address fields after it stay unset, and the response is still sent.
							mSystemInfoResponse.IpAddress = InetAddress.getByName(mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(IP) + IP.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(IP))));
							mSystemInfoResponse.Gateway = InetAddress.getByName(mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(GATEWAY) + GATEWAY.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(GATEWAY))));
							mSystemInfoResponse.DNS = InetAddress.getByName(mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(DNS) + DNS.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(DNS))));
							mSystemInfoResponse.AltDNS = InetAddress.getByName(mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(ALTDNS) + ALTDNS.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(ALTDNS))));
						}
						catch (UnknownHostException e) {
							e.printStackTrace();
						}

						// Only the exact text "TRUE" counts as enabled.
						mSystemInfoResponse.DhcpEnabled = mSystemInfoBuffer.substring(mSystemInfoBuffer.indexOf(DHCP) + DHCP.length(), mSystemInfoBuffer.indexOf(NEWLINE, mSystemInfoBuffer.indexOf(DHCP))).equals("TRUE");

						for (SystemInfoUpdateReceiver listener : systemInfoUpdateListeners) {
							listener.systemInfoUpdateReceived(mSystemInfoResponse);
						}

						// After the response is sent, it is set to null so the next call starts a
						// new object and clears the buffer.
						mSystemInfoResponse = null;
						mReceivingSystemInfoResponse = false;
					}
				}
			}
		}
	}
	
	@Override
	public void parseForVacationModeUpdates(String data, Collection<VacationUpdateReceiver> vacationListeners) {
	}
	

	@Override
	public void parseForXMLMonitoring(String data, Collection<XMLMonitoringNoticeReceiver> xmlMonitoringListeners) {
		// Go through the xml monitoring commands from data received, send if we have an xmlmonitoring receiver 
		if (!xmlMonitoringListeners.isEmpty() && data.contains(XML_MONITORING_UPDATE_TOKEN)) {
			
			// Do not parse responses with a single digit between commas, e.g. "~SYSTEM,0,YYYYMMDD.HHMMSS"
			if (!(Pattern.compile(",[0-9],").matcher(data).find())) {
				for (XMLMonitoringNoticeReceiver reciever: xmlMonitoringListeners) {
					// What is left after removing the prefix and line breaks is used as the date
					// string.
					String date = data.replace("~SYSTEM,", "").replaceAll("(\\r|\\n)", "");
			
						// compare date with current run time export date
					try {
						String sysDate = SystemManager.getInstance().getDefaultSystem().getRuntimeExportDateAndTime();
						// A reload is asked for when no export time is stored or the stored one
						// does not contain this date. That stored time is set by
						// QSInterimXmlUpdateStrategy.updateDefaultSystemTimestamp.
						if (sysDate == null || !(sysDate.contains(date))) {
							reciever.reloadXML(date);
						}
					} catch (SystemNotLoadedException e1) {
						// With no default system loaded, the stack trace is printed and no reload
						// is asked for.
						e1.printStackTrace();
					}
				}	
				
			}
			
			
		}
		
	}
}
