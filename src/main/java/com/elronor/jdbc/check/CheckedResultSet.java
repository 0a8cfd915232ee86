/*
 * Wraps a driver ResultSet handed over by a parent CheckedJdbcObject and forwards each ResultSet
 * call to it. In the older part of the interface, most methods catch the driver's SQLException and
 * throw whatever owner.handleException gives back, so the parent decides how failures look; the
 * methods from getHoldability onward forward without that routing. close shuts the driver result
 * set and then asks the owner to drop this object, while addChild and removeChild always throw
 * because a result set holds no children here. The scale-taking getBigDecimal and both
 * getUnicodeStream overloads never reach the driver and always end in an exception. Message texts
 * and the logger name are built at class load by encodeChars and decodeString.
 */
package com.elronor.jdbc.check;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.apache.log4j.Logger;
import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * A leaf in the parent/child scheme of CheckedJdbcObject: it relays its errors and its closing
 * upward to owner and accepts no children.
 */
class CheckedResultSet
extends CheckedJdbcObject implements ResultSet
{
	/**
	 * Message texts by index: 0 for the getters that always fail, 1 for the debug log in close, 2
	 * for the refused child operations, 3 for a null result set and 4 for a null owner. Each entry
	 * is built once at class initialisation by passing a char array through encodeChars and then
	 * decodeString, so reordering entries changes which text each caller reports.
	 */
	private static final String[] messages = new String[] {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	/**
	 * Logger whose name comes from the same two-stage string building; it is used only in close,
	 * and only when debug is enabled.
	 */
	private static final Logger log = Logger.getLogger(decodeString(encodeChars("")));

	/**
	 * Parent that receives every routed SQLException and is told through removeChild when this
	 * result set closes; set once in the constructor and non-null from then on.
	 */
	private CheckedJdbcObject owner;
	/**
	 * Driver result set that every ResultSet call is forwarded to; non-null once construction
	 * succeeds.
	 */
	private ResultSet resultSet;

/**
 * package-level creator
 */
public CheckedResultSet(CheckedJdbcObject owner, ResultSet rs)
{
	super();
	// Both arguments are checked before any field is set, so a failed construction leaves no
	// half-built object; when both are null, the missing owner is reported first.
	if (owner == null)
		throw new IllegalArgumentException(messages[4]);
	if (rs == null)
		throw new IllegalArgumentException(messages[3]);

	// Nothing here registers this object with owner, although close later calls owner.removeChild
	// with it.
	this.owner = owner;
	resultSet = rs;
}

public CheckedJdbcObject addChild(CheckedJdbcObject child)
{
	// Attaching a child is refused with an unchecked exception carrying messages[2] rather than a
	// SQLException, so it does not pass through handleException.
	throw new UnsupportedOperationException(messages[2]);
}

public CheckedJdbcObject removeChild(CheckedJdbcObject child)
{
	// Refused like addChild; close calls owner.removeChild, never this method.
	throw new UnsupportedOperationException(messages[2]);
}

public SQLException handleException(SQLException sqle)
throws SQLException
{
	// Every routed failure ends up here and is handed to the owner; the exception the owner
	// returns is what the calling method throws, as in the pattern throw handleException(e).
	return owner.handleException(sqle);
}

public void close()
throws SQLException
{
	// A fresh Throwable is logged only for its stack trace, which shows where close was called
	// from; it is never thrown.
	if (log.isDebugEnabled())
		log.debug(messages[1], new Throwable());

	// The driver result set is closed before the owner is told; if this close throws, its
	// SQLException goes straight to the caller without handleException, and the removeChild call
	// below is not reached.
	resultSet.close();
	owner.removeChild(this);
}


public boolean next()
throws SQLException
{
	try {
		// Moves the driver cursor one row forward; false means no row remains. The getters and
		// cursor methods below share this shape, so the owner sees every driver failure in one
		// place.
		return resultSet.next();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean wasNull()
throws SQLException
{
	try {
		// Refers to the column read most recently from the driver; getString calls this straight
		// after its read, so putting another read between them would make the null check apply to
		// the wrong column.
		return resultSet.wasNull();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public String getString(int columnIndex)
throws SQLException
{
	try {
		String result = resultSet.getString(columnIndex);
		// If the driver flags the value as SQL NULL, null is returned whatever getString produced.
		// Because this calls the routed wasNull inside the try block, a wasNull failure has
		// already passed through handleException once and is caught and passed through it a second
		// time.
		if (wasNull())
			result = null;
		return result;
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean getBoolean(int columnIndex)
throws SQLException
{
	try {
		// Primitive getters return the driver's value unchanged; under JDBC rules a SQL NULL comes
		// back as false or 0, and only wasNull tells it apart from a stored value.
		return resultSet.getBoolean(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public byte getByte(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getByte(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public short getShort(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getShort(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getInt(int columnIndex)
throws SQLException
{
	try {
		// Example: a NULL integer column and a stored 0 both return 0 here; calling wasNull()
		// right after is the only way to tell them apart.
		return resultSet.getInt(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public long getLong(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getLong(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public float getFloat(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getFloat(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public double getDouble(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getDouble(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
throws SQLException
{
	// Never reaches the driver: a new SQLException with messages[0] is given to the owner and
	// whatever comes back is thrown, so callers get a value only through getBigDecimal(int).
	throw handleException(new SQLException(messages[0]));
}

public byte[] getBytes(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getBytes(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Date getDate(int columnIndex)
throws SQLException
{
	try {
		// The driver converts the stored value with its default calendar; the Calendar overloads
		// further down pass the caller's calendar through unchanged.
		return resultSet.getDate(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Time getTime(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getTime(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Timestamp getTimestamp(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getTimestamp(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.InputStream getAsciiStream(int columnIndex)
throws SQLException
{
	try {
		// The stream belongs to the driver; under JDBC rules it must be read fully before another
		// column of the same row is read.
		return resultSet.getAsciiStream(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.InputStream getUnicodeStream(int columnIndex)
throws SQLException
{
	// Fails like the scale-taking getBigDecimal without calling the driver; getCharacterStream is
	// the forwarded way to read character data.
	throw handleException(new SQLException(messages[0]));
}

public java.io.InputStream getBinaryStream(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getBinaryStream(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public String getString(String columnName)
throws SQLException
{
	try {
		// Applies the same NULL rule as the index form; the driver resolves the label, and under
		// JDBC rules a duplicated label resolves to the first matching column.
		String result = resultSet.getString(columnName);
		if (wasNull())
			result = null;
		return result;
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean getBoolean(String columnName)
throws SQLException
{
	try {
		return resultSet.getBoolean(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public byte getByte(String columnName)
throws SQLException
{
	try {
		return resultSet.getByte(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public short getShort(String columnName)
throws SQLException
{
	try {
		return resultSet.getShort(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getInt(String columnName)
throws SQLException
{
	try {
		return resultSet.getInt(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public long getLong(String columnName)
throws SQLException
{
	try {
		return resultSet.getLong(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public float getFloat(String columnName)
throws SQLException
{
	try {
		return resultSet.getFloat(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public double getDouble(String columnName)
throws SQLException
{
	try {
		return resultSet.getDouble(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.math.BigDecimal getBigDecimal(String columnName, int scale)
throws SQLException
{
	// Always ends in an exception built from messages[0], like its index form.
	throw handleException(new SQLException(messages[0]));
}

public byte[] getBytes(String columnName)
throws SQLException
{
	try {
		return resultSet.getBytes(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Date getDate(String columnName)
throws SQLException
{
	try {
		return resultSet.getDate(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Time getTime(String columnName)
throws SQLException
{
	try {
		return resultSet.getTime(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Timestamp getTimestamp(String columnName)
throws SQLException
{
	try {
		return resultSet.getTimestamp(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.InputStream getAsciiStream(String columnName)
throws SQLException
{
	try {
		return resultSet.getAsciiStream(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.InputStream getUnicodeStream(String columnName)
throws SQLException
{
	// Ends in an exception like the index form, without calling the driver.
	throw handleException(new SQLException(messages[0]));
}

public java.io.InputStream getBinaryStream(String columnName)
throws SQLException
{
	try {
		return resultSet.getBinaryStream(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public SQLWarning getWarnings()
throws SQLException
{
	try {
		// The warning chain is the driver's own object, returned without wrapping.
		return resultSet.getWarnings();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void clearWarnings()
throws SQLException
{
	try {
		// Under JDBC rules getWarnings returns null after this until the driver records a new
		// warning.
		resultSet.clearWarnings();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public String getCursorName()
throws SQLException
{
	try {
		return resultSet.getCursorName();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public ResultSetMetaData getMetaData()
throws SQLException
{
	try {
		// The metadata object is the driver's own, so failures in calls made on it do not pass
		// through the owner's handler.
		return resultSet.getMetaData();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Object getObject(int columnIndex)
throws SQLException
{
	try {
		// The Java type of the result follows the driver's default mapping for the column's SQL
		// type.
		return resultSet.getObject(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Object getObject(String columnName)
throws SQLException
{
	try {
		return resultSet.getObject(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int findColumn(String columnName)
throws SQLException
{
	try {
		// Returns the 1-based index that the int overloads expect; an unknown label becomes a
		// driver SQLException passed to the owner.
		return resultSet.findColumn(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.Reader getCharacterStream(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getCharacterStream(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.io.Reader getCharacterStream(String columnName)
throws SQLException
{
	try {
		return resultSet.getCharacterStream(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.math.BigDecimal getBigDecimal(int columnIndex)
throws SQLException
{
	try {
		// Unlike the scale-taking variant, this one reaches the driver and keeps the column's own
		// scale.
		return resultSet.getBigDecimal(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.math.BigDecimal getBigDecimal(String columnName)
throws SQLException
{
	try {
		return resultSet.getBigDecimal(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean isBeforeFirst()
throws SQLException
{
	try {
		// The position queries and moves below are forwarded unchanged; on a forward-only result
		// set the driver may reject them with a SQLException, which then goes to the owner.
		return resultSet.isBeforeFirst();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean isAfterLast()
throws SQLException
{
	try {
		return resultSet.isAfterLast();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean isFirst()
throws SQLException
{
	try {
		return resultSet.isFirst();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean isLast()
throws SQLException
{
	try {
		return resultSet.isLast();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void beforeFirst()
throws SQLException
{
	try {
		resultSet.beforeFirst();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void afterLast()
throws SQLException
{
	try {
		resultSet.afterLast();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean first()
throws SQLException
{
	try {
		return resultSet.first();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean last()
throws SQLException
{
	try {
		return resultSet.last();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getRow()
throws SQLException
{
	try {
		return resultSet.getRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean absolute(int row)
throws SQLException
{
	try {
		// Under JDBC rules, absolute(1) moves to the first row, absolute(-1) to the last, and
		// absolute(0) before the first; the return value says whether the cursor now sits on a
		// row.
		return resultSet.absolute(row);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean relative(int rows)
throws SQLException
{
	try {
		// relative(0) leaves the cursor in place; a move past either end returns false and leaves
		// the cursor before the first row or after the last.
		return resultSet.relative(rows);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean previous()
throws SQLException
{
	try {
		return resultSet.previous();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void setFetchDirection(int direction)
throws SQLException
{
	try {
		// The direction is a hint to the driver; values outside the JDBC fetch constants are
		// rejected by the driver, and its error is routed to the owner.
		resultSet.setFetchDirection(direction);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getFetchDirection()
throws SQLException
{
	try {
		return resultSet.getFetchDirection();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void setFetchSize(int rows)
throws SQLException
{
	try {
		// A hint only; under JDBC rules 0 lets the driver choose and a negative value is rejected.
		resultSet.setFetchSize(rows);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getFetchSize()
throws SQLException
{
	try {
		return resultSet.getFetchSize();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getType()
throws SQLException
{
	try {
		return resultSet.getType();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public int getConcurrency()
throws SQLException
{
	try {
		return resultSet.getConcurrency();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean rowUpdated()
throws SQLException
{
	try {
		// Under JDBC rules these three return false when the driver cannot detect changes to rows.
		return resultSet.rowUpdated();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean rowInserted()
throws SQLException
{
	try {
		return resultSet.rowInserted();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public boolean rowDeleted()
throws SQLException
{
	try {
		return resultSet.rowDeleted();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateNull(int columnIndex)
throws SQLException
{
	try {
		// Update methods change only the driver's buffer for the current row or the insert row;
		// nothing is written until updateRow or insertRow below.
		resultSet.updateNull(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBoolean(int columnIndex, boolean x)
throws SQLException
{
	try {
		resultSet.updateBoolean(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateByte(int columnIndex, byte x)
throws SQLException
{
	try {
		resultSet.updateByte(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateShort(int columnIndex, short x)
throws SQLException
{
	try {
		resultSet.updateShort(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateInt(int columnIndex, int x)
throws SQLException
{
	try {
		resultSet.updateInt(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateLong(int columnIndex, long x)
throws SQLException
{
	try {
		resultSet.updateLong(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateFloat(int columnIndex, float x)
throws SQLException
{
	try {
		resultSet.updateFloat(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateDouble(int columnIndex, double x)
throws SQLException
{
	try {
		resultSet.updateDouble(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
throws SQLException
{
	try {
		resultSet.updateBigDecimal(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateString(int columnIndex, String x)
throws SQLException
{
	try {
		resultSet.updateString(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBytes(int columnIndex, byte[] x)
throws SQLException
{
	try {
		resultSet.updateBytes(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateDate(int columnIndex, Date x)
throws SQLException
{
	try {
		resultSet.updateDate(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateTime(int columnIndex, Time x)
throws SQLException
{
	try {
		resultSet.updateTime(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateTimestamp(int columnIndex, Timestamp x)
throws SQLException
{
	try {
		resultSet.updateTimestamp(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
throws SQLException
{
	try {
		// The int-length stream overloads stay on the routed path; the long-length and no-length
		// overloads near the end of the class call the driver directly.
		resultSet.updateAsciiStream(columnIndex, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
throws SQLException
{
	try {
		resultSet.updateBinaryStream(columnIndex, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateCharacterStream(int columnIndex, java.io.Reader x, int length)
throws SQLException
{
	try {
		resultSet.updateCharacterStream(columnIndex, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateObject(int columnIndex, Object x, int scale)
throws SQLException
{
	try {
		// The scale is used for DECIMAL and NUMERIC values and otherwise ignored, under JDBC
		// rules.
		resultSet.updateObject(columnIndex, x, scale);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateObject(int columnIndex, Object x)
throws SQLException
{
	try {
		resultSet.updateObject(columnIndex, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateNull(String columnName)
throws SQLException
{
	try {
		// Name-based update forms mirror the index forms above; the driver resolves the label as
		// findColumn does.
		resultSet.updateNull(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBoolean(String columnName, boolean x)
throws SQLException
{
	try {
		resultSet.updateBoolean(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateByte(String columnName, byte x)
throws SQLException
{
	try {
		resultSet.updateByte(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateShort(String columnName, short x)
throws SQLException
{
	try {
		resultSet.updateShort(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateInt(String columnName, int x)
throws SQLException
{
	try {
		resultSet.updateInt(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateLong(String columnName, long x)
throws SQLException
{
	try {
		resultSet.updateLong(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateFloat(String columnName, float x)
throws SQLException
{
	try {
		resultSet.updateFloat(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateDouble(String columnName, double x)
throws SQLException
{
	try {
		resultSet.updateDouble(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBigDecimal(String columnName, java.math.BigDecimal x)
throws SQLException
{
	try {
		resultSet.updateBigDecimal(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateString(String columnName, String x)
throws SQLException
{
	try {
		resultSet.updateString(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBytes(String columnName, byte[] x)
throws SQLException
{
	try {
		resultSet.updateBytes(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateDate(String columnName, Date x)
throws SQLException
{
	try {
		resultSet.updateDate(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateTime(String columnName, Time x)
throws SQLException
{
	try {
		resultSet.updateTime(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateTimestamp(String columnName, Timestamp x)
throws SQLException
{
	try {
		resultSet.updateTimestamp(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateAsciiStream(String columnName, java.io.InputStream x, int length)
throws SQLException
{
	try {
		resultSet.updateAsciiStream(columnName, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBinaryStream(String columnName, java.io.InputStream x, int length)
throws SQLException
{
	try {
		resultSet.updateBinaryStream(columnName, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateCharacterStream(String columnName, java.io.Reader x, int length)
throws SQLException
{
	try {
		resultSet.updateCharacterStream(columnName, x, length);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateObject(String columnName, Object x, int scale)
throws SQLException
{
	try {
		resultSet.updateObject(columnName, x, scale);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateObject(String columnName, Object x)
throws SQLException
{
	try {
		resultSet.updateObject(columnName, x);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void insertRow()
throws SQLException
{
	try {
		// Valid only while on the insert row reached through moveToInsertRow; the values set by
		// the update methods are written here.
		resultSet.insertRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateRow()
throws SQLException
{
	try {
		// Writes the buffered changes for the current row; it cannot be used while on the insert
		// row.
		resultSet.updateRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void deleteRow()
throws SQLException
{
	try {
		resultSet.deleteRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void refreshRow()
throws SQLException
{
	try {
		// Reloads the current row from the database; under JDBC rules, updates made since the last
		// updateRow are lost.
		resultSet.refreshRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void cancelRowUpdates()
throws SQLException
{
	try {
		// Has an effect only before updateRow; afterwards the changes are already written.
		resultSet.cancelRowUpdates();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void moveToInsertRow()
throws SQLException
{
	try {
		// The driver remembers the current position so moveToCurrentRow can return to it.
		resultSet.moveToInsertRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void moveToCurrentRow()
throws SQLException
{
	try {
		resultSet.moveToCurrentRow();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Statement getStatement()
throws SQLException
{
	try {
		// Returns the statement reported by the driver, not owner, so calls made through it do not
		// pass through the owner's handler.
		return resultSet.getStatement();
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Object getObject(int i, Map map)
throws SQLException
{
	try {
		// The map is passed through as is; its entries map SQL type names to Java classes for
		// user-defined types.
		return resultSet.getObject(i, map);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Ref getRef(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getRef(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Blob getBlob(int columnIndex)
throws SQLException
{
	try {
		// LOB, array and ref handles come straight from the driver unwrapped, so their own
		// failures do not reach the owner.
		return resultSet.getBlob(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Clob getClob(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getClob(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Array getArray(int columnIndex)
throws SQLException
{
	try {
		return resultSet.getArray(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Object getObject(String colName, Map map)
throws SQLException
{
	try {
		return resultSet.getObject(colName, map);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Ref getRef(String colName)
throws SQLException
{
	try {
		return resultSet.getRef(colName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Blob getBlob(String colName)
throws SQLException
{
	try {
		return resultSet.getBlob(colName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Clob getClob(String colName)
throws SQLException
{
	try {
		return resultSet.getClob(colName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Array getArray(String colName)
throws SQLException
{
	try {
		return resultSet.getArray(colName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Date getDate(int columnIndex, Calendar cal)
throws SQLException
{
	try {
		// The calendar supplies the time zone the driver uses to build the value; the no-calendar
		// overloads use the driver's default.
		return resultSet.getDate(columnIndex, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Date getDate(String columnName, Calendar cal)
throws SQLException
{
	try {
		return resultSet.getDate(columnName, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Time getTime(int columnIndex, Calendar cal)
throws SQLException
{
	try {
		return resultSet.getTime(columnIndex, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Time getTime(String columnName, Calendar cal)
throws SQLException
{
	try {
		return resultSet.getTime(columnName, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Timestamp getTimestamp(int columnIndex, Calendar cal)
throws SQLException
{
	try {
		return resultSet.getTimestamp(columnIndex, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public Timestamp getTimestamp(String columnName, Calendar cal)
throws SQLException
{
	try {
		return resultSet.getTimestamp(columnName, cal);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.net.URL getURL(int columnIndex)
throws SQLException
{
	try {
		// A value that cannot be turned into a URL surfaces as a driver SQLException, routed to
		// the owner.
		return resultSet.getURL(columnIndex);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public java.net.URL getURL(String columnName)
throws SQLException
{
	try {
		return resultSet.getURL(columnName);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateRef(int columnIndex, Ref ref)
throws SQLException
{
	try {
		// The remaining index and name update forms below follow the same buffered rule as the
		// other update methods.
		resultSet.updateRef(columnIndex, ref);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateRef(String columnName, Ref ref)
throws SQLException
{
	try {
		resultSet.updateRef(columnName, ref);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBlob(int columnIndex, Blob blob)
throws SQLException
{
	try {
		resultSet.updateBlob(columnIndex, blob);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateBlob(String columnName, Blob blob)
throws SQLException
{
	try {
		resultSet.updateBlob(columnName, blob);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateClob(int columnIndex, Clob clob)
throws SQLException
{
	try {
		resultSet.updateClob(columnIndex, clob);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateClob(String columnName, Clob clob)
throws SQLException
{
	try {
		resultSet.updateClob(columnName, clob);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateArray(int columnIndex, Array array)
throws SQLException
{
	try {
		resultSet.updateArray(columnIndex, array);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

public void updateArray(String columnName, Array array)
throws SQLException
{
	try {
		resultSet.updateArray(columnName, array);
	} catch (SQLException e) {
		throw handleException(e);
	}
}

// first stage of the string table decoding: single-char strings get an extra XOR
private static char[] encodeChars(String str) {char[] c = str.toCharArray();
// toCharArray returns a new array, so the in-place XOR leaves the argument untouched; arrays of
// any other length come back unchanged.
if (c.length == 1) c[0] ^= '<';return c;}

// second stage: XOR each char with a five-key cycle
private static String decodeString(char[] c) {
// The array passed in is changed in place through the alias a and then copied into a new String.
// Position i is XORed with the key chosen by i % 5, so indexes 0, 5 and 10 share one key and index
// 7 uses the third; intern() makes equal results share a single instance.
char[] a=c;for(int i=0;i<a.length;i++) a[i] ^=
i%5==0?':':
i%5==1?'5':
i%5==2?'Y':
i%5==3?'d':'<';return(new String(a)).intern();}

	public int getHoldability() throws SQLException {
		// From here to the end, each method forwards straight to the driver with no try/catch, so
		// its SQLException reaches the caller without passing through handleException.
		return resultSet.getHoldability();
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		// National-character reads return the driver's objects unwrapped, like the LOB getters
		// above.
		return resultSet.getNCharacterStream(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return resultSet.getNCharacterStream(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return resultSet.getNClob(columnLabel);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return resultSet.getNClob(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return resultSet.getNString(columnLabel);
	}

	public String getNString(int columnIndex) throws SQLException {
		return resultSet.getNString(columnIndex);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		// The driver converts the column to type; a type it cannot convert to becomes a
		// SQLException that is not routed to the owner.
		return resultSet.getObject(columnLabel, type);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return resultSet.getObject(columnIndex, type);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return resultSet.getRowId(columnLabel);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return resultSet.getRowId(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return resultSet.getSQLXML(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return resultSet.getSQLXML(columnIndex);
	}

	public boolean isClosed() throws SQLException {
		// Reports the driver result set's own state, which close changes before it notifies the
		// owner.
		return resultSet.isClosed();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		// The long-length forms accept lengths beyond the int range of the older routed overloads.
		resultSet.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		// With no length, the driver reads the stream up to its end.
		resultSet.updateAsciiStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		resultSet.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		resultSet.updateAsciiStream(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		resultSet.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		resultSet.updateBinaryStream(columnLabel, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		resultSet.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		resultSet.updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		// Builds the BLOB value from the stream; the driver reads the bytes and applies the length
		// when one is given.
		resultSet.updateBlob(columnLabel, inputStream, length);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		resultSet.updateBlob(columnLabel, inputStream);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		resultSet.updateBlob(columnIndex, inputStream, length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		resultSet.updateBlob(columnIndex, inputStream);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		resultSet.updateCharacterStream(columnLabel, reader, length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		resultSet.updateCharacterStream(columnLabel, reader);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		resultSet.updateCharacterStream(columnIndex, x);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		resultSet.updateClob(columnLabel, reader, length);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		resultSet.updateClob(columnLabel, reader);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		resultSet.updateClob(columnIndex, reader, length);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		resultSet.updateClob(columnIndex, reader);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		// National-character update forms write through the driver like the others and become
		// visible only after updateRow or insertRow.
		resultSet.updateNCharacterStream(columnLabel, reader, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		resultSet.updateNCharacterStream(columnLabel, reader);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		resultSet.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		resultSet.updateNCharacterStream(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		// Writes a national-character LOB from a reader or an NClob; a length, when given, tells
		// the driver how many characters to read.
		resultSet.updateNClob(columnLabel, reader, length);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		resultSet.updateNClob(columnLabel, reader);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		resultSet.updateNClob(columnLabel, nClob);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		resultSet.updateNClob(columnIndex, reader, length);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		resultSet.updateNClob(columnIndex, reader);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		resultSet.updateNClob(columnIndex, nClob);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		resultSet.updateNString(columnLabel, nString);
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		resultSet.updateNString(columnIndex, nString);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		// A RowId is driver specific, so a value from another driver or connection may be rejected
		// by the driver with an unrouted SQLException.
		resultSet.updateRowId(columnLabel, x);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		resultSet.updateRowId(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		resultSet.updateSQLXML(columnLabel, xmlObject);
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		resultSet.updateSQLXML(columnIndex, xmlObject);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answers only for the driver object, so the CheckedResultSet layer itself is never
		// counted as a wrapped interface.
		return resultSet.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Hands out the driver's object or something it wraps, which lets callers step past this
		// class and its owner-routed error handling.
		return resultSet.unwrap(iface);
	}
}
