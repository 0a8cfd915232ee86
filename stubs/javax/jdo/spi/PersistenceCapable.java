// Stand-in for the JDO 1.0 API type of the same name (no registry serves JDO 1.0); only the members the code calls
// and the hand-enhanced classes override.
package javax.jdo.spi;

import javax.jdo.PersistenceManager;

public interface PersistenceCapable {
    byte READ_WRITE_OK = 0;
    byte LOAD_REQUIRED = 1;
    byte CHECK_READ = 1;
    byte MEDIATE_READ = 2;
    byte CHECK_WRITE = 4;
    byte MEDIATE_WRITE = 8;
    byte SERIALIZABLE = 16;

    PersistenceManager jdoGetPersistenceManager();
    void jdoReplaceStateManager(StateManager sm) throws SecurityException;
    void jdoProvideField(int fieldNumber);
    void jdoProvideFields(int[] fieldNumbers);
    void jdoReplaceField(int fieldNumber);
    void jdoReplaceFields(int[] fieldNumbers);
    void jdoReplaceFlags();
    void jdoCopyFields(Object other, int[] fieldNumbers);
    void jdoMakeDirty(String fieldName);
    Object jdoGetObjectId();
    Object jdoGetTransactionalObjectId();
    boolean jdoIsTransactional();
    boolean jdoIsPersistent();
    boolean jdoIsDeleted();
    boolean jdoIsDirty();
    boolean jdoIsNew();
    void jdoPreSerialize();
    PersistenceCapable jdoNewInstance(StateManager sm);
    PersistenceCapable jdoNewInstance(StateManager sm, Object oid);
    Object jdoNewObjectIdInstance();
    Object jdoNewObjectIdInstance(String key);
    void jdoCopyKeyFieldsToObjectId(Object oid);
    void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid);
    void jdoCopyKeyFieldsFromObjectId(Object oid);
    void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid);

    /**
     * Empty here and in ObjectIdFieldConsumer, unlike JDO, whose supplier declares a fetch method
     * and whose consumer a store method for each field type.
     */
    interface ObjectIdFieldSupplier {
    }

    interface ObjectIdFieldConsumer {
    }
}
