package com.elronor.util.reflect;

import java.lang.reflect.Field;

/**
 * <code>FieldDescriptor</code> implementation for fields of type
 * <code>long</code>.
 *
 * @see Field
 * @see FieldDescriptor
 */
public class LongFieldDescriptor
   extends FieldDescriptor
{


   /**
    * Creates a <code>LongFieldDescriptor</code> for the given
    * <code>Field</code>.
    *
    * @param field the field this <code>FieldDescriptor</code> operates on
    *
    * @throws IllegalArgumentException thrown if <code>field</code> is not
    *    of a type that can be handled by this <code>FieldDescriptor</code>
    *    implementation
    */
   public LongFieldDescriptor(Field field)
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
    * @throws IllegalArgumentException thrown if the value argument is not
    *    a <code>Number</code> or <code>String</code> object
    */
   @Override
   protected void primSetValue(Object target, Object value) throws IllegalAccessException
   {
      if (value instanceof String)
      {
         value = new Long((String)value);
      }
      if (value instanceof Number)
      {
         getField().setLong(target, ((Number)value).longValue());
      }
      else
      {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   /**
    * Returns <code>true</code> if <code>field</code> is of primitive type
    * <code>long</code>.
    *
    * @return <code>true</code> if <code>field</code> is of primitive type
    *    <code>long</code>, otherwise <code>false</code>
    */
   @Override
   protected boolean isFieldValid(Field field)
   {
      return field.getType() == Long.TYPE;
   }

   /**
    * Returns <code>true</code> if the field contained in the specified
    * <code>target</code> object has the value <code>{@link Long#valueOf(0)}</code>.
    *
    * @param target the object to check
    *
    * @return <code>true</code> if the field contained in the specified
    *    <code>target</code> object has the value <code>{@link Long#valueOf(0)}</code>,
    *    otherwise <code>false</code>
    *
    * @throws IllegalAccessException thrown if the field is inaccessible
    */
   @Override
   public boolean isNothing(Object target) throws IllegalAccessException
   {
      return ((Long)getValue(target)).longValue() == 0l;
   }

   private static char[] toChars(String str)
   {
      char[] buff = str.toCharArray();
      if (buff.length == 1)
         buff[0] ^= 97;
      return buff;
   }

   private static String decode(char[] buff)
   {
      for (int i = 0, length = buff.length; i < length; i++)
      {
         char c = buff[i];
         switch (i % 5)
         {
            case 0:
               c ^= 92;
               break;
            case 1:
               c ^= 39;
               break;
            case 2:
               c ^= '<';
               break;
            case 3:
               c ^= '*';
               break;
            default:
               c ^= 97;
               break;
         }
         buff[i] = c;
      }
      return new String(buff).intern();
   }

   /**
    * Exception message constant.
    */
   private static String errorMessage = decode(toChars(""));

}
