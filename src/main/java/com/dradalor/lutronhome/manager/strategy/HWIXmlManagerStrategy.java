/*
 * Provides the HWI way to fetch and parse the system XML. The download is an FTP client built from
 * the default system's URL and port, parsing runs through HWIFastParser, and the export timestamp
 * comes from telnet. Outside demo mode, that timestamp is stored after a successful parse.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.XMLDownload;
import com.dradalor.lutronhome.common.XMLFTPDownload;
import com.dradalor.lutronhome.handler.HWIFastParser;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class HWIXmlManagerStrategy implements XMLManagerStrategy {
    
	private HWIXmlManagerStrategy(){
		// for instantiation privacy
	}
	
	private static class SingletonHolder {
		private static final HWIXmlManagerStrategy INSTANCE = new HWIXmlManagerStrategy();
	}
	
	public static HWIXmlManagerStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	@Override
	public XMLDownload getXMLDownload() {
		// Stays null and is returned as null when no system is loaded.
		XMLFTPDownload mLutXML = null;
		try {
			mLutXML = new XMLFTPDownload(SystemManager.getInstance().getDefaultSystem().getUrl(),
					SystemManager.getInstance().getDefaultSystem().getXMLDownloadPort());
		} catch (SystemNotLoadedException e) {
			/* Already kept this initialized */
			e.printStackTrace();
		}
		
		return mLutXML;
	}

	@Override
	public boolean parseXML(FileInputStream input) {
		boolean parsedSuccessfully = false;
		HWIFastParser handler = new HWIFastParser();
		try {
			// Success means go returned without a pull-parser or IO exception; any other exception
			// is not caught here.
			handler.go(input);
			parsedSuccessfully = true;
		} catch (XmlPullParserException e) {
			DebugLog.getInstance().debugLog("HWIXmlManagerStrategy HWIFastParser XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			DebugLog.getInstance().debugLog(" HWIXmlManagerStrategy HWIFastParser IOException");
			e.printStackTrace();
		}
		
		return parsedSuccessfully;
	}

	@Override
	public String getFormattedExportDateAndTime() {
		// Demo mode returns an empty timestamp instead of asking the telnet link.
		return GUIManager.getInstance().isDemoMode() ? "" : TelnetManager.getInstance().getSystemXMLTimestamp();
	}

}
