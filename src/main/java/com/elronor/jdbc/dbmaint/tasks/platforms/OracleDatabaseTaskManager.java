/*
 * Oracle-specific database task manager: it resolves its column data type map by a name computed
 * when the class loads, and overrides every add*Task factory so each queued task is an Oracle
 * subclass that upper-cases identifiers. Most subclasses change only name formatting. The
 * create-index and create-table tasks instead assemble one DDL statement from static string
 * fragments built in their own static initializers. They may also append a table space clause,
 * looked up by the upper-cased table name in TableSpaceNames and then in the JdoPropertiesAdapter
 * table space map. Metadata comes from OracleDatabaseMetaData, read either from a live connection
 * or from a model XML element.
 */
package com.elronor.jdbc.dbmaint.tasks.platforms;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DataTypeMap;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DynamicDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.OracleDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.ClearTableTask;
import com.elronor.jdbc.dbmaint.tasks.CreateColumnTask;
import com.elronor.jdbc.dbmaint.tasks.CreateForeignKeyTask;
import com.elronor.jdbc.dbmaint.tasks.CreateIndexTask;
import com.elronor.jdbc.dbmaint.tasks.CreateTableTask;
import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.DropColumnTask;
import com.elronor.jdbc.dbmaint.tasks.DropForeignKeyTask;
import com.elronor.jdbc.dbmaint.tasks.DropIndexTask;
import com.elronor.jdbc.dbmaint.tasks.DropTableTask;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;
import com.elronor.persistence.util.TableSpaceNames;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.dom4j.Element;

/**
 * <p>Title: OracleDatabaseTaskManager </p>
 * <p>Description: Task Manager for Oracle specific database changes.</p>
 */

public class OracleDatabaseTaskManager extends DefaultDatabaseTaskManager {
	
	// 
	// Methods
	// 
	
	public OracleDatabaseTaskManager() {
		// The data type map name is set by the class static initializer, which finishes before any
		// constructor runs, so the field is already assigned here.
		super(DynamicDataTypeMap.getDynamicDataTypeMap(dataTypeMapName));
	}
	
	public DatabaseTask addCreateTableTask(TableMetaData table) {
		// The map from getDataTypeMap() is handed on so column types in the CREATE TABLE statement
		// come from the same map given to the superclass.
		return addTask(new OracleCreateTableTask(table, getDataTypeMap()));
	}
	
	public DatabaseTask addClearTableTask(TableMetaData table) {
		return addTask(new OracleClearTableTask(table));
	}
	
	public DatabaseTask addDropTableTask(TableMetaData table) {
		return addTask(new OracleDropTableTask(table));
	}
	
	public DatabaseTask addCreateIndexTask(IndexMetaData index, boolean ignoreColumns) {
		// ignoreColumns is passed through to the base CreateIndexTask unchanged; the Oracle
		// override of statement building does not read it.
		return addTask(new OracleCreateIndexTask(index, ignoreColumns));
	}
	
	public DatabaseTask addCreateForeignKeyTask(ForeignKeyMetaData foreignKey) {
		return addTask(new OracleCreateForeignKeyTask(foreignKey));
	}
	
	public DatabaseTask addDropIndexTask(IndexMetaData index) {
		return addTask(new OracleDropIndexTask(index));
	}
	
	public DatabaseTask addCreateColumnTask(ColumnMetaData column) {
		// Uses the same data type map as table creation, so a column added later is typed the same
		// way as one created with its table.
		return addTask(new OracleCreateColumnTask(column, getDataTypeMap()));
	}
	
	public DatabaseTask addDropColumnTask(ColumnMetaData column) {
		return addTask(new OracleDropColumnTask(column));
	}
	
	public DatabaseTask addDropForeignKeyTask(ForeignKeyMetaData foreignKey) {
		return addTask(new OracleDropForeignKeyTask(foreignKey));
	}
	
	/**
	 * Returns database metaData of the given data source.
	 * 
	 * @param connection Database connection
	 * @return Oracle database metaData
	 * @throws SQLException On query error
	 */
	public DatabaseMetaData getDatabaseMetaData(Connection connection) throws SQLException {
		return new OracleDatabaseMetaData(connection);
	}
	
	/**
	 * Created Oracle database metaData from the given model XML element.
	 *
	 * @param element the database element
	 * @return Oracle database metadata
	 */
	public DatabaseMetaData getDatabaseMetaData(Element element) {
		return new OracleDatabaseMetaData(element);
	}
	
	/**
	 * Every Oracle task routes identifier names through here, so names are sent upper-cased:
	 * "order_items" becomes "ORDER_ITEMS". A null name throws NullPointerException from
	 * toUpperCase.
	 */
	protected static String formatName(String name) {
		return name.toUpperCase();
	}
	
	// 
	// Local Classes
	// 
	
	private class OracleDropColumnTask extends DropColumnTask {
		public OracleDropColumnTask(ColumnMetaData column) {
			super(column);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
		
		/**
		 * Any index drop the base column task builds through this factory gets the Oracle
		 * statement form and upper-cased name.
		 */
		protected DropIndexTask createDropIndexTask(IndexMetaData index) {
			return new OracleDropIndexTask(index);
		}
	}
	
	private class OracleCreateColumnTask extends CreateColumnTask {
		public OracleCreateColumnTask(ColumnMetaData column, DataTypeMap dMap) {
			super(column, dMap);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
	}
	
	private class OracleDropIndexTask extends DropIndexTask {
		
		public OracleDropIndexTask(IndexMetaData index) {
			super(index);
			// Kept in this subclass because getDropIndexTasks reads it directly to format the
			// index name.
			this.index = index;
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
		
		/**
		 * Always returns a list holding exactly one DDLTask: the static prefix followed by the
		 * index name formatted through the inherited overload.
		 */
		protected Collection getDropIndexTasks(StatementExecutor executor) throws SQLException {
			Collection dropIndexTasks = new LinkedList();
			StringBuffer buf = new StringBuffer();
			buf.append(dropIndexPrefix);
			buf.append(formatName(executor, this.index));
			dropIndexTasks.add(new DDLTask(buf.toString()));
			return dropIndexTasks;
		}
		
		private IndexMetaData index;
		
		/**
		 * Computed once during class initialization by passing the literal through toChars and
		 * then fromChars.
		 */
		private static final String dropIndexPrefix = fromChars(toChars(""));
		
		/**
		 * Only a one-character input is altered here, XORed with 53; empty and longer inputs come
		 * back as their plain character array.
		 */
		private static char[] toChars(String from) {
			char[] chars = from.toCharArray();
			if( chars.length == 1 ) {
				chars[0] = (char)(chars[0] ^ 53);
			}
			return chars;
		}
		
		// Decodes an obfuscated literal with a rotating XOR key
		private static String fromChars(char c[]) {
			// ac and c are the same array, so the loop rewrites the caller's array in place. An
			// empty array leaves the loop at once and yields an empty string.
			char ac[] = c;
			int l = c.length;
			for(int i = 0; l > i; i++) {
				int key;
				// The key cycles over five values by position: a seven-character array is XORed
				// with 104, 72, 109, 103, 53, 104, 72.
				switch( i % 5 ) {
				case 0:
					key = 104;
					break;
					
				case 1:
					key = 72;
					break;
					
				case 2:
					key = 109;
					break;
					
				case 3:
					key = 103;
					break;
					
				default:
					key = 53;
					break;
				}
				ac[i] = (char)(ac[i] ^ key);
			}
			
			// valueOf reads the array after the in-place XOR, and intern returns the pooled
			// instance, so equal results share one String object.
			return String.valueOf(c).intern();
		}
	}
	
	private class OracleDropForeignKeyTask extends DropForeignKeyTask {
		public OracleDropForeignKeyTask(ForeignKeyMetaData fMeta) {
			super(fMeta);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
	}
	
	private class OracleCreateForeignKeyTask extends CreateForeignKeyTask {
		public OracleCreateForeignKeyTask(ForeignKeyMetaData foreignKey) {
			super(foreignKey);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
	}
	
	/**
	 * Both the statement text and its optional table space clause are produced in
	 * getCreateIndexTasks below.
	 */
	private class OracleCreateIndexTask extends CreateIndexTask {
		public OracleCreateIndexTask(IndexMetaData index, boolean ignoreColumns) {
			super(index, ignoreColumns);
			this.index = index;
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
		
		protected Collection getCreateIndexTasks(StatementExecutor executor) throws SQLException {
			Collection createTasks = new LinkedList();
			// Each clause is a slot of createIndexFragments; slot 8 is added only for unique
			// indexes.
			StringBuffer buf = new StringBuffer(createIndexFragments[4]);
			if( index.isUnique() )
				buf.append(createIndexFragments[8]);
			buf.append(createIndexFragments[9]);
			String indexName = formatName(executor, index);
			buf.append(indexName);
			buf.append(createIndexFragments[2]);
			// The table name goes through the same formatName as the index name, so both appear
			// upper-cased.
			String tableName = formatName(executor, index.getTable());
			buf.append(tableName).append("");
			Iterator iter = index.getColumns().iterator();
			// The update clause appends each column after the body has run, so a separator goes
			// before every column but the first: columns A, B give "A", slot 11, "B". An index
			// with no columns appends none.
			for(boolean first = true; iter.hasNext(); buf.append(formatName(executor, (ColumnMetaData)iter.next()))) {
				if( !first )
					buf.append(createIndexFragments[11]);
				first = false;
			}
			
			buf.append("");
			// The table space setting is looked up by the upper-cased table name, defaulting to an
			// empty string, so a table with no entry skips the whole clause.
			String tableSpaceProperty = TableSpaceNames.getInstance().getProperty(index.getTable().getName()
					.toUpperCase(), "");
			if( !StringUtil.isNullEmptyOrBlank(tableSpaceProperty) ) {
				JdoPropertiesAdapter properties = JdoPropertiesAdapter.getInstance();
				java.util.HashMap tableSpaceNames = properties.getTableSpaceNames();
				String tableSpace = null;
				// The setting is compared case-insensitively with slots 7, 1 and 0, each choosing
				// a different key (slot 3, 10 or 6) into the adapter's table space map. With no
				// match tableSpace stays null.
				if( tableSpaceProperty.equalsIgnoreCase(createIndexFragments[7]) )
					tableSpace = (String)tableSpaceNames.get(createIndexFragments[3]);
				else if( tableSpaceProperty.equalsIgnoreCase(createIndexFragments[1]) )
					tableSpace = (String)tableSpaceNames.get(createIndexFragments[10]);
				else if( tableSpaceProperty.equalsIgnoreCase(createIndexFragments[0]) )
					tableSpace = (String)tableSpaceNames.get(createIndexFragments[6]);
				// Appended only when the chosen key maps to a non-blank name, which is then
				// upper-cased.
				if( !StringUtil.isNullEmptyOrBlank(tableSpace) )
					buf.append(createIndexFragments[5]).append(tableSpace.toUpperCase());
			}
			// The whole index is created by this single DDLTask.
			createTasks.add(new DDLTask(buf.toString()));
			return createTasks;
		}
		
		IndexMetaData index;
		/**
		 * Filled once by the static initializer below; getCreateIndexTasks reads each of its
		 * twelve slots.
		 */
		private static String createIndexFragments[];
		
		/**
		 * As in the other helpers, only a one-character input is altered, here XORed with 62.
		 */
		private static char[] stringToChars(String from) {
			char[] chars = from.toCharArray();
			if( chars.length == 1 ) {
				chars[0] = (char)(chars[0] ^ 62);
			}
			return chars;
		}
		
		static {
			createIndexFragments = (new String[] {
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars(""))
					});
		}
		
		// Decodes an obfuscated literal with a rotating XOR key
		private static String decodeString(char c[]) {
			char ac[] = c;
			int l = c.length;
			for(int i = 0; l > i; i++) {
				int key;
				// Keys cycle by position modulo 5 through 61, 49, 10, 94, 62, rewriting the passed
				// array in place.
				switch( i % 5 ) {
				case 0:
					key = 61;
					break;
					
				case 1:
					key = 49;
					break;
					
				case 2:
					key = 10;
					break;
					
				case 3:
					key = 94;
					break;
					
				default:
					key = 62;
					break;
				}
				ac[i] = (char)(ac[i] ^ key);
			}
			
			return String.valueOf(c).intern();
		}
	}
	
	private class OracleDropTableTask extends DropTableTask {
		public OracleDropTableTask(TableMetaData table) {
			super(table);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
		
		protected DropIndexTask createDropIndexTask(IndexMetaData index) {
			return new OracleDropIndexTask(index);
		}
	}
	
	private class OracleClearTableTask extends ClearTableTask {
		public OracleClearTableTask(TableMetaData table) {
			super(table);
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
	}
	
	private class OracleCreateTableTask extends CreateTableTask {
		public OracleCreateTableTask(TableMetaData table, DataTypeMap dataTypes) {
			super(table, dataTypes);
			// Kept here because getCreateTableTasks reads the table's name and columns directly.
			this.table = table;
		}
		
		protected String formatName(StatementExecutor executor, String name) throws SQLException {
			return OracleDatabaseTaskManager.formatName(name);
		}
		
		/**
		 * Builds one CREATE TABLE statement. The table's columns come first, then a primary key
		 * clause with an optional index table space, then an optional data table space.
		 */
		protected Collection getCreateTableTasks(StatementExecutor executor) throws SQLException {
			String tableName = TableSpaceNames.getInstance().getProperty(table.getName()
					.toUpperCase(), "");
			String dataTableSpace = null;
			String indexTableSpace = null;
			// The setting is matched case-insensitively against slots 9, 4 and 8. Each match
			// selects a pair of keys into the adapter map, one for the data table space and one
			// for the primary key index. No match leaves both null.
			if( !StringUtil.isNullEmptyOrBlank(tableName) ) {
				JdoPropertiesAdapter properties = JdoPropertiesAdapter.getInstance();
				HashMap tableSpaceNames = properties.getTableSpaceNames();
				if( tableName.equalsIgnoreCase(createTableFragments[9]) ) {
					dataTableSpace = (String)tableSpaceNames.get(createTableFragments[3]);
					indexTableSpace = (String)tableSpaceNames.get(createTableFragments[2]);
				} else if( tableName.equalsIgnoreCase(createTableFragments[4]) ) {
					dataTableSpace = (String)tableSpaceNames.get(createTableFragments[5]);
					indexTableSpace = (String)tableSpaceNames.get(createTableFragments[7]);
				} else if( tableName.equalsIgnoreCase(createTableFragments[8]) ) {
					dataTableSpace = (String)tableSpaceNames.get(createTableFragments[6]);
					indexTableSpace = (String)tableSpaceNames.get(createTableFragments[13]);
				}
			}
			Collection statements = new LinkedList();
			StringBuffer sql = new StringBuffer(createTableFragments[11]);
			sql.append(formatName(executor, table));
			sql.append("");
			Iterator iter = table.getColumns().iterator();
			StringBuffer keyColumns = new StringBuffer();
			// Column declarations come from the inherited getColumnDeclaration and are separated
			// by slot 1. Primary key columns are also gathered into keyColumns in table order.
			for(boolean first = true; iter.hasNext();) {
				if( !first )
					sql.append(createTableFragments[1]);
				first = false;
				ColumnMetaData column = (ColumnMetaData)iter.next();
				sql.append(getColumnDeclaration(column, executor));
				// Key columns are joined with slot 1 as well: for columns ID (key), NAME, TENANT
				// (key), keyColumns holds "ID", slot 1, "TENANT".
				if( column.isPrimaryKey() ) {
					if( keyColumns.length() > 0 )
						keyColumns.append(createTableFragments[1]);
					keyColumns.append(formatName(executor, column));
				}
			}
			
			// The primary key clause is written only when at least one column is flagged as a key,
			// and the index table space can only appear inside it.
			if( keyColumns.length() > 0 ) {
				sql.append(createTableFragments[1]);
				sql.append(createTableFragments[0]).append(keyColumns.toString())
				.append("");
				// Unlike the data table space below, the index table space name is appended
				// without upper-casing.
				if( !StringUtil.isNullEmptyOrBlank(indexTableSpace) )
					sql.append(createTableFragments[10]).append(indexTableSpace);
			}
			sql.append("");
			if( !StringUtil.isNullEmptyOrBlank(dataTableSpace) )
				sql.append(createTableFragments[12]).append(dataTableSpace.toUpperCase());
			statements.add(new DDLTask(sql.toString()));
			return statements;
		}
		
		/**
		 * Filled once by the static initializer below; getCreateTableTasks reads all fourteen
		 * slots.
		 */
		private static String createTableFragments[];
		TableMetaData table;
		
		/**
		 * A one-character input is XORed with 83; empty and longer inputs are returned unchanged.
		 */
		private static char[] stringToChars(String from) {
			char[] chars = from.toCharArray();
			if( chars.length == 1 ) {
				chars[0] = (char)(chars[0] ^ 83);
			}
			return chars;
		}
		
		static {
			createTableFragments = (new String[] {
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars("")),
					decodeString(stringToChars("")), decodeString(stringToChars(""))
					});
		}
		
		// Decodes an obfuscated literal with a rotating XOR key
		private static String decodeString(char c[]) {
			char ac[] = c;
			int l = c.length;
			for(int i = 0; l > i; i++) {
				int key;
				// Keys cycle by position modulo 5 through 100, 104, 58, 53, 83. The array is
				// rewritten in place before valueOf reads it.
				switch( i % 5 ) {
				case 0:
					key = 100;
					break;
					
				case 1:
					key = 104;
					break;
					
				case 2:
					key = 58;
					break;
					
				case 3:
					key = 53;
					break;
					
				default:
					key = 83;
					break;
				}
				ac[i] = (char)(ac[i] ^ key);
			}
			
			return String.valueOf(c).intern();
		}
	}
	
	/**
	 * Assigned once by the static initializer at the end of the class and read only by the
	 * constructor.
	 */
	private static String dataTypeMapName;
	
	/**
	 * Only a one-character input is altered, XORed with 87, before xorDecode applies its own key
	 * for position 0.
	 */
	private static char [] toXorChars(String from) {
		char [] chars = from.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 87);
		return chars;
	}
	
	// Decodes an obfuscated literal with a rotating XOR key
	private static String xorDecode(char [] xorChars) {
		char chars[] = xorChars;
		int l = xorChars.length;
		for(int i = 0; l > i; i++) {
			// The initial 87 is always replaced by the switch. The keys cycle by position through
			// 67, 17, 80, 43, 87.
			int x = 87;
			switch( i % 5 ) {
			case 0:
				x = 67;
				break;
				
			case 1:
				x = 17;
				break;
				
			case 2:
				x = 80;
				break;
				
			case 3:
				x = 43;				
				break;
				
			default:
				x = 87;
				break;
			}
			
			chars[i] = (char)(chars[i] ^ x);
		}
		// The String copies the XORed array, and intern gives one shared instance for the map
		// name.
		String s = new String(chars);
		return s.intern();
	}
	
	static {
		// Runs during class initialization, so the name is ready before the constructor passes it
		// to DynamicDataTypeMap.
		dataTypeMapName = xorDecode(toXorChars(""));
	}
}
