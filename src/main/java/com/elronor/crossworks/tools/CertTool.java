/*
 * Manages keys and certificates in a CycloneKeyStore from the command line: it creates self-issued
 * or authority-issued key pairs and certificate requests, issues child certificates signed by a
 * stored key, imports and exports PKCS #12 and certificate files, lists and reorders entries, and
 * prints issuer-and-serial data. parseOption copies each command-line option into an instance
 * field, and the do* methods later read those fields, check them through the require* helpers and
 * open the keystore from keystoreType, alias and storePassword. Some methods also write shared
 * fields: issueFromAuthority and doIssueCert overwrite caType, and issueFromAuthority can leave
 * alias changed. The static initializer fills every option and command name and the decodedStrings
 * message table when the class loads, before any instance exists.
 */
package com.elronor.crossworks.tools;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.CertificateAndPrivateKey;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CMPCertificateParameters;
import com.elronor.crossworks.certmgmt.CMPCertificateUpdateParameters;
import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.SelfIssuedCertificateParameters;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.certmgmt.X509CertificatePathValidator;
import com.elronor.crossworks.cms.IssuerAndSerialNumber;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.pkcs.pkcs10.CertificateRequest;
import com.elronor.crossworks.pkcs.pkcs12.PKCS12;
import com.elronor.crossworks.pki.CertificateAuthorityException;
import com.elronor.crossworks.pki.CertificateAuthorityFactory;
import com.elronor.crossworks.pki.HostPort;
import com.elronor.crossworks.pse.CycloneKeyStore;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.X509CertificateBuilder;
import com.elronor.crossworks.x509.X509CertificatePath;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.SubjectAltName;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.crossworks.x509.extensions.X509Extensions;
import com.elronor.util.codec.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Provides access to various certificate operations.
 */
public class CertTool extends CommandLineTool {

    /**
     * Sets up the Crossworks singleton with an empty observer list, then sets the option defaults.
     * The static initializer has already run at this point, so decodedStrings is filled. The
     * default keyAlgorithm is decodedStrings[8], one of the names getSignatureAlgorithm maps to
     * sha1WithRSAEncryption. A pathLength of -1 is the same value parseOption stores when the
     * basic constraints option has no length.
     */
    public CertTool() {
        Crossworks.getInstance().initialize();
        Crossworks.getInstance().setPSEObserverDescriptors(new ArrayList<>());
        verbose = false;
        validatePath = true;
        exportChain = false;
        port = 709;
        keyAlgorithm = decodedStrings[8];
        keySize = 1024;
        validityDays = 90;
        includeSubjectKeyId = false;
        basicConstraints = false;
        pathLength = -1;
    }

    /**
     * The main method of the CertTool class.
     */
    public static void main(String args[]) {
        // Any Throwable from construction or run is caught here. It is printed with a prefix, a
        // blank line and its stack trace, and then main returns normally.
        try {
            CertTool certTool = new CertTool();
            certTool.run(args);
        } catch (Throwable e) {
            System.err.println(decodedStrings[79] + e);
            System.err.println();
            e.printStackTrace();
        }
    }

    /**
     * Each row pairs a command name constant with a Command built from two entries of the message
     * table. Several rows reuse the same second entry, for example decodedStrings[92] and
     * decodedStrings[118].
     */
    protected Object[][] getCommands() {
        return new Object[][] {

            {
                commandHelp, new Command(decodedStrings[116], decodedStrings[92])
            },
            {
                commandCertReqCreate, new Command(decodedStrings[107], decodedStrings[114])
            },
            {
                commandCertReqImport, new Command(decodedStrings[104], decodedStrings[115])
            },
            {
                commandCertExport, new Command(decodedStrings[97], decodedStrings[95])
            },
            {
                commandSelfCert, new Command(decodedStrings[89], decodedStrings[110])
            },
            {
                commandImportP12, new Command(decodedStrings[113], decodedStrings[118])
            },
            {
                commandCertIssue, new Command(decodedStrings[108], decodedStrings[118])
            },
            {
                commandPCertCreate, new Command(decodedStrings[99], decodedStrings[93])
            },
            {
                commandUpdateCert, new Command(decodedStrings[109], decodedStrings[117])
            },
            {
                commandCreateCert, new Command(decodedStrings[94], decodedStrings[100])
            },
            {
                commandPCertUpdate, new Command(decodedStrings[91], decodedStrings[96])
            },
            {
                commandExportP12, new Command(decodedStrings[106], decodedStrings[105])
            },
            {
                commandOrderChain, new Command(decodedStrings[112], decodedStrings[103])
            },
            {
                commandExportCerts, new Command(decodedStrings[90], decodedStrings[92])
            },
            {
                commandPrintIsn, new Command(decodedStrings[111], decodedStrings[98])
            },
            {
                commandTrustImport, new Command(decodedStrings[101], decodedStrings[92])
            },
            {
                commandIssueFromRequest, new Command(decodedStrings[102], decodedStrings[92])
            }
        };
    }

    /**
     * The options are tested in separate if blocks, not an else-if chain, so a name equal to
     * several constants runs every matching block. Some options compare case-sensitively with
     * equals and the rest with equalsIgnoreCase. index is a local copy of the caller's int, so the
     * ++index used to read a value never advances the caller's position; the caller has to skip
     * the option's value on its own.
     */
    protected void parseOption(String name, String args[], int index) throws Exception {

        if (name.equalsIgnoreCase(optionCmpUser)) {
            // A value-taking option cannot be the last argument. With args {"-x", "v"} and index
            // 0, the length is 2 and 0 != 1, so args[1] is read. With index 1 the option is last
            // and the exception is thrown.
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[22]);
            }
            cmpUserName = args[++index];
        }
        if (name.equalsIgnoreCase(optionBasicConstraints)) {
            // When no path length follows the option, -1 is stored; otherwise the next argument is
            // parsed as the length. In both cases the flag is turned on.
            if (index == args.length - 1 || args[index + 1].startsWith("")) {
                pathLength = -1;
            } else {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and the
                // exception propagates out of parseOption.
                pathLength = Integer.parseInt(args[++index]);
            }
            basicConstraints = true;
        }
        if (name.equalsIgnoreCase(optionExportChain)) {
            exportChain = true;
        }
        if (name.equalsIgnoreCase(optionSubject)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[26]);
            }
            subjectDn = args[++index];
        }
        if (name.equalsIgnoreCase(optionSanDns)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[26]);
            }
            subjectAltDns = args[++index];
        }
        if (name.equalsIgnoreCase(optionSanEmail)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[30]);
            }
            subjectAltEmail = args[++index];
        }
        if (name.equalsIgnoreCase(optionFile)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[29]);
            }
            filePath = args[++index];
        }

        if (name.equalsIgnoreCase(optionHost)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[28]);
            }
            host = args[++index];
        }

        // Key size is parsed as a decimal int and passed unchanged to
        // SelfIssuedCertificateParameters.
        if (name.equalsIgnoreCase(optionKeySize)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[35]);
            }
            keySize = Integer.parseInt(args[++index]);
        }

        if (name.equals(optionKeystoreType)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[31]);
            }
            keystoreType = args[++index];
        }
        if (name.equals(optionAlias)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[27]);
            }
            alias = args[++index];
        }
        // The key and store passwords are set separately here, while the shared password option
        // below sets both. Whichever of these options comes later in args wins.
        if (name.equals(optionKeyPassword)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[25]);
            }
            keyPassword = args[++index];
        }

        if (name.equals(optionStorePassword)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[25]);
            }
            storePassword = args[++index];
        }

        // Sets both the store and the key password to the same value.
        if (name.equalsIgnoreCase(optionPassword)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[33]);
            }
            storePassword = args[++index];
            keyPassword = storePassword;
        }

        if (name.equalsIgnoreCase(optionPort)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[34]);
            }
            // The parsed port replaces the default of 709 and is used in every HostPort built for
            // CMP.
            port = (Integer.parseInt(args[++index]));
        }

        if (name.equalsIgnoreCase(optionCmpServer)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[37]);
            }
            cmpServer = args[++index];
        }

        if (name.equalsIgnoreCase(optionAlgorithm)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[24]);
            }
            keyAlgorithm = args[++index];
        }

        if (name.equalsIgnoreCase(optionSubjectKeyId)) {
            includeSubjectKeyId = true;
        }

        if (name.equalsIgnoreCase(optionCaType)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[32]);
            }
            caType = args[++index];
        }

        // getCertificateUsage turns the text into a CertificateUsage and throws
        // IllegalArgumentException on an unknown name, so a bad value fails during parsing.
        if (name.equalsIgnoreCase(optionKeyUsage)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[32]);
            }
            keyUsage = getCertificateUsage(args[++index]);
        }

        // The number of days is later turned into a ValidityPeriod counted in
        // Calendar.DAY_OF_MONTH units.
        if (name.equalsIgnoreCase(optionValidity)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[31]);
            }
            validityDays = Integer.parseInt(args[++index]);
        }

        if (name.equalsIgnoreCase(optionVerbose)) {
            verbose = true;
        }

        // Clearing validatePath makes doImportP12 pass a null validator to importKey.
        if (name.equals(optionNoValidate)) {
            validatePath = false;
        }

        if (name.equals(optionP12Password)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[36]);
            }
            p12Password = args[++index];
        }

        if (name.equals(optionAliasMode)) {
            if (index == args.length - 1) {
                throw new Exception(decodedStrings[23]);
            }
            aliasMode = args[++index];
        }
    }

    /**
     * Builds and signs a PKCS #10 request for a new key pair. issueFromAuthority first creates a
     * self-issued pair and stores it in the keystore under the alias. Only the public key and
     * subject of that pair go into the request, and its private key signs it.
     */
    public void doCreateCertRequest() throws Exception {
        requireKeyStore();

        if (filePath == null) {
            throw new IllegalArgumentException(decodedStrings[0]);
        }

        // Create a self issued certificate holding the key pair for the request.
        CertificateAndPrivateKey selfIssued = issueFromAuthority(decodedStrings[130]);

        X509Certificate cert = selfIssued.getCertificate();

        CertificateRequest req = new CertificateRequest(cert.getPublicKey(), cert.getSubject());

        // SHA-1 with RSA is the default. When the new key's algorithm name equals
        // decodedStrings[141], ignoring case, the request is signed with DSA with SHA-1 instead.
        AlgorithmIdentifier sigAlgId = AlgorithmIdentifier.sha1WithRSAEncryption;
        if (cert.getPublicKey().getAlgorithm().equalsIgnoreCase(decodedStrings[141])) {
            sigAlgId = AlgorithmIdentifier.dsaWithSHA1;
        }
        req.sign(sigAlgId, selfIssued.getPrivateKey());
        // Writes the DER bytes returned by getEncoded to filePath, then reports the path.
        Util.saveToFile(req.getEncoded(), filePath);
        System.out.println(decodedStrings[140] + filePath);
    }

    /**
     * Replaces the certificate chain of an existing key entry with the certificates read from
     * filePath and keeps the stored private key. The store password is used both to read the key
     * and to write it back. filePath and storePassword must be set beforehand, because this method
     * does not check them.
     */
    public void doImportRequestedCert() throws Exception {
        // Load the key store
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        // Read the certificates
        FileInputStream stream = new FileInputStream(filePath);
        CertificatesOnly certs = new CertificatesOnly(stream);
        stream.close();

        // The chain is stored in the order the certificates come out of the file.
        X509Certificate[] chain = certs.getCertificates();

        PrivateKey key = ks.getKey(alias, storePassword.toCharArray());

        ks.setKey(alias, key, storePassword.toCharArray(), chain);
    }

    /**
     * Assumes the alias and keystore contain a certificate to be used as the parent for the
     * certificate to be issued.
     */
    public void doIssueCert() throws Exception {
        // Uses the key entry under alias as the issuer. A fresh self-issued key pair is generated
        // and its certificate is re-issued under the issuer's certificate. The result is the new
        // private key together with the issuer's chain plus the new certificate, exported to
        // filePath.
        if (filePath == null) {
            throw new IllegalArgumentException(decodedStrings[136]);
        }
        // The signature algorithm is taken from the keyAlgorithm option, and the issuer's private
        // key signs with it.
        AlgorithmIdentifier sigAlgId = getSignatureAlgorithm();

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        // Read the certificate used as the 'parent' for this certificate
        X509Certificate subCert = (X509Certificate) ks.getCertificate(alias);

        PrivateKey issuerKey = ks.getKey(alias, storePassword.toCharArray());

        // Create a self issued certificate holding the key pair of the new certificate.
        caType = decodedStrings[130];
        // register must return at least one pair. Only the first pair from the collection's
        // iterator is used, and unlike issueFromAuthority nothing is stored in the keystore.
        Collection certs = CertificateAuthorityFactory.getInstance(caType, createAuthorityParameters()).register();
        if (certs.size() < 1) {
            throw new CertificateAuthorityException(decodedStrings[56] + certs.size());
        }
        CertificateAndPrivateKey cp = (CertificateAndPrivateKey) certs.iterator().next();

        X509CertificateBuilder builder = new X509CertificateBuilder();
        // The self-issued certificate supplies the content of the new certificate, and subCert and
        // issuerKey make the issuer's certificate its parent.
        X509Certificate issuedSub = builder.issueCertificate(cp.getCertificate(), subCert, issuerKey, sigAlgId);

        // Now add the new certificate to the chain, for the subject x509v3 certificate
        X509Certificate[] chain = (X509Certificate[]) ks.getCertificateChain(alias);
        // Starts from the issuer's stored chain and appends the new certificate, so the path runs
        // from the new certificate up through its issuers.
        X509CertificatePath x509path = new X509CertificatePath(chain);
        x509path.addCertificate(issuedSub);

        // Pairs the new key pair's private key with every certificate in the extended path;
        // exportTo then writes them to the file with a null second argument.
        CertificateAndPrivateKey cpAll = new CertificateAndPrivateKey(cp.getPrivateKey(), x509path.getCertificates());
        FileOutputStream ostream = new FileOutputStream(filePath);
        cpAll.exportTo(ostream, null);
        ostream.close();
        System.out.println(decodedStrings[78] + filePath);
        printCerts(x509path.getOrderedCertificatesAsArray(), System.out, verbose);

    }

    /**
     * Issues a certificate with a fixed validity of 2 years, signed by the key entry under alias.
     * The subject data comes from filePath, which holds either a PKCS #10 request or an X.509
     * certificate. The issued certificate, with the issuer's chain, is written to a new file whose
     * name is derived from filePath.
     */
    public void doIssueCertFromReq() throws Exception {
        ValidityPeriod period = new ValidityPeriod(2, Calendar.YEAR);

        AlgorithmIdentifier sigAlgId = getSignatureAlgorithm();

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        // Read the certificate used as the 'parent' for this certificate
        X509Certificate subCert = (X509Certificate) ks.getCertificate(alias);

        PrivateKey issuerKey = ks.getKey(alias, storePassword.toCharArray());

        // Issue from the request, or from a certificate when the file holds no request.
        X509CertificateBuilder builder = null;
        X509Certificate issuedSub = null;
        // The file is first parsed as a request. Any exception, whether from parsing or from
        // issuing, falls back to reading the same bytes as a certificate. If that fails too, its
        // exception propagates.
        try {
            CertificateRequest request = new CertificateRequest(Util.readFile(filePath));
            builder = new X509CertificateBuilder();
            issuedSub = builder.issueCertificate(request, subCert, issuerKey, sigAlgId, period, null);

        } catch (Exception e) {
            X509Certificate cert = new X509Certificate(Util.readFile(filePath));
            builder = new X509CertificateBuilder();
            issuedSub = builder.issueCertificate(cert, subCert, issuerKey, sigAlgId);

        }

        X509Certificate[] chain = (X509Certificate[]) ks.getCertificateChain(alias);
        X509CertificatePath x509path = new X509CertificatePath(chain);
        x509path.addCertificate(issuedSub);

        // The output name keeps filePath up to the last occurrence of the marker string, or the
        // whole path when the marker is absent, and appends decodedStrings[18]. doImportCerts
        // treats that same suffix as PKCS #7, so the output can be imported again.
        int begin = filePath.length();
        int end = filePath.lastIndexOf("");
        if (end != -1) {
            begin = end;
        }
        String newFilePath = filePath.substring(0, begin) + decodedStrings[18];
        FileOutputStream ostream = new FileOutputStream(newFilePath);
        // writeTo writes every certificate of the path, issuer chain and new certificate, to the
        // new file.
        x509path.writeTo(ostream);
        ostream.close();

        System.out.println(decodedStrings[78] + newFilePath);
        printCerts(x509path.getOrderedCertificatesAsArray(), System.out, verbose);

    }

    /**
     * Issues through whatever authority type the caType option named. createAuthorityParameters
     * decides which types are accepted.
     */
    public void doCreateCert() throws Exception {
        issueFromAuthority(caType);
    }

    public void doSelfCert() throws Exception {
        issueFromAuthority(decodedStrings[130]);
    }

    /**
     * Requests key pairs from the authority named by caTypeName and stores every returned pair in
     * the keystore. The first pair keeps the requested alias; each later pair gets a name built
     * from a running counter starting at 1. With three pairs, the second uses counter 1, the third
     * uses counter 2, and nameIndex ends at 3. The alias field keeps the last name used, which the
     * closing message prints. The first pair is returned.
     */
    private CertificateAndPrivateKey issueFromAuthority(String caTypeName) throws Exception {
        requireKeyStore();
        System.out.println(decodedStrings[54] + alias);

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        // Writes caTypeName into the caType field because createAuthorityParameters reads the
        // field, not this argument.
        caType = caTypeName;
        Collection certs = CertificateAuthorityFactory.getInstance(caType, createAuthorityParameters()).register();
        if (certs.size() < 1) {
            throw new CertificateAuthorityException(decodedStrings[56] + certs.size());
        }

        int nameIndex = 0;

        for (Iterator i = certs.iterator(); i.hasNext();) {
            CertificateAndPrivateKey cp = (CertificateAndPrivateKey) i.next();

            if (nameIndex == 0) {
                // The first key pair keeps the requested alias.
                alias = alias;
                nameIndex++;
            } else {
                alias = "" + nameIndex++;
            }
            // saveKeyPair reads the alias field, so the alias must be updated before this call.
            saveKeyPair(cp, ks);
        }

        System.out.println(decodedStrings[55] + alias);

        // Takes a new iterator, so this returns the same first pair the loop stored under the
        // requested alias.
        return (CertificateAndPrivateKey) certs.iterator().next();
    }

    /**
     * A helper method that is used to store a key pair in a keystore.
     * 
     * @param pair a CertificateAndPrivateKey object that contains the key pair to be stored
     * @param store the key store
     * @throws KeyStoreException if the key pair cannot be stored.
     */
    protected void saveKeyPair(CertificateAndPrivateKey pair, CycloneKeyStore store) throws KeyStoreException {
        // Stores the private key under the alias field, protected by the store password rather
        // than the key password, together with the pair's whole certificate path. store() then
        // persists the keystore before the certificate is printed.
        store.setKey(alias, pair.getPrivateKey(), storePassword.toCharArray(), pair.getPathAsArray());
        store.store();
        System.out.println(decodedStrings[88] + alias);
        printCert(pair.getCertificate(), System.out, verbose);
        System.out.println();
    }

    /**
     * Picks the parameter type by caType, ignoring case. decodedStrings[128], [127] and [125] all
     * produce CMP parameters from cmpServer, cmpUserName and host:port, and they require the user
     * name and server but not the host. decodedStrings[130] produces self-issued parameters. Any
     * other value throws, with the type in the message. caType must not be null.
     */
    private PersonalCertificateParameters createAuthorityParameters() throws Exception {
        PersonalCertificateParameters params;
        if (caType.equalsIgnoreCase(decodedStrings[128]) || caType.equalsIgnoreCase(decodedStrings[127])) {
            if (cmpUserName == null) {
                throw new IllegalArgumentException(decodedStrings[132]);
            }
            if (cmpServer == null) {
                throw new IllegalArgumentException(decodedStrings[126]);
            }
            params = new CMPCertificateParameters(cmpServer, cmpUserName, new HostPort(host, port));
        } else if (caType.equalsIgnoreCase(decodedStrings[125])) {
            if (cmpUserName == null) {
                throw new IllegalArgumentException(decodedStrings[132]);
            }
            if (cmpServer == null) {
                throw new IllegalArgumentException(decodedStrings[126]);
            }
            params = new CMPCertificateParameters(cmpServer, cmpUserName, new HostPort(host, port));
        } else if (caType.equalsIgnoreCase(decodedStrings[130])) {
            params = getSelfIssuedCertificateParameters();
        } else {
            throw new Exception(decodedStrings[129] + caType + decodedStrings[131]);
        }
        return params;
    }

    /**
     * Collects the self-issued settings: key algorithm and size, validity, subject and extensions.
     * A subject DN is required.
     */
    protected PersonalCertificateParameters getSelfIssuedCertificateParameters() throws Exception {
        if (subjectDn == null) {
            throw new IllegalArgumentException(decodedStrings[87]);
        }

        // A DSA key is always used for verification
        if (keyAlgorithm.equalsIgnoreCase(AlgorithmIdentifier.dsaWithSHA1.getName())) {
            keyUsage = CertificateUsage.VERIFICATION;
        }

        // Days until the certificate expires
        ValidityPeriod expirationDate = new ValidityPeriod(validityDays, Calendar.DAY_OF_MONTH);
        X500Name subject = X500Name.getInstance(subjectDn);
        // Extensions are added in this order: key usage, e-mail alternative name, DNS alternative
        // name, subject key identifier, basic constraints.
        X509Extensions exts = new X509Extensions();
        if (keyUsage != null) {
            exts.addExtension(keyUsage.toKeyUsage());
        }
        if (subjectAltEmail != null) {
            // In the X.509 GeneralName choice, tag 1 is rfc822Name, an e-mail address, and tag 2
            // below is dNSName. When both options are given, each becomes its own SubjectAltName
            // extension.
            exts.addExtension(new SubjectAltName(new GeneralName(1, subjectAltEmail)));
        }
        if (subjectAltDns != null) {
            exts.addExtension(new SubjectAltName(new GeneralName(2, subjectAltDns)));
        }
        if (includeSubjectKeyId) {
            exts.addExtension(new SubjectKeyIdentifier());
        }
        // The extension is added only when the option was given. The -1 default and any
        // non-negative length pass the pathLength > -2 test; a parsed value of -2 or lower leaves
        // the extension out. For example, a length of 0 adds BasicConstraints(true, 0).
        if (basicConstraints && pathLength > -2) {
            exts.addExtension(new BasicConstraints(basicConstraints, pathLength));
        }
        return new SelfIssuedCertificateParameters(keyAlgorithm, keySize, exts, expirationDate, subject);
    }

    /**
     * Asks the authority named by caType to update a certificate over CMP and stores the returned
     * pair under alias. Both the current and the replacement certificate start as the signing
     * certificate. When keyUsage is an encryption usage, the replacement becomes the encryption
     * certificate. The key password unlocks the signing key. keyUsage and caType must be set,
     * because both are used without a null check.
     */
    public void doUpdateCert() throws Exception {

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());
        X509Certificate uCert = (X509Certificate) ks.getSigningCertificate();
        X509Certificate cert = (X509Certificate) ks.getSigningCertificate();
        PrivateKey key = ks.getSigningKey(keyPassword.toCharArray());
        if (keyUsage.isEncryption()) {
            uCert = (X509Certificate) ks.getEncryptionCertificate();
        }
        CMPCertificateUpdateParameters parameters = new CMPCertificateUpdateParameters(uCert, cert, key, new HostPort(host, port));
        CertificateAndPrivateKey pair = CertificateAuthorityFactory.getInstance(caType, parameters).update();
        saveKeyPair(pair, ks);
    }

    /**
     * Imports a PKCS #12 file into the keystore and persists it. A missing PKCS #12 password
     * becomes an empty one, and the key password protects the imported key.
     */
    public void doImportP12() throws Exception {
        requireFileAndKeyStore();

        FileInputStream stream = new FileInputStream(filePath);
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());
        // validator stays null when the no-validate option was given; otherwise the imported path
        // is handed to a new X509CertificatePathValidator.
        X509CertificatePathValidator validator = null;
        if (validatePath) {
            validator = new X509CertificatePathValidator();
        }
        if (p12Password == null) {
            p12Password = "";
        }
        ks.importKey(stream, p12Password.toCharArray(), keyPassword.toCharArray(), validator);
        stream.close();
        ks.store();
    }

    /**
     * Writes the key entry under alias to filePath as PKCS #12. The PKCS #12 password protects the
     * file, and the key password unlocks the stored key. The finally block closes the file even
     * when the export fails.
     */
    public void doExportP12() throws Exception {
        requireFileAndKeyStore();
        if (p12Password == null) {
            p12Password = "";
        }
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());
        FileOutputStream stream = new FileOutputStream(filePath);
        try {
            ks.exportKey(alias, stream, p12Password.toCharArray(), keyPassword.toCharArray());
        } finally {
            stream.close();
        }
    }

    /**
     * The checks run in order and the first missing value raises its message. The exportChain
     * option then picks a whole-chain export or a single-certificate export.
     */
    public void doExportCerts() throws Exception {
        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (alias == null)
            throw new Exception(decodedStrings[52]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);
        if (filePath == null)
            throw new Exception(decodedStrings[142]);

        // Load the keystore requested
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        if (exportChain) {
            exportChain(ks);
        } else {
            exportUserCert(ks);
        }
    }

    /**
     * Prints the chain length and, for each certificate, its subject and serial number. When
     * filePath is set, it writes all of them as one certificates-only message. A null chain,
     * meaning the alias has no key entry chain, raises an exception.
     */
    public void exportChain(CycloneKeyStore ks) throws Exception {

        // Make sure that we have a certificate chain for the key
        X509Certificate[] chain = null;

        chain = (X509Certificate[]) ks.getCertificateChain(alias);

        if (chain == null) {
            throw new Exception(decodedStrings[44]);
        }

        // Print out the number of certificates to be exported
        System.out.println(decodedStrings[122] + chain.length);
        for (int i = 0; i < chain.length; i++) {
            System.out.println(decodedStrings[43]);
            System.out.println("\t" + chain[i].getSubject());
            // The serial is printed in hex, so a serial of 255 shows as ff.
            System.out.println("\t" + chain[i].getSerialNumber().toString(16));
        }

        if (filePath != null) {
            FileOutputStream stream = new FileOutputStream(filePath);

            CertificatesOnly only = new CertificatesOnly(chain);

            only.writeTo(stream);
            stream.close();
        }
    }

    /**
     * Exports only the certificate stored under alias, in the same printed form as one chain
     * element. When filePath is set, it writes that single certificate to the file.
     */
    public void exportUserCert(CycloneKeyStore ks) throws Exception {

        // Make sure that we have a certificate for the alias
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);

        if (cert == null) {
            throw new Exception(decodedStrings[44]);
        }

        System.out.println(decodedStrings[43]);
        System.out.println("\t" + cert.getSubject());
        System.out.println("\t" + cert.getSerialNumber().toString(16));

        if (filePath != null) {
            FileOutputStream stream = new FileOutputStream(filePath);

            cert.writeTo(stream);
            stream.close();
        }
    }

    /**
     * Unlike export, alias is not required here, because aliasFor can derive an entry name from
     * aliasMode. Files ending in decodedStrings[18] or decodedStrings[17] are read as PKCS #7;
     * every other file is read as one certificate.
     */
    public void doImportCerts() throws Exception {
        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);
        if (filePath == null)
            throw new Exception(decodedStrings[19]);

        FileInputStream stream = new FileInputStream(filePath);

        // The file suffix decides whether the file is read as PKCS #7
        importCerts(stream, (filePath.endsWith(decodedStrings[18]) || filePath.endsWith(decodedStrings[17])));
        stream.close();
    }

    /**
     * Opens the keystore with the alias field even when it is null, and dispatches on the pkcs7
     * flag.
     */
    public void importCerts(InputStream stream, boolean pkcs7) throws Exception {

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        if (pkcs7) {
            importPkcs7Certs(stream, ks);
        } else {
            importCert(stream, ks);
        }
    }

    /**
     * Stores one certificate as a trusted certificate entry and persists the keystore. Any failure
     * prints its stack trace and is rethrown as a plain Exception that carries only the original
     * message. The returned array always has length 1.
     */
    protected X509Certificate[] importCert(InputStream stream, CycloneKeyStore ks) throws Exception {
        X509Certificate[] chain = new X509Certificate[1];
        try {
            chain[0] = new X509Certificate(stream);

            // This local alias hides the field; aliasFor still reads the field first.
            String alias = aliasFor(chain[0]);

            System.out.println(decodedStrings[40] + alias + "\n");
            printCert(chain[0], System.out, verbose);

            ks.setCertificateEntry(alias, chain[0]);
            ks.store();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(decodedStrings[41] + e.getMessage());
        }

        return chain;
    }

    /**
     * Reads every certificate of a PKCS #7 certificates-only message and stores each as a
     * certificate entry. The keystore is saved once, after the loop, and any failure is rethrown
     * with the original message. When the alias option is set, aliasFor returns that same name for
     * every certificate, so all of them are written under one alias.
     */
    protected X509Certificate[] importPkcs7Certs(InputStream stream, CycloneKeyStore ks) throws Exception {
        X509Certificate[] chain = null;
        try {
            CertificatesOnly only = new CertificatesOnly(stream);
            chain = only.getCertificates();

            System.out.println(separatorLine);
            for (int i = 0; i < chain.length; i++) {
                String alias = aliasFor(chain[i]);

                ks.setCertificateEntry(alias, chain[i]);

                System.out.println(decodedStrings[40] + alias + "\n");
                printCert(chain[i], System.out, verbose);

                System.out.println(separatorLine);
            }
            ks.store();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(decodedStrings[135] + e.getMessage());
        }
        return chain;
    }

    /**
     * With an alias it shows that one entry, including whether a key is present; without one it
     * lists every entry.
     */
    public void doListKeystore() throws Exception {

        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);

        if (alias != null) {
            listEntry();
        } else {
            listCerts();
        }
    }

    /**
     * Lists every entry with a running number from 1, its type and alias. Certificate entries
     * print their single certificate, and other entries print their chain length and chain. A
     * message from the table is printed when there is nothing to show.
     */
    protected void listCerts() throws Exception {
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        String entryType;
        X509Certificate cert = null;
        X509Certificate[] certs = null;
        // This local alias hides the field, which was used only to open the keystore.
        String alias = null;

        int count = 1; // how many entries we've printed

        Enumeration aliases = ks.aliases();

        System.out.println(separatorLine);

        while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();
            if (ks.isCertificateEntry(alias)) {
                entryType = decodedStrings[50];
                cert = (X509Certificate) ks.getCertificate(alias);
            } else {
                entryType = decodedStrings[45];
                certs = (X509Certificate[]) ks.getCertificateChain(alias);
            }

            System.out.println(count++ + decodedStrings[46]);
            System.out.println(decodedStrings[48] + entryType);
            System.out.println(decodedStrings[49] + alias + "");
            System.out.println();

            if (certs != null) {
                System.out.println(decodedStrings[47] + certs.length);

                printCerts(certs, System.out, verbose);
            } else if (cert != null) {
                printCert(cert, System.out, verbose);
            } else {
                System.out.println(decodedStrings[51]);
            }

            System.out.println(separatorLine);

            // Resets certs on each pass so that a certificate entry that follows a key entry does
            // not print the earlier chain.
            certs = null;
        }
    }

    /**
     * Shows the entry under alias. For a non-certificate entry it also fetches the private key
     * with the key password, but only to print a line saying the key is present. keyPassword must
     * be set whenever the alias names a key entry.
     */
    protected void listEntry() throws Exception {
        String entryType;
        X509Certificate cert = null;
        X509Certificate[] certs = null;
        PrivateKey key = null;

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        if (ks.isCertificateEntry(alias)) {
            entryType = decodedStrings[50];
            cert = (X509Certificate) ks.getCertificate(alias);
        } else {
            entryType = decodedStrings[45];
            certs = (X509Certificate[]) ks.getCertificateChain(alias);
            key = ks.getKey(alias, keyPassword.toCharArray());
        }

        System.out.println(decodedStrings[48] + entryType);
        System.out.println(decodedStrings[49] + alias + "");

        if (key != null) {
            System.out.println(decodedStrings[74]);
        }

        System.out.println();

        if (certs != null) {
            System.out.println(decodedStrings[47] + certs.length);
            printCerts(certs, System.out, verbose);
        } else if (cert != null) {
            printCert(cert, System.out, verbose);
        } else {
            System.out.println(decodedStrings[51]);
        }
    }

    /**
     * Prints only the certificate entries. count advances only for those entries, so the numbering
     * skips key entries.
     */
    public void doListTrustedCerts() throws Exception {
        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);

        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        X509Certificate cert = null;
        String alias = null;

        int count = 1; // how many entries we've printed

        Enumeration aliases = ks.aliases();

        System.out.println(separatorLine);

        while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();

            if (ks.isCertificateEntry(alias)) {

                cert = (X509Certificate) ks.getCertificate(alias);

                System.out.println(decodedStrings[49] + alias + "");
                System.out.println();

                System.out.println(count++ + decodedStrings[121]);
                printCert(cert, System.out, verbose);

                System.out.println(separatorLine);
            }
        }
    }

    /**
     * Rewrites the key entry under alias with the same key and the same certificates reordered so
     * the user certificate comes first. The key is read and rewritten with the key password, and
     * the keystore is then persisted.
     */
    public void doOrderCertChain() throws Exception {
        requireKeyStore();
        CycloneKeyStore ks = CycloneKeyStore.getInstance(keystoreType, alias, storePassword.toCharArray());

        // Get the chain and the key for the alias
        Certificate[] chain = ks.getCertificateChain(alias);
        PrivateKey key = ks.getKey(alias, keyPassword.toCharArray());

        X509CertificatePath path = new X509CertificatePath((X509Certificate[]) chain);
        path.orderCertificatesUserFirst();

        // By the Collection.toArray contract, the ordered list is written into the existing chain
        // array when it fits, so the result keeps the Certificate[] type that setKey receives.
        chain = path.getOrderedCertificates().toArray(chain);
        ks.setKey(alias, key, keyPassword.toCharArray(), chain);
        ks.store();
    }

    /**
     * Prints the PKCS #12 structure twice, first as read and then after unprotect has been applied
     * with the given password. Each dump is framed by the same message line above and below. The
     * password and the file path are both required.
     */
    public void doPrintP12() throws Exception {
        if (p12Password == null) {
            throw new Exception(decodedStrings[3]);
        }

        if (filePath == null) {
            throw new Exception(decodedStrings[0]);
        }
        FileInputStream stream = new FileInputStream(filePath);
        PKCS12 p12 = new PKCS12(stream);
        System.out.println(decodedStrings[1]);
        System.out.println(p12);
        System.out.println(decodedStrings[1]);
        p12.unprotect(p12Password.toCharArray());
        System.out.println(decodedStrings[2]);
        System.out.println(p12);
        System.out.println(decodedStrings[2]);
        stream.close();
    }

    /**
     * Reads an issuer-and-serial text file. Everything before the separator is parsed as an X.500
     * issuer name, and everything after it as the serial number.
     */
    public void doPrintIsn() throws Exception {
        // Read the isn from the disk
        byte buffer[] = Util.readFile(filePath);

        // The bytes are decoded with the character set named by StringUtil.getEncodingName.
        String isn = new String(buffer, StringUtil.getEncodingName());

        // Get the portion of the isn that contains the serial number
        int startOfSerialNumber = isn.indexOf("");
        String serialNumberText = isn.substring(startOfSerialNumber + 1);

        BigInteger sn = null;
        // The serial formats are tried in a fixed order: decimal, then hex, then Base64, and the
        // first success wins. "123" parses as decimal 123, printed in hex as 7b. "ff" fails as
        // decimal and parses as hex 255.
        try {
            // Start with the assumption that the isn is in decimal format
            sn = new BigInteger(serialNumberText, 10);
            System.out.println(decodedStrings[80]);
        } catch (NumberFormatException e) {
            // Try it as hex
            try {
                sn = new BigInteger(serialNumberText, 16);
                System.out.println(decodedStrings[86]);
            } catch (NumberFormatException e2) {
                // Assume that it is base64 encoded.
                try {
                    byte[] blobDat = Base64.decode(serialNumberText);
                    // BigInteger(byte[]) reads big-endian two's complement. The bytes 01 00 give
                    // 256, and a first byte of 0x80 or more gives a negative number.
                    sn = new BigInteger(blobDat);
                    System.out.println(decodedStrings[84]);
                } catch (IOException base64) {
                    System.out.println(decodedStrings[85] + serialNumberText + '"');
                }
            }
        }

        System.out.println(decodedStrings[83] + sn.toString(16));
        System.out.println(decodedStrings[81] + sn.toString(10));

        // The issuer is the text before the separator, parsed by X500Name.getInstance.
        X500Name issuer = X500Name.getInstance(isn.substring(0, startOfSerialNumber));
        System.out.println(decodedStrings[82] + issuer);

    }

    /**
     * Prints a header with the certificate count and a separator line, then each certificate
     * numbered from 1, followed by another separator.
     */
    public static void printCerts(X509Certificate[] certs, PrintStream stream, boolean verbose) throws Exception {
        PublicKey prevPub = null;
        stream.println(decodedStrings[58] + certs.length);
        stream.println(separatorLine);
        for (int i = 0; i < certs.length; i++) {
            X509Certificate c = certs[i];

            stream.println("" + (i + 1) + "" + decodedStrings[57]);
            printCert(c, stream, verbose);

            stream.println(separatorLine);
        }
    }

    /**
     * Copies the collection into an X509Certificate array. An element of any other type makes
     * toArray throw ArrayStoreException.
     */
    public static void printCerts(Collection certs, PrintStream stream, boolean verbose) throws Exception {
        printCerts((X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]), stream, verbose);
    }

    /**
     * Prints whatever the certificate's toString(verbose) returns, so verbose selects the full or
     * the short form.
     */
    public static void printCert(X509Certificate cert, PrintStream stream, boolean verbose) {

        stream.println(cert.toString(verbose));

    }

    /**
     * Matches the name, ignoring case, against three names from the message table, for ENCRYPTION,
     * VERIFICATION and ANY. A null name matches none of them, and like any unknown name it throws
     * IllegalArgumentException with the name appended.
     */
    protected CertificateUsage getCertificateUsage(String usageName) {

        String encryptionFlag = decodedStrings[63];
        String verificationFlag = decodedStrings[65];
        String anyFlag = decodedStrings[64];

        CertificateUsage usage = null;
        if (encryptionFlag.equalsIgnoreCase(usageName)) {
            usage = CertificateUsage.ENCRYPTION;
        } else if (verificationFlag.equalsIgnoreCase(usageName)) {
            usage = CertificateUsage.VERIFICATION;
        } else if (anyFlag.equalsIgnoreCase(usageName)) {
            usage = CertificateUsage.ANY;
        } else {
            throw new IllegalArgumentException(decodedStrings[62] + usageName);
        }
        return usage;
    }

    /**
     * Runs the checks in order; the first missing value throws with its own message. The file path
     * is checked before the keystore fields.
     */
    void requireFileAndKeyStore() throws Exception {
        if (filePath == null)
            throw new Exception(decodedStrings[134]);
        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (alias == null)
            throw new Exception(decodedStrings[52]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);
        if (keyPassword == null)
            throw new Exception(decodedStrings[53]);
    }

    /**
     * Checks the host first and then the same keystore fields as requireKeyStore.
     */
    void requireHostAndKeyStore() throws Exception {
        if (host == null) {
            throw new Exception(decodedStrings[133]);
        }
        requireKeyStore();
    }

    /**
     * Requires the keystore type, alias, store password and key password, in that order.
     */
    void requireKeyStore() throws Exception {
        if (keystoreType == null)
            throw new Exception(decodedStrings[21]);
        if (alias == null)
            throw new Exception(decodedStrings[52]);
        if (storePassword == null)
            throw new Exception(decodedStrings[20]);
        if (keyPassword == null)
            throw new Exception(decodedStrings[53]);
    }

    /**
     * Maps the key algorithm name, ignoring case, to a signature algorithm. A null name and two
     * table names give SHA-1 with RSA, two other names give MD5 with RSA, three give DSA with
     * SHA-1, and any other name throws. The constructor's default, decodedStrings[8], gives SHA-1
     * with RSA.
     */
    AlgorithmIdentifier getSignatureAlgorithm() {
        AlgorithmIdentifier algorithm;
        if (keyAlgorithm == null) {
            algorithm = AlgorithmIdentifier.sha1WithRSAEncryption;
        } else if (keyAlgorithm.equalsIgnoreCase(decodedStrings[8]) || keyAlgorithm.equalsIgnoreCase(decodedStrings[13])) {
            algorithm = AlgorithmIdentifier.sha1WithRSAEncryption;
        } else if (keyAlgorithm.equalsIgnoreCase(decodedStrings[12]) || keyAlgorithm.equalsIgnoreCase(decodedStrings[10])) {
            algorithm = AlgorithmIdentifier.md5WithRSAEncryption;
        } else if (keyAlgorithm.equalsIgnoreCase(decodedStrings[9]) || keyAlgorithm.equalsIgnoreCase(decodedStrings[11])
                   || keyAlgorithm.equalsIgnoreCase(decodedStrings[15])) {
            algorithm = AlgorithmIdentifier.dsaWithSHA1;
        } else {
            throw new IllegalArgumentException(decodedStrings[14] + keyAlgorithm);
        }
        return algorithm;
    }

    /**
     * Picks the keystore name for an imported certificate. An explicit alias always wins.
     * Otherwise aliasMode chooses one of five derivations, and a missing or unknown mode throws.
     */
    String aliasFor(X509Certificate certificate) throws Exception {

        String rv = null;
        if (alias != null) {
            rv = alias;
        } else {

            if (aliasMode == null) {
                throw new Exception(decodedStrings[77]);
            } else if (aliasMode.equalsIgnoreCase(aliasIssuerSerial)) {
                // The issuer-and-serial name joins the Base64 of the encoded issuer name and of
                // the serial's two's-complement bytes. A serial of 255 has bytes 00 FF, because a
                // sign byte is added, and encodes as AP8=.
                String issuer = Base64.encodeWithoutLineSuffix(certificate.getIssuer().getEncoded());
                String serialNumber = Base64.encodeWithoutLineSuffix(certificate.getSerialNumber().toByteArray());
                rv = issuer + "" + serialNumber;
            } else if (aliasMode.equalsIgnoreCase(aliasIssuerSerialFingerprint)) {
                // The two fingerprint modes turn the hash bytes into text with Util.toString, from
                // the issuer and serial number or from the whole certificate.
                IssuerAndSerialNumber isn = new IssuerAndSerialNumber(certificate);
                rv = Util.toString(isn.getFingerprint());
            } else if (aliasMode.equalsIgnoreCase(aliasCertFingerprint)) {
                rv = Util.toString(certificate.getFingerprint());
            } else if (aliasMode.equalsIgnoreCase(aliasSubject)) {
                rv = certificate.getSubject().toString();
            } else if (aliasMode.equalsIgnoreCase(aliasSubjectKeyId)) {
                // The subject key identifier mode requires the certificate to carry that extension
                // and throws otherwise.
                SubjectKeyIdentifier skid = certificate.getSubjectKeyIdentifier();
                if (skid == null) {
                    throw new Exception(decodedStrings[75]);
                } else {
                    rv = skid.toString();
                }
            } else {
                throw new Exception(decodedStrings[76]);
            }
        }
        return rv;
    }

    /**
     * Prints usage information for the certificate export command.
     */
    public void printUsageCertExport() {
        // Each usage printer frames its text with blank lines and prints the command name followed
        // by fixed help lines from the message table. Several printers share entries, such as
        // decodedStrings[5] and decodedStrings[39].
        System.out.println();
        System.out.println(commandCertExport);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[38]);
        System.out.println(decodedStrings[39]);
        System.out.println();
    }

    /**
     * Prints usage information for the certificate request creation command.
     */
    public void printUsageCertReqCreate() {
        System.out.println();
        System.out.println(commandCertReqCreate);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[70]);
        System.out.println(decodedStrings[69]);
        System.out.println(decodedStrings[71]);
        System.out.println(decodedStrings[68]);
        System.out.println(decodedStrings[39]);
        System.out.println();
    }

    /**
     * Prints usage information for the certificate request import command.
     */
    public void printUsageCertReqImport() {
        System.out.println();
        System.out.println(commandCertReqImport);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[42]);
        System.out.println();
    }

    /**
     * Prints usage information for the personal certificate creation command.
     */
    public void printUsagePCertCreate() {
        System.out.println();
        System.out.println(commandPCertCreate);
        System.out.println(decodedStrings[139]);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[137]);
        System.out.println(decodedStrings[138]);
        System.out.println(decodedStrings[70]);
        System.out.println(decodedStrings[69]);
        System.out.println(decodedStrings[71]);
        System.out.println(decodedStrings[68]);
        System.out.println();
    }

    /**
     * Prints usage information for the personal certificate export command.
     */
    public void printUsagePCertExport() {
        System.out.println();
        // This printer and the personal certificate import printer take their heading from the
        // message table rather than from a command constant.
        System.out.println(decodedStrings[144]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[143]);
        System.out.println();
    }

    /**
     * Prints usage information for the personal certificate import command.
     */
    public void printUsagePCertImport() {
        System.out.println();
        System.out.println(decodedStrings[59]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[60]);
        System.out.println();
    }

    /**
     * Prints usage information for the personal certificate update command.
     */
    public void printUsagePCertUpdate() {
        System.out.println();
        // Two blank lines are printed before this command's heading.
        System.out.println();
        System.out.println(commandPCertUpdate);
        System.out.println(decodedStrings[6]);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[7]);
        System.out.println();
    }

    /**
     * Prints out usage information for the trust import command.
     */
    public void printUsageTrustImport() {
        System.out.println();
        System.out.println(commandTrustImport);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[72]);
        System.out.println(decodedStrings[73]);
        System.out.println(decodedStrings[39]);
        System.out.println();
    }

    /**
     * Prints out usage information for the list command.
     */
    public void printUsageList() {
        System.out.println();
        System.out.println(decodedStrings[66]);
        System.out.println(decodedStrings[67]);
        System.out.println();
    }

    /**
     * Prints out usage information for the chain ordering command.
     */
    public void printUsageOrderChain() {
        System.out.println();
        System.out.println(commandOrderChain);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[4]);
        System.out.println();
    }

    /**
     * Prints out usage information for the issuer and serial number printing command.
     */
    public void printUsagePrintISN() {
        System.out.println();
        System.out.println(commandPrintIsn);
        System.out.println(decodedStrings[61]);
        System.out.println();
    }

    /**
     * Prints out usage information for the self issued certificate command.
     */
    public void printUsageSelfCert() {
        System.out.println();
        System.out.println(commandSelfCert);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[123]);
        System.out.println(decodedStrings[124]);
        System.out.println();
    }

    /**
     * Prints out usage information for the certificate issue command.
     */
    public void printUsageCertIssue() {
        System.out.println();
        System.out.println(commandCertIssue);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[119]);
        System.out.println(decodedStrings[120]);
        System.out.println();
    }

    /**
     * Prints out usage information for the help command.
     */
    public void printUsageHelp() {
        System.out.println();
        System.out.println(commandHelp);
        System.out.println();
    }

    /**
     * Prints out usage information when no arguments are passed.
     */
    public void printUsageNone() {
        System.out.println();
        // Printed in place of a command name when no arguments are given.
        System.out.println(decodedStrings[16]);
        System.out.println();
    }

    String keystoreType; // The type of the keystore

    String alias; // The alias for the certificate to retrieve.

    String storePassword; // The password for the keystore

    String keyPassword; // The password for the private key

    boolean verbose; // Print out the full certificate info

    /**
     * One path field serves every command. It is the input for imports, request issuing and
     * printing, and the output for requests, exports and issued certificates.
     */
    String filePath;

    String p12Password; // PKCS #12 password protection key

    String host; // Host for CMP authority

    int port; // Port for CMP authority

    String caType; // The type of the certificate authority to use to

    // requests certs.

    String cmpServer; // The CMP server

    String cmpUserName; // The user name used with the CMP server

    /**
     * The subject as X.500 name text, parsed by X500Name.getInstance. Self-issued parameters
     * require it.
     */
    String subjectDn;

    /**
     * Chooses the signature algorithm in getSignatureAlgorithm and the key type for self-issued
     * pairs. When it names DSA with SHA-1, the key usage is forced to verification.
     */
    String keyAlgorithm;

    /**
     * Validity of self-issued certificates in days; 90 by default.
     */
    int validityDays;

    CertificateUsage keyUsage; // Used for self issued certificates and certificate updates

    /**
     * Key size for self-issued key pairs; 1024 by default.
     */
    int keySize;

    String subjectAltEmail;

    /**
     * When set, a SubjectKeyIdentifier extension is added to self-issued certificates.
     */
    boolean includeSubjectKeyId;

    String subjectAltDns;

    /**
     * Set only by the basic constraints option. Together with pathLength it decides whether a
     * BasicConstraints extension is added.
     */
    boolean basicConstraints;

    /**
     * Path length passed to BasicConstraints. -1 is both the default and the value stored when the
     * option has no number.
     */
    int pathLength;

    /**
     * When set, the certificate export writes the alias's whole chain instead of its single
     * certificate.
     */
    boolean exportChain;

    /**
     * True by default; when false, PKCS #12 imports skip path validation.
     */
    boolean validatePath;

    String aliasMode; // How to derive the alias of an imported certificate

    /**
     * Each option, command and alias-mode constant is final and is assigned exactly once, in the
     * static initializer.
     */
    static final String optionKeyUsage;

    static final String reservedOption;

    static final String optionKeystoreType;

    static final String commandIssueFromRequest;

    static final String optionP12Password;

    static final String optionAlgorithm;

    static final String optionExportChain;

    static final String commandUpdateCert;

    static final String optionNoValidate;

    static final String optionDestination;

    static final String commandCertReqCreate;

    static final String commandImportP12;

    static final String optionImportCerts;

    static final String optionSubject;

    static final String optionKeyPassword;

    static final String optionAliasMode;

    static final String optionHost;

    static final String optionPassword;

    static final String commandPrintIsn;

    static final String optionFile;

    static final String commandCertReqImport;

    static final String aliasCertFingerprint;

    static final String optionListTrusted;

    static final String aliasIssuerSerialFingerprint;

    static final String commandExportP12;

    static final String optionPort;

    static final String optionStorePassword;

    static final String commandCertIssue;

    static final String aliasSubjectKeyId;

    static final String optionKeySize;

    static final String commandExportCerts;

    static final String commandHelp;

    static final String separatorLine;

    static final String optionValidity;

    static final String optionVerbose;

    static final String commandPCertCreate;

    static final String commandCertExport;

    static final String aliasSubject;

    static final String optionBasicConstraints;

    static final String optionCmpServer;

    static final String optionSanEmail;

    static final String commandSelfCert;

    static final String optionSanDns;

    static final String commandOrderChain;

    static final String commandTrustImport;

    static final String optionSubjectKeyId;

    static final String aliasIssuerSerial;

    static final String optionCmpUser;

    static final String optionCaType;

    static final String commandCreateCert;

    static final String optionAlias;

    static final String commandPCertUpdate;

    static {
        // Builds all 145 message strings into a local array and publishes it to decodedStrings in
        // a single assignment at the end. Each constant and table entry is made by passing a
        // string literal through prepare and then decrypt.
        String as[] = new String[145];
        optionKeyUsage = decrypt(prepare(""));
        reservedOption = decrypt(prepare(""));
        optionKeystoreType = decrypt(prepare(""));
        commandIssueFromRequest = decrypt(prepare(""));
        optionP12Password = decrypt(prepare(""));
        optionAlgorithm = decrypt(prepare(""));
        optionExportChain = decrypt(prepare(""));
        commandUpdateCert = decrypt(prepare(""));
        optionNoValidate = decrypt(prepare(""));
        optionDestination = decrypt(prepare(""));
        commandCertReqCreate = decrypt(prepare(""));
        commandImportP12 = decrypt(prepare(""));
        optionImportCerts = decrypt(prepare(""));
        optionSubject = decrypt(prepare(""));
        optionKeyPassword = decrypt(prepare(""));
        optionAliasMode = decrypt(prepare(""));
        optionHost = decrypt(prepare(""));
        optionPassword = decrypt(prepare(""));
        commandPrintIsn = decrypt(prepare(""));
        optionFile = decrypt(prepare(""));
        commandCertReqImport = decrypt(prepare(""));
        aliasCertFingerprint = decrypt(prepare(""));
        optionListTrusted = decrypt(prepare(""));
        aliasIssuerSerialFingerprint = decrypt(prepare(""));
        commandExportP12 = decrypt(prepare(""));
        optionPort = decrypt(prepare(""));
        optionStorePassword = decrypt(prepare(""));
        commandCertIssue = decrypt(prepare(""));
        aliasSubjectKeyId = decrypt(prepare(""));
        optionKeySize = decrypt(prepare(""));
        commandExportCerts = decrypt(prepare(""));
        commandHelp = decrypt(prepare(""));
        separatorLine = decrypt(prepare(""));
        optionValidity = decrypt(prepare(""));
        optionVerbose = decrypt(prepare(""));
        commandPCertCreate = decrypt(prepare(""));
        commandCertExport = decrypt(prepare(""));
        aliasSubject = decrypt(prepare(""));
        optionBasicConstraints = decrypt(prepare(""));
        optionCmpServer = decrypt(prepare(""));
        optionSanEmail = decrypt(prepare(""));
        commandSelfCert = decrypt(prepare(""));
        optionSanDns = decrypt(prepare(""));
        commandOrderChain = decrypt(prepare(""));
        commandTrustImport = decrypt(prepare(""));
        optionSubjectKeyId = decrypt(prepare(""));
        aliasIssuerSerial = decrypt(prepare(""));
        optionCmpUser = decrypt(prepare(""));
        optionCaType = decrypt(prepare(""));
        commandCreateCert = decrypt(prepare(""));
        optionAlias = decrypt(prepare(""));
        commandPCertUpdate = decrypt(prepare(""));
        as[0] = decrypt(prepare(""));
        as[1] = decrypt(prepare(""));
        as[2] = decrypt(prepare(""));
        as[3] = decrypt(prepare(""));
        as[4] = decrypt(prepare(""));
        as[5] = decrypt(prepare(""));
        as[6] = decrypt(prepare(""));
        as[7] = decrypt(prepare(""));
        as[8] = decrypt(prepare(""));
        as[9] = decrypt(prepare(""));
        as[10] = decrypt(prepare(""));
        as[11] = decrypt(prepare(""));
        as[12] = decrypt(prepare(""));
        as[13] = decrypt(prepare(""));
        as[14] = decrypt(prepare(""));
        as[15] = decrypt(prepare(""));
        as[16] = decrypt(prepare(""));
        as[17] = decrypt(prepare(""));
        as[18] = decrypt(prepare(""));
        as[19] = decrypt(prepare(""));
        as[20] = decrypt(prepare(""));
        as[21] = decrypt(prepare(""));
        as[22] = decrypt(prepare(""));
        as[23] = decrypt(prepare(""));
        as[24] = decrypt(prepare(""));
        as[25] = decrypt(prepare(""));
        as[26] = decrypt(prepare(""));
        as[27] = decrypt(prepare(""));
        as[28] = decrypt(prepare(""));
        as[29] = decrypt(prepare(""));
        as[30] = decrypt(prepare(""));
        as[31] = decrypt(prepare(""));
        as[32] = decrypt(prepare(""));
        as[33] = decrypt(prepare(""));
        as[34] = decrypt(prepare(""));
        as[35] = decrypt(prepare(""));
        as[36] = decrypt(prepare(""));
        as[37] = decrypt(prepare(""));
        as[38] = decrypt(prepare(""));
        as[39] = decrypt(prepare(""));
        as[40] = decrypt(prepare(""));
        as[41] = decrypt(prepare(""));
        as[42] = decrypt(prepare(""));
        as[43] = decrypt(prepare(""));
        as[44] = decrypt(prepare(""));
        as[45] = decrypt(prepare(""));
        as[46] = decrypt(prepare(""));
        as[47] = decrypt(prepare(""));
        as[48] = decrypt(prepare(""));
        as[49] = decrypt(prepare(""));
        as[50] = decrypt(prepare(""));
        as[51] = decrypt(prepare(""));
        as[52] = decrypt(prepare(""));
        as[53] = decrypt(prepare(""));
        as[54] = decrypt(prepare(""));
        as[55] = decrypt(prepare(""));
        as[56] = decrypt(prepare(""));
        as[57] = decrypt(prepare(""));
        as[58] = decrypt(prepare(""));
        as[59] = decrypt(prepare(""));
        as[60] = decrypt(prepare(""));
        as[61] = decrypt(prepare(""));
        as[62] = decrypt(prepare(""));
        as[63] = decrypt(prepare(""));
        as[64] = decrypt(prepare(""));
        as[65] = decrypt(prepare(""));
        as[66] = decrypt(prepare(""));
        as[67] = decrypt(prepare(""));
        as[68] = decrypt(prepare(""));
        as[69] = decrypt(prepare(""));
        as[70] = decrypt(prepare(""));
        as[71] = decrypt(prepare(""));
        as[72] = decrypt(prepare(""));
        as[73] = decrypt(prepare(""));
        as[74] = decrypt(prepare(""));
        as[75] = decrypt(prepare(""));
        as[76] = decrypt(prepare(""));
        as[77] = decrypt(prepare(""));
        as[78] = decrypt(prepare(""));
        as[79] = decrypt(prepare(""));
        as[80] = decrypt(prepare(""));
        as[81] = decrypt(prepare(""));
        as[82] = decrypt(prepare(""));
        as[83] = decrypt(prepare(""));
        as[84] = decrypt(prepare(""));
        as[85] = decrypt(prepare(""));
        as[86] = decrypt(prepare(""));
        as[87] = decrypt(prepare(""));
        as[88] = decrypt(prepare(""));
        as[89] = decrypt(prepare(""));
        as[90] = decrypt(prepare(""));
        as[91] = decrypt(prepare(""));
        as[92] = decrypt(prepare(""));
        as[93] = decrypt(prepare(""));
        as[94] = decrypt(prepare(""));
        as[95] = decrypt(prepare(""));
        as[96] = decrypt(prepare(""));
        as[97] = decrypt(prepare(""));
        as[98] = decrypt(prepare(""));
        as[99] = decrypt(prepare(""));
        as[100] = decrypt(prepare(""));
        as[101] = decrypt(prepare(""));
        as[102] = decrypt(prepare(""));
        as[103] = decrypt(prepare(""));
        as[104] = decrypt(prepare(""));
        as[105] = decrypt(prepare(""));
        as[106] = decrypt(prepare(""));
        as[107] = decrypt(prepare(""));
        as[108] = decrypt(prepare(""));
        as[109] = decrypt(prepare(""));
        as[110] = decrypt(prepare(""));
        as[111] = decrypt(prepare(""));
        as[112] = decrypt(prepare(""));
        as[113] = decrypt(prepare(""));
        as[114] = decrypt(prepare(""));
        as[115] = decrypt(prepare(""));
        as[116] = decrypt(prepare(""));
        as[117] = decrypt(prepare(""));
        as[118] = decrypt(prepare(""));
        as[119] = decrypt(prepare(""));
        as[120] = decrypt(prepare(""));
        as[121] = decrypt(prepare(""));
        as[122] = decrypt(prepare(""));
        as[123] = decrypt(prepare(""));
        as[124] = decrypt(prepare(""));
        as[125] = decrypt(prepare(""));
        as[126] = decrypt(prepare(""));
        as[127] = decrypt(prepare(""));
        as[128] = decrypt(prepare(""));
        as[129] = decrypt(prepare(""));
        as[130] = decrypt(prepare(""));
        as[131] = decrypt(prepare(""));
        as[132] = decrypt(prepare(""));
        as[133] = decrypt(prepare(""));
        as[134] = decrypt(prepare(""));
        as[135] = decrypt(prepare(""));
        as[136] = decrypt(prepare(""));
        as[137] = decrypt(prepare(""));
        as[138] = decrypt(prepare(""));
        as[139] = decrypt(prepare(""));
        as[140] = decrypt(prepare(""));
        as[141] = decrypt(prepare(""));
        as[142] = decrypt(prepare(""));
        as[143] = decrypt(prepare(""));
        as[144] = decrypt(prepare(""));
        // Assigned only after every entry is filled, so the constructor and the methods always see
        // a complete table.
        decodedStrings = as;
    }

    /**
     * Indexed from 0 to 144 by the constructor and every method. The table is private and static,
     * and only the static initializer assigns it.
     */
    private static String[] decodedStrings;

    /**
     * Turns the string into a char array. Only a one-character string is changed here, by XOR with
     * 10; longer strings are returned unchanged. Because decrypt then XORs position 0 with 123, a
     * one-character input c ends up as c ^ 10 ^ 123, which is c ^ 113.
     */
    private static char[] prepare(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 10);
        }
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5: 123, 26, 8, 84,
     * then 10. ac1 and ac2 refer to the same array as ac, so the caller's array is changed too.
     * For example, position 7 has 7 % 5 = 2 and is XORed with 8. Because XOR undoes itself,
     * applying the same pass twice gives back the input.
     */
    private static String decrypt(char ac[]) {
        char ac1[] = ac;
        for (int i = 0, j = ac.length; i < j; i++) {
            char ac2[] = ac1;
            int k = i;
            char c = ac2[k];
            switch (i % 5) {
            case 0: // '\0'
                ac2[k] = (char) (c ^ 123);
                break;

            case 1: // '\001'
                ac2[k] = (char) (c ^ 26);
                break;

            case 2: // '\002'
                ac2[k] = (char) (c ^ 8);
                break;

            case 3: // '\003'
                ac2[k] = (char) (c ^ 84);
                break;

            default:
                ac2[k] = (char) (c ^ 10);
                break;
            }
        }
        // intern() makes equal results share one String instance.
        return (new String(ac1)).intern();
    }
}
