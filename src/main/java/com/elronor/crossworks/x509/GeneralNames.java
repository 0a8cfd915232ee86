package com.elronor.crossworks.x509;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * General operations to make working with GeneralNames easier.
 */
public class GeneralNames implements ASN1Type {
	/**
	 * A list of GeneralName objects.
	 */
	protected Vector _namesVector = new Vector();

	public GeneralNames() {
	}

	public GeneralNames(GeneralName theName) {
		this();
		addName(theName);
	}

	/**
	 * Create this class from the specified ASN.1 object.
	 */
	public GeneralNames(ASN1Object theObject) throws CodingException {
		this();
		decode(theObject);
	}

	/**
	 * Initialize from an ASN.1 object.
	 */
	public void decode(ASN1Object theObject) throws CodingException {
		if (theObject.isA(ASN.ContextSpecific)) {
			throw new CodingException(strings[4]);
		}

		// General names is a sequence of GeneralName
		_namesVector = theObject.parseSequenceOfAsVector(GeneralName.class);
	}

	/**
	 * Adds an element to the list.
	 */
	public void addName(GeneralName theName) {
		_namesVector.addElement(theName);
	}

	/**
	 * Remove all names in the list!
	 */
	public void removeAllNames() {
		_namesVector.removeAllElements();
	}

	/**
	 * Returns an enumeration of the GeneralName objects.
	 */
	public Enumeration getNames() {
		return _namesVector.elements();
	}

	/**
	 * Export the list of names to an ASN1Object
	 */
	public ASN1Object toASN1Object() throws CodingException {
		// Create a SEQUENCE of the names
		return new SEQUENCE(_namesVector);
	}

	/**
	 * Obtains the first URL in the list of GeneralNames. If there isn't one,
	 * returns null.
	 */
	public URL getFirstUrl() {
		Enumeration names = getNames();
		while (names.hasMoreElements()) {
			GeneralName nextName = (GeneralName) names.nextElement();
			String location = null;
			if (nextName.getType() == GeneralName.uniformResourceIdentifier) {
				try {
					location = (String) nextName.getName();
					return new URI(location).toURL();
				} catch (URISyntaxException uri) {
					logger.warn(strings[0] + location + '"', uri);
					try {
						// Retry with the spaces replaced
						location = location.replaceAll(" ", strings[2]);
						return new URI(location).toURL();
					} catch (Exception e) {
						logger.warn(strings[1] + location + '"', uri);
					}
				} catch (MalformedURLException mURLe) {
					logger.warn(strings[3] + location + '"', mURLe);
				} catch (IllegalArgumentException iAe) {
					logger.warn(strings[3] + location + '"', iAe);
				}
			}
		}

		return null;
	}

	/**
	 * Prints the information for each name in the list.
	 * 
	 * @return String All the names, separated.
	 */
	@Override
	public String toString() {
		int upperBound = (_namesVector.size() - 1);
		Iterator iter = _namesVector.iterator();
		StringBuffer tmpBuff = new StringBuffer();
		tmpBuff.append("");
		for (int i = 0; i <= upperBound; i++) {
			GeneralName nextName = (GeneralName) iter.next();
			tmpBuff.append(nextName.toString());
			if (i < upperBound) {
				tmpBuff.append(strings[5]);
			}
		}
		tmpBuff.append("");
		return tmpBuff.toString();
	}

	// Static logger used for logging this event.
	private final static Logger logger = Logger.getLogger(GeneralNames
			.decryptString(GeneralNames.toXorChars("")));

	private static String[] strings = {
			GeneralNames.decryptString(GeneralNames.toXorChars("")),
			GeneralNames.decryptString(GeneralNames.toXorChars("")),
			GeneralNames.decryptString(GeneralNames.toXorChars("")),
			GeneralNames.decryptString(GeneralNames.toXorChars("")),
			GeneralNames.decryptString(GeneralNames.toXorChars("")),
			GeneralNames.decryptString(GeneralNames.toXorChars("")), };

	private static char[] toXorChars(String s) {
		char[] toReturn = s.toCharArray();
		if (toReturn.length == 1) {
			toReturn[0] = (char) (0x35 ^ toReturn[0]);
		}
		return toReturn;
	}

	private static String decryptString(char[] clearText) {
		int key = 0;
		for (int i = 0, lim = clearText.length; i < lim; i++) {
			switch (i % 5) {
			case 0:
				key = 65;
				break;
			case 1:
				key = 76;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 3;
				break;
			case 4:
				key = 53;
				break;
			}

			clearText[i] = (char) (clearText[i] ^ key);
		}

		return new String(clearText).intern();
	}
}
