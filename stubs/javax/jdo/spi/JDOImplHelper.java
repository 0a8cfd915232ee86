// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JDOImplHelper {
    private static final JDOImplHelper INSTANCE = new JDOImplHelper();
    private static final Map<Class, Meta> registry = new ConcurrentHashMap<Class, Meta>();

    private static class Meta {
        final String[] fieldNames;
        final Class superclass;
        Meta(String[] fieldNames, Class superclass) { this.fieldNames = fieldNames; this.superclass = superclass; }
    }

    public static JDOImplHelper getInstance() { return INSTANCE; }

    public static void registerClass(Class pcClass, String[] fieldNames, Class[] fieldTypes, byte[] fieldFlags,
                                     Class persistenceCapableSuperclass, PersistenceCapable pc) {
        if (pcClass == null)
            throw new NullPointerException();
        registry.put(pcClass, new Meta(fieldNames == null ? new String[0] : fieldNames, persistenceCapableSuperclass));
    }

    /** The names of the managed fields the class itself declares, or null if it is not registered. */
    public String[] getFieldNames(Class pcClass) {
        Meta meta = registry.get(pcClass);
        return meta == null ? null : meta.fieldNames;
    }

    public Class getPersistenceCapableSuperclass(Class pcClass) {
        Meta meta = registry.get(pcClass);
        return meta == null ? null : meta.superclass;
    }
}
