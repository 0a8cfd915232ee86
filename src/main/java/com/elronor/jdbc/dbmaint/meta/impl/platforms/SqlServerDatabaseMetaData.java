package com.elronor.jdbc.dbmaint.meta.impl.platforms;

import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class SqlServerDatabaseMetaData extends DefaultDatabaseMetaData
{
	/**
	 * String constants, stored obfuscated and decoded when the class loads.
	 */
	private static String[] encodedStrings = {
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
	};


	private static class SqlServerTableMetaData extends DefaultTableMetaData
	{
		/**
		 * String constants, stored obfuscated and decoded when the class loads.
		 */
		private static String[] encodedStrings = {
				decode(encode("")),
				decode(encode("")),
		};

		public SqlServerTableMetaData(com.elronor.jdbc.dbmaint.meta.DatabaseMetaData owner, java.sql.DatabaseMetaData meta, ResultSet rs) throws SQLException
		{
			super(owner, meta, rs);
		}

		/** Returns false if the index has no name or its name begins with the reserved prefix. */
		protected boolean acceptIndex(ResultSet rs) throws SQLException
		{
			String name = rs.getString(encodedStrings[0]);
			if(name == null || name.startsWith(encodedStrings[1]))
			{
				return false;
			}
			return super.acceptIndex(rs);
		}

		/**
		 * Converts the given string to a char array; a single-character array is additionally XORed with a fixed key.
		 *
		 * @return char array
		 */
		private static char[] encode(String pTarget) {
			// creates the char array from the string
			char[] ca = pTarget.toCharArray();
			// a short array gets its first character masked as well
			if (ca.length == 1) {
				ca[0] ^= 18;
			}
			return ca;
		}

		/**
		 * XORs each character of the array in place with a key chosen by its position and returns the decoded string.
		 *
		 * @return string
		 */
		private static String decode(char[] pChar) {
			for (int i = 0, n = pChar.length; i < n; i++) {
				switch (i % 5) {
					case 0:
						pChar[i] ^= 0x69;
						break;
					case 1:
						pChar[i] ^= 0x0a;
						break;
					case 2:
						pChar[i] ^= 0x77;
						break;
					case 3:
						pChar[i] ^= 0x3e;
						break;
					default:
						pChar[i] ^= 0x12;
						break;
				}
			}
			return new String(pChar).intern();
		}
	}

	public SqlServerDatabaseMetaData(Element config)
	{
		super(config);
	}

	public SqlServerDatabaseMetaData(Connection connection) throws SQLException
	{
		super(connection);
	}

	public TableMetaData createTable(DatabaseMetaData meta, ResultSet rs) throws SQLException
	{
		return new SqlServerTableMetaData(this, meta, rs);
	}

	protected boolean acceptTable(ResultSet rs) throws SQLException
	{
		if(rs.getString(encodedStrings[0]).toLowerCase().equals(encodedStrings[1]))
		{
			return false;
		}
		return super.acceptTable(rs);
	}
	/**
	 * Converts the given string to a char array; a single-character array is additionally XORed with a fixed key.
	 *
	 * @return char array
	 */
	private static char[] stringToChars(String pTarget) {
		// creates the char array from the string
		char[] ca = pTarget.toCharArray();
		// a short array gets its first character masked as well
		if (ca.length == 1) {
			ca[0] ^= 3;
		}
		return ca;
	}

	/**
	 * XORs each character of the array in place with a key chosen by its position and returns the decoded string.
	 *
	 * @return string
	 */
	private static String decodeStrings(char[] pChar) {
		for (int i = 0, n = pChar.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					pChar[i] ^= 0x5f;
					break;
				case 1:
					pChar[i] ^= 0x0b;
					break;
				case 2:
					pChar[i] ^= 0x5a;
					break;
				case 3:
					pChar[i] ^= 0x16;
					break;
				default:
					pChar[i] ^= 0x03;
					break;
			}
		}
		return new String(pChar).intern();
	}
}
