/*
 * Maps each of nineteen JDBC types to a type pattern string and answers lookups by type. The
 * constructor fills the table through setDataType, and getDataType reads it back. The patterns
 * come from a static string table that is built once, when the class is initialised, by running
 * each literal through prepareChars and then decodeString. Subclasses call setDataType to replace
 * single entries after this constructor has run.
 */
package com.elronor.jdbc.dbmaint.meta;

import java.util.Hashtable;

public class DefaultDataTypeMap implements DataTypeMap {


    /**
     * Creates a new instance of DefaultDataTypeMap
     */
    public DefaultDataTypeMap() {
        
        // The table is read in a shuffled index order, so each type's index here must be kept in
        // step with the table below. Every index from 0 to 18 is used exactly once.
        setDataType( JdbcType.BIT, encodedStrings[14] );
        setDataType( JdbcType.TINYINT, encodedStrings[18] );
        setDataType( JdbcType.SMALLINT, encodedStrings[17] );
        setDataType( JdbcType.INTEGER, encodedStrings[13] );
        setDataType( JdbcType.FLOAT, encodedStrings[8] );
        setDataType( JdbcType.REAL, encodedStrings[2] );
        setDataType( JdbcType.DOUBLE, encodedStrings[7] );
        setDataType( JdbcType.CHAR, encodedStrings[6] );
        setDataType( JdbcType.VARCHAR, encodedStrings[1] );
        setDataType( JdbcType.NUMERIC, encodedStrings[11] );
        setDataType( JdbcType.DECIMAL, encodedStrings[4] );
        setDataType( JdbcType.DATE, encodedStrings[15] );
        setDataType( JdbcType.TIME, encodedStrings[12] );
        setDataType( JdbcType.TIMESTAMP, encodedStrings[10] );
        setDataType( JdbcType.BIGINT, encodedStrings[16] );
        setDataType( JdbcType.CLOB, encodedStrings[5] );
        setDataType( JdbcType.BLOB, encodedStrings[9] );
        setDataType( JdbcType.BINARY, encodedStrings[3] );
        setDataType( JdbcType.VARBINARY, encodedStrings[0] );
    }

    /**
     * Returns null for any type that has not been registered. Lookup depends on JdbcType's equals
     * and hashCode.
     */
    public DataType getDataType( JdbcType type ) {
        return (DataType)dataTypes.get( type );
    }

    /**
     * Each call wraps the pattern in a new DataType and replaces any earlier entry for the same
     * type, so the last call for a type wins.
     */
    protected void setDataType( JdbcType type, String dataPattern ) {
        dataTypes.put( type, new DataType( type, dataPattern ) );
    }

    /**
     * Filled by the constructor body; field initialisers run before it, so the table already
     * exists when the first setDataType runs.
     */
    private Hashtable dataTypes = new Hashtable();

    /**
     * Only a one-character input is changed, by XOR with 7. Longer or empty inputs are returned as
     * they are.
     */
    private static char[] prepareChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-entry key that repeats, so position 6 uses key
     * entry 6 % 5 = 1. The result is interned, so equal results share one String instance.
     */
    private static String decodeString(char[] chars) {
        final char encodeChars[] = {
            (char)44, (char)49, (char)12, (char)32, (char)7
        };
        int charsSize = chars.length;
        for (int i = 0, k = 0; charsSize > i; ++i, k = i % 5)
            chars[i] ^= encodeChars[k];
        String string = new String(chars);
        return string.intern();
    }

    /**
     * Nineteen entries, indexes 0 to 18, built in order when the class is initialised and before
     * any constructor can read them.
     */
    private static String[] encodedStrings = {
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars("")), 
        decodeString(prepareChars(""))
    };
}
