package com.elronor.crossworks.certmgmt;

import com.elronor.crossworks.Crossworks;

import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An instance of this class can be used to retrieve certificates that are deletable.
 */
public class DeletableCertificateFinder {

  protected CertificateTester externalTester = null;
  protected HashMap<CertificateId, ManagedX509Certificate> candidates = new HashMap();
  protected HashMap<CertificateId, Boolean> tested;
  protected HashSet<CertificateId> testing;

  /**
   * Constructs a DeletableCertificateFinder
   */
  public DeletableCertificateFinder() {}

  /**
   * Constructs a DeletableCertificateFinder with an external deletability tester.
   */
  public DeletableCertificateFinder(CertificateTester tester) {
    this();
    externalTester = tester;
  }

  /**
   * Selects the Certificates from the CertificateStore that are not part of any PSE
   * and whose deletion leaves no remaining certificate without its issuer or subordinates.
   *
   * @return Collection
   * @exception CertificateManagementException Thrown to indicate an exceptional condition has occured
   * @exception CertStoreException Thrown to indicate an exceptional condition has occured
   */
  public Collection getDeletableCertificates() throws CertStoreException, CertificateManagementException {
    loadCandidates();
    removeExternallyUndeletableCandidates();
    removeCandidatesWithUndeletableDescendant();
    removeCandidatesWithUndeletableAncestor();

    return getCandidates();
  }

  /**
   * Removes candidates whose ancestors are not deletable
   */
  protected void removeCandidatesWithUndeletableAncestor() throws CertificateManagementException, CertStoreException {
    tested = new HashMap();
    Iterator it = getCandidates().iterator();
    while (it.hasNext()) {
      testing = new HashSet();
      ManagedX509Certificate mc = (ManagedX509Certificate)it.next();
      if (hasUndeletableAncestor(mc)) {
        it.remove();
      }
    }
  }

  /** Test the candidates for deletability within the cert store, ie, descendants. */
  protected void removeCandidatesWithUndeletableDescendant() throws CertificateManagementException, CertStoreException {
    tested = new HashMap();
    Iterator it = getCandidates().iterator();
    while (it.hasNext()) {
      testing = new HashSet();
      ManagedX509Certificate mc = (ManagedX509Certificate)it.next();
      if (hasUndeletableDescendant(mc)) {
        it.remove();
      }
    }
  }

  /** Remove candidates with external dependencies */
  protected void removeExternallyUndeletableCandidates() {
    if (externalTester == null) {
      return;
    }

    Iterator it = getCandidates().iterator();
    while (it.hasNext()) {
      Certificate cert = (Certificate)it.next();
      if (!externalTester.isDeletable(cert)) {
        it.remove();
      }
    }
  }

  /** The collection of surviving candidates. */
  protected Collection getCandidates() {
    return candidates.values();
  }

  /** 
   * Returns true if any of the given certificate's issuers are undeletable.
   *
   * @param seed The certificate whose ancestry to check.
   */
  protected boolean hasUndeletableAncestor(ManagedX509Certificate seed)  throws CertificateManagementException, CertStoreException {
    CertificateId seedId = seed.getId();
    Boolean result = tested.get(seedId);
    if (result != null) {
      return result.booleanValue();
    }

    boolean isIt = false;
    if (seed.isSelfSigned()) {
      tested.put(seedId, new Boolean(isIt));
      return isIt;
    }

    testing.add(seedId);

    // all stored certificates in which this certificate's issuer is the subject
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    selector.setSubject(seed.getCertificate().getIssuer());
    Iterator ancestors = getDatabase().getCertificates(selector).iterator();
    while (ancestors.hasNext() && !isIt) {
      ManagedX509Certificate ancestor = (ManagedX509Certificate)ancestors.next();
      CertificateId id = ancestor.getId();
      if (!testing.contains(id)) {
        isIt = !isCandidate(ancestor) || hasUndeletableAncestor(ancestor);
      }
    }

    tested.put(seedId, new Boolean(isIt));
    return isIt;
  }

  /**
   * Gets the certificate store in which deletable certificates are searched.
   */
  protected CertificateStore getDatabase() {
    return Crossworks.getInstance().getCertificateStore();
  }

  /**
   * Returns true if any of the given certificate's children are undeletable.
   *
   * @param seed The certificate whose children to check.
   */
  protected boolean hasUndeletableDescendant(ManagedX509Certificate seed)  throws CertificateManagementException, CertStoreException {
    CertificateId seedId = seed.getId();
    Boolean result = tested.get(seedId);
    if (result != null) {
      return result.booleanValue();
    }

    testing.add(seedId);
    boolean isIt = false;

    // all stored certificates that are this seed's children
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    selector.setIssuer(seed.getCertificate().getSubject());
    Iterator children = getDatabase().getCertificates(selector).iterator();
    while (children.hasNext() && !isIt) {
      ManagedX509Certificate child = (ManagedX509Certificate)children.next();
      CertificateId id = child.getId();
      if (!testing.contains(id)) {
        // not a candidate, child is alive and, therefore, seed is undeletable
        // else, if a candidate TEST it if it can be deleted...
        isIt = !isCandidate(child) || hasUndeletableDescendant(child);
      }
    }

    tested.put(seedId, new Boolean(isIt));
    return isIt;
  }

  /** Returns true if the certificate is still a deletion candidate. */
  protected boolean isCandidate(ManagedX509Certificate certificate) throws CertStoreException {
    return candidates.containsKey(certificate.getId());
  }

  /** Sets a list of those Certificates that qualify for deletion. */
  protected void loadCandidates() throws CertStoreException, CertificateManagementException {
    Iterator it = retrieveUnreferencedCertificates().iterator();
    while (it.hasNext()) {
      ManagedX509Certificate cert = (ManagedX509Certificate)it.next();
      candidates.put(cert.getId(), cert);
    }
  }

  /**
   * Retrieves the Certificates that are neither trusted by nor personal to any PSE.
   */
  protected Collection retrieveUnreferencedCertificates() throws CertificateManagementException, CertStoreException {
    // show all
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    Collection allCerts = (Collection)getDatabase().getCertificates(selector);

    // select those "unreferenced" certificates
    Collection referencedCerts = new HashSet();
    Iterator cit = allCerts.iterator();
    while (cit.hasNext()) {
      ManagedX509Certificate c = (ManagedX509Certificate)cit.next();
      if (isUnreferencedCertificate(c)) {
        referencedCerts.add(c);
      }
    }

    return referencedCerts;
  }

  /**
   * Determines if an X509Certificate is currently not part of a trust or identity set
   * of one or more PSEs.
   *
   * @return boolean
   * @exception CertificateManagementException An exceptional condition has occurred
   */
  protected boolean isUnreferencedCertificate(ManagedX509Certificate cert)
    throws CertificateManagementException {
    return (
      cert.getTrustedPSEs().size() == 0
      && cert.getPersonalPSEs().size() == 0
    );
  }
}
