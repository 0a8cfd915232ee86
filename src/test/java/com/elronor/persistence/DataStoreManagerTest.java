/*
 * Tests the data store manager through Item, a persistent class written by hand. The tests cover
 * storing, lookup and deletion by identity, nested transactions that end only at the outer level,
 * and rollback of raw connection work on close. Each test takes a new manager from the
 * DataStoreManagerManager singleton and closes it in a finally block, so a failed assertion leaves
 * no manager open. Item sends every read and write of its field through whatever StateManager the
 * JDO runtime installs in it.
 */
package com.elronor.persistence;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.junit.Test;

public class DataStoreManagerTest {

    /** Hand-enhanced like the program's persistent classes, which all stop in their static init at a blank class name. */
    public static class Item extends AbstractPersistableObject implements PersistenceCapable {
        /**
         * The only persistent field, at index 0 of the registered field list.
         */
        private String name;
        /**
         * Null while the object is transient, and each jdo* query below then answers null or false
         * (no manager, no id, not persistent, not dirty).
         */
        protected transient StateManager jdoStateManager;
        /**
         * Flag byte that the StateManager hands back through replacingFlags; jdoNewInstance sets
         * it on new instances.
         */
        protected transient byte jdoFlags;
        static {
            // Runs once at class load: the name, type and flag arrays must line up index by index,
            // and the prototype Item is the instance whose jdoNewInstance the runtime calls to
            // make more.
            JDOImplHelper.registerClass(Item.class, new String[] { "name" }, new Class[] { String.class }, new byte[] { 21 }, null, new Item());
        }
        /**
         * The public no-argument constructor makes the registration prototype and the instances
         * built by jdoNewInstance.
         */
        public Item() { }
        Item(String name) { this.name = name; }
        public PersistenceManager jdoGetPersistenceManager() { return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this); }
        /**
         * The first StateManager is taken as it is; after that, the current one's
         * replacingStateManager decides what replaces it.
         */
        public synchronized void jdoReplaceStateManager(StateManager sm) { jdoStateManager = jdoStateManager == null ? sm : jdoStateManager.replacingStateManager(this, sm); }
        /**
         * The field number is ignored: with one field, name is the only value the runtime can ask
         * for; this throws if no StateManager is set.
         */
        public void jdoProvideField(int f) { jdoStateManager.providedStringField(this, f, name); }
        public void jdoProvideFields(int[] fs) { for (int f : fs) jdoProvideField(f); }
        /**
         * The same single-field shortcut as jdoProvideField, in the other direction.
         */
        public void jdoReplaceField(int f) { name = jdoStateManager.replacingStringField(this, f); }
        public void jdoReplaceFields(int[] fs) { for (int f : fs) jdoReplaceField(f); }
        public void jdoReplaceFlags() { if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this); }
        /**
         * Copies name from the other Item whatever the field list says; a non-Item argument throws
         * ClassCastException.
         */
        public void jdoCopyFields(Object o, int[] fs) { name = ((Item) o).name; }
        public void jdoMakeDirty(String f) { if (jdoStateManager != null) jdoStateManager.makeDirty(this, f); }
        public Object jdoGetObjectId() { return jdoStateManager == null ? null : jdoStateManager.getObjectId(this); }
        public Object jdoGetTransactionalObjectId() { return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this); }
        public boolean jdoIsTransactional() { return jdoStateManager != null && jdoStateManager.isTransactional(this); }
        public boolean jdoIsPersistent() { return jdoStateManager != null && jdoStateManager.isPersistent(this); }
        public boolean jdoIsDeleted() { return jdoStateManager != null && jdoStateManager.isDeleted(this); }
        /**
         * Creates a new instance that is already attached to sm, through the registered prototype.
         */
        public PersistenceCapable jdoNewInstance(StateManager sm) { Item i = new Item(); i.jdoStateManager = sm; i.jdoFlags = 1; return i; }
        /**
         * The object id is ignored, because Item has no key fields to fill from it.
         */
        public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) { return jdoNewInstance(sm); }
        public boolean jdoIsDirty() { return jdoStateManager != null && jdoStateManager.isDirty(this); }
        public boolean jdoIsNew() { return jdoStateManager != null && jdoStateManager.isNew(this); }
        public void jdoPreSerialize() { }
        /**
         * Item defines no identity class of its own; the tests get identities back from store as
         * DataStoreIdentity.
         */
        public Object jdoNewObjectIdInstance() { return null; }
        public Object jdoNewObjectIdInstance(String key) { return null; }
        public void jdoCopyKeyFieldsToObjectId(Object oid) { }
        public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier fm, Object oid) { }
        public void jdoCopyKeyFieldsFromObjectId(Object oid) { }
        public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer fc, Object oid) { }
    }

    @Test
    public void storesFindsAndDeletesByIdentity() {
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        try {
            manager.beginTransaction();
            Item item = new Item("first");
            DataStoreIdentity id = manager.store(item);
            manager.commit();

            // assertSame: the manager returns the instance it holds, not an equal copy.
            assertSame(item, manager.getObject(id));
            assertSame(manager, DataStoreUtil.getDataStoreManager(item));
            assertTrue(manager.createQuery(Item.class).execute().contains(item));

            manager.beginTransaction();
            manager.delete(item);
            manager.commit();
            // After a committed delete the identity no longer resolves; getObject answers null and
            // does not throw.
            assertNull(manager.getObject(id));
            assertFalse(manager.createQuery(Item.class).execute().contains(item));
        } finally {
            manager.close();
        }
    }

    @Test
    public void nestedTransactionCommitsOnlyAtTheOuterEnd() {
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        try {
            manager.beginTransaction();
            manager.beginTransaction();
            Item item = new Item("nested");
            manager.store(item);
            manager.commit();
            assertTrue(manager.isTransactional());
            manager.rollback();
            assertFalse(manager.isPersisted(item));
        } finally {
            manager.close();
        }
    }

    /** Closing rolls back work left open on the manager's own connection. */
    @Test
    public void closeRollsBackOpenConnectionWork() throws Exception {
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        // Runs on the manager's own connection with no beginTransaction or commit, so the table
        // creation is still open work when close is called.
        try (Statement statement = manager.getConnection().createStatement()) {
            statement.executeUpdate("CREATE TABLE UNCOMMITTED_WORK (I INT)");
        }
        manager.close();
        // A second manager checks the metadata: finding no UNCOMMITTED_WORK table shows that the
        // first manager's close rolled the creation back.
        DataStoreManager next = DataStoreManagerManager.getInstance().newDataStoreManager();
        try (ResultSet tables = next.getConnection().getMetaData().getTables(null, null, "UNCOMMITTED_WORK", null)) {
            assertFalse(tables.next());
        } finally {
            next.close();
        }
    }
}
