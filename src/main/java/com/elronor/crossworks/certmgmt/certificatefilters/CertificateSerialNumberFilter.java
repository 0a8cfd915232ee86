package com.elronor.crossworks.certmgmt.certificatefilters;

/**
 * Certificate serial number filter.
 */
public class CertificateSerialNumberFilter {

    /**
     * Whether the serial number is hexadecimal or not.
     */
    private boolean hexadecimal;

    /**
     * The serial number string.
     */
    private String value;

    /**
     * Returns whether this serial number is hexadecimal or not.
     * 
     * @return Whether this serial number is hexadecimal or not.
     */
    public boolean isHexadecimal() {

        return hexadecimal;
    }

    /**
     * Sets whether this serial number filter is hexadecimal or not.
     * 
     * @param hexadecimal
     *            Whether this serial number filter is hexadecimal or not.
     */
    public void setHexadecimal(final boolean hexadecimal) {

        this.hexadecimal = hexadecimal;
    }

    /**
     * Gets the serial number string.
     * 
     * @return The serial number string value.
     */
    public String getValue() {

        return value;
    }

    /**
     * Sets the serial number string.
     * 
     * @param value
     *            The serial number string value.
     */
    public void setValue(final String value) {

        this.value = value;
    }

    /**
     * Compares this certificate filter to the specified object. The result is <code>true</code> if and only if
     * <code>obj</code> is also a certificate filter and the various attributes of <code>obj</code> equals those
     * of this one.
     * 
     * @param obj
     *            The object to compare this certificate filter to.
     * @return <code>true</code> if <code>obj</code> is the same as this certificate filter; <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final CertificateSerialNumberFilter filter = (CertificateSerialNumberFilter) obj;

        if (hexadecimal != filter.hexadecimal) {
            return false;
        }

        if (value != null ? !value.equals(filter.value) : filter.value != null) {
            return false;
        }

        return true;
    }

    /**
     * Returns a string representation of this certificate filter.
     * 
     * @return A string representation of this certificate filter.
     */
    @Override
    public String toString() {

        final StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[2]).append(hexadecimal).append(encodedStrings[1]).append(value).append(
                encodedStrings[0]);

        return buffer.toString();
    }
    
    private static char[] stringToXorChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x24;
        }
        return chars;
    }
    
    private static String xorCharsToString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 125 :
                                      ( i % 5 == 1 ? 90 :
                                      ( i % 5 == 2 ? 98 :
                                      ( i % 5 == 3 ? 56 : 36 ) ) ) ) );
        }

        return new String( a ).intern();
    }
    
    private static String[] encodedStrings = { 
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
    };

}
