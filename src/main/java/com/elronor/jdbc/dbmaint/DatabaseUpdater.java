package com.elronor.jdbc.dbmaint;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * This class checks whether a component's database entry requires an upgrade and marks the component as updated
 * once the upgrade has been performed.
 *
 */
public class DatabaseUpdater
{
	/**
	 * Logger.
	 */
	private final static Logger logger = Logger.getLogger(decode(toXorChars("")));

	private Connection connection;
	private String componentName;

// ***************************************************************************************************************
//		Construction Methods
// ***************************************************************************************************************

	/**
	 * Constructor
	 * @param	metaDataFile		The meta data file.
	 * @param	connection			The connection.
	 * @throws	SQLException		Data access error.
	 */
	public DatabaseUpdater(File metaDataFile, Connection connection)
	throws SQLException
	{
		this(DocumentUtils.loadDocument(metaDataFile).getRootElement(), connection);
	}
	
	/**
	 * Constructor
	 * @param 	rootElement 	Root element from the meta data file.
	 * @param	connection		The connection.
	 * @throws	SQLException	Data access error.
	 */
	public DatabaseUpdater(Element rootElement, Connection connection)
	throws SQLException
	{
		this.connection = connection;
		this.componentName =
			(new DefaultDatabaseMetaData(rootElement)).getComponentName();
	}

	/**
	 * Constructor
	 * @param	componentName	The name of the component being updated.  Optional.
	 * @param	connection	The connection.
	 */
	public DatabaseUpdater(String componentName, Connection connection)
	{
		this.connection = connection;
		this.componentName = componentName;
	}
	
// ***************************************************************************************************************
//		Public Methods
// ***************************************************************************************************************

	/**
	 * Returns the component name.
	 * @return	Returns the component name.
	 */
	public String getComponentName()
	{
		return componentName;
	}

	/**
	 * This method checks whether or not an upgrade process needs to be performed.  
	 * @return	The version which requires an upgrade &quot;after&quot; which an upgrade is required or <code>null</code> if no upgrade is
	 *			required.
	 */
	public String upgradeCheck()
	throws SQLException
	{
		DatabaseTaskManager	taskManager					= DatabasePlatform.getDatabasePlatform(connection).getTaskManager();
		String				componentName				= this.componentName;
		String				updateRequiredAfterVersion	= null;

		InstalledComponents	installedComponents = new InstalledComponents(taskManager, connection);
		
		InstalledComponents.ComponentInformation	componentInformation	= null;
		if (!StringUtil.isNullEmptyOrBlank(componentName))
		{
			// Check with the DBMS for the component entry.
			componentInformation = installedComponents.getVersionInformation(componentName);
			if (componentInformation == null)
			{
				// There is no entry for this component in the database.
				logger.error(strings[3] + componentName);
			}
			else if (componentInformation.updateRequired(installedComponents.getVersion()))
			{
				// An update is required; return the version after which it applies.
				updateRequiredAfterVersion = componentInformation.getPreviousVersion();
			}
		}
		else
		{
			logger.error(strings[4]);
		}
		
		return updateRequiredAfterVersion;
	}

	/**
	 * Performs the upgrade process.
	 */
	public void upgradeProcess()
	throws SQLException
	{
		DatabaseTaskManager	taskManager				= DatabasePlatform.getDatabasePlatform(connection).getTaskManager();
		String				componentName			= this.componentName;

		InstalledComponents	installedComponents		= new InstalledComponents(taskManager, connection);
		InstalledComponents.ComponentInformation	componentInformation	= null;
		
		if (!StringUtil.isNullEmptyOrBlank(componentName))
		{
			// Check with the DBMS for the component entry.
			componentInformation = installedComponents.getVersionInformation(componentName);
			if (componentInformation == null)
			{
				// There is no entry for this component in the database.
				logger.error(strings[3] + componentName);
			}
		}
		else
		{
			logger.error(strings[1]);
		}
		
		if (componentInformation != null)
		{
			logger.debug(strings[0] + componentName +
				strings[2]);
			// Mark it updated.
			componentInformation.setUpdated(true);
			installedComponents.persist(componentInformation);
		}
	}

  private static char[] toXorChars (final String pString)
  {
    final char[] chars = pString.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= ':';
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
        key = 114;
        break;
      case 2:
        key = 112;
        break;
      case 3:
        key = 44;
        break;
      case 4:
        key = 58;
        break;
      default:
        key = 4;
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
    };
}
