package com.elronor.licensing;

import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.security.Init;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The validator class checks the signature of the license and
 * throws an exception if the license signature is not valid.
 */
public class Validator
{
	static Logger logger;

	private static String[] messages = {
	    decryptToString(
	            stringToKeyChars("")),
	    decryptToString(
	            stringToKeyChars("")),
	    decryptToString(
	            stringToKeyChars("")),
	    decryptToString(
	            stringToKeyChars("")),
	    decryptToString(
	            stringToKeyChars("")),
	    decryptToString(
	            stringToKeyChars(""))
	};

	static
	{
	    logger = Logger.getLogger(
	            decryptToString(
	                    stringToKeyChars("")));
	}

	/**
	 * The default constructor does not need to do anything
	 */
	public Validator()
	{
		super();
	}

	/**
	 * Determines if the specified license, as represented by the contents
	 * of a file, is valid. This method will throw an exception if the
	 * license does not contain a digital signature or if the digital
	 * signature check fails.
	 *
	 * @param f A File object that references a XML file containing
	 * a license with a valid digital signature.
	 * @exception InvalidLicenseException Thrown upon error.
	 */
	public static void validate(File f)
		throws InvalidLicenseException
	{
		try
		{
			Init.init();

			Document doc =
			    parseDocument(new FileInputStream(f), false);

			NodeList nl =
				doc.getElementsByTagNameNS(messages[3], messages[4]);
			if (nl.getLength() == 0) throw new LicenseException(messages[1]);

			Element sigElement = (Element) nl.item(0);
			XMLSignature signature =
			    new XMLSignature(sigElement, f.toURL().toString());

			// Extract the public key from the Signature.
			KeyInfo ki = signature.getKeyInfo();
			if (ki == null) {
				throw new InvalidLicenseException(
				        messages[2]);
			}

			X509Certificate cert = ki.getX509Certificate();
			if (cert == null) {
				throw new InvalidLicenseException(messages[5]);
			}

			// Does the signature match?
			if (!signature.checkSignatureValue(cert))
			{
				throw new InvalidLicenseException(messages[0]);
			}
		}
		catch (Exception e)
		{
			if (e instanceof InvalidLicenseException) {
				throw (InvalidLicenseException)e;
			}

			throw new InvalidLicenseException(e.toString());
		}
	}

	/**
	 * Parses XML from an input stream into Document object.
	 * The input stream will be automatically closed.
	 * @param in The InputStream that contains the XML document.
	 * This stream will be automatically closed.
	 * @param canUseCache Passed on to the document factory.
	 * @return The parsed document object.
	 */
	private static Document parseDocument(
	    InputStream in, boolean canUseCache)
		throws ParserConfigurationException, SAXException, IOException
	{
		Document doc = XMLDomDocumentFactory.getInstance().getXmlDocument(
			in,
			true,
			canUseCache);
		try
		{
			in.close();
		}
		catch (IOException ioe)
		{
			// Ignore
		}
		return doc;
	}

	/**
     * @param str A string.
     * @return The string's characters, with the first one masked when
     * the string is shorter than two characters.
     */
    private static char[] stringToKeyChars(String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x2B;
        }

        return chars;
    }

    /**
     * @param chars A cipher text char array.
     * @return The specified char array as a plain text String
     */
    private static String decryptToString(char[] chars)
    {
        char prime;
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch(i % 5)
            {
                case 0:
                    prime = 0x6E;
                    break;
                case 1:
                    prime = 0x23;
                    break;
                case 2:
                    prime = 0x78;
                    break;
                case 3:
                    prime = 0x0C;
                    break;
                default:
                    prime = 0x2B;
                    break;
            }

            chars[i] ^= prime;
        }

        return (new String(chars)).intern();
    }

}
