/*
 * Holds a private key together with its X.509 certificate path, and round-trips that pairing
 * through a single-entry KeyStore. Index 0 of the path is treated as the key's own certificate.
 * The constructors take the key and path directly or load them from a stream through importFrom,
 * and each sets certificateUsage from the first certificate. exportTo writes one entry under a
 * fixed alias, with the path reordered user-first by X509CertificatePath. importFrom accepts a
 * store only when it holds exactly one alias.
 */
package com.elronor.crossworks;

import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Pairs a private key with its certificate path, and adds methods
 * for importing the pairing from and exporting it to a key store.
 */
public class CertificateAndPrivateKey {

    PrivateKey privateKey;
    /**
     * getCertificate and the usage lookup read index 0, and the list is stored as the caller
     * passed it, without copying.
     */
    List<X509Certificate> certificatePath;
    CertificateUsage certificateUsage;

    public CertificateAndPrivateKey(PrivateKey key, X509Certificate certificate) {
        privateKey = key;
        certificatePath = new ArrayList<X509Certificate>(1);
        certificatePath.add(certificate);
        certificateUsage = CertificateUsage.from(certificate);
    }

    /**
     * An empty list is rejected up front because getCertificate and CertificateUsage.from read
     * element 0.
     */
    public CertificateAndPrivateKey(PrivateKey key, List<X509Certificate> path) {
        if (path.size() <= 0) {
            throw new IllegalArgumentException(strings[0]);
        }

        privateKey = key;
        certificatePath = path;
        certificateUsage = CertificateUsage.from(path.get(0));
    }

    public CertificateAndPrivateKey(PrivateKey key, X509Certificate[] path) {
        if (path.length <= 0) {
            throw new IllegalArgumentException(strings[0]);
        }

        privateKey = key;
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show through getPath.
        certificatePath = Arrays.asList(path);
        certificateUsage = CertificateUsage.from(path[0]);
    }

    /**
     * All fields are filled by importFrom, and if it throws, no object is built.
     */
    public CertificateAndPrivateKey(InputStream in, String password) throws IOException, GeneralSecurityException {
        importFrom(in, password);
    }

    public final PrivateKey getPrivateKey() {
        return privateKey;
    }

    public final X509Certificate getCertificate() {
        return certificatePath.get(0);
    }

    public final CertificateUsage getCertificateUsage() {
        return certificateUsage;
    }


    /**
     * Returns the stored list itself, so changes made through it alter this pairing.
     */
    public final List<X509Certificate> getPath() {
        return certificatePath;
    }


    /**
     * Builds a fresh X509CertificatePath on each call and returns its certificates with the user
     * certificate first; exportTo hands this order to setKeyEntry.
     */
    public final X509Certificate[] getPathAsArray() {
        X509CertificatePath c = new X509CertificatePath(certificatePath);
        return c.orderCertificatesUserFirst().getOrderedCertificatesAsArray();
    }


    public final X509CertificatePath getCertPath() {
        return new X509CertificatePath(certificatePath);
    }

    public void exportTo(OutputStream out, String password) throws IOException, GeneralSecurityException {
        // A null password becomes empty so toCharArray below works; the same characters protect
        // both the key entry and the whole store.
        if (password == null) {
            password = "";
        }

        KeyStore keyStore = KeyStore.getInstance(strings[3]);
        // load(null, null) initialises an empty in-memory store, which KeyStore requires before
        // setKeyEntry can be called.
        keyStore.load(null, null);
        keyStore.setKeyEntry(getAlias(), getPrivateKey(), password.toCharArray(), getPathAsArray());
        keyStore.store(out, password.toCharArray());
    }

    protected void importFrom(InputStream in, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(strings[3], strings[4]);
        keyStore.load(in, password.toCharArray());
        // The caller's stream is closed here once loading succeeds, so it cannot be reused
        // afterwards.
        in.close();

        // Exactly one entry is accepted: a store with more than one fails here, and an empty store
        // fails at the alias check below.
        if (keyStore.size() > 1) {
            throw new CrossworksException(strings[2]);
        }
        Enumeration e = keyStore.aliases();
        if (!e.hasMoreElements()) {
            throw new CrossworksException(strings[1]);
        }

        String alias = (String) e.nextElement();
        // KeyStore.getKey returns null when the alias holds no key entry, for example a
        // certificate-only entry, and that case is reported with the alias appended.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
        if (privateKey == null) {
            throw new CrossworksException(strings[5] + alias);
        }

        Certificate certs[] = keyStore.getCertificateChain(alias);

        this.privateKey = privateKey;
        certificatePath = new ArrayList<X509Certificate>(certs.length);
        for (int i = 0; i < certs.length; ++i) {
            certificatePath.add(X509Certificate.from(certs[i]));
        }

        // Usage is taken from the first certificate of the loaded chain, matching what the other
        // constructors do with element 0.
        certificateUsage = CertificateUsage.from(X509Certificate.from(certs[0]));
    }

    private String getAlias() {
        return strings[6];
    }

    /**
     * Messages, the store type, the provider and the alias are looked up here by index, each
     * passed through toXorChars and then fromXorChars when the class loads.
     */
    private static String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 62; // short strings get an extra XOR on the first character
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // The key cycles with period five over the character position; for example position 7
        // gives 7 % 5 = 2 and uses key 91.
        for (int i = 0, n = chars.length; i < n; ++i) {
            int xorkey;
            switch (i % 5) {
                case 0x0:
                    xorkey = 100;
                    break;
                case 0x1:
                    xorkey = 104; // h
                    break;
                case 0x2:
                    xorkey = 91;  // [
                    break;
                case 0x3:
                    xorkey = 2;
                    break;
                default:
                case 0x4:
                    xorkey = 62; // >
                    break;
            }
            chars[i] ^= (char) xorkey;
        }
        return new String(chars).intern();
    }

}
