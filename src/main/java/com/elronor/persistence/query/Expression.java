package com.elronor.persistence.query;

import java.io.Serializable;

/**
 * A tuple of an attribute/operand/value denoting an expression within the {@link Filter}. Also supports an allow
 * wildcards flag that is used for string comparison operations.
 */
public class Expression implements Serializable
{
    private String attribute;
    private FilterConstant operand;
    private Object value;
    private boolean allowWildcards;
    
    static final long serialVersionUID = -1765296922642877548L;
    private static String suffix = decodeChars(toKeyedChars(""));
    
    /**
     * Constructor
     * @param attribute The name of the attribute on the object.
     * @param operand The constant operand from {@link FilterConstant}. 
     * @param value Java object representing the associated value.
     */
    public Expression(String attribute, FilterConstant operand, Object value)
    {
        this.attribute = attribute;
        this.operand   = operand;
        this.value     = value;
    }

    /**
     * Constructor.
     * @param attribute The name of the attribute on the object.
     * @param operand The constant operand from {@link FilterConstant}. 
     * @param value Java object representing the associated value.
     * @param allowWildcards Whether this expression will allow wildcards to be used for String
     * value comparison. 
     */
    public Expression(String attribute, FilterConstant operand, Object value, boolean allowWildcards)
    {
        this(attribute, operand, value);
        this.allowWildcards = allowWildcards;
    }

    
    /**
     * Return the attribute for this expression
     * @return Returns the attribute.
     */
    public String getAttribute()
    {
        return attribute;
    }
  

    /**
     * @return  Returns the constant operand from {@link FilterConstant}.
     */
    public FilterConstant getOperand()
    {
        return operand;
    }


    /**
     * @return  Returns the value.
     */
    public Object getValue()
    {
        return value;
    }


    /**
     * @return Returns the allowWildcards.
     */
    public boolean allowWildcards()
    {
        return allowWildcards;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(attribute);
        buffer.append(" ");
        buffer.append(operand.getValue());
        buffer.append(suffix);
        
        return buffer.toString();
    }
    
    
    /**
     * Expressions are equal if all of the attribute, operand and value properties are equal. Note that the 
     * <code>allowWildcards</code> property is not considered.
     * 
     * @return True if the input parameter is logically equivalent to this object.
     */
    @Override
    public boolean equals(Object obj)
    {
        //Check for reference equality
        if (this == obj)
        {
            return true;
        }
        
        // Check for type equality
        if (!(obj instanceof Expression))
        {
            return false;
        }
        
        // Cast to an Expression and compare the attributes
        Expression that = (Expression)obj;
        if (!this.attribute.equals(that.attribute))
        {
            return false;
        }
        
        // Compare the operands
        if (!this.operand.equals(that.operand))
        {
            return false;
        }
        
        // Compare the values
        if (this.value != null && !this.value.equals(that.value))
        {
            return false;
        }
        
        if (this.value == null && that.value != null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Override hashCode to use the same values as equals. Note that the 
     * <code>allowWildcards</code> property is not considered when calculating a hash.
     * 
     * @return A hash representing this object.
     */
    @Override
    public int hashCode()
    {
        // Create a new hash variable.
        int hash;
        
        // Create the hash from the attribute and the operand
        hash      = this.attribute.hashCode();
        hash      = 29*hash + this.operand.hashCode();
        
        // Only add the value's hash if the value is non-null
        if (this.value != null)
        {
            hash = 29*hash + this.value.hashCode();
        }
        
        return hash;
    }
    
    private static char[] toKeyedChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 6;
        return chars;
    }

    private static String decodeChars(char achar[])
    {
        for(int i = 0; i < achar.length; i++)
        {
            char c = achar[i];
            int j = i % 5;
            char c1 = '\006';
            switch(j)
            {
            case 3: // '\003'
               c1 = 'a';
               break;

            case 2: // '\002'
               c1 = '"';
               break;

            case 1: // '\001'
               c1 = 'h';
               break;

            case 0: // '\0'
               c1 = '.';
               break;
            }
            achar[i] = (char)(c ^ c1);
        }

        return (new String(achar)).intern();
    }

}
