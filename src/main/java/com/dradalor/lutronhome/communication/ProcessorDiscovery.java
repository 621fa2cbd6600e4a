package com.dradalor.lutronhome.communication;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

/**
 * Finds the processors on the local network within a given time.
 * <p>
 * Query: the UDP datagram {@code <DRADALOR=1></DRADALOR>} to the multicast group and port of
 * DradalorConstant (the Java system properties {@code lhc.multicast.group} and
 * {@code lhc.multicast.port} replace them, e.g. with 127.0.0.1 and a free port for a stand-in
 * processor on this machine).
 * <p>
 * Reply: each processor answers to the source address and port of the query with
 * {@code <DRADALOR=2><PRODFAM=..><PRODTYPE=..><CODEVER=..><MACADDR=..><SERNUM=..><GUID=..>
 * <IPADDR=..><SUBNETMK=..><GATEADDR=..><DNSADDR=..><ALTDNSADDR=..><TELNETPORT=..><FTPPORT=..>
 * <COMMMODE=..><NAME=..></DRADALOR>}, in UTF-8, in one or more datagrams. Tags may come in any
 * order and values must not contain '>'. MACADDR is required; without IPADDR the sender's
 * address is used; the ports default to 23 and 21, COMMMODE to unknown (-1); other missing tags
 * stay null.
 * <p>
 * CCT processors are found over mDNS instead (service type {@link #CCT_SERVICE_TYPE}, TXT
 * properties named like the tags above, the service port being the Telnet port). The mDNS
 * browse only runs when the group is a multicast address, as it needs the Wi-Fi network.
 */
public class ProcessorDiscovery {

	/**
	 * Read on each getProcs call, so setting the property changes the next discovery.
	 */
	private static final String GROUP_PROPERTY = "lhc.multicast.group";
	private static final String PORT_PROPERTY = "lhc.multicast.port";
	private static final String CCT_SERVICE_TYPE = "_dradalor._tcp.local.";
	private static final String CHARSET = "UTF-8";
	private static final String QUERY = "<DRADALOR=1></DRADALOR>";
	private static final String REPLY_START = "<DRADALOR=2>";
	private static final String MESSAGE_END = "</DRADALOR>";

	/**
	 * Processors found; the mDNS listener adds to it while the browse runs.
	 */
	final ProcessorDiscoveryDataList mDiscoveredProcList = new ProcessorDiscoveryDataList();
	/**
	 * The mDNS browser, set only while getProcs runs.
	 */
	JmDNS mJmdns;

	private final Context mContext;

	public ProcessorDiscovery() {
		this(GUIGlobalSettings.getContext());
	}

	/**
	 * @param context used for the Wi-Fi address and multicast lock of the mDNS browse
	 */
	public ProcessorDiscovery(Context context) {
		mContext = context;
	}

	/**
	 * Sends the query and collects replies until the time is up. Blocks, so it must not run on
	 * the UI thread.
	 *
	 * @param timeout how long to listen, in ms
	 * @return the processors found, possibly none
	 */
	public ProcessorDiscoveryDataList getProcs(int timeout) {
		List<ProcessorDiscoveryData> replies = new ArrayList<ProcessorDiscoveryData>();
		WifiManager.MulticastLock lock = null;
		DatagramSocket socket = null;
		try {
			InetAddress group = InetAddress.getByName(System.getProperty(GROUP_PROPERTY, DradalorConstant.DRADALOR_MULTICAST_GROUP_ADDRESS));
			// Integer.getInteger also falls back to the default when the property is not a number.
			int port = Integer.getInteger(PORT_PROPERTY, DradalorConstant.DRADALOR_MULTICAST_PORT);

			// With a loopback or unicast group, no lock is taken and no mDNS browse runs, so no
			// Wi-Fi is needed.
			if (group.isMulticastAddress()) {
				// Android drops received multicast, which mDNS answers are, without this lock
				WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				lock = wifiManager.createMulticastLock(DradalorConstant.WIFIMANAGER_MULTICAST_LOCK);
				lock.acquire();
				// Started before the query is sent, so mDNS answers arrive during the same wait as
				// the UDP replies.
				startCctBrowse(wifiManager);
			}

			// An unbound socket gets an ephemeral port. Processors answer to that port, so every
			// receive below uses this same socket.
			socket = new DatagramSocket();
			byte[] query = QUERY.getBytes(CHARSET);
			socket.send(new DatagramPacket(query, query.length, group, port));

			String received = "";
			// A datagram longer than 4096 bytes is cut to the buffer's length. The buffer is
			// reused, so each datagram is turned into text before the next receive.
			byte[] buf = new byte[4096];
			long deadline = System.currentTimeMillis() + timeout;
			long remaining = timeout;
			// Each receive waits only for the time left, so the whole listen stays near the
			// timeout. For example, with 4000 ms and a reply at 1500 ms, the next wait is 2500 ms.
			// The remaining time is always above 0 here, because a socket timeout of 0 would wait
			// forever.
			while (remaining > 0) {
				socket.setSoTimeout((int) remaining);
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				received += new String(packet.getData(), 0, packet.getLength(), CHARSET);

				// A reply may span datagrams, so only complete ones are taken from the text
				int start = received.indexOf(REPLY_START);
				int end = start == -1 ? -1 : received.indexOf(MESSAGE_END, start);
				while (end != -1) {
					// A missing IPADDR takes the sender of the datagram that completed the reply.
					replies.add(parseReply(received.substring(start + REPLY_START.length(), end), packet.getAddress()));
					// Only what follows the end tag is kept; it may be the start of the next
					// reply.
					received = received.substring(end + MESSAGE_END.length());
					start = received.indexOf(REPLY_START);
					end = start == -1 ? -1 : received.indexOf(MESSAGE_END, start);
				}
				remaining = deadline - System.currentTimeMillis();
			}
		} catch (IOException e) {
			DebugLog.getInstance().logException(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			// The browse stops before the lock is released, because the mDNS browser receives
			// multicast until it is closed.
			stopCctBrowse();
			if (lock != null) {
				lock.release();
			}
		}

		// Added after the browse has stopped, so the list is not filled from two threads at once
		for (ProcessorDiscoveryData proc : replies) {
			mDiscoveredProcList.add(proc);
		}
		// This is the same list on every call on this instance, so a second call adds to the first
		// result.
		return mDiscoveredProcList;
	}

	/**
	 * Reads a resolved mDNS service of the CCT service type.
	 *
	 * @param event a resolved service
	 * @return its data; the product family is "" when the service does not give one
	 */
	public ProcessorDiscoveryData parseCCTResponse(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		ProcessorDiscoveryData proc = new ProcessorDiscoveryData();
		// PRODFAM defaults to "" here but stays null for a UDP reply.
		proc.setProductFamily(txtValue(info, "PRODFAM", ""));
		proc.setProductType(txtValue(info, "PRODTYPE", null));
		proc.setCodeVersion(txtValue(info, "CODEVER", null));
		proc.setMacAddress(txtValue(info, "MACADDR", ""));
		proc.setSerialNumber(txtValue(info, "SERNUM", null));
		proc.setGuid(txtValue(info, "GUID", null));
		// Without a NAME property, the mDNS service instance name is used.
		proc.setName(txtValue(info, "NAME", info.getName()));
		InetAddress[] addresses = info.getInet4Addresses();
		// Only the first IPv4 address is used; with none, the address is "".
		proc.setIpAddress(addresses.length > 0 ? addresses[0].getHostAddress() : "");
		proc.setTelnetPort(info.getPort());
		// A non-numeric FTPPORT or COMMMODE makes Integer.parseInt throw NumberFormatException.
		proc.setFtpPort(Integer.parseInt(txtValue(info, "FTPPORT", String.valueOf(DradalorConstant.FTP_DEFAULT_PORT))));
		proc.setCommMode(Integer.parseInt(txtValue(info, "COMMMODE", String.valueOf(ProcessorDiscoveryData.COMM_MODE_UNKNOWN))));
		return proc;
	}

	/**
	 * Reads one reply, the text between {@code <DRADALOR=2>} and {@code </DRADALOR>}.
	 */
	private ProcessorDiscoveryData parseReply(String reply, InetAddress sender) {
		ProcessorDiscoveryData proc = new ProcessorDiscoveryData();
		proc.setProductFamily(tagValue(reply, "PRODFAM"));
		proc.setProductType(tagValue(reply, "PRODTYPE"));
		proc.setCodeVersion(tagValue(reply, "CODEVER"));
		proc.setMacAddress(tagValue(reply, "MACADDR"));
		proc.setSerialNumber(tagValue(reply, "SERNUM"));
		proc.setGuid(tagValue(reply, "GUID"));
		String ipAddress = tagValue(reply, "IPADDR");
		proc.setIpAddress(ipAddress != null ? ipAddress : sender.getHostAddress());
		proc.setSubnetMask(tagValue(reply, "SUBNETMK"));
		proc.setGatewayAddress(tagValue(reply, "GATEADDR"));
		proc.setDNSAddress(tagValue(reply, "DNSADDR"));
		proc.setAltDNSAddress(tagValue(reply, "ALTDNSADDR"));
		proc.setTelnetPort(intTagValue(reply, "TELNETPORT", DradalorConstant.TELNET_DEFAULT_PORT));
		proc.setFtpPort(intTagValue(reply, "FTPPORT", DradalorConstant.FTP_DEFAULT_PORT));
		proc.setCommMode(intTagValue(reply, "COMMMODE", ProcessorDiscoveryData.COMM_MODE_UNKNOWN));
		proc.setName(tagValue(reply, "NAME"));
		return proc;
	}

	/**
	 * @return the value of {@code <TAG=value>}, or null when the tag is not there
	 */
	private static String tagValue(String reply, String tag) {
		String key = "<" + tag + "=";
		// The leading '<' keeps "<DNSADDR=" from matching inside "<ALTDNSADDR=".
		int start = reply.indexOf(key);
		if (start == -1) {
			return null;
		}
		start += key.length();
		// The value runs up to the next '>', so "<NAME=Home>" gives "Home". Without a later '>',
		// indexOf gives -1 and substring throws.
		return reply.substring(start, reply.indexOf('>', start));
	}

	private static int intTagValue(String reply, String tag, int defaultValue) {
		String value = tagValue(reply, tag);
		// Only numbers are trimmed, so " 23 " reads as 23. A non-numeric value throws
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	private static String txtValue(ServiceInfo info, String key, String defaultValue) {
		String value = info.getPropertyString(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Starts browsing for CCT processors on the Wi-Fi address; ProcessorDiscoveryServiceListener
	 * adds them to mDiscoveredProcList.
	 */
	private void startCctBrowse(WifiManager wifiManager) {
		try {
			// Turns the Wi-Fi IPv4 int into dotted form, so the browser listens on that interface.
			InetAddress address = InetAddress.getByName(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress()));
			mJmdns = JmDNS.create(address);
			mJmdns.addServiceListener(CCT_SERVICE_TYPE, new ProcessorDiscoveryServiceListener(this));
		} catch (IOException e) {
			DebugLog.getInstance().logException(e);
		}
	}

	private void stopCctBrowse() {
		if (mJmdns != null) {
			try {
				mJmdns.close();
			} catch (IOException e) {
				DebugLog.getInstance().logException(e);
			}
			// Cleared so that a later stop finds no browser to close.
			mJmdns = null;
		}
	}
}
