package com.elronor.crossworks.certmgmt.passport;

import com.elronor.crossworks.certmgmt.PSEId;

public class PassPortPSEId extends PSEId {

    public static final String PREFIX = decodeString(toXorChars(""));

    static final long serialVersionUID = 5798777950428529858L;

    public PassPortPSEId(final String id) {

        super(id);
    }

    @Override
    protected String getPrefix() {

        return PREFIX;
    }

    /**
     * Returns a PSE ID based off a PSE alias. The ID will be the concatenation of <code>PassPortPSEId.PREFIX</code> and
     * <code>alias</code>.
     * 
     * @param alias
     *            The PSE alias.
     * @return A PassPortPSEId instance whose underlying ID will be alias prefixed with <code>PassPortPSEId.PREFIX</code>.
     */
    public static PassPortPSEId fromAlias(final String alias) {

        return new PassPortPSEId(PREFIX + alias);
    }

    /**
     * Returns the alias of this managed PSE. The ID of a managed PSE is the concatenation of
     * <code>PassPortPSEId.PREFIX</code> and the PSE's alias. This method simply removes the prefix.
     * 
     * @return The alias of this managed PSE.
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
            chars[ 0 ] ^= 0xc;
        }
        return chars;
    }
    
    private static String decodeString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 69 :
                                      ( i % 5 == 1 ? 10 :
                                      ( i % 5 == 2 ? 13 :
                                      ( i % 5 == 3 ? 123 : 12 ) ) ) ) );
        }

        return new String( a ).intern();
    }
}
