package com.elronor.crossworks.certmgmt.certificatebag;

import com.elronor.persistence.AbstractPersistableObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of certificate references, the owner of its {@link CertificateBagItem}s.
 */
public class CertificateBag extends AbstractPersistableObject {

    private static final long serialVersionUID = 1L;

    protected Set<CertificateBagItem> items = new HashSet<CertificateBagItem>();
}
