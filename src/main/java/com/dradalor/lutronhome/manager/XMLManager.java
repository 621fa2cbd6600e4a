package com.dradalor.lutronhome.manager;

import android.app.Activity;
import android.content.Context;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.XMLDownload;
import com.dradalor.lutronhome.manager.strategy.XMLManagerStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XMLManager {

	/**
	 * Sent over telnet to turn on XML monitoring notices from the processor.
	 */
	private static final String COMMAND_TO_ENABLE_XML_MONITORING = "#MONITORING,25,1";
	
	private final XMLDownload mLutXML;
	private final XMLManagerStrategy mStrategy;
	
	private final Activity mActivity;
	
	/**
	 * The strategy and its XMLDownload are fixed at construction, so a change of default system
	 * needs a new XMLManager.
	 */
	public XMLManager(Activity parent){
		mActivity = parent;
		mStrategy = (XMLManagerStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_MANAGER);
		mLutXML = mStrategy.getXMLDownload();
	}
	
	public interface XmlProgress {
		public void update(String phase);
	}
	
	private static String getSystemRuntimeTimestamp(){
		
		// This placeholder is returned when no system is loaded, so it is not empty and goes on to
		// the telnet timestamp check.
		String timestamp = "AAAAHHH THE SYSTEM ISNT LOADED";
		try {
			timestamp = SystemManager.getInstance().getDefaultSystem().getRuntimeExportDateAndTime();
		} catch (SystemNotLoadedException e) {
			/* Already kept this initialized */
		}
			
		return timestamp;
	}
	
	
	/**
	 * Determines whether an xml update needs to take place
	 * 
	 * @return
	 */
	public boolean getNeedToDownloadNewXMLFile(){
		
		boolean isNeeded = true;
		
		// Demo mode always loads the bundled demo files.
        if(GUIManager.getInstance().isDemoMode()) {
        	return isNeeded;
		}

        try{
			// If the system's XML file does not exist locally yet, a download is always needed.
			if(!mActivity.getFileStreamPath(SystemManager.getInstance().getDefaultSystem().getFileName()).exists()){
				return isNeeded;
			}
        } catch (SystemNotLoadedException e) {
			/* Already kept this initialized */
		}

		isNeeded = isInterimXMLUpdateRequired();
		
		return isNeeded;
	}

    /**
     * Returns true when the stored export timestamp is null, "null", ",", empty, or differs from
     * the processor as judged by TelnetManager.
     */
    public static boolean isInterimXMLUpdateRequired() {
        String exportDateTime = getSystemRuntimeTimestamp();

        // A missing or empty timestamp means the XML must be downloaded
        return ( exportDateTime == null
                || exportDateTime.equals("null")
                || exportDateTime.equals(",")
                || exportDateTime.equals("")
                || TelnetManager.getInstance().isInterimXmlUpdateReq(exportDateTime));
    }
	
	
	/**
	 * Download XML File from processor.
	 * 
	 * @return true if XML file downloaded successfully; false if any error occurred
	 */
	public synchronized boolean downloadXMLFile(XmlProgress prog){
	    boolean saved = false;
		
		// Load demo files if demo mode is on.
        if(GUIManager.getInstance().isDemoMode()){
        	try {
				final ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();
				// In demo mode the bundled raw resource for the demo type is staged; a system
				// matching no demo type stages nothing before the save.
				if (SystemManager.getInstance().isRadioRa2Demo(system)) {
				   mLutXML.saveExternalXMLFile(mActivity.getResources().openRawResource(R.raw.ra2_demo));
				} else if (SystemManager.getInstance().isHomeWorksDemo(system)) {
				   mLutXML.saveExternalXMLFile(mActivity.getResources().openRawResource(R.raw.hwqs_demo));
				} else if (SystemManager.getInstance().isHWIDemo(system)) {
					mLutXML.saveExternalXMLFile(mActivity.getResources().openRawResource(R.raw.hwi_demo));
				}
			} catch (SystemNotLoadedException e) {
				return saved;
			}
        } else {
            // Remote connections fetch the XML over the bridge; local ones download it directly
            // from the processor.
            if(TelnetManager.getInstance().isRemoteConnection()){
    			mLutXML.getXmlOverBridge();
    		} else {
    			mLutXML.downloadXMLFile();
    		}
        }

		// XML file needs to be saved locally for later parsing.
		try {
			// MODE_PRIVATE overwrites any earlier file of the same name.
			saved = mLutXML.saveXMLToFileSystem(mActivity.openFileOutput(
					SystemManager.getInstance().getDefaultSystem().getFileName(), Context.MODE_PRIVATE), prog);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Crittercism.logHandledException(e);
		} catch (SystemNotLoadedException e) {
			/* Already kept this initialized */
		}

		return saved;
	}
	
	
	public boolean parseXML(){
		try {
			String filename = SystemManager.getInstance().getDefaultSystem().getFileName();
			
			// We need to new up an input file stream just in case the file exist but cant be
			// read correctly by the parser - lets store it away so we can investigate - let
			// us know how its broken so we can update the parser

			FileInputStream xmlFromDisk = mActivity.openFileInput(filename);
			boolean parsedXML = mStrategy.parseXML(xmlFromDisk);

			// The export timestamp is stored only after a successful parse; every failure path
			// below sets it to empty so the next check asks for a download.
			if (parsedXML) {
				setExportDateAndTime(mStrategy.getFormattedExportDateAndTime());
				xmlFromDisk.close();
				return true;
			} else {
				/*
				 * In case of any parsing error, keep the file under a
				 * "bad" prefixed name so it can be inspected later
				 */
				xmlFromDisk.close();
				File freshXml = new File(mActivity.getFilesDir().toString() + "/"
						+ filename);
				// Only one bad copy is kept per file name; an older one is deleted before the
				// rename.
				String poorXmlFilename = "bad" + filename;
				File poorXmlTarget = new File(mActivity.getFilesDir().toString() + "/"
						+ poorXmlFilename);
				if (poorXmlTarget.exists()) {
					poorXmlTarget.delete();
				}

				freshXml.renameTo(poorXmlTarget);
			}
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		setExportDateAndTime("");
		return false;
	}
	
	/**
	 * Writes the timestamp to the default system and persists it; both are skipped when no system
	 * is loaded.
	 */
	private void setExportDateAndTime(String exportDateTime) {

        try {
            SystemManager.getInstance().getDefaultSystem()
                    .setExportDateAndTime(exportDateTime);
            SystemManager.getInstance().updateSystem(
                    SystemManager.getInstance().getDefaultSystem());

        } catch (SystemNotLoadedException e) {
            /* Already kept this initialized */
        }

    }

    public static void enableXMLMonitoring() {

        TelnetManager.getInstance().sendCommands(COMMAND_TO_ENABLE_XML_MONITORING);
    }

}
