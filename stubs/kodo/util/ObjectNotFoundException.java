// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.util;

import javax.jdo.JDOUserException;

public class ObjectNotFoundException extends JDOUserException {
    public ObjectNotFoundException(String msg, Object failed) {
        super(msg, null, failed);
    }
}
