/*
 * Pairs a managed PassPort certificate with the PassPort PSE that holds its key. getInstance
 * checks both IDs, resolves each through PassPortX509Certificate and PassPortPSE, and wraps the
 * results. The alias is derived from the certificate ID by PassPortPSE.getPrivateKeyAlias and
 * feeds toString. Updating, exporting, storing and deleting are refused with
 * UnsupportedOperationException.
 */
package com.elronor.crossworks.certmgmt.passport;

import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertStoreException;

public class PassPortPersonalX509Certificate extends PersonalX509Certificate {

    /**
     * A null ID fails with IllegalArgumentException before any lookup; failures of either lookup
     * surface as CertificateManagementException.
     */
    public static PassPortPersonalX509Certificate getInstance(final CertificateId id, final PSEId pseId)
            throws CertificateManagementException {

        if (id == null) {
            throw new IllegalArgumentException(encodedStrings[3]);
        }

        if (pseId == null) {
            throw new IllegalArgumentException(encodedStrings[2]);
        }

        final ManagedX509Certificate managedCert = PassPortX509Certificate.getInstance(id);
        final PSE pse = PassPortPSE.getInstance(pseId);

        return new PassPortPersonalX509Certificate(managedCert, pse);
    }

    /**
     * Takes already resolved objects and assigns the inherited managedCert and pse fields, which
     * toString and getId rely on.
     */
    protected PassPortPersonalX509Certificate(final ManagedX509Certificate managedCert, final PSE pse) {

        this.managedCert = managedCert;
        this.pse = pse;
    }

    /**
     * Throws instead of returning false, so callers must not query updateability on this type.
     */
    @Override
    public boolean isUpdateable() {

        throw new UnsupportedOperationException(encodedStrings[0]);
    }

    @Override
    public void export(final OutputStream os, final String format) throws IOException,
            CertificateManagementException, CertStoreException {

        throw new UnsupportedOperationException(encodedStrings[8]);
    }

    @Override
    public String toString() {

        final StringBuffer str = new StringBuffer();
        // Lists the certificate ID, the PSE ID and the alias, each followed by a newline. Because
        // getAlias is called here, building the string queries PassPortPSE.
        str.append(encodedStrings[7]).append(encodedStrings[4]).append(managedCert.getId()).append("\n").append(
                encodedStrings[6]).append(pse.getId()).append("\n").append(encodedStrings[5]).append(
                getAlias()).append("\n").append("");

        return str.toString();
    }

    @Override
    public void store() {

        throw new UnsupportedOperationException(encodedStrings[9]);
    }

    @Override
    public void delete() {

        throw new UnsupportedOperationException(encodedStrings[1]);
    }

    /**
     * Nothing is stored: each call derives the alias again from the certificate ID.
     */
    @Override
    public String getAlias() {

        return PassPortPSE.getPrivateKeyAlias(getCertificateId());
    }

    /**
     * Each call builds a new ID object from this instance.
     */
    public PassPortPersonalX509CertificateId getId() {

        return new PassPortPersonalX509CertificateId(this);
    }
    
    /**
     * A one-character input is XORed with 0x62; empty or longer input passes through unchanged.
     */
    private static char[] toScrambledChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x62;
        }
        return chars;
    }
    
    /**
     * Each char is XORed with one of five values picked by index mod 5 (index 3 gives 79), then
     * the result is interned.
     */
    private static String unscrambleToString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 35 :
                                      ( i % 5 == 1 ? 54 :
                                      ( i % 5 == 2 ? 66 :
                                      ( i % 5 == 3 ? 79 : 98 ) ) ) ) );
        }

        return new String( a ).intern();
    }
    
    /**
     * Read by position in the methods above, so the order of the entries must match those indexes.
     */
    private static String[] encodedStrings = { 
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
    };

}
