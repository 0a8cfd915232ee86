package com.elronor.crossworks.certmgmt;

import java.security.cert.LDAPCertStoreParameters;

/**
 * 
 * Class describing the set of parameters to use when contacting
 * an LDAP CertStore.<BR>
 * 
 * A search base and a count limit are added to the base attributes.<BR>
 *
 */

public class LDAPCertificateStoreParameters extends LDAPCertStoreParameters {

	//
	//	Base attributes
	//	
	
    /**
     * The base object for searches.
     */
	protected String base = new String();
   
    
    /**
     * The maximum number of entries wanted from the LDAP directory for an
     * individual search.
     */
    protected long countLimit = 0;
    
    
    /**
     * Null-handling-enabled equality of objects.
     *
     *  @return <B>true</B> iff terms are considered equal  
     */
    protected boolean equalObjects(Object o1, Object o2) {
    	return (o1 == o2) ? true : ((o1 == null) ? false : o1.equals(o2));
    }

    
	//
	//	Constructors, equality, etc.
	//
	
	/**
	 * Creates initialized params that state nothing about the location of the
	 * directory.
	 */
    public LDAPCertificateStoreParameters() {
        super();
    }
 
    
	/**
	 * Creates initialized params that indicate the location of the directory, to
	 * be contacted by a provider client.
	 *                                
	 *  @param serverName the name of the directory server
	 */
    public LDAPCertificateStoreParameters(String serverName) {
        super(serverName);
    }

    
	/**
	 *  Creates initialized params that indicate the location of the directory, to
	 *  be contacted by a provider client.
	 */
    public LDAPCertificateStoreParameters(String serverName, int port) {
        super(serverName, port);
    }

    
    //
    //	Basic utilities
    //
    
    @Override
    public boolean equals(Object o) {
    	boolean result = false;
    	if (o instanceof LDAPCertificateStoreParameters) {
			LDAPCertificateStoreParameters that = (LDAPCertificateStoreParameters) o;
			if (this.equalObjects(this.base, that.base)) {
				if (this.countLimit != that.countLimit) {
					result = false;
				} else {
					result = super.equals(o);
				}
			}
		}
    	return result;
    }
    
	
	@Override
	public int hashCode() {
		int SEED = 31;
        return SEED * this.base.hashCode() + super.hashCode();
	}
	
	
	@Override
	public String toString() {
    	return new StringBuffer()
    	.append(strings[3]).append(strings[1]).append(base).append('\n')
    	.append(strings[4]).append(countLimit).append('\n')
    	.append(strings[2]).append(super.toString()).append('\n')
    	.append("")
    	.toString();
	}
	
	
	//
	//	Extended accessors
	//
	
	
	/**
	 * @return a <TT>String</TT> value describing the root object of further
	 *         requests to the directory
	 * @see #setBase(String)
     */
	public String getBase() {
		return this.base;
	}

	
	/**
	 *  Sets <TT>base</TT>.
	 *
	 *  @param base a <TT>String</TT> value describing the root object of further
     *         requests to the directory
     */
	public void setBase(String base) {
		if (base == null) {
			throw new IllegalArgumentException(strings[5]);
		} else {
			this.base = base;
		}
	}
	
	
	/**
	 * @return the maximum number of entries wanted from the LDAP directory
	 *         for an individual search
     */
	public long getCountLimit() {
		return this.countLimit;
	}
	
	
	/**
	 * Sets <TT>countLimit</TT>.
	 *
	 *  @param countLimit current maximum of entries wanted from the LDAP directory
	 *         for an individual search
     */
	public void setCountLimit(long countLimit) {
		if (countLimit < 0) {
			throw new IllegalArgumentException (strings[0]);
		} else {
			this.countLimit = countLimit;
		}
	}

	
	private static char[]	toChars(String xorEncoded){
		char[]	result	=	xorEncoded.toCharArray();
		if(result.length== 1){
			result[0]^=	41;
		}
		return	result;
	}

	
	private	static	String	xorToString(char[]	xorEncoded){
		for (int l = 0, len = xorEncoded.length; l < len; l++) {
			switch (l % 5) {
			case 0:
				xorEncoded[l] ^= 115;
				break;
			case 1:
				xorEncoded[l] ^= 87;
				break;
			case 2:
				xorEncoded[l] ^= 22;
				break;
			case 3:
				xorEncoded[l] ^= 4;
				break;
			default:
				xorEncoded[l] ^= 41;
			}
		}
		return	(new	String(xorEncoded)).intern();
	}

	
    private static String[] strings =
            new String[] {
                    xorToString(toChars("")),
            		xorToString(toChars("")),
                    xorToString(toChars("")),
                    xorToString(toChars("")),
                    xorToString(toChars("")),
                    xorToString(toChars(""))
            };
}
