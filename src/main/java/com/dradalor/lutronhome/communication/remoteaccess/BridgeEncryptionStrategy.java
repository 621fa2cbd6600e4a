package com.dradalor.lutronhome.communication.remoteaccess;

import android.util.Base64;

import com.dradalor.lutronhome.common.DebugLog;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the remote-access TCP bridge.
 * <p>
 * Wire format, after the client has written the raw bytes of the Base64-decoded BridgeToken:
 * <ol>
 * <li>bridge to client: 16 random bytes, the IV of the bridge-to-client direction;</li>
 * <li>client to bridge: 16 random bytes, the IV of the client-to-bridge direction, followed at
 * once by the encrypted "\r\n" that asks the processor for its prompt ({@link #encryptFirst});</li>
 * <li>from then on each direction is one continuous AES/CTR/NoPadding stream: the key is the
 * Base64 (RFC 2045, as android.util.Base64.DEFAULT reads it) of 16, 24 or 32 bytes, the Key
 * element of the bridge reply; the initial counter block is that direction's IV; the counter
 * runs on across messages and packets; the clear text is UTF-8.</li>
 * </ol>
 * A CTR stream keeps its state between calls, so received data may be cut at any byte; a UTF-8
 * character cut in two is held back until its last byte arrives. The other side uses the same
 * javax.crypto calls: Cipher.getInstance("AES/CTR/NoPadding"), init with the key and the other
 * side's IV for decrypting, with its own IV for encrypting, then update on each chunk.
 */
public class BridgeEncryptionStrategy {

	private static final String TRANSFORMATION = "AES/CTR/NoPadding";
	private static final String KEY_ALGORITHM = "AES";
	private static final String CHARSET = "UTF-8";
	private static final int IV_LENGTH = 16;
	/**
	 * Returned by decryptXml when the data cannot be decrypted; XMLDownload stops on it.
	 */
	private static final String DECRYPTION_ERROR = "DEC ERR 1";

	private SecretKeySpec mKey;
	private Cipher mEncryptCipher;
	private Cipher mDecryptCipher;
	/**
	 * Keeps the bytes of a UTF-8 character that was cut at the end of a chunk.
	 */
	private CharsetDecoder mDecoder;
	private byte[] mPendingBytes = new byte[0];

	private BridgeEncryptionStrategy() {
	}

	private static class SingletonHolder {
		/**
		 * There is one shared instance. Every method is synchronized because the ciphers, decoder
		 * and pending bytes are shared by all its callers.
		 */
		private static final BridgeEncryptionStrategy INSTANCE = new BridgeEncryptionStrategy();
	}

	public static BridgeEncryptionStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Sets the key of the next session.
	 *
	 * @param key the Base64 Key string of the bridge reply
	 */
	public synchronized void setKey(String key) {
		// For example, 24 Base64 characters decode to 16 bytes (AES-128) and 44 decode to 32 bytes
		// (AES-256). Another length fails at Cipher.init, which leaves that cipher null.
		mKey = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), KEY_ALGORITHM);
	}

	/**
	 * Starts the bridge-to-client stream with the IV the bridge sent; call after setKey.
	 *
	 * @param iv the 16 bytes read from the bridge
	 */
	public synchronized void setupIv(byte[] iv) {
		try {
			mDecryptCipher = Cipher.getInstance(TRANSFORMATION);
			// An IV that is not 16 bytes fails here too. decrypt then returns "" and decryptXml
			// returns "DEC ERR 1".
			mDecryptCipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(iv));
		} catch (GeneralSecurityException e) {
			DebugLog.getInstance().logException(e);
			mDecryptCipher = null;
		}
		// A new decoder per session drops any half character left over from the previous session.
		// REPLACE turns bad bytes into U+FFFD instead of throwing.
		mDecoder = Charset.forName(CHARSET).newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		mPendingBytes = new byte[0];
	}

	/**
	 * Starts the client-to-bridge stream with a new random IV.
	 *
	 * @param text clear text to send right after the IV; "\r\n" is appended
	 * @return our IV followed by the encrypted text and newline, to be sent as they are
	 */
	public synchronized byte[] encryptFirst(String text) {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV for each session, since CTR with the same key and IV repeats the key
		// stream.
		new SecureRandom().nextBytes(iv);
		try {
			mEncryptCipher = Cipher.getInstance(TRANSFORMATION);
			mEncryptCipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
		} catch (GeneralSecurityException e) {
			DebugLog.getInstance().logException(e);
			mEncryptCipher = null;
			// Only the IV is returned here; encrypt then returns empty arrays until a later
			// encryptFirst succeeds.
			return iv;
		}
		// The "\r\n" goes through the stream too. For example, "abc" moves the counter on by 5
		// bytes.
		byte[] first = encrypt(text + "\r\n");
		byte[] out = new byte[iv.length + first.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(first, 0, out, iv.length, first.length);
		return out;
	}

	/**
	 * Encrypts the next part of the client-to-bridge stream.
	 *
	 * @param text clear text, sent as UTF-8
	 * @return the encrypted bytes, as many as the UTF-8 bytes of the text; empty before encryptFirst
	 */
	public synchronized byte[] encrypt(String text) {
		if (mEncryptCipher == null) {
			return new byte[0];
		}
		byte[] out = mEncryptCipher.update(text.getBytes(Charset.forName(CHARSET)));
		return out == null ? new byte[0] : out;
	}

	/**
	 * Decrypts the next chunk of the bridge-to-client stream.
	 *
	 * @param data the bytes as received, cut anywhere
	 * @return the clear text, or "" if the stream is not set up
	 */
	public synchronized String decrypt(byte[] data) {
		String text = decryptChunk(data);
		return text == null ? "" : text;
	}

	/**
	 * Decrypts the next chunk of the bridge-to-client stream while the XML file is read; the
	 * XML is part of the same stream as the Telnet data.
	 *
	 * @param data the bytes as received, cut anywhere
	 * @return the clear text, or "DEC ERR 1" if the stream is not set up
	 */
	public synchronized String decryptXml(byte[] data) {
		String text = decryptChunk(data);
		return text == null ? DECRYPTION_ERROR : text;
	}

	/**
	 * Runs the chunk through the decrypt stream and turns the complete UTF-8 characters into
	 * text; the bytes of a cut character wait for the next chunk.
	 */
	private String decryptChunk(byte[] data) {
		if (mDecryptCipher == null) {
			return null;
		}
		// The stream state carries over, so chunks must be passed in the order they were received.
		byte[] clear = mDecryptCipher.update(data);
		if (clear == null) {
			clear = new byte[0];
		}
		ByteBuffer in = ByteBuffer.allocate(mPendingBytes.length + clear.length);
		in.put(mPendingBytes).put(clear).flip();
		// UTF-8 never gives more UTF-16 characters than it has bytes: a 4-byte emoji gives 2. So
		// one decode call always fits.
		CharBuffer out = CharBuffer.allocate(in.remaining());
		// With endOfInput false, an incomplete trailing sequence stays unread in the buffer. For
		// example, the first 2 bytes of a 3-byte character are kept and put before the next chunk.
		mDecoder.decode(in, out, false);
		mPendingBytes = new byte[in.remaining()];
		in.get(mPendingBytes);
		out.flip();
		return out.toString();
	}
}
