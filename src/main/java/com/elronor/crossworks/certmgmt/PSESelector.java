package com.elronor.crossworks.certmgmt;

/**
 * <code>PSESelector</code> selects a <code>PSE</code> by its
 * <code>PSEId</code>, its friendly name, and its personal, trusted or
 * any <code>CertificateId</code>.
 *
 */
public class PSESelector
{

    protected String friendlyName;
    protected PSEId pseId;

    protected CertificateId trustedCertId;
    protected CertificateId personalCertId;
    protected CertificateId anyCertId;

    private static String HEADER;
    private static String LOC;
    private static String FRIENDLY_NAME;
    private static String TRUSTED_CERT;
    private static String ACTIVE_CERT;
    private static String ANY_CERT;

    static {
        // obsfucate our string constants
        HEADER = decodeString(toXorChars(""));
        LOC = decodeString(toXorChars(""));
        FRIENDLY_NAME = decodeString(toXorChars(""));
        ACTIVE_CERT = decodeString(toXorChars(""));
        TRUSTED_CERT = decodeString(toXorChars(""));
        ANY_CERT = decodeString(toXorChars(""));
    }

    /**
     * Gets the non-specific <code>CertificateId</code> of this
     * <code>PSESelector</code>. Returns null if none was set.
     *
     * @return the non-specific <code>CertificateId</code>
     */
    public CertificateId getAnyCertId ()
    {

        return anyCertId;
    }
    /**
     * Set the non-specific <code>CertificateId</code> to use for this
     * <code>PSESelector</code>.
     *
     * @param anyCertId non-specific <code>CertificateId</code> to use
     */
    public void setAnyCertId (CertificateId anyCertId)
    {

        this.anyCertId = anyCertId;
    }

    /**
     * Gets the String describing the friendly name of the <code>PSE</code>.
     *
     * @return String describing the friendly name of the <code>PSE</code>
     */
    public String getFriendlyName ()
    {
        return this.friendlyName;
    }

    /**
     * Set the String describing the friendly name of the <code>PSE</code>
     * to locate.
     *
     * @param friendlyName String describing the friendly name of the
     * <code>PSE</code> to locate
     */
    public void setFriendlyName (String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    /**
     * Gets the non-specific <code>PSEId</code> to locate.
     *
     * @return the non-specific <code>PSEId</code> to locate
     */
    public PSEId getId ()
    {
        return this.pseId;
    }

    /**
     * Set the non-specific <code>PSEId</code> to locate.
     *
     * @param pseId the non-specific <code>PSEId</code> to locate
     */
    public void setId (PSEId pseId)
    {
        this.pseId = pseId;
    }



    /**
     * Get the trusted <code>CertificateId</code> of the
     * <code>PSE</code>. Returns null if none was set.
     *
     * @return the trusted <code>CertificateId</code> of the
     * <code>PSE</code>
     */
    public CertificateId getTrustedCertId ()
    {
        return this.trustedCertId;
    }

    /**
     * Set the trusted certificate <code>CertificateId</code>
     * to locate.
     *
     * @param trustedCertId the trusted <code>CertificateId</code>
     * to locate
     */
    public void setTrustedCertId (CertificateId trustedCertId)
    {
        this.trustedCertId = trustedCertId;
    }

    /**
     * This method returns a String representation of the selector.
     *
     * @return a String representation
     */
    public String toString()
    {
        StringBuffer buffFinal = new StringBuffer();

        buffFinal.append(HEADER);

        if (this.pseId != null)
        {
            buffFinal.append(LOC).append(this.pseId).append("\n");
        }
        if (this.friendlyName != null)
        {
            buffFinal.append(FRIENDLY_NAME).append(this.friendlyName).append("\n");
        }
        if (this.personalCertId != null)
        {
            buffFinal.append(ACTIVE_CERT).append(this.personalCertId).append("\n");
        }
        if (this.trustedCertId != null)
        {
            buffFinal.append(TRUSTED_CERT).append(this.trustedCertId).append("\n");
        }
        if (this.anyCertId != null)
        {
            buffFinal.append(ANY_CERT).append(this.anyCertId).append("\n");
        }

        buffFinal.append("");

        return buffFinal.toString();
    }

    // helper method to compare objects, allowing either to be null
    //
    protected boolean equalObjects(Object a, Object b)
    {
        if (a == b) return true;
        if (a == null) return false;
        return a.equals(b);
    }
    /*
     * A brief accessor to get the Personal <code>PSE</code>'s
     * <code>CertificateId</code>.
     */
    public CertificateId getPersonalCertId ()
    {
        return this.personalCertId;
    }

    /**
     * Implementation of Object.equals() for PSESelector.
     *
     * @return boolean true if objects are equal
     * @param o Object reference to compare with this one
     */
    public boolean equals (Object o)
    {
        if (this == o) return true;

        if (!(o instanceof PSESelector)) return false;

        PSESelector test = (PSESelector)o;

        // compare all fields
        if (!equalObjects(this.anyCertId, test.anyCertId)) return false;
        if (!equalObjects(this.friendlyName, test.friendlyName)) return false;
        if (!equalObjects(this.personalCertId, test.personalCertId)) return false;
        if (!equalObjects(this.pseId, test.pseId)) return false;
        if (!equalObjects(this.trustedCertId, test.trustedCertId)) return false;

        return true;
    }

    /**
     * Method to Set this <code>PSESelector</code>'s personal
     * (active) <code>CertificateId</code>.
     *
     * @param personalCertId the <code>CertificateId</code> to set
     */
    public void setPersonalCertId (CertificateId personalCertId)
    {
        this.personalCertId = personalCertId;
    }

    // Convert a string into an array of chars, XOR-ing the first char
    // of a string shorter than two chars.
    //
    private static char[] toXorChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
        {
            c[0] = (char) (c[0] ^ (char) 0x2a);
        }
        return c;
    }

    private static String decodeString(char[] c)
    {

        // Each char is XOR'd with a different value depending on its
        // position in a sequence of 5 chars (a circular sequence).
        //
        char[] chars = c;

        int l = chars.length;
        for (int i = 0; i < l; ++i)
        {
            switch(i % 5)
            {
            case 0:
                chars[i] = (char) (chars[i] ^ 0x2d);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 0x7e);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 0x33);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 0x43);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 0x2a);
                break;
            }
        }
        return new String(chars).intern();
    }
}
