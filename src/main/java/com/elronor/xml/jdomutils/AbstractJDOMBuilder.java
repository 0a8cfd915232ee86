/*
 * Lets subclasses build a JDOM tree in memory: elements are created by local name and namespace,
 * then appended through the addChild overloads. Those overloads turn null text into an empty
 * string and write int and boolean values as text, which AbstractJDOMParser reads back.
 * addPassword also marks its element with a flag attribute and may encrypt the text through
 * Encryption. The encryption settings are instance state, so they apply to every password added
 * after they are set.
 */
package com.elronor.xml.jdomutils;

import com.elronor.crossworks.util.Encryption;
import com.elronor.util.StringConstant;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/** This class contains some utility methods to construct a JDOM document
 *  and utility methods to encrypt/decrypt protected data.
 *
 *  Subclasses of this class should implement the Builder pattern to 
 *  construct the JDOM document tree in memory.
 */
public abstract class AbstractJDOMBuilder {
    /**
     * Decides whether addPassword encrypts, and is written verbatim into the flag attribute of
     * each password element.
     */
    private boolean encryptPasswords = false;
    /**
     * Passed to Encryption.encrypt as its first argument; while null, passwords are stored as
     * given even when encryptPasswords is true.
     */
    private String encryptSerialNumber = null;
    /**
     * Attribute name computed once at class loading by toXorChars then decodeString;
     * AbstractJDOMParser computes its own with a different key table, and getPassword only sees
     * the flag when both yield the same name.
     */
    private static String encryptedFlagAttribute = decodeString(toXorChars(""));

    /** Creates a builder with passwords not encrypted.
     */
    public AbstractJDOMBuilder() {
        this(false, null);
    }

    /** Creates a builder with the given password encryption settings.
     */
    public AbstractJDOMBuilder(boolean encryptPasswords,
                               String encryptSerialNumber) {
        setEncryptPasswords(encryptPasswords);
        setEncryptSerialNumber(encryptSerialNumber);
    }

    public boolean isEncryptPasswords() {
        return encryptPasswords;
    }

    public void setEncryptPasswords(boolean encryptPasswords) {
        this.encryptPasswords = encryptPasswords;
    }

    public String getEncryptSerialNumber() {
        return encryptSerialNumber;
    }

    public void setEncryptSerialNumber(String encryptSerialNumber) {
        this.encryptSerialNumber = encryptSerialNumber;
    }

    /**
     * The StringConstant overloads only unwrap getValue, so a null constant throws
     * NullPointerException before any element is made.
     */
    protected Element createElement(StringConstant sc) {
        return createElement(sc.getValue());
    }

    protected Element createElement(String lname) {
        return createElement(lname, null);
    }

    protected Element createElement(StringConstant sc, Namespace ns) {
        return createElement(sc.getValue(), ns);
    }

    protected Element createElement(String lname, Namespace ns) {
        return new Element(lname, ns);
    }

    /**
     * Appends only a non-null child and returns the child itself, so a null child is a no-op that
     * returns null.
     */
    protected Element addChild(Element parentElement, Element childElement) {
        if (childElement != null) {
            parentElement.addContent(childElement);
        }
        return childElement;
    }

    protected Element addChild(Element parentElement, StringConstant lname, String textValue, Namespace ns) {
        return addChild(parentElement, lname.getValue(), textValue, ns);
    }

    protected Element addChild(Element parentElement, String lname, String textValue, Namespace ns) {
        Element el = null;

        // A null value becomes empty text, which AbstractJDOMParser.getElementContent returns the
        // same as for a missing element.
        if (textValue == null) {
            textValue = "";
        }

        el = createElement(lname, ns);

        el.setText(textValue);

        return addChild(parentElement, el);
    }

    protected Element addChild(Element parentElement, StringConstant lname, int intValue, Namespace ns) {
        return addChild(parentElement, lname.getValue(), intValue, ns);
    }

    protected Element addChild(Element parentElement, String lname, int intValue, Namespace ns) {
        // For example, -5 is stored as the text "-5", which getElementContentAsInt parses back.
        return addChild(parentElement, lname, Integer.toString(intValue), ns);
    }

    protected Element addChild(Element parentElement, StringConstant lname, boolean boolValue, Namespace ns) {
        return addChild(parentElement, lname.getValue(), boolValue, ns);
    }

    protected Element addChild(Element parentElement, String lname, boolean boolValue, Namespace ns) {
        // Stored as "true" or "false", the forms Boolean.valueOf accepts in the parser.
        return addChild(parentElement, lname, new Boolean(boolValue).toString(), ns);
    }

    /** This method adds a password child, encrypting it when enabled.
     *  To retrieve it, use getPassword() from the corresponding
     *  JDOMParser subclass, which will decrypt it if necessary.
     */
    protected Element addPassword(Element parentElement, StringConstant lname, String password, Namespace ns) {
        return addPassword(parentElement, lname.getValue(), password, ns);
    }

    /** This method adds a password child, encrypting it when enabled.
     *  To retrieve it, use getPassword() from the corresponding
     *  JDOMParser subclass, which will decrypt it if necessary.
     */
    protected Element addPassword(Element parentElement, String lname, String password, Namespace ns) {
        Element el = null;

        if (password == null) {
            password = "";
        }

        // Encryption needs both the flag and a non-null serial number; the flag alone leaves the
        // text unchanged.
        if (encryptPasswords) {
            if (encryptSerialNumber != null) {
                password = Encryption.getInstance().encrypt(encryptSerialNumber, password);
            }
        }

        el = createElement(lname, ns);

        el.setText(password);
        // Records encryptPasswords as set, whether or not the text was actually encrypted, because
        // a null serial number skips encryption.
        el.setAttribute(encryptedFlagAttribute, new Boolean(encryptPasswords).toString());

        return addChild(parentElement, el);
    }

    /**
     * A null list is ignored; each item is cast to Element (anything else throws
     * ClassCastException), and null items are skipped by addChild.
     */
    protected void addChildren(Element parentElement, List elements) {
        Element childElement = null;

        if (elements != null) {
            for (Iterator it = elements.iterator(); it.hasNext();) {
                childElement = (Element) it.next();

                addChild(parentElement, childElement);
            }
        }
    }

    /**
     * Only a single-character string is changed, by XOR with PASS_SEED; empty and longer strings
     * come back as their plain char array.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ PASS_SEED);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo BYTES_5, so keys repeat every
     * five chars: index 7 gives 7 % 5 = 2 and uses XOR3. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int i = 0;

        for (; i < chars.length; i++) {
            switch (i % BYTES_5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ XOR2);

                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ XOR8);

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
     * Key table for decodeString and toXorChars; changing any value changes the decoded attribute
     * name.
     */
    private static final int PASS_SEED = 0x7C;
    private static final int XOR1 = 0x5A;
    private static final int XOR2 = 0x45;
    private static final int XOR3 = 0x1C;
    private static final int XOR8 = 0x5F;
    private static final int BYTES_2 = 2;
    private static final int BYTES_5 = 5;
} // end of AbstractJDOMBuilder.java
