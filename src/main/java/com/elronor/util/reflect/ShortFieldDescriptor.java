package com.elronor.util.reflect;

import java.lang.reflect.Field;

/**
 * <code>FieldDescriptor</code> implementation for fields of type
 * <code>short</code>.
 *
 * @see Field
 * @see FieldDescriptor
 */
public class ShortFieldDescriptor
   extends FieldDescriptor
{


   /**
    * Creates a <code>ShortFieldDescriptor</code> for the given
    * <code>Field</code>.
    *
    * @param field the field this <code>FieldDescriptor</code> operates on
    *
    * @throws IllegalArgumentException thrown if <code>field</code> is not
    *    of a type that can be handled by this <code>FieldDescriptor</code>
    *    implementation
    */
   public ShortFieldDescriptor(Field field)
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
         value = new Short((String)value);
      }
      if (value instanceof Number)
      {
         getField().setShort(target, ((Number)value).shortValue());
      }
      else
      {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   /**
    * Returns <code>true</code> if <code>field</code> is of primitive type
    * <code>short</code>.
    *
    * @return <code>true</code> if <code>field</code> is of primitive type
    *    <code>short</code>, otherwise <code>false</code>
    */
   @Override
   protected boolean isFieldValid(Field field)
   {
      return field.getType() == Short.TYPE;
   }

   /**
    * Returns <code>true</code> if the field contained in the specified
    * <code>target</code> object has the value <code>{@link Short#valueOf(0)}</code>.
    *
    * @param target the object to check
    *
    * @return <code>true</code> if the field contained in the specified
    *    <code>target</code> object has the value <code>{@link Short#valueOf(0)}</code>,
    *    otherwise <code>false</code>
    *
    * @throws IllegalAccessException thrown if the field is inaccessible
    */
   @Override
   public boolean isNothing(Object target) throws IllegalAccessException
   {
      return ((Short)getValue(target)).shortValue() == 0;
   }

   private static char[] toChars(String str)
   {
      char[] buff = str.toCharArray();
      if (buff.length == 1)
         buff[0] ^= 69;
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
               c ^= 27;
               break;
            case 1:
               c ^= 23;
               break;
            case 2:
               c ^= 'n';
               break;
            case 3:
               c ^= 1;
               break;
            default:
               c ^= 69;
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
