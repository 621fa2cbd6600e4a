/*
 * Callback that receives one bundle of system details as public mutable fields: an error flag, MAC
 * address, DNS, IP and gateway addresses, the DHCP setting, GUID and serial.
 */
package com.dradalor.lutronhome.listener;

import java.net.InetAddress;

public interface SystemInfoUpdateReceiver {
	public static class SystemInfoResponse {
		public boolean Error;
		public String MacAddress;
		public InetAddress DNS;
		public InetAddress AltDNS;
		public InetAddress IpAddress;
		public InetAddress Gateway;
		public boolean DhcpEnabled;
		public String GUID;
		public String Serial;
	}
	
	public void systemInfoUpdateReceived(SystemInfoResponse response);
}
