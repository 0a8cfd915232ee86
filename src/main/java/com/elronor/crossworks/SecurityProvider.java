package com.elronor.crossworks;

import com.elronor.crossworks.certmgmt.JDBCCertificateStore;
import com.elronor.crossworks.jce.Cast5MACParameterSpec;
import com.elronor.crossworks.provider.PBMParameterSpec;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateFactory;

import org.apache.log4j.Logger;

public class SecurityProvider {
     protected static final String providerIAIK = decodeString(stringToChars(""));
     protected static final String providerCrossworks = decodeString(stringToChars(""));
     protected static final String providerCrossworksJCE = decodeString(stringToChars(""));
     protected static final String noProvider = null;
    private CryptoCapabilities cachedCapabilities;
    protected SecurityAlgorithm cipherAES_CBC;
    protected SecurityAlgorithm cipherCast5CBC;
    protected SecurityAlgorithm cipherDES_CBC;
    protected SecurityAlgorithm cipherDES_ECB;
    protected SecurityAlgorithm cipherDESedeCBC;
    protected SecurityAlgorithm cipherPBEWithHmacSHA1AndDESede;
    protected SecurityAlgorithm cipherPBEWithMD5AndDES_CBC;
    protected SecurityAlgorithm cipherPBEWithSHAAnd128BitRC2_CBC;
    protected SecurityAlgorithm cipherPBEWithSHAAndDESedeCBC;
    protected SecurityAlgorithm cipherPBEWithSHAAnd40BitRC2_CBC;
    protected SecurityAlgorithm cipherRawDSASign;
    protected SecurityAlgorithm cipherRawRSASign;
    protected SecurityAlgorithm cipherRC2_CBC;
    protected SecurityAlgorithm cipherRC4;
    protected SecurityAlgorithm cipherRSADecrypt;
    protected SecurityAlgorithm cipherRSAEncrypt;
    protected SecurityAlgorithm cipherRSASign;
    protected SecurityAlgorithm cipherRSAVerify;
    protected SecurityAlgorithm cipherPBES2;
    protected SecurityAlgorithm keyGeneratorPBKDF2;
    protected SecurityAlgorithm digestMD2;
    protected SecurityAlgorithm digestMD4;
    protected SecurityAlgorithm digestMD5;
    protected SecurityAlgorithm digestSHA1;
    protected SecurityAlgorithm digestSHA256;
    protected SecurityAlgorithm digestSHA384;
    protected SecurityAlgorithm digestSHA512;
    protected SecurityAlgorithm cast5Mac;
    protected SecurityAlgorithm hmacSHA1;
    protected SecurityAlgorithm hmacSHA256;
    protected SecurityAlgorithm hmacSHA384;
    protected SecurityAlgorithm hmacSHA512;
    protected SecurityAlgorithm hmacMD5;
    protected SecurityAlgorithm passwordBasedMac;
    protected SecurityAlgorithm keyExchangeDSA;
    protected SecurityAlgorithm keyExchangeRSA;
    protected SecurityAlgorithm signatureSHA1WithDSA;
    protected SecurityAlgorithm signatureMd2WithRSA;
    protected SecurityAlgorithm signatureMd4WithRSA;
    protected SecurityAlgorithm signatureMd5WithRSA;
    protected SecurityAlgorithm signatureSHA1WithRSA;
    protected SecurityAlgorithm signatureSHA256WithRSA;
    protected SecurityAlgorithm signatureSHA384WithRSA;
    protected SecurityAlgorithm signatureSHA512WithRSA;
    protected SecurityAlgorithm signatureRawRSA;
    protected SecurityAlgorithm signatureRawDSA;
    protected SecurityAlgorithm x509CertificateFactory;
    protected SecurityAlgorithm x509CertStore;
    protected SecurityAlgorithm x509CertPathBuilder;
    protected SecurityAlgorithm x509CertPathValidator;
    protected SecurityAlgorithm pkcs12Keystore;
    private static String[] strings = new String[91];

    protected void createDefaults() {
        cipherAES_CBC = new SecurityAlgorithm(strings[60], providerIAIK, strings[43], providerIAIK, strings[64]);
        cipherCast5CBC = new SecurityAlgorithm(strings[41], providerCrossworksJCE, strings[48], providerCrossworks, strings[15]);
        cipherDES_CBC = new SecurityAlgorithm(strings[33], providerIAIK, strings[43], providerIAIK, strings[64]);
        cipherDES_ECB = new SecurityAlgorithm(strings[46], providerIAIK);
        cipherDESedeCBC = new SecurityAlgorithm(strings[37], providerIAIK, strings[43], providerIAIK, strings[64]);
        cipherPBEWithMD5AndDES_CBC = new SecurityAlgorithm(strings[29], providerIAIK, strings[66], providerIAIK, strings[55]);
        cipherPBEWithSHAAnd128BitRC2_CBC = new SecurityAlgorithm(strings[56], providerCrossworksJCE, strings[66], providerCrossworks, strings[55]);
        cipherPBEWithSHAAndDESedeCBC = new SecurityAlgorithm(strings[27], providerCrossworksJCE, strings[66], providerCrossworks, strings[55]);
        cipherPBEWithSHAAnd40BitRC2_CBC = new SecurityAlgorithm(strings[17], providerCrossworksJCE, strings[66], providerCrossworks, strings[55]);
        cipherPBEWithHmacSHA1AndDESede = new SecurityAlgorithm(strings[12], providerIAIK, strings[66], providerIAIK, strings[55]);
        cipherRawDSASign = new SecurityAlgorithm(strings[21], providerIAIK);
        cipherRawRSASign = new SecurityAlgorithm(strings[32], providerIAIK);
        cipherRC2_CBC = new SecurityAlgorithm(strings[58], providerCrossworksJCE, strings[51], providerCrossworks, strings[28]);
        cipherRC4 = new SecurityAlgorithm(strings[22], providerCrossworksJCE);
        cipherRSADecrypt = new SecurityAlgorithm(strings[26], providerIAIK);
        cipherRSAEncrypt = new SecurityAlgorithm(strings[53], providerIAIK);
        cipherRSASign = new SecurityAlgorithm(strings[54], providerIAIK);
        cipherRSAVerify = new SecurityAlgorithm(strings[54], providerIAIK);
        cipherPBES2 = new SecurityAlgorithm(strings[68], null, strings[68], providerCrossworks, strings[24]);
        keyGeneratorPBKDF2 = new SecurityAlgorithm(strings[57], providerIAIK, strings[66], providerIAIK, strings[55]);
        digestMD2 = new SecurityAlgorithm(strings[14], providerIAIK);
        digestMD4 = new SecurityAlgorithm(strings[18], providerIAIK);
        digestMD5 = new SecurityAlgorithm(strings[23], providerIAIK);
        digestSHA1 = new SecurityAlgorithm(strings[13], providerIAIK);
        digestSHA256 = new SecurityAlgorithm(strings[35], providerIAIK);
        digestSHA384 = new SecurityAlgorithm(strings[49], providerIAIK);
        digestSHA512 = new SecurityAlgorithm(strings[70], providerIAIK);
        cast5Mac = new SecurityAlgorithm(strings[38], providerCrossworksJCE, strings[38], providerCrossworksJCE, strings[62], new Cast5MACParameterSpec(8, 10));
        hmacSHA1 = new SecurityAlgorithm(strings[59], providerIAIK);
        hmacSHA256 = new SecurityAlgorithm(strings[20], providerIAIK);
        hmacSHA384 = new SecurityAlgorithm(strings[65], providerIAIK);
        hmacSHA512 = new SecurityAlgorithm(strings[40], providerIAIK);
        hmacMD5 = new SecurityAlgorithm(strings[63], providerIAIK);
        passwordBasedMac = new SecurityAlgorithm(strings[44], providerCrossworks, strings[44], providerCrossworks, strings[19], new PBMParameterSpec());
        keyExchangeDSA = new SecurityAlgorithm(strings[67], providerIAIK, strings[67], providerIAIK, strings[39]);
        keyExchangeRSA = new SecurityAlgorithm(strings[34], providerIAIK);
        signatureMd2WithRSA = new SecurityAlgorithm(strings[16], providerIAIK);
        signatureMd4WithRSA = new SecurityAlgorithm(strings[45], providerIAIK);
        signatureMd5WithRSA = new SecurityAlgorithm(strings[31], providerIAIK);
        signatureSHA1WithDSA = new SecurityAlgorithm(strings[47], providerIAIK);
        signatureSHA1WithRSA = new SecurityAlgorithm(strings[69], providerIAIK);
        signatureSHA256WithRSA = new SecurityAlgorithm(strings[61], providerIAIK);
        signatureSHA384WithRSA = new SecurityAlgorithm(strings[36], providerIAIK);
        signatureSHA512WithRSA = new SecurityAlgorithm(strings[50], providerIAIK);
        signatureRawRSA = new SecurityAlgorithm(strings[30], providerCrossworks);
        signatureRawDSA = new SecurityAlgorithm(strings[21], providerIAIK);
        x509CertificateFactory = new SecurityAlgorithm(strings[25], providerCrossworks);
        x509CertPathBuilder = new SecurityAlgorithm(strings[25], providerCrossworks);
        x509CertPathValidator = new SecurityAlgorithm(strings[25], providerCrossworks);
        x509CertStore = new SecurityAlgorithm(strings[52], providerCrossworks, null, null, null, new JDBCCertificateStore.DummyCertStoreParameters());
        pkcs12Keystore = new SecurityAlgorithm(strings[42], providerCrossworks);
    }

    public SecurityProvider() {
        this.createDefaults();
    }

    public SecurityAlgorithm getKeyExchangeDSA() {
        return this.keyExchangeDSA;
    }

    public SecurityAlgorithm getKeyExchangeRSA() {
        return this.keyExchangeRSA;
    }

    public SecurityAlgorithm getDigestMD2() {
        return this.digestMD2;
    }

    public SecurityAlgorithm getDigestMD4() {
        return this.digestMD4;
    }

    public SecurityAlgorithm getDigestMD5() {
        return this.digestMD5;
    }

    public SecurityAlgorithm getDigestSHA1() {
        return this.digestSHA1;
    }

    public SecurityAlgorithm getDigestSHA256() {
        return this.digestSHA256;
    }

    public SecurityAlgorithm getDigestSHA384() {
        return this.digestSHA384;
    }

    public SecurityAlgorithm getDigestSHA512() {
        return this.digestSHA512;
    }

    public SecurityAlgorithm getHmacSHA1() {
        return this.hmacSHA1;
    }

    public SecurityAlgorithm getHmacSHA256() {
        return this.hmacSHA256;
    }

    public SecurityAlgorithm getHmacSHA384() {
        return this.hmacSHA384;
    }

    public SecurityAlgorithm getHmacSHA512() {
        return this.hmacSHA512;
    }

    public SecurityAlgorithm getHmacMD5() {
        return this.hmacMD5;
    }

    public SecurityAlgorithm getCast5Mac() {
        return this.cast5Mac;
    }

    public SecurityAlgorithm getPasswordBasedMac() {
        return this.passwordBasedMac;
    }

    public SecurityAlgorithm getSignatureSHA1WithDSA() {
        return this.signatureSHA1WithDSA;
    }

    public SecurityAlgorithm getSignatureMd2WithRSA() {
        return this.signatureMd2WithRSA;
    }

    public SecurityAlgorithm getSignatureMd4WithRSA() {
        return this.signatureMd4WithRSA;
    }

    public SecurityAlgorithm getSignatureMd5WithRSA() {
        return this.signatureMd5WithRSA;
    }

    public SecurityAlgorithm getSignatureSHA1WithRSA() {
        return this.signatureSHA1WithRSA;
    }

    public SecurityAlgorithm getSignatureSHA256WithRSA() {
        return this.signatureSHA256WithRSA;
    }

    public SecurityAlgorithm getSignatureSHA384WithRSA() {
        return this.signatureSHA384WithRSA;
    }

    public SecurityAlgorithm getSignatureSHA512WithRSA() {
        return this.signatureSHA512WithRSA;
    }

    public SecurityAlgorithm getSignatureRawRSA() {
        return this.signatureRawRSA;
    }

    public SecurityAlgorithm getSignatureRawDSA() {
        return this.signatureRawDSA;
    }

    public SecurityAlgorithm getCipherRawDSASign() {
        return this.cipherRawDSASign;
    }

    public SecurityAlgorithm getCipherRawRSASign() {
        return this.cipherRawRSASign;
    }

    public SecurityAlgorithm getCipherRSAEncrypt() {
        return this.cipherRSAEncrypt;
    }

    public SecurityAlgorithm getCipherRSADecrypt() {
        return this.cipherRSADecrypt;
    }

    public SecurityAlgorithm getCipherRSASign() {
        return this.cipherRSASign;
    }

    public SecurityAlgorithm getCipherRSAVerify() {
        return this.cipherRSAVerify;
    }

    public SecurityAlgorithm getCipherRC2_CBC() {
        return this.cipherRC2_CBC;
    }

    public SecurityAlgorithm getCipherDES_CBC() {
        return this.cipherDES_CBC;
    }

    public SecurityAlgorithm getCipherDES_ECB() {
        return this.cipherDES_ECB;
    }

    public SecurityAlgorithm getCipherDESedeCBC() {
        return this.cipherDESedeCBC;
    }

    public SecurityAlgorithm getCipherRC4() {
        return this.cipherRC4;
    }

    public SecurityAlgorithm getCipherAES_CBC() {
        return this.cipherAES_CBC;
    }

    public SecurityAlgorithm getCipherCast5CBC() {
        return this.cipherCast5CBC;
    }

    public SecurityAlgorithm getCipherPBEWithMD5AndDES_CBC() {
        return this.cipherPBEWithMD5AndDES_CBC;
    }

    public SecurityAlgorithm getCipherPBEWithSHAAndDESedeCBC() {
        return this.cipherPBEWithSHAAndDESedeCBC;
    }

    public SecurityAlgorithm getCipherPBEWithSHAAnd128BitRC2_CBC() {
        return this.cipherPBEWithSHAAnd128BitRC2_CBC;
    }

    public SecurityAlgorithm getCipherPBEWithSHAAnd40BitRC2_CBC() {
        return this.cipherPBEWithSHAAnd40BitRC2_CBC;
    }

    public SecurityAlgorithm getCipherPBES2() {
        return this.cipherPBES2;
    }

    public SecurityAlgorithm getKeyGeneratorPBKDF2() {
        return this.keyGeneratorPBKDF2;
    }

    public KeyStore getPkcs12Keystore() throws KeyStoreException {
        KeyStore result;
        String transformation = this.pkcs12Keystore.getTransformation();
        String provider = this.pkcs12Keystore.getProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[90] + KeyStore.class.getClassLoader());
            logger.debug(strings[88] + transformation + this.describeProvider(provider));
        }
        try {
            result = provider == null ? KeyStore.getInstance(transformation) : KeyStore.getInstance(transformation, provider);
            if (logger.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append(strings[89]).append(transformation).append(strings[5]).append(result.getClass().getName());
                msg.append(strings[6]).append(result.getProvider().getName()).append(strings[0]);
                msg.append(result.getClass().getClassLoader());
                logger.debug(msg.toString());
            }
            return result;
        }
        catch (NoSuchProviderException e) {
            String msg = strings[87] + transformation + this.describeProvider(provider);
            logger.error(msg, e);
            throw (KeyStoreException)new KeyStoreException(msg).initCause(e);
        }
    }

    public CertPathBuilder getX509CertPathBuilder() throws GeneralSecurityException {
        CertPathBuilder result;
        String transformation = this.x509CertPathBuilder.getTransformation();
        String provider = this.x509CertPathBuilder.getProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[72] + CertPathBuilder.class.getClassLoader());
            logger.debug(strings[73] + transformation + this.describeProvider(provider));
        }
        try {
            result = CertPathBuilder.getInstance(transformation, provider);
            if (logger.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append(strings[71]).append(transformation).append(strings[5]).append(result.getClass().getName());
                msg.append(strings[6]).append(result.getProvider().getName()).append(strings[0]);
                msg.append(result.getClass().getClassLoader());
                logger.debug(msg.toString());
            }
            return result;
        }
        catch (GeneralSecurityException e) {
            String msg = strings[74] + transformation + this.describeProvider(provider);
            logger.error(msg, e);
            throw e;
        }
    }

    public CertPathValidator getX509CertPathValidator() throws GeneralSecurityException {
        CertPathValidator result;
        String transformation = this.x509CertPathValidator.getTransformation();
        String provider = this.x509CertPathValidator.getProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[77] + CertPathValidator.class.getClassLoader());
            logger.debug(strings[79] + transformation + this.describeProvider(provider));
        }
        try {
            result = CertPathValidator.getInstance(transformation, provider);
            if (logger.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append(strings[78]).append(transformation).append(strings[5]).append(result.getClass().getName());
                msg.append(strings[6]).append(result.getProvider().getName()).append(strings[0]);
                msg.append(result.getClass().getClassLoader());
                logger.debug(msg.toString());
            }
            return result;
        }
        catch (GeneralSecurityException e) {
            String msg = strings[76] + transformation + this.describeProvider(provider);
            logger.error(msg, e);
            throw e;
        }
    }

    public CertificateFactory getX509CertificateFactory() throws GeneralSecurityException {
        CertificateFactory result;
        String transformation = this.x509CertificateFactory.getTransformation();
        String provider = this.x509CertificateFactory.getProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[2] + CertificateFactory.class.getClassLoader());
            logger.debug(strings[3] + transformation + this.describeProvider(provider));
        }
        try {
            result = CertificateFactory.getInstance(transformation, provider);
            if (logger.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append(strings[1]).append(transformation).append(strings[5]).append(result.getClass().getName());
                msg.append(strings[6]).append(result.getProvider().getName()).append(strings[0]);
                msg.append(result.getClass().getClassLoader());
                logger.debug(msg.toString());
            }
            return result;
        }
        catch (GeneralSecurityException e) {
            String msg = strings[4] + transformation + this.describeProvider(provider);
            logger.error(msg, e);
            throw e;
        }
    }

    public CertStore getX509CertStore() throws GeneralSecurityException {
        if (this.x509CertStore == null) {
            logger.debug(strings[9]);
            return null;
        }
        CertStore result;
        String transformation = this.x509CertStore.getTransformation();
        String provider = this.x509CertStore.getProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(strings[7] + CertStore.class.getClassLoader());
            logger.debug(strings[11] + transformation + this.describeProvider(provider));
        }
        try {
            result = CertStore.getInstance(transformation, (CertStoreParameters)this.x509CertStore.getDefaultParameters(), provider);
            if (logger.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer();
                msg.append(strings[10]).append(transformation).append(strings[5]).append(result.getClass().getName());
                msg.append(strings[6]).append(result.getProvider().getName()).append(strings[0]);
                msg.append(result.getClass().getClassLoader());
                logger.debug(msg.toString());
            }
            return result;
        }
        catch (GeneralSecurityException e) {
            String msg = strings[8] + transformation + this.describeProvider(provider);
            logger.error(msg, e);
            throw e;
        }
    }

    public CryptoCapabilities getCapabilities() {
        if (this.cachedCapabilities != null) {
            return this.cachedCapabilities;
        }
        String[] algorithmsDigest = new String[]{strings[23], strings[13], strings[35], strings[49], strings[70]};
        CipherCapabilities[] algorithmsSymmetric = new CipherCapabilities[]{new CipherCapabilities(strings[51], 1, 1024, new int[]{40, 64, 128}), new CipherCapabilities(strings[86], strings[22], 1, 2048, new int[]{40, 64, 128}), new CipherCapabilities(strings[81], 56), new CipherCapabilities(strings[82], strings[80], 168), new CipherCapabilities(strings[83], 128, 256, new int[]{128, 192, 256})};
        CipherCapabilities[] algorithmsAsymmetric = new CipherCapabilities[]{new CipherCapabilities(strings[84], strings[85], 368, 2048, new int[]{384, 512, 1024, 2048})};
        this.cachedCapabilities = new CryptoCapabilities(algorithmsDigest, algorithmsSymmetric, algorithmsAsymmetric);
        return this.cachedCapabilities;
    }

    public String getName() {
        return providerIAIK;
    }

    private String describeProvider(String provider) {
        return provider == null ? "" : strings[75] + provider;
    }

    // First stage of the string decoding: single-character strings get an extra XOR.
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int n2 = 0;
            chars[n2] = (char)(chars[n2] ^ 114);
        }
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int n = 0; length > n; ++n) {
            char[] cArray = chars;
            int n2 = n;
            cArray[n2] = (char)(cArray[n2] ^ (n % 5 == 0 ? 113 : (n % 5 == 1 ? (int)'\u0004' : (n % 5 == 2 ? (int)'\u0006' : (n % 5 == 3 ? 5 : 114)))));
        }
        return new String(chars).intern();
    }

    static {
        SecurityProvider.strings[0] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[1] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[2] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[3] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[4] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[5] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[6] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[7] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[8] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[9] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[10] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[11] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[12] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[13] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[14] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[15] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[16] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[17] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[18] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[19] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[20] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[21] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[22] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[23] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[24] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[25] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[26] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[27] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[28] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[29] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[30] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[31] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[32] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[33] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[34] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[35] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[36] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[37] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[38] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[39] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[40] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[41] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[42] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[43] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[44] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[45] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[46] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[47] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[48] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[49] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[50] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[51] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[52] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[53] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[54] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[55] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[56] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[57] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[58] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[59] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[60] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[61] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[62] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[63] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[64] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[65] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[66] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[67] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[68] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[69] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[70] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[71] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[72] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[73] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[74] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[75] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[76] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[77] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[78] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[79] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[80] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[81] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[82] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[83] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[84] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[85] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[86] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[87] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[88] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[89] = decodeString(SecurityProvider.stringToChars(""));
        SecurityProvider.strings[90] = decodeString(SecurityProvider.stringToChars(""));
    }

    private static final Logger logger = Logger.getLogger(decodeString(stringToChars("")));
}
