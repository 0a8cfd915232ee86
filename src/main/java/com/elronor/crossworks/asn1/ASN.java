/*
 * Defines the masks for ASN.1 identifier and length octets, the universal tag numbers, and one
 * shared ASN descriptor per tag that pairs a tag number with a display name. A static registry
 * maps each descriptor to the ASN1Object subclass that represents it. The static block fills the
 * registry when the class loads, and create() later looks the descriptor up and instantiates that
 * subclass through its no-argument constructor. Lookups rely on equals comparing only the low five
 * tag bits while hashCode returns the whole tag.
 */
package com.elronor.crossworks.asn1;

import java.util.HashMap;
import java.util.Map;

public class ASN implements Cloneable {
    /**
     * Identifier octet layout: bits 7-6 hold the class, bit 5 the constructed flag, bits 4-0 the
     * tag number; for example 0x30 gives 0x30 & MASK_CLASS = 0 (universal), 0x30 & MASK_ENCODING =
     * 32 (constructed) and 0x30 & MASK_TAG = 16 (SEQUENCE).
     */
    public static final int MASK_CLASS = 192;

    public static final int MASK_TAG = 31;

    public static final int MASK_ENCODING = 32;

    /**
     * A tag field of all ones (31) means the tag number continues in following octets, so tag
     * numbers of 31 and above cannot be held in the low five bits.
     */
    public static final int HIGH_TAG_FORM = 31;

    public static final int ENCODING_CONSTRUCTED = 32;

    public static final int CLASS_UNIVERSAL = 0;

    public static final int CLASS_APPLICATION = 64;

    public static final int CLASS_CONTEXT_SPECIFIC = 128;

    public static final int CLASS_PRIVATE = 192;

    /**
     * Length octet rules: a first byte up to 127 is the length itself; exactly 128 announces
     * indefinite length; otherwise the high bit marks long form and the low seven bits count the
     * length bytes that follow, e.g. 0x82 means two bytes follow.
     */
    public static final int LENGTH_SHORT_MAX = 127;

    public static final int LENGTH_INDEFINITE = 128;

    public static final int LENGTH_LONG_BIT = 128;

    public static final int LENGTH_LONG_MASK = 127;

    /**
     * Both sentinels share -1, so a caller cannot tell an indefinite length from an unknown one by
     * value alone.
     */
    public static final int INDEFINITE_LENGTH = -1;

    public static final int UNKNOWN_LENGTH = -1;

    public static final int TAG_BOOLEAN = 1;

    public static final int TAG_INTEGER = 2;

    public static final int TAG_BIT_STRING = 3;

    public static final int TAG_OCTET_STRING = 4;

    public static final int TAG_NULL = 5;

    public static final int TAG_OBJECTID = 6;

    public static final int TAG_OBJECT_DESCRIPTOR = 7;

    public static final int TAG_EXTERNAL = 8;

    public static final int TAG_REAL = 9;

    public static final int TAG_ENUMERATED = 10;

    public static final int TAG_UTF8STRING = 12;

    public static final int TAG_SEQUENCE = 16;

    public static final int TAG_SET = 17;

    public static final int TAG_PRINTABLESTRING = 19;

    public static final int TAG_T61STRING = 20;

    public static final int TAG_IA5STRING = 22;

    public static final int TAG_UTCTIME = 23;

    public static final int TAG_GENERALIZEDTIME = 24;

    public static final int TAG_ISO646STRING = 26;

    public static final int TAG_GENERALSTRING = 27;

    public static final int TAG_UNIVERSALSTRING = 28;

    public static final int TAG_BMPSTRING = 30;

    /**
     * Shared descriptors, one per tag, built with the two-argument constructor because
     * encodedStrings is not yet assigned at this point in static initialisation.
     */
    public static final ASN BOOLEAN = new ASN(TAG_BOOLEAN,
                                              decodeString(toXorChars("")));

    public static final ASN INTEGER = new ASN(TAG_INTEGER,
                                              decodeString(toXorChars("")));

    public static final ASN BIT_STRING = new ASN(TAG_BIT_STRING,
                                                 decodeString(toXorChars("")));

    public static final ASN OCTET_STRING = new ASN(TAG_OCTET_STRING,
                                                   decodeString(toXorChars("")));

    public static final ASN NULL = new ASN(TAG_NULL,
                                           decodeString(toXorChars("")));

    public static final ASN ObjectID = new ASN(TAG_OBJECTID,
                                               decodeString(toXorChars("")));

    public static final ASN ObjectDescriptor = new ASN(TAG_OBJECT_DESCRIPTOR,
                                                       decodeString(toXorChars("")));

    public static final ASN EXTERNAL = new ASN(TAG_EXTERNAL,
                                               decodeString(toXorChars("")));

    public static final ASN REAL = new ASN(TAG_REAL,
                                           decodeString(toXorChars("")));

    public static final ASN ENUMERATED = new ASN(TAG_ENUMERATED,
                                                 decodeString(toXorChars("")));

    public static final ASN UTF8String = new ASN(TAG_UTF8STRING,
                                                 decodeString(toXorChars("")));

    public static final ASN SEQUENCE = new ASN(TAG_SEQUENCE,
                                               decodeString(toXorChars("")));

    public static final ASN SET = new ASN(TAG_SET,
                                          decodeString(toXorChars("")));

    public static final ASN PrintableString = new ASN(TAG_PRINTABLESTRING,
                                                      decodeString(toXorChars("")));

    public static final ASN T61String = new ASN(TAG_T61STRING,
                                                decodeString(toXorChars("")));

    public static final ASN IA5String = new ASN(TAG_IA5STRING,
                                                decodeString(toXorChars("")));

    public static final ASN UTCTime = new ASN(TAG_UTCTIME,
                                              decodeString(toXorChars("")));

    public static final ASN GeneralizedTime = new ASN(TAG_GENERALIZEDTIME,
                                                      decodeString(toXorChars("")));

    public static final ASN ISO646String = new ASN(TAG_ISO646STRING,
                                                   decodeString(toXorChars("")));

    public static final ASN GeneralString = new ASN(TAG_GENERALSTRING,
                                                    decodeString(toXorChars("")));

    public static final ASN UniversalString = new ASN(TAG_UNIVERSALSTRING,
                                                      decodeString(toXorChars("")));

    public static final ASN BMPString = new ASN(TAG_BMPSTRING,
                                                decodeString(toXorChars("")));

    /**
     * Its tag is the class value 128, whose low five tag bits are 0, so equals treats it as tag
     * number 0.
     */
    public static final ASN ContextSpecific = new ASN(CLASS_CONTEXT_SPECIFIC,
                                                      decodeString(toXorChars("")));

    /**
     * Keyed by descriptor; EXTERNAL, REAL and ObjectDescriptor are never registered, so create()
     * on them throws CodingException.
     */
    private static Map<ASN, Class> registry = new HashMap<>();

    protected int _tag;

    protected String _name;
    /**
     * Message and name fragments used by the one-argument constructor and by create(); it must be
     * assigned before any code reaches ASN(int).
     */
    private static String[] encodedStrings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    static {
        // This block must stay after the registry and encodedStrings initialisers, because static
        // initialisers run in textual order and register would otherwise put into a null map.
        register(BOOLEAN, BOOLEAN.class);
        register(INTEGER, INTEGER.class);
        register(BIT_STRING, BIT_STRING.class);
        register(OCTET_STRING, OCTET_STRING.class);
        register(NULL, NULL.class);
        register(ObjectID, com.elronor.crossworks.asn1.ObjectID.class);
        register(ENUMERATED, ENUMERATED.class);
        register(UTF8String, UTF8String.class);
        register(SEQUENCE, SEQUENCE.class);
        register(SET, SET.class);
        register(PrintableString, com.elronor.crossworks.asn1.PrintableString.class);
        register(T61String, com.elronor.crossworks.asn1.T61String.class);
        register(IA5String, com.elronor.crossworks.asn1.IA5String.class);
        register(UTCTime, UTCTime.class);
        register(GeneralizedTime, com.elronor.crossworks.asn1.GeneralizedTime.class);
        register(ISO646String, com.elronor.crossworks.asn1.ISO646String.class);
        register(GeneralString, com.elronor.crossworks.asn1.GeneralString.class);
        register(UniversalString, com.elronor.crossworks.asn1.UniversalString.class);
        register(BMPString, com.elronor.crossworks.asn1.BMPString.class);
        register(ContextSpecific, com.elronor.crossworks.asn1.ContextSpecific.class);
    }


    protected ASN(int tag) {
        // Builds a default name from a fixed prefix followed by the decimal tag, e.g. tag 16
        // appends 16 to the prefix.
        this(tag,
             encodedStrings[0] + tag);
    }


    protected ASN(int tag, String name) {
        _tag = tag;
        _name = name;
    }


    /**
     * Fails with CodingException when nothing is registered for this tag, or when the class cannot
     * be instantiated (abstract, or no accessible no-argument constructor); a registered class
     * that is not an ASN1Object surfaces as ClassCastException instead.
     */
    public ASN1Object create() throws CodingException {
        Class asnClass;
        try {
            asnClass = registry.get(this);
            if (asnClass == null) {
                throw new CodingException(encodedStrings[1] + getName() + encodedStrings[2]);
            }
            return (ASN1Object)asnClass.newInstance();
        } catch (InstantiationException e) {
            throw (CodingException)new CodingException(encodedStrings[1] + getName()).initCause(e);
        } catch (IllegalAccessException e) {
            throw (CodingException)new CodingException(encodedStrings[1] + getName()).initCause(e);
        }
    }


    public static ASN1Object create(ASN that) throws CodingException {
        if (that == null) {
            // A null descriptor yields an instance of the class registered for NULL rather than an
            // error.
            return NULL.create();
        }
        return that.create();
    }


    public static ASN1Object create(ASN that, Object value) throws CodingException {
        ASN1Object ans1Object = create(that);
        // Checking that the value suits the type is left to the created object's setValue.
        ans1Object.setValue(value);
        return ans1Object;
    }


    protected static void register(ASN that, Class asnClass) {
        // A later call with an equal descriptor replaces the earlier mapping, since HashMap keeps
        // one entry per equal key.
        registry.put(that, asnClass);
    }


    public String getName() {
        return _name;
    }


    public int getTag() {
        return _tag;
    }


    // Only the tag number is compared; class and encoding bits are ignored.
    public boolean equals(Object o) {
        if (!(o instanceof ASN)) {
            return false;
        }
        ASN that = (ASN)o;
        // For example, tags 0x30 and 0x10 are equal here, as both mask to 16.
        return (_tag & MASK_TAG) == (that._tag & MASK_TAG);
    }


    public int hashCode() {
        // Uses the whole tag, unlike equals, so registry lookups are reliable only when the full
        // tag value matches the registered descriptor's tag.
        return _tag;
    }


    public Object clone() {
        // Always returns a plain ASN with the same tag and name, even when called on a subclass,
        // and does not go through Object.clone.
        return new ASN(_tag, _name);
    }

    public static ASN1Object createSequenceOf(ASN1Type[] source) throws CodingException {
        // Wraps the given components in a new SEQUENCE; createSetOf does the same with SET.
        return new SEQUENCE(source);
    }

    public static ASN1Object createSetOf(ASN1Type[] source) throws CodingException {
        return new SET(source);
    }

    public String toString() {
        // Tag and name are joined with no separator, e.g. tag 2 prints as 2 directly followed by
        // the name.
        return _tag + "" + _name + "";
    }


    public void setTag(int tag) {
        // Because hashCode reads _tag, retagging a descriptor that serves as a registry key leaves
        // its entry under the old hash.
        _tag = tag;
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string has its character XORed with a fixed value; empty and longer
        // strings pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] _chars = chars;
        // Each character is XORed in place with one of five keys picked by its index modulo 5, so
        // the key sequence repeats every five characters.
        for (int _len = _chars.length, _i = 0; _i < _len; _i++) {
            _chars[_i] ^= (_i % 5 == 0 ? 48 : (_i % 5 == 1 ? 2 : (_i % 5 == 2 ? 57 : (_i % 5 == 3 ? 109 : 89))));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(_chars).intern();
    }
}
