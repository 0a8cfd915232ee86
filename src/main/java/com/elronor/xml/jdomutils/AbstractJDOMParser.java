/*
 * Reads values back out of a JDOM tree, typically one made by AbstractJDOMBuilder, with defaults
 * instead of errors. A missing element gives "", 0 or false, and unparsable numbers give 0.
 * getPassword looks for the flag attribute that AbstractJDOMBuilder.addPassword writes, and
 * decrypts the text through Encryption when that attribute says true and a serial number is set.
 * Lookups with a null namespace search the no-namespace children.
 */
package com.elronor.xml.jdomutils;

import com.elronor.crossworks.util.Encryption;
import com.elronor.util.StringConstant;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/** This class contains some utility methods to extract values out of
 *  a JDOM document and utility methods to decrypt protected
 * data.
 * <p>
 *  Subclasses of this class should implement the Parser pattern to
 * extract the data from the JDOM document tree.
 */
public class AbstractJDOMParser {
    /**
     * Passed to Encryption.decrypt; while null, flagged passwords are returned exactly as stored.
     */
    private String encryptSerialNumber = null;
    /**
     * Computed the same way as in AbstractJDOMBuilder but with this class's own keys; it must
     * match the builder's name for flagged passwords to be recognised.
     */
    private static String encryptedFlagAttribute = decodeString(toXorChars(""));

    /** Constructs a parser without an encryption serial number.
     */
    public AbstractJDOMParser() {
        this(null);
    }

    /** Constructs a parser that decrypts passwords with the given serial number.
     */
    public AbstractJDOMParser(String encryptSerialNumber) {
        setEncryptSerialNumber(encryptSerialNumber);
    }

    public String getEncryptSerialNumber() {
        return encryptSerialNumber;
    }

    public void setEncryptSerialNumber(String encryptSerialNumber) {
        this.encryptSerialNumber = encryptSerialNumber;
    }

    protected Element getChild(Element parentElement, StringConstant lname) {
        return getChild(parentElement, lname.getValue());
    }

    protected Element getChild(Element parentElement, String lname) {
        return parentElement.getChild(lname);
    }

    protected Element getChild(Element parentElement, StringConstant lname, Namespace ns) {
        return getChild(parentElement, lname.getValue(), ns);
    }

    protected Element getChild(Element parentElement, String lname, Namespace ns) {
        // Maps null to NO_NAMESPACE, so elements in any other namespace are not matched.
        if (ns == null) {
            ns = Namespace.NO_NAMESPACE;
        }

        return parentElement.getChild(lname, ns);
    }

    protected List getChildren(Element parentElement, StringConstant lname) {
        return getChildren(parentElement, lname.getValue());
    }

    protected List getChildren(Element parentElement, String lname) {
        return parentElement.getChildren(lname);
    }

    protected List getChildren(Element parentElement, StringConstant lname, Namespace ns) {
        return getChildren(parentElement, lname.getValue(), ns);
    }

    protected List getChildren(Element parentElement, String lname, Namespace ns) {
        if (ns == null) {
            ns = Namespace.NO_NAMESPACE;
        }

        List ret = parentElement.getChildren(lname, ns);

        // Makes sure callers always get a list they can iterate without a null check.
        if (ret == null) {
            ret = new LinkedList();
        }

        return ret;
    }

    protected String getElementContent(Element parentElement, StringConstant lname, Namespace ns) {
        // "" covers both a missing element and an element with empty text.
        String ret = "";
        Element el = getChild(parentElement, lname.getValue(), ns);

        if (el != null) {
            ret = el.getText();
        }

        return ret;
    }

    protected int getElementContentAsInt(Element parentElement, StringConstant lname, Namespace ns) {
        int ret = 0;
        Element el = getChild(parentElement, lname.getValue(), ns);

        if (el != null) {
            try {
                // "42" gives 42, while "4.2", " 42" or "" throw NumberFormatException and yield 0,
                // the same value as a missing element or a stored 0.
                ret = Integer.parseInt(el.getText());
            } catch (NumberFormatException nfe) {
                // Eat exceptions here and return 0 as a default
            }
        }

        return ret;
    }

    protected boolean getElementContentAsBoolean(Element parentElement, StringConstant lname, Namespace ns) {
        boolean ret = false;
        Element el = getChild(parentElement, lname.getValue(), ns);

        if (el != null) {
            // Only "true" in any letter case gives true; other text, including "yes" or "1", gives
            // false.
            ret = Boolean.valueOf(el.getText()).booleanValue();
        }

        return ret;
    }

    /** This method retrieves password child, decrypting it if it is marked as encrypted
     */
    protected String getPassword(Element parentElement, StringConstant lname, Namespace ns) {
        return getPassword(parentElement, lname.getValue(), ns);
    }

    /** This method retrieves password child, decrypting it if it is marked as encrypted
     */
    protected String getPassword(Element parentElement, String lname, Namespace ns) {
        String password = "";
        Element el = getChild(parentElement, lname, ns);

        if (el != null) {
            password = el.getText();
            boolean passwordEncrypted = false;
            Attribute attr = el.getAttribute(encryptedFlagAttribute);

            // A missing attribute counts as not encrypted; its value is read with Boolean
            // semantics, so only "true" in any case turns decryption on.
            if (attr != null) {
                Boolean encrypted = new Boolean(attr.getValue());
                passwordEncrypted = encrypted.booleanValue();
            }

            if (passwordEncrypted) {
                // Decryption needs both the flag and a non-null serial number, so a builder and
                // parser must share the same serial number for the text to round-trip.
                if (encryptSerialNumber != null) {
                    password = Encryption.getInstance().decrypt(encryptSerialNumber, password);
                }
            }
        }

        return password;
    }

    /**
     * Only a single-character string is XORed with PASS_SEED; all other strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ PASS_SEED);
        }

        return chars;
    }

    /**
     * Same cycle of five keys by index as the builder's version but with a different order of
     * constants: index 0 uses XOR5, index 6 gives 6 % 5 = 1 and uses XOR6.
     */
    private static String decodeString(char[] chars) {
        int i = 0;

        for (; i < chars.length; i++) {
            switch (i % BYTES_5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ XOR5);

                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ XOR6);

                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ XOR3);

                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ XOR1);

                    break;

                default:
                    chars[i] = (char) (chars[i] ^ PASS_SEED);

                    break;
            }
        }

        return new String(chars).intern();
    }

    /**
     * Keys for this class's decodeString and toXorChars; they differ from AbstractJDOMBuilder's
     * values.
     */
    private static final int PASS_SEED = 0x5B;
    private static final int XOR1 = 0x23;
    private static final int XOR3 = 0x3A;
    private static final int XOR5 = 0x1F;
    private static final int XOR6 = 0x30;
    private static final int BYTES_2 = 2;
    private static final int BYTES_5 = 5;
} // end of AbstractJDOMParser.java
