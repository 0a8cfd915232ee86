package com.elronor.jdbc.dbmaint.meta.impl.platforms;

import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class DerbyDatabaseMetaData extends DefaultDatabaseMetaData
{
	/**
	 * String constants, stored obfuscated and decoded when the class loads.
	 */
	private static String[] encodedStrings = {
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars(""))
	};

	
	public DerbyDatabaseMetaData(Element config)
	{
		super(config);
	}
	
	public DerbyDatabaseMetaData(Connection connection) throws SQLException 
	{
		super(connection);
	}
	
	public TableMetaData createTable(DatabaseMetaData meta, ResultSet rs) throws SQLException
	{
		return new DerbyTableMetaData(this, meta, rs);
	}

	protected boolean acceptTable(ResultSet rs) throws SQLException
	{
		if(encodedStrings[8].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[9].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[10].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[5].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[2].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[11].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[7].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[4].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[1].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[0].equalsIgnoreCase(rs.getString(encodedStrings[6])) ||
		   encodedStrings[3].equalsIgnoreCase(rs.getString(encodedStrings[6])))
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
			ca[0] ^= 97;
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
					pChar[i] ^= 0x1e;
					break;
				case 1:
					pChar[i] ^= 0x65;
					break;
				case 2:
					pChar[i] ^= 0x53;
					break;
				case 3:
					pChar[i] ^= 0x06;
					break;
				default:
					pChar[i] ^= 0x61;
					break;
			}
		}
		return new String(pChar).intern();
	}
	
	/**
	 * TableMetaData implementation that skips indices without a name or with a reserved name prefix.
	 */
	private static class DerbyTableMetaData extends DefaultTableMetaData
	{
		/**
		 * String constants, stored obfuscated and decoded when the class loads.
		 */
		private static String[] encodedStrings = {
				decode(encode("")),
				decode(encode(""))
		};

		public DerbyTableMetaData(com.elronor.jdbc.dbmaint.meta.DatabaseMetaData owner, java.sql.DatabaseMetaData meta, ResultSet rs) throws SQLException
		{
			super(owner, meta, rs);
		}
		
		/**
		 * Returns false if the index has no name or its name begins with the reserved prefix.
		 * @see com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData#acceptIndex(java.sql.ResultSet)
		 */
		protected boolean acceptIndex(ResultSet rs) throws SQLException
		{
			String indexName = rs.getString(encodedStrings[1]);
			if(indexName == null || indexName.startsWith(encodedStrings[0]))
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
				ca[0] ^= 91;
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
						pChar[i] ^= 0x60;
						break;
					case 1:
						pChar[i] ^= 0x7a;
						break;
					case 2:
						pChar[i] ^= 0x11;
						break;
					case 3:
						pChar[i] ^= 0x55;
						break;
					default:
						pChar[i] ^= 0x5b;
						break;
				}
			}
			return new String(pChar).intern();
		}
	}

}
