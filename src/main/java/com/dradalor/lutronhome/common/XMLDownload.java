package com.dradalor.lutronhome.common;

import android.util.Log;

import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Wrapper class for an HTTP (or other protocol) download of the XML file.
 * 
 * 
 */
public abstract class XMLDownload {

	/**
	 * Source stream read by saveXMLToFileSystem. It is set by a subclass download, by
	 * saveExternalXMLFile or by getXmlOverBridge.
	 */
	protected InputStream mXMLFile;

	protected final String mLink;
	protected int mPort;

	/** whether or not the XML file is being read over the bridge */
	private boolean bridge = false;

	/**
	 * Default Download Constructor.
	 * 
	 * @param link
	 *            - Download URL.
	 * @param port
	 *            - Download Port.
	 */
	public XMLDownload(String link, int port) {
		mLink = link;
		mPort = port;
	}

	public void saveExternalXMLFile(InputStream xmlFile) {

		this.mXMLFile = xmlFile;

	}
	
	/**
	 * Downloads the XML file.
	 * 
	 * @return The resulting XML file or null for failure.
	 */
	public InputStream downloadXMLFile() {
		// Subclasses override this. The base class yields no stream.
		return null;
	}

	/**
	 * Copies mXMLFile to out in reads of up to 2048 bytes and closes out on success. Returns false
	 * when no stream has been set or an IOException occurs.
	 */
	public boolean saveXMLToFileSystem(FileOutputStream out, XMLManager.XmlProgress prog) {

		if (mXMLFile != null) {

			// Transfer bytes from in to out
			byte[] buf = new byte[2048];
			boolean stop = false;

			String lastChunk = "";

			// decoder state is kept across reads so characters split between buffers stay whole
			CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			// The 16 spare bytes hold an incomplete multi-byte sequence kept by compact, so a full
			// 2048-byte read still fits after it.
			ByteBuffer pending = ByteBuffer.allocate(buf.length + 16);

			try {
				
				do {
					int len = mXMLFile.read(buf);
					if (len == -1) {
						break;
					}

					String chunk;

					// On a remote connection each raw read is decrypted as a whole, and the
					// charset decoder is bypassed.
					if (TelnetManager.getInstance().isRemoteConnection()) {
						byte[] cb = new byte[len];
						System.arraycopy(buf, 0, cb, 0, len);
						Log.d("xml download in RAW", len + " bytes ");

						chunk = BridgeEncryptionStrategy.getInstance().decryptXml(cb);

						// decryption failed, stop reading the stream
						if ( chunk.contains("DEC ERR 1") ) {
							// out is closed before throwing. The catch below then also calls
							// finishBridgeDownload.
							out.close();
							throw new IOException("XML decryption failed");
						}

					}
					else {
						pending.put(buf, 0, len);
						pending.flip();
						CharBuffer chars = CharBuffer.allocate(pending.remaining());
						decoder.decode(pending, chars, false);
						pending.compact();
						chars.flip();
						chunk = chars.toString();
					}

					// Report the area name found in this chunk to the progress callback
					int nameStart = chunk.indexOf("Area Name=\"");					
					// Only the first area name in a chunk is reported. If the closing quote falls
					// in the next chunk, an empty name is reported.
					if (nameStart != -1) {

						nameStart = nameStart + "Area Name=\"".length();
						int nameEnd = chunk.indexOf('"', nameStart);
						if(nameEnd == -1)
						{
							nameEnd = nameStart;
						}
						
						prog.update( StringEscapeUtils.unescapeXml( chunk.substring(nameStart,nameEnd) ) );
					}

					// if its a bridge connection then look for specific data in the stream
					if (bridge) {
						// the end tag may have been split across
						// buffers we took off the stream. 2 buffers worth of stuff should 
						// be good enough to do a quick check w/o having to do another buffer.
						if ((lastChunk +chunk).contains("</Project>")) {
							stop = true;
							// trim this chunk so the non-xml characters after the keyword get truncated.
							int endInChunk = (lastChunk +chunk).indexOf("</Project>") + "</Project>".length() - lastChunk.length();
							chunk = chunk.substring(0, endInChunk);
						}
						// strip "NET>" prompts and the whitespace around them from the xml
						chunk = chunk.replaceAll("\\s*\\wNET>\\s*", "");
					}

					// Encodes with the default charset, the same one the decoder above reads with.
					byte[] cleaned = chunk.getBytes();

					out.write(cleaned, 0, cleaned.length);
					
					// keep the chunk for the end tag check on the next pass
					lastChunk = chunk;
				} while (!bridge || !stop); // if bridge, go until we find the end tag

				out.flush();
				out.close();
				// The bridge stream is not closed here. TelnetManager is told the download
				// finished instead.
				if (!bridge) { mXMLFile.close(); }
				else { finishBridgeDownload(); }
				return true;
			} catch (IOException e) {
				e.printStackTrace();

				finishBridgeDownload();

				return false;
			}
		} else {
			return false;
		}
	}

	/**
 	 * gets an input stream that contains an XML file that is embedded in the specialized
 	 * data stream for XML over the bridge.
 	 */
	public void getXmlOverBridge() {
		mXMLFile = TelnetManager.getInstance().getXmlOverBridge();
		// note that we need to filter the xml over the bridge
		bridge = true;
	}

	private void finishBridgeDownload() {

		TelnetManager.getInstance().finishedGettingXml();

	}
}
