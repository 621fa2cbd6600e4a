package com.dradalor.lutronhome.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Manager class for an HTTP file transfer.
 * 
 * 
 */
public class XMLHTTPDownload extends XMLDownload {

	private static final String LINKPREFIX = "http://";
	private static final String XMLFILESUFFIX = "/DbXmlInfo.xml";

	private URL mURL;

	/**
	 * Default Download Constructor.
	 * 
	 * @param link
	 *            - Download URL.
	 * @param port
	 *            - Download Port.
	 */
	public XMLHTTPDownload(String link, int port) throws MalformedURLException {

		super(link, port);

		// Check if 'Port' is a valid port
		if (port > DradalorConstant.PORT_MAX_VALUE || port < DradalorConstant.PORT_MIN_VALUE) {
			mPort = DradalorConstant.HTTP_DEFAULT_PORT;
		}

		if (link != null) {
			mURL = new URL("http", formatLink(link), this.mPort, XMLFILESUFFIX);
		}

	}

	@Override
	public InputStream downloadXMLFile() {

		try {
			mXMLFile = null;
			if (mURL != null) {
				// open the connection
				URLConnection connection = mURL.openConnection();

				// 4 s to connect, 60 s between reads.
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(60 * 1000);

				// Buffer the response stream
				mXMLFile = new BufferedInputStream(connection.getInputStream());
				
			}
		} catch (IOException e) {}

		return mXMLFile;
	}

	private String formatLink(String link) {

		String result = link.toLowerCase(Locale.US);

		// If the link starts with "http://" then Remove it.
		if (result.startsWith(LINKPREFIX)) {
			result = result.substring(LINKPREFIX.length());
		}

		return result;
	}

}
