/*
 * Scans files and directories named on the command line for X.509 certificates and prints findings
 * about each certificate and each chain. main builds one scanner, whose constructor sets up a file
 * registry, the library singleton and the set of critical extensions it accepts. scanPaths then
 * walks each path, descending into directories through a name filter, and reads each file's bytes
 * as either one encoded certificate or a certificates-only message. Each certificate goes through
 * a series of single-certificate checks, then neighbouring entries are checked as a chain.
 * Findings go to standard output through three report methods that each raise one counter, and the
 * totals are printed once after all paths.
 */
package com.elronor.crossworks.tools;

import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.message.CrossworksMessageException;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.InsaneX509CertificateException;
import com.elronor.crossworks.x509.RDN;
import com.elronor.crossworks.x509.UnverifiedSelfSignedX509CertificateException;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.PolicyConstraints;
import com.elronor.crossworks.x509.extensions.V3Extension;
import com.elronor.util.file.FileRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One instance serves a whole run, so its three counters add up findings from every path given on
 * the command line.
 */
public class CertScan {

    /**
     * Message fragments looked up by index throughout the class. Each entry passes through toChars
     * and then decode once, when the class loads, so the table is filled before main runs.
     */
    private static String[] strings =
    {
        /*  0 */ decode(toChars("")),
        /*  1 */ decode(toChars("")),
        /*  2 */ decode(toChars("")),
        /*  3 */ decode(toChars("")),
        /*  4 */ decode(toChars("")),
        /*  5 */ decode(toChars("")),
        /*  6 */ decode(toChars("")),
        /*  7 */ decode(toChars("")),
        /*  8 */ decode(toChars("")),
        /*  9 */ decode(toChars("")),
        /* 10 */ decode(toChars("")),
        /* 11 */ decode(toChars("")),
        /* 12 */ decode(toChars("")),
        /* 13 */ decode(toChars("")),
        /* 14 */ decode(toChars("")),
        /* 15 */ decode(toChars("")),
        /* 16 */ decode(toChars("")),
        /* 17 */ decode(toChars("")),
        /* 18 */ decode(toChars("")),
        /* 19 */ decode(toChars("")),
        /* 20 */ decode(toChars("")),
        /* 21 */ decode(toChars("")),
        /* 22 */ decode(toChars("")),
        /* 23 */ decode(toChars("")),
        /* 24 */ decode(toChars("")),
        /* 25 */ decode(toChars("")),
        /* 26 */ decode(toChars("")),
        /* 27 */ decode(toChars("")),
        /* 28 */ decode(toChars("")),
        /* 29 */ decode(toChars("")),
        /* 30 */ decode(toChars("")),
        /* 31 */ decode(toChars("")),
        /* 32 */ decode(toChars("")),
        /* 33 */ decode(toChars("")),
        /* 34 */ decode(toChars("")),
        /* 35 */ decode(toChars("")),
        /* 36 */ decode(toChars("")),
        /* 37 */ decode(toChars("")),
        /* 38 */ decode(toChars("")),
        /* 39 */ decode(toChars("")),
        /* 40 */ decode(toChars("")),
        /* 41 */ decode(toChars("")),
        /* 42 */ decode(toChars("")),
        /* 43 */ decode(toChars("")),
        /* 44 */ decode(toChars("")),
        /* 45 */ decode(toChars("")),
        /* 46 */ decode(toChars("")),
        /* 47 */ decode(toChars("")),
        /* 48 */ decode(toChars("")),
        /* 49 */ decode(toChars("")),
        /* 50 */ decode(toChars("")),
        /* 51 */ decode(toChars("")),
        /* 52 */ decode(toChars("")),
        /* 53 */ decode(toChars("")),
        /* 54 */ decode(toChars("")),
        /* 55 */ decode(toChars("")),
        /* 56 */ decode(toChars("")),
        /* 57 */ decode(toChars("")),
        /* 58 */ decode(toChars("")),
        /* 59 */ decode(toChars(""))
    };

    /**
     * Critical extensions that are accepted without complaint. checkCriticalExtensions reports any
     * other critical extension as invalid, testing membership with ObjectID objects built from the
     * certificate's OID strings.
     */
    private Set<ObjectID> supportedExtensions;

    /**
     * Raised only by reportError and printed by scanPaths. Messages about missing paths or
     * unreadable files bypass it.
     */
    private int errorCount;

    /**
     * Raised only by reportWarning and printed by scanPaths.
     */
    private int warningCount;

    /**
     * Raised only by reportInvalid and printed by scanPaths.
     */
    private int invalidCount;

    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    /**
     * <p>Default constructor.</p>
     */
    private CertScan() {
        // Runs before any scan, so supportedExtensions is never null when a check reads it.
        initialize();
    }

    /**
     * <p>Main.</p>
     * 
     * @param args an array of {@link java.lang.String} objects.
     */
    public static void main(String args[]) {
        // With no arguments, message 8 is printed and main returns without scanning and without
        // calling System.exit.
        if (args.length < 1) {
            System.out.println(strings[8]);
            return;
        }

        // Catching Throwable turns any failure in setup or scanning into one logged entry and one
        // printed line, instead of a stack trace.
        try {
            CertScan scanner = new CertScan();
            scanner.scanPaths(args);
        } catch (Throwable t) {
            String msg = strings[9];
            logger.warn(msg, t);
            System.out.println(msg + strings[1]
                    + t);
        }
        // Reached both after a normal scan and after the catch above.
        System.exit(0);
    }

    /**
     * <p>initialize.</p>
     */
    private void initialize() {
        // The registry file path is a system property (key at index 32, default at index 33) with
        // the suffix at index 31 appended. An InitializationException is dropped, so scanning
        // still proceeds.
        FileRegistry reg = FileRegistry.getInstance();
        try {
            reg.initialize(new File(System.getProperties().getProperty(strings[32],
                    strings[33])
                    + strings[31]), false);
        } catch (FileRegistry.InitializationException e) {
        }

        // Runs after the registry attempt, whether or not that attempt succeeded.
        Crossworks.getInstance().initialize();

        // Only basicConstraints, keyUsage and policyConstraints are accepted as critical. Adding
        // an OID here stops critical occurrences of it from counting as invalid.
        supportedExtensions = new HashSet<ObjectID>();
        supportedExtensions.add(ObjectID.basicConstraints);
        supportedExtensions.add(ObjectID.keyUsage);
        supportedExtensions.add(ObjectID.policyConstraints);
    }

    /**
     * <p>scanPaths.</p>
     * 
     * @param paths an array of {@link java.lang.String} objects.
     */
    private void scanPaths(String paths[]) {
        // Each argument is handled on its own. Per-file failures are caught in scanFile, so later
        // paths are still scanned.
        for (String path : paths) {
            File path2 = new File(path);
            this.scanPath(path2);
        }

        // Totals are printed once, after every path, preceded by a blank line.
        System.out.println();
        System.out.println(strings[23] + errorCount);
        System.out.println(strings[22] + warningCount);
        System.out.println(strings[24] + invalidCount);
    }

    /**
     * <p>scanPath.</p>
     * 
     * @param file a {@link java.io.File} object.
     */
    private void scanPath(File file) {
        // The guard avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(strings[56] + file);
        }

        // A missing path is only logged and printed; none of the three counters changes.
        if (! file.exists()) {
            String msg = strings[58] + file
                    + strings[57];
            logger.warn(msg);
            System.out.println(msg);
            return;
        }

        // Directories recurse and regular files are parsed. Anything that exists but is neither,
        // such as some special files, gets message 59 instead.
        if (file.isDirectory()) {
            this.scanDirectory(file);
        } else if (file.isFile()) {
            this.scanFile(file);
        } else {
            String msg = strings[58] + file
                    + strings[59];
            logger.warn(msg);
            System.out.println(msg);
        }
    }

    /**
     * <p>scanDirectory.</p>
     * 
     * @param dir a {@link java.io.File} object.
     */
    private void scanDirectory(File dir) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[17] + dir);
        }

        // The filter also accepts every subdirectory, so recursion continues below names that lack
        // a certificate suffix.
        FilenameFilter filter = new CertFileFilter();
        File files[] = dir.listFiles(filter);
        // File.listFiles returns null when the directory cannot be listed, for example on an I/O
        // error. That case is printed but not counted.
        if (files == null) {
            String msg = strings[18] + dir
                    + strings[16];
            logger.warn(msg);
            System.out.println(msg);
            return;
        }

        // Each entry goes back through scanPath, so a nested directory is handled the same way as
        // a top-level one.
        for (File file : files) {
            this.scanPath(file);
        }
    }

    /**
     * <p>scanFile.</p>
     * 
     * @param file a {@link java.io.File} object.
     */
    private void scanFile(File file) {
        if (logger.isDebugEnabled()) {
            logger.debug(strings[0] + file);
        }

        if (! file.exists()) {
            String msg = strings[2] + file
                    + strings[3];
            logger.warn(msg);
            System.out.println(msg);
            return;
        }

        // Kept outside the try so the finally block can close the stream; a failure while closing
        // is ignored.
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // Any exception from reading or parsing lands in the catch below. It is logged and
            // printed with message 2, adds to no counter, and lets the scan move on to the next
            // file.
            this.parseCertificates(is, file.toString());

        } catch (Exception e) {
            String msg = strings[2] + file;
            logger.warn(msg, e);
            System.out.println(msg + strings[1]
                    + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * <p>parseCertificates.</p>
     * 
     * @param is a {@link java.io.InputStream} object.
     * @param source a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     * @throws com.elronor.crossworks.asn1.CodingException if any.
     * @throws com.elronor.crossworks.message.CrossworksMessageException if any.
     */
    private void parseCertificates(InputStream is, String source)
            throws IOException, CodingException, CrossworksMessageException {
        // Accept either a single encoded certificate or a certificates-only
        // message.
        byte contents[] = Util.readStream(is);
        // A one-element array lets the single-certificate case share checkChain with the message
        // case.
        X509Certificate certs[] = new X509Certificate[1];
        // The bytes are first tried as one certificate. A CodingException falls back to a message
        // parse of the same buffered bytes, which is why the whole stream was read into memory
        // first.
        try {
            certs[0] = new X509Certificate(contents);
        } catch (CodingException ce) {
            // If the message parse also fails, its exception propagates to scanFile's catch.
            CertificatesOnly smime = new CertificatesOnly(
                    new ByteArrayInputStream(contents));
            certs = smime.getCertificates();
            X509CertificatePath path = new X509CertificatePath(smime
                    .getCertificates());
            // Reorders the message's certificates so the end-entity comes first, followed by its
            // issuers.
            X509Certificate ordered[] = path.orderCertificatesUserFirst()
                    .getOrderedCertificatesAsArray();
            // The reordered array is used only when it holds every certificate. For example, if a
            // message has 3 certificates but only 2 can be placed, the original message order is
            // checked instead. The chain checks then pair neighbours in whichever order is kept.
            if (ordered.length == certs.length) {
                certs = ordered;
            }
        }
        this.checkChain(certs, source);
    }

    /**
     * <p>checkChain.</p>
     * 
     * @param certs an array of {@link com.elronor.crossworks.x509.X509Certificate} objects.
     * @param source a {@link java.lang.String} object.
     */
    private void checkChain(X509Certificate certs[], String source) {

        // The header prints the certificate count with fragment 41 when there is exactly one
        // certificate and fragment 39 otherwise, followed by the source name.
        System.out.println(strings[37] + certs.length
                + (certs.length == 1 ? strings[41] : strings[39])
                + strings[36] + source);

        // Check each certificate as isolated item
        for (X509Certificate cert : certs) {
            // A Throwable inside one certificate's checks skips that certificate's remaining
            // checks, though findings already reported stay counted. The following certificates
            // are still checked.
            try {
                this.checkCertificate(cert);
            } catch (Throwable t) {
                logger.warn(strings[35]
                        + cert.getSubject() + strings[38] + source + "", t);
                System.out.println(strings[34]
                        + cert.getSubject()
                        + strings[40] + t);
            }
        }

        // Check the chain as a whole
        this.verifyChainSignatures(certs);
        // Unlike the per-certificate loop, the chain checks are not wrapped here, so an exception
        // from them goes up to scanFile. Each treats certs[i] as the candidate issuer of certs[i -
        // 1].
        this.checkValidityOrdering(certs);
        this.checkMissingKeyUsage(certs);
    }

    /**
     * <p>checkCertificate.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkCertificate(X509Certificate cert) {
        // The checks run in this order. Because a throw stops the sequence, checkSanity, which
        // runs last, is the one most often skipped.
        this.checkValidityOrder(cert);
        this.checkCurrentValidity(cert);
        this.checkCriticalExtensions(cert);
        this.checkEmptyNames(cert);
        this.checkBasicConstraints(cert);
        this.checkPrivateKeyUsagePeriod(cert);
        this.checkPolicyMappings(cert);
        this.checkNameConstraints(cert);
        this.checkPolicyConstraints(cert);
        this.checkCrlDistributionPoints(cert);
        this.checkSanity(cert);
    }

    /**
     * <p>checkValidityOrder.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkValidityOrder(X509Certificate cert) {
        // Only a notBefore strictly after notAfter is reported; equal dates pass.
        if (cert.getNotBefore().compareTo(cert.getNotAfter()) > 0) {
            this.reportInvalid(strings[6]
                    + cert.getSubject()
                    + strings[20] + cert.getNotBefore()
                    + strings[21] + cert.getNotAfter()
                    + "");
        }
    }

    /**
     * <p>checkCurrentValidity.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkCurrentValidity(X509Certificate cert) {
        // The clock is read once, so both tests use the same instant. When notBefore lies after
        // notAfter, both tests can fire, so such a certificate can add two invalid counts here
        // plus one from checkValidityOrder.
        Date now = new Date();
        if (now.compareTo(cert.getNotBefore()) < 0) {
            this.reportInvalid(strings[6]
                    + cert.getSubject() + strings[7]
                    + cert.getNotBefore() + "");
        }
        if (now.compareTo(cert.getNotAfter()) > 0) {
            this.reportInvalid(strings[6]
                    + cert.getSubject() + strings[5]
                    + cert.getNotAfter() + "");
        }
    }

    /**
     * <p>checkCriticalExtensions.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkCriticalExtensions(X509Certificate cert) {
        // A null set means no critical extensions, so there is nothing to check.
        Set criticalSet = cert.getCriticalExtensionOIDs();
        if (criticalSet == null) {
            return;
        }

        Iterator it = criticalSet.iterator();
        String oid;
        ObjectID oID;
        while (it.hasNext()) {
            // The set holds OID strings. Each one is wrapped in an ObjectID for the membership
            // test and to get a readable name.
            oid = (String) it.next();
            oID = new ObjectID(oid);
            if (! this.supportedExtensions.contains(oID)) {
                this.reportInvalid(strings[6]
                        + cert.getSubject()
                        + strings[26] + oID.getName()
                        + "");
            }
        }

        // These two are not in supportedExtensions, so a critical authority or subject key
        // identifier counts once as invalid in the loop above and once as a warning here.
        if (criticalSet.contains(ObjectID.authorityKeyIdentifier.getID())) {
            this.reportWarning(strings[6]
                    + cert.getSubject()
                    + strings[25]);
        }

        if (criticalSet.contains(ObjectID.subjectKeyIdentifier.getID())) {
            this.reportWarning(strings[6]
                    + cert.getSubject() + strings[27]);
        }
    }

    /**
     * <p>checkEmptyNames.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkEmptyNames(X509Certificate cert) {
        // Issuer and subject are tested separately, so one certificate can add two errors.
        if (this.hasEmptyValue(cert.getIssuer())) {
            this.reportError(strings[6]
                    + cert.getSubject() + strings[48]
                    + cert.getIssuer());
        }
        if (this.hasEmptyValue(cert.getSubject())) {
            this.reportError(strings[6]
                    + cert.getSubject() + strings[47]
                    + cert.getSubject());
        }
    }

    /**
     * <p>hasEmptyValue.</p>
     * 
     * @param name a {@link com.elronor.crossworks.x509.X500Name} object.
     * @return a boolean.
     */
    private boolean hasEmptyValue(X500Name name) {
        // Walks every RDN and each attribute OID within it, and returns true at the first value
        // that is non-null and has zero length. Null values are skipped, and a name with no RDNs
        // yields false.
        RDN rdn;
        Enumeration en;
        String value;

        for (Object element : name.getRDNs()) {
            rdn = (RDN) element;
            en = rdn.enumerateOIDs();
            while (en.hasMoreElements()) {
                value = rdn.getAVA((ObjectID) en.nextElement());
                if ((value != null) && (value.length() == 0)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * <p>checkBasicConstraints.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkBasicConstraints(X509Certificate cert) {
        // Either lookup may return null. Each rule below checks for null before using the result.
        BasicConstraints bcs = (BasicConstraints) cert
                .getExtension(ObjectID.basicConstraints);
        KeyUsage keyUsage = (KeyUsage) cert
                .getExtension(ObjectID.keyUsage);

        // Rule one: basicConstraints says not a CA while keyUsage allows certificate signing. If
        // basicConstraints is absent, the rule is skipped.
        if ((bcs != null) && (! bcs.isCA()) && (keyUsage != null)
                && keyUsage.isKeyCertSign()) {
            this.reportWarning(strings[15]
                    + cert.getSubject()
                    + strings[13]);
        }

        // Rule two uses the certificate's own isCA, not the extension's flag. It warns when a
        // signing CA carries basicConstraints that are not marked critical.
        if (cert.isCA() && (keyUsage != null) && keyUsage.isKeyCertSign()
                && (bcs != null) && (bcs.isCritical() == false)) {
            this.reportWarning(strings[14]
                    + cert.getSubject()
                    + strings[12]);
        }

        // A path length of zero or more counts as set, and a negative value as absent. For
        // example, CA true with path length 0 and no keyUsage gives a warning, because the inner
        // test sees keyUsage as null.
        if ((bcs != null) && (bcs.getPathLenConstraint() >= 0)) {
            if (! bcs.isCA() || (keyUsage == null)
                    || (keyUsage.isKeyCertSign() == false)) {
                this.reportWarning(strings[6]
                        + cert.getSubject()
                        + strings[11]);
            }
        }
    }

    /**
     * <p>checkSanity.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkSanity(X509Certificate cert) {
        // Only InsaneX509CertificateException is reported, and its message is used verbatim
        // without the subject prefix. Other throwables reach checkChain's catch.
        try {
            cert.checkSanity();

        } catch (UnverifiedSelfSignedX509CertificateException e) {
            // Unverified self-signed certificates are not reported.
        } catch (InsaneX509CertificateException e) {
            this.reportInvalid(e.getMessage());
        }
    }

    /**
     * <p>checkValidityOrdering.</p>
     * 
     * @param certs an array of {@link com.elronor.crossworks.x509.X509Certificate} objects.
     */
    private void checkValidityOrdering(X509Certificate certs[]) {
        // Each neighbouring pair is checked whether or not the child was actually issued by the
        // parent, and a single certificate leaves the loop with nothing to do.
        X509Certificate child;
        X509Certificate parent;
        for (int i = 1; i < certs.length; i++) {
            child = certs[i - 1];
            parent = certs[i];
            // The child's validity must lie inside the parent's. For example, a child valid from
            // day 5 to day 20 under a parent valid from day 10 to day 30 is an error because 5 <
            // 10.
            if ((child.getNotBefore().compareTo(parent.getNotBefore()) < 0)
                    || (child.getNotAfter().compareTo(parent.getNotAfter()) > 0)) {

                this.reportError(strings[6]
                        + child.getSubject() + strings[43]
                        + parent.getSubject()
                        + strings[42]
                        + child.getNotBefore() + strings[21]
                        + child.getNotAfter() + strings[44]
                        + parent.getNotBefore() + strings[21]
                        + parent.getNotAfter() + "");
            }
        }
    }

    /**
     * <p>checkMissingKeyUsage.</p>
     * 
     * @param certs an array of {@link com.elronor.crossworks.x509.X509Certificate} objects.
     */
    private void checkMissingKeyUsage(X509Certificate certs[]) {
        X509Certificate child;
        X509Certificate parent;
        for (int i = 1; i < certs.length; i++) {
            child = certs[i - 1];
            parent = certs[i];
            // Only a real issuer relation counts. A parent without a keyUsage extension then gets
            // a warning naming both subjects.
            if (child.isIssuedBy(parent)
                    && (parent.getExtension(ObjectID.keyUsage) == null)) {
                this.reportWarning(strings[6]
                        + parent.getSubject()
                        + strings[29]
                        + child.getSubject()
                        + strings[28]);
            }
        }
    }

    /**
     * <p>verifyChainSignatures.</p>
     * 
     * @param certs an array of {@link com.elronor.crossworks.x509.X509Certificate} objects.
     */
    private void verifyChainSignatures(X509Certificate certs[]) {
        // Each neighbouring pair is verified, and then the last certificate is checked against
        // itself if it is self-signed. For a lone self-signed certificate, only the self-check
        // runs.
        for (int i = 1; i < certs.length; i++) {
            this.verifySignature(certs[i - 1], certs[i]);
        }

        if (certs[certs.length - 1].isSelfSigned()) {
            this.verifySignature(certs[certs.length - 1],
                    certs[certs.length - 1]);
        }
    }

    /**
     * <p>verifySignature.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     * @param parent a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void verifySignature(X509Certificate cert, X509Certificate parent) {
        // A pair with no issuer relation returns without a report, so an unordered array adds
        // nothing here.
        if (! cert.isIssuedBy(parent)) {
            return;
        }

        try {
            // Only SignatureException is turned into an invalid report, with message 40 and the
            // exception appended.
            cert.verify(parent.getPublicKey());
        } catch (SignatureException e) {
            this.reportInvalid(strings[6]
                    + cert.getSubject()
                    + strings[55]
                    + parent.getSubject()
                    + strings[40] + e);
        }
    }

    /**
     * <p>checkPrivateKeyUsagePeriod.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkPrivateKeyUsagePeriod(X509Certificate cert) {
        // Any presence of this extension is an error. If it is marked critical, there is also a
        // warning here, and checkCriticalExtensions counts it once more as invalid.
        V3Extension v3 = cert.getExtension(ObjectID.privateKeyUsagePeriod);
        if (v3 == null) {
            return;
        }

        this.reportError(strings[6]
                + cert.getSubject()
                + strings[50]);

        if (v3.isCritical()) {
            this.reportWarning(strings[6]
                    + cert.getSubject()
                    + strings[49]);
        }
    }

    /**
     * <p>checkPolicyMappings.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkPolicyMappings(X509Certificate cert) {
        V3Extension v3 = cert.getExtension(ObjectID.policyMappings);

        if (v3 == null) {
            return;
        }

        // Policy mappings on a certificate that isCA rejects is an error. A critical mapping is
        // also invalid in checkCriticalExtensions, besides the warning below.
        if (! cert.isCA()) {
            this.reportError(strings[15]
                    + cert.getSubject()
                    + strings[54]);
        }

        if (v3.isCritical()) {
            this.reportWarning(strings[6]
                    + cert.getSubject()
                    + strings[53]);
        }
    }

    /**
     * <p>checkNameConstraints.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkNameConstraints(X509Certificate cert) {
        V3Extension v3 = cert.getExtension(ObjectID.nameConstraints);

        if (v3 == null) {
            return;
        }

        // Name constraints on a non-CA only warn. A critical occurrence is counted invalid by
        // checkCriticalExtensions, and a non-critical one warns below, so the extension is flagged
        // either way.
        if (! cert.isCA()) {
            this.reportWarning(strings[15]
                    + cert.getSubject()
                    + strings[45]);
        }

        if (! v3.isCritical()) {
            this.reportWarning(strings[6]
                    + cert.getSubject()
                    + strings[46]);
        }
    }

    /**
     * <p>checkPolicyConstraints.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkPolicyConstraints(X509Certificate cert) {
        V3Extension v3 = cert.getExtension(ObjectID.policyConstraints);

        if (v3 == null) {
            return;
        }

        // A non-CA holder is an error. The cast below relies on getExtension returning a
        // PolicyConstraints for this OID.
        if (! cert.isCA()) {
            this.reportError(strings[15]
                    + cert.getSubject()
                    + strings[52]);
        }

        PolicyConstraints policy = (PolicyConstraints) v3;
        // The warning fires only when both getters return -1. If either one is set, nothing is
        // reported.
        if ((policy.getRequireExplicitPolicy() == -1)
                && (policy.getInhibitPolicyMapping() == -1)) {
            this.reportWarning(strings[6]
                    + cert.getSubject()
                    + strings[51]);
        }
    }

    /**
     * <p>checkCrlDistributionPoints.</p>
     * 
     * @param cert a {@link com.elronor.crossworks.x509.X509Certificate} object.
     */
    private void checkCrlDistributionPoints(X509Certificate cert) {
        V3Extension v3 = cert.getExtension(ObjectID.crlDistributionPoints);
        if (v3 == null) {
            return;
        }

        // A critical CRL distribution point extension is an error here and is also counted invalid
        // by checkCriticalExtensions. A non-critical one passes.
        if (v3.isCritical()) {
            this.reportError(strings[6]
                    + cert.getSubject()
                    + strings[10]);
        }
    }

    /**
     * <p>reportError.</p>
     * 
     * @param msg a {@link java.lang.String} object.
     */
    private void reportError(String msg) {
        // Each report method prints its own prefix and raises only its own counter, so one finding
        // is never counted twice by these methods.
        System.out.println(strings[30] + msg);
        errorCount++;
    }

    /**
     * <p>reportWarning.</p>
     * 
     * @param msg a {@link java.lang.String} object.
     */
    private void reportWarning(String msg) {
        System.out.println(strings[4] + msg);
        warningCount++;
    }

    /**
     * <p>reportInvalid.</p>
     * 
     * @param msg a {@link java.lang.String} object.
     */
    private void reportInvalid(String msg) {
        System.out.println(strings[19] + msg);
        invalidCount++;
    }

    /**
     * Flips the character with 0x26 only when the literal is exactly one character long. Longer or
     * empty literals pass through unchanged.
     */
    private static char[] toChars(String src) {
        char chars[] = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }

        return chars;
    }

    /**
     * Each character is XORed in place with a mask chosen by its position modulo 5. For example,
     * position 7 gives 7 % 5 = 2 and so mask 0x32. A one-character literal therefore gets 0x26
     * from toChars and then 0x1a here.
     */
    private static String decode(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int index = i % 5;
            int mask;
            switch (index) {
            case 0:
                mask = 0x1a;
                break;
            case 1:
                mask = 0x6d;
                break;
            case 2:
                mask = 0x32;
                break;
            case 3:
                mask = 0x64;
                break;
            default:
                mask = 0x26;
                break;
            }

            chars[i] ^= mask;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * <p>CertFileFilter class.</p>
     */
    class CertFileFilter implements FilenameFilter {
        /**
         * Filename suffixes used by accept, built with this class's own decode and toChars.
         */
        private static String[] strings =
        {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
            /* 4 */ decode(toChars("")) };

        /*
         * (non-Javadoc)
         * 
         * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
         */
        public boolean accept(File dir, String name) {
            // Names are lowercased before matching, so the comparison succeeds only where a suffix
            // is stored in the form lowercasing produces. Directories are accepted whatever their
            // name.
            String tmp = name.toLowerCase();
            return tmp.endsWith(strings[0]) || tmp.endsWith(strings[4])
                    || tmp.endsWith(strings[3]) || tmp.endsWith(strings[1])
                    || tmp.endsWith(strings[2])
                    || new File(dir, name).isDirectory();
        }

        /**
         * Same shape as the outer toChars, but a lone character is flipped with 0x44.
         */
        private static char[] toChars(String src) {
            char chars[] = src.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x44;
            }

            return chars;
        }

        /**
         * Same position-modulo-5 scheme as the outer decode, but with a different mask cycle, so
         * the two tables cannot be swapped.
         */
        private static String decode(char chars[]) {
            for (int i = 0, len = chars.length; i < len; i++) {
                int index = i % 5;
                int mask;
                switch (index) {
                case 0:
                    mask = 0x06;
                    break;
                case 1:
                    mask = 0x0f;
                    break;
                case 2:
                    mask = 0x29;
                    break;
                case 3:
                    mask = 0x63;
                    break;
                default:
                    mask = 0x44;
                    break;
                }

                chars[i] ^= mask;
            }
            return new String(chars).intern();
        }
    }

}
