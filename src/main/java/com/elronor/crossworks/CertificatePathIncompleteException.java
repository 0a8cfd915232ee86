package com.elronor.crossworks;

import java.util.List;

/**
 * This exception signals that only a partial certificate path was found;
 * the partial path can be retrieved by calling the getKnownPath() method.
 */
public class CertificatePathIncompleteException extends CertificateValidationException {

    List knownPath;
    static final long serialVersionUID = -8205042541006648696L;

    public CertificatePathIncompleteException(String reason) {
        super(reason);
    }

    public CertificatePathIncompleteException(String reason, int index, List partialPath) {
        super(reason, index);
        this.knownPath = partialPath;
    }

    public List getKnownPath() {
        return knownPath;
    }

    public void setKnownPath(List knownPath) {
        this.knownPath = knownPath;
    }

}
