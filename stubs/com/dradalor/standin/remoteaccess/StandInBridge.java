/*
 * Part of the plain stand-in for the cloud sign-in/subscription service (see
 * StandInRemoteAccessService): the TCP bridge that InitiateTcpBridge hands out, which cannot be
 * had here either. It listens once on 127.0.0.1, logs in to the processor's telnet port for the
 * app, and relays between the two, encrypted towards the app as the app's
 * BridgeEncryptionStrategy expects.
 */
package com.dradalor.standin.remoteaccess;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One bridge to one processor for one connection.
 * <p>
 * Wire format towards the app: the app sends the raw bytes of its BridgeToken; the bridge sends
 * 16 random bytes, the IV of the bridge-to-app direction; the app sends its own 16-byte IV and at
 * once an encrypted "\r\n". From then on each direction is one AES/CTR/NoPadding stream, keyed by
 * Key, from that direction's IV; the clear text is UTF-8. The processor side is plain telnet.
 * A "?SYSTEM,12" line from the app is not passed on: the bridge answers it with the project XML
 * followed by the processor's prompt.
 */
public class StandInBridge implements Runnable {

	private static final String TRANSFORMATION = "AES/CTR/NoPadding";
	private static final int KEY_LENGTH = 16;
	private static final int TOKEN_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final int ACCEPT_TIMEOUT = 60000;
	private static final int HANDSHAKE_TIMEOUT = 20000;
	private static final String XML_COMMAND = "?SYSTEM,12";

	private final String mTelnetHost;
	private final int mTelnetPort;
	private final String mTelnetUser;
	private final String mTelnetPass;
	private final String mXmlSource;
	private final byte[] mKey = new byte[KEY_LENGTH];
	private final byte[] mToken = new byte[TOKEN_LENGTH];
	/** Guards the bridge-to-app stream, which the relay and the XML answer both write. */
	private final Object mSendLock = new Object();
	private ServerSocket mServerSocket;
	private Socket mApp;
	private Socket mProcessor;
	private OutputStream mAppOut;
	private Cipher mEncrypt;
	/** The processor's prompt, e.g. "QNET> ", sent after the XML. */
	private String mPrompt = "";

	/**
	 * @param telnetHost where the processor's telnet listens
	 * @param telnetPort its port
	 * @param telnetUser the login the bridge uses there
	 * @param telnetPass its password
	 * @param xmlSource the project XML for ?SYSTEM,12: an http URL or a file path
	 */
	public StandInBridge(String telnetHost, int telnetPort, String telnetUser, String telnetPass, String xmlSource) {
		mTelnetHost = telnetHost;
		mTelnetPort = telnetPort;
		mTelnetUser = telnetUser;
		mTelnetPass = telnetPass;
		mXmlSource = xmlSource;
		SecureRandom random = new SecureRandom();
		random.nextBytes(mKey);
		random.nextBytes(mToken);
	}

	/**
	 * Starts listening for the app's one connection.
	 *
	 * @return the port on 127.0.0.1
	 */
	public synchronized int open() throws IOException {
		mServerSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mServerSocket.setSoTimeout(ACCEPT_TIMEOUT);
		Thread thread = new Thread(this, "StandInBridge");
		thread.setDaemon(true);
		thread.start();
		return mServerSocket.getLocalPort();
	}

	/**
	 * @return the Key of the bridge reply, standard Base64
	 */
	public String getKey() {
		return Base64.getEncoder().encodeToString(mKey);
	}

	/**
	 * @return the BridgeToken of the bridge reply, standard Base64
	 */
	public String getToken() {
		return Base64.getEncoder().encodeToString(mToken);
	}

	/**
	 * Closes the listening socket and both connections.
	 */
	public synchronized void close() {
		closeQuietly(mServerSocket);
		closeQuietly(mApp);
		closeQuietly(mProcessor);
	}

	@Override
	public void run() {
		try {
			Socket app = mServerSocket.accept();
			synchronized (this) {
				mApp = app;
			}
			closeQuietly(mServerSocket);
			app.setSoTimeout(HANDSHAKE_TIMEOUT);
			DataInputStream appIn = new DataInputStream(app.getInputStream());
			mAppOut = app.getOutputStream();

			byte[] token = new byte[TOKEN_LENGTH];
			appIn.readFully(token);
			if (!MessageDigest.isEqual(token, mToken)) {
				return;
			}
			byte[] ourIv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(ourIv);
			mAppOut.write(ourIv);
			mAppOut.flush();
			byte[] appIv = new byte[IV_LENGTH];
			appIn.readFully(appIv);
			mEncrypt = cipher(Cipher.ENCRYPT_MODE, ourIv);
			Cipher decrypt = cipher(Cipher.DECRYPT_MODE, appIv);

			Socket processor = new Socket(mTelnetHost, mTelnetPort);
			synchronized (this) {
				mProcessor = processor;
			}
			processor.setSoTimeout(HANDSHAKE_TIMEOUT);
			String prompt = loginToProcessor(processor.getInputStream(), processor.getOutputStream());
			if (prompt == null) {
				return;
			}
			sendToApp(prompt.getBytes(StandardCharsets.UTF_8));
			processor.setSoTimeout(0);
			app.setSoTimeout(0);

			Thread fromProcessor = new Thread(new Runnable() {
				public void run() {
					relayFromProcessor();
				}
			}, "StandInBridge processor");
			fromProcessor.setDaemon(true);
			fromProcessor.start();
			relayFromApp(appIn, decrypt, processor.getOutputStream());
		} catch (IOException e) {
			// The app or the processor went away, or did not come in time.
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Logs in with the processor's prompts: "login:" and "password:" (RA2, HWQS, CCT) or "LOGIN"
	 * (HWI, name and password on one line).
	 *
	 * @return the text from the logged-in prompt on, or null when the login failed
	 */
	private String loginToProcessor(InputStream in, OutputStream out) throws IOException {
		StringBuilder seen = new StringBuilder();
		byte[] buf = new byte[2048];
		int n;
		while ((n = in.read(buf)) > 0) {
			seen.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			String text = seen.toString();
			int prompt = text.indexOf("NET>");
			String reply = null;
			if (text.contains("bad login") || text.contains("login incorrect")) {
				return null;
			} else if (prompt >= 0) {
				int start = prompt;
				while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
					start--;
				}
				mPrompt = text.substring(start, prompt + "NET>".length()) + " ";
				return text.substring(start);
			} else if (text.contains("password:")) {
				reply = mTelnetPass;
			} else if (text.contains("login:")) {
				reply = mTelnetUser;
			} else if (text.contains("LOGIN")) {
				reply = mTelnetUser + ", " + mTelnetPass;
			}
			if (reply != null) {
				out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				seen.setLength(0);
			}
		}
		return null;
	}

	/**
	 * Passes the app's lines to the processor, answering ?SYSTEM,12 itself.
	 */
	private void relayFromApp(InputStream appIn, Cipher decrypt, OutputStream processorOut) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int n;
		while ((n = appIn.read(buf)) > 0) {
			byte[] clear = decrypt.update(buf, 0, n);
			for (int i = 0; clear != null && i < clear.length; i++) {
				line.write(clear[i]);
				if (clear[i] == '\n') {
					byte[] bytes = line.toByteArray();
					line.reset();
					if (new String(bytes, StandardCharsets.UTF_8).trim().equalsIgnoreCase(XML_COMMAND)) {
						sendXml();
					} else {
						processorOut.write(bytes);
						processorOut.flush();
					}
				}
			}
		}
	}

	private void relayFromProcessor() {
		try {
			InputStream in = mProcessor.getInputStream();
			byte[] buf = new byte[2048];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] chunk = new byte[n];
				System.arraycopy(buf, 0, chunk, 0, n);
				sendToApp(chunk);
			}
		} catch (IOException e) {
			// The processor or the app went away.
		} finally {
			close();
		}
	}

	/**
	 * Sends the project XML and then the prompt, in one piece of the stream.
	 */
	private void sendXml() throws IOException {
		byte[] xml;
		try {
			if (mXmlSource.startsWith("http://") || mXmlSource.startsWith("https://")) {
				InputStream in = new URL(mXmlSource).openStream();
				try {
					xml = in.readAllBytes();
				} finally {
					in.close();
				}
			} else {
				xml = Files.readAllBytes(Paths.get(mXmlSource));
			}
		} catch (IOException e) {
			xml = new byte[0];
		}
		byte[] end = ("\r\n" + mPrompt).getBytes(StandardCharsets.UTF_8);
		byte[] all = new byte[xml.length + end.length];
		System.arraycopy(xml, 0, all, 0, xml.length);
		System.arraycopy(end, 0, all, xml.length, end.length);
		sendToApp(all);
	}

	private void sendToApp(byte[] clear) throws IOException {
		synchronized (mSendLock) {
			byte[] out = mEncrypt.update(clear);
			if (out != null) {
				mAppOut.write(out);
				mAppOut.flush();
			}
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(mKey, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Already closed.
			}
		}
	}
}
