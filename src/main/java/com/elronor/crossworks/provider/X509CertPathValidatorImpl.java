package com.elronor.crossworks.provider;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.BadCertificateChainException;
import com.elronor.crossworks.CertificateExtensionException;
import com.elronor.crossworks.CertificateInsaneException;
import com.elronor.crossworks.CertificateNotCompliantException;
import com.elronor.crossworks.CertificatePathIncompleteException;
import com.elronor.crossworks.CertificateRevokedException;
import com.elronor.crossworks.CrlNotFoundException;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.CrossworksConfiguration;
import com.elronor.crossworks.TrustAnchorException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.certmgmt.CRLManagementException;
import com.elronor.crossworks.certmgmt.ManagedX509CRL;
import com.elronor.crossworks.certmgmt.ManagedX509CRLSelector;
import com.elronor.crossworks.certmgmt.ManagedX509CRLUpdateSchedule;
import com.elronor.crossworks.x509.InsaneX509CertificateException;
import com.elronor.crossworks.x509.NoncompliantX509CertificateException;
import com.elronor.crossworks.x509.UnverifiedSelfSignedX509CertificateException;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.BasicConstraints;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.PolicyConstraints;
import com.elronor.crossworks.x509.extensions.V3Extension;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertPathValidatorSpi;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Default implementation of the CertPathValidatorSpi interface. Contains
 * most of the core PKIX algorithm.
 *
 */
public class X509CertPathValidatorImpl extends CertPathValidatorSpi {

	private static Logger logger = Logger.getLogger(decodeString(prepareChars("")));

	/**
	 * Set at the beginning of the validate method for
	 * use by findCrl()
	 */
	PKIXParameters pkixParameters;

	/**
	 * Set at the begining of the validate method for
	 * use in validateCertificate()
	 */
	CertPath certPath;

	/**
	 * Keeps track of the trust anchor that has been established.
	 * Cleared at the start of each validate() call, so that one path's
	 * trust anchor is never taken for another path's.
	 */
	TrustAnchor trustAnchor = null;
	
	/**
	 * Cross Works configuration object
	 */
	CrossworksConfiguration configuration;

	/**
	 * Sets the PKIXParameters
	 * @throws InvalidAlgorithmParameterException 
	 */
	protected void setParameters(CertPathParameters certPathParameters) 
		throws InvalidAlgorithmParameterException
	{
		if ( certPathParameters == null ) {
			throw new InvalidAlgorithmParameterException(strings[5]);
		} else {
			if (!(certPathParameters instanceof PKIXParameters ))
				throw new InvalidAlgorithmParameterException(strings[6] + certPathParameters.getClass().getName());
			pkixParameters = (PKIXParameters) certPathParameters;
			if ( pkixParameters.getDate() == null )
				pkixParameters.setDate(new Date());
		}
	}

	/**
	 * Validate a certificate path
	 * @param certPath A chain of X509Certificate
	 * @param certPathParam Expected to be an instance of a PKIXParameters.
	 * @throws CertPathValidatorException A certificate is determined to be not valid.
	 * @throws InvalidAlgorithmParameterException
	 */
	@Override
	public CertPathValidatorResult engineValidate(CertPath certPath,
			CertPathParameters certPathParam)
		throws CertPathValidatorException, InvalidAlgorithmParameterException
	{
		this.certPath = certPath;
		setParameters(certPathParam);

		configuration = Crossworks.getInstance().getConfiguration();
		
		return(validate(certPath));
	}

	public PKIXCertPathValidatorResult validate(CertPath certPath) 
		throws CertPathValidatorException
	{
		int iCert = 0;
		trustAnchor = null;

		List certs = certPath.getCertificates();
		//Organize the certificates in the path into an array
		X509Certificate [] x509certs = (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);

		try {
			if (logger.isDebugEnabled()) {
				logger.debug(strings[22] + x509certs.length);
				for (int i = 0; i < x509certs.length; i++) {
					logger.debug(strings[27] + i + strings[25] + x509certs[i].getSubject());
				}
			}
			
			for ( iCert = 0; iCert < x509certs.length; iCert++ ) {
				if ( logger.isDebugEnabled() ) logger.debug(strings[26] + x509certs[iCert]);
				
				//Do the basic PKIX api tasks on the certificate
				validateCertificate(x509certs, iCert);
				//If we haven't found the trust anchor, then we check
				//to see if the certificate itself is the trust anchor
				if (trustAnchor == null) {
					isTrustedCertificate(x509certs[iCert]);
				}
			}
			//If the last certificate is not self signed, then we still need to
			//look in the truststore to find a trust anchor or an intermediary
			//certificate to get us closer to a trust anchor
			iCert--;
			if (!x509certs[iCert].isSelfSigned()) {
				if (findIssuerFromTrustAnchors(x509certs[iCert]) == false) {
					// certificate path incomplete
					throw new CertificatePathIncompleteException(strings[24] + x509certs[iCert],
						iCert, certs);
					}
			}
		} catch (CertPathValidatorException e) {
			throw(e);
		} catch (Exception e) {
			String errorString = strings[28];
			logger.warn(errorString
					+ strings[8] + iCert
					+ strings[1] + x509certs[iCert],
					e);
			throw new CertPathValidatorException(errorString, e, certPath, iCert);
		}

		// trustAnchor will be null if we reach the end of the chain and haven't found a
		// certificate in the trust store. Give up at this point
		if (trustAnchor == null) {
			throw new TrustAnchorException(strings[23], null, certPath, (x509certs.length - 1));
		}

		// read the PublicKey directly from the certificate
		PublicKey publicKey = x509certs[0].getPublicKey();

		// What we return for a valid chain
		return new PKIXCertPathValidatorResult(trustAnchor, null, publicKey);
	}

	/**
	 * Look in the trust store to find the issuing trust anchor or intermediate certificate
	 */
	protected boolean findIssuerFromTrustAnchors(X509Certificate endCertificate)
		throws CertPathValidatorException, CertStoreException
	{
		CertPathValidatorException pathValidationException = null;
		CertStoreException certStoreException = null;
		
		X509Certificate [] checkCerts = new X509Certificate[2];
		checkCerts[0] = endCertificate;
		for (Iterator iter = pkixParameters.getTrustAnchors().iterator(); iter.hasNext(); ) {
			TrustAnchor ta = (TrustAnchor) iter.next();
			//Only trust anchors holding a certificate can be checked
			if (ta.getTrustedCert() == null) { 
				continue;
			}
			X509Certificate anchorCert = X509Certificate.from(ta.getTrustedCert());
			if (checkCerts[0].isIssuedBy(anchorCert)) {
				//Check that the trust anchor cert is not obviously compromised.
				checkCerts[1] = anchorCert;
				try {
					validateCertificate(checkCerts, 1);
					if (trustAnchor == null) {
						trustAnchor = ta;
					}
					return true;
				} catch (CertPathValidatorException e) {
					pathValidationException = e;
				} catch (CertStoreException e) {
					certStoreException = e;
				}
			}
		}
		
		//If we found an issuer for the end certificate, but the certificate failed
		//certificate checks, then throw the exception about what was wrong
		if (pathValidationException != null) {
			throw(pathValidationException);
		}
		if (certStoreException != null) {
			throw(certStoreException);
		}
		
		return false;
	}
	
	/**
	 * Validate a single X509Certificate
	 */
	protected void validateCertificate(X509Certificate [] x509certs, int iCert)
		throws CertPathValidatorException, CertStoreException
	{
		checkSanity(x509certs, iCert);
		checkSignature(x509certs, iCert);
		checkValidity(x509certs, iCert);
		checkExtensions(x509certs, iCert);
		checkPolicy(x509certs, iCert);
		checkCRL(x509certs, iCert);
	}
	

	/**
	 * Checks if the certificate has a sane public key and valid signature.
	 *
	 * @param   x509certs Path of certificates being evaluated
	 * @param   iCert Index of the CA certificate being checked
	 * @throws  CertPathValidatorException if the certificate failed sanity check.
	 */
	protected void checkSanity(X509Certificate [] x509certs, int iCert)
		throws CertPathValidatorException
	{
		X509Certificate cert = x509certs[iCert];
		try {
			// validate that the certificate has a valid and sane public key
			cert.checkSanity();
		}
		catch (NoncompliantX509CertificateException e) {
			String errorString = strings[41];
			logger.warn(errorString
					+ strings[8] + iCert
					+ strings[1] + cert,
					e);
			throw new CertificateNotCompliantException(errorString, e, certPath, iCert);
		} 
		catch (UnverifiedSelfSignedX509CertificateException e) 
		{
			// unverified self signed certificates are let through
			return;
		}
		catch (InsaneX509CertificateException e) {
			String errorString = strings[40];
			logger.warn(errorString
					+ strings[8] + iCert
					+ strings[1] + cert,
					e);
			throw new CertificateInsaneException(errorString, e, certPath, iCert);
		} 
		
	}

	/**
	 * Checks if the certificate was signed by it's parent. If the certificate is self
	 * signed, then check if it has actually signed itself.
	 * @param x509certs Path of certificates being evaluated
	 * @param iCert Index of the CA certificate being checked
	 * @throws CertPathValidatorException if any failure occurs with the validation
	 */
	protected void checkSignature(X509Certificate [] x509certs, int iCert)
		throws CertPathValidatorException
	{
		X509Certificate certificate = x509certs[iCert];
		X509Certificate parentCertificate = null;

		try { 
			// Make sure that the cert is really signed by the public key of its parent
			if (iCert > 0) {
				parentCertificate = x509certs[iCert - 1];
				// Check that the issuer's subject DN matches the subject's issuer DN
				if ( ! certificate.getSubject().equals(parentCertificate.getIssuer()) ) {
					String errorString = strings[4] + parentCertificate + strings[2] + certificate;
					logger.warn(errorString);
					throw new BadCertificateChainException(errorString, null, certPath, iCert);
				}
				parentCertificate.verify(certificate.getPublicKey());
			}
			if (certificate.isSelfSigned()) {
				parentCertificate = certificate;
				parentCertificate.verify(certificate.getPublicKey());
			}

		} catch (SignatureException e) {
			String errorString = strings[3] + parentCertificate;
			logger.warn(errorString
					+ strings[0] + iCert
					+ strings[1] + certificate,
					e);
			throw new CertPathValidatorException(errorString, e, certPath, iCert);
		}
	}

	/**
	 * Checks if the certificate is valid for the current date & time.
	 *
	 * @param x509certs Path of certificates being evaluated
	 * @param iCert Index of the CA certificate being checked
	 * @throws CertPathValidatorException if the certificate is expired or not yet valid
	 */
	protected void checkValidity(X509Certificate [] x509certs, int iCert )
		throws CertPathValidatorException
	{
		X509Certificate certificate = x509certs[iCert];
		try { 
			// this will use the date set within PKIXParameters, if not, will
			// use now as the date to be checked.
			certificate.checkValidity(pkixParameters.getDate());

		} catch (java.security.cert.CertificateExpiredException e) {
			String errorString = strings[9];
			logger.warn(errorString
					+ strings[8] + iCert
					+ strings[1] + certificate,
					e);
			throw new com.elronor.crossworks.CertificateExpiredException(errorString, e, certPath, iCert);

		} catch (java.security.cert.CertificateNotYetValidException e) {
			String errorString = strings[7];
			logger.warn(errorString
					+ strings[8] + iCert
					+ strings[1] + certificate,
					e);
			throw new com.elronor.crossworks.CertificateNotYetValidException(errorString, e, certPath, iCert);
		}
	}

	/**
	 * Do checks against certain extensions on the certificate
	 * @throws CertPathValidatorException One or more extensions failed validation
	 */
	protected void checkExtensions(X509Certificate [] x509certs, int iCert)
		throws CertPathValidatorException
	{
		X509Certificate certificate = x509certs[iCert];
		//If the certificate has no extensions, then we can't do any checks
		if (!certificate.hasExtensions()) return;

		Enumeration e = certificate.getExtensions().listExtensions();
		
		if (e == null) return;
		
		while ( e.hasMoreElements()) {
			V3Extension extension = (V3Extension) e.nextElement();
			ObjectID oid = extension.getObjectID();

			//We've found the basic constraint extension. It's easy to validate
			//since it just tells us whether it's a CA.
			if (oid.equals(ObjectID.basicConstraints)) {
				checkBasicConstraints((BasicConstraints) extension, iCert);
			}
			else if (oid.equals(ObjectID.keyUsage)) {
				checkKeyUsage((KeyUsage) extension, iCert);
			}
			//We need the entire chain to check what is allowable for the policy
			//constraints extension
			else if (oid.equals(ObjectID.policyConstraints)) {
				checkPolicyConstraints((PolicyConstraints) extension, x509certs, iCert);
			}
            //Anything left over that is critical but not processed by this algorithm
            //must be cause for rejection.
			else if (extension.isCritical()) {
				String errorString = strings[53] + extension.getObjectID();
				logger.warn(errorString + strings[19] + iCert + strings[1] + certificate.toString(true));
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
	}

	/**
	 * Check to make sure that the basic constraints extension does not disallow the
	 * use of the certificate in progress by being in the incorrect position in
	 * the certificate chain.
	 * @throws CertificateExtensionException the certificate is a CA and the path length
	 * at that position is violated by an end entity certificate further down the chain
	 */
	protected void checkBasicConstraints(BasicConstraints basicConstraints, int iCert)
		throws CertPathValidatorException
	{
		if (basicConstraints.isCA()) {
			int pathLenConstraint = basicConstraints.getPathLenConstraint();
			//no path length constraint
			if (pathLenConstraint == -1) {
				return;
			}
			//path length will be violated
			else if (pathLenConstraint < iCert - 1) {
				String errorString = strings[17];
				logger.warn(errorString
						+ strings[19] + iCert
						+ strings[20] + basicConstraints);
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
		else //not a certificate authority
		{ 
			if (iCert != 0) 
			{
				String errorString = strings[18];
				logger.warn(errorString
						+ strings[19] + iCert
						+ strings[20] + basicConstraints);
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
	}

	/**
	 * Check the key usage of a certificate to make sure that it is being used correctly.
	 * The cert sign is the most relevant usage for the PKIX algorithm.
	 * @throws CertificateExtensionException the certificate is being used as a CA, but
	 * the certificate does not have the proper key usage
	 */
	protected void checkKeyUsage(KeyUsage keyUsage, int iCert)
		throws CertPathValidatorException
	{
		//We are checking to make sure that CA certificates have the right to perform
		if (iCert > 0) {
			if ((keyUsage.get() & KeyUsage.keyCertSign) == 0) {
				String errorString = strings[55];
				logger.warn(errorString
						+ strings[19] + iCert
						+ strings[20] + keyUsage);
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
	}


	/**
	 * Figure out the subset of certificates that are constrained by the PolicyConstraints
	 * and pass them to a helper method for validation.
	 */
	protected void checkPolicyConstraints(PolicyConstraints policyConstraints,
			X509Certificate[] x509certs, int iCert)
		throws CertPathValidatorException
	{
		int requireExplicitPolicyPathLength = policyConstraints.getRequireExplicitPolicy();
		int inhibitPolicyMapping = policyConstraints.getInhibitPolicyMapping();
		// neither of the constraints are set, nothing to check
		if (requireExplicitPolicyPathLength == -1 && inhibitPolicyMapping == -1) {
			return;
		}
		//The affected certificates are only those earlier in the chain
		else if (iCert == 0) {
			return;
		}
		else {
			checkPolicyConstraints(x509certs, iCert - 1, 
					requireExplicitPolicyPathLength,
					inhibitPolicyMapping);
		}
	}


	/**
	 * Checks the certificate at the given index against the remaining explicit policy
	 * and policy mapping counters, then continues with the previous certificate in
	 * the chain with the counters decremented.
	 */
	protected void checkPolicyConstraints(X509Certificate[] x509certs, int iCert,
			int requireExplicitPolicyPathLength, int inhibitPolicyMapping)
		throws CertPathValidatorException
	{
		X509Certificate certificate = x509certs[iCert];
		//Constraint says explicit policy is required, but no explicit policy is given
		if (requireExplicitPolicyPathLength == 0) {
			if (certificate.getExtension(ObjectID.certificatePolicies) == null) {
				String errorString = strings[39];
				logger.warn(errorString
						+ strings[19] + iCert
						+ strings[20] + certificate.toString(true));
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
		//Constraint says mapping is not allowed, but we have some
		if (inhibitPolicyMapping == 0) {
			if (certificate.getExtension(ObjectID.policyMappings) != null) {
				String errorString = strings[38];
				logger.warn(errorString
						+ strings[19] + iCert
						+ strings[20] + certificate.toString(true));
				throw new CertificateExtensionException(errorString, null, certPath, iCert);
			}
		}
		//no more constraints to check
		if (iCert == 0) {
			return;
		}

		
		//Decrement the constraints to process the next certificates in the chain
		if (requireExplicitPolicyPathLength > 0) {
			requireExplicitPolicyPathLength--;
		}
		if (inhibitPolicyMapping > 0) {
			inhibitPolicyMapping--;
		}
		
		checkPolicyConstraints(x509certs, iCert - 1, 
				requireExplicitPolicyPathLength,
				inhibitPolicyMapping);
	}
	
	/**
	 * Checks the CRL for the certificate passed in.
	 * @param x509certs Path of certificates being evaluated
	 * @param iCert Index of the certificate to check for revocation
	 * @throws CertPathValidatorException The certificate has been revoked or
	 * 	a CRL cannot be found per the requirements of the current configuration.
	 */
	public void checkCRL(X509Certificate[] x509certs, int iCert)
		throws CertPathValidatorException, CertStoreException
	{
		// If the application doesn't care about CRL checking, then we don't
		// do any CRL checking.
		if (!pkixParameters.isRevocationEnabled()) {
			return;
		}

		X509Certificate certificate = x509certs[iCert];
		if (certificate.isSelfSigned()) {
			return;
		}

		ManagedX509CRL onlineCRL = findCrl(x509certs, iCert);
		if (onlineCRL == null) {
			return;
		}
		else {
			try {
				X509CRL crl = onlineCRL.getCRL();

				//The biggest issue here is that we can find the right CRL but not
				//parse the issuer certificate from the CRL itself, so we look for
				//the correct CA certificate the hard way.
				X509Certificate crlIssuer = null;
				boolean locateCertFromCertStore = false; //signal to locate issuer from cert store
				if (certificate.isSelfSigned()) {
					crlIssuer = certificate;
				}
				else if (iCert < x509certs.length - 1) {
					crlIssuer = x509certs[iCert + 1];
				}
				else {
					locateCertFromCertStore = true;
				}
				
				if (crlIssuer != null) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug(strings[14] + onlineCRL);
							logger.debug(strings[13] + crlIssuer);
						}
						//We didn't parse the signature cert out of the CRL. So, we need to
						//verify that we still have the right CRL even though we found it
						//using the alternative match to the CRL.
						crl.verify(crlIssuer.getPublicKey());
					}
					//This isn't exactly an error condition. We may have just found a yet 
					//unknown signature cert. So, we if fail here, we are open to trying
					//to find it again.
					catch (GeneralSecurityException gse) {
						if (logger.isDebugEnabled()) {
							logger.debug(strings[11], gse);
						}
						crlIssuer = null;
					}
				}
				
				//Ask the managed CRL to locate the signer cert
				if (crlIssuer == null) {
					if (logger.isDebugEnabled()) {
						logger.debug(strings[16] + onlineCRL);
					}
					crlIssuer = onlineCRL.findIssuer();
				}
				
				//Couldn't find the issuing certificate of this CRL
				if (crlIssuer == null) {
					String errorString = strings[12] + onlineCRL;
					logger.warn(errorString);

					if (locateCertFromCertStore) {
						throw new CertificatePathIncompleteException(errorString);
					}
					else {
						throw new CertificateRevokedException(errorString, null, certPath, iCert);
					}
				}

				//this is where we finally check that the certificate in question really has been revoked
				if (crl.isRevoked(certificate)) {
					throw new CertificateRevokedException(strings[15], null, certPath, iCert);
				}
			}
			catch (CRLManagementException cme) {
				String errorString = strings[10] + onlineCRL;
				logger.warn(errorString, cme);
				throw new CertPathValidatorException(errorString, cme);
			}
		}
	}


	protected void checkPolicy(X509Certificate[] path, int iCert)
		throws CertPathValidatorException
	{
		// no policy checks are performed
	}


	/**
	 * Determine if the certificate is trusted.
	 * @param certificate The X509Certificate to check for trust
	 * @return <code>true</code> if the certificate was found to be trusted, <code>false</code>
	 * 	otherwise.
	 */
	public boolean isTrustedCertificate(X509Certificate certificate) {
		for (Iterator iter = pkixParameters.getTrustAnchors().iterator(); iter.hasNext(); ) {
			TrustAnchor ta = (TrustAnchor) iter.next();
			if (certificate.equals(ta.getTrustedCert())) {
				trustAnchor = ta;
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Determine whether the properties indicate that that a certificate should have an associated CRL.
	 * @return <code>true</code> if the certificate should really have a CRL.
	 */
	protected boolean requireCrls() {
		return(configuration.requireCrls());
	}

	/**
	 * Determines whether a CRL is not required for a certificate without a distribution point.
	 * @return <code>true</code> if a missing CRL is accepted when the certificate
	 * 		has no distribution point.
	 */
	protected boolean dontRequireCrlIfNoDistributionPoint() {
		return(configuration.dontRequireCrlIfNoDistributionPoint());
	}
			

	/**
	 * Determines whether CRLs that are past the next update should still be used.
	 * @return <code>true</code> if CRLs that are past the next update are allowed.
	 */
	protected boolean useExpiredCrls() {
		return(configuration.useExpiredCrls());
	}

	/**
	 * Determines whether CRLs can be automatically retrieved.
	 * @return <code>true</code> if CRLs can be automatically retrieved.
	 */
	protected boolean autoRetrieveCrls() {
		return(configuration.autoRetrieveCrls());
	}

	/**
	 * Attempts to find a current CRL or an expired CRL for the client certificate.
	 *
	 * 1. Check the currently cached CRLs to find one that matches
	 * 2. If we need to, retrieve the CRL so that it can be picked up (failure here is okay)
	 * 3. If we need to, check to see if we have an expired version
	 * 4. If the certificate has a distribution point, look for a CRL without one
	 * @param x509certs Path of certificates being evaluated
	 * @param iCert Index of the certificate to find the CRL for
	 * @return <code>ManagedX509CRL</code> if any CRL is found. <code>null</code> otherwise
	 * @throws CertPathValidatorException		Generic validation exception
	 * @throws CertStoreException descendents of this find problems with accessing the CRL database
	 * @throws CrlNotFoundException no CRL was found although the configuration requires one
	 */
	protected ManagedX509CRL findCrl(X509Certificate [] x509certs, int iCert)
		throws CertPathValidatorException, CertStoreException
	{
		X509Certificate certificate = x509certs[iCert];
		if (logger.isDebugEnabled()) {
			logger.debug(strings[48] + certificate);
		}
		

		List certStores = pkixParameters.getCertStores();
		if (certStores == null || certStores.size() == 0) {
			throw new CertPathValidatorException(strings[47]);
		}
	
		// Only the first CertStore is used
		CertStore certStore = (CertStore) certStores.get(0);
		ManagedX509CRL crl = null;

		String distributionPoint = getDistributionPoint(certificate);

		String currentCheck = strings[43];
		String historicCheck = strings[50];
		ManagedX509CRL picklist = findEffectiveCrl(certificate, certStore,
				distributionPoint);
		if (picklist == null) { 
			if (autoRetrieveCrls()) {
				currentCheck += strings[52];
				retrieveCrlForCertificate(certificate);
				
				picklist = findEffectiveCrl(certificate, certStore, distributionPoint);
			}
			if (picklist == null && useExpiredCrls()) {
				historicCheck += strings[46];
				picklist = findExpiredCrl(certificate, certStore, distributionPoint);
			}
		}
		// if still no CRL, no CRL provided. Check to see if there is a CRL
		// that doesn't specify a distribution point, use it regardless
		// if the certificate also doesn't have a distribution point
		if (picklist == null &&
			(!StringUtil.isNullEmptyOrBlank(distributionPoint))) {
			historicCheck += strings[42];
			picklist = findEffectiveCrl(certificate, certStore, null);
			if (picklist == null && useExpiredCrls()) {
				historicCheck += strings[46];
				picklist = findExpiredCrl(certificate, certStore, null);
			}
		}

		// If we still don't have a CRL, something is wrong, but is it bad enough to fail?
		if (picklist == null) {
			if (requireCrls() &&
				(!StringUtil.isNullEmptyOrBlank(distributionPoint) ||
				!dontRequireCrlIfNoDistributionPoint())) {
				throw new CrlNotFoundException(strings[51]
						+ currentCheck + ' ' + historicCheck
						+ strings[45],
					null, certPath, iCert);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(strings[49]
						+ currentCheck + ' ' + historicCheck
						+ strings[44] + pkixParameters.getDate());
				}
			}
		}
		crl = picklist;
		return crl;
	}


	/**
	 * Locate the most recent CRL that is not after the PKIX parameters date
	 * @param certificate Certificate to find a CRL for
	 * @param certStore CertStore in which to search for a CRL
	 * @param distributionPoint Distribution point of CRL to find
	 * @return the CRL that most closely is before the PKIX parameters date
	 */
	protected ManagedX509CRL findEffectiveCrl(X509Certificate certificate,
			CertStore certStore, String distributionPoint)
		throws CertStoreException
	{
		if (logger.isDebugEnabled()) {
			logger.debug(strings[21] + distributionPoint);
		}
		ManagedX509CRLSelector crlSelector = new ManagedX509CRLSelector();
		crlSelector.setIssuer(certificate.getIssuer());
		crlSelector.setDistributionPoint(distributionPoint);
		crlSelector.setEffectiveOn(pkixParameters.getDate());
		
		return(findMostRecentCrl(certStore, crlSelector));
	}

	/**
	 * Locate the most recent CRL without restricting the selector to the PKIX parameters date
	 * @param certificate Certificate to find a CRL for
	 * @param certStore CertStore in which to search for a CRL
	 * @param distributionPoint Distribution point of CRL to find
	 * @return the most recent CRL, which may already be expired
	 */
	protected ManagedX509CRL findExpiredCrl(X509Certificate certificate,
			CertStore certStore, String distributionPoint)
		throws CertStoreException
	{
		if (logger.isDebugEnabled()) {
			logger.debug(strings[37] + distributionPoint);
		}
		ManagedX509CRLSelector crlSelector = new ManagedX509CRLSelector();
		crlSelector.setIssuer(certificate.getIssuer());
		crlSelector.setDistributionPoint(distributionPoint);
		ManagedX509CRL crl = findMostRecentCrl(certStore, crlSelector);
		
		if (crl != null && logger.isInfoEnabled()) {
			logger.info(strings[35]
					+ crl + strings[36] + certificate);
		}
		return(crl);
	}
	
	protected ManagedX509CRL findMostRecentCrl(CertStore certStore,
			ManagedX509CRLSelector crlSelector)
		throws CertStoreException
	{
		if (logger.isDebugEnabled())
			logger.debug(strings[34] +
					pkixParameters.getDate() +
					strings[33] + crlSelector);
		
		Collection crlCollection = certStore.getCRLs(crlSelector);
		if (logger.isDebugEnabled())
			logger.debug(strings[31] +
				crlCollection.size() + strings[32]);
		
		// From the collection, use the most recent CRL only.
		ManagedX509CRL pickList = null;
		for (Iterator i = crlCollection.iterator(); i.hasNext(); ) {
			ManagedX509CRL crl = (ManagedX509CRL) i.next();
			Date crlUpdate = crl.getThisUpdate();
			if (crlUpdate.compareTo(pkixParameters.getDate()) <= 0) {
				if (pickList == null || crlUpdate.compareTo(pickList.getThisUpdate()) > 0) {
					pickList = crl;
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (pickList != null)
				logger.debug(strings[30] + pickList);
			else{
				logger.debug(strings[29]);
			}
		}
		
		return(pickList);
	}

	/**
	 * Get the first distribution point of a certificate. 
	 */
	protected String getDistributionPoint(X509Certificate cert) {
		URL dpURL = cert.getFirstCrlDistributionPointUrl();
		return (dpURL == null ? null : dpURL.toString());
	}

	/**
	 * Retrieve the CRL for a certificate.
	 * @param cert the certificate in question
	 */
	protected void retrieveCrlForCertificate(X509Certificate cert)
	{
		if (logger.isDebugEnabled()) {
			logger.debug(strings[54] +
					cert.getFirstCrlDistributionPointUrl());
		}
		
		ManagedX509CRLUpdateSchedule schedule = ManagedX509CRLUpdateSchedule.getInstance(cert);
		if (schedule != null) {
			schedule.updateNow();
		}
	}

	/**
	 * Retrieves an instance of DataStoreManager that is used
	 * to retrieve certificates and cached CRLs.
	 *
	 * @return A DataStoreManager
	 */
	protected DataStoreManager getDataStoreManager() {
		return(DataStoreManagerManager.getInstance().currentDataStoreManager());
	}

		private static String[] strings = {
				decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
				, decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
		
		private static char[] prepareChars(final String string1)
		{
			char[] c = string1.toCharArray();
			if (c.length == 1) {
				c[0] = (char) (c[0] ^ 24);
			}
			return (c);
		}

		private static String decodeString(final char[] c)
		{
			int i = c.length;
			char c1[] = c;
			char c2[] = c1;

			for (int i2 = 0; i > i2; i2++) {
				c2 = c1;

				int i3 = i2;
				char c3 = c2[i3];
				switch (i2 % 5) {
					case 0:

						c2[i3] = (char) (c3 ^ 'f');
						break;

					case 1:

						c2[i3] = (char) (c3 ^ 'f');
						break;

					case 2:

						c2[i3] = (char) (c3 ^ 'S');
						break;

					case 3:

						c2[i3] = (char) (c3 ^ 'E');
						break;

					default:

						c2[i3] = (char) (c3 ^ 24);
				}
			}

			return (new String(c1)).intern();
		}
}
