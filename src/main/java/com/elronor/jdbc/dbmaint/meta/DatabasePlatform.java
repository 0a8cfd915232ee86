package com.elronor.jdbc.dbmaint.meta;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.DefaultDatabaseTaskManager;
import com.elronor.util.file.FileRegistry;
import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class identifies the information needed to process creation of a database platform.
 * 
 *
 */
public class DatabasePlatform
{
	public static final String PLATFORM_QDB2_NT = decode(toXorChars(""));

  public static final String PLATFORM_MYSQL = decode(toXorChars(""));

  public static final String PLATFORM_MS_SQL_SERVER = decode(toXorChars(""));

  public static final String PLATFORM_ORACLE = decode(toXorChars(""));

  public static final String PLATFORM_DERBY = decode(toXorChars(""));

	/**
	 * Constant used for DB2 identification.  It is looked for in the jdbc database product name.
	 */
	public static final String PLATFORM_DB2 = decode(toXorChars(""));
	
	/**
	 * Logger.
	 */
	private static Logger logger = Logger.getLogger(decode(toXorChars("")));
	
	private static Hashtable platforms = null;
	
	private String		name;
	private String		version;
	private String		taskManagerClassName;

	// This is the DataTypeMap implementation.
	private transient DataTypeMap dataTypeMap;

	// This is the ID of the data type map.
	private String		dataTypeMapId;
	
	private static DatabasePlatform cachedPlatform;

	/**
	 * Constructor.  Used for unknown platform types.
	 */
	private DatabasePlatform(java.sql.DatabaseMetaData metaData)
	throws SQLException
	{
		this.name				= metaData.getDatabaseProductName();
		this.taskManagerClassName	= DefaultDatabaseTaskManager.class.getName();
		this.dataTypeMap = new DefaultDataTypeMap();
	}
	
	/**
	 * Constructor.  Used for currently supported platforms
	 */
	private DatabasePlatform(Element platformElement)
	{
		logger.debug(strings[2]);
		this.name				= platformElement.getAttribute(strings[5]);
		this.version			= platformElement.getAttribute(strings[3]);
		this.taskManagerClassName	= platformElement.getAttribute(strings[1]);
		if (StringUtil.isNullEmptyOrBlank(taskManagerClassName))
		{
			taskManagerClassName	= DefaultDatabaseTaskManager.class.getName();
		}
		this.dataTypeMapId = platformElement.getAttribute(strings[4]);
		this.dataTypeMap = DynamicDataTypeMap.getDynamicDataTypeMap(dataTypeMapId);
		if ( null == dataTypeMap ){
			dataTypeMap = new DefaultDataTypeMap();
		}
	}
	
	/**
	 * Retrieves the DatabasePlatform object for the specified connection.
	 *  
	 * @param 	conn Connection represented by this object.
	 * @return	The DatbasePlatform object.
	 */
	public static DatabasePlatform getDatabasePlatform(Connection conn)
	throws SQLException
	{
		if (cachedPlatform == null)
		{
			logger.debug(strings[2]);
			java.sql.DatabaseMetaData	databaseMetaData	= conn.getMetaData();
			String productName = databaseMetaData.getDatabaseProductName();
			String platformKey = productName;
			if(productName.indexOf(DatabasePlatform.PLATFORM_DB2) != -1){
				platformKey = DatabasePlatform.PLATFORM_DB2;
			}
			cachedPlatform = DatabasePlatform.getDatabasePlatform(platformKey);
			if(null == cachedPlatform ){
				logger.error(strings[9] + platformKey + strings[8] 
				        + productName + strings[6]);
				cachedPlatform = new DatabasePlatform(databaseMetaData);
			}
		}
		logger.debug(strings[7]);
		
		return cachedPlatform;
	}
	
	/**
	 * Retrieves the DatabasePlatform object for the specified name.
	 * @param	name	The name of the database platform.
	 * @return	Data about the database platform.
	 */
	public static DatabasePlatform getDatabasePlatform(String name)
	{
		logger.debug(strings[2]);
		// Load the settings if necessary
		if (platforms == null)
		{
			loadPlatforms(FileRegistry.getInstance().getFileAsStream(strings[16]));
		}
		
		logger.debug(strings[18] + name + strings[17]);
		DatabasePlatform platform = (DatabasePlatform)platforms.get(name);
		logger.debug(strings[7]);
		return platform;
	}

	/**
	 * Determines if a given connection is a connection for a DB2 database.  This
	 * will compare the database product name from DatabaseMetaData with the DB2 product 
	 * information from DatabasePlatform to make the determination.
	 *  
	 * @param 	conn Connection to check.
	 * @return	Whether or not the connection represents a database that is DB2.
	 */
	public static boolean isDB2(Connection conn)
	throws SQLException
	{
		if (conn == null)
		{
			throw new IllegalArgumentException(strings[0]);
		}
		
		return PLATFORM_DB2.equals(getDatabasePlatform(conn).getName());
	}
  
  /**
   * Determines if a given connection is a connection for a Derby database.  This
   * will compare the database product name from DatabaseMetaData with the Derby product 
   * information from DatabasePlatform to make the determination.
   *  
   * @param   conn Connection to check.
   * @return  Whether or not the connection represents a database that is Derby.
   */
  public static boolean isDerby(Connection conn)
  throws SQLException
  {
    if (conn == null)
    {
      throw new IllegalArgumentException(strings[0]);
    }
    
    return PLATFORM_DERBY.equals(getDatabasePlatform(conn).getName());
  }
  /**
	 * Determines if a given connection is a connection for an Oracle database.  This
	 * will compare the database product name from DatabaseMetaData with the Oracle product 
	 * information from DatabasePlatform to make the determination.
	 *  
	 * @param 	conn Connection to check.
	 * @return	Whether or not the connection represents a database that is Oracle.
	 */
	public static boolean isOracle(Connection conn)
	throws SQLException
	{
		if (conn == null)
		{
			throw new IllegalArgumentException(strings[0]);
		}
		
		return PLATFORM_ORACLE.equals(getDatabasePlatform(conn).getName());
	}
	
	/**
	 * Determines if a given connection is a connection for a SQL Server database.  This
	 * will compare the database product name from DatabaseMetaData with the SQL Server product 
	 * information from DatabasePlatform to make the determination.
	 *  
	 * @param 	conn Connection to check.
	 * @return	Whether or not the connection represents a database that is SQL Server.
	 */
	public static boolean isSqlServer(Connection conn)
	throws SQLException
	{
		if (conn == null)
		{
			throw new IllegalArgumentException(strings[0]);
		}
		
		return PLATFORM_MS_SQL_SERVER.equals(getDatabasePlatform(conn).getName());
	}

	/**
	 * Determines if a given connection is a connection for a MySQL database.  This
	 * will compare the database product name from DatabaseMetaData with the MySQL product 
	 * information from DatabasePlatform to make the determination.
	 *  
	 * @param 	conn Connection to check.
	 * @return	Whether or not the connection represents a database that is MySQL.
	 */
	public static boolean isMySQL(Connection conn)
	throws SQLException
	{
		if (conn == null)
		{
			throw new IllegalArgumentException(strings[0]);
		}
		
		return PLATFORM_MYSQL.equals(getDatabasePlatform(conn).getName());
	}

	/**
	 * Returns the name of the platform
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the version of the platform
	 * @return Returns the version.
	 */
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * Retrieves the database task manager defined for this platform
	 * @return	The task manager for the platform.
	 */
	public DatabaseTaskManager getTaskManager()
	{
		logger.debug(strings[13] + name);
		Class taskManagerClass = null;
		try
		{
			taskManagerClass = Class.forName(taskManagerClassName);
			Class[] constructorArgs = new Class[]{DataTypeMap.class};
			Object[] paramArgs = new Object[]{dataTypeMap};
			Constructor constructor = taskManagerClass.getConstructor(constructorArgs);
			return (DatabaseTaskManager)constructor.newInstance(paramArgs);
		}
		catch (NoSuchMethodException e)
		{
			logger.debug(strings[10] + taskManagerClassName + 
				strings[12]);
			try 
			{
				return (DatabaseTaskManager)Class.forName(taskManagerClassName).newInstance();
			}
			catch (Exception ex)
			{
				logger.error(strings[11], e);
				throw new RuntimeException(e);
			}
		}
		catch (Exception e)
		{
			logger.error(strings[11], e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns data type map to use for this platform's task manager.
	 * @return	The data type map.
	 */
	public DataTypeMap getDataTypeMap()
	{
		return dataTypeMap;
	}

	/**
	 * Returns an id for the dynamic data type map.
	 * @return	The id for the dynamic data type map.
	 */
	public String getDataTypeMapId()
	{
		return dataTypeMapId;
	}
	
	/**
	 * Loads the platform file
	 * @param	inputStream	The InputStream to load.
	 */
	private static void loadPlatforms(InputStream inputStream)
	{
		//Load the file for the object as XML and populate the object with the file.
		try
		{
			Document document = XMLDomDocumentFactory.getInstance().getXmlDocument(inputStream);
			
			// Register the DynamicDataTypeMap maps from this file.
			DynamicDataTypeMap.registerMaps(document);
			
			platforms = new Hashtable();
			NodeList databaseList = document.getElementsByTagName(strings[15]);
			for (int i=0; i<databaseList.getLength(); i++)
			{
				DatabasePlatform platform = new DatabasePlatform((Element)databaseList.item(i));
				platforms.put(platform.name, platform);
			}
		}
		catch (Exception e)
		{
			logger.error(strings[14], e);
			throw new RuntimeException(e);
		}
	}

  private static char[] toXorChars (final String pString)
  {
    final char[] chars = pString.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 'g';
    }
    return chars;
  }

  private static String decode(final char[] pEncoded)
  {
    final int length = pEncoded.length;
    char[] pXored = pEncoded;
    for (int off = 0; off < length; off++)
    {
      final char[] buffer = pXored;
      final int cipher = off;
      final char ch = buffer[cipher];
      int key;
      switch (off % 5)
      {
      case 1:
        key = 68;
        break;
      case 2:
        key = 62;
        break;
      case 3:
        key = 13;
        break;
      case 4:
        key = 103;
        break;
      default:
        key = 28;
        break;
      }
      buffer[cipher] = (char) (ch ^ key);
    }
    return new String(pXored).intern();
  }

  private static String[] strings = new String[]
    {
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars("")),
    };

}
