package com.elronor.util.reflect;

import java.lang.reflect.Field;

public class DoubleFieldDescriptor extends FieldDescriptor
{

//////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////

/**
* Set the value of this field on obj by applying the conversion routine
* indicated for the prior getField() method.
*@param  obj  Obj to set field value on.
*@param  val  Value to set. The value MUST be an instance of an java.lang type
*             that can be cast to the type of the field.
*/
protected void primSetValue(Object obj, Object val) throws IllegalAccessException
{
    //allow for above use.
    if(val instanceof String)
    {
        val = new Double((String)val);
    }//end if we can be smart about this.

    if(val instanceof Number)
    {
        super.getField().setDouble(obj, ((Number)val).doubleValue());
        return;
    }//end if num object.

    throw new IllegalArgumentException(message);
}//end primSetValue





//////////////////////////////////////////////////////////////////
// Public Utilities.
//////////////////////////////////////////////////////////////////
public boolean isNothing(Object obj) throws IllegalAccessException
{
    double num = ((Double)super.getValue(obj)).doubleValue();
    return (num == 0d);
}//end isNothing(Object)





//////////////////////////////////////////////////////////////////
// Implementation
//////////////////////////////////////////////////////////////////
protected boolean isFieldValid(Field field)
{
    return field.getType() == double.class;
}//end isFieldValid(Field)





//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public DoubleFieldDescriptor(Field field)
{
    super(field);
}//end constructor(Field)


private static String message = decode(toChars(""));





//////////////////////////////////////////////////////////////////
// String encoding utilities.
//////////////////////////////////////////////////////////////////
private static char[] toChars(String s)
{
    char[] chars = s.toCharArray();

    if(chars.length == 1)
    {
        chars[0] = (char)(chars[0] ^ (char)107);
    }//end if

    return chars;
}//end toChars(String)

private static String decode(char[] enc)
{
    for(int i=0, encLen=enc.length; i < encLen; i++)
    {
        char curr = enc[i];

        int b = 107;

        int mod = (i % 5);

        switch(mod)
        {
            case 0: b = 106;
                    break;
            case 1: b = 124;
                    break;
            case 2: b = 79;
                    break;
            case 3: b = 28;
                    break;
        }//end switch

        char result = (char)(curr ^ (char)b);
        enc[i] = result;
    }//end for encLen

    return (new String(enc)).intern();
}//end decode(char[])





}//end class DoubleFieldDescriptor
