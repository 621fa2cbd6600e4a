/*
 * Bundles diagnostic data into one deflated zip archive at the external storage location so it can
 * be handed over for support. createSupportFile stops the telnet, remote access and debug loggers
 * first. It then writes the raw saved system data into the log directory and zips every file found
 * there, plus each non-demo system's stored XML file and any "bad" copy of that file. Finally it
 * deletes the temporary system data file and restarts logging; the helper methods open the input
 * streams and copy each one into its own zip entry.
 */
package com.dradalor.lutronhome.common;

import android.content.Context;

import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class creates a zip file that is used for support.
 *
 */
public class SupportFileCreator {
    /**
     * Starts with a slash because it is appended directly to the storage location's absolute path.
     */
    private static final String SUPPORT_FILE_NAME = "/LHCSupportFile.lhc";
    private static final String SYSTEM_DATA_FILE_NAME = "SystemData.txt";

    /**
     * Used both as the BufferedInputStream buffer size and as the chunk size for each read in
     * writeFileToZip.
     */
    private final static int BUFFER_SIZE = 2048;

    private final Context mContext;

    public SupportFileCreator(Context context) {
        mContext = context;
    }

    /**
     * Logging is stopped before the log files are listed and read, and restarted only after the
     * archive is closed. The method returns null when an IOException is caught, because the file
     * is assigned only after the try body completes.
     */
    public File createSupportFile() {
        stopAllLogging();

        File file = null;
        try {


            File location = GeneralHelper.getExternalStorageLocation();
            String zipFileName = "";
            // When the storage location is null or does not exist, no archive is written, but
            // logging is still restarted and a File is still returned, built from the unchanged
            // initial name.
            if (location != null && location.exists()) {
                File logDirectory = new File(location.getAbsolutePath() + "/lutronlogs/");
                zipFileName = location.getAbsolutePath() + SUPPORT_FILE_NAME;
                FileOutputStream dest = new FileOutputStream(zipFileName);
                ZipOutputStream zipfile = new ZipOutputStream(new BufferedOutputStream(dest));
                zipfile.setMethod(ZipOutputStream.DEFLATED);

                // write SystemData.txt file to SD card
                writeSystemDataToSDCard();

                // list() yields only bare names, or null if the directory is missing, so each full
                // path is rebuilt from the directory path.
                String[] logFiles = logDirectory.list();
                if (logFiles != null) {
                    for (String fileList : logFiles) {

                        FileInputStream fi = new FileInputStream(logDirectory.getAbsolutePath() + "/" + fileList);

                        writeFileToZip(fi, fileList, zipfile);

                    }
                }

                // Demo systems are skipped. Each system's XML is stored under its own file name,
                // and a stored bad copy is stored under that name prefixed with "bad". getXMLFile
                // may return null, which writeFileToZip ignores.
                for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
                    if (!SystemManager.getInstance().isDemoSystem(system)) {
                        FileInputStream fi = getXMLFile(system);
                        writeFileToZip(fi, system.getFileName(), zipfile);

                        fi = getJunkXmlFile(system);
                        if (fi != null) {
                            writeFileToZip(fi, "bad" + system.getFileName(), zipfile);
                        }
                    }
                }

                // Closing the stream writes the end of the zip archive; the entries are complete
                // only after this call.
                zipfile.close();

                // The temporary system data file is removed once its contents are inside the
                // archive.
                getSystemDataFile().delete();
            }
            restartAllLogging();
            file = new File(zipFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void writeSystemDataToSDCard() {
        try {

            // The false flag truncates any earlier SystemData.txt rather than appending to it.
            FileOutputStream output = new FileOutputStream(getSystemDataFile(), false);
            output.write(SystemManager.getInstance().getRawSavedSystemData().getBytes());
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the file in the log directory that holds the saved system data.
     *
     * @return the file
     */
    private File getSystemDataFile() {
        // This points into the same lutronlogs directory that createSupportFile lists, which is
        // how the data ends up in the archive.
        return new File(GeneralHelper.getExternalStorageLocation().getAbsolutePath()
                + "/lutronlogs/", SYSTEM_DATA_FILE_NAME);
    }

    /**
     * A null input creates no entry. Otherwise the bytes are copied in chunks of up to
     * BUFFER_SIZE; for example, a 5000-byte file is read as 2048, 2048 and 904 bytes, followed by
     * a read of -1. The input stream and the entry are then closed.
     */
    private void writeFileToZip(FileInputStream FileInput, String fileNameInZipFile, ZipOutputStream outputZipFile) {

        if (FileInput != null) {

            int count;

            byte data[] = new byte[BUFFER_SIZE];

            BufferedInputStream origin = new BufferedInputStream(FileInput, BUFFER_SIZE);
            ZipEntry entry = new ZipEntry(fileNameInZipFile);

            try {
                outputZipFile.putNextEntry(entry);
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    outputZipFile.write(data, 0, count);
                }

                origin.close();
                outputZipFile.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the system's file from the app's private storage by name, and returns null if no such
     * file exists.
     */
    private FileInputStream getXMLFile(ProcessorSystem system) {

        String filename = system.getFileName();

        FileInputStream fis = null;

        try {
            fis = mContext.openFileInput(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Looks in the app's files directory for the system file name prefixed with "bad", and returns
     * null when that file is absent.
     */
    private FileInputStream getJunkXmlFile(ProcessorSystem system) {
        FileInputStream fis = null;
        try {
            File file = new File(mContext.getFilesDir().toString() + "/bad" + system.getFileName());
            if (file.exists()) {
                fis = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    private void stopAllLogging() {
        TelnetManager.getInstance().stopLogging();
        RemoteAccessManager.getInstance().stopLogging();
        DebugLog.getInstance().stopLogging();
    }

    /**
     * Restarts the same three loggers that stopAllLogging stopped, in the same order.
     */
    private void restartAllLogging() {
        TelnetManager.getInstance().startLogging();
        RemoteAccessManager.getInstance().startLogging();
        DebugLog.getInstance().startLogging();
    }

}
