// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

import java.util.Properties;

import javax.jdo.spi.PersistenceCapable;

public class JDOHelper {
    static final String PMF_CLASS_KEY = "javax.jdo.PersistenceManagerFactoryClass";
    // the one JDO implementation on this class path, used when the properties name none
    static final String DEFAULT_PMF_CLASS = "kodo.jdbc.runtime.JDBCPersistenceManagerFactory";

    public static PersistenceManagerFactory getPersistenceManagerFactory(Properties props) {
        String name = props.getProperty(PMF_CLASS_KEY);
        if (name == null || name.length() == 0)
            name = DEFAULT_PMF_CLASS;
        try {
            return (PersistenceManagerFactory) Class.forName(name)
                .getMethod("getPersistenceManagerFactory", Properties.class).invoke(null, props);
        } catch (Exception e) {
            // A failure here throws JDOUserException, whereas JDO's own JDOHelper reports a
            // factory class it cannot load or call as JDOFatalUserException.
            throw new JDOUserException(name, new Throwable[] { e }, null);
        }
    }

    public static PersistenceManager getPersistenceManager(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetPersistenceManager() : null;
    }

    public static Object getObjectId(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetObjectId() : null;
    }

    public static Object getTransactionalObjectId(Object pc) {
        return pc instanceof PersistenceCapable ? ((PersistenceCapable) pc).jdoGetTransactionalObjectId() : null;
    }

    public static boolean isPersistent(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsPersistent();
    }

    public static boolean isTransactional(Object pc) {
        return pc instanceof PersistenceCapable && ((PersistenceCapable) pc).jdoIsTransactional();
    }

    public static void makeDirty(Object pc, String fieldName) {
        if (pc instanceof PersistenceCapable)
            ((PersistenceCapable) pc).jdoMakeDirty(fieldName);
    }
}
