/*
 * Rebuilds one table column while keeping its data. upgrade reads every row's key column (named by
 * messages[8]) and the column's value into a map, has the platform's task manager drop and
 * recreate the column, then writes the saved values back row by row and commits. setColumn must be
 * called first, because the SQL and the tasks are built from the column, table and column name it
 * stores. All work runs on the caller's connection; any failure is logged, rolled back and
 * rethrown.
 */
package com.elronor.persistence.upgrade;

import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.util.GIDBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ColumnUpgrader
{
	private static final Logger log;
	protected ColumnMetaData column;
	protected String tableName;
	protected String columnName;
	protected final String oidName = messages[8];
	private static String[] messages;

	static
	{
		messages = new String[] { decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")), decodeXor(xorChars("")) };
		
		log = Logger.getLogger(decodeXor(xorChars("")));
	}

	public void setColumn(ColumnMetaData column)
	{
		this.column = column;
		this.columnName = column.getName();
		this.tableName = column.getTable().getName();
	}

	public boolean upgrade(Connection c) throws Exception
	{
		boolean upgraded = true;
		Statement s = null;
		ResultSet rs = null;
		try
		{
			DatabaseTaskManager manager = DatabasePlatform.getDatabasePlatform(c).getTaskManager();
			s = c.createStatement();
			s.execute(messages[11] + this.columnName + messages[12] + this.tableName);
			rs = s.getResultSet();
			// Values must be read before the column is dropped, or they would be lost. The reading
			// statement is closed before the schema change runs.
			Map values = readValuesByOid(rs);
			rs.close();
			s.close();
			runTasksAndMigrate(values, c, manager);
			c.commit();
		}
		catch (Exception e)
		{
			log.error(messages[10] + this.columnName + messages[9] + this.tableName, e);

			GIDBUtil.rollback(c);
			throw e;
		}
		finally
		{
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
		}
		// This is always true when no exception escapes; failures are reported only by throwing.
		return upgraded;
	}

	private void runTasksAndMigrate(Map entries, Connection c, DatabaseTaskManager tasks)
	  throws Exception
	{
		try
		{
			JdbcStatementExecutor taskRunner = new JdbcStatementExecutor(c);
			tasks.addDropColumnTask(this.column);
			tasks.addCreateColumnTask(this.column);

			// Clearing afterwards keeps the queued drop and create from being carried into a later
			// execute on the same manager.
			tasks.execute(taskRunner);
			tasks.clearTasks();

			migrateValues(entries, c);
		}
		catch (Exception e)
		{
			log.error(messages[13] + this.tableName + messages[14], e);
			throw e;
		}
	}

	private void migrateValues(Map entries, Connection c)
	  throws Exception
	{
		Statement s = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = c.prepareStatement(messages[5] + this.tableName + messages[4] + this.columnName + messages[6] + messages[8] + messages[1]);
			s = c.createStatement();
			s.execute(messages[3] + this.tableName);
			rs = s.getResultSet();
			while (rs.next())
			{
				Long oid = Long.valueOf(rs.getLong(messages[8]));
				Object value = entries.get(oid);

				// A null here means the key was not in the map or the saved value was SQL NULL.
				// Either way the row is skipped and the recreated column keeps whatever the create
				// task gave it.
				if (value == null)
				{
					continue;
				}

				value = toStoredValue(value);
				// Parameter 1 is the value and parameter 2 the key, in the order the prepared
				// update is built above.
				ps.setObject(1, value);
				ps.setLong(2, oid.longValue());

				int updated = ps.executeUpdate();
				log.debug(messages[5] + this.tableName + messages[2] + updated);
			}
		}
		catch (Exception e)
		{
			log.error(messages[0] + this.tableName + messages[7], e);
			throw e;
		}
		finally
		{
			GIDBUtil.close(rs);
			GIDBUtil.close(s);
			GIDBUtil.close(ps);
		}
	}

	private Object toStoredValue(Object orig)
	{
		// Passes the value through unchanged, so each row gets back exactly the object read from
		// the old column.
		return orig;
	}

	private Map readValuesByOid(ResultSet rs)
	  throws SQLException
	{
		Map values = new HashMap();

		while (rs.next())
		{
			long oid = rs.getLong(messages[8]);
			Object value = rs.getObject(this.columnName);
			// A later row with the same key replaces the earlier value, and a SQL NULL key reads
			// as 0 through getLong.
			values.put(Long.valueOf(oid), value);
		}

		return values;
	}
	
	  private static char[] xorChars(String s)
	  {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
	      chars[0] = ((char)(chars[0] ^ 0x36));
	    }
	    return chars;
	  }
	  
	  private static String decodeXor(char[] xor)
	  {
	    int len = xor.length;
	    for (int i = 0; i < len; i++)
	    {
	      int key = 0;
	      switch (i % 5)
	      {
	      case 0: 
	        key = 29;
	        break;
	      case 1: 
	        key = 88;
	        break;
	      case 2: 
	        key = 51;
	        break;
	      case 3: 
	        key = 102;
	        break;
	      default: 
	        key = 54;
	      }
	      xor[i] = ((char)(xor[i] ^ key));
	    }
	    return new String(xor).intern();
	  }
}
