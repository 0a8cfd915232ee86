package com.elronor.crossworks.x509;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.ASN1Type;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.dnparser.DistinguishedNameParser;
import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.util.codec.Base64;

import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

/**
A class for storing and passing around distinguished names. A distinguished name is a sequence of relative distinguished names (RDNs) holding attribute value assertions (AVAs).
<p>
This class implements the <tt>ASN1Type</tt> interface, so it can encode itself to an <tt>ASN1Object</tt>. To get the ASN.1 DER encoding, use the <tt>getEncoded()</tt> method, which returns an array of bytes.
<p>
Once a distinguished name has been encoded, it may be parsed with <tt>decode()</tt> to recover the AVAs.
@see DistinguishedNameParser
*/
public class X500Name implements ASN1Type, Principal {
	private Vector<RDN> rdns = new Vector<RDN>();
    private OCTET_STRING octetString;
    private static final Logger log = Logger.getLogger(decodeChars(
            encodeChars("")));

    private static String[] strings = {decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars(""))}
;
    private static String decodeChars(char[] newString)
    {

        int j = newString.length;
        for(int i = 0; i < j; i++)
        {

            switch(i % 5)
            {
            case 0: // '\0'
                newString[i] ^= 75;
                break;

            case 1: // '\001'
                newString[i] ^= 5;
                break;

            case 2: // '\002'
                newString[i] ^= 42;
                break;

            case 3: // '\003'
                newString[i] ^= 115;
                break;

            case 4: // '\004'
                newString[i] ^= 24;
                break;
            }
        }

        return (new String(newString)).intern();
    }

    private static char[] encodeChars(String newString)
    {

        char achar[] = newString.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 0x18;
        return achar;
    }
    


	/** Constructor for a new X.500 distinguished name */
	public X500Name() {}

	/** 
	 * Constructor for a decoded X.500 distinguished name.
	 * @exception CodingException an encoding error occurred
	 */
	public X500Name(ASN1Object seq) throws CodingException {
		this();
		decode(seq);	
	}

	/** 
	 * Constructor for a decoded X.500 distinguished name.
	 * @exception CodingException an encoding error occurred
	 */
	public X500Name(byte[] encoding) throws CodingException {
		this();
		decode(DerCoder.decode(encoding));	
	}


	/** 
	 * Constructor for a decoded X.500 distinguished name.
	 * @exception CodingException an encoding error occurred
	 */
	public X500Name(X500Principal x500Prin) throws CodingException {
		this(x500Prin.getEncoded());	
	}
		
	/**
	Gets an instance of X500Name parsed from a given string, read either as an RFC 2253 name or as a Base64 DER encoding.
	@exception ParseException if the string could not be parsed either way.
	*/
	public static X500Name getInstance(String aString) throws ParseException {
		X500Name x500Name;
		try {
			DistinguishedNameParser dnp = 
				new DistinguishedNameParser(
					new StringReader(aString));
		
			x500Name = dnp.parse();
		}
		catch (Exception rfc2253Ex) {
			// try B64
			try {
				byte[] buf = Base64.decode(aString); 
					x500Name = new X500Name(buf);
			}
			catch (Exception b64Ex) {
				log.error(strings[6] + aString + strings[0], rfc2253Ex);	
				log.error(strings[6] + aString + strings[4], b64Ex);	
			
				StringBuffer sb = new StringBuffer(strings[1] + aString + strings[3]);
				sb.append(strings[5]).append(rfc2253Ex.getMessage()).append("\n");
				sb.append(strings[2]).append(b64Ex.getMessage()).append("\n");
				throw new ParseException(sb.toString());
			}
		}
		return x500Name;
	}	



	/** 
	 * Adds an RDN holding one AVA to the set of RDNs; nothing is added for a null or empty value.
	 * @param oid object ID
	 * @param value string to add
	 */
	public void addRDN(ObjectID oid, String value) {
		if (value == null || value.length() == 0) return;
		rdns.addElement(new RDN(oid,value));
	}

	/** 
	 * Adds an RDN holding one AVA to the set of RDNs; nothing is added for a null or empty value.
	 * @param oid object ID
	 * @param value string to add
	 * @param intValue an integer value passed to the RDN
	 */
	public void addRDN(ObjectID oid, String value, int intValue) {
		if (value == null || value.length() == 0) return;
		rdns.addElement(new RDN(oid,value,intValue));
	}

	/** 
	 * Adds an RDN containing a set of AVAs to the set of RDNs.
	 * @param rdn the RDN of attribute value assertions to add
	 */
	public void addRDN(RDN rdn) {
		rdns.addElement(rdn);
	}
	
	/**
	 * Decodes a distinguished name into AVAs
	 * This method (like ASN1Object) will only partially decode the ASN.1 DER structure.
	 * To build from a BER-encoded ASN.1 structure, use <tt>DerCoder.decode</tt>
	 * first and call <tt>decode(ASN1Object)</tt>.
	 * @throws CodingException if the object cannot be decoded
	 */
	public void decode(ASN1Object obj) throws CodingException {
		asn1 = new ASN1(obj);
		if (asn1.toASN1Object().isA(ASN.SEQUENCE)) {
			for (int i=0;i<asn1.countComponents();i++) {
				RDN rdn = new RDN(asn1.getComponentAt(i)); 	
				rdns.addElement(rdn);			
			}	
		}
		else if (asn1.toASN1Object().isA(ASN.OCTET_STRING)) { 
			octetString = (OCTET_STRING) asn1.toASN1Object();
		}
		else {
			RDN rdn = new RDN(asn1.toASN1Object());
			rdns.addElement(rdn);			
		}
	}

	/**
	Tests this distinguished name for equality with an object
	@param object an object
	@return true if this equals the object
	*/
	public boolean equals(Object object) {
		if (!(object instanceof X500Name)) return false;
		
		X500Name that = (X500Name) object;
		
		if (this.rdns.size() != that.rdns.size()) return false;
		
		// at this point we know the sizes are equals
		// see if each rdn we have is in the other set 
		for (int i=0;i<rdns.size();i++) {
			RDN thisRDN = rdns.elementAt(i);
			boolean match = false;
			for (int j=0;j<that.rdns.size();j++) {
				RDN otherRDN = that.rdns.elementAt(j);
				if (thisRDN.equals(otherRDN)) {
					match = true;
					break;	
				}
			}
			if (!match) return false;	
		}
		
		return true;
	}
	
    /**
    Returns the distinguished name in its ASN.1 DER encoded form.
    */	
    public byte[] getEncoded() throws CodingException {
		if (asn1 == null) asn1 = new ASN1(toASN1Object());
    	return asn1.getBytes();
    }

    /**
    Gets the name
    @return the string form of the distinguished name.
    */			
    public String getName() {
    	return toString();	
    }
    
    /**
    Gets the first AVA value of the given type.
    */
    public String getRDN(ObjectID oid) {
    	return getAVA(oid);	
    }

    /**
    Gets the RDNs that comprise the distinguished name.
    */
    public Vector getRDNs() {
    	return rdns;	
    }
    
    /**
    Gets a hashcode for the distinguished name.
    */
    public int hashCode() {
    	int h = 0;
    	Iterator i = rdns.iterator();
    	while (i.hasNext()) h += i.next().hashCode();
    	return h;	
    }
        
    /**
    Returns an ASN.1 object describing this object.
    */
	public ASN1Object toASN1Object() throws CodingException {
		if (asn1 != null) {
			return asn1.toASN1Object();	
		}
		else if (octetString != null) {
			return octetString;	
		}	
		else {
			return new SEQUENCE(rdns);	
		}
	}

	/**
	Encodes this distinguished name to a Base64 string.
	*/
	public String toBase64() throws CodingException {
		return Base64.encodeWithoutLineSuffix(getEncoded());
	}

	/**
	Returns a representation of this distinguished name in RFC 2253 (lightweight directory app. protocol).
	*/
	public String toString() {
		StringBuffer out = new StringBuffer();
		
		if (rdns.size() > 0) {
			for (int i=rdns.size()-1;i>=0;i--) {
				out.append(rdns.elementAt(i));
				out.append(strings[7]);
			}

			out.setLength(out.length()-2);
		}
				

		return out.toString();
	}		
	
    /**
    Convenience method: returns the organizational unit, else the organization, else the common name, else an empty string.
    */
	public String getDisplayName() {
		String ou = getAVA(ObjectID.organizationalUnit);
		if (!StringUtil.isNullEmptyOrBlank(ou)) {
			return ou;	
		}
		
		String o = getAVA(ObjectID.organization);	
		if (!StringUtil.isNullEmptyOrBlank(o)) {
			return o;	
		}		
		
		String cn = getCommonName();
		if (!StringUtil.isNullEmptyOrBlank(cn)) {
			return cn;	
		}
			
		return "";
	}
    
    
    /** 
    Get some value of an Atrribute-Value-Assertion (AVA).
    @param objid the type of attribute wanted.
    @return the first attibute value of this type or <tt>null</tt> if the AVA is not present.
    */
    public String getAVA(ObjectID objid) {
	    int len = rdns.size();
	    String s = null;

	    for (int i = 0; i<len && (s = rdns.elementAt(i).getAVA(objid)) == null; i++);
	    return s;
    }
    

	public Collection getAVAs(ObjectID objid) {
	    int len = rdns.size();
	    HashSet avas = new HashSet();
	    String s = null;

	    for (int i = 0; i<len;i++) {
			s = rdns.elementAt(i).getAVA(objid);
			if (s != null) avas.add(s);
	    }
	    return avas;
		
	}
    
    /**
    Convenience method to get the common name (CN) AVA.
    @return the common name for this distinguished name or <tt>null</tt> if one can't be found.
    */
    public String getCommonName() {
    	return getAVA(ObjectID.commonName);	
    }

    /**
    Convenience method to get the email address for this distinguished name.
    @return the email address for this distinguished name or <tt>null</tt> if one can't be found.
    */
    public String getEmailAddress() {
    	return getAVA(ObjectID.emailAddress);	
    }

    /**
    Reverse the rdn elements.
    */
    public void reverseRDNs() {
		int size = rdns.size();
		Vector revRDNs = new Vector(size);
		for (int i = size-1;i>=0;i--) {
			revRDNs.add(rdns.get(i));	
		}
		rdns = revRDNs;
	}


	public X500Principal asX500Principal() throws CodingException {
		return new X500Principal(getEncoded());
	}
    
	
	ASN1 asn1;
}
