// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

public class JDOUserException extends JDOException {
    public JDOUserException() { super(); }
    public JDOUserException(String msg) { super(msg); }
    public JDOUserException(String msg, Throwable[] nested, Object failed) { super(msg, nested, failed); }
}
