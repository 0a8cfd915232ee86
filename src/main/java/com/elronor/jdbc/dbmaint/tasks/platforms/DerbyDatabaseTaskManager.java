/*
 * Supplies Derby DDL generation to the generic task manager: its overrides queue private inner
 * tasks for creating and dropping tables, adding columns and dropping indexes, and those tasks
 * call back into this manager for column declarations. Index creation is not overridden here, so
 * it stays with the inherited manager. Default values have every nested layer of parentheses
 * peeled off before they are written. Index drops log and swallow their failures so a batch of
 * drops goes on past one bad index.
 */
package com.elronor.jdbc.dbmaint.tasks.platforms;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DynamicDataTypeMap;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.DerbyDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.CreateColumnTask;
import com.elronor.jdbc.dbmaint.tasks.CreateTableTask;
import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.DropIndexTask;
import com.elronor.jdbc.dbmaint.tasks.DropTableTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Implements a DatabaseTaskManager for Derby databases.
 */
public class DerbyDatabaseTaskManager extends DefaultDatabaseTaskManager {
	private static final Logger logger = Logger.getLogger(unscrambleToString(toScrambledChars("")));
	
	/**
	 * Index 2 is the data type map key, and getColumnDeclaration appends indexes 1 and 0.
	 */
	private static String[] strings = {
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars("")),
			unscrambleToString(toScrambledChars(""))
	};;
	
	public DerbyDatabaseTaskManager() {
		// The map chosen here is what getDataTypeMap returns to getColumnDeclaration and to the
		// inner tasks.
		super(DynamicDataTypeMap.getDynamicDataTypeMap(strings[2]));
	}

	@Override
	public DatabaseTask addCreateTableTask(TableMetaData table) {
		// Each add override wraps its argument in a Derby inner task and returns whatever the
		// inherited addTask returns.
		return this.addTask(new DerbyCreateTableTask(table));
	}

    @Override
    public DatabaseTask addCreateColumnTask(ColumnMetaData column) {
        return this.addTask(new DerbyCreateColumnTask(column));
    }
		
	@Override
	public DatabaseTask addDropTableTask(TableMetaData table) {
		return this.addTask(new DerbyDropTableTask(table));
	}

	@Override
	public DatabaseTask addDropIndexTask(IndexMetaData index) {
		return this.addTask(new DerbyDropIndexTask(index));
	}
	
	@Override
	public DatabaseMetaData getDatabaseMetaData(Connection conn) throws SQLException {
		// Metadata read from a live connection; the overload below builds it from a dom4j XML
		// element.
		return new DerbyDatabaseMetaData(conn);
	}
	
	@Override
	public DatabaseMetaData getDatabaseMetaData(Element definition) {
		return new DerbyDatabaseMetaData(definition);
	}

	/**
	 * Builds one column clause: quoted name, a space, the mapped SQL type using size and decimals,
	 * an optional default and an optional not-null suffix.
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
        columnDeclaration.append(this.getDataTypeMap().getDataType(jdbcType)
                .toSqlString(length, scale));
        
        if (column.getDefaultValue() != null) {
        	String def = column.getDefaultValue();
        	// Handle constructs like: default(datetime) or ((0)) etc.
        	int firstNoPar;
        	// Unlike the single pass in the DB2 manager, this loop peels every layer: "((0))"
        	// becomes "(0)" and then "0"; it stops once no '(' remains or no ')' is found, and
        	// each pass shortens the string, so it ends.
        	while ((firstNoPar = def.indexOf('(')) != -1) {
        		int lastParIndex = def.lastIndexOf(')');
        		if (lastParIndex != -1) {
        			def = def.substring(firstNoPar + 1, lastParIndex);
        		} else {
        			break;
        		}
        	}
        	
        	// For types that are not quotable one outer pair of single quotes is removed, so "'5'"
        	// becomes "5".
        	if (!JdbcType.isQuotable(jdbcType)) {
        		int firstNoQuote = def.indexOf('\'');
        		if (firstNoQuote != -1) {
        			int lastQuoteIndex = def.lastIndexOf('\'');
        			if (lastQuoteIndex != -1) {
        				def = def.substring(firstNoQuote + 1, lastQuoteIndex);
        			}
        		}
        	}
        	columnDeclaration.append(strings[1]).append(def);
        }
        
        // Pk has to be not null
        if (column.isPrimaryKey() || !column.isNullable()) {
        	// Appended for primary keys even when the column is marked nullable.
        	columnDeclaration.append(strings[0]);
        }
		return columnDeclaration.toString();
	}
	
	/**
	 * Inherited table drop whose createDropIndexTask hook supplies Derby drop index tasks for the
	 * table's indexes.
	 */
	private class DerbyDropTableTask extends DropTableTask {
		public DerbyDropTableTask(TableMetaData tableMetaData) {
			super(tableMetaData);
		}

		@Override
		protected DropIndexTask createDropIndexTask(IndexMetaData index) {
			return new DerbyDropIndexTask(index);
		}
	};

	private class DerbyDropIndexTask extends DropIndexTask {

		/**
		 * A private copy of the index, read by getDropIndexTasks and execute.
		 */
		private IndexMetaData index;

		private static String[] strings = {
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars("")),
				unscrambleToString(toScrambledChars(""))
		};;
		
		public DerbyDropIndexTask(IndexMetaData index) {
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
		 * from failing to drop many indexes when one fails to drop.
		 */
		@Override
		public void execute(StatementExecutor stmtExecutor) throws SQLException {
			// Any Exception, runtime ones included, is caught and not rethrown, so the caller
			// carries on as if the drop had succeeded.
			try {
				super.execute(stmtExecutor);
			} catch (Exception e) {
				// The warning carries only the message; the error line repeats it with the stack
				// trace.
				logger.warn(strings[1] + index.getName() + strings[0]);
				logger.error(strings[1] + index.getName() + strings[0], e);
			}
		}

		/**
		 * This nested pair uses its own XOR values, separate from the outer class's helpers.
		 */
		private static char[] toScrambledChars(String s) {
			char chars[] = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 118;
			}
			return chars;
		}

		private static String unscrambleToString(char chars[]) {
			char firstChar = '\000';
			int i = 0;
			for (int j = chars.length; i < j; i++) {
				char c = chars[i];
				// The key cycles with the position modulo 5, so the default branch is never
				// reached.
				switch (i % 5) {
					case 0: // '\0'
						firstChar = 'j';
						break;
		
					case 1: // '\001'
						firstChar = 'l';
						break;
		
					case 2: // '\002'
						firstChar = '\r';
						break;
		
					case 3: // '\003'
						firstChar = '<';
						break;
		
					case 4: // '\004'
						firstChar = 'v';
						break;
					default:
					break;
				}
				chars[i] = (char) (c ^ firstChar);
			}
		
			return (new String(chars)).intern();
		}
	}

	private class DerbyCreateTableTask extends CreateTableTask {
		/**
		 * Hands the outer manager's data type map to the superclass.
		 */
		public DerbyCreateTableTask(TableMetaData tableMetaData) {
			super(tableMetaData, DerbyDatabaseTaskManager.this.getDataTypeMap());
		}
		@Override
		protected String getColumnDeclaration(ColumnMetaData column, StatementExecutor stmtExecutor)
		throws SQLException {
			// Delegating keeps table creation and column addition on the same declaration rules,
			// with the quote string read from the executor.
			return DerbyDatabaseTaskManager.this.getColumnDeclaration(column, stmtExecutor.getQuote());
		}
	}

    private class DerbyCreateColumnTask extends CreateColumnTask {
    	/**
    	 * Kept because the superclass hook below receives no column argument.
    	 */
    	private ColumnMetaData column;
    	
        public DerbyCreateColumnTask(ColumnMetaData column) {
            super(column, DerbyDatabaseTaskManager.this.getDataTypeMap());
            this.column = column;
        }
        
        @Override
        protected String getColumnDeclaration(StatementExecutor stmtExecutor)
        	throws SQLException {
        	return DerbyDatabaseTaskManager.this.getColumnDeclaration(this.column, stmtExecutor.getQuote());
        }
    }

	/**
	 * Changes the array only when it holds exactly one char, XORing that char with a fixed value;
	 * other lengths come back as toCharArray produced them.
	 */
	private static char[] toScrambledChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 113;
		}
		return chars;
	}

	// Reverses the XOR scrambling of a string constant
	private static String unscrambleToString(char chars[]) {
		char firstChar = '\000';
		int i = 0;
		for (int j = chars.length; i < j; i++) {
			char c = chars[i];
			// The key cycles with the position modulo 5, so the default branch is never reached.
			switch (i % 5) {
				case 0: // '\0'
					firstChar = 'w';
					break;
	
				case 1: // '\001'
					firstChar = 'C';
					break;
	
				case 2: // '\002'
					firstChar = '\t';
					break;
	
				case 3: // '\003'
					firstChar = 'O';
					break;
	
				case 4: // '\004'
					firstChar = 'q';
					break;
				default:
				break;
			}
			chars[i] = (char) (c ^ firstChar);
		}

		// Interning makes equal results share one String instance.
		return (new String(chars)).intern();
	}
	
}
