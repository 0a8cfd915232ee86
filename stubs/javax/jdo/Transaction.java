// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls.
package javax.jdo;

public interface Transaction {
    void begin();
    void commit();
    void rollback();
    boolean isActive();
}
