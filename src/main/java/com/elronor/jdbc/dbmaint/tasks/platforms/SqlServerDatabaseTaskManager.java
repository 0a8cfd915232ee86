package com.elronor.jdbc.dbmaint.tasks.platforms;

import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DynamicDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.SqlServerDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;

import java.sql.Connection;
import java.sql.SQLException;

import org.dom4j.Element;

/**
 * <p>Title: SqlServerDatabaseTaskManager</p>
 * <p>Description: Task Manager for Sql Server specific database changes.</p>
 */

public class SqlServerDatabaseTaskManager extends DefaultDatabaseTaskManager {
	
	// 
	// Methods
	// 
	
	public SqlServerDatabaseTaskManager() {
		super(DynamicDataTypeMap.getDynamicDataTypeMap(dataTypeMapName));
	}
	
	/**
	 * Returns database metaData of the given data source.
	 * 
	 * @param connection Database connection
	 * @return Sql Server database metaData
	 * @throws java.sql.SQLException On query error
	 */
	public DatabaseMetaData getDatabaseMetaData(Connection connection) throws SQLException {
		return new SqlServerDatabaseMetaData(connection);
	}
	
	/**
	 * Created Sqlserver database metaData from the given model XML element.
	 *
	 * @param element the database element
	 * @return Sqlserver database metadata
	 */
	public DatabaseMetaData getDatabaseMetaData(Element element) {
		return new SqlServerDatabaseMetaData(element);
	}
	
	// 
	// Member Data
	// 
	
	private static String dataTypeMapName;
	
	private static char [] toXorChars(String from) {
		char [] chars = from.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 124);
		return chars;
	}
	
	// Decodes an obfuscated literal with a rotating XOR key
	private static String xorDecode(char [] xorChars) {
		char chars[] = xorChars;
		int l = xorChars.length;
		for(int i = 0; l > i; i++) {
			int x = 124;
			switch( i % 5 ) {
			case 0:
				x = 120;
				break;
				
			case 1:
				x = 71;
				break;
				
			case 2:
				x = 100;
				break;
				
			case 3:
				x = 48;				
				break;
				
			default:
				x = 124;
				break;
			}
			
			chars[i] = (char)(chars[i] ^ x);
		}
		String s = new String(chars);
		return s.intern();
	}
	
	static {
		dataTypeMapName = xorDecode(toXorChars(""));
	}
	
}
