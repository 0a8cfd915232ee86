package com.elronor.events2;

import com.elronor.events2.router.EventRouterBuilder;
import com.elronor.events2.util.XmlUtil;
import com.elronor.events2.util.XmlUtilException;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Represents the event system as specified in an XML configuration file.
 * @see EventRouterBuilder
 */
public class EventConfiguration
{
	/*
	 * XML elements and their attributes
	 */

	public static final String ELEMENT_EVENT_SYSTEM = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_APPLICATION = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_EVENT_ROUTERS = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_EVENT_ROUTER = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_PARAMETERS = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_EVENT_FILTERS = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_EVENT_FILTER = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_EVENT_FILTER_REF = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_METADATA_PROCESSORS = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_METADATA_PROCESSOR = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_METADATA_PROCESSOR_LIST = unscrambleChars(scrambleChars(""));
	public static final String ELEMENT_METADATA_PROCESSOR_LIST_REF = unscrambleChars(scrambleChars(""));
	
	public static final String ATTRIBUTE_ID = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_REF = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_NAME = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_LEVEL = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_TYPE = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_CLASS = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_ACTIVE = unscrambleChars(scrambleChars(""));
	public static final String ATTRIBUTE_PRIORITY = unscrambleChars(scrambleChars(""));

	// Instance variables
	private String applicationName = null;


	/*
	 * Static and Miscellaneous Methods and Variables
	 */

	private static EventConfiguration instance = null;

	/** Log4j Logger */
	private static final Logger logger = Logger.getLogger(unscrambleChars(scrambleChars("")));

    private static String[] strings = new String[]{
    	unscrambleChars(scrambleChars("")),
    	unscrambleChars(scrambleChars("")),
    	unscrambleChars(scrambleChars("")),
    	unscrambleChars(scrambleChars("")),
    	unscrambleChars(scrambleChars(""))
    };

	private EventConfiguration()
	{}

	public static EventConfiguration getInstance()
	{
		if (instance == null)
		{
			instance = new EventConfiguration();
		}
		return instance;
	}

	/**
	 * Resets and releases the singleton instance for garbage collection.
	 */
	public static void resetInstance()
	{
		if (instance != null)
		{
			instance.release();
			instance = null;
		}
	}

	/**
	 * Loads the given file into memory.
	 * @param file
	 * @throws EventConfigurationException
	 */
	public void load(File file) throws EventSystemException
	{
		try
		{
			load(XmlUtil.getDocumentInstance(file));
		}
		catch (XmlUtilException e)
		{
			String msg = EventConfiguration.strings[0] + file;
			logger.error(msg, e);
			throw new EventConfigurationException(msg, e);
		}
	}

	/**
	 * Loads the given file into memory.
	 * @param filename
	 * @throws EventConfigurationException
	 */
	public void load(String filename) throws EventSystemException
	{
		try
		{
			load(XmlUtil.getDocumentInstance(filename));
		}
		catch (XmlUtilException e)
		{
			String msg = EventConfiguration.strings[2];
			logger.error(msg, e);
			throw new EventConfigurationException(msg, e);
		}
	}

	/**
	 * Loads the configuration from the given <code>InputStream</code> into memory.
	 * @param stream
	 * @throws EventSystemException
	 */
	public void load(InputStream stream) throws EventSystemException
	{
		try
		{
			load(XmlUtil.getDocumentInstance(stream));
		}
		catch (XmlUtilException e)
		{
			String msg = EventConfiguration.strings[4];
			logger.error(msg, e);
			throw new EventConfigurationException(msg, e);
		}
	}

	/**
	 * Loads the given document into memory.
	 * @param document
	 * @throws EventSystemException
	 */
	public void load(Document document) throws EventSystemException
	{
		loadDocument(document);
	}

	public String getApplicationName()
	{
		if (applicationName == null)
		{
			applicationName = EventConfiguration.strings[3];
		}
		return applicationName;
	}


	/**
	 * Builds the event system based on the configuration data.
	 * @param doc
	 */
	private void loadDocument(Document doc) throws EventSystemException
	{
		// 1. Read application name.
		readApplicationName(doc);

		// 2. Build the event routers.
		buildEventRouters(doc);
	}

	/**
	 * Reads the application name from the configuration document, if present.
	 * @param doc
	 */
	private void readApplicationName(Document doc)
	{
		Element appElement = (Element)doc.selectSingleNode(EventConfiguration.strings[1]);
		if (appElement != null)
		{
			applicationName = appElement.attributeValue(ATTRIBUTE_NAME);
		}
	}

	/**
	 * Builds the event routers described by the configuration document.
	 * @param doc
	 */
	private void buildEventRouters(Document doc) throws EventSystemException
	{
		EventRouterBuilder builder = new EventRouterBuilder(doc);
		builder.buildEventRouters();
	}

	/**
	 * Resets and releases any resources held by this object.
	 */
	private void release()
	{
		// nothing to do at the moment
	}



	/**
	 * Turns a string literal into its characters for {@link #unscrambleChars(char[])};
	 * the character of a one-character literal is flipped.
	 * 
	 * @param str String literal
	 * @return char array of the literal's characters
	 */
	private static final char[] scrambleChars(String str)
	{
		char[] data = str.toCharArray();
		if (data.length == 1)
		{
			data[0] = (char)(data[0] ^ 0x17);
		}
		return data;
	}

	/**
	 * Unscrambles scrambled characters into an interned String.
	 * 
	 * @param data Character array of scrambled characters
	 * @return a String with unscrambled characters
	 */
	private static final String unscrambleChars(char[] data)
	{
		for (int i = 0, len = data.length; i < len; ++i)
		{
			data[i] = (char)(data[i] ^ (i % 5 == 0 ? 125 : i % 5 == 1 ? 118 : i % 5 == 2 ? 92 : i % 5 == 3 ? 110 : 23));
		}

		return new String(data).intern();
	}
}
