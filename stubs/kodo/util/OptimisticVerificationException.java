// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.util;

import javax.jdo.JDOException;

public class OptimisticVerificationException extends JDOException {
    public OptimisticVerificationException(String msg, Object failed) {
        super(msg, null, failed);
    }
}
