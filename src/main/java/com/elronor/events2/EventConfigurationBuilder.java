package com.elronor.events2;

import com.elronor.events2.util.XmlUtil;
import com.elronor.events2.util.XmlUtilException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A convenience class for the various components of an event
 * system builder.
 */
public abstract class EventConfigurationBuilder
{
	private Document document = null;

	/*
	 * Static and Miscellaneous Methods and Variables
	 */

	/** Log4j Logger */
	private static final Logger logger = Logger.getLogger(unscrambleChars(scrambleChars("")));

	private static String[] strings = new String[]{
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
		unscrambleChars(scrambleChars("")),
	};


	/*
	 * Constructor
	 */

	public EventConfigurationBuilder(Document doc)
	{
		if (doc == null)
		{
			String errMsg = EventConfigurationBuilder.strings[0];
			logger.error(errMsg);
			throw new IllegalArgumentException(errMsg);
		}

		this.document = doc;
	}

	/*
	 * Protected Functions
	 */

	protected Document getDocument() { return document; }

	protected Element getRootElementChild(String elementName)
	{
		Object o = getDocument().selectSingleNode(strings[1] + elementName);
		return (Element)o;
	}

	protected Element getRequiredRootElementChild(String elementName) throws EventConfigurationException
	{
		Element element = getRootElementChild(elementName);
		if (element != null)
		{
			return element;
		}
		String errMsg = strings[2] + elementName + strings[3];
		logger.error(errMsg);
		throw new EventConfigurationException(errMsg);
	}

	protected Element getChild(Element parent, String elementName)
	{
		return XmlUtil.getChild(parent, elementName);
	}

	protected Element getRequiredChild(Element parent, String elementName) throws EventConfigurationException
	{
		try
		{
			return XmlUtil.getRequiredChild(parent, elementName);
		}
		catch (XmlUtilException e)
		{
			throw new EventConfigurationException(e);
		}
	}

	protected Element getFirstChild(Element parent) throws EventConfigurationException
	{
		try
		{
			return XmlUtil.getFirstChild(parent);
		}
		catch (XmlUtilException e)
		{
			throw new EventConfigurationException(e);
		}
	}

	protected String getAttribute(Element parent, String attributeName)
	{
		return XmlUtil.getAttribute(parent, attributeName);
	}

	protected String getRequiredAttribute(Element parent, String attributeName) throws EventConfigurationException
	{
		try
		{
			return XmlUtil.getRequiredAttribute(parent, attributeName);
		}
		catch (XmlUtilException e)
		{
			throw new EventConfigurationException(e);
		}
	}

	/**
	 * @param element
	 * @param attributeName
	 * @param defaultValue the default value
	 */
	protected boolean getBooleanAttribute(Element element, String attributeName, boolean defaultValue)
	{
		return XmlUtil.getBooleanAttribute(element, attributeName, defaultValue);
	}

	/**
	 * @param element
	 * @param attributeName
	 * @param defaultValue the default value
	 */
	public static int getIntegerAttribute(Element element, String attributeName, int defaultValue)
	{
		return XmlUtil.getIntegerAttribute(element, attributeName, defaultValue);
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
			data[0] = (char)(data[0] ^ 0x33);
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
			data[i] = (char)(data[i] ^ (i % 5 == 0 ? 87 : i % 5 == 1 ? 84 : i % 5 == 2 ? 37 : i % 5 == 3 ? 76 : 51));
		}

		return new String(data).intern();
	}
}
