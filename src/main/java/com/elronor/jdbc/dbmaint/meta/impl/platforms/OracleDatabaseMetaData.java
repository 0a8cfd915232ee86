package com.elronor.jdbc.dbmaint.meta.impl.platforms;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class OracleDatabaseMetaData extends DefaultDatabaseMetaData
{
	/**
	 * String constants, stored obfuscated and decoded when the class loads.
	 */
	private static String[] encodedStrings = {
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
	};

	private static class OracleTableMetaData extends DefaultTableMetaData
	{
		/**
		 * String constants, stored obfuscated and decoded when the class loads.
		 */
		private static String[] encodedStrings = {
				decode(encode("")),
				decode(encode(""))
		};

		private static final String indexQuery = decode(encode(""));

		public OracleTableMetaData(com.elronor.jdbc.dbmaint.meta.DatabaseMetaData owner, java.sql.DatabaseMetaData meta, ResultSet rs) throws SQLException
		{
			super(owner, meta, rs);
		}

		protected void loadIndices(java.sql.DatabaseMetaData meta, String schemaName) throws SQLException
		{
			PreparedStatement ps = meta.getConnection().prepareStatement(indexQuery);
			ps.setString(1, getName().toUpperCase());
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				if(acceptIndex(rs))
				{
					String indexName = rs.getString(1);
					String unique = rs.getString(2);

					IndexMetaData index = getIndex(indexName);

					if(index == null)
					{
						index = getOwner().createIndex(this, indexName);
						index.setUnique(encodedStrings[0].equalsIgnoreCase(unique));
					}

					ColumnMetaData column = getColumn(rs.getString(3));
					if(column != null)
					{
						index.addColumn(column);
						addIndex(index);
					}
				}
			}
			rs.close();
			ps.close();
		}

		@Override
		protected void loadForeignKeys(java.sql.DatabaseMetaData meta, String schema) throws SQLException
		{
			// foreign keys are not loaded for Oracle tables
		}

		/** Returns false if the index has no name or its name begins with the reserved prefix. */
		protected boolean acceptIndex(ResultSet rs) throws SQLException
		{
			String name = rs.getString(1);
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
				ca[0] ^= 124;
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
						pChar[i] ^= 0x48;
						break;
					case 1:
						pChar[i] ^= 0x09;
						break;
					case 2:
						pChar[i] ^= 0x39;
						break;
					case 3:
						pChar[i] ^= 0x3f;
						break;
					default:
						pChar[i] ^= 0x7c;
						break;
				}
			}
			return new String(pChar).intern();
		}
	}

	public OracleDatabaseMetaData(Element config)
	{
		super(config);
	}

	public OracleDatabaseMetaData(Connection connection) throws SQLException
	{
		super(connection);
	}

	public TableMetaData createTable(DatabaseMetaData meta, ResultSet rs) throws SQLException
	{
		return new OracleTableMetaData(this, meta, rs);
	}

	protected boolean acceptTable(ResultSet rs) throws SQLException
	{
		if(rs.getString(encodedStrings[0]).toUpperCase().startsWith(encodedStrings[1]))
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
			ca[0] ^= 40;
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
					pChar[i] ^= 0x4f;
					break;
				case 1:
					pChar[i] ^= 0x79;
					break;
				case 2:
					pChar[i] ^= 0x7f;
					break;
				case 3:
					pChar[i] ^= 0x6d;
					break;
				default:
					pChar[i] ^= 0x28;
					break;
			}
		}
		return new String(pChar).intern();
	}
}
