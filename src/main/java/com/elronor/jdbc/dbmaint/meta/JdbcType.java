/*
 * Type-safe constants, each pairing a name with a java.sql.Types code. Each constructor call
 * registers its instance in a shared by-name table, and the character types also go into a second
 * table used by isQuotable. Lookup by name is a hash get, while lookup by numeric code scans every
 * registered instance.
 */
package com.elronor.jdbc.dbmaint.meta;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The <code>JdbcType</code> class defines an enumeration of JDBC data types
 * and provides a method of comparison. This class cannot be subclassed or
 * instantiated.
 * 
 * <p>
 * The <code>JdbcType</code> class defines constants based on the numeric
 * constants in <code>java.sql.Types</code>. This allows easy mapping between
 * GI data types and Java data types.
 * </p>
 */
public class JdbcType
{
	/**
	 * Must be declared before the constants, because static initializers run in textual order and
	 * the constructor writes here; moved below them, the first constant would throw
	 * NullPointerException.
	 */
	private static Hashtable byName = new Hashtable();
	/**
	 * Holds only CHAR, VARCHAR and LONGVARCHAR, as chosen in the constructor's switch.
	 */
	private static Hashtable quotableByName = new Hashtable();

	/**
	 * Creating each constant also registers it, so no separate registration step exists.
	 */
	public static final JdbcType BIT = new JdbcType(decodeString(xorChars("")), Types.BIT);
	public static final JdbcType TINYINT = new JdbcType(decodeString(xorChars("")), Types.TINYINT);
	public static final JdbcType SMALLINT = new JdbcType(decodeString(xorChars("")), Types.SMALLINT);
	public static final JdbcType INTEGER = new JdbcType(decodeString(xorChars("")), Types.INTEGER);
	public static final JdbcType BIGINT = new JdbcType(decodeString(xorChars("")), Types.BIGINT);
	public static final JdbcType REAL = new JdbcType(decodeString(xorChars("")), Types.REAL);
	public static final JdbcType FLOAT = new JdbcType(decodeString(xorChars("")), Types.FLOAT);
	public static final JdbcType DOUBLE = new JdbcType(decodeString(xorChars("")), Types.DOUBLE);
	public static final JdbcType NUMERIC = new JdbcType(decodeString(xorChars("")), Types.NUMERIC);
	public static final JdbcType DECIMAL = new JdbcType(decodeString(xorChars("")), Types.DECIMAL);
	public static final JdbcType CHAR = new JdbcType(decodeString(xorChars("")), Types.CHAR);
	public static final JdbcType VARCHAR = new JdbcType(decodeString(xorChars("")), Types.VARCHAR);
	public static final JdbcType LONGVARCHAR = new JdbcType(decodeString(xorChars("")), Types.LONGVARCHAR);
	public static final JdbcType BINARY = new JdbcType(decodeString(xorChars("")), Types.BINARY);
	public static final JdbcType VARBINARY = new JdbcType(decodeString(xorChars("")), Types.VARBINARY);
	public static final JdbcType LONGVARBINARY = new JdbcType(decodeString(xorChars("")), Types.LONGVARBINARY);
	public static final JdbcType DATE = new JdbcType(decodeString(xorChars("")), Types.DATE);
	public static final JdbcType TIME = new JdbcType(decodeString(xorChars("")), Types.TIME);
	public static final JdbcType TIMESTAMP = new JdbcType(decodeString(xorChars("")), Types.TIMESTAMP);
	public static final JdbcType CLOB = new JdbcType(decodeString(xorChars("")), Types.CLOB);
	public static final JdbcType BLOB = new JdbcType(decodeString(xorChars("")), Types.BLOB);
	public static final JdbcType ARRAY = new JdbcType(decodeString(xorChars("")), Types.ARRAY);
	public static final JdbcType STRUCT = new JdbcType(decodeString(xorChars("")), Types.STRUCT);
	public static final JdbcType DISTINCT = new JdbcType(decodeString(xorChars("")), Types.DISTINCT);
	public static final JdbcType REF = new JdbcType(decodeString(xorChars("")), Types.REF);
	public static final JdbcType JAVA_OBJECT = new JdbcType(decodeString(xorChars("")), Types.JAVA_OBJECT);
	public static final JdbcType OTHER = new JdbcType(decodeString(xorChars("")), Types.OTHER);

	private String name;
	private int value;

	private JdbcType(java.lang.String name, int value)
	{
		this.name = name;
		this.value = value;

		// Hashtable.put replaces any earlier entry with the same name, so name lookup returns the
		// constant created last.
		byName.put(name, this);
		// The default branch leaves every non-character type out of the quotable table.
		switch (value)
		{
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.CHAR:
			quotableByName.put(name, this);
			break;
		default:
		}
	}

	public java.lang.String getName()
	{
		return name;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Returns null for an unknown name; a null name throws NullPointerException, because Hashtable
	 * rejects null keys.
	 */
	public static JdbcType getJdbcType(java.lang.String name)
	{
		return (JdbcType) byName.get(name);
	}

	/**
	 * Linear scan over the registered values in Hashtable order; the Types codes used here are
	 * distinct, so at most one constant matches, e.g. Types.BIGINT yields BIGINT and an unused
	 * code yields null.
	 */
	public static JdbcType getJdbcType(int value)
	{
		Iterator iter = byName.values().iterator();
		while (iter.hasNext())
		{
			JdbcType jt = (JdbcType) iter.next();
			if (jt.getValue() == value)
			{
				return jt;
			}
		}
		return null;
	}

	/**
	 * Matches by name, so isQuotable(VARCHAR) is true and isQuotable(BIGINT) is false; a null
	 * argument throws NullPointerException.
	 */
	public static boolean isQuotable(JdbcType value)
	{
		boolean b = false;
		if (quotableByName.get(value.getName()) != null)
		{
			b = true;
		}
		return b;
	}

	/**
	 * Alters only a one-character input; with key[0] = 67, character c ends as c ^ 0x51 ^ 67, that
	 * is c ^ 18.
	 */
	private static char[] xorChars(String input) {
		char[] work = input.toCharArray();
		if (work.length == 1) {
			work[0] ^= 0x51;
		}
		return work;
	}

	// XOR-decodes an obfuscated string literal with a rotating five-value key.
	private static String decodeString(char[] estring) {
		// The key index cycles by ii % 5, so position 7 uses key[2] = 127.
		int[] key = {67, 49, 127, 86, 81};
		for (int ii = 0; ii < estring.length; ii++) {
			estring[ii] = (char) (estring[ii] ^ key[ii % 5]);
		}
		return new String(estring).intern();
	}
}
