package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * <p>
 * This task is used to clear a table of all its data. Before the statement
 * for the table itself runs, the tables named by the table's foreign key
 * references are cleared as well.
 * </p>
 */
public class ClearTableTask extends AbstractDatabaseTask {
	private static String[] messages;
	private static final Logger logger;

	static {
		messages = new String[] { decodeString(stringToChars("")),
				decodeString(stringToChars("")), decodeString(stringToChars("")) };

		logger = Logger
				.getLogger(decodeString(stringToChars("")));
	}

	/** The table metadata to clear the data for. */
	private TableMetaData table;

	/**
	 * Creates a new instance of <code>ClearTableTask</code> using the
	 * specified table.
	 * 
	 * @param table
	 *            the metadata for the table that should be cleared.
	 */
	public ClearTableTask(TableMetaData table) {
		this.table = table;
	}

	/**
	 * @see com.elronor.jdbc.dbmaint.tasks.DatabaseTask
	 *      #execute(com.elronor.jdbc.dbmaint.StatementExecutor)
	 */
	public void execute(StatementExecutor statementExecutor) throws SQLException {
		logger.debug(messages[2] + table.getName());

		Iterator iterator = getClearTableTasks(statementExecutor).iterator();
		while (iterator.hasNext()) {
			DatabaseTask dropTask = (DatabaseTask) iterator.next();
			dropTask.execute(statementExecutor);

			table.getOwner().removeTable(table);
		}

		logger.debug(messages[1] + table.getName());
	}

	/**
	 * <p>
	 * Creates the collection of <code>DatabaseTask</code>s that, when
	 * executed, will clear the target table.
	 * </p>
	 * 
	 * @param statementExecutor
	 *            the <code>StatementExecutor</code> used to format the names
	 *            of objects submitted to the database.
	 * @return A collection of <code>DatabaseTask</code>s that will clear the
	 *         target table.
	 * @throws java.sql.SQLException
	 *             if a database error occurs.
	 */
	protected Collection getClearTableTasks(StatementExecutor statementExecutor)
			throws SQLException {
		Collection result = new LinkedList();

		// Stage 1: Clear the tables named by this table's foreign key references
		result.addAll(getDropForeignKeyTasks());

		// Stage 2: The statement for this table itself
		StringBuffer clearTable = new StringBuffer();

		clearTable.append(messages[0]);
		clearTable.append(formatName(statementExecutor, table));

		result.add(new DDLTask(clearTable.toString()));
		return result;
	}

	protected Collection getDropForeignKeyTasks() {
		Collection result = new LinkedList();

		Iterator iterator = table.getForeignKeyReferences().iterator();
		while (iterator.hasNext()) {
			ForeignKeyMetaData fkey = (ForeignKeyMetaData) iterator.next();
			TableMetaData tableToClear = table.getOwner().getTable(
					fkey.getReferenceTable());

			// The whole referenced table is cleared, not single columns.
			ClearTableTask task = new ClearTableTask(tableToClear);
			result.add(task);
		}

		return result;
	}

	private static char[] stringToChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x35);
		return chars;
	}

	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			chars[i] = (char) (chars[i] ^ new int[] { 47, 95, 70, 21, 53 }[i % 5]);
		}
		return new String(chars).intern();
	}
}
