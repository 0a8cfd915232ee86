/*
 * Represents one relative distinguished name as three parallel Vectors, holding attribute type
 * OIDs, string values and ASN.1 string tags, which must stay the same length and index-aligned.
 * Constructors, callers and decode all add entries through addAVA; decode reads each type/value
 * SEQUENCE of the SET. toASN1Object turns the vectors back into a SET of type/value SEQUENCEs and
 * picks the string class by tag. equals compares types and values in order and ignores tags.
 * toString joins short names and quoted values, and hashCode comes from that string.
 */
package com.elronor.crossworks.x509;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1StringBuilder;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.BMPString;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.IA5String;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.PrintableString;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.asn1.SET;
import com.elronor.crossworks.asn1.T61String;
import com.elronor.crossworks.asn1.UTF8String;

import java.util.Enumeration;
import java.util.Vector;

public class RDN implements ASN1Type {

    protected Vector attributeTypes = new Vector();

    protected Vector attributeValues = new Vector();

    /**
     * Boxed Integer tags such as 19, 22, 30, 20 or 12, which toASN1Object maps to string classes.
     */
    protected Vector attributeValueTags = new Vector();

    private static String[] strings = {
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars("")),
        fromXoredChars(toXoredChars(""))
    };

    /**
     * Chooses a directory string tag for a value when the caller gives none.
     */
    protected ASN1StringBuilder builder = new ASN1StringBuilder();

    public RDN() {
    }

    public RDN(ASN1Object salient) throws CodingException {
        this();
        decode(salient);
    }

    public RDN(ObjectID type, String value) {
        this();
        addAVA(type, value, builder.buildDirectoryStringTag(value));
    }

    public RDN(ObjectID type, String value, int tag) {
        this();
        addAVA(type, value, tag);
    }

    /**
     * No tag is necessary because the value is compared to
     * others with String.equals() so it's irrelevant how the
     * value was encoded.
     */
    public void addAVA(ObjectID type, String value) {
        addAVA(type, value, builder.buildDirectoryStringTag(value));
    }

    public void addAVA(ObjectID type, String value, int tag) {
        // Email address values get tag 22 (IA5String) whatever tag was passed, so a request for 19
        // on an email address is overridden.
        if (type.equals(ObjectID.emailAddress)) {
            // IA5String
            tag = 22;
        }

        attributeTypes.addElement(type);
        attributeValues.addElement(value);
        // All three vectors grow together here, which keeps their indices aligned; duplicates are
        // not rejected, so the same type can appear twice and getAVA returns the first one.
        attributeValueTags.addElement(new Integer(tag));
    }

    public void decode(ASN1Object salient) throws CodingException {
        // Each component is an AVA SEQUENCE of a type OID followed by a value; decoded AVAs are
        // appended after any that already exist.
        for (int i = 0; i < salient.countComponents(); i++) {
            String value = null;
            int tag = 0;
            ASN1Object seq = salient.getComponentAt(i);
            ObjectID type = (ObjectID) seq.getComponentAt(0);

            // For uniqueIdentifier, the byte value of component 1 is parsed again as its own ASN.1
            // string to get the text and the tag.
            if (type.equals(ObjectID.uniqueIdentifier)) {
                try {
                    ASN1Object bCs = new ASN1((byte[]) seq.getComponentAt(1).getValue()).toASN1Object();

                    value = (String) bCs.getValue();
                    tag = bCs.getAsnType().getTag();
                } catch (CodingException e) {
                    // A parse failure here ends decoding silently, keeping the AVAs already added
                    // and dropping this one and all later ones.
                    return;
                }
            } else {
                ASN1Object derString = seq.getComponentAt(1);
                // A value that is not a String fails this cast with ClassCastException.
                value = (String) derString.getValue();
                tag = derString.getAsnType().getTag();
            }

            addAVA(type, value, tag);
        }
    }

    public Enumeration enumerateOIDs() {
        return attributeTypes.elements();
    }

    public boolean equals(Object o) {
        // A null or non-RDN argument is unequal; order matters, so the same AVAs in a different
        // order compare unequal.
        if (!(o instanceof RDN)) {
            return false;
        }

        RDN rdn = (RDN) o;

        if (attributeTypes.size() != rdn.attributeTypes.size()) {
            return false;
        }

        for (int i = 0; i < attributeTypes.size(); i++) {
            if (!((ObjectID) attributeTypes.elementAt(i))
                    .equals((ObjectID) rdn.attributeTypes.elementAt(i))) {
                return false;
            }

            if (!((String) attributeValues.elementAt(i))
                    .equals((String) rdn.attributeValues.elementAt(i))) {
                return false;
            }
        }

        return true;
    }

    public String getAVA(ObjectID type) {
        for (int i = 0; i < attributeTypes.size(); i++) {
            if (((ObjectID) attributeTypes.elementAt(i)).equals(type)) {
                return (String) attributeValues.elementAt(i);
            }
        }

        return null;
    }

    public int getAVATag(ObjectID type) {
        // Finds the first matching type, as getAVA does, but an absent type reports 19 instead of
        // null.
        for (int i = 0; i < attributeTypes.size(); i++) {
            if (((ObjectID) attributeTypes.elementAt(i)).equals(type)) {
                return ((Integer) attributeValueTags.elementAt(i)).intValue();
            }
        }

        // default to PrintableString
        return 19;
    }

    public int hashCode() {
        // The hash comes from the string form, not from the vectors.
        return toString().hashCode();
    }

    protected String quoteStringIfNeeded(String s) {
        String quoteArgument = strings[2];

        if (!s.equals(s.trim())) {
            // If string has leading or trailing whitespace, quote the whole
            // thing
        } else if (s.indexOf(strings[1]) > -1) {
            // Quote the whole string if it contains strings[1]
        } else {
            return StringUtil.quoteIfNeeded(s, quoteArgument);
        }

        // Else quote the string with StringUtil.quote()
        return StringUtil.quote(s);
    }

    public ASN1Object toASN1Object() throws CodingException {
        SET salient = new SET();

        for (int i = 0; i < attributeTypes.size(); i++) {
            SEQUENCE avaComponent = new SEQUENCE();
            avaComponent.addComponent((ObjectID) attributeTypes.elementAt(i));

            // The tag chooses the ASN.1 string class; for example, tag 22 from an email AVA
            // produces an IA5String.
            int valueTag = ((Integer) attributeValueTags.elementAt(i)).intValue();

            switch (valueTag) {
                case 19:
                    avaComponent.addComponent(new PrintableString((String) attributeValues.elementAt(i)));
                    break;
                case 22:
                    avaComponent.addComponent(new IA5String((String) attributeValues.elementAt(i)));
                    break;
                case 30:
                    avaComponent.addComponent(new BMPString((String) attributeValues.elementAt(i)));
                    break;
                case 20:
                    avaComponent.addComponent(new T61String((String) attributeValues.elementAt(i)));
                    break;
                case 12:
                    avaComponent.addComponent(new UTF8String((String) attributeValues.elementAt(i)));
                    break;
                default:
                    // Any other tag, such as one read by decode for a string type outside these
                    // five, aborts the whole encoding with a CodingException that names the tag.
                    throw new CodingException(strings[0] + valueTag);
            }

            salient.addComponent(avaComponent);
        }

        return salient;
    }

    public String toString() {
        StringBuffer rdn = new StringBuffer();

        for (int i = 0; i < attributeTypes.size(); i++) {
            final String AVA_SEP = "";
            final String SHORT_NAME_SEP = "";
            // Append separator between AVAs in RDN
            if (i != 0) {
                // The AVA separator goes only before the second and later AVAs.
                rdn.append(AVA_SEP);
            }

            ObjectID type = (ObjectID) attributeTypes.elementAt(i);

            // Append the short name for this type
            String shortName = type.getShortName();
            rdn.append(shortName + SHORT_NAME_SEP);

            // Append the quoted value for this type
            rdn.append(quoteStringIfNeeded((String) attributeValues.elementAt(i)));
        }

        return rdn.toString();
    }

    private static char[] toXoredChars(final String str) {
        char[] deKey = str.toCharArray();

        // Flips the character with 0x5E only for one-character input; any other input is returned
        // as given.
        if (deKey.length == 1) {
            deKey[0] ^= 0x5E;
        }

        return deKey;
    }

    private static String fromXoredChars(final char[] deKey) {
        for (int i = 0, l = deKey.length; i < l; i++) {
            // The key by index modulo 5 is 37, 62, 46, 83 and then 0x5E; for example, index 8
            // gives 8 % 5 = 3 and uses 83.
            deKey[i] ^=
                    (i % 5 == 0 ? 37
                    : i % 5 == 1 ? 62
                    : i % 5 == 2 ? 46
                    : i % 5 == 3 ? 83
                    : 0x5E);
        }

        return new String(deKey).intern();
    }
}
