/*
 * Adds database-platform helpers to DBUtil that work on the current data store manager's
 * connection. Each platform check sets the shared SYSDATE text and date formatter for its platform
 * before testing. Because of this, whichever check ran last decides how getDateString formats
 * dates, even if that check returned false. shutDownDerby probes the platform with a separate data
 * store manager. For Derby only, it then resets the manager singleton and opens a connection on
 * the configured URL plus a suffix.
 */
package com.elronor.persistence.util;

import com.dalrolia.util.DBUtil;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class GIDBUtil extends DBUtil
{
	public static void shutDownDerby() throws SQLException
	{
		Connection connection = null;
		DataStoreManager dataStoreManager = null;
		boolean isDerby = false;
		try
		{
			// A new manager is used for the probe and is closed in finally, so the current manager
			// stays untouched until resetInstance below.
			dataStoreManager = DataStoreManagerManager.getInstance().newDataStoreManager();
			connection = dataStoreManager.getConnection();
			isDerby = DatabasePlatform.isDerby(connection);
		}
		finally
		{
			close(connection);
			if (dataStoreManager != null)
			{
				dataStoreManager.close();
			}
		}
		if (isDerby)
		{
			try
			{
				logger.debug(GIDBUtil.strings[2]);
				// The manager singleton is reset before the connection attempt. Any SQLException
				// from that attempt is ignored, so callers only see errors from the probe above.
				DataStoreManagerManager.resetInstance();
				final JdoPropertiesAdapter propAdapter = JdoPropertiesAdapter.getInstance();
				DriverManager.getConnection(propAdapter.getUrl() + GIDBUtil.strings[3]);
			}
			catch (SQLException ex)
			{
			}
		}
	}

	public static boolean isOracle()
	{
		boolean result = false;
		try
		{
			// SYSDATE and dateFormater are set before the connection check and stay set even when
			// the check fails or returns false.
			GIDBUtil.SYSDATE = GIDBUtil.strings[8];
			GIDBUtil.dateFormater = new SimpleDateFormat(GIDBUtil.oracleDatePattern);
			result = DatabasePlatform.isOracle(DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection());
		}
		catch (SQLException ex)
		{
			GIDBUtil.logger.warn(GIDBUtil.strings[9]);
		}
		return result;
	}

	public static boolean isDB2()
	{
		boolean result = false;
		try
		{
			GIDBUtil.SYSDATE = GIDBUtil.strings[8];
			GIDBUtil.dateFormater = new SimpleDateFormat(GIDBUtil.db2DatePattern);
			result = DatabasePlatform.isDB2(DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection());
		}
		catch (SQLException ex)
		{
			GIDBUtil.logger.warn(GIDBUtil.strings[7]);
		}
		return result;
	}

	public static boolean isSQLServer()
	{
		boolean result = false;
		try
		{
			GIDBUtil.SYSDATE = GIDBUtil.strings[4];
			GIDBUtil.dateFormater = new SimpleDateFormat(GIDBUtil.sqlServerDatePattern);
			result = DatabasePlatform.isSqlServer(DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection());
		}
		catch (SQLException ex)
		{
			GIDBUtil.logger.warn(GIDBUtil.strings[5]);
		}
		return result;
	}

	public static boolean isMySQL()
	{
		boolean result = false;
		try
		{
			GIDBUtil.SYSDATE = GIDBUtil.strings[0];
			// Formats with the same date pattern as isOracle but sets its own SYSDATE text.
			GIDBUtil.dateFormater = new SimpleDateFormat(GIDBUtil.oracleDatePattern);
			result = DatabasePlatform.isMySQL(DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection());
		}
		catch (SQLException ex)
		{
			GIDBUtil.logger.warn(GIDBUtil.strings[1]);
		}
		return result;
	}

	public static String getDateString(final Date inDate)
	{
		// dateFormater is null until one of the platform checks has run, so calling this first
		// throws NullPointerException. The isOracle call after formatting leaves SYSDATE and the
		// formatter on the Oracle settings for later calls. Only Oracle results are wrapped with
		// fragment-table text; other platforms get the formatted text unchanged.
		final String sDate = GIDBUtil.dateFormater.format(inDate);
		if (isOracle())
		{
			return GIDBUtil.strings[10] + sDate + GIDBUtil.strings[11];
		}
		return "" + sDate + "";
	}

	public static String getDBVendor()
	{
		String sVendor = null;
		try
		{
			// Returns the product name upper-cased, or null when any exception occurs, including
			// when no connection can be opened.
			sVendor = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection().getMetaData().getDatabaseProductName()
					.toUpperCase();
		}
		catch (Exception ex)
		{
			GIDBUtil.logger.warn(GIDBUtil.strings[6]);
		}
		return sVendor;
	}

	// First step of the string unmasking
	private static char[] prepare(final String value)
	{
		final char[] chars = value.toCharArray();
		// Only single-character input gets this extra XOR before decode.
		if (chars.length == 1)
		{
			chars[0] ^= 0x69;
		}
		return chars;
	}

	// Second step of the string unmasking: XOR with a repeating five-value key
	private static String decode(final char[] chars)
	{
		final int length = chars.length;
		for (int i = 0; length > i; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
				{
					key = 20;
					break;
				}
				case 1:
				{
					key = 58;
					break;
				}
				case 2:
				{
					key = 100;
					break;
				}
				case 3:
				{
					key = 53;
					break;
				}
				default:
				{
					key = 105;
					break;
				}
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static
	{
		// Fills the date patterns and the fragment table. SYSDATE starts null, and dateFormater
		// stays unset until a platform check runs.
		final String[] decoded = new String[12];
		defaultDatePattern = decode(prepare(""));
		oracleDatePattern = decode(prepare(""));
		db2DatePattern = decode(prepare(""));
		sqlServerDatePattern = decode(prepare(""));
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
		strings = decoded;
		SYSDATE = null;
		logger = Logger.getLogger(decode(prepare("")));
	}

	private static final String	defaultDatePattern	;
	private static final String	oracleDatePattern	;
	private static final String	db2DatePattern		;
	/**
	 * Replaced by each platform check and read by getDateString; SimpleDateFormat instances are
	 * not thread-safe.
	 */
	protected static SimpleDateFormat	dateFormater;
	private static final String	sqlServerDatePattern;
	protected static String				SYSDATE;
	private static final Logger	logger;
	private static String[]		strings;
}
