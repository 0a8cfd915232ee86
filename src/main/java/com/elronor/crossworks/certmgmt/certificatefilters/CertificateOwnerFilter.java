package com.elronor.crossworks.certmgmt.certificatefilters;

import com.elronor.lang.Copyable;

/**
 * The certificate owner filter.
 */
public class CertificateOwnerFilter implements Copyable {

    private String name;

    private String organization;

    private String organizationalUnit;

    private String country;

    private String stateOrProvince;

    private String locality;

    private String email;

    public CertificateOwnerFilter() {

        super();
    }

    /**
     * Returns the name of this <code>CertificateOwnerFilter</code>.
     * 
     * @return The name as a <code>String</code> instance.
     */
    public String getName() {

        return name;
    }

    /**
     * Returns the organization of this <code>CertificateOwnerFilter</code>.
     * 
     * @return The organization as a <code>String</code> instance.
     */
    public String getOrganization() {

        return organization;
    }

    /**
     * Returns the organizational unit of this <code>CertificateOwnerFilter</code>
     * 
     * @return The organizational unit as a <code>String</code>.
     */
    public String getOrganizationalUnit() {

        return organizationalUnit;
    }

    /**
     * Returns the country code of this <code>CertificateOwnerFilter</code>.
     * 
     * @return The country code.
     */
    public String getCountry() {

        return country;
    }

    public String getStateOrProvince() {

        return stateOrProvince;
    }

    public String getLocality() {

        return locality;
    }

    public String getEmail() {

        return email;
    }

    public void setName(final String name) {

        this.name = name;
    }

    public void setOrganization(final String organization) {

        this.organization = organization;
    }

    public void setOrganizationalUnit(final String organizationalUnit) {

        this.organizationalUnit = organizationalUnit;
    }

    public void setCountry(final String country) {

        this.country = country;
    }

    public void setStateOrProvince(final String stateOrProvince) {

        this.stateOrProvince = stateOrProvince;
    }

    public void setLocality(final String locality) {

        this.locality = locality;
    }

    public void setEmail(final String email) {

        this.email = email;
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

        final CertificateOwnerFilter filter = (CertificateOwnerFilter) obj;

        if (country != null ? !country.equals(filter.country) : filter.country != null) {
            return false;
        }

        if (email != null ? !email.equals(filter.email) : filter.email != null) {
            return false;
        }

        if (locality != null ? !locality.equals(filter.locality) : filter.locality != null) {
            return false;
        }

        if (name != null ? !name.equals(filter.name) : filter.name != null) {
            return false;
        }

        if (organization != null ? !organization.equals(filter.organization) : filter.organization != null) {
            return false;
        }

        if (organizationalUnit != null ? !organizationalUnit.equals(filter.organizationalUnit)
                : filter.organizationalUnit != null) {
            return false;
        }

        if (stateOrProvince != null ? !stateOrProvince.equals(filter.stateOrProvince)
                : filter.stateOrProvince != null) {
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
        buffer.append(encodedStrings[5]).append(name).append(encodedStrings[4]).append(organization).append(
                encodedStrings[6]).append(organizationalUnit).append(encodedStrings[2]).append(country).append(
                encodedStrings[0]).append(stateOrProvince).append(encodedStrings[3]).append(locality).append(
                encodedStrings[1]).append(email);

        return buffer.toString();
    }

    /**
     * Creates a copy of this certificate filter.
     * 
     * @return A copy of this certificate filter.
     */
    public Object copy() {

        final CertificateOwnerFilter copy = new CertificateOwnerFilter();
        copyInto(copy);

        return copy;
    }

    /**
     * Copies the attributes of this certificate filter into the specified target.
     * <p>
     * The target must be an instance of <code>CertificateOwnerFilter</code>; a <code>null</code> target is ignored.
     * </p>
     * 
     * @param target
     *            The target for the copy of <code>this</code>.
     */
    public void copyInto(final Object target) {

        if (target == null) {
            return;
        }

        final CertificateOwnerFilter castTarget = (CertificateOwnerFilter) target;
        castTarget.name = name;
        castTarget.organization = organization;
        castTarget.organizationalUnit = organizationalUnit;
        castTarget.country = country;
        castTarget.stateOrProvince = stateOrProvince;
        castTarget.locality = locality;
        castTarget.email = email;
    }
    
    private static char[] stringToXorChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x53;
        }
        return chars;
    }
    
    private static String xorCharsToString( char[] a )
    {
        int i = 0;
        for ( int n = a.length; i < n; i++ )
        {
            a[i] = (char) ( a[ i ] ^ ( i % 5 == 0 ? 20 :
                                      ( i % 5 == 1 ? 50 :
                                      ( i % 5 == 2 ? 42 :
                                      ( i % 5 == 3 ? 100 : 83 ) ) ) ) );
        }

        return new String( a ).intern();
    }
    
    private static String[] encodedStrings = { 
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
        xorCharsToString(stringToXorChars("")),
    };

}
