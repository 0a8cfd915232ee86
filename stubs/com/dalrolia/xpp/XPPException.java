// Stand-in for the PassPort XPP client library's checked exception.
package com.dalrolia.xpp;

public class XPPException extends Exception {
    private static final long serialVersionUID = 1L;

    public XPPException(String message) {
        super(message);
    }
}
