/*
 * Holds the key-manager and trust-manager PSE ids, an optional certificate id, a
 * client-authentication flag and optional cipher suites for a TLS termination, and turns them into
 * the agent's TLS termination parameters. toTlsTermSecParams calls getCipherSuites to get the
 * suites. getCipherSuites returns the explicitly set suites when there are any, and otherwise
 * filters the restricted available suites. toTlsTermSecParams then builds a string map of the ids
 * and sets the client-auth policy from the flag. Log text, map keys and filter names all come from
 * the static strings table, built at class initialisation through toChars and decode, so the index
 * used at each point decides which text applies.
 */
package com.dalrolia.dmznode;

import com.dalrolia.niocore.security.ssl.CipherSuite;
import com.dalrolia.xsr.agent.cfg.SecurityPolicy;
import com.dalrolia.xsr.agent.parameters.TerminationSecurityParameters;
import com.elronor.clustercontroller.ciphersuites.RestrictedAvailableCipherSuite;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.PSEId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class TerminationSecurityParams {

    private PSEId keyManagerPseId;
    private PSEId trustManagerPseId;
    private CertificateId certificateId;
    private boolean authenticate;
    private String[] cipherSuites;
    private static final Logger logger = Logger.getLogger(decode(toChars("")));

    private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * The PSE id given here is used for both the key manager and the trust manager.
     */
    public TerminationSecurityParams(PSEId pseId, CertificateId certificateId, boolean authenticate)
    {
        this(pseId, pseId, certificateId, authenticate);
    }

    public TerminationSecurityParams(PSEId keyManagerPseId, PSEId trustManagerPseId, CertificateId certificateId, boolean authenticate)
    {
        this.keyManagerPseId = keyManagerPseId;
        this.trustManagerPseId = trustManagerPseId;
        this.certificateId = certificateId;
        this.authenticate = authenticate;
    }

    public CertificateId getCertificateId() {
        return certificateId;
    }

    public PSEId getKeyManagerPseId() {
        return keyManagerPseId;
    }

    public PSEId getTrustManagerPseId() {
        return trustManagerPseId;
    }

    public boolean shouldAuthenticate() {
        return authenticate;
    }

    /**
     * The array reference is stored as given; null or a zero-length array makes getCipherSuites
     * fall back to the filtered available list.
     */
    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    /* Returns the configured cipher suites, or else the available ones minus the excluded ones.
     */
    public String[] getCipherSuites() {

        if(cipherSuites != null && cipherSuites.length > 0)
        {
            return cipherSuites;
        }

        ArrayList<String> suitesList = new ArrayList<String>();
        // If getAllByName or the filtering throws, the error is logged and whatever suites were
        // gathered so far are returned, so callers can get a partial or empty array instead of an
        // exception.
        try {
            String[] cipherSuitesList = RestrictedAvailableCipherSuite.getAllByName();
            for(String suite : cipherSuitesList)
            {
                // skip suites that contain any of the excluded names
                if (suite.contains(strings[1]) ||
                    suite.contains(strings[3]) ||
                    suite.contains(strings[4]) ||
                    suite.contains(strings[0]))
                {
                    continue;
                }
                suitesList.add(suite);
            }
        } catch (Exception ex) {
            logger.error(strings[2], ex);
        }
        return suitesList.toArray(new String[suitesList.size()]);
    }

    public TerminationSecurityParameters.TerminationSecurityParametersTLS toTlsTermSecParams() {
        // Suite names are converted with CipherSuite.fromString. Both PSE ids are dereferenced
        // with toString, so they must be non-null. The certificate id is added to the map only
        // when it is set.
        Collection<CipherSuite> ciphers = new ArrayList<CipherSuite>();
        String[] cipherSuites = getCipherSuites();
        for (String suite : cipherSuites) {
            ciphers.add(CipherSuite.fromString(suite));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(strings[11], getKeyManagerPseId().toString());
        params.put(strings[12], getTrustManagerPseId().toString());

        if (getCertificateId() != null) {
            params.put(strings[10], getCertificateId().toString());
        }

        TerminationSecurityParameters.TerminationSecurityParametersTLS termParams = new TerminationSecurityParameters.TerminationSecurityParametersTLS(params, ciphers);
        // A true flag maps to mandatory client authentication and false to disabled; no optional
        // setting is produced here.
        if(shouldAuthenticate())
        {
            termParams.setClientAuthPolicy(SecurityPolicy.MANDATORY);
        }
        else
        {
            termParams.setClientAuthPolicy(SecurityPolicy.DISABLED);
        }

        return termParams;
    }

    @Override
    public String toString() {
        // Because this calls getCipherSuites, each call with no explicit suites queries and
        // filters the available suites again and may log an error.
        return strings[8] + keyManagerPseId +
                strings[9] + trustManagerPseId +
                strings[7] + certificateId +
                strings[5] + authenticate +
                strings[6] + Arrays.asList(getCipherSuites()) + '}';
    }

    /**
     * Only a one-character input is XORed with a fixed value here; longer input passes to decode
     * unchanged.
     */
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= '/';
        }
        return ac;
    }

    private static String decode(char ac[]) {
        int i = ac.length;
        for(int j = 0; i > j; j++) {
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // positions 0, 5 and 10 share a key, as do 1, 6 and 11.
            ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 47 : 60 : 47 : 21 : '\n';
        }

        // Interning returns the pooled instance, so equal decoded texts share one String.
        return (new String(ac)).intern();
    }
}
