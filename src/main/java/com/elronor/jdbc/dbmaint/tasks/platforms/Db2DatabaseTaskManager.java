/*
 * Supplies DB2 DDL generation to the generic task manager: each add override queues a private
 * inner task, and those tasks call back into this manager to build their SQL. Column declarations
 * for both table creation and added columns come from one getColumnDeclaration method, which
 * appends the mapped type, a cleaned default value and a not-null clause. Index names longer than
 * 18 characters are shortened by formatDb2IndexName, whose static cache and counter are shared by
 * all instances and calls, so a given stripped name keeps one short form while the class is
 * loaded. Index drops log and swallow their failures, so a batch of drops goes on past one bad
 * index.
 */
package com.elronor.jdbc.dbmaint.tasks.platforms;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DynamicDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.Db2DatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.CreateColumnTask;
import com.elronor.jdbc.dbmaint.tasks.CreateIndexTask;
import com.elronor.jdbc.dbmaint.tasks.CreateTableTask;
import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.DropIndexTask;
import com.elronor.jdbc.dbmaint.tasks.DropTableTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Implements a DatabaseTaskManager for IBM DB2 databases.
 */
public class Db2DatabaseTaskManager extends DefaultDatabaseTaskManager {
	private static final Logger logger = Logger.getLogger(unscrambleToString(toScrambledChars("")));
	/**
	 * Maps a stripped index name to its shortened form; entries are only added, never removed, so
	 * repeat calls with the same stripped name reuse the same short name.
	 */
	private static HashMap<String, String> indexNameCache = new HashMap<String, String>();
	/**
	 * Incremented on each cache miss, so two different stripped names that share their first 10
	 * characters still get different numeric suffixes.
	 */
	private static int indexNameCounter = 0;
	/**
	 * The constructor reads index 6 as the data type map key, getColumnDeclaration appends indexes
	 * 4 and 5, and formatDb2IndexName uses indexes 0 to 3.
	 */
	private static String[] strings = {
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars(""))
	};

	
	public Db2DatabaseTaskManager() {
		// The map chosen here is what getDataTypeMap returns later, both in getColumnDeclaration
		// and in the inner table and column tasks.
		super(DynamicDataTypeMap.getDynamicDataTypeMap(strings[6]));
	}

	@Override
	public DatabaseTask addCreateTableTask(TableMetaData table) {
		// Each add override wraps its argument in a DB2 inner task and returns whatever the
		// inherited addTask returns for it.
		return this.addTask(new Db2CreateTableTask(table));
	}
	

    @Override
    public DatabaseTask addCreateColumnTask(ColumnMetaData column) {
        return this.addTask(new Db2CreateColumnTask(column));
    }
		
	@Override
	public DatabaseTask addDropTableTask(TableMetaData table) {
		return this.addTask(new Db2DropTableTask(table));
	}
	
	@Override
	public DatabaseTask addCreateIndexTask(IndexMetaData index, boolean force) {
		// The force flag reaches Db2CreateIndexTask through its constructor parameter named
		// verbose and is passed unchanged to the superclass.
		return this.addTask(new Db2CreateIndexTask(index, force));
	}
	
	@Override
	public DatabaseTask addDropIndexTask(IndexMetaData index) {
		return this.addTask(new Db2DropIndexTask(index));
	}
	
	@Override
	public DatabaseMetaData getDatabaseMetaData(Connection conn) throws SQLException {
		// Metadata read from a live connection; the overload below builds it from a dom4j XML
		// element.
		return new Db2DatabaseMetaData(conn);
	}
	
	@Override
	public DatabaseMetaData getDatabaseMetaData(Element definition) {
		return new Db2DatabaseMetaData(definition);
	}

	/**
	 * Builds one column clause: quoted name, a space, the SQL type text, then an optional default
	 * and an optional not-null suffix; the quote string comes from the caller's statement
	 * executor.
	 */
	protected String getColumnDeclaration(ColumnMetaData column, String quoteString) {
		StringBuffer columnDeclaration = new StringBuffer();
		columnDeclaration.append(quoteString);
		columnDeclaration.append(column.getName());
		columnDeclaration.append(quoteString);
		columnDeclaration.append(" ");
		JdbcType jdbcType = column.getJdbcType();
		int length = column.getSize();
		int scale = column.getDecimals();
		// Size and decimals are passed as length and scale, so the type map decides how, or
		// whether, they appear in the type text.
		columnDeclaration.append(getDataTypeMap().getDataType(jdbcType)
				.toSqlString(length, scale));
		
		if (column.getDefaultValue() != null) {
			String def = column.getDefaultValue();
			// Handle constructs like: default(datetime) or ((0)) etc.
			int firstNoPar = def.indexOf('(');
			if (firstNoPar != -1) {
				int lastParIndex = def.lastIndexOf(')');
				if (lastParIndex != -1) {
					def = def.substring(firstNoPar + 1, lastParIndex);
				}
			}
			// Types that are not quotable lose one outer pair of single quotes, so "'5'" becomes
			// "5"; quotable types keep the value as given.
			if (!JdbcType.isQuotable(jdbcType)) {
				int firstNoQuote = def.indexOf('\'');
				if (firstNoQuote != -1) {
					int lastQuoteIndex = def.lastIndexOf('\'');
					if (lastQuoteIndex != -1) {
						def = def.substring(firstNoQuote + 1, lastQuoteIndex);
					}
				}
			}
			columnDeclaration.append(strings[4]).append(def);
		}
		
		// Pk has to be not null
		if (column.isPrimaryKey() || !column.isNullable()) {
			// Appended when the column is a primary key even if it is marked nullable.
			columnDeclaration.append(strings[5]);
		}
		return columnDeclaration.toString();
	}
	
	/**
	 * Returns a name DB2 can accept. With a stripped name of 25 characters, a cache miss and a
	 * counter of 3, the short form is its first 10 characters plus strings[1] formatted with 3,
	 * and the counter becomes 4.
	 */
	protected static String formatDb2IndexName(String originalIndexName) {
		
		// If the index name can fit as is, leave it alone
		if (originalIndexName.length() <= 18) {
			return originalIndexName;
		}
		
		// Strip the leading and trailing parts and reuse a shortened name per stripped name
		String strippedIndexName = originalIndexName.substring(originalIndexName.indexOf("") + 1);
		strippedIndexName = strippedIndexName.substring(0, strippedIndexName.lastIndexOf(""));
		// A hit skips the counter, so the same stripped name keeps its first suffix.
		String newIndexName = indexNameCache.get(strippedIndexName);
		
		if (newIndexName == null) {
			int substringLength = strippedIndexName.length();
			// Stripped names of 10 characters or fewer are used whole before the suffix.
			if (substringLength > 10) {
				substringLength = 10;
			}
			newIndexName = strippedIndexName.substring(0, substringLength) + String.format(strings[1], Integer.valueOf(indexNameCounter));
			indexNameCounter++;
			indexNameCache.put(strippedIndexName, newIndexName);
		}
		
		// The final name is the prefix strings[2], the cached short form, then the portion cut
		// from the end of the original name.
		String columnListPortion = originalIndexName.substring(originalIndexName.lastIndexOf(""));
		newIndexName = strings[2] + newIndexName + columnListPortion;
		
		// Debug output records the original and the replacement name together, for matching the
		// two later.
		logger.debug(strings[0] + originalIndexName + strings[3] + newIndexName);
		
		return newIndexName;
	}

	/**
	 * Changes the array only when it holds exactly one char, XORing that char with a fixed value;
	 * other lengths come back as toCharArray produced them.
	 */
	private static char[] toScrambledChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 104;
		}
		return chars;
	}

	// Reverses the XOR scrambling of a string constant
	private static String unscrambleToString(char chars[]) {
		char firstChar = '\000';
		int i = 0;
		for (int j = chars.length; i < j; i++) {
			char c = chars[i];
			// The XOR key cycles with the position modulo 5, so positions 0 and 5 use the same key
			// and the default branch is never reached.
			switch (i % 5) {
				case 0: // '\0'
					firstChar = 'u';
					break;
	
				case 1: // '\001'
					firstChar = 'X';
					break;
	
				case 2: // '\002'
					firstChar = 'u';
					break;
	
				case 3: // '\003'
					firstChar = '\026';
					break;
	
				case 4: // '\004'
					firstChar = 'h';
					break;
				default:
				break;
			}
			chars[i] = (char) (c ^ firstChar);
		}
	
		// Interning makes equal results share one String instance.
		return (new String(chars)).intern();
	}
	
/**
 * Drops a table through the inherited logic, but the createDropIndexTask hook supplies DB2 drop
 * index tasks for the table's indexes.
 */
private class Db2DropTableTask extends DropTableTask {

		public Db2DropTableTask(TableMetaData table) {
			super(table);
		}

		@Override
		protected DropIndexTask createDropIndexTask(IndexMetaData index) {
			return new Db2DropIndexTask(index);
		}
		
	}

	private class Db2DropIndexTask extends DropIndexTask {

		/**
		 * A private copy of the index, read by getDropIndexTasks and execute.
		 */
		private IndexMetaData index;
		
		private static String[] strings = {
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars(""))
		};;

		public Db2DropIndexTask(IndexMetaData index) {
			super(index);
			this.index = index;
		}

		@Override
		protected Collection getDropIndexTasks(StatementExecutor stmtExecutor) {
			Collection dropIndexTasks = new LinkedList();
			StringBuffer sb = new StringBuffer();
			sb.append(strings[2]);
			String possiblyTruncatedIndexName = this.index.getName().trim();
			sb.append(possiblyTruncatedIndexName);
			dropIndexTasks.add(new DDLTask(sb.toString()));
			return dropIndexTasks;
		}

		/**
		 * Wraps the execution of the dropIndexTask in a try/catch to keep
		 * from failing to drop many indexes when DB2 fails to drop one.
		 */
		@Override
		public void execute(StatementExecutor stmtExecutor) throws SQLException {
			// Any Exception, runtime ones included, is caught here and not rethrown, so the caller
			// carries on as if the drop had succeeded.
			try {
				super.execute(stmtExecutor);
			} catch (Exception e) {
				// The warning carries only the message; the error line repeats it with the stack
				// trace.
				logger.warn(strings[0] + index.getName() + strings[1]);
				logger.error(strings[0] + index.getName() + strings[1], e);
			}
		}

		/**
		 * This nested pair uses its own XOR values, so the arrays in this class are built
		 * independently of the outer class's helpers.
		 */
		private static char[] toScrambledChars(String s) {
			char chars[] = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 60;
			}
			return chars;
		}

		private static String unscrambleToString(char chars[]) {
			char firstChar = '\000';
			int i = 0;
			for (int j = chars.length; i < j; i++) {
				char c = chars[i];
				switch (i % 5) {
					case 0: // '\0'
						firstChar = '*';
						break;
		
					case 1: // '\001'
						firstChar = '\177';
						break;
		
					case 2: // '\002'
						firstChar = '\021';
						break;
		
					case 3: // '\003'
						firstChar = 'q';
						break;
		
					case 4: // '\004'
						firstChar = '<';
						break;
					default:
					break;
				}
				chars[i] = (char) (c ^ firstChar);
			}
		
			return (new String(chars)).intern();
		}
		
	}
	
	private class Db2CreateTableTask extends CreateTableTask {

		public Db2CreateTableTask(TableMetaData table) {
			// Hands the outer manager's data type map to the superclass.
			super(table, Db2DatabaseTaskManager.this.getDataTypeMap());
		}
		
		@Override
		protected String getColumnDeclaration(ColumnMetaData column, StatementExecutor stmtExecutor)
		throws SQLException {
			// Delegating to the outer manager gives table creation and column addition the same
			// declaration rules; the quote string is read from the executor on each call.
			return Db2DatabaseTaskManager.this.getColumnDeclaration(column, stmtExecutor.getQuote());
		}
	}
	
	private class Db2CreateColumnTask extends CreateColumnTask {
	    /**
	     * Kept because the superclass hook below receives no column argument.
	     */
	    private ColumnMetaData column;
	    
	    public Db2CreateColumnTask(ColumnMetaData column) {
	        super(column, Db2DatabaseTaskManager.this.getDataTypeMap());
	        this.column = column;
	    }
	    
	    @Override
	    protected String getColumnDeclaration(StatementExecutor stmtExecutor)
	    	throws SQLException {
	    	return Db2DatabaseTaskManager.this.getColumnDeclaration(this.column, stmtExecutor.getQuote());
	    }
	}
	private class Db2CreateIndexTask extends CreateIndexTask {
		IndexMetaData index;
		/**
		 * Index 3 opens the statement, index 4 is added for unique indexes, index 0 precedes the
		 * name, index 2 precedes the table and index 1 separates columns.
		 */
		private static String[] strings = {
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars(""))
		};

		public Db2CreateIndexTask(IndexMetaData index, boolean verbose) {
			super(index, verbose);
			this.index = index;
		}

		@Override
		protected String formatName(StatementExecutor stmtExecutor, String name) throws SQLException {
			String quote = stmtExecutor.getQuote();
			return quote + name + quote;
		}

		@Override
		protected Collection getCreateIndexTasks(StatementExecutor stmtExecutor) throws SQLException {
			Collection createIndexTasks = new LinkedList();
			StringBuffer sb = new StringBuffer(strings[3]);
			if (this.index.isUnique()) {
				sb.append(strings[4]);
			}
			sb.append(strings[0]);
			
			// The name is shortened before formatting, so quoting applies to the DB2-length form.
			String newIndexName = Db2DatabaseTaskManager.formatDb2IndexName(index.getName());
			
			sb.append(formatIndexName(stmtExecutor, newIndexName));
			sb.append(strings[2]);
			sb.append(formatName(stmtExecutor, this.index.getTable()));
			sb.append("");
			boolean firstIndexCol = true;
			// A separator goes before every column except the first, so columns a, b and c give a,
			// strings[1], b, strings[1], c.
			for (Iterator colsIt = this.index.getColumns().iterator(); colsIt.hasNext();) {
				if (!firstIndexCol) {
					sb.append(strings[1]);
				}
				firstIndexCol = false;
				sb.append(formatName(stmtExecutor, (ColumnMetaData) colsIt.next()));
			}

			sb.append("");
			
			// The whole index becomes a single DDL task in the returned list.
			createIndexTasks.add(new DDLTask(sb.toString()));
			return createIndexTasks;
		}
		
		/**
		 * This nested pair uses its own XOR values for the arrays of this class.
		 */
		private static char[] toScrambledChars(String s) {
			char chars[] = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 14;
			}
			return chars;
		}

		private static String unscrambleToString(char chars[]) {
			char firstChar = '\000';
			int i = 0;
			for (int j = chars.length; i < j; i++) {
				char c = chars[i];
				switch (i % 5) {
					case 0: // '\0'
						firstChar = '\016';
						break;
		
					case 1: // '\001'
						firstChar = '7';
						break;
		
					case 2: // '\002'
						firstChar = '{';
						break;
		
					case 3: // '\003'
						firstChar = 'L';
						break;
		
					case 4: // '\004'
						firstChar = '\016';
						break;
					default:
					break;
				}
				chars[i] = (char) (c ^ firstChar);
			}
		
			return (new String(chars)).intern();
		}
	}
}
