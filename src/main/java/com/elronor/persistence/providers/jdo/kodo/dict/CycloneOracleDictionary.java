package com.elronor.persistence.providers.jdo.kodo.dict;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kodo.jdbc.schema.Column;
import kodo.jdbc.sql.OracleDictionary;

/**
 * Oracle dictionary that stores empty strings as a marker value.
 */
public class CycloneOracleDictionary extends OracleDictionary
{
    private static final String emptyMarker = decodeChars(toKeyedChars(""));
    
    /**
     * Maps the stored marker value back to the empty string.
     */
    @Override
    public String getString(ResultSet rs, int column)
        throws SQLException
    {
        String value = super.getString(rs, column);
        if (emptyMarker.equals(value))
        {
            value = "";
        }
        
        return value;
    }
    
    /**
     * Replaces an empty string with the marker value before it is stored.
     */
    @Override
    public void setString(PreparedStatement stmnt, int column, String value,
        Column cl)
        throws SQLException
    {
        if (isEmptyString(value))
        {
            value = emptyMarker;
        }
        
        super.setString(stmnt, column, value, cl);
    }
    
    
    /**
     * Return whether the given string value represents the empty string.
     */
    private boolean isEmptyString(String value)
    {
        return (value != null && value.length() == 0);
    }
    
    private static char[] toKeyedChars(String s)
    {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 3;
      return chars;
    }

    private static String decodeChars(char[] chars)
    {
      for(int i = 0; chars.length > i; i++)
      {
         char c = chars[i];
         switch(i % 5)
         {
         case 0: // '\0'
            c ^= '&';
            break;

         case 1: // '\001'
            c ^= '\006';
            break;

         case 2: // '\002'
            c ^= 'M';
            break;

         case 3: // '\003'
            c ^= '+';
            break;

         default:
            c ^= '\003';
            break;
         }
         chars[i] = c;
      }

      return (new String(chars)).intern();
    }   

}
