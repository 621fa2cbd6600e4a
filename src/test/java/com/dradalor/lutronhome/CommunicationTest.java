/*
 * Each test plays the far end itself. For the bridge, javax.crypto ciphers use the same key and
 * IVs to read what the bridge encrypts and to encrypt what it must decrypt. For discovery, a UDP
 * socket on loopback answers the helper's query, with the multicast group and port system
 * properties pointed at it. Both properties are put back in finally. Discovery results and the
 * query text are handed from other threads through AtomicReferences and a latch.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dradalor.lutronhome.communication.helper.ProcessorDiscoveryHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The processor link: the encrypted remote-access bridge stream and the discovery of processors on
 * the local network, each against a peer the test plays itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

	/**
	 * The bridge handshake and both directions of the AES/CTR stream, with the received data cut at
	 * odd places, one of them inside a UTF-8 character.
	 */
	@Test
	public void bridgeStreamSurvivesOddChunks() throws Exception {
		BridgeEncryptionStrategy bridge = BridgeEncryptionStrategy.getInstance();
		// This runs before any key or IV is set here: three bytes given to decryptXml come back as
		// the text "DEC ERR 1".
		assertEquals("DEC ERR 1", bridge.decryptXml(new byte[] {1, 2, 3}));

		// A fresh random 16-byte key and server IV are made each run, so nothing depends on fixed
		// key material.
		byte[] key = new byte[16];
		byte[] serverIv = new byte[16];
		new SecureRandom().nextBytes(key);
		new SecureRandom().nextBytes(serverIv);
		bridge.setKey(Base64.encodeToString(key, Base64.DEFAULT));
		bridge.setupIv(serverIv);

		// The client's IV comes first, then its encrypted "\r\n"
		byte[] first = bridge.encryptFirst("");
		// The first 16 bytes of the output are the client IV. serverIn keeps its CTR counter
		// across update calls, so the next assert only passes if encrypt continues the same stream
		// after the first message instead of restarting at the IV.
		Cipher serverIn = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(first, 16));
		assertEquals("\r\n", new String(serverIn.update(Arrays.copyOfRange(first, 16, first.length)), StandardCharsets.UTF_8));
		assertEquals("?SYSTEM,12\r\n", new String(serverIn.update(bridge.encrypt("?SYSTEM,12\r\n")), StandardCharsets.UTF_8));

		// In UTF-8 "ü" takes 2 bytes and "☀" takes 3, so some chunk boundary can land inside a
		// character.
		String text = "GNET> ~OUTPUT,23,1,75.00\r\n<Area Name=\"Küche ☀\"/>\r\nGNET> ";
		// The whole reply is encrypted in one go under serverIv, as the server would send it.
		byte[] wire = cipher(Cipher.ENCRYPT_MODE, key, serverIv).update(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder received = new StringBuilder();
		// Cut lengths repeat in this order, so boundaries fall at 1, 4, 11, 22, 24, 29, 30 and so
		// on. Even chunks go through decrypt and odd ones through decryptXml. The final text only
		// matches if both continue one stream and hold back a split character.
		int[] cuts = {1, 3, 7, 11, 2, 5};
		int at = 0;
		for (int i = 0; at < wire.length; i++) {
			// Math.min shortens the last chunk to the end of wire.
			int end = Math.min(wire.length, at + cuts[i % cuts.length]);
			received.append(i % 2 == 0 ? bridge.decrypt(Arrays.copyOfRange(wire, at, end)) : bridge.decryptXml(Arrays.copyOfRange(wire, at, end)));
			at = end;
		}
		assertEquals(text, received.toString());
	}

	/**
	 * A discovery answered by a processor on 127.0.0.1 in two datagrams reaches the listener as one
	 * processor with the reply's fields.
	 */
	@Test
	public void discoveryReplyReachesListener() throws Exception {
		// The old values are saved so restore can put them back, or clear the ones that were
		// unset.
		String oldGroup = System.getProperty("lhc.multicast.group");
		String oldPort = System.getProperty("lhc.multicast.port");
		// Port 0 lets the OS pick a free loopback port; getLocalPort gives it to the helper below.
		final DatagramSocket processor = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		final AtomicReference<String> query = new AtomicReference<String>();
		Thread answer = new Thread() {
			@Override
			public void run() {
				try {
					DatagramPacket in = new DatagramPacket(new byte[512], 512);
					processor.receive(in);
					query.set(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
					// The reply is split across two datagrams, with the closing tag only in the
					// second. Both go back to the address the query came from.
					String[] parts = {"<DRADALOR=2><PRODFAM=RA2><PRODTYPE=Main Repeater><CODEVER=10.4><MACADDR=00:0F:E7:01:02:03><SERNUM=0x01A2B3C4>",
							"<GUID=5D3C1A2B-0000-4F00-8A00-0123456789AB><IPADDR=192.168.1.50><TELNETPORT=2323><FTPPORT=2121><COMMMODE=2><NAME=Lake House></DRADALOR>"};
					for (String part : parts) {
						byte[] data = part.getBytes(StandardCharsets.UTF_8);
						processor.send(new DatagramPacket(data, data.length, in.getSocketAddress()));
					}
				} catch (Exception e) {
					// The test fails on the missing reply
				}
			}
		};
		answer.start();
		try {
			System.setProperty("lhc.multicast.group", "127.0.0.1");
			System.setProperty("lhc.multicast.port", String.valueOf(processor.getLocalPort()));
			final AtomicReference<List<ProcessorDiscoveryData>> found = new AtomicReference<List<ProcessorDiscoveryData>>();
			final CountDownLatch stopped = new CountDownLatch(1);
			ProcessorDiscoveryHelper helper = new ProcessorDiscoveryHelper(RuntimeEnvironment.getApplication());
			helper.setProcessorDiscoveryListener(new ProcessorDiscoveryHelper.ProcessorDiscoveryListener() {
				public void onDiscoveredProcessors(List<ProcessorDiscoveryData> procList) {
					found.set(procList);
				}

				public void onStopDiscovery() {
					stopped.countDown();
				}
			});
			helper.discoverSystems(false);
			// The results are checked only after onStopDiscovery fires, waiting up to 15 seconds.
			assertTrue("discovery never stopped", stopped.await(15, TimeUnit.SECONDS));

			assertEquals("<DRADALOR=1></DRADALOR>", query.get());
			assertEquals(1, found.get().size());
			ProcessorDiscoveryData proc = found.get().get(0);
			assertArrayEquals(new Object[] {"Lake House", "0x01A2B3C4", "5D3C1A2B-0000-4F00-8A00-0123456789AB", "00:0F:E7:01:02:03",
					"192.168.1.50", 2323, 2121, "RA2", "Main Repeater", ProcessorDiscoveryData.COMM_MODE_LOCAL},
					new Object[] {proc.getName(), proc.getSerialNumber(), proc.getGuid(), proc.getMacAddress(), proc.getIpAddress(),
							proc.getTelnetPort(), proc.getFtpPort(), proc.getProductFamily(), proc.getProductType(), proc.getCommMode()});
		} finally {
			// Closing the socket also ends a receive that is still waiting in the answer thread,
			// which then throws and exits.
			processor.close();
			restore("lhc.multicast.group", oldGroup);
			restore("lhc.multicast.port", oldPort);
		}
	}

	/**
	 * With CTR and NoPadding, update returns as many bytes as it is given, so a chunk can be
	 * checked at once.
	 */
	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}
}
