/*
 * Filters managed certificates in two stages: first by attributes the store keeps about each entry
 * (id, friendly name, usage, self-signed flag, type, key usage, state), then by properties of the
 * wrapped X.509 certificate (validity windows, subject and issuer name parts, extensions), and
 * finally through the inherited X509CertSelector match. Callers set the criteria through setters
 * and add/clear methods, and an unset or empty criterion imposes no restriction. match applies the
 * configured criteria one after another and returns false at the first that fails. Within one list
 * criterion, a single matching entry is enough. Name and friendly-name filters share one decision:
 * hasWildCardCharacters chooses between a case-insensitive regex built by wildcardToRegex and a
 * plain case-insensitive comparison after stripFieldOfWilcards.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.certificatefilters.CertificateFilterUtils;
import com.elronor.crossworks.certmgmt.certificatefilters.CertificateOwnerFilter;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A selector for the ManageCertStore that allows selection of managed X509 certificates
 * based on things other than basic X509 certificate properties. This includes the managed certificate 
 * usage and friendly name.
 *
 */
public class ManagedX509CertSelector extends X509CertSelector {

	/**
	 * Null or empty means no friendly-name restriction; match only calls matchesFriendlyName when
	 * this is non-empty.
	 */
	protected String friendlyName;
	/**
	 * When non-null, the certificate's id must be equal to it; null disables the check.
	 */
	protected CertificateId id;
	protected CertificateUsage usage;
	/**
	 * Tri-state: null accepts either kind, while TRUE or FALSE requires isSelfSigned to return
	 * that same value.
	 */
	protected Boolean selfSigned ; 
	/**
	 * The notBefore window is tested only when both validFromBegin and validFromEnd are non-null,
	 * and both ends are exclusive; setting just one of them has no effect on matching.
	 */
	protected Date validFromBegin;
	protected Date validFromEnd;
	/**
	 * Same pairing rule for the notAfter window: both bounds must be set, and both are exclusive.
	 */
	protected Date validToBegin;
	protected Date validToEnd;
	/**
	 * Subject and issuer start as fresh filters so matchesName can read them without a null check;
	 * any attribute left blank in a filter passes.
	 */
	protected CertificateOwnerFilter subject = new CertificateOwnerFilter();
	protected CertificateOwnerFilter issuer= new CertificateOwnerFilter();
	/**
	 * Each of these lists is an any-of set: empty means no restriction, otherwise at least one
	 * entry must hold for the certificate; the add methods keep entries unique.
	 */
	protected List<CertificateFilterUtils.CertificateType> certificateTypes = new ArrayList<CertificateFilterUtils.CertificateType>();
	protected List<CertificateFilterUtils.UsageType> usagesTypes = new ArrayList<CertificateFilterUtils.UsageType>();
	protected List<CertificateFilterUtils.KeyUsages> keyUsages = new ArrayList<CertificateFilterUtils.KeyUsages>();
	protected List<CertificateFilterUtils.States> states = new ArrayList<CertificateFilterUtils.States>();	
	
	/**
	 * A certificate passes if it carries at least one of these extension OIDs, whether marked
	 * critical or not.
	 */
	protected ArrayList<ObjectID> certificateExtensions = new ArrayList<ObjectID>();
	/**
	 * Same any-of rule as certificateExtensions, but held as strings and turned into ObjectID each
	 * time match runs.
	 */
	protected ArrayList<String> certificateCustomExtensions = new ArrayList<String>();
	
	/**
	 * Constructor.
	 */
	public ManagedX509CertSelector() {
	}
	
	/**
	 * Gets the friendly name of the certificate to be selected.
	 * 
	 * @return A name or null to match all certificates. Wildcards are supported.
	 */	
	public String getFriendlyName() {		
		return friendlyName;
	}
	
	/**
	 * Sets the friendly name of the certificate to be selected. If this is non-null only
	 * certificates whose names match this value will be selected. Wildcards are supported.
	 * 
	 * @param name A name or null to match all certificates. Wildcards include single character
	 * matching (?) and swildcards matching on zero or more characters (*).
	 */	
	public void setFriendlyName(String name) {
		friendlyName = name;
	}
	
	/**
	 * Uses the basic X509 certificate classes match method as well as the 
	 * ManagedX509Certificates friendly names and usage to determine
	 * whether the specified managed certificate matches the filter that this class
	 * encapsulates.
	 * 
	 * @param cert The certificate to match.
	 * @return True if the certificate matches this filter's, false otherwise.
	 */
	@Override
	public boolean match(Certificate cert) {
		// Starts false, so any input that is not a ManagedX509Certificate is rejected without
		// looking at the criteria.
		boolean match = false;
		
		if(cert instanceof ManagedX509Certificate) {
			
			ManagedX509Certificate mxcert = (ManagedX509Certificate) cert;

			// The checks on managed attributes come first because they do not need the wrapped
			// certificate, which is only fetched inside the try below.
			if(id != null && id.equals(mxcert.getId()) == false) {
				return false;
			}

			// Check friendly name
			if(friendlyName != null && !friendlyName.equals("")) {
				if(matchesFriendlyName(friendlyName, mxcert.getFriendlyName()) == false) {
					return false;
				}
			}
						
			// This will be null if this filter is not selecting based on this property
			if(usage != null && usage.equals(mxcert.getUsage()) == false) {
				return false;
			}
			
			// This will be null if this filter is not selecting based on this property			
			if(selfSigned != null && selfSigned.equals(mxcert.isSelfSigned()) == false) {
				return false;
			}
			
			X509Certificate c;
			// The try covers every step that reads the wrapped certificate or its managed state; a
			// CertificateManagementException anywhere inside rejects the certificate instead of
			// propagating to the caller.
			try {
			
			c = mxcert.getCertificate();
			// check date ranges
			if(validFromBegin != null && validFromEnd != null) {
				Date d = c.getNotBefore();
				// Both comparisons are strict: a notBefore exactly equal to validFromBegin makes
				// after() return false, so the certificate is rejected, and the same holds at
				// validFromEnd.
				if(d.after(validFromBegin) == false || d.before(validFromEnd) == false) return false;				
			}
			if(validToBegin != null && validToEnd != null) {				
				Date d = c.getNotAfter();				 
				 if(d.after(validToBegin) == false || d.before(validToEnd) == false) return false;
			}
			// Subject first, then issuer; each goes attribute by attribute through matchesName.
			if(!matchesName(subject, c.getSubject())) return false;			
			if(!matchesName(issuer, c.getIssuer())) return false;			
			
			//certificate types
			if(certificateTypes.size() != 0) {
				CertificateFilterUtils.CertificateType mtype =  mxcert.getCertType();
				boolean isMatched = false;
				for(Iterator<CertificateFilterUtils.CertificateType> iter = certificateTypes.iterator(); iter.hasNext();) {				
					CertificateFilterUtils.CertificateType type = iter.next();		
					switch (type) {
					case rootCA:
						if(mtype == CertificateFilterUtils.CertificateType.rootCA) {
							isMatched = true;
						}
						break;
					case selfSigned:
						if(mxcert.getCertType() == CertificateFilterUtils.CertificateType.selfSigned){
							isMatched = true;
						}
						break;
					  case endEntity:
						if(mtype == CertificateFilterUtils.CertificateType.endEntity) {
							isMatched = true;
						}
						break;
					  case intermediary:
						if(mtype == CertificateFilterUtils.CertificateType.intermediary) {
							isMatched = true;
						}
						break;
					  default:
						break;
					}
					//stop at the first match
					if(isMatched) break;				
				} 
				if(!isMatched) return false; 					
			} 
			
			//check key usages
			if(keyUsages != null && keyUsages.size() != 0) {
				boolean isMatched = false;
				// Each listed key usage maps to a predicate on the managed usage:
				// signingAndEncryption needs isAny, encryption needs encryption without
				// verification, signing needs verification without encryption, and unknown needs
				// isOther.
				CertificateUsage mUsage = mxcert.getUsage();				
				for (Iterator<CertificateFilterUtils.KeyUsages> iter = keyUsages.iterator(); iter.hasNext();) {
					CertificateFilterUtils.KeyUsages kUsage = iter.next();					
					switch (kUsage) {
					case signingAndEncryption:
						if(mUsage.isAny() ) {
							isMatched = true; 
						}
						break;
					case encryption:
						if(mUsage.isEncryption() && !mUsage.isVerification() ) {
							isMatched = true; 
						}
						break;
					case signing:
						if(mUsage.isVerification() && !mUsage.isEncryption() ) {
							isMatched = true; 
						}
						break;
					case unknown:						
						if(mUsage.isOther() ) {
							isMatched = true; 
						}
						break;
					default:
						break;
					}		
					if(isMatched) break;
				}
				if(!isMatched) return false;
			}
			
			//object ids
			if(certificateExtensions != null && certificateExtensions.size() != 0) {
				// A certificate with no extensions cannot carry any listed OID, so it is rejected
				// before the loop runs.
				if(!c.hasExtensions()) return false;
				boolean isMatched = false;
				for (Iterator<ObjectID> iter = certificateExtensions.iterator(); iter.hasNext();) {
					ObjectID id = iter.next();	
					//we dont look at whether or not they are critical or not
					if(c.getExtension(id) != null) {
						isMatched = true; 
						break; 
					}
				}
				if(!isMatched) return false;
			}
			//custom ones
			if(certificateCustomExtensions != null && certificateCustomExtensions.size() != 0) {
				if(!c.hasExtensions()) return false;
				boolean isMatched = false;				
				for (Iterator<String> iter = certificateCustomExtensions.iterator(); iter.hasNext();) {
					String str = iter.next();	
					
					// Each string is turned into a new ObjectID on every match call, then looked
					// up like the entries of certificateExtensions.
					if (c.getExtension(new ObjectID(str)) != null) {
						isMatched = true; 						
						break; 
					}
				}
				if(!isMatched) return false;
			}
			
				
			//managed certificate states
			if(states != null && states.size() != 0) {
				boolean isMatched = false;
				// Each listed state maps to the same-named predicate on the CertificateState, and
				// any one that returns true is enough.
				CertificateState mstate = mxcert.getState();
				
			
				for(Iterator<CertificateFilterUtils.States> iter = states.iterator(); iter.hasNext();) {				
					CertificateFilterUtils.States state = iter.next();		
					switch (state) {
					case pending:
						if(mstate.isPending()) {
							isMatched = true;
						}
						break;
					case operational:
						if(mstate.isOperational()) {
							isMatched = true;
						}
						
						break;
					  case expired:
						if(mstate.isExpired()) {
							isMatched = true;
						}
						
						break;
					  case failed:
						if(mstate.isFailed()) {
							isMatched = true;
						}
						
						break;	
					  case revoked:
						if(mstate.isRevoked()) {
							isMatched = true;
						}
						
						break;	
					  case unknown:
						if(mstate.isUnknown()) {
							isMatched = true;
						}
						
						break;
					  default:
						break;
					}
					//stop at the first match
					if(isMatched) break;				
				} 
				if(!isMatched) return false;
			}
				
			} catch(CertificateManagementException e) {
				return false; 				
			}	
			// Only after every managed criterion has passed does the inherited selector check the
			// wrapped certificate, and its result becomes the answer.
			match = super.match(c);		
			
		}
		
		return match;
	}
	
	/**
	 * Compares the filter attribute by attribute against all AVA values of the matching OID in the
	 * name: common name, organization, organizational unit, country, locality, state or province
	 * and email. Each pair goes through isValidX500NameProperty, so a blank attribute passes and a
	 * set one needs at least one AVA value to match; the first failure returns false.
	 */
	private boolean matchesName(CertificateOwnerFilter filter, X500Name x500Name) {
		//match if there is a wild card or just matched with what we're looking at
		if(this.isValidX500NameProperty(filter.getName(), x500Name.getAVAs(ObjectID.commonName)) == false) return false;		
		//organization
		if(this.isValidX500NameProperty(filter.getOrganization(), x500Name.getAVAs(ObjectID.organization)) == false) return false;						
		//organizational unit			
		if(isValidX500NameProperty(filter.getOrganizationalUnit(), x500Name.getAVAs(ObjectID.organizationalUnit)) == false) return false;						
		//country
		if(isValidX500NameProperty(filter.getCountry(), x500Name.getAVAs(ObjectID.country)) == false) return false;						
		//locality
		if(isValidX500NameProperty(filter.getLocality(),x500Name.getAVAs(ObjectID.locality)) == false) return false;		
		//state
		if(isValidX500NameProperty(filter.getStateOrProvince(), x500Name.getAVAs(ObjectID.stateOrProvince)) == false) return false;		
		//email
		if(isValidX500NameProperty(filter.getEmail(), x500Name.getAVAs(ObjectID.emailAddress)) == false) return false;		
		//state
		if(isValidX500NameProperty(filter.getStateOrProvince(), x500Name.getAVAs(ObjectID.stateOrProvince)) == false) return false;		
		
		return true;
	}
	
	/**
	*
	* @param String prop - This is a filter that can contain wild cards. A value 
	* of null (or any other of StringUtil.isNullEmptyOrBlank(String) return values) 
	* will always return true.
	* @param Collection values
	* @return boolean true if prop equals any of the values or contains a filter
	* that any of the values match with.
	*/
    public static boolean isValidX500NameProperty(String prop, Collection values)
    {
        Pattern pattern = null;
        String strippedProp = null;
        if (StringUtil.isNullEmptyOrBlank(prop))
            return true;
        // The mode is chosen once per call. An unescaped * or ? selects a case-insensitive regex
        // that must match a whole value; otherwise escapes are removed and values are compared
        // with equalsIgnoreCase. Example: Acme\* holds only an escaped star, so it is stripped to
        // Acme* and matches the value ACME* but not Acme Corp.
        boolean hasSpecialCharacters = hasWildCardCharacters(prop);
        if (hasSpecialCharacters)
            pattern = Pattern.compile(wildcardToRegex(prop), Pattern.CASE_INSENSITIVE);
        else
            strippedProp = stripFieldOfWilcards(prop);
        boolean isValid = false;
        if (values != null && values.size() > 0)
        {
            for (Iterator it = values.iterator(); it.hasNext();)
            {
                // Each element is cast to String, so the collection must hold strings; the first
                // value that matches ends the loop.
                String checkString = (String)it.next();
                if (pattern != null)
                {
                    if (pattern.matcher(checkString).matches())
                    {
                        isValid = true;
                        break;
                    }
                    continue;
                }
                if (checkString.equalsIgnoreCase(strippedProp))
                {
                    isValid = true;
                    break;
                }
            }

        } else
        if ("".equals(prop))
            isValid = true;
        return isValid;
    }	
	
	/**
	 * Applies the same two-mode decision as isValidX500NameProperty to a single friendly name
	 * instead of a collection of values.
	 */
	private boolean matchesFriendlyName(String filter, String friendlyName) {		
		if("".equals(filter)) return true;
		Pattern pattern = null;
        String strippedFilter = null;
        if (StringUtil.isNullEmptyOrBlank(filter))            
            return true;		
        boolean hasSpecialCharacters = hasWildCardCharacters(filter);
        if (hasSpecialCharacters)
            pattern = Pattern.compile(wildcardToRegex(filter), Pattern.CASE_INSENSITIVE);
        else
        	strippedFilter = stripFieldOfWilcards(filter);
        boolean isValid = false;
        
        if(pattern != null) {
        	// matches() requires the whole friendly name to fit the pattern; a match on only part
        	// of the name is not enough.
        	if (pattern.matcher(friendlyName).matches()) {
                isValid = true;        		
        	} 
        } else if (friendlyName.equalsIgnoreCase(strippedFilter)) {
        	isValid = true;
        }
        return isValid;   
	}
	
    /**
     * Parses the provided string and determines
     * if any of the chars are wildcard characters
     * taking into account surround chars
     * @param prop
     * @return true if an unescaped wildcard character is present
     */
    public static boolean hasWildCardCharacters(String prop)
    {
        boolean hasSpecialCharacters = false;
        // Starting previousChar as a space means a wildcard at index 0 counts as unescaped; only a
        // backslash directly before * or ? escapes it, so a\*b gives false and *abc gives true.
        char previousChar = ' ';
        for (int i = 0; i < prop.length(); i++)
        {
            // Scanning stops as soon as the first unescaped wildcard is found.
            if (hasSpecialCharacters)
                break;
            char curr = prop.charAt(i);
            if (i > 0)
                previousChar = prop.charAt(i - 1);
            switch (curr)
            {
            default:
                break;

            case '*':
            case '?':
                if (previousChar != '\\')
                    hasSpecialCharacters = true;
                break;
            }
        }

        return hasSpecialCharacters;
    }	
    
	
	   public static String stripFieldOfWilcards(String toStrip)
	    {
	        // Builds the literal text for the plain comparison. The default branch has already
	        // appended the backslash of an escaped wildcard, so setCharAt overwrites that
	        // backslash with the wildcard itself: a\? becomes a?. Unescaped wildcards are copied
	        // unchanged.
	        StringBuffer base = new StringBuffer(toStrip.length());
	        char previousChar = ' ';
	        for (int i = 0; i < toStrip.length(); i++)
	        {
	            char curr = toStrip.charAt(i);
	            if (i > 0)
	                previousChar = toStrip.charAt(i - 1);
	            switch (curr)
	            {
	            default:
	                base.append(curr);
	                break;

	            case '?':
	            case '*':
	                if (previousChar == '\\')
	                {
	                    base.setCharAt(base.length() - 1, curr);
	                    break;
	                }
	                base.append(curr);
	                break;

	            // Single quotes are doubled, so O'Neil becomes O''Neil.
	            case '\'':
	                base.append('\'');
	                base.append(curr);
	                break;
	            }
	        }

	        return base.toString();
	    }	
	
    /**
     * Translates each character into text appended to the pattern. Escaped and unescaped * and ?
     * take different entries of encodedStrings, square brackets get a prefix entry, any character
     * found in entry 18 goes through its own branch, and everything else is copied; callers
     * compile the result case-insensitively.
     */
    private static String wildcardToRegex(String wildcard)
    {
        StringBuffer base = new StringBuffer(wildcard.length());
        char previousChar = ' ';
        for (int i = 0; i < wildcard.length(); i++)
        {
            char curr = wildcard.charAt(i);
            if (i > 0)
                previousChar = wildcard.charAt(i - 1);
            switch (curr)
            {
            case '*':
                if (previousChar == '\\')
                    base.append(encodedStrings[15]);
                else
                    base.append(encodedStrings[19]);
                break;

            case '?':
                if (previousChar == '\\')
                    base.append(encodedStrings[14]);
                else
                    base.append(encodedStrings[13]);
                break;

            case '\\':
                // A backslash followed by * or ? emits nothing here, because the next iteration
                // sees it as previousChar and emits the escaped form; any other backslash,
                // including a trailing one, emits its own entry.
                if (i + 1 >= wildcard.length() || wildcard.charAt(i + 1) != '?' && wildcard.charAt(i + 1) != '*')
                {
                    base.append("").append(encodedStrings[17]).append("");
                    break;
                }
                break;

            case '[':
            case ']':
                base.append(encodedStrings[16]).append(curr).append("");
                break;

            default:
                if (encodedStrings[18].indexOf(curr) != -1)
                {
                    base.append("").append(curr).append("");
                    break;
                }
                base.append(curr);
                break;
            }
        }

        return base.toString();
    }		

	public CertificateId getId() {
		return id;
	}

	public void setId(CertificateId id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		// Lines for id, friendly name and usage appear only when set, while date bounds, subject
		// and issuer are always written, so an unset date shows as null; the labels come from
		// encodedStrings and the inherited description comes last.
		StringBuffer str = new StringBuffer();
		str.append(encodedStrings[12]);
		if(id != null) {
			str.append(encodedStrings[3]).append(id).append("\n");
		}
		if(friendlyName != null) {
			str.append(encodedStrings[0]).append(friendlyName).append("\n");
		}
		if(usage != null) {
			str.append(encodedStrings[2]).append(usage).append("\n");
		}
		str.append(encodedStrings[11]).append(validFromBegin).append(encodedStrings[7]).append(validFromEnd).append("\n");
		str.append(encodedStrings[1]).append(validToBegin).append(encodedStrings[8]).append(validToEnd).append("\n");
		str.append(encodedStrings[10]).append(subject).append("\n");
		str.append(encodedStrings[4]).append(issuer).append("\n");
		if(certificateTypes != null) {
			str.append(encodedStrings[9]);
			for (Iterator<CertificateFilterUtils.CertificateType> iter = certificateTypes.iterator(); iter.hasNext();) {
				CertificateFilterUtils.CertificateType type = iter.next();
				str.append(type.name()).append("");
			}
			str.append("");
		}
		if(usagesTypes != null) {
			str.append(encodedStrings[6]);						
			for (Iterator<CertificateFilterUtils.UsageType> iter = usagesTypes.iterator(); iter.hasNext();) {
				CertificateFilterUtils.UsageType type = iter.next();				
				str.append(type.name()).append("");
			}
			str.append("");
		}
		str.append(encodedStrings[5]).append(super.toString()).append("\n");
		str.append("");
		return str.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// Checks identity and type, then compares fields pairwise through equalObjects, and
		// finally requires super.equals so the inherited criteria must agree as well.
		if(this == o) {
			return true;
		}
		
		if(!(o instanceof ManagedX509CertSelector)) {
			return false;
		}
		
		ManagedX509CertSelector other = (ManagedX509CertSelector) o;
		
		if(!equalObjects(friendlyName, other.friendlyName)) {
			return false;
		}
		
		if(!equalObjects(id, other.id)) {
			return false;
		}
		
		if(!equalObjects(usage, other.usage)) {
			return false;
		}
		
		if(!equalObjects(certificateExtensions, other.certificateExtensions)) {
			return false;
		}
		if(!equalObjects(certificateCustomExtensions, other.certificateCustomExtensions)) {
			return false;
		}
		
		if(!equalObjects(certificateTypes, other.certificateTypes)) {
			return false;
		}
		
		if(!equalObjects(issuer, other.issuer)) {
			return false;
		}
		
		if(!equalObjects(subject, other.subject)) {
			return false;
		}
		
		if(!equalObjects(usagesTypes, other.usagesTypes)) {
			return false;
		}
		
		if(!equalObjects(validFromBegin, other.validFromBegin)) {
			return false;
		}
		if(!equalObjects(validFromEnd, other.validFromEnd)) {
			return false;
		}
		if(!equalObjects(validToBegin, other.validToBegin)) {
			return false;
		}
		if(!equalObjects(validToEnd, other.validToEnd)) {
			return false;
		}
		
		return super.equals(o);
	}
	
	public CertificateUsage getUsage() {
		return usage;
	}
	
	public void setUsage(CertificateUsage usage) {
		this.usage = usage;
	}
	
	public Boolean getSelfSigned() {
		return selfSigned;
	}
	
	public void setSelfSigned(Boolean selfSigned) {
		this.selfSigned = selfSigned;
	}
	public Date getValidFromBegin() {
		return validFromBegin;
	}

	public void setValidFromBegin(Date validFromBegin) {
		this.validFromBegin = validFromBegin;
	}

	public Date getValidToEnd() {
		return validToEnd;
	}

	public void setValidToEnd(Date validToEnd) {
		this.validToEnd = validToEnd;
	}

	public Date getValidToBegin() {
		return validToBegin;
	}

	public void setValidToBegin(Date validToBegin) {
		this.validToBegin = validToBegin;
	}

	public Date getValidFromEnd() {
		return validFromEnd;
	}

	public void setValidFromEnd(Date validFromEnd) {
		this.validFromEnd = validFromEnd;
	}

	public CertificateOwnerFilter getSubjectFilter() {
		// Returns the live filter object, so changes made to it affect later match calls.
		return subject;
	}

	public void setSubjectFilter(CertificateOwnerFilter subject) {
		// matchesName calls getters on this filter, so it must be non-null by the time match runs.
		this.subject = subject;
	}

	public CertificateOwnerFilter getIssuerFilter() {
		return issuer;
	}

	public void setIssuerFilter(CertificateOwnerFilter issuer) {
		this.issuer = issuer;
	}
	public List<CertificateFilterUtils.CertificateType> getCertificateTypes() {
		// Returns the live list; adding to it changes what match accepts.
		return certificateTypes;
	}

	public void setCertificateTypes(List<CertificateFilterUtils.CertificateType> certificateTypes) {
		// Stores the caller's list itself, so later edits by the caller also change this selector.
		this.certificateTypes = certificateTypes;
	}
		
	public void clearExtensionFilter() {
		// Replaces the list instead of emptying it, so a list obtained earlier from a getter keeps
		// its entries but no longer affects this selector; the other clear methods work the same
		// way.
		certificateExtensions = new ArrayList<ObjectID>();
	}
	
	public void clearCustomExtensionFilter() {
		certificateCustomExtensions = new ArrayList<String>();
	}
	
	public void addExtensionRestriction(ObjectID s) {
		// No duplicate check here, unlike the type, state and usage adders; a repeated OID only
		// repeats a lookup.
		certificateExtensions.add(s);
	}
	
	public void addCustomExtensionRestriction(String s) {
		certificateCustomExtensions.add(s);
	}
	
	public ArrayList<ObjectID> getCertificateExtensions() {
		return certificateExtensions;
	}
	public ArrayList<String> getCertificateCustomExtensions() {
		return certificateCustomExtensions;
	}
	
	public boolean hasCertificateType(CertificateFilterUtils.CertificateType type) {
		return certificateTypes.contains(type);
	}

	public void addCertificateType(CertificateFilterUtils.CertificateType type) {
		// Skipping duplicates keeps each type at most once, so a single remove call takes it out
		// completely.
		if(!certificateTypes.contains(type)) {
			certificateTypes.add(type);
		}
	}

	public void removeCertificateType(CertificateFilterUtils.CertificateType type) {
		// ArrayList.remove(Object) drops the first equal entry, which is the only one given the
		// duplicate check in addCertificateType.
		if(certificateTypes.contains(type)) {
			certificateTypes.remove(type);
		}
	}
	
	public void clearCertificatesTypes() {
		certificateTypes = new ArrayList<CertificateFilterUtils.CertificateType>();
	}
	
	public void clearCertificateKeyUsages() {
		keyUsages = new ArrayList<CertificateFilterUtils.KeyUsages>();
	}

	public void clearCertificateStates() {
		states = new ArrayList<CertificateFilterUtils.States>();
	}
	
	public void addStateType(CertificateFilterUtils.States type) {
		// Same uniqueness rule as addCertificateType, applied to states.
		if(!states.contains(type)) {
			states.add(type);
		}
	}
	
	public boolean hasStateType(CertificateFilterUtils.States type) {
		return states.contains(type);
	}

	public void removeStateType(CertificateFilterUtils.States type) {
		if(states.contains(type)) {
			states.remove(type);
		}
	}	
	public List<CertificateFilterUtils.States> getStates() {
		return states;
	}

	public void setStates(List<CertificateFilterUtils.States> states) {
		// match tests states for null, so a null list here disables the state check.
		this.states = states;
	}	
	
	public void addKeyUsageType(CertificateFilterUtils.KeyUsages type) {
		if(!keyUsages.contains(type)) {
			keyUsages.add(type);
		}
	}
	
	public boolean hasKeyUsageType(CertificateFilterUtils.KeyUsages type) {
		return keyUsages.contains(type);
	}

	public List<CertificateFilterUtils.KeyUsages> getKeyUsages() {
		return keyUsages;
	}

	public void setKeyUsages(List<CertificateFilterUtils.KeyUsages> usages) {
		// match tests keyUsages for null, so a null list disables the key-usage check, but
		// addKeyUsageType would then fail.
		keyUsages = usages;
	}	
	
	public List<CertificateFilterUtils.UsageType> getUsagesTypes() {
		return usagesTypes;
	}

	public void setUsagesTypes(List<CertificateFilterUtils.UsageType> usagesTypes) {
		this.usagesTypes = usagesTypes;
	}
	
	public void addUsageType(CertificateFilterUtils.UsageType type) {
		// Same uniqueness rule as the other adders, applied to usage types.
		if(!usagesTypes.contains(type)) {
			usagesTypes.add(type);
		}
	}

	public void removeUsageType(CertificateFilterUtils.UsageType type) {
		if(usagesTypes.contains(type)) {
			usagesTypes.remove(type);
		}
	}
	
	public void clearUsages() {
		usagesTypes = new ArrayList<CertificateFilterUtils.UsageType>();
	}
	
	public boolean hasUsageType(CertificateFilterUtils.UsageType type) {
		return usagesTypes.contains(type);
	}	
	/**
	 * Filled once at class initialization and read by index in wildcardToRegex and toString, so
	 * the position of each entry matters.
	 */
	private static final String encodedStrings[];

	static
	{
		// Every entry passes through toXorChars and then decodeString.
		encodedStrings = new String[] {
				decodeString(toXorChars(""))
				, decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
				, decodeString(toXorChars("")), decodeString(toXorChars(""))
				, decodeString(toXorChars("")), decodeString(toXorChars(""))
				, decodeString(toXorChars(""))
				, decodeString(toXorChars("")), decodeString(toXorChars(""))
				, decodeString(toXorChars(""))
				, decodeString(toXorChars(""))
				, decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
				, decodeString(toXorChars(""))
				, decodeString(toXorChars(""))
		};
	}
	private static char[] toXorChars(String s) {		
		// toCharArray gives a new array, which decodeString then overwrites in place; a
		// one-character input is XORed here and then again with the index-0 key in decodeString.
		char charArray[] = s.toCharArray();
		if (charArray.length == 1)               
			charArray[0] = (char)(charArray[0] ^ 46);                              
		return charArray;
	}  
	private static String decodeString(char decodingChars[]) 
	{
	    for(int i = 0; i < decodingChars.length; i++)
	    {
	        int key;
	        // The key depends on the position modulo 5, so the same five keys repeat along the
	        // string; XOR with the same key applied twice restores the original character.
	        switch (i % 5) {
	            case 0 :
	                key = 85;
	                break;
	            case 1 :
	                key = 115;
	                break;
	            case 2 :
	                key = 101;
	                break;
	            case 3 :
	                key = 78;
	                break;
	            default :
	                key = 46;
	                break;
	        }
	        decodingChars[i] = (char)(decodingChars[i] ^ key);
	    }  
	    // intern returns the canonical String instance for this text.
	    return (new String(decodingChars)).intern();
	}
}
