// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: its error with a return code.
package de.dalrolia.lib.tlib;

public class TlibException extends Exception {
    private final int rc;

    public TlibException(String message, int rc) {
        super(message);
        this.rc = rc;
    }

    public int getRc() {
        return rc;
    }
}
