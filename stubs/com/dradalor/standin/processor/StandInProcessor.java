/*
 * Stand-in for the processor on the home network: the device (RA2, HWQS or HWI family) that the app logs
 * into over telnet, downloads the integration XML from, and finds by discovery. No such device can be had
 * here, so this plain program plays its part on 127.0.0.1 only, working from its own state in memory and an
 * integration XML file (e.g. src/main/res/raw/ra2_demo.xml). It is not the real device: it speaks the
 * protocols only as far as the app's own code uses them.
 */
package com.dradalor.standin.processor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A processor stand-in with four services on 127.0.0.1:
 * <ul>
 * <li>telnet: RA2/HWQS ("login: ", "password: ", the "QNET> " prompt, PCAP, "#"/"?" commands with "~" replies)
 * or HWI ("LOGIN: " answered with "&lt;user&gt;, &lt;password&gt;", the "LNET> " prompt, FADEDIM, RDL, KBP, ...);
 * on RA2/HWQS also the family's admin login, whose session may print the diagnostic logs (printeventlog,
 * printethernetlog, printconnecteddevices, printdisconnecteddevices, outboundconnections);</li>
 * <li>HTTP (RA2/HWQS): the XML file as /DbXmlInfo.xml;</li>
 * <li>FTP (HWI): the XML file as proc0/xml.dat, for the user and password that XMLFTPDownload sends;</li>
 * <li>UDP: the discovery query and the network-fix message of ProcessorDiscovery and ProcessorSettingsHelper.</li>
 * </ul>
 * When the XML file changes, the stand-in reads it again and sends "~SYSTEM,&lt;date&gt;,&lt;time&gt;" to the
 * telnet clients that turned on XML monitoring (#MONITORING,25,1).
 * <p>
 * In a test: {@code StandInProcessor p = StandInProcessor.start(xml, "RA2", 0, 0, 0, 0);} (0 takes a free
 * port), then {@link #getTelnetPort()} and the other getters, and {@link #stop()} at the end.
 */
public class StandInProcessor {

	/** The telnet user the app gives the systems it adds. */
	public static final String DEFAULT_USER = "itsthebishop";
	/** The app sends an empty line for a system without a password. */
	public static final String DEFAULT_PASSWORD = "";
	/** The FTP user and password of XMLFTPDownload, redacted there and taken over as they are. */
	public static final String FTP_USER = "<FTP_USERNAME>";
	public static final String FTP_PASSWORD = "<FTP_PASSWORD>";
	/** The admin telnet logins that ProcessorSystem sends for diagnostics, redacted there and taken over as they are. */
	private static final String RA2_ADMIN_USER = "admin";
	private static final String RA2_ADMIN_PASSWORD = "RADIORA2_ELEVATED_PASSWORD_PLACEHOLDER";
	private static final String HWQS_ADMIN_USER = "eng";
	private static final String HWQS_ADMIN_PASSWORD = "HWQS_ELEVATED_PASSWORD_PLACEHOLDER";

	/** Tweak (bits 1-3) and build (bits 1-3) rights on keypads, timeclocks and HVACs: all of them. */
	private static final String PCAP = "0x00000707";
	private static final long POLL_DELAY = 500;
	/**
	 * The pause before a log's end line, so that it reaches the app on its own, after the log: the app
	 * looks for it within one read.
	 */
	private static final long END_LINE_DELAY = 50;

	private final File mXml;
	private final String mFamily;
	private final String mUser;
	private final String mPassword;
	private final ProcessorState mState;
	private final String mSerial;
	private final String mGuid;
	private final String mMac;
	private volatile String mSubnetMask = "255.0.0.0";
	private volatile String mGateway = "127.0.0.1";
	private volatile String mDns = "127.0.0.1";
	private volatile String mAltDns = "127.0.0.1";

	private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket mTelnetServer;
	private HttpServer mHttpServer;
	private FtpServer mFtpServer;
	private int mFtpPort = -1;
	private File mFtpHome;
	private DatagramSocket mUdpSocket;
	private volatile boolean mRunning = true;

	private StandInProcessor(File xml, String family, String user, String password) throws Exception {
		mXml = xml;
		mFamily = family.toUpperCase(Locale.US);
		if (!mFamily.equals("RA2") && !mFamily.equals("HWQS") && !mFamily.equals("HWI")) {
			throw new IllegalArgumentException("family must be RA2, HWQS or HWI: " + family);
		}
		mUser = user;
		mPassword = password;
		mState = new ProcessorState(this, IntegrationData.read(xml));
		// Its own identity, the same for the same file and family
		mSerial = String.format("%08X", (mFamily + xml.getCanonicalPath()).hashCode());
		mGuid = UUID.nameUUIDFromBytes(mSerial.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase(Locale.US);
		mMac = "02:00:" + mSerial.substring(0, 2) + ":" + mSerial.substring(2, 4) + ":" + mSerial.substring(4, 6) + ":" + mSerial.substring(6, 8);
	}

	/**
	 * Starts a stand-in with the default telnet user and password.
	 *
	 * @see #start(File, String, int, int, int, int, String, String)
	 */
	public static StandInProcessor start(File xml, String family, int telnetPort, int httpPort, int ftpPort, int udpPort) throws Exception {
		return start(xml, family, telnetPort, httpPort, ftpPort, udpPort, DEFAULT_USER, DEFAULT_PASSWORD);
	}

	/**
	 * Starts a stand-in; every service listens on 127.0.0.1. The HTTP server runs for RA2 and HWQS, the
	 * FTP server for HWI.
	 *
	 * @param xml the integration XML file it works from and serves
	 * @param family RA2, HWQS or HWI
	 * @param telnetPort the ports to listen on; 0 takes a free port
	 * @param user the telnet user
	 * @param password the telnet password
	 * @return the running stand-in
	 * @throws Exception when the file cannot be read or a port cannot be bound
	 */
	public static StandInProcessor start(File xml, String family, int telnetPort, int httpPort, int ftpPort, int udpPort, String user,
			String password) throws Exception {
		StandInProcessor processor = new StandInProcessor(xml, family, user, password);
		try {
			processor.startServices(telnetPort, httpPort, ftpPort, udpPort);
		}
		catch (Exception e) {
			processor.stop();
			throw e;
		}
		return processor;
	}

	private void startServices(int telnetPort, int httpPort, int ftpPort, int udpPort) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mTelnetServer = new ServerSocket(telnetPort, 50, loopback);
		startThread("telnet", new Runnable() {
			@Override
			public void run() {
				acceptTelnetClients();
			}
		});

		if (isHwi()) {
			startFtp(ftpPort);
		}
		else {
			mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
			mHttpServer.createContext("/DbXmlInfo.xml", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					byte[] body = Files.readAllBytes(mXml.toPath());
					exchange.getResponseHeaders().set("Content-Type", "text/xml");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			mHttpServer.start();
		}

		mUdpSocket = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
		startThread("udp", new Runnable() {
			@Override
			public void run() {
				answerUdp();
			}
		});

		startThread("xml-watch", new Runnable() {
			@Override
			public void run() {
				watchXml();
			}
		});
	}

	/**
	 * Serves a copy of the XML file as proc0/xml.dat to the FTP user of XMLFTPDownload.
	 */
	private void startFtp(int port) throws IOException, FtpException {
		mFtpHome = Files.createTempDirectory("standin-ftp").toFile();
		new File(mFtpHome, "proc0").mkdir();
		copyXmlForFtp();

		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(mFtpHome.getAbsolutePath());
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		Listener listener = listenerFactory.createListener();
		serverFactory.addListener("default", listener);
		mFtpServer = serverFactory.createServer();
		mFtpServer.start();
		mFtpPort = listener.getPort();
	}

	private void copyXmlForFtp() throws IOException {
		if (mFtpHome != null) {
			Files.copy(mXml.toPath(), new File(mFtpHome, "proc0/xml.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Stops every service and drops the telnet clients.
	 */
	public void stop() {
		mRunning = false;
		closeQuietly(mTelnetServer);
		for (Session session : mSessions) {
			closeQuietly(session.mSocket);
		}
		if (mHttpServer != null) {
			mHttpServer.stop(0);
		}
		if (mFtpServer != null) {
			mFtpServer.stop();
		}
		if (mUdpSocket != null) {
			mUdpSocket.close();
		}
		if (mFtpHome != null) {
			new File(mFtpHome, "proc0/xml.dat").delete();
			new File(mFtpHome, "proc0").delete();
			mFtpHome.delete();
		}
	}

	/** Whether a logged-in telnet client has turned on this monitoring ("25": XML changes on RA2/HWQS). */
	public boolean isMonitoring(String monitor) {
		for (Session session : mSessions) {
			if (session.mLoggedIn && session.mMonitors.contains(monitor)) {
				return true;
			}
		}
		return false;
	}

	public int getTelnetPort() {
		return mTelnetServer.getLocalPort();
	}

	/**
	 * @return the HTTP port, or -1 for HWI, which has no HTTP server
	 */
	public int getHttpPort() {
		return mHttpServer == null ? -1 : mHttpServer.getAddress().getPort();
	}

	/**
	 * @return the FTP port, or -1 for RA2 and HWQS, which have no FTP server
	 */
	public int getFtpPort() {
		return mFtpPort;
	}

	public int getUdpPort() {
		return mUdpSocket.getLocalPort();
	}

	public String getSerialNumber() {
		return mSerial;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getMacAddress() {
		return mMac;
	}

	File getXmlFile() {
		return mXml;
	}

	String getPcap() {
		return PCAP;
	}

	private boolean isHwi() {
		return mFamily.equals("HWI");
	}

	/*************************************************************************************************
	 * Telnet
	 ************************************************************************************************/

	private void acceptTelnetClients() {
		while (mRunning) {
			try {
				final Session session = new Session(mTelnetServer.accept());
				mSessions.add(session);
				startThread("telnet-session", session);
			}
			catch (IOException e) {
				// closed by stop
			}
		}
	}

	/**
	 * Sends a change to every logged-in telnet client, or only to those that turned on the given
	 * monitoring ("25" for XML changes on RA2/HWQS, "DLMON" or "KLMON" on HWI). An HWI client gets it on a
	 * line of its own after a line end, as the HWI parsing skips the first line of a chunk.
	 */
	void notifyClients(String text, String monitor) {
		for (Session session : mSessions) {
			if (session.mLoggedIn && (monitor == null || session.mMonitors.contains(monitor))) {
				session.send(isHwi() ? "\r\n" + text + "\r\n" : text + "\r\n");
			}
		}
	}

	/**
	 * One telnet client: the login, then one reply and prompt per command line.
	 */
	private class Session implements Runnable {
		final Socket mSocket;
		final List<String> mMonitors = new CopyOnWriteArrayList<String>();
		final long mSince = System.currentTimeMillis();
		volatile boolean mLoggedIn;
		volatile String mUserName;
		/** Logged in with the family's admin login, which may print the diagnostic logs. */
		boolean mAdmin;

		Session(Socket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
				mLoggedIn = isHwi() ? hwiLogin(in) : qsLogin(in);
				String line;
				while (mLoggedIn && (line = in.readLine()) != null) {
					String[] log = mAdmin ? diagnostics(line.trim()) : null;
					if (!line.trim().isEmpty() && log == null) {
						mState.logEvent(mUserName + " " + line.trim());
					}
					if (log != null) {
						send(log[0]);
						Thread.sleep(END_LINE_DELAY);
						send("--- " + log[1] + " ---\r\nQNET> ");
					}
					else if (isHwi()) {
						send("\r\n" + mState.hwiCommand(line.trim(), mMonitors) + "LNET> ");
					}
					else {
						send(mState.qsCommand(line.trim(), mMonitors) + "QNET> ");
					}
				}
			}
			catch (IOException e) {
				// the client went away
			}
			catch (InterruptedException e) {
				// stopped
			}
			finally {
				mSessions.remove(this);
				closeQuietly(mSocket);
			}
		}

		private boolean qsLogin(BufferedReader in) throws IOException {
			send("login: ");
			String user = in.readLine();
			if (user == null) {
				return false; // the client went away at the prompt, as the remote-access service's reachability check does
			}
			send("password: ");
			String password = in.readLine();
			mAdmin = mFamily.equals("RA2") ? RA2_ADMIN_USER.equals(user) && RA2_ADMIN_PASSWORD.equals(password)
					: HWQS_ADMIN_USER.equals(user) && HWQS_ADMIN_PASSWORD.equals(password);
			if (mAdmin || (mUser.equals(user) && mPassword.equals(password))) {
				mUserName = user;
				mState.logEvent("login " + user);
				send("\r\nQNET> ");
				return true;
			}
			mState.logEvent("bad login " + user);
			send("bad login\r\n");
			return false;
		}

		private boolean hwiLogin(BufferedReader in) throws IOException {
			send("LOGIN: ");
			String line = in.readLine();
			int comma = line == null ? -1 : line.indexOf(',');
			if (comma != -1 && mUser.equals(line.substring(0, comma).trim()) && mPassword.equals(line.substring(comma + 1).trim())) {
				mUserName = mUser;
				mState.logEvent("login " + mUser);
				send("\r\nLNET> ");
				return true;
			}
			send("login incorrect\r\n");
			return false;
		}

		synchronized void send(String text) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			catch (IOException e) {
				closeQuietly(mSocket);
			}
		}
	}

	/**
	 * Prints a diagnostic log.
	 *
	 * @param line a command line of an admin session
	 * @return the log's lines and the text of its end line, or null when the line is no diagnostic command
	 */
	private String[] diagnostics(String line) {
		String[] p = line.split(",");
		String command = p[0].trim().toLowerCase(Locale.US);
		try {
			if (command.equals("printeventlog")) {
				int count = p.length > 1 ? Integer.parseInt(p[1].trim()) : Integer.MAX_VALUE;
				int start = p.length > 2 ? Integer.parseInt(p[2].trim()) : count;
				return new String[] {mState.eventLog(count, start), "End Of Event Log"};
			}
		}
		catch (NumberFormatException e) {
			return null;
		}
		if (command.equals("printethernetlog")) {
			return new String[] {"IP: 127.0.0.1\r\n"
					+ "MAC: " + mMac + "\r\n"
					+ "Subnet Mask: " + mSubnetMask + "\r\n"
					+ "Gateway: " + mGateway + "\r\n"
					+ "DNS: " + mDns + "\r\n"
					+ "Alt. DNS: " + mAltDns + "\r\n"
					+ "DHCP Enabled: FALSE\r\n"
					+ "Telnet Port: " + getTelnetPort() + "\r\n"
					+ "Telnet Sessions: " + mSessions.size() + "\r\n", "End Of Ethernet Log"};
		}
		if (command.equals("printconnecteddevices")) {
			return new String[] {mState.connectedDevices(), "End Of Connected Devices"};
		}
		if (command.equals("printdisconnecteddevices")) {
			return new String[] {"Disconnected devices: 0\r\n", "End Of Disconnected Devices"};
		}
		if (command.equals("outboundconnections")) {
			StringBuilder log = new StringBuilder();
			for (Session session : mSessions) {
				if (session.mLoggedIn) {
					log.append("Telnet ").append(session.mSocket.getInetAddress().getHostAddress()).append(':')
							.append(session.mSocket.getPort()).append(", user ").append(session.mUserName).append(", monitoring ")
							.append(session.mMonitors).append(", since ")
							.append(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(session.mSince))).append("\r\n");
				}
			}
			return new String[] {log.toString(), "End of Outbound Connections"};
		}
		return null;
	}

	/**
	 * @return the reply to ?SYSTEM,13, the block QSTelnetParsingStrategy reads
	 */
	String systemInfo() {
		return "Remote Access on this processor is not configured\r\n"
				+ "Serial No.: " + mSerial + "\r\n"
				+ "GUID: " + mGuid + "\r\n"
				+ "MAC: " + mMac + "\r\n"
				+ "IP: 127.0.0.1\r\n"
				+ "Gateway: " + mGateway + "\r\n"
				+ "DHCP Enabled: FALSE\r\n"
				+ "DNS: " + mDns + "\r\n"
				+ "Alt. DNS: " + mAltDns + "\r\n"
				+ "--- End Of Remote Access Status ---\r\n";
	}

	/**
	 * @return the XML file as text, the reply to ?SYSTEM,12
	 */
	String readXml() {
		try {
			return new String(Files.readAllBytes(mXml.toPath()), StandardCharsets.UTF_8) + "\r\n";
		}
		catch (IOException e) {
			return ProcessorState.ERROR;
		}
	}

	/**
	 * Polls the XML file; on a change it reads it again, refreshes the FTP copy and tells the clients
	 * that monitor XML changes.
	 */
	private void watchXml() {
		long modified = mXml.lastModified();
		long length = mXml.length();
		while (mRunning) {
			try {
				Thread.sleep(POLL_DELAY);
			}
			catch (InterruptedException e) {
				return;
			}
			if (mXml.lastModified() != modified || mXml.length() != length) {
				modified = mXml.lastModified();
				length = mXml.length();
				try {
					IntegrationData data = IntegrationData.read(mXml);
					copyXmlForFtp();
					synchronized (mState) {
						mState.load(data);
						if (!isHwi()) {
							notifyClients("~SYSTEM," + data.mExportDate + "," + data.mExportTime, "25");
						}
					}
				}
				catch (Exception e) {
					// half written; read again on the next change
					System.err.println("StandInProcessor: cannot read " + mXml + ": " + e);
				}
			}
		}
	}

	/*************************************************************************************************
	 * Discovery and network fix (UDP)
	 ************************************************************************************************/

	private void answerUdp() {
		byte[] buffer = new byte[4096];
		while (mRunning) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				mUdpSocket.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String reply = null;
				if (message.contains("<DRADALOR=1>")) {
					reply = discoveryReply();
				}
				else if (message.contains("<DRADALOR=3>") && mMac.equalsIgnoreCase(tag(message, "MACADDR"))) {
					if (message.contains("<RESET=1>")) {
						// a reset drops the telnet clients, as a restart would
						for (Session session : mSessions) {
							closeQuietly(session.mSocket);
						}
					}
					else {
						mSubnetMask = tag(message, "SUBNETMK") != null ? tag(message, "SUBNETMK") : mSubnetMask;
						mGateway = tag(message, "GATEADDR") != null ? tag(message, "GATEADDR") : mGateway;
						mDns = tag(message, "DNSADDR") != null ? tag(message, "DNSADDR") : mDns;
						mAltDns = tag(message, "ALTDNSADDR") != null ? tag(message, "ALTDNSADDR") : mAltDns;
						reply = "<DRADALOR=4><MACADDR=" + mMac + "><RESULT=SUCCESS></DRADALOR>";
					}
				}
				if (reply != null) {
					byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
					mUdpSocket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
				}
			}
			catch (IOException e) {
				// closed by stop
			}
		}
	}

	private String discoveryReply() {
		String productFamily = mFamily.equals("RA2") ? "RadioRA2" : mFamily.equals("HWQS") ? "Gulliver" : "Homeworks";
		return "<DRADALOR=2><PRODFAM=" + productFamily + "><PRODTYPE=StandInProcessor><CODEVER=1.0><MACADDR=" + mMac
				+ "><SERNUM=" + mSerial + "><GUID=" + mGuid + "><IPADDR=127.0.0.1><SUBNETMK=" + mSubnetMask + "><GATEADDR="
				+ mGateway + "><DNSADDR=" + mDns + "><ALTDNSADDR=" + mAltDns + "><TELNETPORT=" + getTelnetPort() + "><FTPPORT="
				+ (mFtpPort == -1 ? 21 : mFtpPort) + "><COMMMODE=2><NAME=Stand-in " + mFamily + "></DRADALOR>";
	}

	/**
	 * @return the value of {@code <TAG=value>}, or null when the tag is not there
	 */
	private static String tag(String message, String tag) {
		Matcher matcher = Pattern.compile("<" + tag + "=([^>]*)>").matcher(message);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static void startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, "StandInProcessor-" + name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (IOException e) {
			// nothing left to do
		}
	}

	/**
	 * Runs a stand-in until the process ends:
	 * {@code --xml FILE [--family RA2|HWQS|HWI] [--telnet N] [--http N] [--ftp N] [--udp N] [--user U] [--password P]}.
	 * Ports default to 0 (a free port); the family defaults to HWI for an HWI file and else RA2.
	 */
	public static void main(String[] args) throws Exception {
		String xml = null;
		String family = null;
		String user = DEFAULT_USER;
		String password = DEFAULT_PASSWORD;
		int[] ports = new int[4];
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			if (args[i].equals("--xml")) {
				xml = value;
			}
			else if (args[i].equals("--family")) {
				family = value;
			}
			else if (args[i].equals("--user")) {
				user = value;
			}
			else if (args[i].equals("--password")) {
				password = value;
			}
			else {
				int index = Arrays.asList("--telnet", "--http", "--ftp", "--udp").indexOf(args[i]);
				if (index == -1) {
					throw new IllegalArgumentException("unknown option " + args[i]);
				}
				ports[index] = Integer.parseInt(value);
			}
		}
		if (xml == null) {
			System.err.println("usage: StandInProcessor --xml FILE [--family RA2|HWQS|HWI] [--telnet N] [--http N] [--ftp N] [--udp N]"
					+ " [--user U] [--password P]");
			System.exit(2);
		}
		if (family == null) {
			family = IntegrationData.read(new File(xml)).mHwi ? "HWI" : "RA2";
		}
		final StandInProcessor processor = start(new File(xml), family, ports[0], ports[1], ports[2], ports[3], user, password);
		System.out.println("Stand-in " + processor.mFamily + " processor (not the real device) on 127.0.0.1: telnet "
				+ processor.getTelnetPort() + ", http " + processor.getHttpPort() + ", ftp " + processor.getFtpPort() + ", udp "
				+ processor.getUdpPort() + "; telnet user '" + user + "'");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				processor.stop();
			}
		});
		Thread.sleep(Long.MAX_VALUE);
	}
}
