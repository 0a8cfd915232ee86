/*
 * Wraps a JDBC CallableStatement so that stored-procedure calls go through the same checked
 * wrapper as prepared statements. Out-parameter registration, the positional and named getters and
 * the named setters forward their arguments unchanged to the wrapped driver statement. When the
 * driver throws SQLException, the method throws whatever the inherited handleException returns for
 * it instead. getBigDecimal with a scale never reaches the driver. The methods from
 * getCharacterStream onward have no try block, so their exceptions reach the caller untouched.
 * Callers register out parameters, execute through inherited methods, then read results with the
 * getters here.
 */
package com.elronor.jdbc.check;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * Positional setters and the execute methods are not declared here, so they are inherited. The
 * methods below cover what CallableStatement adds on top of PreparedStatement.
 */
public class CheckedCallableStatement extends CheckedPreparedStatement implements CallableStatement
{

    /**
     * The same driver object the constructor passes to the superclass, kept with its
     * CallableStatement type so the out-parameter and named-parameter calls can be made on it
     * without a cast.
     */
    private CallableStatement callableStatement;
    /**
     * Computed once at class load by running encodeChars and then decodeString on the result. It
     * becomes the text of the SQLException built by getBigDecimal(int, int), so changing either
     * helper changes that message.
     */
    private static String unsupportedMessage = CheckedCallableStatement.decodeString(CheckedCallableStatement.encodeChars(""));

    /**
     * Hands the driver statement to the superclass and also keeps it here, so both layers act on
     * one driver object.
     */
    public CheckedCallableStatement(CheckedJdbcObject jdbcObject, CallableStatement callableStatement)
    {
        super(jdbcObject, callableStatement, "");
        this.callableStatement = callableStatement;
    }

    /**
     * JDBC requires each OUT or INOUT parameter to be registered with a java.sql.Types code before
     * the statement executes, or the getters below have nothing to read. index counts from 1 in
     * the order of the call's parameter markers.
     */
    public void registerOutParameter(int index, int sqlType)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(index, sqlType);
        }
        catch(SQLException sqlexception)
        {
            // The original SQLException goes to the inherited handleException, and the exception
            // it returns is what the caller sees. Every try block in this class ends the same way.
            throw handleException(sqlexception);
        }
    }

    /**
     * scale is the number of digits right of the decimal point, which JDBC applies to NUMERIC and
     * DECIMAL out parameters.
     */
    public void registerOutParameter(int index, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(index, sqlType, scale);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Reports on the out parameter read most recently, so it must be called right after the getter
     * it checks. Primitive getters return 0 or false for SQL NULL: if parameter 2 comes back NULL,
     * getInt(2) gives 0 and wasNull() then gives true.
     */
    public boolean wasNull()
        throws SQLException
    {
        try
        {
            return callableStatement.wasNull();
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * SQL NULL comes back as null, and index must name a registered out parameter.
     */
    public String getString(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getString(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * SQL NULL reads as false, which only wasNull can tell apart from a stored false.
     */
    public boolean getBoolean(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getBoolean(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The driver converts the registered SQL value to a byte, and SQL NULL reads as 0.
     */
    public byte getByte(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getByte(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * SQL NULL reads as 0, as for each primitive getter here.
     */
    public short getShort(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getShort(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Failures such as reading an unregistered index go through handleException like the other
     * getters.
     */
    public int getInt(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getInt(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Same NULL-as-0 rule, so check wasNull afterwards when 0 is a possible real value.
     */
    public long getLong(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getLong(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public float getFloat(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getFloat(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * SQL NULL reads as 0.0, and any conversion from the registered SQL type is done by the
     * driver.
     */
    public double getDouble(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getDouble(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Ignores both arguments and never calls the driver. Each call builds a new SQLException
     * carrying unsupportedMessage and throws what handleException returns for it. The one-argument
     * getBigDecimal below does reach the driver.
     */
    public BigDecimal getBigDecimal(int index, int scale)
        throws SQLException
    {
        throw handleException(new SQLException(unsupportedMessage));
    }

    /**
     * Returns the raw bytes of a BINARY or VARBINARY parameter, or null for SQL NULL.
     */
    public byte[] getBytes(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getBytes(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Without a Calendar the driver builds the Date in the JVM's default time zone; the Calendar
     * overload further down lets the caller choose the zone.
     */
    public Date getDate(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getDate(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Time getTime(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getTime(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Returns null for SQL NULL, like the other object-returning getters.
     */
    public Timestamp getTimestamp(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getTimestamp(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The Java type of the result follows the SQL type registered for the parameter, so callers
     * usually cast it; SQL NULL gives null.
     */
    public Object getObject(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getObject(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Keeps the full precision and scale reported by the driver, and is the decimal getter here
     * that actually reaches it.
     */
    public BigDecimal getBigDecimal(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getBigDecimal(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The raw Map is passed straight through; JDBC uses it to map SQL user-defined type names to
     * the Java classes that build the returned object.
     */
    public Object getObject(int index, Map map)
        throws SQLException
    {
        try
        {
            return callableStatement.getObject(index, map);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Ref getRef(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getRef(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The Blob is the driver's own object, returned without a wrapper. Under JDBC it stays valid
     * for the duration of the transaction that created it.
     */
    public Blob getBlob(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getBlob(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Clob getClob(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getClob(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Returns the driver's Array object for an SQL ARRAY parameter, unwrapped.
     */
    public Array getArray(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getArray(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The Calendar supplies the time zone used to build the date when the database stores none.
     * The getTime and getTimestamp overloads taking a Calendar follow the same rule.
     */
    public Date getDate(int index, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getDate(index, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Time getTime(int index, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getTime(index, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Timestamp getTimestamp(int index, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getTimestamp(index, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The third argument is forwarded as the SQL type name, which JDBC needs for user-defined and
     * REF out parameters in addition to the Types code.
     */
    public void registerOutParameter(int index, int sqlType, String typeClassName)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(index, sqlType, typeClassName);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The String is forwarded as the procedure parameter's name, so the driver matches it by name
     * rather than by position. The other arguments mean the same as in the positional forms.
     */
    public void registerOutParameter(String parameterClassName, int sqlType)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(parameterClassName, sqlType);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void registerOutParameter(String parameterClassName, int sqlType, int scale)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(parameterClassName, sqlType, scale);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void registerOutParameter(String parameterClassName, int sqlType, String typeClassName)
        throws SQLException
    {
        try
        {
            callableStatement.registerOutParameter(parameterClassName, sqlType, typeClassName);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Converts a DATALINK parameter into a java.net.URL.
     */
    public URL getURL(int index)
        throws SQLException
    {
        try
        {
            return callableStatement.getURL(index);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Named setters start here; each assigns an IN parameter by its declared name on the
     * procedure, while the positional setters are inherited.
     */
    public void setURL(String name, URL val)
        throws SQLException
    {
        try
        {
            callableStatement.setURL(name, val);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * A Java null carries no SQL type, so dataType supplies the java.sql.Types code the driver
     * sends with the NULL.
     */
    public void setNull(String name, int dataType)
        throws SQLException
    {
        try
        {
            callableStatement.setNull(name, dataType);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Primitive setters cannot express NULL; setNull is the way to send one.
     */
    public void setBoolean(String name, boolean v)
        throws SQLException
    {
        try
        {
            callableStatement.setBoolean(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setByte(String name, byte v)
        throws SQLException
    {
        try
        {
            callableStatement.setByte(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setShort(String name, short v)
        throws SQLException
    {
        try
        {
            callableStatement.setShort(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setInt(String name, int v)
        throws SQLException
    {
        try
        {
            callableStatement.setInt(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setLong(String name, long v)
        throws SQLException
    {
        try
        {
            callableStatement.setLong(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setFloat(String name, float v)
        throws SQLException
    {
        try
        {
            callableStatement.setFloat(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setDouble(String name, double v)
        throws SQLException
    {
        try
        {
            callableStatement.setDouble(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The driver sends the value as an SQL NUMERIC.
     */
    public void setBigDecimal(String name, BigDecimal v)
        throws SQLException
    {
        try
        {
            callableStatement.setBigDecimal(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The driver sends it as VARCHAR or LONGVARCHAR depending on the string's length relative to
     * the driver's VARCHAR limit.
     */
    public void setString(String name, String v)
        throws SQLException
    {
        try
        {
            callableStatement.setString(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Sent as VARBINARY or LONGVARBINARY depending on the array's length.
     */
    public void setBytes(String name, byte v[])
        throws SQLException
    {
        try
        {
            callableStatement.setBytes(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Without a Calendar the driver converts the date using the JVM default time zone.
     */
    public void setDate(String name, Date v)
        throws SQLException
    {
        try
        {
            callableStatement.setDate(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setTime(String name, Time v)
        throws SQLException
    {
        try
        {
            callableStatement.setTime(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setTimestamp(String name, Timestamp v)
        throws SQLException
    {
        try
        {
            callableStatement.setTimestamp(name, v);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * length counts bytes taken from the stream. This int-length form goes through
     * handleException, unlike the long-length overload near the end.
     */
    public void setAsciiStream(String name, InputStream x, int length)
        throws SQLException
    {
        try
        {
            callableStatement.setAsciiStream(name, x, length);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setBinaryStream(String name, InputStream x, int length)
        throws SQLException
    {
        try
        {
            callableStatement.setBinaryStream(name, x, length);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * scale is the digit count after the decimal point for DECIMAL and NUMERIC targets and is
     * ignored for other target types.
     */
    public void setObject(String name, Object o, int targetSqlType, int scale)
        throws SQLException
    {
        try
        {
            callableStatement.setObject(name, o, targetSqlType, scale);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The driver converts o to targetSqlType, a java.sql.Types code, before sending it.
     */
    public void setObject(String name, Object o, int targetSqlType)
        throws SQLException
    {
        try
        {
            callableStatement.setObject(name, o, targetSqlType);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The SQL type is inferred from o's Java class using the standard JDBC mapping.
     */
    public void setObject(String name, Object o)
        throws SQLException
    {
        try
        {
            callableStatement.setObject(name, o);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * length counts characters read from the Reader, not bytes.
     */
    public void setCharacterStream(String name, Reader x, int length)
        throws SQLException
    {
        try
        {
            callableStatement.setCharacterStream(name, x, length);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The Calendar's time zone is used to build the SQL DATE; the Time and Timestamp overloads
     * below follow the same rule.
     */
    public void setDate(String name, Date x, Calendar cal)
        throws SQLException
    {
        try
        {
            callableStatement.setDate(name, x, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setTime(String name, Time x, Calendar cal)
        throws SQLException
    {
        try
        {
            callableStatement.setTime(name, x, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public void setTimestamp(String name, Timestamp x, Calendar cal)
        throws SQLException
    {
        try
        {
            callableStatement.setTimestamp(name, x, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * dataTypeName is the SQL type name JDBC requires for NULLs of user-defined or REF type.
     */
    public void setNull(String name, int dataType, String dataTypeName)
        throws SQLException
    {
        try
        {
            callableStatement.setNull(name, dataType, dataTypeName);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Named getters look the out parameter up by its declared name instead of position. They
     * return the same values and route failures through handleException, just like the positional
     * forms above.
     */
    public String getString(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getString(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public boolean getBoolean(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getBoolean(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public byte getByte(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getByte(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public short getShort(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getShort(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Example: an out parameter named total that returns NULL gives getInt with total equal to 0,
     * after which wasNull() is true.
     */
    public int getInt(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getInt(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public long getLong(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getLong(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public float getFloat(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getFloat(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public double getDouble(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getDouble(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public byte[] getBytes(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getBytes(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Date getDate(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getDate(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Time getTime(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getTime(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Timestamp getTimestamp(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getTimestamp(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * The result type follows the registered SQL type of the named parameter.
     */
    public Object getObject(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getObject(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Reads a named decimal through the driver with full precision; the scale-taking getter exists
     * only in positional form.
     */
    public BigDecimal getBigDecimal(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getBigDecimal(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Same type-map pass-through as the positional overload.
     */
    public Object getObject(String name, Map map)
        throws SQLException
    {
        try
        {
            return callableStatement.getObject(name, map);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Ref getRef(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getRef(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Blob getBlob(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getBlob(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Clob getClob(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getClob(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Array getArray(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getArray(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Named counterpart of the Calendar getters, where the Calendar only supplies the time zone.
     */
    public Date getDate(String name, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getDate(name, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Time getTime(String name, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getTime(name, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    public Timestamp getTimestamp(String name, Calendar cal)
        throws SQLException
    {
        try
        {
            return callableStatement.getTimestamp(name, cal);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Named form of getURL, with the same DATALINK conversion.
     */
    public URL getURL(String name)
        throws SQLException
    {
        try
        {
            return callableStatement.getURL(name);
        }
        catch(SQLException sqlexception)
        {
            throw handleException(sqlexception);
        }
    }

    /**
     * Returns the characters of str in a new array. Only a one-character input is changed, by XOR
     * with 0x31; inputs of any other length come back unchanged. Its output is the input to
     * decodeString when unsupportedMessage is set up.
     */
    private static final char[] encodeChars(String str)
    {
        char chars[] = str.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x31);
        return chars;
    }

    /**
     * XORs each character in place with one of five key characters picked by index % 5,
     * overwriting the array it is given, then returns the interned String. For example, indexes 0,
     * 5 and 10 use the first key, index 7 (7 % 5 = 2) the third, and index 4 the fifth.
     */
    private static final String decodeString(char chars[])
    {
        int length = chars.length;
        for(int index = 0; length > index;)
        {
            // The chained conditionals test remainders 0 to 3 in turn, each <= being true only
            // when the remainder equals that value, so remainder 4 falls through to the last key.
            chars[index] = (char)(chars[index] ^ (index % 5 <= 0 ? 'W' : index % 5 <= 1 ? 'x' : index % 5 <= 2 ? '_' : index % 5 <= 3 ? '9' : '\061'));
            index++;
        }

        // intern returns the pooled String instance, so equal results share a single object.
        return (new String(chars)).intern();
    }

	/**
	 * No try block from here to the end: these methods forward straight to the driver, so an
	 * SQLException reaches the caller as the driver threw it, without passing through
	 * handleException.
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getCharacterStream(parameterName);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getCharacterStream(parameterIndex);
	}

	/**
	 * Returns the Reader for an NCHAR, NVARCHAR or LONGNVARCHAR parameter.
	 */
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getNCharacterStream(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getNCharacterStream(parameterIndex);
	}

	/**
	 * NClob counterpart of getClob, returned unwrapped.
	 */
	public NClob getNClob(String parameterName) throws SQLException {
		return callableStatement.getNClob(parameterName);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return callableStatement.getNClob(parameterIndex);
	}

	/**
	 * Reads national-character string parameters, where SQL NULL gives null.
	 */
	public String getNString(String parameterName) throws SQLException {
		return callableStatement.getNString(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException {
		return callableStatement.getNString(parameterIndex);
	}

	/**
	 * The driver converts the value to the requested class and throws SQLException if it cannot;
	 * that exception is not routed through handleException.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return callableStatement.getObject(parameterName, type);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return callableStatement.getObject(parameterIndex, type);
	}

	/**
	 * Returns the driver's RowId for a ROWID parameter.
	 */
	public RowId getRowId(String parameterName) throws SQLException {
		return callableStatement.getRowId(parameterName);
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		return callableStatement.getRowId(parameterIndex);
	}

	/**
	 * Returns the driver's SQLXML object for an XML parameter.
	 */
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return callableStatement.getSQLXML(parameterName);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return callableStatement.getSQLXML(parameterIndex);
	}

	/**
	 * The long length replaces the int of the overload above, and unlike that overload this form
	 * skips handleException.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		callableStatement.setAsciiStream(parameterName, x, length);
	}

	/**
	 * Without a length the driver reads the stream until end of file.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		callableStatement.setAsciiStream(parameterName, x);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		callableStatement.setBinaryStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		callableStatement.setBinaryStream(parameterName, x);
	}

	/**
	 * Tells the driver to send the data as a BLOB, whereas setBinaryStream may leave it to choose
	 * between LONGVARBINARY and BLOB.
	 */
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream, length);
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		callableStatement.setBlob(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader, length);
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader);
	}

	/**
	 * Likewise marks the Reader's data as a CLOB rather than letting the driver choose between
	 * LONGVARCHAR and CLOB.
	 */
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setClob(parameterName, reader, length);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setClob(parameterName, reader);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		callableStatement.setClob(parameterName, x);
	}

	/**
	 * The driver converts the characters to the database's national character set.
	 */
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, value, length);
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, value);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setNClob(parameterName, reader, length);
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setNClob(parameterName, reader);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		callableStatement.setNClob(parameterName, value);
	}

	/**
	 * Sent as NCHAR, NVARCHAR or LONGNVARCHAR depending on its length.
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		callableStatement.setNString(parameterName, value);
	}

	/**
	 * Assigns a driver RowId to the named parameter.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException {
		callableStatement.setRowId(parameterName, x);
	}

	/**
	 * The SQLXML object is passed to the driver as is, with no wrapping.
	 */
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		callableStatement.setSQLXML(parameterName, xmlObject);
	}
}
