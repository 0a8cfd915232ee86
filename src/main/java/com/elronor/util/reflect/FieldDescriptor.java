package com.elronor.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public abstract class FieldDescriptor
{

/**
* Get the field underlying this descriptor.
*/
public Field getField()
{
    return this.field;
}//end getField()

public String getName()
{
    return this.name;
}//end getName()

public Class getType()
{
    return this.type;
}//end getType()

public ClassDescriptor getClassDescriptor()
{
    //return cached descriptor for fields type.
    return ClassDescriptor.getClassDescriptor(this.type);
}//end getClassDescriptor()

public boolean isStatic()
{
    return Modifier.isStatic(field.getModifiers());
}//end isStatic()

public boolean isTransient()
{
    return Modifier.isTransient(field.getModifiers());
}//end isTransient()

public boolean isFinal()
{
    return Modifier.isFinal(field.getModifiers());
}//end isFinal()

public boolean isPrimitive()
{
    return this.primitive;
}//end isPrimitive()

public boolean isArray()
{                    
    return this.array;
}//end isArray()

public boolean isTypeOf(Class clazz)
{
    return clazz.isAssignableFrom( this.type );
}//end isTypeOf(Class)

public boolean isCollection()
{
    return isTypeOf( Collection.class );
}//end isCollection()

public boolean isMap()
{
    return isTypeOf( Map.class );
}//end isMap()


public void setAccessible(boolean isAccessible)
{
    synchronized(field)
    {
        field.setAccessible(isAccessible);
        accessible = isAccessible;
    }//end synchronized
}//end setAccessible(boolean)

public boolean isAccessible()
{
    return this.accessible;
}//end isAccessible()




/**
* Get the value of this field on obj. The primitive types are mapped
* to java.lang types, and the values containing an object are provide
* by the field using normal get<type> properties.
*@param  obj  Obj to get field value from.
*@return Object whose type is the field type.
*/
public Object getValueFrom(Object obj) throws IllegalAccessException
{
    return getValue(obj);
}//end getValueFrom(Object)


public Object getValue(Object obj) throws IllegalAccessException
{
    synchronized(field)
    {
        //get original state of accessibility
        boolean isAccessible = field.isAccessible();
        try
        {
            //make field accessible
            field.setAccessible(true);

            return field.get(obj);
        }//end try
        finally
        {
            field.setAccessible(isAccessible);
        }//end finally
    }//end synchronized
}//end getValue(Object)




/**
* Set the value of this field on obj by applying the conversion routine
* indicated for the prior getField() method.
*@param  obj  Obj to set field value on.
*@param  val  Value to set. The value MUST be an instance of an java.lang type
*             that can be cast to the type of the field.
*/
public void setValue(Object obj, Object val) throws IllegalAccessException
{
    synchronized(field)
    {
        //get original state of accessibility
        boolean isAccessible = field.isAccessible();
        try
        {
            //make field accessible
            field.setAccessible(true);

            primSetValue(obj, val);
        }//end try
        finally
        {
            field.setAccessible(isAccessible);
        }//end finally
    }//end synchronized
}//end setValue(Object, Object)





public abstract boolean isNothing(Object obj) throws IllegalAccessException;


/**
* Set the value of this field on obj by applying the conversion routine
* indicated for the prior getField() method. Does not need to deal with
* accessibility.
*@param  obj  Obj to set field value on.
*@param  val  Value to set. The value MUST be an instance of an java.lang type
*             that can be cast to the type of the field.
*/
protected abstract void primSetValue(Object obj, Object val) throws IllegalAccessException;





/**
* Determines if the field given is valid for this descriptor type.
*/
protected abstract boolean isFieldValid(Field field);




///////////////////////////////////////////////////////////////////
// Members
///////////////////////////////////////////////////////////////////
private Field field = null;
private String name = null;
private Class type = null;
private boolean primitive = false;
private boolean array = false;
private boolean accessible = false;


///////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////
public FieldDescriptor(Field field)
{
    //validate field.
    if(!isFieldValid(field))
    {
        throw new RuntimeException(strings[1] + field + strings[0]);
    }//end if

    this.field = field;
    this.name = field.getName();
    this.type = field.getType();
    this.primitive = this.type.isPrimitive();
    this.array = this.type.isArray();
    this.accessible = field.isAccessible();
}//end constructor(Field)






private static String[] strings = new String[]
{
    decode(toChars("")),
    decode(toChars(""))
};

private static char[] toChars(String s)
{
    char[] chars = s.toCharArray();

    if(chars.length == 1)
    {
        chars[0] = (char)(chars[0] ^ (char)45);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 45;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 21;
                    break;
            case 1: b = 28;
                    break;
            case 2: b = 116;
                    break;
            case 3: b = 16;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    return (new String(enc)).intern();
}//end decode(char[])








}//end class
