package com.elronor.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * ClassDescriptor provides a wrapper to the meta information for a given class,
 * the fields held in the given class and super classes, and the means to get &
 * set their values and the means to create instances of the class including
 * cases where a visible constructor does not exist.
 */
public class ClassDescriptor
{

/**
 * Static method(s) to get the descriptor appropriate for the given object.
 */
public static ClassDescriptor getClassDescriptor(Object obj)
{
    return getClassDescriptor(obj.getClass());
}//end getClassDescriptor(Object)


public static ClassDescriptor getClassDescriptor(Class clazz)
{
    synchronized(cache)
    {
        //See if we have a existing descriptor.
        String className = clazz.getName();
        ClassDescriptor desc = (ClassDescriptor)cache.get(className);
        if(desc == null)
        {
            desc = new ClassDescriptor(clazz);
            cache.put(className, desc);
        }//end if need to create descriptor.

        return desc;
    }//end synchronized cache
}//end getClassDescriptor(Class)





///////////////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////////////

private ClassDescriptor(Class clazz)
{
    this.clazz = clazz;
    fieldDescriptors = new TreeMap();
}//end constructor(Class)


private static Hashtable cache = new Hashtable();





///////////////////////////////////////////////////////////////////////
// JavaBean properties.
///////////////////////////////////////////////////////////////////////


public Class getClazz()
{
    return this.clazz;
}//end getClazz()


public String getName()
{
    return this.clazz.getName();
}//end getName()


public String getShortName()
{
    String name = getName();

    //Get the index of the last period.
    int index = name.lastIndexOf('.');

    //If there is no period, return the whole thing.
    if(index < 0)
    {
        return name;
    }//end if simple class type.
    else
    {
        index++; //Offset for start.
        return name.substring(index);
    }//end else.
}//end getShortName()




/**
 * Return a collection of all the field descriptors for this class.
 */
public Collection getFieldDescriptors()
{
    loadFields();
    return Collections.unmodifiableCollection(fieldDescriptors.values());
}//end getFieldDescriptors()



/**
 * Return the field descriptor for the given field name. If the field named
 * cannot be found, null is returned.
 */
public FieldDescriptor getFieldDescriptor(String name)
{
    loadFields();
    return (FieldDescriptor)fieldDescriptors.get(name);
}//end getFieldDescriptor(String)







///////////////////////////////////////////////////////////////////////
// Generic bean methods.
///////////////////////////////////////////////////////////////////////

/**
 * Creates a new instance of the class associated with this descriptor
 * not using any special parameters.
 * @return Object  A new instance of an object of the type.
 */
public Object newInstance()
    throws InvocationTargetException,
           IllegalAccessException,
           InstantiationException,
           NoSuchMethodException
{
    return newInstance(null, null);
}//end newInstance()



/**
 * Creates a new instance of the class associated with this descriptor.
 * This handles the case where a no argument constructor might not be public
 * or might not exist at all. It does this by searching for a declared
 * constructor.
 *
 * @param paramTypes  An array indicating the parameters of the constructor.
 * @param params  An array of the parameters to pass to the constructor.
 * @return Object  A new instance of an object of the type.
 */
public Object newInstance(Class[] paramTypes, Object[] params)
    throws InvocationTargetException,
           IllegalAccessException,
           InstantiationException,
           NoSuchMethodException
{
    synchronized(clazz)
    {
        Constructor ctor = null;
        boolean isAccess = false;

        try
        {
            //Get constructor with the right access level.
            ctor = clazz.getDeclaredConstructor(paramTypes);

            //Determine accessor.
            isAccess = ctor.isAccessible();

            //Force access.
            ctor.setAccessible(true);

            //Instance.
            return ctor.newInstance(params);
        }//make sure we reset the accessor as we found it.
        finally
        {
            //If we have a ctor, make sure we reset to access as found.
            if(ctor != null)
            {
                ctor.setAccessible(isAccess);
            }//end if we messed with accessor.
        }//end finally
    }//end synchronized
}//end newInstance(Class[], Object[])




///////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////

private void loadFields()
{
    synchronized(fieldDescriptors)
    {
        //Is fields already loaded?
        if(!fieldDescriptors.isEmpty())
        {
            return;
        }//end if loaded.

        //Start loading all fields up the hierarchy.
        collectFields(clazz);
    }//end synchronized fields.
}//end loadFields()



private void collectFields(Class clazz)
{
    synchronized(clazz)
    {
        //Collect fields for this class.
        Field[] fields = clazz.getDeclaredFields();
        for(int i=0; i < fields.length; i++)
        {
            //Skip fields whose names start with one of the excluded prefixes.
            Field field = fields[i];
            String fieldName = field.getName();
            if(fieldName.startsWith(strings[1]) ||
                fieldName.startsWith(strings[0]))
            {
                continue;
            }//end if excluded.

            FieldDescriptor fieldDescriptor =
                FieldDescriptorFactory.getFieldDescriptor(field);

            fieldDescriptors.put(fieldName, fieldDescriptor);
        }//end for fields

        //Collect fields up the super class hierarchy.
        Class superClass = clazz.getSuperclass();
        if(superClass != null)
        {
            collectFields(superClass);
        }//end if null.
    }//end synchronized clazz
}//end collectFields(Class)





///////////////////////////////////////////////////////////////////////
// Members
///////////////////////////////////////////////////////////////////////
private Class clazz = null;
private TreeMap fieldDescriptors = null;






//////////////////////////////////////////////////////////////////
// String Encoding Utilities
//////////////////////////////////////////////////////////////////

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
        chars[0] = (char)(chars[0] ^ (char)52);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 52;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 21;
                    break;
            case 1: b = 87;
                    break;
            case 2: b = 5;
                    break;
            case 3: b = 41;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    return (new String(enc)).intern();
}//end decode(char[])





}//end ClassDescriptor
