/*
 * Parses XML from a file, string or stream into a dom4j Document, then reads child elements and
 * attributes from it, logging and throwing XmlUtilException when a required part is missing. The
 * File and String overloads both hand off to the InputStream overload, which is the only place
 * parsing happens. Every attribute getter goes through getAttribute, so a blank value counts as
 * absent in each of them. The integer and long getters also accept a k, m or g size suffix, split
 * off by parseSize. All message text comes from the static strings table, which is built during
 * class initialization.
 */
package com.elronor.events2.util;

import com.dalrolia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility class to extract parts of an Xml document.
 */
public class XmlUtil {

    /**
     * The logger name is produced by the same decoding helpers that fill the strings table.
     */
    private static final Logger log = Logger.getLogger(toDecodedString(toKeyedChars("")));

    /**
     * Holds parseSize's result: the digits to parse and the factor that the parsed number is
     * multiplied by.
     */
    private static class SizeValue {
        String numberText;
        int multiplier;

        SizeValue(String numberText, int multiplier) {
            this.numberText = numberText;
            this.multiplier = multiplier;
        }
    }

	public static Document getDocumentInstance(File file)
		throws XmlUtilException {

		Document document = null;
		try {
			FileInputStream reader = new FileInputStream(file);
			// A missing file surfaces as FileNotFoundException from the stream constructor and is
			// rethrown as XmlUtilException, with the path in the message and the original
			// exception as the cause.
			document = getDocumentInstance(reader);
		} catch (FileNotFoundException ex) {
			String errMsg = strings[10] + file;
			log.error(errMsg, ex);
			throw new XmlUtilException(errMsg, ex);
		}
		return document;
	}

	public static Document getDocumentInstance(String xmlText)
		throws XmlUtilException {

		// getBytes uses the platform default charset, so the bytes the parser sees depend on the
		// JVM's encoding setting.
		return getDocumentInstance(
			new ByteArrayInputStream(xmlText.getBytes()));
	}
	
	public static Document getDocumentInstance(InputStream xmlSource)
		throws XmlUtilException {

		Document document = null;
		try {
			SAXReader reader = new SAXReader();
			// external entities and DTDs resolve to nothing, so the parser never fetches them
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A parse failure becomes an XmlUtilException that keeps the DocumentException as its
			// cause.
			document = reader.read(xmlSource);
		} catch (DocumentException ex) {
			String errMsg = strings[4];
			log.error(errMsg, ex);
			throw new XmlUtilException(errMsg, ex);
		}
		return document;
	}

	public static Element getChild(Element xmlElement, String childName) {
		// childName is an XPath expression evaluated relative to xmlElement, giving the first
		// matching node or null; a match that is not an Element fails the cast with
		// ClassCastException.
		return (Element)xmlElement.selectSingleNode(childName);
	}

	public static Element getRequiredChild(
		Element xmlElement, String childName)
		throws XmlUtilException {

		Element child = getChild(xmlElement, childName);
		// A missing child is logged and thrown, naming both the child and the parent element.
		if (child == null) {
			String errMsg = strings[12] + childName + strings[13] + xmlElement.getName() + strings[11];
			log.error(errMsg);
			throw new XmlUtilException(errMsg);
		}
		return child;
	}

	public static Element getFirstChild(Element xmlElement)
		throws XmlUtilException {

		// The XPath comes from the strings table; no match is an error here, never a null return.
		Element child = (Element)xmlElement.selectSingleNode(strings[7]);
		if (child == null) {
			String errMsg = strings[9] + xmlElement.getName() + strings[8];
			log.error(errMsg);
			throw new XmlUtilException(errMsg);
		}
		return child;
	}

	public static String getAttribute(
		Element xmlElement, String attributeName) {

		String attribute = xmlElement.attributeValue(attributeName);
		// Null, empty and whitespace-only values are all normalized to null, so callers test one
		// case only.
		if (StringUtil.isNullEmptyOrBlank(attribute)) {
			attribute = null;
		}
		return attribute;
	}

	public static String getRequiredAttribute(
		Element xmlElement, String attributeName)
		throws XmlUtilException {

		String formatValue = getAttribute(xmlElement, attributeName);
		// Because getAttribute blanks out whitespace values, an attribute present but blank also
		// counts as missing.
		if (formatValue == null) {
			String errMsg =
				xmlElement.getName() + strings[5] + attributeName + strings[6];
			log.error(errMsg);
			throw new XmlUtilException(errMsg);
        }
		return formatValue;
    }

	public static boolean getBooleanAttribute(
		Element xmlElement, String attributeName, boolean defaultValue) {

		String attributeValue = getAttribute(xmlElement, attributeName);
		boolean aBoolean = defaultValue;
		if (attributeValue != null) {
			// The text is compared case-insensitively with strings[0]; any other non-blank value
			// yields false, not the default.
			aBoolean = strings[0].equalsIgnoreCase(attributeValue);
		}
		return aBoolean;
    }

	/**
	 * Allows for 'k' (multiplies by 1024), 'm' (multiplies by 1024 * 1024),
	 * or 'g' (multiplies by 1024 * 1024 * 1024)
	 */
	public static int getIntegerAttribute(
		Element xmlElement, String attributeName, int defaultValue) {

		String attributeValue = getAttribute(xmlElement, attributeName);
		// An absent or blank attribute returns the default without parsing.
		if (attributeValue == null) {
			return defaultValue;
		}
		SizeValue sizeValue = parseSize(attributeValue);
		int aValue = defaultValue;
		try {
			// For "4K", parseSize gives "4" and 1024, so the result is 4096; a plain "10" gives 10
			// times 1.
			aValue = sizeValue.multiplier *
				Integer.parseInt(sizeValue.numberText);
		} catch (NumberFormatException ex) {
			// An unparsable number such as "abc" or "k" leaves aValue at the default and logs only
			// a warning.
			log.warn(strings[2] + attributeName + strings[3] + xmlElement.getName() + strings[1] + attributeValue);
		}
		return aValue;
    }

	/**
	 * Allows for 'k' (multiplies by 1024), 'm' (multiplies by 1024 * 1024),
	 * or 'g' (multiplies by 1024 * 1024 * 1024)
	 */
	public static long getLongAttribute(
		Element xmlElement, String attributeName, long defaultValue) {

		String attributeValue = getAttribute(xmlElement, attributeName);
		if (attributeValue == null) {
			return defaultValue;
		}
		SizeValue sizeValue = parseSize(attributeValue);
		long aValue = defaultValue;
		try {
			// The int multiplier is widened to long before multiplying, so "3g" gives 3 times
			// 1073741824 as a long.
			aValue = sizeValue.multiplier *
				Long.parseLong(sizeValue.numberText);
		} catch (NumberFormatException ex) {
			log.warn(strings[14] + attributeName + strings[3] + xmlElement.getName() + strings[1] + attributeValue);
		}
		return aValue;
    }
	
	private static SizeValue parseSize(String value) {
		// Suffixes are searched in the lowercased copy, but the digits are cut from the original
		// value at the same index.
		String valueLower = value.toLowerCase(); 

		// Letters are tried in the order k, m, g, and everything from the first one found onward
		// is dropped: "2kb" becomes "2" times 1024, and "1mk" becomes "1m", which then fails to
		// parse.
		int index = valueLower.indexOf('k');
		if (index > -1) {
			return new SizeValue(value.substring(0, index), 1024);
		}
		index = valueLower.indexOf('m');
		if (index > -1) {
			return new SizeValue(value.substring(0, index), 1024 * 1024);
		}
		index = valueLower.indexOf('g');
		if (index > -1) {
			return new SizeValue(
				value.substring(0, index), 1024 * 1024 * 1024);
		}
		// With no suffix the whole text is parsed as-is with multiplier 1.
		return new SizeValue(value, 1);		
	}
	
	private static char[] toKeyedChars(String str) {
		char ach[] = str.toCharArray();
		// Only arrays of length one get this extra XOR before decoding; longer arrays pass through
		// unchanged.
		if(ach.length == 1)
			ach[0] = (char)(ach[0] ^ 0x56);
		return ach;
	}
	
	/**
	 * Each character is XORed in place with a key chosen by its position modulo 5, so the array
	 * passed in is overwritten, and the result is interned.
	 */
	private static String toDecodedString(char ach[]) {
		int index = ach.length;
		for (int index3 = 0; index3 < index; index3++) {
			char c = ach[index3];
			int key = 0;
			switch(index3 % 5) {
			case 0: 
				key = 0x11;
				break;
			case 1: 
				key = 0x59;
				break;
			case 2: 
				key = 0x05;
				break;
			case 3: 
				key = 0x26;
				break;
			case 4: 
				key = 0x56;
				break;
			}
			ach[index3] = (char)(c ^ key);
		}
		return (new String(ach)).intern();		
	}
	
	/**
	 * Indexed by position from the methods above; each entry is built once when the class
	 * initializes.
	 */
	private static String strings[] = {
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
		toDecodedString(toKeyedChars("")),
	};

}
