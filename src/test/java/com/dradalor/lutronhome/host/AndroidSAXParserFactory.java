package com.dradalor.lutronhome.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser factory of the host (javax.xml.parsers.SAXParserFactory, set in the pom): the JDK's parser,
 * always namespace-aware, so that handlers see each element's localName as they do from Android's parser
 * (androidsvg reads the SVG headers that way).
 */
public class AndroidSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so it cannot
	 * loop back into this class.
	 */
	private final SAXParserFactory mJdk = SAXParserFactory.newDefaultInstance();

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// This is set again for every parser, so namespace awareness is always on, whatever was
		// set on this factory. Validation follows this factory's own flag.
		mJdk.setNamespaceAware(true);
		mJdk.setValidating(isValidating());
		return mJdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features are set on the JDK factory and apply to every parser made after the call.
		mJdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mJdk.getFeature(name);
	}
}
