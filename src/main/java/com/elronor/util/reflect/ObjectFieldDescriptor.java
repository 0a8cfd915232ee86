package com.elronor.util.reflect;

import java.lang.reflect.Field;

/**
 * <code>FieldDescriptor</code> implementation for fields of
 * <code>Object</code> type.
 *
 * @see Field
 * @see FieldDescriptor
 */
public class ObjectFieldDescriptor
   extends FieldDescriptor
{


   /**
    * Creates a <code>ObjectFieldDescriptor</code> for the given
    * <code>Field</code>.
    *
    * @param field the field this <code>FieldDescriptor</code> operates on
    *
    * @throws IllegalArgumentException thrown if <code>field</code> is not
    *    of a type that can be handled by this <code>FieldDescriptor</code>
    *    implementation
    */
   public ObjectFieldDescriptor(Field field)
   {
      super(field);
   }

   /**
    * Sets the specified field in the given object to the given value.
    *
    * @param target the object to reflect on
    * @param value the value to set the field to
    *
    * @throws IllegalAccessException thrown if the field is inaccessible
    * @throws IllegalArgumentException thrown if the field is not of object
    *    type
    */
   @Override
   protected void primSetValue(Object target, Object value) throws IllegalAccessException
   {
      getField().set(target, value);
   }

   /**
    * Returns <code>true</code> if <code>field</code> is not a primitive
    * type.
    *
    * @return <code>true</code> if <code>field</code> is not a primitive
    *     type, otherwise <code>false</code>
    */
   @Override
   protected boolean isFieldValid(Field field)
   {
      return !field.getType().isPrimitive();
   }

   /**
    * Returns <code>true</code> if the field contained in the specified
    * <code>target</code> object is <code>null</code>.
    *
    * @param target the object to check
    *
    * @return <code>true</code> if the field contained in the specified
    *    <code>target</code> object is <code>null</code>, otherwise
    *    <code>false</code>
    *
    * @throws IllegalAccessException thrown if the field is inaccessible
    * @throws IllegalArgumentException thrown if the field is not of object
    *    type
    */
   @Override
   public boolean isNothing(Object target) throws IllegalAccessException
   {
      return getValue(target) == null;
   }

}
