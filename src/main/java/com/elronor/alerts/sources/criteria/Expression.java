/*
 * Defines the common base for alert criteria expressions, which are evaluated against one or two
 * lists of SourceData. An expression yields a boolean through evaluate or any value through
 * getValue. The queries for operands, left and right sides and And/Or default to null or false, so
 * a caller can walk any expression tree and get real structure only from subclasses such as
 * LogicalOperator. The class also carries the JDO PersistenceCapable plumbing: a transient state
 * manager and flag byte, status queries that ask that manager or treat the object as transient
 * when none is attached, and a static registration that declares no persistent fields of its own.
 */
package com.elronor.alerts.sources.criteria;

import com.elronor.alerts.SourceData;
import com.elronor.persistence.AbstractPersistableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public abstract class Expression extends AbstractPersistableObject implements PersistenceCapable
{
    /**
     * Stays 0 because the static block never assigns it, so every field index given to the jdo
     * field methods is checked against this class's empty field list.
     */
    private static int jdoInheritedFieldCount;
    private static Class jdoPersistenceCapableSuperclass;
    private static byte[] jdoFieldFlags;
    private static Class jdoFieldTypes[];
    private static String jdoFieldNames[];
    /**
     * Null while the object is transient, and each status query checks it first. Subclasses assign
     * it directly in jdoNewInstance, and being transient it is never written by serialization.
     */
    protected transient StateManager jdoStateManager;
    /**
     * Read by subclass field accessors to decide whether a field can be used directly or must be
     * fetched through the state manager; jdoReplaceFlags and subclass factories such as
     * LogicalOperator.jdoNewInstance change it.
     */
    protected transient byte jdoFlags;
    static Class expressionClass;
    private static final long serialVersionUID = 1871177672436794958L;




    public abstract boolean evaluate(List<SourceData> sources);

    public abstract boolean evaluate(List<SourceData> sources, List<SourceData> sources2);

    /**
     * Ignores sourceType and answers from the single-list getValue; a subclass that needs the type
     * must override this method.
     */
    public Object getValue(List<SourceData> objects, int sourceType)
    {
        return getValue(objects);
    }

    public abstract Object getValue(List<SourceData> sources);

    public abstract Object getValue(List<SourceData> sources, List<SourceData> sources2);

    /**
     * These defaults describe a non-composite expression: no operands, no nesting, no sides and
     * neither And nor Or. Callers such as LogicalOperator.getLHS must therefore expect null.
     */
    public Expression getLeftOperand()
    {
        return null;
    }

    public Expression getRightOperand()
    {
        return null;
    }

    public boolean isComplexCondition()
    {
        return false;
    }

    public List getOperands()
    {
        return null;
    }

    public Expression getSubCondition()
    {
        return null;
    }

    public String getRHS(String theLHS)
    {
        return null;
    }

    public String getLHS()
    {
        return null;
    }

    public String getLHS(String theRHS)
    {
        return null;
    }

    public boolean hasLHS(String theLHS)
    {
        return false;
    }

    public boolean isAnd()
    {
        return false;
    }

    public boolean isOr()
    {
        return false;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the static initializer
     * can resolve classes without a try block; only the message is carried over, not the exception
     * as a cause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * The class is abstract, so JDO cannot build an instance of it here; both factory forms throw
     * JDOUserException and concrete subclasses supply their own.
     */
    public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
    {
        throw new JDOUserException();
    }

    public PersistenceCapable jdoNewInstance(StateManager sm)
    {
        throw new JDOUserException();
    }

    /**
     * Reports 0 fields declared at this level; subclasses add their own fields to their parent's
     * count, as LogicalOperator adds 2.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 0;
    }

    public void jdoReplaceField(int field)
    {
        // With no own fields every index is rejected: a negative offset and any offset from 0
        // upward both throw IllegalArgumentException. For example, field 0 gives offset 0, which
        // falls to the default branch.
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
            throw new IllegalArgumentException();
        switch(effective)
        {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoReplaceFields(int fields[])
    {
        for(int i = 0; i < fields.length; i++)
            jdoReplaceField(fields[i]);

    }

    public void jdoProvideField(int field)
    {
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
            throw new IllegalArgumentException();
        switch(effective)
        {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoProvideFields(int fields[])
    {
        for(int i = 0; i < fields.length; i++)
            jdoProvideField(fields[i]);

    }

    protected void jdoCopyField(Expression obj, int field)
    {
        int effective = field - jdoInheritedFieldCount;
        if(effective < 0)
            throw new IllegalArgumentException();
        switch(effective)
        {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void jdoCopyFields(Object obj, int fields[])
    {
        Expression other = (Expression)obj;
        // Copying is allowed only between instances managed by the same state manager, and that
        // manager must exist; both checks run before any field is touched.
        if(other.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if(jdoStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < fields.length; i++)
            jdoCopyField(other, fields[i]);

    }

    public PersistenceManager jdoGetPersistenceManager()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getPersistenceManager(this);
    }

    public Object jdoGetObjectId()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getObjectId(this);
    }

    public Object jdoGetTransactionalObjectId()
    {
        if(jdoStateManager == null)
            return null;
        else
            return jdoStateManager.getTransactionalObjectId(this);
    }

    public boolean jdoIsDeleted()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDeleted(this);
    }

    public boolean jdoIsDirty()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isDirty(this);
    }

    public boolean jdoIsNew()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isNew(this);
    }

    public boolean jdoIsPersistent()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isPersistent(this);
    }

    public boolean jdoIsTransactional()
    {
        if(jdoStateManager == null)
            return false;
        else
            return jdoStateManager.isTransactional(this);
    }

    public void jdoPreSerialize()
    {
        if(jdoStateManager == null)
            return;
        else
            jdoStateManager.preSerialize(this);
        return;
    }

    public void jdoMakeDirty(String s)
    {
        if(jdoStateManager == null)
            return;
        else
            jdoStateManager.makeDirty(this, s);
    }

    public void jdoReplaceFlags()
    {
        if(jdoStateManager == null)
            return;
        else
            jdoFlags = jdoStateManager.replacingFlags(this);
    }

    public synchronized void jdoReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        // The first attachment needs JDOPermission.SET_STATE_MANAGER when a SecurityManager is
        // installed; once attached, the current manager decides the replacement. The method is
        // synchronized so two threads cannot attach managers at the same time.
        if(jdoStateManager == null)
        {
            SecurityManager sm1 = System.getSecurityManager();
            if(sm1 != null)
                sm1.checkPermission(JDOPermission.SET_STATE_MANAGER);
            jdoStateManager = sm;
        }
        else
        {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
        }
    }

    /**
     * With no key fields, copying to or from an object id does nothing, and no object-id instance
     * is produced.
     */
    public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier ofs, Object objid)
    {
    }

    public void jdoCopyKeyFieldsToObjectId(Object objid)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer ofc, Object objid)
    {
    }

    public void jdoCopyKeyFieldsFromObjectId(Object objid)
    {
    }

    public Object jdoNewObjectIdInstance()
    {
        return null;
    }

    public Object jdoNewObjectIdInstance(String s)
    {
        return null;
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Runs before default serialization so the state manager can act on the instance; the
        // transient manager and flags themselves are not written.
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private static char[] toMaskedChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 83;
        return chars;
    }

    // Reverses the XOR masking of an embedded string with a five-character key.
    private static String unmask(char chars[])
    {
        int i = 0;
        // Works in place on the given array: character i is XORed with key character i mod 5, so
        // index 7 uses key position 2. Interning makes equal results share one String instance.
        for(int j = chars.length; j > i; i++)
            chars[i] ^= (char)("\bp:\027S".charAt(i % 5) & 0xffff);

        return (new String(chars)).intern();
    }

    static 
    {
        // Empty name, type and flag arrays register a class with no persistent fields of its own;
        // the instance argument is null because an abstract class cannot be instantiated.
        jdoFieldNames = new String[0];
        jdoFieldTypes = new Class[0];
        jdoFieldFlags = new byte[0];
        Class registeredClass = expressionClass != null ? expressionClass : (expressionClass = classForName(unmask(toMaskedChars(""))));
        JDOImplHelper.registerClass(registeredClass, jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, ((Expression) (null)));
    }
}
