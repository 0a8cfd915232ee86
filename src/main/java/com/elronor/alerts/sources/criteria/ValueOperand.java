package com.elronor.alerts.sources.criteria;

import com.elronor.alerts.DataType;
import com.elronor.alerts.SentinelTime;
import com.elronor.alerts.SourceData;
import com.elronor.util.UnitOfTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * ValueOperand is a leaf expression that represents a concrete value.
 * A value can have multiple types which {@link DataType} supports.
 * For convenience, overloads and other mechanisms are provided to allow
 * this class do the actual conversion.
 * 
 */
public class ValueOperand extends Expression implements PersistenceCapable {
    /**
     * The value to be used for evaluating an expression.  Null is allowed.
     */
    protected transient Object value;

    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(String value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(boolean value) {
        setValue(value);
    }

    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(int value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(long value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(double value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(Date value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(SentinelTime value) {
        setValue(value);
    }
    
    /**
     * Constructor.
     * 
     * @param value is the value that this operand represents
     */
    public ValueOperand(UnitOfTime value) {
        setValue(value);
    }
    
    /* (non-Javadoc)
     * @see com.elronor.alerts.sources.criteria.Expression#evaluate(java.util.List)
     */
    @Override
    public boolean evaluate(List<SourceData> sources) {
        return evaluate(getValue(sources));
    }
    
    /* (non-Javadoc)
     * @see com.elronor.alerts.sources.criteria.Expression#evaluate(java.util.List, java.util.List)
     */
    @Override
    public boolean evaluate(List<SourceData> stateful, List<SourceData> stateless) {
        return evaluate(getValue(stateful, stateless));
    }
    
    /**
     * Evaluation for ValueOperand is simple.  A zero-value is false, all other values are true.
     * 
     * @param value is the value to evaluate
     * @return false for a zero value, true otherwise
     */
    public static boolean evaluate(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof Long) {
            return ((Long) value).longValue() != 0l;
        } else if (value instanceof Integer) {
            return ((Integer) value).intValue() != 0;
        } else if (value instanceof SentinelTime) {
            return ((SentinelTime)value).getTime() != 0l;
        } else if (value instanceof Date) {
            return ((Date)value).getTime() != 0l;
        } else if (value instanceof Double) {
            return ((Double)value).doubleValue() != 0d;
        } else if (value instanceof UnitOfTime) {
            return ((UnitOfTime)value).toMilliseconds() != 0l;
        }
        //other cases need to consider a "true" or "false" string.
        return value != null && Boolean.valueOf(value.toString()).booleanValue();
    }

    /**
     * @return the value that this operand represents
     */
    public Object getValue() {
        return value;
    }
    
    /* (non-Javadoc)
     * @see com.elronor.alerts.sources.criteria.Expression#getValue(java.util.List)
     */
    @Override
    public Object getValue(List<SourceData> sources) {
        return value;
    }

    /* (non-Javadoc)
     * @see com.elronor.alerts.sources.criteria.Expression#getValue(java.util.List, java.util.List)
     */
    @Override
    public Object getValue(List<SourceData> stateful, List<SourceData> stateless) {
        return value;
    }

    /**
     * @param value is the value that this operand represents
     */
    public void setValue(String value) {
        this.value = value;
    }
        
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(boolean value) {
        this.value = value;
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(int value) {
        this.value = new Integer(value);
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(long value) {
        this.value = new Long(value);
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(double value) {
        this.value = new Double(value);
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(Date value) {
        this.value = value;
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(SentinelTime value) {
        this.value = value;
    }
    
    /**
     * @param value is the value that this operand represents
     */
    public void setValue(UnitOfTime value) {
        this.value = value;
    }
    
    /**
     * @see com.elronor.alerts.sources.criteria.Expression#postLoad()
     */
    @Override
    protected void postLoad() {
        super.postLoad();
        value = DataType.convert(getValueField(this), getDataTypeField(this));
    }

    /**
     * @see com.elronor.alerts.sources.criteria.Expression#preStore()
     */
    @Override
    protected void preStore() {
        super.preStore();
        setDataTypeField(this, DataType.getDataType(value));
        if (getDataTypeField(this).equals(DataType.Date)) {
            setValueField(this, String.valueOf(((Date) value).getTime()));
        } else if (getDataTypeField(this).equals(DataType.SentinelTime)) {
            setValueField(this, String.valueOf(((SentinelTime) value).getTime()));
        } else if (getDataTypeField(this).equals(DataType.TimeSpan)) {
            setValueField(this, String.valueOf(new Long((long)((UnitOfTime) value).toSeconds())));
        } else {
            setValueField(this, value == null ? null : value.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return (value == null ? nullText : value.toString());
    }
    
    private DataType jdoDataType;
    private String jdoValue;
    private static int inheritedFieldCount = Expression.jdoGetManagedFieldCount();
    private static String[] fieldNames;
    private static Class[] fieldTypes;
    private static byte[] fieldFlags;
    private static Class selfClassCache;
    private static Class selfClass = (selfClassCache != null) ? selfClassCache : (selfClassCache = loadClass(fromXorChars(toXorChars("")))); //$NON-NLS-1$
    private static Class dataTypeClass;
    private static Class stringClass;
    private static Class registeredClass;
    private static final long serialVersionUID = 8176358527051852656L;

    /**
     * Constructor.
     */
    protected ValueOperand() {
    }

    static {
        fieldNames = (new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")) //$NON-NLS-1$
        });
        fieldTypes = (new Class[] {
            (dataTypeClass != null) ? dataTypeClass : (dataTypeClass = loadClass(fromXorChars(toXorChars("")))), //$NON-NLS-1$
            (stringClass != null) ? stringClass : (stringClass = loadClass(fromXorChars(toXorChars("")))) //$NON-NLS-1$
        });
        fieldFlags = (new byte[] {
            5, 21
        });
        registeredClass = (registeredClass != null) ? registeredClass : (registeredClass = loadClass(fromXorChars(toXorChars("")))); //$NON-NLS-1$
        JDOImplHelper.registerClass(
            registeredClass,
            fieldNames,
            fieldTypes,
            fieldFlags,
            selfClass,
            (new ValueOperand()));
    }

    private static final String nullText = fromXorChars(toXorChars("")); //$NON-NLS-1$

    /**
     * Loads a class by name, reporting a missing class as a NoClassDefFoundError.
     * 
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    @Override
    public PersistenceCapable jdoNewInstance(StateManager stateManager, Object oid) {
        ValueOperand dest = new ValueOperand();
        dest.jdoStateManager = stateManager;
        dest.jdoFlags = LOAD_REQUIRED;
        dest.jdoCopyKeyFieldsFromObjectId(oid);
        return dest;
    }

    @Override
    public PersistenceCapable jdoNewInstance(StateManager stateManager) {
        ValueOperand dest = new ValueOperand();
        dest.jdoStateManager = stateManager;
        dest.jdoFlags = LOAD_REQUIRED;
        return dest;
    }

    protected static int jdoGetManagedFieldCount() {
        return 2 + Expression.jdoGetManagedFieldCount();
    }

    @Override
    public void jdoReplaceField(int index) {
        int relative = index - ValueOperand.inheritedFieldCount;
        if (relative < 0) {
            super.jdoReplaceField(index);
            return;
        }
        switch (relative) {
        case 0: {
            jdoDataType =
                (DataType) jdoStateManager.replacingObjectField(this, index);
            return;
        }
        case 1:
            jdoValue = jdoStateManager.replacingStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void jdoReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            jdoReplaceField(indices[i]);
    }

    @Override
    public void jdoProvideField(int index) {
        int relative = index - ValueOperand.inheritedFieldCount;
        if (relative < 0) {
            super.jdoProvideField(index);
            return;
        }
        switch (relative) {
        case 0:
            jdoStateManager.providedObjectField(this, index, jdoDataType);
            return;
        case 1:
            jdoStateManager.providedStringField(this, index, jdoValue);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void jdoProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            jdoProvideField(indices[i]);
    }

    protected void jdoCopyField(ValueOperand original, int index) {
        int relative = index - ValueOperand.inheritedFieldCount;
        if (relative < 0) {
            super.jdoCopyField(original, index);
            return;
        }
        switch (relative) {
        case 0:
            jdoDataType = original.jdoDataType;
            return;
        case 1:
            jdoValue = original.jdoValue;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void jdoCopyFields(Object obj, int[] indices) {
        ValueOperand original = (ValueOperand) obj;
        if (original.jdoStateManager != jdoStateManager)
            throw new IllegalArgumentException();
        if (jdoStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            jdoCopyField(original, indices[i]);
    }

    private static final DataType getDataTypeField(ValueOperand jdoThat) {
        if (jdoThat.jdoFlags <= READ_WRITE_OK)
            return jdoThat.jdoDataType;
        if (jdoThat.jdoStateManager == null)
            return jdoThat.jdoDataType;
        int index = ValueOperand.inheritedFieldCount + 0;
        if (jdoThat.jdoStateManager.isLoaded
            (jdoThat, index))
            return jdoThat.jdoDataType;
        return (DataType) jdoThat.jdoStateManager
            .getObjectField(jdoThat, index, jdoThat.jdoDataType);
    }

    private static final void setDataTypeField(ValueOperand jdoThat, DataType value) {
        if (jdoThat.jdoFlags == READ_WRITE_OK) {
            jdoThat.jdoDataType = value;
            return;
        }
        if (jdoThat.jdoStateManager == null) {
            jdoThat.jdoDataType = value;
            return;
        }
        jdoThat.jdoStateManager
            .setObjectField(
                jdoThat,
                ValueOperand.inheritedFieldCount + 0,
                jdoThat.jdoDataType,
                value);
    }

    private static final String getValueField(ValueOperand jdoThat) {
        if (jdoThat.jdoFlags <= READ_WRITE_OK)
            return jdoThat.jdoValue;
        if (jdoThat.jdoStateManager == null)
            return jdoThat.jdoValue;
        int index = ValueOperand.inheritedFieldCount + 1;
        if (jdoThat.jdoStateManager.isLoaded
            (jdoThat, index))
            return jdoThat.jdoValue;
        return jdoThat.jdoStateManager.getStringField
            (jdoThat, index, jdoThat.jdoValue);
    }

    private static final void setValueField(ValueOperand jdoThat, String value) {
        if (jdoThat.jdoFlags == READ_WRITE_OK) {
            jdoThat.jdoValue = value;
            return;
        }
        if (jdoThat.jdoStateManager == null) {
            jdoThat.jdoValue = value;
            return;
        }
        jdoThat.jdoStateManager
            .setStringField
            (jdoThat,
             inheritedFieldCount + 1,
             jdoThat.jdoValue,
             value);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        jdoPreSerialize();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1)
            arr[0] ^= '*';
        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, len = arr.length; i < len; i++)
            arr[i] ^= ((i % 5 == 0) ? '?' : ((i % 5 == 1) ? 'V' : ((i % 5 == 2) ? ' ' : ((i % 5 == 3) ? '\r' : '*'))));
        return new String(arr).intern();
    }

}
