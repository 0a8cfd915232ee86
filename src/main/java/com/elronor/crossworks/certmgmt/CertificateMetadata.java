/*
 * A persistable name and value tied to a managed certificate, with a static helper that copies a
 * set of them into event content.
 */
package com.elronor.crossworks.certmgmt;

import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.persistence.AbstractPersistableObject;

import java.util.Set;

/**
 * A named value attached to a managed certificate.
 */
public class CertificateMetadata extends AbstractPersistableObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public CertificateMetadata() {
    }

    public CertificateMetadata(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Adds one name/value entry per metadata item to the given event content.
     */
    public static void appendMetadataToExtendedEventContent(ExtendedEventContent content, Set<CertificateMetadata> metadata) {
        // A null set adds nothing, and an empty set adds nothing either because the loop runs zero
        // times.
        if (metadata == null) {
            return;
        }
        for (CertificateMetadata m : metadata) {
            // Each item becomes a nested ExtendedEventContent with the same name and value, added
            // in the set's iteration order.
            content.add(new ExtendedEventContent(m.getName(), m.getValue()));
        }
    }
}
