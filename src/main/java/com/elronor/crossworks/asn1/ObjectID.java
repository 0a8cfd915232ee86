package com.elronor.crossworks.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A Unique object identifier
 */
public class ObjectID extends ASN1Object {
    public static ObjectID rfc822MailBox;
    public static ObjectID domainComponent;
    
    public static ObjectID objectClass;
    public static ObjectID aliasedEntryName;
    public static ObjectID knowledgeInformation;
    public static ObjectID commonName; 
    public static ObjectID surName; 
    public static ObjectID serialNumber;
    public static ObjectID country;
    public static ObjectID locality;
    public static ObjectID stateOrProvince;
    public static ObjectID streetAddress;
    public static ObjectID organization;
    public static ObjectID organizationalUnit;
    public static ObjectID title;
    public static ObjectID postalAddress;
    public static ObjectID telephoneNumber;
    public static ObjectID userCertificate;
    public static ObjectID givenName;
    public static ObjectID initials;
    public static ObjectID uniqueIdentifier;
    public static ObjectID emailAddress;
    public static ObjectID friendlyName;
    public static ObjectID description;
    public static ObjectID searchGuide;
    public static ObjectID certificateRevocationList;
    public static ObjectID postOfficeBox;
    public static ObjectID postalCode;
    public static ObjectID businessCategory;
    public static ObjectID physicalDeliveryOfficeName;
    public static ObjectID userPassword;
    public static ObjectID caCertificate;
    
    /**
     * Public-Key Cryptography Standards (PKCS) #7: Cryptographic Message Syntax Standard
     * method identifier.
     */
    public static ObjectID pkcs7;

    /**
     * data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_data;

    /**
     * signed data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_signedData;

    /**
     * enveloped data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_envelopedData;

    /**
     * signed and enveloped data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_signedAndEnvelopedData;

    /**
     * digested data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_digestedData;

    /**
     * encrypted data ID as specified in PKCS #7
     */
    public static ObjectID pkcs7_encryptedData;

    /**
     * Content type ID as specified in PKCS #9
     */
    public static ObjectID contentType;

    /**
     * message digest ID as specified in PKCS #9
     */
    public static ObjectID messageDigest;

    /**
     * signing time ID as specified in PKCS #9
     */
    public static ObjectID signingTime;

    /**
     * compressed data ID as specified in PKCS #9
     */
    public static ObjectID pkcs9_compressedData;

    public static ObjectID localKeyID;

    public static ObjectID certTypes; 
    public static ObjectID x509Certificate;
    public static ObjectID sdsiCertificate;
    
    public static ObjectID crlTypes;
    public static ObjectID x509Crl;
    
    public static ObjectID pkcs12;
    public static ObjectID pkcs12_BagIds;
    public static ObjectID pkcs12_keyBagId;
    public static ObjectID pkcs12_certAndCRLBagId;
    public static ObjectID pkcs12_secretBagId;
    public static ObjectID pkcs12_safeContentsId;
    public static ObjectID pkcs12_pkcs8ShroudedKeyBagId;
    public static ObjectID pkcs12_CertBagIds;
    public static ObjectID pkcs12_x509CertCRLBagId;
    public static ObjectID pkcs12_SDSICertBagId;
    
    public static ObjectID pkcs12_Version1;
    public static ObjectID pkcs12_Version1_BagIds;
    public static ObjectID pkcs12_keyBag;
    public static ObjectID pkcs12_pkcs8ShroudedKeyBag;
    public static ObjectID pkcs12_certBag;
    public static ObjectID pkcs12_crlBag;
    public static ObjectID pkcs12_secretBag;
    public static ObjectID pkcs12_safeContentsBag;
    
    public static ObjectID id_pkix;
    public static ObjectID id_pkip;
    public static ObjectID id_regCtrl;
    public static ObjectID id_regCtrl_regToken;
    public static ObjectID id_regCtrl_authenticator;
    public static ObjectID id_regCtrl_pkiPublicationInfo;
    public static ObjectID id_regCtrl_ArchiveOptions;
    public static ObjectID id_regCtrl_oldCertID;
    public static ObjectID id_regCtrl_protocolEncrKey;
    public static ObjectID id_regInfo;
    public static ObjectID id_regInfo_asciiPairs;
    public static ObjectID id_regInfo_certReq;

    public static ObjectID passwordBasedMac;
    public static ObjectID cast5CBC;
    public static ObjectID cast5Mac;
    public static ObjectID hmacSha1;
    public static ObjectID hmacSha256;
    public static ObjectID hmacSha384;
    public static ObjectID hmacSha512;
    public static ObjectID sha;
    public static ObjectID sha1;
    public static ObjectID sha256;
    public static ObjectID sha384;
    public static ObjectID sha512;
    public static ObjectID md2;
    public static ObjectID md4;
    public static ObjectID md5;
    public static ObjectID des_CBC;
    public static ObjectID rc2_CBC;
    public static ObjectID rc4;
    
    public static ObjectID des_EDE3_CBC;
    public static ObjectID rc5_CBC;
    public static ObjectID rc5_CBC_Pad;
    public static ObjectID rsa;

    public static ObjectID aes128_CBC;
    public static ObjectID aes192_CBC;
    public static ObjectID aes256_CBC;
    
    public static ObjectID oiwsec_dsa;

    public static ObjectID oiwsec_dsaWithSHA1;
    
    public static ObjectID dsa;

    public static ObjectID dsaWithSHA1;
    
    /**
     * Public-Key Cryptography Standards (PKCS) #1:
     * RSA Encryption Standard Encryption Key ID
     */
    public static ObjectID rsaEncryption;

    /**
     * Public-Key Cryptography Standards (PKCS) #1:
     * RSA Encryption Standard Md2 with RSA Encryption key ID
     */
    public static ObjectID md2WithRSAEncryption;

    /**
     * Public-Key Cryptography Standards (PKCS) #1:
     * RSA Encryption Standard Md4 with RSA Encryption key ID
     */
    public static ObjectID md4WithRSAEncryption;

    /**
     * Public-Key Cryptography Standards (PKCS) #1:
     * RSA Encryption Standard MD5 with RSA Encryption key ID
     */
    public static ObjectID md5WithRSAEncryption;

    /**
     * Public-Key Cryptography Standards (PKCS) #1:
     * RSA Encryption Standard Sha1 with RSA Encryption key ID
     */
    public static ObjectID sha1WithRSAEncryption;

    public static ObjectID sha256WithRSAEncryption;
    public static ObjectID sha384WithRSAEncryption;
    public static ObjectID sha512WithRSAEncryption;
    public static ObjectID sha1WithRSASignature;

    /**
     * Password Based Encryption with MD5 and DES CBC method ID
     */
    public static ObjectID pbeWithMD5AndDES_CBC;

    public static ObjectID pbeWithSHAAnd128BitRC4;
    public static ObjectID pbeWithSHAAnd40BitRC4;
    public static ObjectID pbeWithSHAAnd3_KeyTripleDES_CBC;
    public static ObjectID pbeWithSHAAnd2_KeyTripleDES_CBC;
    public static ObjectID pbeWithSHAAnd128BitRC2_CBC;
    public static ObjectID pbeWithSHAAnd40BitRC2_CBC;
    
    public static ObjectID pbkdf2WithHmacSha1;
    public static ObjectID pbes2;
    
    public static ObjectID zlibCompression;

    public static ObjectID authorityKeyIdentifier; 
    
    /**
     * The basicConstraints identifier type is used by the issuer of a certificate to indicate
     * whether the subject of the certificate is a Certificate Authority (CA).
     */
    @UiFilterableExtension
    public static ObjectID  basicConstraints;
     
    @UiFilterableExtension
    public static ObjectID certificatePolicies;
    @UiFilterableExtension
    public static ObjectID crlDistributionPoints;
    
    /**
     * BER encoded number used by issuer to number a CRL
     * type, CRLNumber is an ASN.1 Integer
     */
    @UiFilterableExtension
    public static ObjectID crlNumber;
    @UiFilterableExtension
    public static ObjectID entrustVersionInfo;

    @UiFilterableExtension
    public static ObjectID issuerAltName;

    @UiFilterableExtension
    public static ObjectID keyUsage;

    @UiFilterableExtension
    public static ObjectID netscapeCertType;
    @UiFilterableExtension
    public static ObjectID netscapeBaseURL;
    @UiFilterableExtension 
    public static ObjectID netscapeCaRevocationURL;
    @UiFilterableExtension
    public static ObjectID privateKeyUsagePeriod;
    
    /**
     * BER encoded ENUMERATED value identifying the CRL reason for revocation
     * of a certificate.
     */
    @UiFilterableExtension
    public static ObjectID reasonCode;

    /**
     * The subjectAltName type is the DER encoding of a <tt>GeneralName</tt>
     * in the <tt>GeneralNames</tt> type defined by X.509.  It is used to
     * bind additional identities to the public key of a certificate.
     */
    @UiFilterableExtension
    public static ObjectID subjectAltName;

    @UiFilterableExtension
    public static ObjectID subjectKeyIdentifier;

    @UiFilterableExtension
    public static ObjectID netscapeRevocationURL;
    @UiFilterableExtension
    public static ObjectID netscapeRenewalURL;
    @UiFilterableExtension
    public static ObjectID netscapeCaPolicyURL;
    
    /**
     * Identifies the hold instruction to be taken on a certificate on
     * its CRL entry.
     */
    @UiFilterableExtension 
    public static ObjectID holdInstructionCode;
    
    /**
     * Identifies the Date the Private Key has been compromised
     */
    @UiFilterableExtension
    public static ObjectID invalidityDate;
    
    public static ObjectID policyMappings;
    @UiFilterableExtension
    public static ObjectID nameConstraints; 
    
    public static ObjectID deltaCRLIndicator; 
    
    @UiFilterableExtension
    public static ObjectID issuingDistributionPoint;
    @UiFilterableExtension
    public static ObjectID certificateIssuer;

    public static ObjectID policyConstraints;
    public static ObjectID extKeyUsage;
    
    @UiFilterableExtension
    public static ObjectID id_dea_RegistrantName;
    @UiFilterableExtension
    public static ObjectID id_dea_RegNumber;
    @UiFilterableExtension
    public static ObjectID id_dea_Schedules;
    @UiFilterableExtension
    public static ObjectID id_dea_bcRole;
    @UiFilterableExtension
    public static ObjectID id_dea_postalAddress;
    @UiFilterableExtension
    public static ObjectID id_dea_RegNumSHA1;
    
    public static ObjectID serverAuth;
    public static ObjectID clientAuth;
    public static ObjectID codeSigning;
    public static ObjectID emailProtection;
    public static ObjectID ipsecEndSystem;
    public static ObjectID ipsecTunnel;
    public static ObjectID ipsecUser;
    public static ObjectID timeStamping;
    public static ObjectID ocspSigning;
    
    /**
     * string representation/value of id
     */
    private String oidString;

    /**
     * The encoded value is primarily used to convert the object to a byte array
     */
    private byte[] encodedValue;

    /**
     * mapping of ids to names
     */
    private static Hashtable<String, String> longNames = new Hashtable<String, String>();

    /**
     * mapping of ids to short names
     */
    private static Hashtable<String, String[]> shortNames = new Hashtable<String, String[]>();

    /**
     * index allowing indexed lookup by name
     */
    private static Hashtable<String, ObjectID> namedIndex = new Hashtable<String, ObjectID>();

    /**
     * <p>The ObjectID none constructor is protected to prevent empty ObjectIDs.
     */
    protected ObjectID() {
        // Does nothing, exists only for the protected modifier
    }
    
    /**
     * Identifies an ObjectID with the supplied OID.
     * 
     * @param   oid provides the a dot delimited string identifying a point in the
     *          hierarchy.
     */
    public ObjectID(String oid) {
        this();
        setValue(oid);
    }

    /**
     * Identifies an ObjectID with the supplied OID and provides a
     * general alias name for the id in question.
     * 
     * @param   oid provides the a dot delimited string identifying a point in the
     *          hierarchy.
     * @param   name provides alias name assigned to the <em>oid</em>.
     */
    public ObjectID(String oid, String name) {
        this(oid);
        longNames.put(oid, name);
        namedIndex.put(name.toUpperCase(), this);
    }

    /**
     * Identifies an ObjectID with the supplied OID and provides a
     * general alias name for the id in question as well as other
     * well known short names this id could be known by. This call is
     * merely a convenience to collect together usually used aliases
     * for this id.
     * 
     * @param   oid provides the a dot delimited string identifying a point in the
     *          hierarchy.
     * @param   commonName provides alias name assigned to the <em>oid</em>.
     * @param   shortNames provides alternate names assigned to the
     *          <em>oid</em> that are very short.
     */
    public ObjectID(String oid, String commonName, String[] shortNames) {
        this(oid, commonName);
        ObjectID.shortNames.put(oid, shortNames);
        for (int i = 0; i < shortNames.length; i++) {
            namedIndex.put(shortNames[i].toUpperCase(), this);
        }
    }

    /**
     * Constructor used to promote a generic <tt>ASN1Object</tt> to an <tt>ObjectID</tt>.
     * 
     * @param asn Object containing DER previously encoded data
     * @throws CodingException if an error occurs 
     */
    public ObjectID(ASN1Object asn) throws CodingException {
        this();

        if (!(asn instanceof OCTET_STRING)) {
            throw new CodingException(stringTable[1] + (asn == null ? stringTable[0] : asn.getClass().getName()));
        }

        byte[] bytes = (byte[]) asn.getValue();

        try {
            decode(0, bytes.length, new DerDecodeInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException ioe) {
            throw  new CodingException(stringTable[2] + Arrays.toString(bytes), ioe);
        }
    }
 
    /**
     * Decodes the implementation data from the stream.
     * 
     * @param start the offset into the data buffer to start processing. It is 
     *			  relative to buffer inside the stream not the absolute offset 
     *			  within the underlying stream.
     * @param bytesLeft the number of bytes to read from the stream that make up the value.
     * @param stream the stream to read value data from
     * 
     * @exception IOException usually triggered by an error within the underlying 
     *				stream.
     */
    @Override
    protected void decode(int start, int bytesLeft, DerDecodeInputStream stream) throws java.io.IOException {
        StringBuffer oid = new StringBuffer();

        // oid length is always 1 less with the first byte representing the first 2 nodes
        bytesLeft--;

        if (bytesLeft >= 0) {
            int left = stream.read();

            // assume worst case: left < 40
            int n0 = 0;

            if (left < 40) {
                n0 = 0;
            } else if (left < 80) {
                n0 = 1;
            } else {
                n0 = 2;
            }

            int n1 = left - 40 * n0;

            oid.append(n0);
            oid.append("");
            oid.append(n1);
        }

        // Handle the remaining nodes
        // Loop till the remaining bytes are exhausted with the last node
        // being identified by a preceding byte without the high bit set.

        while (bytesLeft > 0) {
            int b = 0;
            int n = 0;

            do {
                b = stream.read();
                n = n << 7 | b & 127;
                bytesLeft--;
            } while (bytesLeft > 0 && (b & 128) == 128);

            oid.append("");
            oid.append(n);
        }

        setValue(oid.toString());
    }

    /**
     * Encodes an ObjectID to the stream.
     * 
     * @param stream the stream to encode the data to
     *
     * @exception IOException usually triggered by an IOException from the underlying stream
     */
    @Override
    protected void encode(java.io.OutputStream stream) throws java.io.IOException {
        byte[] bytes = getEncodedValue();

        if (bytes != null) {
            stream.write(bytes);
        } else {
            throw new IOException(stringTable[3] + toString());
        }
    }
 
    /**
     * Compares an ObjectID to another ObjectID for equality.
     * 
     * @param value the value to compare against
     * 
     * @return true if the OID strings are equal
     */
    @Override
    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }

        if (!(value instanceof ObjectID)) {
            return false;
        }

        ObjectID id = (ObjectID) value;

        return oidString.equals(id.oidString);
    }

    /**
     * Returns the string representing the ObjectID part of the ASN1
     * primitive type.<p>
     * For example: 0.1.2 or 1.2.3.4.5
     * 
     * @return string representation of the ObjectID
     */
    public String getID() {
        return oidString;
    }

    /**
     * Returns the text representation of the ObjectID.
     * 
     * @return text version of ObjectID, or the OID string if no name is known
     */
    public String getName() {
        String name = longNames.get(oidString);

        return name != null ? name : oidString;
    }

    /**
     * Gets the ObjectID matching the given alias name.
     * 
     * @return ObjectID registered under the name, or null
     */
    public static ObjectID getNamed(String name) {
        return namedIndex.get(name.toUpperCase());
    }

    /**
     * Returns the shortened text representation of the ObjectID.
     * 
     * @return first short name, or the name if there is none
     */
    public String getShortName() {
        String name = null;
        String[] names = getShortNames();

        if ((names != null) && (names.length > 0)) {
            name = names[0];
        }

        return name != null ? name : getName();
    }

    /**
     * Returns the shortened or abbreviated text representations of 
     * the ObjectID.
     * 
     * @return text versions of ObjectID, or null
     */
    public String[] getShortNames() {
        return shortNames.get(oidString);
    }

    /**
     * Returns the ObjectID as a string type.
     * 
     * @return Object representing ObjectID type
     * 
     * @see ASN1Object#getValue
     */
    @Override
    public Object getValue() {
        return oidString;
    }

    /**
     * Returns the hash code for this object.
     * 
     * @return hash code
     * 
     * @see Object#hashCode
     */
    @Override
    public int hashCode() {
        return oidString.hashCode();
    }

    /**
     * Determines if the ObjectID matches the given alias name.
     * 
     * @return true if ObjectID agrees with the supplied name
     */
    public boolean isNamed(String name) {
        String[] names = getShortNames();
        if (names != null) {
            for (String element : names) {
                if (name.equalsIgnoreCase(element)) {
                    return true;
                }
            }
        }

        if (name.equalsIgnoreCase(getName())) {
            return true;
        }
        
        if (name.equalsIgnoreCase(oidString)) {
            return true;
        }
        
        return false;
    }

    /**
     * Identifies an ObjectID with a specific alias name. Primarily used to 
     * add support for unusual or unknown object IDS for certain algorithms
     * etc.
     * 
     * @param   id object identifier to create an alias name for.
     * @param   name provides alias name assigned to the <em>oid</em>.
     */
    public static void register(ObjectID id, String name) {
        longNames.put(id.oidString, name);
    }

    /**
     * Sets the internal representation of the ObjectID through
     * an ObjectID string.
     * 
     * @param value string form of the ObjectID
     * 
     * @exception IllegalArgumentException thrown when the object is not a
     *				String
     * 
     * @see java.lang.String
     * @see ASN1Object#setValue
     */
    @Override
    public void setValue(Object value) {
        checkValue(value, java.lang.String.class);

        this.oidString = (String) value;

        encodedValue = createEncodedValue();
    }

    /**
     * Returns the ASN1 type ID for this primitive.
     * 
     * @return the ASN1 type id for this entity
     * 
     * @see ASN
     */
    @Override
    public ASN getAsnType() {
        return ASN.ObjectID;
    }

    /**
     * Returns the name of this ObjectID, prefixed by the base representation
     * when an ASN1 type is present.
     * 
     * @return the <code>String</code> representation of this
     *			  <code>ObjectID</code>
     */
    @Override
    public String toString() {
        String id = getName();
        return getAsnType() == null ? id : super.toString() + id;
    }

    //
    // The two defintions below are used to allow createEncodedValue() to take
    // advantage of lazy evaluation of the encoded value
    //
    
    /**
     * Gets encoded value - does lazy evaluation if necessary.
     * 
     * @return byte array containing encoded value of the Object ID
     */
    protected byte[] getEncodedValue() {
        if (encodedValue == null) {
            encodedValue = createEncodedValue();
        }

        return encodedValue;
    }
 
    /**
     * Converts a number into Base128 encoded number. This method is used for the
     * ObjectID data type.
     * 
     * @param l number to encode to Base128
     * @return byte array containing Base128 encoded number
     */
    public byte[] toBase128(int l) {
        // encoding is done lsb to msb in steps of 7 bits
        byte[] tempBuffer = new byte[10];

        int index = 0;

        tempBuffer[index++] = (byte) (l & 0x7f);

        while ((l >>>= 7) > 0) {
            tempBuffer[index++] = (byte) ((l & 0x7f) | 0x80);
        }

        // now index = number of bytes.
        int i = 0;

        byte[] buffer = new byte[index];

        while (index > 0) {
            buffer[i++] = tempBuffer[--index];
        }

        return buffer;
    }

    /**
     * Creates encoded value.
     * 
     * @return byte array of encoded value
     */
    protected byte[] createEncodedValue() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            StringTokenizer st = new StringTokenizer(oidString, "");
            
            String[] tokens = new String[st.countTokens()];
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = st.nextToken();
            }
            if (tokens.length > 0) {
                // First write encoded byte
                // special case, there is no leading element marker, so
                // the following is done instead
                stream.write(parseArc(tokens[0]) * 40 + parseArc(tokens[1]));
            }
            // Now write the rest of the elements; e.g. <node 3> etc.
            // Start at third node
            for (int i = 2; i < tokens.length; i++) {
                stream.write(toBase128(parseArc(tokens[i])));
            }
            
            return stream.toByteArray();
        } catch (IOException ioe) {
            // any errors leave the encoded value empty
            return null;
        }
    }

    /**
     * Returns the length of data when encoded to DER.
     * If the length (possibly because of a problem in calculating
     * the length) is not known then -1 should be returned.
     * 
     * @return -1  if the length is unknown
     *            otherwise the length should be returned
     */
    @Override
    protected int encodedLength() {
        byte[] value = getEncodedValue();
        return value != null ? value.length : -1;
    }

    /**
     * Convenience method for parsing out the numeric
     * value of the node.
     */
    private int parseArc(String arc) {
        return Integer.parseInt(arc);
    }
    
    private static String xorToString(final char data[]) {
        for (int i = 0, length = data.length; i < length; i++) {
            int xor;
            switch (i % 5) {
                case 0 : 
                    xor = 0x56;
                    break;
                case 1 : 
                    xor = 0x19;
                    break;
                case 2 : 
                    xor = 0x1b;
                    break;
                case 3 : 
                    xor = 0x7d;
                    break;
                default :
                    xor = 0x46;
            }
            data[i] ^= xor;
        }
        return (new String(data)).intern();
    }
    
    /**
     * Turns an obscured string into a character array for decoding by
     * {@link #xorToString(char[])}.
     * 
     * @param str an obscured string; a single-character string gets an extra xor.
     * @return a character array.
     */
    private static char[] toXorChars(final String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x46;
        }
        return data;
    }

    /**
     * Marks the extension identifiers that can be filtered in the UI.
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UiFilterableExtension {
    }
    
    private static String[] stringTable = new String[] {
            /* [0] */ xorToString(toXorChars("")),
            /* [1]  */ xorToString(toXorChars("")),
            /* [2]  */ xorToString(toXorChars("")),
            /* [3]  */ xorToString(toXorChars("")),
    };
    
    static {
        rfc822MailBox = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars(""))
            );

        domainComponent = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { xorToString(toXorChars("")) }
                );
        
        objectClass = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        aliasedEntryName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        knowledgeInformation = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        commonName = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { xorToString(toXorChars("")) }
                );
        
        surName = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { xorToString(toXorChars("")) }
                );
        
        serialNumber = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        country = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { "" }
                );
        
        locality = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")), new String[] { "" });
        stateOrProvince = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { xorToString(toXorChars("")), "" }
                );
        streetAddress = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            new String[] { xorToString(toXorChars("")) }
            );
        
        organization = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { 
                "",
                xorToString(toXorChars("")) 
                }
                );
        organizationalUnit = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] { 
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars(""))
                }
                );
        title = new ObjectID(
            xorToString(toXorChars("")), 
                xorToString(toXorChars("")), 
                new String[] {
                    xorToString(toXorChars("")),
                    ""
                }
                );
        description = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        searchGuide = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        businessCategory = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        postalAddress = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        postalCode = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        postOfficeBox = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        physicalDeliveryOfficeName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        telephoneNumber = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        userPassword = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        userCertificate = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        caCertificate = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        certificateRevocationList = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        givenName = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            new String[] { "" }
            );
        
        initials = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
                new String[] { 
                xorToString(toXorChars("")), 
                ""
                }
                );
        
        uniqueIdentifier = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            new String[] { xorToString(toXorChars("")) }
            );
        
        emailAddress = new ObjectID(
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")),
                new String[] {
                xorToString(toXorChars("")), 
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                ""
                }
                );
        
        friendlyName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_data = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_signedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_envelopedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_signedAndEnvelopedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_digestedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs7_encryptedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        contentType = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        messageDigest = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        signingTime = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs9_compressedData = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_BagIds = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_keyBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        pkcs12_certAndCRLBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_secretBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_safeContentsId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_pkcs8ShroudedKeyBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_CertBagIds = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_x509CertCRLBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_SDSICertBagId = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        pkcs12_Version1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_Version1_BagIds = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        pkcs12_keyBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_pkcs8ShroudedKeyBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_certBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_crlBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_secretBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        pkcs12_safeContentsBag = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        localKeyID = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        certTypes = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        x509Certificate = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        sdsiCertificate = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        crlTypes = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        x509Crl = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        id_pkix = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_pkip = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        id_regCtrl = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_regToken = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_authenticator = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_pkiPublicationInfo = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_ArchiveOptions = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_oldCertID = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regCtrl_protocolEncrKey = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        id_regInfo = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regInfo_asciiPairs = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        id_regInfo_certReq = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        passwordBasedMac = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        cast5CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        cast5Mac = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        hmacSha1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        hmacSha256 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        hmacSha384 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        hmacSha512 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        sha1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        sha = sha1;
        sha256 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        sha384 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        sha512 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        namedIndex.put(xorToString(toXorChars("")), sha);
        md2 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        md4 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        md5 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        des_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        rc2_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        rc4 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        des_EDE3_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        rc5_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        rc5_CBC_Pad = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        rsa = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        aes128_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        aes192_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        aes256_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        oiwsec_dsa = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        oiwsec_dsaWithSHA1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        dsa = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        dsaWithSHA1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        rsaEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        md2WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        md4WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
            md5WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        sha1WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        sha256WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        sha384WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        sha512WithRSAEncryption = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        sha1WithRSASignature = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        // Password Based Encryption
        pbeWithMD5AndDES_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd128BitRC4 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd40BitRC4 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd3_KeyTripleDES_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd2_KeyTripleDES_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd128BitRC2_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbeWithSHAAnd40BitRC2_CBC = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbkdf2WithHmacSha1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        pbes2 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        
        // Zlib compression
        zlibCompression = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        // X509 Version 3 Extensions
        subjectKeyIdentifier = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        keyUsage = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        privateKeyUsagePeriod = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        subjectAltName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        issuerAltName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        basicConstraints = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        crlNumber = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        reasonCode = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        holdInstructionCode = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        invalidityDate = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        deltaCRLIndicator = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        
        issuingDistributionPoint = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        certificateIssuer = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        nameConstraints = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        crlDistributionPoints = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        certificatePolicies = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        policyMappings = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        authorityKeyIdentifier = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        policyConstraints = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        extKeyUsage = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        
        // Entrust Certificate tags
        entrustVersionInfo = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));

        // Netscape Certificate Tags
        netscapeCertType = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        netscapeBaseURL = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        netscapeRevocationURL = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        netscapeCaRevocationURL = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        netscapeRenewalURL = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        netscapeCaPolicyURL = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        
        // DEA Certificate Tags
        id_dea_RegistrantName = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        id_dea_RegNumber = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        id_dea_Schedules = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        id_dea_bcRole = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        id_dea_postalAddress = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;
        id_dea_RegNumSHA1 = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));;

        // Extended Usage Tags
        serverAuth = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        clientAuth = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        codeSigning = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        emailProtection = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        ipsecEndSystem = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        ipsecTunnel = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        ipsecUser = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        timeStamping = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
        ocspSigning = new ObjectID(xorToString(toXorChars("")), xorToString(toXorChars("")));
    }
}
