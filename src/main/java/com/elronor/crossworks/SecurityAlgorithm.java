package com.elronor.crossworks;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.apache.log4j.Logger;

/**
 * The SecurityAlgorithm class is used to store information about a cryptographic 
 * algorithm.
 */
public class SecurityAlgorithm {
    String transformation;
    String provider;
    String parametersName;
    String parametersProvider;
    String parameterSpecClassName;
    AlgorithmParameterSpec defaultParameters;
    String reserved;

    private static final Logger log = Logger.getLogger( decodeString(toXorChars("")));


    /** The SecurityAlgorithm constructor accepts parameters used to create an 
     * AlgorithmParameterSpec.
     *
     * @param transformation The name of the transformation, e.g., DES/CBC/PKCS5Padding
     * @param provider The name of the provider. If null, the default is used.
     * @param parametersName The name of the algorithm parameters.
     * @param parametersProvider The name of the AlgorithmParameters provider. If null, the
     * default is used.
     * @param parameterSpecClassName The name of the class implementing the
     * java.security.spec.AlgorithmParameterSpec interface.
     */
    public SecurityAlgorithm(String transformation, String provider, String parametersName, String parametersProvider, String parameterSpecClassName) {
        this.transformation = transformation;
        this.provider = provider;
        this.parametersName = parametersName;
        this.parametersProvider = parametersProvider;
        this.parameterSpecClassName = parameterSpecClassName;
    }

    /** The SecurityAlgorithm constructor accepts parameters used to create an 
     * AlgorithmParameterSpec together with default parameters.
     *
     * @param transformation The name of the transformation, e.g., DES/CBC/PKCS5Padding
     * @param provider The name of the provider. If null, the default is used.
     * @param parametersName The name of the algorithm parameters.
     * @param parametersProvider The name of the AlgorithmParameters provider. If null, the
     * default is used.
     * @param parameterSpecClassName The name of the class implementing the
     * java.security.spec.AlgorithmParameterSpec interface.
     * @param defaultParameters An optional instance of an AlgorithmParameterSpec.
     */
    public SecurityAlgorithm(String transformation, String provider, String parametersName, String parametersProvider, String parameterSpecClassName, AlgorithmParameterSpec defaultParameters) {
        this.transformation = transformation;
        this.provider = provider;
        this.parametersName = parametersName;
        this.parametersProvider = parametersProvider;
        this.parameterSpecClassName = parameterSpecClassName;
        this.defaultParameters = defaultParameters;
    }

    /**
     * The SecurityAlgorithm constructor accepts a transformation and a provider.
     *
     * @param transformation The name of the transformation, e.g., DES/CBC/PKCS5Padding
     * @param provider The name of the provider. If null, the default is used.
     */
    public SecurityAlgorithm(String transformation, String provider) {
        this.transformation = transformation;
        this.provider = provider;
    }

    /** The name of the algorithm derived from the transformation.<br> <p/> <b>Note:</b>
     * "DES/CBC/PKCS5Padding" --> "DES"
     */
    public String getAlgorithm() {
        String transformation = getTransformation();
        int indexOf = transformation.indexOf('/');
        String name = transformation;

        if (indexOf != -1) 
            name = transformation.substring(0, indexOf);
        
        return name;
    }

    /** The name of the transformation, e.g., DES/CBC/PKCS5Padding. */
    public String getTransformation() {
        return transformation;
    }

    /** The name of the provider. If null, the default is used. */
    public String getProvider() {
        return provider;
    }

    /** The name of the AlgorithmParameters provider. If null, the default is used. */
    public String getParametersProvider() {
        return parametersProvider;
    }

    /** The name of the algorithm parameters. */
    public String getParametersName() {
        return parametersName;
    }

    /**
     * Get an instance of the AlgorithmParameters for this transformation, or null
     * if no parameters name is set.
     *
     * @see java.security.AlgorithmParameters
     */
    public AlgorithmParameters getParameters() throws NoSuchProviderException, NoSuchAlgorithmException {
        if (parametersName == null) return null;

        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[25] + AlgorithmParameters.class.getClassLoader() );

            log.debug( encodedStrings[28]
                    + this.parametersName 
                    + providerSuffix(this.parametersProvider) );
        }

        try {
            AlgorithmParameters parameters =  (parametersProvider == null)
                    ? AlgorithmParameters.getInstance(parametersName)
                    : AlgorithmParameters.getInstance(parametersName, parametersProvider);
                      
            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[26] + this.parametersName
                        + encodedStrings[6] 
                        + parameters.getClass().getName() 
                        + encodedStrings[3] 
                        + parameters.getProvider().getName()
                        + encodedStrings[2] 
                        + parameters.getClass().getClassLoader() );
            }

            return parameters;
        } 
        catch (NoSuchProviderException e) {
            log.error( encodedStrings[27] 
                    + parametersName + providerSuffix(provider), e);
            throw e;
        } 
        catch (NoSuchAlgorithmException e) {
            log.error( encodedStrings[27] 
                    + parametersName + providerSuffix(provider), e);
            throw e;
        }
    }

    /** The name of the AlgorithmParameterSpec subclass. */
    public String getParameterSpecClassName() {
        return parameterSpecClassName;
    }

    /** The class of the AlgorithmParameterSpec subclass, or null if no class name is set. */
    public Class getParameterSpecClass() throws ClassNotFoundException {
        return (parameterSpecClassName == null)
                ? null
                : Class.forName(parameterSpecClassName);
    }

    /** Default AlgorithmParameterSpec for this algorithm and provider. */
    public AlgorithmParameterSpec getDefaultParameters() {
        return defaultParameters;
    }

    /**
     * Get an instance of a KeyFactory for the algorithm, from the provider if one is set.
     *
     * @throws NoSuchAlgorithmException
     * @see java.security.KeyFactory
     */
    public KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
        String algorithm = getAlgorithm();

        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[13] + KeyFactory.class.getClassLoader() );
            log.debug( encodedStrings[12] 
                    + algorithm + providerSuffix(this.provider) );
        }
        try {
            KeyFactory factory = (provider == null) ?
                    KeyFactory.getInstance(algorithm) :
                    KeyFactory.getInstance(algorithm, provider);
                      
                      
            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[14] + algorithm
                        + encodedStrings[6] 
                        + factory.getClass().getName()
                        + encodedStrings[3] 
                        + factory.getProvider().getName()
                        + encodedStrings[2] 
                        + factory.getClass().getClassLoader() );
            }

            return factory;
        } catch (Exception e) {
            String message = encodedStrings[15]
                    + algorithm + providerSuffix(provider);

            log.error(message, e);
            throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(message).initCause(e);
        }
    }

    /**
     * Get an instance of a Cipher for the transformation, from the provider if one is set.
     *
     * @throws NoSuchAlgorithmException
     * @see javax.crypto.Cipher
     */
    public Cipher getCipher() throws NoSuchAlgorithmException {
        String transformation = getTransformation();

        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[19] + Cipher.class.getClassLoader() );

            log.debug( encodedStrings[16] 
                    + transformation + providerSuffix(this.provider) );
        }

        try {

            Cipher cipher = (provider == null) ?
                    Cipher.getInstance(transformation) :
                    Cipher.getInstance(transformation, provider);

            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[18] + transformation
                        + encodedStrings[6] 
                        + cipher.getClass().getName()
                        + encodedStrings[3] 
                        + cipher.getProvider().getName()
                        + encodedStrings[2]
                        + cipher.getClass().getClassLoader() );
            }

            return cipher;
        } 
        catch (Exception e) {
            String message = encodedStrings[17]
                    + transformation + providerSuffix(provider);

            log.error(message, e);
            Crossworks.testProvider(provider);
            Crossworks.testProvider(encodedStrings[20]);
            throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(message).initCause(e);
        }
    }

    /**
     * Get an instance of a MessageDigest for the transformation, from the provider if one is set.
     *
     * @throws NoSuchAlgorithmException
     * @see java.security.MessageDigest
     */
    public MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        String transformation = getTransformation();

        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[30] + MessageDigest.class.getClassLoader() );

            log.debug( encodedStrings[32] 
                    + transformation + providerSuffix(this.provider) );
        }
        try {
            MessageDigest digest = (provider == null) ?
                    MessageDigest.getInstance(transformation) :
                    MessageDigest.getInstance(transformation, provider);

            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[31] + transformation 
                        + encodedStrings[6] 
                        + digest.getClass().getName()
                        + encodedStrings[3] 
                        + digest.getProvider().getName()
                        + encodedStrings[2] 
                        + digest.getClass().getClassLoader() );
            }

            return digest;
        } 
        catch (Exception e) {
            String message = encodedStrings[29]
                    + transformation + providerSuffix(provider);

            log.error(message, e);
            throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(message).initCause(e);
        }
    }


    /**
     * Get an instance of a Signature for the transformation, from the provider if one is set.
     *
     * @throws NoSuchAlgorithmException
     * @see java.security.Signature
     */
    public Signature getSignature() throws NoSuchAlgorithmException {
        String transformation = getTransformation();

        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[10] + Signature.class.getClassLoader() );
            log.debug( encodedStrings[8] 
                    + transformation + providerSuffix(this.provider) );
        }

        try {
            Signature signature = (provider == null) ?
                    Signature.getInstance(transformation) :
                    Signature.getInstance(transformation, provider);

            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[11] + transformation 
                        + encodedStrings[6] 
                        + signature.getClass().getName()
                        + encodedStrings[3] 
                        + signature.getProvider().getName()
                        + encodedStrings[2] 
                        + signature.getClass().getClassLoader() );
            }

            return signature;
        } 
        catch (Exception e) {
            String message = encodedStrings[9] 
                    + transformation + providerSuffix(provider);

            log.error(message, e);
            throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(message).initCause(e);
        }
    }
    /**
     * Get an instance of a Mac for the transformation, from the provider if one is set.
     *
     * @throws NoSuchAlgorithmException
     * @see javax.crypto.Mac
     */
    public Mac getMac() throws NoSuchAlgorithmException {
        String transformation = getTransformation();
        if (log.isDebugEnabled()) {
            log.debug( encodedStrings[1] + Mac.class.getClassLoader() );
            log.debug( encodedStrings[4]
                    + transformation + providerSuffix(this.provider) );
        }

        try {
            Mac mac = (provider == null) ? Mac.getInstance(transformation) : Mac.getInstance(transformation, provider);

            if (log.isDebugEnabled()) {
                log.debug( encodedStrings[0] + transformation
                        + encodedStrings[6]
                        + mac.getClass().getName()
                        + encodedStrings[3]
                        + mac.getProvider().getName()
                        + encodedStrings[2]
                        + mac.getClass().getClassLoader() );
            }

            return mac;
        } 
        catch (Exception e) {
            String message = encodedStrings[5] 
                    + transformation + providerSuffix(provider);

            log.error(message, e);
            throw (NoSuchAlgorithmException) new NoSuchAlgorithmException(message).initCause(e);
        }

    }

    /** String representation of this object. */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getTransformation());

        if (getProvider() != null) 
            buffer.append(encodedStrings[24]).append(getProvider());
        

        if (getParametersName() != null) 
            buffer.append(encodedStrings[22]).append(getParametersName());
        

        if (getParametersProvider() != null) 
            buffer.append(encodedStrings[23]).append(getParametersProvider());
        

        if (getParameterSpecClassName() != null) 
            buffer.append(encodedStrings[21]).append(getParameterSpecClassName());
        

        return buffer.toString();
    }

    private String providerSuffix(String providerName) {
        return (providerName == null) ? "" : encodedStrings[7] + providerName;
    }

    // XOR-encoded string literals, decoded once when the class is loaded
    private static char[] toXorChars(String str) {
      char[] array = str.toCharArray();
      if (array.length == 1) array[0] ^= 108;
      return array;
    }

    private static String decodeString(char[] array) {
      int max = array.length;
      for (int i=0; i<max; i++) {
        int xor = 108;
        switch (i%5) { 
          case 0: { xor=15; break; }
          case 1: { xor=112; break;}
          case 2: { xor=2; break;}
          case 3: { xor=56; break;}
        }
        array[i] ^= (char)xor;
      }
      return new String(array).intern();
    }

    private static String[] encodedStrings = new String[] {
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars(""))
    };

}
