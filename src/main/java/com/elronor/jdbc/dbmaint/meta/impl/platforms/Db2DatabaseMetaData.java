package com.elronor.jdbc.dbmaint.meta.impl.platforms;

import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class Db2DatabaseMetaData extends DefaultDatabaseMetaData
{
	/**
	 * String constants, stored obfuscated and decoded when the class loads.
	 */
	private static String[] encodedStrings = {
			decodeStrings(stringToChars("")),
			decodeStrings(stringToChars("")),
	};

	
	public Db2DatabaseMetaData(Element config)
	{
		super(config);
	}
	
	public Db2DatabaseMetaData(Connection connection) throws SQLException 
	{
		super(connection);
	}
	
	protected boolean acceptTable(ResultSet rs) throws SQLException
	{
		if(encodedStrings[0].equalsIgnoreCase(rs.getString(encodedStrings[1]))) return false;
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
			ca[0] ^= 74;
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
					pChar[i] ^= 0x58;
					break;
				case 1:
					pChar[i] ^= 0x3a;
					break;
				case 2:
					pChar[i] ^= 0x4c;
					break;
				case 3:
					pChar[i] ^= 0x2c;
					break;
				default:
					pChar[i] ^= 0x4a;
					break;
			}
		}
		return new String(pChar).intern();
	}
}
