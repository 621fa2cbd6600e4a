package com.dradalor.lutronhome.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Manager class for an FTP file transfer.
 * 
 * 
 */
public class XMLFTPDownload extends XMLDownload {

	/**
	 * Directories proc0 through proc15 are tried, 16 in all.
	 */
	private static final int HWI_FTP_PROC_ADDRESS_MAX = 15;
	private static final String HWI_FTP_PASSWORD = "<FTP_PASSWORD>"; // For sending to the server
	private static final String HWI_FTP_USERNAME = "<FTP_USERNAME>"; 
	private static final String HWI_FTP_ROOT_DIRECTORY = "/"; 
	private static final String HWI_PROC_FTP_DIR_PREFIX = "proc";
	
	private static final String HWI_XML_ZIPFILE_NAME = "fullxml.dat";
	private static final String HWI_XML_FILE_NAME = "fulldata.dat";
	private static final String HWI_XML_MIN_FILE_NAME = "xml.dat";
	
	private final Logger mFTPLog;
	private static final String XMLFTP_DOWNLOAD_LOG_FILE_BASE_NAME = "XMLFTPDownload";

	/**
	 * Default FTP Download Constructor.
	 * 
	 * @param link
	 *            - Download URL.
	 * @param port
	 *            - Download Port.
	 */
	public XMLFTPDownload(String link, int port) {

		super(link, port);
		
		// Check if 'Port' is a valid port
		if (port > DradalorConstant.PORT_MAX_VALUE || port < DradalorConstant.PORT_MIN_VALUE) {
			// The range check is on the argument. An out-of-range port is replaced with the FTP
			// default.
			mPort = DradalorConstant.FTP_DEFAULT_PORT;
		}
		
		mFTPLog = new Logger("/lutronlogs/", XMLFTP_DOWNLOAD_LOG_FILE_BASE_NAME);
		
	}

	private void logMessage(String message) {
		if (mFTPLog != null){
			mFTPLog.logMessage(Logger.logMessageType.debug, message);
		}
	}
	private void startLogger(String message) {
		if (mFTPLog != null){
			mFTPLog.startLogging(message);
		}
	}
	private void stopLogger(String message) {
		if (mFTPLog != null){
			mFTPLog.stopLogging(message);
		}
	}
	
	@Override
	public InputStream downloadXMLFile() {

		// Cleared so that a failed attempt returns null rather than a stream from an earlier call.
		mXMLFile = null;
		boolean fileDownloaded = false;
		
		startLogger("FTP XML download starting");
		
		FTPClient ftp = null;
		try {
			ftp = new FTPClient();
			// Fixes the system type used to parse directory listings, so listFiles does not rely
			// on detecting it from the server.
			FTPClientConfig fcc = new FTPClientConfig("TYPE: L8");
			ftp.configure(fcc);
			ftp.connect(mLink, mPort);
			int reply = ftp.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				logMessage("Connected");
				
				if (ftp.login(HWI_FTP_USERNAME, HWI_FTP_PASSWORD)) {
					logMessage("Logged in");
					
					// Default data transfer should be Binary.
					ftp.setFileType(FTP.BINARY_FILE_TYPE);

					// iterate through proc addresses till we find one with the fullxml file 
					// or until we've searched (HWI_FTP_PROC_ADDRESS_MAX+1) proc addresses
					int procAddressToTry = 0;
					do {
						boolean attemptDownloadFromProc = false;
						boolean attemptMinDownloadFromProc = false;
						// 1) try to change directory to a proc, i.e. "proc0"
						// 2) list the files on that proc,
						// 3) see if we find the full xml file
						// 4) download full xml file
						
						// Change Working Directory to the new procAddress
						if (ftp.changeWorkingDirectory(HWI_PROC_FTP_DIR_PREFIX + procAddressToTry)){
							logMessage("Changed DIR to " + HWI_PROC_FTP_DIR_PREFIX + procAddressToTry);

							// List files on the path of the new working directory
							for (FTPFile f : ftp.listFiles()) {
								logMessage("File: " + f.getName() + ":" + f.getSize() );
								
								// find full xml on proc
								if (f.getName().contains(HWI_XML_ZIPFILE_NAME) && f.getSize()>0) {
									mFTPLog.logMessage(Logger.logMessageType.debug, "Found " + HWI_XML_ZIPFILE_NAME);
									attemptDownloadFromProc = true;
									break;
								}
								// otherwise, find the minimum xml on proc that = hw config, all names, no organization
								if (f.getName().contains(HWI_XML_MIN_FILE_NAME) && f.getSize()>0) {
									mFTPLog.logMessage(Logger.logMessageType.debug, "Found " + HWI_XML_MIN_FILE_NAME);
									attemptMinDownloadFromProc = true;
									// we didn't break out of the loop, so we can keep looking to find the full xml (if exists)
								}
							}

							if (attemptDownloadFromProc) {
								// Get the zipped full XML file.
								InputStream zippedFile = ftp.retrieveFileStream(HWI_XML_ZIPFILE_NAME);
								InputStream unzippedFile = unzipAndValidateFile(zippedFile);
								if (unzippedFile != null){
									logMessage("FTP download successful");

									// Set the FTPInputStream as the XMLFile to be read.
									mXMLFile = unzippedFile;
									fileDownloaded = true;
								}
								else {
									// FTP download error
									logMessage("Unzip/validate process failed on this proc:" + procAddressToTry);
								}
								
							} else if (attemptMinDownloadFromProc) {
								// Get the minimum XML file.
								mXMLFile = ftp.retrieveFileStream(HWI_XML_MIN_FILE_NAME);
								if (mXMLFile != null){
									logMessage("FTP download successful of minimum XML");
									fileDownloaded = true;
								}
								else {
									// FTP download error
									logMessage("Download minimum XML process failed on this proc:" + procAddressToTry);
								}
								
							}
							else {
								// FTP download error
								logMessage("DIR command failed on this proc:" + procAddressToTry);
								
							}
						}
						else {
							// FTP download error
							logMessage("CWD command failed on this proc:" + procAddressToTry);
						}
						
						// After a success the loop ends and stays in the proc directory that held
						// the file.
						if (!fileDownloaded){
							// next proc
							procAddressToTry++;
							// be safe, change directory back to root
							ftp.changeWorkingDirectory(HWI_FTP_ROOT_DIRECTORY);
						}
					} while ((!fileDownloaded) && (procAddressToTry <= HWI_FTP_PROC_ADDRESS_MAX));
					
					// Logout whether download failed or not.
					ftp.logout();
					
				} else {
					// FTP download error
					logMessage("FTP login failed on host:" + mLink + ", port:" + mPort);
				}

			} else {
				// FTP download error
				logMessage("FTP connect failed on host:" + mLink + ", port:" + mPort);
			}
			
			// Reached after a success, a failed connect or a failed login. It is skipped if an
			// IOException was thrown.
			ftp.disconnect();
			
		} catch (IOException e) {
			// FTP download error
			logMessage("IO exception on host:" + mLink + ", port:" + mPort + " stack: " + e.getMessage());
		    e.printStackTrace();
		}
		
		stopLogger("FTP XML download stopping");
		
		// Null if no proc gave a usable file or an IOException occurred.
		return mXMLFile;
	}


	/**
	 * Only the first zip entry is checked. The returned stream is positioned at that entry's data
	 * when its name contains fulldata.dat; otherwise null is returned.
	 */
	private InputStream unzipAndValidateFile(InputStream zippedFile) {
		ZipInputStream unzippedInputStream = null;
		ZipEntry zipEntry = null;
		
		if (zippedFile != null){
			logMessage("Downloaded zip file");
			// have a valid zip file, so create a stream for it, then unzip it
			unzippedInputStream = new ZipInputStream(zippedFile);
			logMessage("Unzipped zip file");
			// get the first entry in the zip file
			try {
				 zipEntry = unzippedInputStream.getNextEntry();
			} catch (IOException e) {
				logMessage("Zip file threw IOExpection while getting next entry: " + e.getMessage() );
				unzippedInputStream = null;
				e.printStackTrace();
			}
			// validate the first zip entry contains the correct xml file
			if ((zipEntry != null) && (zipEntry.getName().contains(HWI_XML_FILE_NAME))) {
				logMessage("Validated zip file");
				// we should be at the beginning of the xml data, so leave it as it is.
			} else {
				unzippedInputStream = null;
				logMessage("The zip entry was null or didn't contain " + HWI_XML_FILE_NAME + " on proc. Bad news.");
			}
		}
		else {
			logMessage("Zipped file was null in unzipAndValidate");
		}

		return unzippedInputStream;
	}
}
