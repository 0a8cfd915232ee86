/*
 * Wraps a driver PreparedStatement so that each call is forwarded to it, while SQLExceptions from
 * most calls pass through handleException, which the superclass hands on to the owning object.
 * When this class's logger has debug enabled, the value setters record each bound value by its
 * 1-based index, and the execute methods first substitute those values in order into the SQL text
 * and log the result. Result sets from executeQuery are wrapped and registered as children, so
 * closing the statement closes them too. The setters taking long lengths or no length, and the
 * NClob, NString, RowId and SQLXML setters, forward directly: they record nothing and route no
 * exceptions.
 */
package com.elronor.jdbc.check;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.log4j.Logger;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

public class CheckedPreparedStatement extends CheckedStatement implements PreparedStatement {

	/**
	 * Its debug level gates both parameter recording and SQL logging, so with debug off the
	 * wrapper adds no per-call work beyond one level check.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(encodeChars("")));

	/**
	 * The same driver object given to the superclass, kept here with its PreparedStatement type so
	 * the parameter and execute calls need no cast.
	 */
	private PreparedStatement preparedStatement;

	// the parameters sent into this statement (used only for debug logging)
	private ArrayList parameters = new ArrayList();

	// the SQL text of this statement
	private String sql;

	/**
	 * Texts used by logSql and setUnicodeStream: entry 0 stands in for a null parameter, entry 1
	 * is the regular expression whose first match each parameter replaces, entry 2 prefixes a
	 * substitution error, and entry 3 is the message for setUnicodeStream. Each is built once at
	 * class load through decodeString(encodeChars(...)).
	 */
	private static String[] strings = {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars(""))
	};
	                  
	/**
	 * The superclass constructor rejects a null owner, an owner that is not a Connection, or a
	 * null statement, with IllegalArgumentException. The sql text is kept only for logSql and is
	 * never sent to the driver.
	 */
	public CheckedPreparedStatement( CheckedJdbcObject owner, PreparedStatement statement, String sql ) {
	    super( owner, statement );
	    this.preparedStatement = statement;
	    this.sql = sql;
	}
	
	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#executeQuery()
	 */
	public ResultSet executeQuery() throws SQLException {
		try {
            // Logging comes before execution, so the substituted SQL is in the log even when the
            // driver then fails.
            logSql();
			// The driver result set is wrapped with this statement as its parent. addChild
			// registers the wrapper and returns it, and the returned value is cast back to
			// ResultSet. Registration lets close() on this statement close the wrapper as well.
			return (ResultSet) addChild(new CheckedResultSet(this, preparedStatement.executeQuery()));
		} catch ( SQLException e ) {
			// handleException returns the exception for this method to throw. It goes to the
			// owner, so the owner decides what the caller finally receives.
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#executeUpdate()
	 */
	public int executeUpdate() throws SQLException {
		try {
            logSql();
	        return preparedStatement.executeUpdate();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int)
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		try {
            // Recording happens before the driver call, so the log shows this value at this index
            // even if the driver then rejects it. A null entry is later printed as strings[0].
            recordParameter(parameterIndex, null);
	        preparedStatement.setNull(parameterIndex, sqlType);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBoolean(int, boolean)
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		try {
            // The two branches record different Byte objects for true and false, so the log shows
            // the flag as a Byte and not as true or false.
            if (x)
                recordParameter(parameterIndex, new Byte(""));
            else
                recordParameter(parameterIndex, new Byte(""));
	        preparedStatement.setBoolean(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setByte(int, byte)
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException {
		try {
            // The list holds Objects, so primitive values are boxed before they are recorded.
            recordParameter(parameterIndex, new Byte(x));
	        preparedStatement.setByte(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setShort(int, short)
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {
		try {
            recordParameter(parameterIndex, new Short(x));
	        preparedStatement.setShort(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setInt(int, int)
	 */
	public void setInt(int parameterIndex, int x) throws SQLException {
		try {
            recordParameter(parameterIndex, new Integer(x));
	        preparedStatement.setInt(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setLong(int, long)
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		try {
            recordParameter(parameterIndex, new Long(x));
	        preparedStatement.setLong(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setFloat(int, float)
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		try {
            recordParameter(parameterIndex, new Float(x));
	        preparedStatement.setFloat(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDouble(int, double)
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException {
		try {
            recordParameter(parameterIndex, new Double(x));
	        preparedStatement.setDouble(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setBigDecimal(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setString(int, java.lang.String)
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setString(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBytes(int, byte[])
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		try {
	        // Logging uses toString, and an array's toString gives its type and identity hash, so
	        // the logged SQL shows that and not the bytes.
	        recordParameter(parameterIndex, x);
	        preparedStatement.setBytes(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setDate(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setTime(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setTimestamp(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
	        // The stream setters record nothing, so this index keeps its previous recorded value
	        // or a filler entry when the SQL is logged.
	        preparedStatement.setAsciiStream(parameterIndex, x, length);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// The driver is never called: an SQLException carrying strings[3] goes through
		// handleException, and whatever that returns is thrown.
		throw handleException(new SQLException(strings[3]));
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
	        preparedStatement.setBinaryStream(parameterIndex, x, length);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#clearParameters()
	 */
	public void clearParameters() throws SQLException {
		try {
            // The recorded list is cleared together with the driver's bindings, so the next logged
            // statement cannot show values from an earlier binding.
            parameters.clear();
	        preparedStatement.clearParameters();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		try {
	        // x is recorded as given. targetSqlType and scale do not affect the logged text, only
	        // what the driver sends.
	        recordParameter(parameterIndex, x);
	        preparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setObject(parameterIndex, x, targetSqlType);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setObject(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#execute()
	 */
	public boolean execute() throws SQLException {
		try {
            logSql();
	        return preparedStatement.execute();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#addBatch()
	 */
	public void addBatch() throws SQLException {
		try {
	        // addBatch does not log. Recorded values are not cleared here, so the next row's
	        // setters overwrite them index by index.
	        preparedStatement.addBatch();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		try {
	        preparedStatement.setCharacterStream(parameterIndex, reader, length);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
	 */
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setRef(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setBlob(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
	 */
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setClob(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setArray(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getMetaData()
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
	        return preparedStatement.getMetaData();
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setDate(parameterIndex, x, cal);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setTime(parameterIndex, x, cal);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setTimestamp(parameterIndex, x, cal);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
	 */
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		try {
	        // Recorded like setNull(int, int), so the log shows strings[0] whatever typeName is.
	        recordParameter(paramIndex, null);
	        preparedStatement.setNull(paramIndex, sqlType, typeName);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException {
		try {
	        recordParameter(parameterIndex, x);
	        preparedStatement.setURL(parameterIndex, x);
		} catch ( SQLException e ) {
			throw handleException(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#getParameterMetaData()
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Only SQLException is routed to the owner. Every other Throwable, including an Error,
		// produces null, so callers must accept a null result.
		try {
            return preparedStatement.getParameterMetaData();
        } catch ( SQLException e ) {
            throw handleException(e);
        } catch (Throwable t) {
            // any other failure of the driver yields no metadata
            return null;
        }		
	} 

    /**
     * Stores value at list position parameterIndex - 1 and pads any gap first. Example: with an
     * empty list, setInt(3, 7) adds entries at 0, 1 and 2, then sets position 2 to 7, giving size
     * 3. A later setString(1, "a") needs no padding and replaces position 0. An index of 0 or less
     * fails in set with an unchecked IndexOutOfBoundsException, which the SQLException catch
     * blocks do not intercept.
     */
    private void recordParameter(int parameterIndex, Object value) {
        // With debug off the list stays empty. If debug is switched on later, logSql substitutes
        // only the values recorded after that point.
        if (!logger.isDebugEnabled())
            return;

        // fill in any unrecorded parameters
        if (parameterIndex > parameters.size()) {
            // The loop starts at the current size, so existing entries are kept. It adds a filler
            // for every missing position, including the target, and set then overwrites the
            // target.
            for (int x = parameters.size(); x < parameterIndex; x++) {
                parameters.add(x, "");
            }
        }

        parameters.set(parameterIndex - 1, value);
    }
    
    /**
     * Walks the recorded values in list order, so parameter 1 comes first, and each value replaces
     * the first remaining match of strings[1] in the running text. The nth match therefore
     * receives parameter n. Example: with two placeholders and recorded values 5 then x, the first
     * pass fills the first placeholder with 5 and the second fills the other with x. Values beyond
     * the number of matches leave the text unchanged.
     */
    private void logSql() throws SQLException {
        if (!logger.isDebugEnabled())
            return;

        ParameterMetaData meta = null;
        String debugSql = sql;
        int index = 0;
        Iterator i = parameters.iterator();
        while (i.hasNext()) {
            // A null entry, whether from setNull or from padding with null, is shown as
            // strings[0].
            String param = strings[0];
            Object obj = i.next();
            if (obj != null)
                param = obj.toString();

            // handle SQL data types meta data if it was found
            if (meta != null) {
                index++;
                if(isQuotedSqlType(meta.getParameterType(index)))
                        param = "" + param + "";
            // otherwise quote Java strings
            } else {
                // Only String values are wrapped here. Numbers, dates and other objects go in as
                // their toString text.
                if (obj instanceof String)
                    param = "" + param + "";
            }

            try {
                // The value is used as a regex replacement string, so a $ or backslash in it can
                // make replaceFirst throw. That exception is logged with strings[2], and the loop
                // goes on with the text unchanged for this value.
                debugSql = debugSql.replaceFirst(strings[1], param);
            } catch (Exception e) {
                logger.error(strings[2] + e.toString());
            }
        }
        // Logged once at debug level. The driver still executes the unsubstituted sql, so this
        // text is only for reading.
        logger.debug(debugSql);
    }    
    
    /**
    * This method returns true if this SQL type needs to be wrapped with quotes
    * when including in the raw SQL statement.
    */
    private boolean isQuotedSqlType(int sqlType) {
            // True only for the four character and CLOB codes listed. Every other java.sql.Types
            // code, including NCHAR, NVARCHAR and NCLOB, gives false.
            switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                    return true;
            default:
                    return false;
            }
    }
    
    /**
     * Returns the characters of s unchanged, except that a one-character string has that character
     * XORed with a fixed constant.
     */
    private static char[] encodeChars( String s )
	{
		char[] c = s.toCharArray();
		if( c.length == 1 ) c[0] ^= (char) 59;
		return c;
	}

	/**
	 * XORs each character in place with a key that cycles through five constants by position
	 * modulo 5, so the caller's array is altered. The resulting String is interned, so equal
	 * results share one instance.
	 */
	private static String decodeString( char[] c )
	{
		for( int i = 0, l = c.length; i < l; i++ ) {
			int key;
			switch( i % 5 ) {
			case 0: key = 79; break;
			case 1: key = 103; break;
			case 2: key = 103; break;
			case 3: key = 87; break;
			default: key = 59; break;
			}
			c[i] ^= (char) key;
		}
		return new String(c).intern();
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		// This method and all the ones after it call the driver directly: they record nothing and
		// throw the driver's SQLException unchanged, without passing it through handleException.
		preparedStatement.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		preparedStatement.setAsciiStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		preparedStatement.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		preparedStatement.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		preparedStatement.setBlob(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		preparedStatement.setBlob(parameterIndex, inputStream);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		preparedStatement.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		preparedStatement.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		preparedStatement.setClob(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		preparedStatement.setClob(parameterIndex, reader);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		preparedStatement.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		preparedStatement.setNCharacterStream(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		preparedStatement.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		preparedStatement.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		preparedStatement.setNClob(parameterIndex, value);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		// Unlike setString, the value is not recorded, so logSql does not show it.
		preparedStatement.setNString(parameterIndex, value);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		preparedStatement.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		preparedStatement.setSQLXML(parameterIndex, xmlObject);
	}
}
