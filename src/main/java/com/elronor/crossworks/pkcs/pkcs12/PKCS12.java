/*
 * Models a PKCS#12 PFX: a version that must be 3, a ContentInfo whose Data content is the DER
 * encoding of a sequence of AuthenticatedSafe objects, and an optional MacData over those encoded
 * bytes. When building, the safes constructor sets the version and the default encryption
 * algorithm, then protect encrypts every safe before computing the HMAC. The HMAC must come second
 * because mac encodes the safes and caches their bytes. When reading, decode parses version,
 * ContentInfo, safes and MacData in order, and unprotect checks the HMAC before decrypting. The
 * fields authSafesData, contentInfo and macData are shared state, filled lazily by whichever path
 * runs first.
 */
package com.elronor.crossworks.pkcs.pkcs12;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1InputStream;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.cms.ContentInfo;
import com.elronor.crossworks.cms.Data;
import com.elronor.crossworks.cms.DigestInfo;
import com.elronor.crossworks.jce.pkcs12.PBE;
import com.elronor.crossworks.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.elronor.crossworks.provider.pkcs12.EmptyPasswdPKCS12PBEKeySpec;
import com.elronor.crossworks.provider.pkcs12.IntegrityIOException;
import com.elronor.crossworks.provider.pkcs12.PKCS12PBEKeySpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS12 {
    /**
     * Always 3: the building constructors set it and decode rejects any other value.
     */
    int version;

    /**
     * Wraps the encoded safes; toASN1Object or mac build it from the current safes only when it is
     * still null.
     */
    ContentInfo contentInfo;

    AuthenticatedSafe[] authenticatedSafes;

    MacData macData;

    /**
     * The exact bytes the HMAC covers: the input encoding after decode, or the encoding that mac
     * builds on first use.
     */
    byte[] authSafesData;

    /**
     * Only the safes constructor sets this; decode leaves it unset.
     */
    AlgorithmIdentifier encryptionAlgorithm;

    /**
     * Indexed message texts for exceptions and toString (indices 0 to 7), each computed once at
     * class load by passing a literal through toXorChars and then fromXorChars.
     */
    private static String[] strings = { fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")),

            fromXorChars(toXorChars("")) };

    public PKCS12(AuthenticatedSafe[] authSafes) {
        version = 3;
        this.authenticatedSafes = authSafes;
        encryptionAlgorithm = AlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC;
    }

    /**
     * Calls protect straight away, so the new object already holds encrypted safes and a MAC
     * derived from password.
     */
    public PKCS12(AuthenticatedSafe[] authSafes, char[] password)
            throws GeneralSecurityException {
        this(authSafes);
        protect(password);
    }

    public PKCS12(InputStream in) throws CodingException, IOException {
        decode(in);
    }

    /**
     * Decodes and then calls unprotect, which checks the MAC before any safe is decrypted.
     */
    public PKCS12(InputStream in, char[] password)
            throws GeneralSecurityException, IOException {
        decode(in);
        unprotect(password);
    }

    public PKCS12(byte[] derData) throws CodingException, IOException {
        decode(new ByteArrayInputStream(derData));
    }

    public AuthenticatedSafe[] getAuthenticatedSafes() {
        return authenticatedSafes;
    }

    public MacData getMacData() {
        return macData;
    }

    public AlgorithmIdentifier getEncryptionAlgorithmId() {
        return encryptionAlgorithm;
    }

    /**
     * Reuses an existing ASN1InputStream rather than wrapping it again, then reads the outer
     * SEQUENCE in the fixed order version, ContentInfo, optional MacData.
     */
    protected void decode(InputStream in) throws CodingException, IOException {
        ASN1InputStream pfSeq;
        if (in instanceof ASN1InputStream) {
            pfSeq = ((ASN1InputStream) in).getSequenceStream();
        } else
            pfSeq = (new ASN1InputStream(in)).getSequenceStream();
        version = pfSeq.readInteger().intValue();
        if (version != 3)
            throw new CodingException(strings[0] + version);

        contentInfo = new ContentInfo(pfSeq);

        // Only password-integrity (data) content is parsed; signedData and every other content
        // type fail, each with its own message.
        if (contentInfo.getContentType().equals(ObjectID.pkcs7_data)) {
            // The raw bytes are kept so that MAC verification covers exactly the received encoding
            // and not a re-encoding of the parsed safes.
            authSafesData = ((Data) contentInfo.getContent()).getData();
            authenticatedSafes = parseAuthenticatedSafes(DerCoder
                    .decode(authSafesData));

            // MacData is optional; when it is absent, macData stays null and verifyMacData cannot
            // run.
            if (pfSeq.isNextA(ASN.SEQUENCE)) {
                macData = new MacData(pfSeq.readSequence());
            }
        } else if (contentInfo.getContentType().equals(ObjectID.pkcs7_signedData))
            throw new CodingException(strings[2]);

        else
            throw new CodingException(strings[1]);

    }

    /**
     * Each safe decrypts itself with the same key; if one fails, the exception stops the loop and
     * earlier safes stay decrypted.
     */
    public void decrypt(SecretKey password) throws CodingException,
            GeneralSecurityException {
        for (int i = 0; i < authenticatedSafes.length; i++)
            authenticatedSafes[i].decrypt(password);
    }

    /**
     * Uses one key spec with 2000 iterations for both steps, but a separate salt for each: 8 bytes
     * for encryption and 20 for the MAC.
     */
    public void protect(char[] password) throws CodingException,
            GeneralSecurityException {

        PKCS12PBEKeySpec skeySpec = new PKCS12PBEKeySpec(password);

        int iterations = 2000;

        SecureRandom random = new SecureRandom();
        byte[] salt = random.generateSeed(8);

        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, iterations);

        encrypt(skeySpec, getEncryptionAlgorithmId(), pbeSpec);

        // A fresh salt here means the MAC key is derived differently from the encryption key,
        // although the password is the same.
        salt = random.generateSeed(20);

        pbeSpec = new PBEParameterSpec(salt, iterations);

        mac(skeySpec, pbeSpec);
    }

    /**
     * Tries the standard password encoding first. On an integrity failure with an empty password,
     * for example length 0, it retries with EmptyPasswdPKCS12PBEKeySpec. Any other failure,
     * including one with a non-empty password, is rethrown unchanged.
     */
    public void unprotect(char[] password) throws GeneralSecurityException,
            IOException {
        PKCS12PBEKeySpec skeySpec = new PKCS12PBEKeySpec(password);
        try {

            unprotect(skeySpec);
        } catch (IntegrityIOException e) {

            if (password.length != 0)

                throw e;

            EmptyPasswdPKCS12PBEKeySpec skeySpec2 = new EmptyPasswdPKCS12PBEKeySpec(
                    password);
            unprotect(skeySpec2);

            SafeBag privateKeyBag = null;

            AuthenticatedSafe[] authenticatedSafes = getAuthenticatedSafes();
            // Every safe that holds a shrouded key bag has that key decrypted with the
            // empty-password spec; safes that hold none are skipped.
            for (int i = 0; i < authenticatedSafes.length; i++) {
                privateKeyBag = authenticatedSafes[i]
                        .getSafeBag(ObjectID.pkcs12_pkcs8ShroudedKeyBag);
                if (privateKeyBag != null) {
                    EncryptedPrivateKeyInfo info = (EncryptedPrivateKeyInfo) privateKeyBag
                            .getContent();
                    info.decrypt(skeySpec2);

                }
            }
        }
    }

    /**
     * The MAC is checked before anything is decrypted; a mismatch raises IntegrityIOException,
     * which the char[] overload catches to retry.
     */
    public void unprotect(SecretKey password) throws GeneralSecurityException,
            IOException {
        if (!verifyMacData(password))
            throw new IntegrityIOException(strings[3]);

        decrypt(password);
    }

    public boolean verifyMacData(char[] password) throws CodingException,
            java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        SecretKey s = new PKCS12PBEKeySpec(password);
        return verifyMacData(s);
    }

    /**
     * Needs macData to be set, either from decode or from mac. It recomputes the HMAC with the
     * stored digest algorithm, salt and iteration count, then compares the result with the stored
     * digest.
     */
    public boolean verifyMacData(SecretKey password) throws CodingException,
            java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        DigestInfo macInfo = macData.getMac();

        PBEParameterSpec pbeSpec = new PBEParameterSpec(macData.getMacSalt(),
                macData.getIterations());
        byte[] digest = digestAuthenticatedSafes(macInfo
                .getDigestAlgorithm(), password, pbeSpec);

        // Compares byte by byte; digests of different lengths are unequal.
        return Arrays.equals(macInfo.getDigest(), digest);
    }

    public byte[] toByteArray() throws CodingException {
        return (new ASN1(toASN1Object())).getBytes();
    }

    public ASN1Object toASN1Object() throws CodingException {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(version));

        // Once built, contentInfo is reused, so later encodings show the safes as they were when
        // it was first created.
        if (contentInfo == null)
            contentInfo = createAuthSafes(authenticatedSafes);
        seq.addComponent(contentInfo.toASN1Object());

        // Components are appended in the order version, authSafe, and then macData only if
        // present.
        if (macData != null)
            seq.addComponent(macData);
        return seq;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[5]);
        sb.append(strings[4] + version + "\n");
        if (authenticatedSafes != null)
            for (int i = 0; i < authenticatedSafes.length; i++)
                sb.append(authenticatedSafes[i].toString()).append("\n");

        if (macData != null)
            sb.append(macData.toString());

        sb.append("");
        return sb.toString();
    }

    public void writeTo(OutputStream out) throws CodingException, IOException {
        out.write(this.toByteArray());
    }

    /**
     * The salt and iteration count are attached to the identifier so that each safe records the
     * parameters it was encrypted with.
     */
    protected void encrypt(SecretKey password,
            AlgorithmIdentifier encrtyptionAlgorithmId, PBEParameterSpec pbeSpec)
            throws CodingException, GeneralSecurityException {
        encrtyptionAlgorithmId.setAlgorithmParameters(pbeSpec);

        for (int i = 0; i < authenticatedSafes.length; i++)
            authenticatedSafes[i].encrypt(encrtyptionAlgorithmId, pbeSpec,
                    password);
    }

    protected void mac(SecretKey password, PBEParameterSpec pbeSpec)
            throws CodingException, java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException {
        // The encoding is built only when no bytes exist yet; after decode, the parsed input bytes
        // are MACed instead.
        if (authSafesData == null) {
            contentInfo = createAuthSafes(authenticatedSafes);
            authSafesData = ((Data) contentInfo.getContent()).getData();
        }

        // New MACs always use SHA-1.
        byte[] digest = digestAuthenticatedSafes(AlgorithmIdentifier.sha1,
                password, pbeSpec);
        DigestInfo macDigest = new DigestInfo(AlgorithmIdentifier.sha1, digest);
        macData = new MacData(macDigest, pbeSpec.getSalt(), pbeSpec
                .getIterationCount());
    }

    protected byte[] digestAuthenticatedSafes(AlgorithmIdentifier digestId,
            SecretKey password, PBEParameterSpec pbeSpec)
            throws java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        // The key length in bits matches the digest output: 160 for SHA-1 and 128 for MD5; any
        // other digest throws before key derivation.
        int keylen = 0;

        if (digestId.equals(AlgorithmIdentifier.sha1))
            keylen = 160;

        else if (digestId.equals(AlgorithmIdentifier.md5))
            keylen = 128;

        else
            throw new java.security.NoSuchAlgorithmException(strings[7]);
        // Derives the HMAC key from the encoded password, the digest transformation, the salt and
        // the iteration count.
        byte[] key = PBE.generateMacKey(password
                .getEncoded(), digestId.getTransformation(), pbeSpec.getSalt(),
                pbeSpec.getIterationCount(), keylen);

        SecretKeySpec hmacKey = new SecretKeySpec(key, strings[6]);

        // The HMAC-MD5 transformation name comes from the configured security provider, while
        // HMAC-SHA1 uses the identifier's own name.
        Mac mac = Mac.getInstance(digestId.equals(AlgorithmIdentifier.md5) ? Crossworks
                .getInstance().getSecurityProvider().getHmacMD5().getTransformation()
                : AlgorithmIdentifier.hmacSha1.getTransformation());
        mac.init(hmacKey);
        // The HMAC covers only the encoded safes, not the ContentInfo wrapper or the version.
        return mac.doFinal(authSafesData);
    }

    /**
     * Builds one AuthenticatedSafe per component of the decoded sequence; an empty sequence gives
     * an empty array.
     */
    protected AuthenticatedSafe[] parseAuthenticatedSafes(ASN1Object authSafes)
            throws CodingException {
        int count = authSafes.countComponents();
        AuthenticatedSafe[] authSafesArray = new AuthenticatedSafe[count];
        for (int i = 0; i < count; i++)
            authSafesArray[i] = new AuthenticatedSafe(authSafes
                    .getComponentAt(i));
        return authSafesArray;
    }

    protected ASN1Object createAuthenticatedSafes(
            AuthenticatedSafe[] authenticatedSafes) throws CodingException {
        return new SEQUENCE(authenticatedSafes);
    }

    /**
     * Encodes the instance's safes to DER and wraps the bytes as a Data ContentInfo.
     */
    protected ContentInfo createAuthSafes(
            AuthenticatedSafe[] authenticatedSafes) throws CodingException {
        ASN1Object derSafes = createAuthenticatedSafes(this.authenticatedSafes);
        byte[] rawData = (new ASN1(derSafes)).getBytes();
        Data data = new Data(rawData);

        return new ContentInfo(data);

    }

    /**
     * Only a one-character input is changed, by XOR with a fixed character; longer or empty inputs
     * come back as they were.
     */
    private static char[] toXorChars(String input) {
        final char[] s = input.toCharArray();
        if (s.length == 1) {

            s[0] ^= 'Z';
        }
        return s;
    }

    /**
     * XORs each character in place with a five-character key chosen by index mod 5, then interns
     * the result.
     */
    private static String fromXorChars(char[] s) {
        for (int i = 0, stop = s.length; i < stop; i++) {
            s[i] = (char) (s[i] ^ (new char[] { 'r', 'P', 'H', 'X', 'Z' })[i % 5]);
        }
        return (new String(s)).intern();
    }

}
