package com.elronor.crossworks.certmgmt.passport;

import com.elronor.crossworks.certmgmt.CertificateId;

/**
 * An ID (certificate alias) for a certificate stored in PassPort Server. Certificate aliases will be prepended with the
 * string returned by <code>getPrefix()</code>. This allows identification of a managed certificate for certificates
 * stored in different certificate management systems.
 * 
 * @see com.elronor.crossworks.certmgmt.CertificateId
 */
public class PassPortCertificateId extends CertificateId {

    /**
     * The prefix of the certificate ID.
     */
    public final static String PREFIX = decodeString(toXorChars(""));
    

    static final long serialVersionUID = -5905296911812527943L;

    public PassPortCertificateId(final String id) {

        super(id);
    }

    /**
     * Returns a certificate ID from an alias. The ID will be this alias with the prefix in front of it.
     * 
     * @param alias
     *            The alias to create an ID from.
     * @return A certificate ID as a <code>PassPortCertificateId</code> instance.
     */
    public static PassPortCertificateId fromAlias(final String alias) {

        return new PassPortCertificateId(PREFIX + alias);
    }

    @Override
    protected String getPrefix() {

        return PREFIX;
    }

    /**
     * Returns the alias for this ID. The ID's prefix will be removed, revealing the alias inside the managed
     * certificates system.
     * 
     * @return The certificate alias associated to this ID.
     */
    public String getAlias() {

        final String fullId = toString();
        final int prefixLength = getPrefix().length();

        return fullId.substring(prefixLength);
    }
    
    private static char[] toXorChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x33;
        }
        return chars;
    }
    
    private static String decodeString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 23 :
                                      ( i % 5 == 1 ? 73 :
                                      ( i % 5 == 2 ? 14 :
                                      ( i % 5 == 3 ? 88 : 51 ) ) ) ) );
        }

        return new String( a ).intern();
    }
}
