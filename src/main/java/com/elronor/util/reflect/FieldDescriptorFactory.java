package com.elronor.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * FieldDescriptorFactory constructs the various field descriptors, matching the
 * descriptor to the Field type with the descriptor type.
 */
public class FieldDescriptorFactory
{

public static FieldDescriptor getFieldDescriptor(Field field)
{
    //Get type.
    Class type = field.getType();
    Class indicatedDescriptorClass = null;

    //If primitive, must match the primitive descriptor.
    if(type.isPrimitive())
    {
        indicatedDescriptorClass = (Class)descriptorClasses.get(type);
    }//end if primitive.
    else
    {
        //Not a primitive.
        indicatedDescriptorClass = ObjectFieldDescriptor.class;
    }//end else not primitive.


    //Construct.
    Class[] argTypes = new Class[] { Field.class };
    Object[] args = new Object[] { field };
    try
    {
        Constructor ctor = indicatedDescriptorClass.getConstructor(argTypes);

        return (FieldDescriptor)ctor.newInstance(args);
    }//end try construct
    catch(Exception e)
    {
        //Just return null.
        log.error(e);
    }//end try

    return null;
}//end getFieldDescriptor(Field)



private static Logger log = Logger.getLogger(FieldDescriptorFactory.class);


private static Hashtable descriptorClasses = new Hashtable();
static
{
    descriptorClasses.put(boolean.class, BooleanFieldDescriptor.class);
    descriptorClasses.put(byte.class, ByteFieldDescriptor.class);
    descriptorClasses.put(char.class, CharFieldDescriptor.class);
    descriptorClasses.put(double.class, DoubleFieldDescriptor.class);
    descriptorClasses.put(float.class, FloatFieldDescriptor.class);
    descriptorClasses.put(int.class, IntFieldDescriptor.class);
    descriptorClasses.put(long.class, LongFieldDescriptor.class);
    descriptorClasses.put(short.class, ShortFieldDescriptor.class);
}//end static











}//end FieldDescriptorFactory
