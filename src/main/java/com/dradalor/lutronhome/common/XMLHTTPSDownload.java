/*
 * Downloads the project XML over HTTPS from a URL built in the constructor out of the link plus
 * the default system's telnet username and password as query parameters. downloadXMLFile loads a
 * BKS truststore from a raw resource and builds a TLS context whose trust managers come from that
 * store. It opens the connection with that context's socket factory and a hostname verifier that
 * accepts any host. The response is buffered into mXMLFile, which the inherited
 * saveXMLToFileSystem then reads.
 */
package com.dradalor.lutronhome.common;

import android.content.res.Resources;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhomeplus.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * Manager class for an HTTPS file transfer.
 * 
 * 
 */
public class XMLHTTPSDownload extends XMLDownload {

	private static final String TRUSTSTORE_PASSPHRASE = "<TRUSTSTORE_PASSPHRASE>";
	private static final String CCTPREFIX = "https://";
	private static final String CCTXMLFILESUFFIX = "/xml";
	private static final String CCTLOGIN = "login=";
	private static final String CCTPASSWORD = "password=";
	
	private URL mURL;
	
	/**
	 * Default Download Constructor.
	 * 
	 * @param link
	 *            - Download URL.
	 * @param port
	 *            - Download Port.
	 * @throws SystemNotLoadedException 
	 */
	public XMLHTTPSDownload(String link, int port) throws MalformedURLException, SystemNotLoadedException {
		
		super(link, port);
		
		// Check if 'Port' is a valid port
		if (port > DradalorConstant.PORT_MAX_VALUE || port < DradalorConstant.PORT_MIN_VALUE) {
			mPort = DradalorConstant.HTTP_DEFAULT_PORT;
		}
		
		mURL = new URL(CCTPREFIX + link + CCTXMLFILESUFFIX + "?" + CCTLOGIN + SystemManager.getInstance().getDefaultSystem().getTelnetUsername() + "&" + CCTPASSWORD + SystemManager.getInstance().getDefaultSystem().getTelnetPassword());
		
	}

	@Override
	public InputStream downloadXMLFile() {
		try {
			mXMLFile = null;
			if (mURL != null) {
				final Resources res = GUIGlobalSettings.getContext().getResources();
				
				// load our truststore
				KeyStore trustStore = KeyStore.getInstance("BKS");
				
				final InputStream in = res.openRawResource(R.raw.cctservercert);
				// A wrong passphrase or a missing resource ends in one of the catch blocks below,
				// so the method returns null.
				trustStore.load(in, TRUSTSTORE_PASSPHRASE.toCharArray());
	
				// setup a trust manager
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				tmf.init(trustStore);
	
				// setup a socket factory that uses the trust manager
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered, while the trust
				// managers decide which server certificates are accepted.
				sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

				// open a connection
				HttpsURLConnection connection = (HttpsURLConnection) mURL.openConnection();
				
				// The factory has to be set before getInputStream opens the connection, or the
				// default trust settings would apply.
				connection.setSSLSocketFactory(sslContext.getSocketFactory());
				
				// apply our hostname verifier to the connection. this turns off hostname verification.
				connection.setHostnameVerifier(new AllowAllHostnameVerifier());

				// Connecting gives up after 4 s and each read after 60 s; a timeout is an
				// IOException and leaves null.
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(60 * 1000);

				// Buffer the response stream
				mXMLFile = new BufferedInputStream(connection.getInputStream());
				
			}
		} catch (IOException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Resources.NotFoundException e) {
		} catch (CertificateException e) {
		} catch (KeyManagementException e) {
		} catch (KeyStoreException e) {
		}
		
		// This is null whenever any step failed, because mXMLFile is cleared before the attempt.
		return mXMLFile;
	}

}
