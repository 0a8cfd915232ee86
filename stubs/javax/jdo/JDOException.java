// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

public class JDOException extends RuntimeException {
    private final Throwable[] nested;
    private final Object failed;

    public JDOException() { this(null, null, null); }
    public JDOException(String msg) { this(msg, null, null); }
    public JDOException(String msg, Throwable[] nested, Object failed) {
        super(msg, nested != null && nested.length > 0 ? nested[0] : null);
        this.nested = nested;
        this.failed = failed;
    }

    public Object getFailedObject() { return failed; }
    public Throwable[] getNestedExceptions() { return nested; }
}
