/*
 * Declares an XML strategy: building the download, parsing the downloaded stream, formatting the
 * export timestamp.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.XMLDownload;

import java.io.FileInputStream;

public interface XMLManagerStrategy
{
    public XMLDownload getXMLDownload();
    public boolean parseXML(FileInputStream memoryCopy);
    public String getFormattedExportDateAndTime();
}
