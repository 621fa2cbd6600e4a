/*
 * Supplies the XML download, parsing and export-timestamp formatting for the default system
 * through one shared instance. getXMLDownload reads the default system from SystemManager and
 * builds a download from that system's URL and XML download port. It prints any failure and
 * returns null. parseXML runs a SAX parse of the given stream with an XMLParser1 handler.
 * getFormattedExportDateAndTime joins the Project's export date and time.
 */
package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.XMLDownload;
import com.dradalor.lutronhome.common.XMLHTTPDownload;
import com.dradalor.lutronhome.common.XMLHTTPSDownload;
import com.dradalor.lutronhome.handler.XMLParser1;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class QSXmlManagerStrategy implements XMLManagerStrategy
{
    private static final String EXPORT_DATE_TIME_DELIMITER = ",";

    private QSXmlManagerStrategy()
    {
        // Default constructor
    }

    /**
     * The JVM initializes the holder class on first access, so INSTANCE is created once and lazily
     * without explicit locking.
     */
    public static QSXmlManagerStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public XMLDownload getXMLDownload()
    {
        try
        {
            // CCT systems get an HTTPS download and every other system type gets plain HTTP.
            // getDefaultSystem is called again for each value and can throw
            // SystemNotLoadedException.
            return SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.CCT
                    ? new XMLHTTPSDownload(SystemManager.getInstance().getDefaultSystem().getUrl(),
                            SystemManager.getInstance().getDefaultSystem().getXMLDownloadPort())
                    : new XMLHTTPDownload(SystemManager.getInstance().getDefaultSystem().getUrl(),
                            SystemManager.getInstance().getDefaultSystem().getXMLDownloadPort());
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (SystemNotLoadedException e)
        {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must handle a null download.
        return null;
    }

    /**
     * Parses the XML file downloaded from the processor into the domain model and returns whether
     * the parse was successful.
     */
    @Override
    public synchronized boolean parseXML(FileInputStream input)
    {
        // The method is synchronized on the singleton, so concurrent callers parse one stream at a
        // time, each with its own factory, parser and handler.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes every SAX parser fill the localName that XMLParser1 matches.
        factory.setNamespaceAware(true);
        try
        {
            SAXParser parser = factory.newSAXParser();
            XMLParser1 handler = new XMLParser1();
            parser.parse(input, handler);
            return true;
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        // Any SAX, I/O or parser-configuration failure is printed and reported as false.
        return false;
    }

    @Override
    public String getFormattedExportDateAndTime()
    {
        // Produces "<exportDate>,<exportTime>" from the Project singleton's two values.
        return Project.getInstance().getExportDate() + EXPORT_DATE_TIME_DELIMITER
                + Project.getInstance().getExportTime();
    }

    private static class SingletonHolder
    {
        private static final QSXmlManagerStrategy INSTANCE = new QSXmlManagerStrategy();
    }
}
