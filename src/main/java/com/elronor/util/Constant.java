package com.elronor.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 *  A convenience class containing common code used to implement typesafe
 *  enumerations.
 */
public abstract class Constant implements Serializable
{
    private static final HashMap registry = new HashMap();

    /**
     *  Serialization version of this class.
     */
    static final long serialVersionUID = 2418394175349191993L;

    protected Object value;    

    /**
     *  Constructs a new Constant object, initializing with the provided value.
     *  @param value  the value to be stored in this Constant object.
     */
    protected Constant(Object value)
    {
        this.value = value;
        register(this);
    }

    /**
     *  Returns true if the specified object is a Constant object of the same
     *  class as this object and has the same value as that object.
     *  @param o  the object to be compared to this object.
     *  @return  true if equal or false if not equal
     */
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (this.getClass() != o.getClass())
        {
            return false;
        }

        if (this.getBasicValue() == ((Constant)o).getBasicValue())
        {
            return true;
        }
        return this.getBasicValue().equals(((Constant)o).getBasicValue());
    }

    /**
     *  Returns a hash code value for this object.
     *
     *  @return  a hashcode representing this object.
     */
    public int hashCode()
    {
        return describe().hashCode();
    }

    /**
     *  Returns a String representation of this constant. The description will 
     *  look like:
     *     <tt>ClassName(basicValue)</tt>
     *  @return  a String description of this Constant.
     */
    public String toString()
    {
        return describe();
    }

    /**
     *  Returns a basic value equivalent to this Constant.
     *  @return a basic representation of this Constant.
     */
    protected Object getBasicValue()
    {
        return value;
    }

    private String describe()
    {
        String className = getClass().getName();
        String shortName
            = className.substring(className.lastIndexOf('.') + 1);
        return shortName + '(' + this.getBasicValue() + ')';
    }

    /**
     *  Replaces a deserialized constant with the registered instance that has
     *  the same description, if there is one.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        Object result = registry.get(describe());

        if (result == null)
        {
            result = this;
        }
        return result;
    }

    private static void register(Constant value)
    {
        registry.put(value.describe(), value);
    }

}
