/*
 * Hands out increasing long values for each named counter, backed by one database row per name
 * that stores the upper end of the last reserved block. getInstance caches one Counter per
 * upper-cased name in a shared map, and access to that map is guarded by locking the map itself.
 * incrementCounter serves values from memory. Once the block runs out, fetchNext reserves the next
 * allocationSize values through updateSequence, first inserting a zero row with insertSequence
 * when none exists. All SQL runs on connections from the current data store manager, and the
 * constructor assembles the statements from the fragment table and the schema, table and column
 * names.
 */
package com.elronor.persistence.util;

import com.dalrolia.util.DBUtil;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.providers.jdo.kodo.DataStoreManagerImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class Counter
{
	private static final Logger	logger			= Logger.getLogger(decode(prepare("")));

	static
	{
		final String[] decoded = new String[20];
		tableName = decode(prepare(""));
		columnName = decode(prepare(""));
		decoded[0] = decode(prepare(""));
		decoded[1] = decode(prepare(""));
		decoded[2] = decode(prepare(""));
		decoded[3] = decode(prepare(""));
		decoded[4] = decode(prepare(""));
		decoded[5] = decode(prepare(""));
		decoded[6] = decode(prepare(""));
		decoded[7] = decode(prepare(""));
		decoded[8] = decode(prepare(""));
		decoded[9] = decode(prepare(""));
		decoded[10] = decode(prepare(""));
		decoded[11] = decode(prepare(""));
		decoded[12] = decode(prepare(""));
		decoded[13] = decode(prepare(""));
		decoded[14] = decode(prepare(""));
		decoded[15] = decode(prepare(""));
		decoded[16] = decode(prepare(""));
		decoded[17] = decode(prepare(""));
		decoded[18] = decode(prepare(""));
		decoded[19] = decode(prepare(""));
		strings = decoded;
		// The schema name is read from a system property once, at class load, so changing the
		// property later has no effect on counters.
		schemaName = System.getProperties().getProperty(decode(prepare("")), decode(prepare("")));
		instances = new HashMap<String, Counter>();
	}

	public static Counter getInstance(final String name)
	{
		// Uses a block size of 500, so each database round trip reserves 500 values.
		return getInstance(name, 500);
	}

	public static Counter getInstance(final String name, final int allocationSize)
	{
		synchronized (Counter.instances)
		{
			// Upper-casing makes names case-insensitive: "orders" and "Orders" share one counter
			// and one row. A null name fails here with NullPointerException.
			final String key = name.toUpperCase();
			Counter ret = Counter.instances.get(key);
			// A cached counter is returned as it is, so allocationSize only takes effect on the
			// first call for a name; later calls with another size get the original block size.
			if (ret == null)
			{
				// The 50-character limit is checked after upper-casing and only when a new counter
				// is created.
				if (key.length() > 50)
				{
					throw new IllegalArgumentException(Counter.strings[2] + key + Counter.strings[1]);
				}
				ret = new Counter(key, allocationSize);
				Counter.instances.put(key, ret);
			}
			return ret;
		}
	}

	private Counter(final String name, final int allocationSize)
	{
		// The methods below rely on this parameter order: insert takes the name and then the
		// initial value, select and delete take the name, and update takes the new value, the
		// name, and then the value expected in the row.
		insertSql = Counter.strings[18] + Counter.schemaName + Counter.strings[15] + Counter.tableName + Counter.strings[16] + Counter.columnName + Counter.strings[11];
		selectSql = Counter.strings[12] + Counter.schemaName + Counter.strings[8] + Counter.tableName + Counter.strings[14];
		updateSql = Counter.strings[10] + Counter.schemaName + Counter.strings[19] + Counter.columnName + Counter.strings[9] + Counter.tableName
		        + Counter.strings[13] + Counter.columnName + Counter.strings[14];
		deleteSql = Counter.strings[17] + Counter.schemaName + Counter.strings[8] + Counter.tableName + Counter.strings[14];

		this.name = name;
		this.allocationSize = allocationSize;
	}

	public static void deleteAllCounters()
	{
		// Keys are copied first because delete removes entries from the map, and removing entries
		// while iterating the live key set would break the iteration.
		final Iterator iterator = new HashSet<String>(Counter.instances.keySet()).iterator();
		while (iterator.hasNext())
		{
			final String key = (String) iterator.next();
			delete(key);
		}
	}

	public static void delete(final String name)
	{
		final String key = name.toUpperCase();
		synchronized (Counter.instances)
		{
			final Counter instance = Counter.instances.get(key);
			if (instance != null)
			{
				// The row is deleted before the cache entry. deleteSequence only logs SQL errors,
				// so the entry is removed even if the row stays.
				instance.deleteSequence();
				Counter.instances.remove(key);
			}
		}
	}

	/**
	 * Values handed out start at 1 or higher, because currentValue is clamped at zero. A new
	 * counter starts with currentValue and blockLimit both 0, so its first call always fetches a
	 * block. Example with block size 500 and a stored value of 1000: the fetch sets currentValue
	 * to 1000 and blockLimit to 1500, the calls return 1001 through 1500, and the next call
	 * fetches again.
	 */
	public synchronized long incrementCounter()
	{
		this.currentValue = Math.max(this.currentValue, 0L);
		if (this.currentValue >= this.blockLimit)
		{
			// fetchNext reports SQL failures only through the log, so this method declares no
			// checked exception.
			this.fetchNext();
		}
		return ++this.currentValue;
	}

	protected void fetchNext()
	{
		try
		{
			// A false result means no row exists for this name, so the row is inserted with 0 and
			// the update is retried. An insert error, such as another process inserting the same
			// row first, is kept and rethrown only if the retried update still finds no row.
			if (!this.updateSequence())
			{
				SQLException ex = null;
				try
				{
					this.insertSequence();
				}
				catch (SQLException e)
				{
					ex = e;
				}
				if (!this.updateSequence())
				{
					throw (ex == null) ? new SQLException(Counter.strings[3] + this.name + Counter.strings[5]) : ex;
				}
			}
		}
		catch (SQLException e)
		{
			Counter.logger.error(Counter.strings[4] + e, e);
		}
	}

	protected void insertSequence() throws SQLException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			// Auto-commit is switched on so the insert commits by itself, and the original mode is
			// restored before the connection is closed.
			connection = this.openConnection();
			final boolean origAutoCommit = connection.getAutoCommit();
			if (!origAutoCommit)
			{
				connection.setAutoCommit(true);
			}
			statement = connection.prepareStatement(this.insertSql);
			statement.setString(1, this.name);
			statement.setLong(2, 0L);
			statement.executeUpdate();
			connection.setAutoCommit(origAutoCommit);
		}
		finally
		{
			DBUtil.close(statement);
			DBUtil.close(connection);
		}
	}

	protected boolean updateSequence() throws SQLException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try
		{
			connection = this.openConnection();
			final boolean origAutoCommit = connection.getAutoCommit();
			long startValue = 0L;
			int updated = 0;
			// Optimistic update: retry until the row still holds the value that was read
			while (updated == 0)
			{
				// With auto-commit off, the read and the conditional update commit together. The
				// update only matches while the row still holds startValue, so 0 updated rows
				// means another writer moved the value, and the loop reads again.
				connection.setAutoCommit(false);
				statement = connection.prepareStatement(this.selectSql);
				statement.setString(1, this.name);
				if (!(rs = statement.executeQuery()).next())
				{
					// No row was found, so the caller inserts one and retries; currentValue and
					// blockLimit stay unchanged.
					return false;
				}
				startValue = rs.getLong(1);
				DBUtil.close(rs);
				rs = null;
				DBUtil.close(statement);
				// Example: a fresh row holding 0 with size 500 gives nextValue 500, so this
				// instance owns 1 to 500, and the next reader of the row starts from 500.
				final long nextValue = startValue + this.allocationSize;
				statement = connection.prepareStatement(this.updateSql);
				statement.setLong(1, nextValue);
				statement.setString(2, this.name);
				statement.setLong(3, startValue);
				updated = statement.executeUpdate();
				connection.commit();
				if (updated != 1)
				{
					Counter.logger.debug(Counter.strings[6] + nextValue + Counter.strings[7] + startValue + "");
				}
			}
			connection.setAutoCommit(origAutoCommit);
			// The block is taken only after a successful update, so values startValue+1 through
			// blockLimit belong to this instance alone.
			this.currentValue = startValue;
			this.blockLimit = startValue + this.allocationSize;
		}
		finally
		{
			DBUtil.close(rs);
			DBUtil.close(statement);
			DBUtil.close(connection);
		}
		return true;
	}

	/**
	 * SQL errors are logged and swallowed, so callers such as delete never see them.
	 */
	private void deleteSequence()
	{
		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			connection = this.openConnection();
			final boolean origAutoCommit = connection.getAutoCommit();
			if (!origAutoCommit)
			{
				connection.setAutoCommit(true);
			}
			statement = connection.prepareStatement(this.deleteSql);
			statement.setString(1, this.name);
			statement.executeUpdate();
			connection.setAutoCommit(origAutoCommit);
		}
		catch (SQLException e)
		{
			Counter.logger.error(Counter.strings[0] + this.name + "", e);
			return;
		}
		finally
		{
			DBUtil.close(statement);
			DBUtil.close(connection);
		}
	}

	private Connection openConnection() throws SQLException
	{
		return this.currentStoreManager().getConnection();
	}

	private DataStoreManagerImpl currentStoreManager()
	{
		// The cast requires the current data store manager to be a DataStoreManagerImpl; any other
		// type causes a ClassCastException.
		return (DataStoreManagerImpl) DataStoreManagerManager.getInstance().currentDataStoreManager();
	}

	/**
	 * Only forgets the cached instances and leaves the rows in place. A counter created afterwards
	 * reserves a fresh block, and values left unused in the old blocks are never handed out.
	 */
	protected static void clearCache()
	{
		Counter.instances.clear();
	}

	// First step of the string unmasking
	private static char[] prepare(final String value)
	{
		final char[] chars = value.toCharArray();
		// Only single-character input gets this extra XOR; longer input passes to decode
		// unchanged.
		if (chars.length == 1)
		{
			chars[0] ^= 0x5A;
		}
		return chars;
	}

	// Second step of the string unmasking: XOR with a repeating five-value key
	private static String decode(final char[] chars)
	{
		// Overwrites the given array in place and interns the result. XOR is its own inverse, so
		// applying the same keys twice restores the input.
		final int length = chars.length;
		for (int i = 0; length > i; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
				{
					key = 85;
					break;
				}
				case 1:
				{
					key = 122;
					break;
				}
				case 2:
				{
					key = 21;
					break;
				}
				case 3:
				{
					key = 49;
					break;
				}
				default:
				{
					key = 90;
					break;
				}
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Message and SQL fragments indexed by position, filled once in the static block.
	 */
	private static String[]	strings;
	private static final String				schemaName;
	private static final String				tableName;
	private static final String				columnName;
	private static final int				MAX_NAME_LENGTH	= 50;
	/**
	 * Shared cache of counters keyed by upper-cased name; getInstance and delete lock on this map.
	 */
	private static HashMap<String, Counter>	instances;
	private String							insertSql;
	private String							selectSql;
	private String							updateSql;
	private String							deleteSql;
	private String							name;
	/**
	 * Last value handed out and the upper end of the reserved block. Both are written by
	 * updateSequence, which incrementCounter reaches while holding the instance lock.
	 */
	private long							currentValue;
	private long							blockLimit;
	private int								allocationSize;
}
