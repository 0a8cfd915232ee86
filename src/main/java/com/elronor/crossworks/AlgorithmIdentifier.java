package com.elronor.crossworks;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.NULL;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.apache.log4j.Logger;

/**
 * This class represents the ASN1 standard AlgorithmIdentifier.
 * It can be used with PKCS7 and X509 certificate processing. It
 * also simplifies the program logic by encapsulating the algorithm
 * object and its associated parameters.
 * <p>
 * All of the instances of the supported algorithms defined in this
 * class may be used at any time without specifying parameters because
 * these instances have configured default parameter values. They may
 * also be overriden with specific parameter values or no parameter values.
 */

public class AlgorithmIdentifier implements ASN1Type {

    /** MD2 with RSA signature */
    public static final AlgorithmIdentifier md2WithRSAEncryption;

    /** MD4 with RSA signature */
    public static final AlgorithmIdentifier md4WithRSAEncryption;

    /** MD5 with RSA signature */
    public static final AlgorithmIdentifier md5WithRSAEncryption;

    /** SHA1 with RSA signature */
    public static final AlgorithmIdentifier sha1WithRSAEncryption;

    /** SHA256 with RSA signature */
    public static final AlgorithmIdentifier sha256WithRSAEncryption;

    /** SHA384 with RSA signature */
    public static final AlgorithmIdentifier sha384WithRSAEncryption;

    /** SHA512 with RSA signature */
    public static final AlgorithmIdentifier sha512WithRSAEncryption;

    /** SHA-1 with RSA signature as defined in the OIW standard */
    public static final AlgorithmIdentifier sha1WithRSASignature;

    /** RSA general purpose PK algorithm (not a complete algorithm)*/
    public static final AlgorithmIdentifier rsa;

    /** RSA general purpose encryption*/
    public static final AlgorithmIdentifier rsaEncryption;

    /** DSA signature (sha1 message digest)*/
    public static final AlgorithmIdentifier dsaWithSHA1;

    /** DSA signature as defined in the OIW standard (sha1) */
    public static final AlgorithmIdentifier oiwsec_dsaWithSHA1;

    /** DSA general purpose digital signature (not a complete algorithm) */
    public static final AlgorithmIdentifier dsa;

    /** DSA signature as defined in the OIW standard */
    public static final AlgorithmIdentifier oiwsec_dsa;

    /** RC2 CBC transformation */
    public static final AlgorithmIdentifier rc2_CBC;

    /** RC4 transformation*/
    public static final AlgorithmIdentifier rc4;

    /** DES CBC transformation */
    public static final AlgorithmIdentifier des_CBC;

    /** Triple DES CBC transformation */
    public static final AlgorithmIdentifier des_EDE3_CBC;

    /** AES with 128 bit key and CBC mode */
    public static final AlgorithmIdentifier aes128_CBC;

    /** AES with 192 bit key and CBC mode */
    public static final AlgorithmIdentifier aes192_CBC;

    /** AES with 256 bit key and CBC mode */
    public static final AlgorithmIdentifier aes256_CBC;

    /** MD2 digest*/
    public static final AlgorithmIdentifier md2;

    /** MD4 digest*/
    public static final AlgorithmIdentifier md4;

    /** MD5 digest*/
    public static final AlgorithmIdentifier md5;

    /** SHA - 160 bit digest */
    public static final AlgorithmIdentifier sha;

    /** SHA-1 - 160 bit digest */
    public static final AlgorithmIdentifier sha1;

    /** SHA-256 - 256 bit digest */
    public static final AlgorithmIdentifier sha256;

    /** SHA-384 - 384 bit digest */
    public static final AlgorithmIdentifier sha384;

    /** SHA-512 - 512 bit digest */
    public static final AlgorithmIdentifier sha512;

    /** HMAC-SHA1 */
    public static final AlgorithmIdentifier hmacSha1;

    /** HMAC-SHA-256 - 256 bit digest */
    public static final AlgorithmIdentifier hmacSha256;

    /** HMAC-SHA-384 - 384 bit digest */
    public static final AlgorithmIdentifier hmacSha384;

    /** HMAC-SHA-512 - 512 bit digest */
    public static final AlgorithmIdentifier hmacSha512;

    /** Password-based message authentication code */
    public static final AlgorithmIdentifier passwordBasedMac;

    /** PBEWithMD5AndDES-CBC */
    public static final AlgorithmIdentifier pbeWithMD5AndDES_CBC;

    /** PBEWithSHAAnd3-KeyTripleDES-CBC (PKCS12)*/
    public static final AlgorithmIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC;

    /** PBEWithSHAAnd128BitRC2-CBC (PKCS12)*/
    public static final AlgorithmIdentifier pbeWithSHAAnd128BitRC2_CBC;

    /** PBEWithSHAAnd40BitRC2-CBC (PKCS12)*/
    public static final AlgorithmIdentifier pbeWithSHAAnd40BitRC2_CBC;

    /** PKCS #5 v2.0 */
    public static final AlgorithmIdentifier pbkdf2WithHmacSha1;

    /** PKCS #5 v2.0 */
    public static final AlgorithmIdentifier pbes2;

    /** Zlib compression */
    public static final AlgorithmIdentifier zlibCompression;

    /** CAST5 in CBC mode */
    public static final AlgorithmIdentifier cast5CBC;

    /** CAST5 MAC */
    public static final AlgorithmIdentifier cast5Mac;

    static private Hashtable<ObjectID, SecurityAlgorithm> algorithms = new Hashtable<>();

    /** Use these setting if the parameters are implicitly tagged */
    protected boolean _implicitlyTagged = false;

    protected ASN1 _algorithmIdentifier;
    protected ObjectID _oid;
    protected AlgorithmParameters _parameters;

    /** The parameters as an ASN1Object. This type is used
     * only when decoding. It is not translated to parameters
     * until requested.
     */
    protected ASN1Object _algorithmParams;

    /** Normally the parameters are present. But in some cases, they must be absent. */
    protected boolean _noParameters = false;

    /** Obfuscated message texts, decoded at class load time */
    private static String[] strings = {decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")), decodeString(toChars("")),
            decodeString(toChars("")), decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};


///////////////////////////////////////////////////////////////////////////
//
//// Class processing
//
///////////////////////////////////////////////////////////////////////////

    private static final Logger log = Logger.getLogger(decodeString(toChars("")));

    static {
        if (log.isDebugEnabled()) {
            log.debug(decodeString(toChars("")));
        }

        /** Use default parameters by default */
        SecurityProvider vendor = Crossworks.getInstance().getSecurityProvider();
        md2    = new AlgorithmIdentifier(ObjectID.md2, vendor.getDigestMD2());
        md4    = new AlgorithmIdentifier(ObjectID.md4, vendor.getDigestMD4());
        md5    = new AlgorithmIdentifier(ObjectID.md5, vendor.getDigestMD5());

        sha    = new AlgorithmIdentifier(ObjectID.sha, vendor.getDigestSHA1());
        sha1   = sha;
        sha256 = new AlgorithmIdentifier(ObjectID.sha256, vendor.getDigestSHA256());
        sha384 = new AlgorithmIdentifier(ObjectID.sha384, vendor.getDigestSHA384());
        sha512 = new AlgorithmIdentifier(ObjectID.sha512, vendor.getDigestSHA512());

        /** HMAC algorithms */
        hmacSha1   = new AlgorithmIdentifier(ObjectID.hmacSha1, vendor.getHmacSHA1());
        hmacSha256 = new AlgorithmIdentifier(ObjectID.hmacSha256, vendor.getHmacSHA256());
        hmacSha384 = new AlgorithmIdentifier(ObjectID.hmacSha384, vendor.getHmacSHA384());
        hmacSha512 = new AlgorithmIdentifier(ObjectID.hmacSha512, vendor.getHmacSHA512());

        /** Message authentication codes */
        passwordBasedMac = new AlgorithmIdentifier(ObjectID.passwordBasedMac, vendor.getPasswordBasedMac());
        cast5Mac         = new AlgorithmIdentifier(ObjectID.cast5Mac, vendor.getCast5Mac());

        oiwsec_dsaWithSHA1  = new AlgorithmIdentifier(ObjectID.oiwsec_dsaWithSHA1, vendor.getSignatureSHA1WithDSA());
        dsaWithSHA1 = new AlgorithmIdentifier(ObjectID.dsaWithSHA1, vendor.getSignatureSHA1WithDSA());
        md2WithRSAEncryption = new AlgorithmIdentifier(ObjectID.md2WithRSAEncryption, vendor.getSignatureMd2WithRSA());
        md4WithRSAEncryption = new AlgorithmIdentifier(ObjectID.md4WithRSAEncryption, vendor.getSignatureMd4WithRSA());
        md5WithRSAEncryption = new AlgorithmIdentifier(ObjectID.md5WithRSAEncryption, vendor.getSignatureMd5WithRSA());
        sha1WithRSAEncryption   = new AlgorithmIdentifier(ObjectID.sha1WithRSAEncryption, vendor.getSignatureSHA1WithRSA());
        sha256WithRSAEncryption  = new AlgorithmIdentifier(ObjectID.sha256WithRSAEncryption, vendor.getSignatureSHA256WithRSA());
        sha384WithRSAEncryption = new AlgorithmIdentifier(ObjectID.sha384WithRSAEncryption, vendor.getSignatureSHA384WithRSA());
        sha512WithRSAEncryption = new AlgorithmIdentifier(ObjectID.sha512WithRSAEncryption, vendor.getSignatureSHA512WithRSA());
        sha1WithRSASignature = new AlgorithmIdentifier(ObjectID.sha1WithRSASignature, vendor.getSignatureSHA1WithRSA());

        dsa = new AlgorithmIdentifier(ObjectID.dsa, vendor.getKeyExchangeDSA());
        oiwsec_dsa = new AlgorithmIdentifier(ObjectID.oiwsec_dsa, vendor.getKeyExchangeDSA());
        rsa = new AlgorithmIdentifier(ObjectID.rsa, vendor.getKeyExchangeRSA());
        rsaEncryption = new AlgorithmIdentifier(ObjectID.rsaEncryption, vendor.getCipherRSAEncrypt());

        cast5CBC = new AlgorithmIdentifier(ObjectID.cast5CBC, vendor.getCipherCast5CBC());
        des_CBC  = new AlgorithmIdentifier(ObjectID.des_CBC, vendor.getCipherDES_CBC());
        des_EDE3_CBC = new AlgorithmIdentifier(ObjectID.des_EDE3_CBC, vendor.getCipherDESedeCBC());
        rc2_CBC  = new AlgorithmIdentifier(ObjectID.rc2_CBC, vendor.getCipherRC2_CBC());
        rc4 = new AlgorithmIdentifier(ObjectID.rc4, vendor.getCipherRC4());

        aes128_CBC = new AlgorithmIdentifier(ObjectID.aes128_CBC, vendor.getCipherAES_CBC());
        aes192_CBC = new AlgorithmIdentifier(ObjectID.aes192_CBC, vendor.getCipherAES_CBC());
        aes256_CBC = new AlgorithmIdentifier(ObjectID.aes256_CBC, vendor.getCipherAES_CBC());

        pbeWithMD5AndDES_CBC = new AlgorithmIdentifier(ObjectID.pbeWithMD5AndDES_CBC, vendor.getCipherPBEWithMD5AndDES_CBC());
        pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmIdentifier(ObjectID.pbeWithSHAAnd3_KeyTripleDES_CBC, vendor.getCipherPBEWithSHAAndDESedeCBC());
        pbeWithSHAAnd128BitRC2_CBC = new AlgorithmIdentifier(ObjectID.pbeWithSHAAnd128BitRC2_CBC, vendor.getCipherPBEWithSHAAnd128BitRC2_CBC());
        pbeWithSHAAnd40BitRC2_CBC = new AlgorithmIdentifier(ObjectID.pbeWithSHAAnd40BitRC2_CBC, vendor.getCipherPBEWithSHAAnd40BitRC2_CBC());

        /** This is a key generator for PBES2 */
        pbkdf2WithHmacSha1 = new AlgorithmIdentifier(ObjectID.pbkdf2WithHmacSha1, vendor.getKeyGeneratorPBKDF2());
        pbes2 = new AlgorithmIdentifier(ObjectID.pbes2, vendor.getCipherPBES2());

        /** Compression is encoded without algorithm parameters. */
        zlibCompression = new AlgorithmIdentifier(ObjectID.zlibCompression, new SecurityAlgorithm(decodeString(toChars("")), null));
        zlibCompression.setNoAlgorithmParameters(true);

        if (log.isDebugEnabled()) {
           log.debug(decodeString(toChars("")));
        }
    }

    /**
     * Register or override an existing algorithm. The ObjectID
     * determines what type of algorithm is registered.
     *
     * @param oid The object ID identifying the algorithm
     * @param algorithm The SecurityAlgorithm object associated with this oid
     * @throws IllegalArgumentException if the algorithm is null
     */
    public static void register(ObjectID oid, SecurityAlgorithm algorithm) {
        if (algorithm == null) {
            throw new IllegalArgumentException(strings[6] + oid);
        }
        algorithms.put(oid, algorithm);
        if (log.isDebugEnabled()) {
            log.debug(strings[7] + oid.getID() + strings[5] + oid.getName());
        }
    }

     /**
     * Create an instance for a given name. The name must be
     * a string representation for the OID. If no instance
     * was registered for this name, null is returned.
     *
     * @param name the name of the algorithm. It must be a known alias or an OID string.
     * @return an AlgorithmIdentifier object or null
     */
    public static AlgorithmIdentifier getInstance(String name) {
        ObjectID oid = ObjectID.getNamed(name);
        if (oid == null) {
            log.warn(strings[18] + name + '"');
            return null;
        }

        SecurityAlgorithm algorithm = algorithms.get(oid);
        if (algorithm == null) {
            log.warn(strings[4] + oid);
            return null;
        }
        return new AlgorithmIdentifier(oid, algorithm);
    }

    /**
     * Create an instance for a given OID. If no instance
     * was registered for this OID, null is returned.
     *
     * @return an AlgorithmIdentifier object or null
     */
    public static AlgorithmIdentifier getInstance(ObjectID oid) {
        SecurityAlgorithm algorithm = algorithms.get(oid);
        if (algorithm == null) {
            log.warn(strings[4] + oid);
            return null;
        }
        return new AlgorithmIdentifier(oid, algorithm);
    }

    /**
     * Called by the static initializer to generate
     * instances of widely used algorithms.
     *
     * @param oid the algorithm object ID
     * @param algorithm the actual algorithm
     */
    AlgorithmIdentifier(ObjectID oid, SecurityAlgorithm algorithm) {
        this(oid);
        register(oid, algorithm);
        if (algorithm.getDefaultParameters() != null) {
            try {
                setAlgorithmParameters(algorithm.getDefaultParameters());
            }
            catch (InvalidParameterSpecException ex) {

                StringWriter sw = new StringWriter();
                Util.printSecurityProviders(new PrintWriter(sw));
                IllegalArgumentException n = new IllegalArgumentException(strings[10] + oid.getID() + strings[5] + oid.getName() + strings[11] + sw.toString());
                n.initCause(ex);
                throw n;
            }
        }
    }

///////////////////////////////////////////////////////////////////////////
//
//// Constructors
//
///////////////////////////////////////////////////////////////////////////


    /**
     * Default constructor, usually called by subclasses
     */
    public AlgorithmIdentifier() {}

    /**
     * Constructor
     *
     * @param oid the object id of the algorithm
     */
    public AlgorithmIdentifier(ObjectID oid) {
        this();
        _oid = oid;
    }

    /**
     * Constructor
     *
     * @param oid the object id of the algorithm
     * @param name the name of the algorithm
     */
    public AlgorithmIdentifier(String oid, String name) {
        this();
        _oid = new ObjectID(oid, name);
    }


    /**
     * Constructs an AlgorithmIdentifier from an ObjectID and its parameters.
     *
     * @param oid the object ID of the algorithm
     * @param params the algorithm parameters as an ASN1 object
     */
    public AlgorithmIdentifier(ObjectID oid, ASN1Object params) throws CodingException {
        this(oid);
        _algorithmParams = params;

        /**
         * Convert the paramters into JCE parameter specifications
         * because the security system doesn't know how to encode
         * these things
         */
        if (_algorithmParams != null) {
            decodeParameter();
        }
    }

    /**
     * Constructs an AlgorithmIdentifier using the specified algorithm parameter spec.
     *
     * @param oid the JCE/JCA algorithm object id
     * @param params an algorithm parameter spec
     */
    public AlgorithmIdentifier(ObjectID oid, AlgorithmParameterSpec params) throws InvalidParameterSpecException {
        this(oid);
        setAlgorithmParameters(params);
    }

    /**
     * Constructs an AlgorithmIdentifier from an AlgorithmParameters object.
     *
     * @param params an AlgorithmParameters object
     */
    public AlgorithmIdentifier(ObjectID oid, AlgorithmParameters params) {
        this(oid);
        _parameters = params;
    }

    /**
     * Constructor, calls decode()
     *
     * @param input the ASN1Object representing the AlgorithmIdentifier
     * @see #decode(ASN1Object)
     */
    public AlgorithmIdentifier(ASN1Object input) throws CodingException  {
        this();
        decode(input);
    }


    /**
     * Constructor, calls decode()
     *
     * @param input the ASN1Object representing the AlgorithmIdentifier
     * @see #decode(ASN1Object)
     */
    public AlgorithmIdentifier(ASN1Object input, boolean implicitlyTagged) throws CodingException  {
        this();
        _implicitlyTagged = implicitlyTagged;
        decode(input);
    }


    /**
     * Decode an ASN1Object into an algorithm identifier.
     *
     * @param input an ASN1Object
     * @throws CodingException  if an exception occurs during parsing
     */
    public void decode(ASN1Object input) throws CodingException {
        /**
         * Use generic ASN1 class to make this decoding
         * easier
         */
        _algorithmIdentifier = new ASN1(input);
        _oid = (ObjectID)_algorithmIdentifier.getComponentAt(0);
        _parameters = null;
        _algorithmParams = null;

        /** No algorithm parameters present */
        if (_algorithmIdentifier.countComponents() == 1) {
            return;
        }

        /** Algorithm parameters present. Convert them back to a JCE parameter spec */
        _algorithmParams = _algorithmIdentifier.getComponentAt(1);
        /** A NULL parameters is the same as no parameters.*/
        if (_algorithmParams.isA(ASN.NULL)) {
            _algorithmParams = null;
        }
        else {
            decodeParameter();
        }
    }

    /**
     * Called from decode if parameters are available. The default
     * implementation is to create a JCE parameters object for this
     * parameters. Override if you want to define your own
     * parameters object.
     *
     * @throws CodingException if an error occurs during encoding
     */
    protected void decodeParameter() throws CodingException  {
        try {
            _parameters = getSecurityAlgorithm().getParameters();
            byte[] input = DerCoder.encode(_algorithmParams);
            _parameters.init(input);
        }
        catch (IOException ex) {
            throw new CodingException(strings[1] + ex.getMessage());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new CodingException(strings[3] + ex.getMessage());
        }
        catch (NoSuchProviderException ex) {
            throw new CodingException(strings[2] + ex.getMessage());
        }
    }


///////////////////////////////////////////////////////////////////////////
//
//// Operational methods
//
///////////////////////////////////////////////////////////////////////////


    /**
     * Encode this object as an ASN1Object
     */
    public ASN1Object toASN1Object() throws CodingException {

        try {
            SEQUENCE encoding = new SEQUENCE(_implicitlyTagged);

            encoding.addComponent(_oid);

            /**
             * Some algorithms, such as compression types,
             * are encoded without algorithm parameters.
             */
            if (_noParameters) {
                return encoding;
            }

            /**
             * Convert the parameters to a byte array and
             * parse it as an ASN1 object so we can use it
             */
            if (_parameters != null) {
                _algorithmParams = new ASN1(_parameters.getEncoded()).toASN1Object();
            }

            /**
             * If there is no parameters, then use this magic
             * DER encoded ASN1 NULL value.
             */
            if (_algorithmParams != null) {
                encoding.addComponent(_algorithmParams);
            }
            else {
                encoding.addComponent(new NULL());
            }

            return encoding;
        }
        catch (IOException ex) {
            throw new CodingException(strings[17] + ex.getMessage());
        }
    }

    /**
     * Returns the object ID of the algorithm we are
     * using.
     *
     * @return the object ID of the algorithm
     */
    public ObjectID getAlgorithm() {
        return _oid;
    }

    /**
     * Return the algorithm parameter spec appropriate for this algorithm
     * by converting from an ASN1Object to a JCE parameter spec.
     *
     * @return the algorithm parameters spec
     * @throws InvalidParameterSpecException if the parameters are corrupted and cannot be parsed
     */
    public AlgorithmParameterSpec getAlgorithmParameterSpec() throws InvalidParameterSpecException {
        SecurityAlgorithm secAlg = getSecurityAlgorithm();
        try {
            Class parametersSpecClass = secAlg.getParameterSpecClass();
            if (_algorithmParams != null) {
                AlgorithmParameters jceParams = secAlg.getParameters();
                jceParams.init(DerCoder.encode(_algorithmParams));
                return jceParams.getParameterSpec(parametersSpecClass);
            }
            else if (_parameters != null) {
                return _parameters.getParameterSpec(parametersSpecClass);
            }
            else {
                return null;
            }
        }
        catch (IOException ex) {
            throw new InvalidParameterSpecException(strings[12] + ex.getMessage());
        }
        catch (ClassNotFoundException ex) {
            throw new InvalidParameterSpecException(strings[24] + secAlg.getParameterSpecClassName());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new InvalidParameterSpecException(strings[23] + ex.getMessage());
        }
        catch (NoSuchProviderException ex) {
            throw new InvalidParameterSpecException(strings[13] + ex.getMessage());
        }
    }


    /**
     * Return the algorithm parameters object appropriate for this object ID.
     *
     * @return the algorithm parameters
     */
    public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException, CodingException {
        try {
            if (_algorithmParams == null && _parameters == null) {
                throw new NoSuchAlgorithmException(strings[14]);
            }
            if (_parameters != null) {
                return _parameters;
            }
            AlgorithmParameters parameters = getSecurityAlgorithm().getParameters();
            parameters.init(DerCoder.encode(_algorithmParams));
            return parameters;
        }
        catch (IOException ex) {
            throw new CodingException(strings[12] + ex.getMessage());
        }
        catch (NoSuchProviderException ex) {
            throw new NoSuchAlgorithmException(strings[13] + ex.getMessage());
        }
    }

    /**
     * Return an instance of Cipher for this algorithm.
     *
     * @return the cipher
     */
    public Cipher getCipher() throws NoSuchAlgorithmException {
        return getSecurityAlgorithm().getCipher();
    }

    /**
     * Return an instance of MessageDigest for this algorithm.
     *
     * @return the message digest
     */
    public MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        return getSecurityAlgorithm().getMessageDigest();
    }

    /**
     * Return an instance of Signature for this algorithm.
     *
     * @return the signature
     */
    public Signature getSignature() throws NoSuchAlgorithmException {
        return getSecurityAlgorithm().getSignature();
    }

    /**
     * Return an instance of Mac for this algorithm.
     *
     * @return the mac
     */
    public Mac getMac() throws NoSuchAlgorithmException {
        return getSecurityAlgorithm().getMac();
    }

    /**
     * Return the name for this algorithm. It is based on the ObjectID.
     *
     * @return the algorithm name
     */
    public String getName() {
        return _oid.getName();
    }

    /**
     * Get the parameters for the algorithm.
     * The parameters are returned as an ASN1Object.
     *
     * @return the parameters as an ASN1Object or null if no parameters
     */
    public ASN1Object getParameter() {
        return _algorithmParams;
    }

    /**
     * Get the algorithm parameters.
     *
     * @return the JCE algorithm parameters or null if no parameters
     */
    public AlgorithmParameters getParameters() {
        return _parameters;
    }


    /**
     * Return the security algorithm for this identifier.
     *
     * @return the security algoritm
     * @throws IllegalArgumentException if we cannot find a security algorithm
     */
    public SecurityAlgorithm getSecurityAlgorithm() {
        SecurityAlgorithm secAlg = algorithms.get(_oid);
        if (secAlg == null) {
            throw new IllegalArgumentException(strings[0] + _oid);
        }
        return secAlg;
    }

    /**
     * Return the transformation for this algorithm. It
     * is based on the cipher transformation strings
     * specified in the JCA/JCE.
     *
     * @return the transformation string
     */
    public String getTransformation() {
        return getSecurityAlgorithm().getTransformation();
    }

    /**
     * Return the transformation algorithm for this algorithm. It
     * is based on cipher transformation strings
     * specified in the JCA/JCE. It strips off any padding and
     * modes.
     *
     * @return the transformation string
     */
    public String getTransformationAlgorithm() {
        String algorithm = getSecurityAlgorithm().getTransformation();
        int offset = algorithm.indexOf('/');
        return (offset == -1 ? algorithm: algorithm.substring(0, offset));
    }

    /**
     * Set the algorithm parameters for this instance.
     *
     * @param parameters the algorithm parameters
     */
    public void setAlgorithmParameters(AlgorithmParameters parameters) {
        _parameters = parameters;
    }

    /**
     * Set the algorithm parameters for this instance.
     *
     * @param spec the algorithm parameter spec
     */
    public void setAlgorithmParameters(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
        try {
            _parameters = getSecurityAlgorithm().getParameters();
            _parameters.init( spec );
        }
        catch (NoSuchAlgorithmException ex) {
            throw new InvalidParameterSpecException(strings[8] + spec.getClass().getName());
        }
        catch (NoSuchProviderException ex) {
            throw new InvalidParameterSpecException(strings[9] + spec.getClass().getName());
        }
    }

    /**
     * Set the parameters for the algorithm.
     *
     * @param params the algorithm parameter value as an ASN1Object
     */
    public void setParameter(ASN1Object params) {
        _parameters = null;
        _algorithmParams = params;
    }

    /**
     * Specify that this algorithm does not require algorithm parameters.
     * By default, an algorithm identifier contains algorithm parameters.
     * But some OIDs, such as compression types, do not have parameters.
     *
     * @param flag true if no parameters are expected, false if parameters are normally used
     */
    public void setNoAlgorithmParameters(boolean flag) {
        _noParameters = flag;
    }

    public Cipher createCipher() throws GeneralSecurityException {
        if (log.isDebugEnabled()) {
            log.debug(strings[21] + _oid.getID() + strings[19] + getTransformation());
        }
        Cipher cipher = getCipher();
        if (log.isDebugEnabled()) {
            log.debug(strings[20] + getTransformation() + strings[22] + cipher.getProvider().getName());
        }
        return cipher;
    }


///////////////////////////////////////////////////////////////////////////
//
//// Object methods
//
///////////////////////////////////////////////////////////////////////////

    /**
     * Returns a clone of this object. The clone has appropriate
     * algorithm parameters and an object identifer.
     *
     * @return a clone of this object
     */
    @Override
    public Object clone() {
        AlgorithmIdentifier id = new AlgorithmIdentifier();
        id._oid = _oid;
        id._algorithmParams = _algorithmParams;
        id._parameters = _parameters;
        id._implicitlyTagged = _implicitlyTagged;
        id._noParameters = _noParameters;
        return id;
    }

    /**
     * Returns true if the object passed in refers to the same
     * object ID as the current object.
     *
     * @param o the algorithm identifier to be compared with this one
     * @return true if the have the same object ID
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof AlgorithmIdentifier && _oid.equals(((AlgorithmIdentifier)o)._oid));
    }

    @Override
    public int hashCode() {
        return (_oid.hashCode());
    }


///////////////////////////////////////////////////////////////////////////
//
//// Static utlity methods
//
///////////////////////////////////////////////////////////////////////////

    /**
     * Given an algorithm identifier for a signature algorithm, return the
     * algorithm identifier of the key used to create that signature.
     *
     * @param signatureId the object identifier of the signing algorithm
     * @return the object identifier of the private key
     * @throws IllegalArgumentException if the algorithm identifier is not recognized
     */
    public static AlgorithmIdentifier getKeyAlgorithmFrom(AlgorithmIdentifier signatureId) {
        if (sha1WithRSAEncryption.equals(signatureId) ||
            sha256WithRSAEncryption.equals(signatureId) ||
            sha384WithRSAEncryption.equals(signatureId) ||
            sha512WithRSAEncryption.equals(signatureId) ||
            md5WithRSAEncryption.equals(signatureId)) {
            return (AlgorithmIdentifier)rsaEncryption.clone();
        }
        else if (dsaWithSHA1.equals(signatureId)) {
            return (AlgorithmIdentifier)dsa.clone();
        }
        throw new IllegalArgumentException(strings[15] + signatureId);
    }

    /**
     * Given an algorithm identifier for a signature algorithm, return the
     * algorithm identifier of the algorithm used to digest that
     * requires signing.
     *
     * @param signatureId the object identifier of the signing algorithm
     * @return the object identifier of the digest algorithm
     * @throws IllegalArgumentException if the algorithm identifier is not recognized
     */
    public static AlgorithmIdentifier getDigestAlgorithmFrom(AlgorithmIdentifier signatureId) {
        if(sha1WithRSAEncryption.equals(signatureId) ||
        	dsaWithSHA1.equals(signatureId)) {
        	return (AlgorithmIdentifier)sha1.clone();
        }
        else if (sha256WithRSAEncryption.equals(signatureId)) {
            return (AlgorithmIdentifier)sha256.clone();
        }
        else if (sha384WithRSAEncryption.equals(signatureId)) {
            return (AlgorithmIdentifier)sha384.clone();
        }
        else if (sha512WithRSAEncryption.equals(signatureId)) {
            return (AlgorithmIdentifier)sha512.clone();
        }
        else if (md5WithRSAEncryption.equals(signatureId)) {
            return (AlgorithmIdentifier)md5.clone();
        }
        throw new IllegalArgumentException(strings[15] + signatureId);
    }

    /**
     * Given an algorithm identifier, test if it is a regular (not OIW) RSA algorithm
     *
     * @param id the algorithm to check
     * @return true if it is an RSA algorithm
     */
    public static boolean isRSA(AlgorithmIdentifier id) {
        return rsaEncryption.equals(id) ||  rsa.equals(id);
    }

    /**
     * Return a string representation of the algorithm identifier
     *
     * @return the object ID name for the algorithm
     */
    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Return a string representation of the algorithm identifier
     *
     * @return the object ID name for the algorithm
     */
    public String toString(boolean verbose) {
        StringBuffer s = new StringBuffer();
        s.append(_oid.getName());
        if (verbose && _parameters != null) {
            s.append(strings[16]).append(_parameters.toString());
        }
        return s.toString();
    }

    /** First step of decoding an obfuscated string constant. */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    /** Second step of decoding an obfuscated string constant: XOR with a repeating key. */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
