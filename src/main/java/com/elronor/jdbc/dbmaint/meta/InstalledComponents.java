package com.elronor.jdbc.dbmaint.meta;

import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultIndexMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTask;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.TuningParameters;
import com.elronor.util.VersionComparator;
import com.elronor.util.VersionInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class manages the table of installed components within the database.
 * The first method that needs to be called is {@link
 * #install(DatabaseTaskManager) install}, which ensures that the table is 
 * created if it doesn't already exist.
 */

public class InstalledComponents {
	
	//--private-----------------------------------------------------------------

	private static final Logger logger;
	private static final String tableName;
    private static final String componentNameColumn;
	private static final String timestampColumn;
	private static final String dateInstalledColumn;
	private static final String currentVersionColumn;
	private static final String previousVersionColumn;
	private static final String updatedColumn;
	private static final String lastChangedColumn;
	private static final String selectVersionSql;
	private static final String insertSql;
	private static final String updateSql;
	private static final String deleteSql;
	private static VersionComparator productVersion;
    private static VersionComparator initialVersion;
	private DatabaseTaskManager taskManager;
	private Connection connection;
    private DefaultTableMetaData tableMetaData;

	private static String[] stringTable;

	static {
		String[] strings = new String[24];
        insertSql = fromXorChars(toXorChars(""));
        selectVersionSql = fromXorChars(toXorChars(""));
        componentNameColumn = fromXorChars(toXorChars(""));
        dateInstalledColumn = fromXorChars(toXorChars(""));
        deleteSql = fromXorChars(toXorChars(""));
		timestampColumn = fromXorChars(toXorChars(""));
		updateSql = fromXorChars(toXorChars(""));
		lastChangedColumn = fromXorChars(toXorChars(""));
		tableName = fromXorChars(toXorChars(""));
		updatedColumn = fromXorChars(toXorChars(""));
		currentVersionColumn = fromXorChars(toXorChars(""));
        previousVersionColumn = fromXorChars(toXorChars(""));
		strings[0] = fromXorChars(toXorChars(""));
		strings[1] = fromXorChars(toXorChars(""));
		strings[2] = fromXorChars(toXorChars(""));
		strings[3] = fromXorChars(toXorChars(""));
		strings[4] = fromXorChars(toXorChars(""));
		strings[5] = fromXorChars(toXorChars(""));
		strings[6] = fromXorChars(toXorChars(""));
		strings[7] = fromXorChars(toXorChars(""));
		strings[8] = fromXorChars(toXorChars(""));
		strings[9] = fromXorChars(toXorChars(""));
		strings[10] = fromXorChars(toXorChars(""));
		strings[11] = fromXorChars(toXorChars(""));
		strings[12] = fromXorChars(toXorChars(""));
		strings[13] = fromXorChars(toXorChars(""));
		strings[14] = fromXorChars(toXorChars(""));
		strings[15] = fromXorChars(toXorChars(""));
		strings[16] = fromXorChars(toXorChars(""));
		strings[17] = fromXorChars(toXorChars(""));
		strings[18] = fromXorChars(toXorChars(""));
		strings[19] = fromXorChars(toXorChars(""));
		strings[20] = fromXorChars(toXorChars(""));
		strings[21] = fromXorChars(toXorChars(""));
		strings[22] = fromXorChars(toXorChars(""));
		strings[23] = fromXorChars(toXorChars(""));
		stringTable = strings;

		logger = Logger.getLogger(fromXorChars(toXorChars("")));
		productVersion = null;
        initialVersion = new VersionComparator(fromXorChars(toXorChars("")));
	}

	//--constructor-------------------------------------------------------------

	/**
	 * Initializes a new instance of this class with the specified 
	 * {@link DatabaseTaskManager DatabaseTaskManager} and 
	 * {@link Connection Connection} instances, 
	 * and builds the metadata of the table.
	 * @param	manager is the {@link DatabaseTaskManager DatabaseTaskManager} 
	 * 			instance.
	 * @param	connection is the {@link Connection Connection} to the 
	 * 			data store.
	 */
	public InstalledComponents(DatabaseTaskManager manager, Connection connection) throws SQLException {
		super();
		
		taskManager = manager;
		this.connection = connection;

        init();
	}

	//--attribute methods-------------------------------------------------------

    protected void init() throws SQLException {
        DefaultColumnMetaData columnMetaData;
        DefaultIndexMetaData indexMetaData;
        DefaultDatabaseMetaData databaseMetaData;

        // Create the tableMetaData instance
        databaseMetaData = new DefaultDatabaseMetaData();
        tableMetaData = new DefaultTableMetaData(databaseMetaData, tableName);

        if (InstalledComponents.productVersion == null) {
            VersionComparator vc = VersionInformation.getMyVersion();
            if (vc != null) {
                logger.debug(stringTable[23] + vc.toFullString());
                InstalledComponents.productVersion = vc;
            }
            else {
                logger.error(stringTable[22]);
            }
        }
        
        // Add the componentName column (primary key)
        columnMetaData = new DefaultColumnMetaData(tableMetaData, componentNameColumn);
        columnMetaData.setPrimaryKey(true);
        columnMetaData.setJdbcType(JdbcType.VARCHAR);
        columnMetaData.setSize(255);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        tableMetaData.addColumn(columnMetaData);

        // Add the timestamp column
        columnMetaData = new DefaultColumnMetaData(tableMetaData, timestampColumn);
        columnMetaData.setJdbcType(JdbcType.BIGINT);
        columnMetaData.setSize(20);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        tableMetaData.addColumn(columnMetaData);

        // Add the dateInstalled column
        columnMetaData = new DefaultColumnMetaData(tableMetaData, dateInstalledColumn);
        columnMetaData.setJdbcType(JdbcType.BIGINT);
        columnMetaData.setSize(19);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        tableMetaData.addColumn(columnMetaData);
		
        // Add the currentVersion column
        columnMetaData = new DefaultColumnMetaData(tableMetaData, currentVersionColumn);
        columnMetaData.setJdbcType(JdbcType.VARCHAR);
        columnMetaData.setSize(32);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        columnMetaData.setDefaultValue(GIDBUtil.quote(InstalledComponents.productVersion.toString()));
        tableMetaData.addColumn(columnMetaData);
        
        // Add the previousVersion column
        columnMetaData = new DefaultColumnMetaData(tableMetaData, previousVersionColumn);
        columnMetaData.setJdbcType(JdbcType.VARCHAR);
        columnMetaData.setSize(32);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        columnMetaData.setDefaultValue(GIDBUtil.quote(InstalledComponents.productVersion.toString()));
        tableMetaData.addColumn(columnMetaData);
        
        // Add the updated column
        columnMetaData = new DefaultColumnMetaData(tableMetaData, updatedColumn);
        columnMetaData.setJdbcType(JdbcType.SMALLINT);
        columnMetaData.setSize(5);
        columnMetaData.setDecimals(0);
        columnMetaData.setNullable(false);
        columnMetaData.setDefaultValue(stringTable[20]);
        tableMetaData.addColumn(columnMetaData);
        
        // Add the index on the componentName column
        indexMetaData = new DefaultIndexMetaData(tableMetaData, stringTable[21]);
        indexMetaData.addColumn(tableMetaData.getColumn(componentNameColumn));
        tableMetaData.addIndex(indexMetaData);
    }

	/**
	 * Creates the table, or its version columns, if they are missing.
	 * @return	true if the table was created, false if it already existed.
	 */
	public boolean install(DatabaseTaskManager manager) throws SQLException {
		logger.debug(stringTable[18]);
		boolean returnValue;
		java.sql.DatabaseMetaData metaData;
		ResultSet tables;
		ResultSet columns;
		String catalog;
		String schema;
		String lookForThisTableName = tableMetaData.getName().toUpperCase();
		String lookForThisColumnName;
        DatabasePlatform platform;

		returnValue = false;
		metaData = connection.getMetaData();
		catalog = connection.getCatalog();
		schema = null;
        lookForThisColumnName = new String(updatedColumn);

        platform = DatabasePlatform.getDatabasePlatform(connection);
		if (platform.getName().equals(stringTable[12]) 
            || platform.getName().equals(stringTable[9])
			|| platform.getName().equals(stringTable[8]))
        {
			if (System.getProperties().getProperty(stringTable[10]) != null) {
				schema = System.getProperties().getProperty(stringTable[10]).toUpperCase();
			}
			else {
                schema = new DataStoreConfiguration().getAuthentication().getUserName().toUpperCase();
			}
            lookForThisColumnName = lookForThisColumnName.toUpperCase();
		}

        tables = metaData.getTables(catalog, schema, lookForThisTableName, new String[] { stringTable[11] });
        if (!tables.next()) {

            // Create the table
            logger.debug(stringTable[19]);
            
            DatabaseTask task = manager.addCreateTableTask(tableMetaData);
			task.execute(new JdbcStatementExecutor(connection));
			manager.removeTask(task);
			returnValue = true;
			logger.debug(stringTable[15]);
		}
		else {
			
			// Table exists... make sure the column exists
			columns = metaData.getColumns(catalog, schema, lookForThisTableName, lookForThisColumnName);
			if (!columns.next()) {
				
				// Create the currentVersion, previousVersion and updated columns
				logger.debug(stringTable[17]);

                DefaultColumnMetaData columnMetaData = (DefaultColumnMetaData) tableMetaData.getColumn(currentVersionColumn);
                columnMetaData.setDefaultValue(GIDBUtil.quote(InstalledComponents.initialVersion.toString()));
				DatabaseTask task = manager.addCreateColumnTask(columnMetaData);
				task.execute(new JdbcStatementExecutor(connection));
				manager.removeTask(task);
				
                columnMetaData = (DefaultColumnMetaData) tableMetaData.getColumn(previousVersionColumn);
                columnMetaData.setDefaultValue(GIDBUtil.quote(InstalledComponents.initialVersion.toString()));
                task = manager.addCreateColumnTask(columnMetaData);
                task.execute(new JdbcStatementExecutor(connection));
                manager.removeTask(task);
                
                columnMetaData = (DefaultColumnMetaData) tableMetaData.getColumn(updatedColumn);
                columnMetaData.setDefaultValue(stringTable[14]);
                task = manager.addCreateColumnTask(columnMetaData);
                task.execute(new JdbcStatementExecutor(connection));
                manager.removeTask(task);
                
                logger.debug(stringTable[16]);
			}
			else {
				
				// The table and column already exist
				logger.debug(stringTable[13]);
			}
			columns.close();
		}
		tables.close();
		logger.debug(stringTable[4]);

		return returnValue;
	}

    /**
     * Returns the current {@link VersionComparator VersionComparator} object.
     * @return The current product version
     */
    public VersionComparator getVersion() {
        return InstalledComponents.productVersion;
    }
    
	/**
	 * Returns the stored information of the specified component.
	 * @param	componentName the name of the component of which you need 
     *          the information.
	 * @return	the stored information of the specified component, or null 
	 * 			if it wasn't found.
	 */
	public ComponentInformation getVersionInformation(String componentName) 
		throws SQLException 
	{
		logger.debug(stringTable[2] + componentName + "");

		PreparedStatement statement;
		ResultSet rs;
		SQLException ex;
		ComponentInformation componentInfo;
		
		statement = null;
		rs = null;
		ex = null;
		componentInfo  = null;

		try {
			statement = connection.prepareStatement(selectVersionSql);
			statement.setString(1, componentName);
			rs = statement.executeQuery();
			if (rs.next()) {
				logger.debug(stringTable[7] + componentName + "");
				
				componentInfo = new ComponentInformation(componentName);
                componentInfo.setTimestamp(rs.getLong(timestampColumn));
                componentInfo.setDateInstalled(new Date(rs.getLong(dateInstalledColumn)));
				componentInfo.setCurrentVersion(rs.getString(currentVersionColumn));
                componentInfo.setPreviousVersion(rs.getString(previousVersionColumn));
				componentInfo.setUpdated(rs.getBoolean(updatedColumn));
			}
		}
		catch (SQLException e) {
			logger.error(stringTable[3], e);
			ex = e;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
			}
		}
		if (ex != null) {
			throw ex;
		}
		logger.debug(stringTable[4]);
		return componentInfo;
	}

	/**
	 * Inserts or updates the stored information of the specified component.
	 * @param	ci the information of the component being recorded.
	 * @return	true if a row was changed.
	 */
	public boolean persist(ComponentInformation ci) throws SQLException {
		logger.debug(InstalledComponents.stringTable[2] + ci.getComponentName() + "");
		
		PreparedStatement statement;
		SQLException ex;
		long currentTime;
		boolean isInsert;
		boolean returnValue;

		statement = null;
		ex = null;
		isInsert = (getVersionInformation(ci.getComponentName()) == null);
		returnValue = false;

		try {
			currentTime = Calendar.getInstance(TimeZone.getTimeZone(InstalledComponents.stringTable[0])).getTimeInMillis();
			if (isInsert) {
				logger.debug(InstalledComponents.stringTable[1]);
				statement = connection.prepareStatement(InstalledComponents.insertSql);
				statement.setString(1, ci.getComponentName());
				statement.setLong(2, ci.getTimestamp());
				statement.setLong(3, currentTime);
				statement.setString(4, InstalledComponents.productVersion.toString());
				statement.setString(5, InstalledComponents.productVersion.toString());
				statement.setBoolean(6, true);

				returnValue = (statement.executeUpdate() > 0);
			}
			else {
				logger.debug(InstalledComponents.stringTable[5]);
				statement = connection.prepareStatement(InstalledComponents.updateSql);
				statement.setLong(1, ci.getTimestamp());
				statement.setLong(2, currentTime);
				statement.setString(3, ci.getCurrentVersion());
                statement.setString(4, ci.getPreviousVersion());
                statement.setBoolean(5, ci.getUpdated());
                statement.setString(6, ci.getComponentName());
				
				returnValue = (statement.executeUpdate() > 0);
			}
		}
		catch (SQLException e) {
			logger.error(InstalledComponents.stringTable[3], e);
			ex = e;
		}
		finally {
			if (statement != null) {
				statement.close();
			}
		}
		if (ex != null) {
			throw ex;
		}
		logger.debug(InstalledComponents.stringTable[4]);
		
		return returnValue;
	}
	
	/**
	 * Removes the stored information of the specified component.
	 * @param	componentName the name of the component to remove.
	 * @return	true if a row was deleted.
	 */
	public boolean delete(String componentName) throws SQLException {
		logger.debug(InstalledComponents.stringTable[2] + componentName + "");

		PreparedStatement statement;
		SQLException ex;
		boolean returnValue;
		
		statement = null;
		ex = null;
		returnValue = false;

		try {
			statement = connection.prepareStatement(InstalledComponents.deleteSql);
			statement.setString(1, componentName);
			returnValue = (statement.executeUpdate() > 0);
		} 
		catch (SQLException e) {
			logger.error(InstalledComponents.stringTable[3], e);
			ex = e;
		}
		finally {
			if (statement != null) {
				statement.close();
			}
		}
		if (ex != null) {
			throw ex;
		}
		logger.debug(InstalledComponents.stringTable[6] + returnValue + "");
		
		return returnValue;
	}

    /**
     * Verifies if the table exists.
     * @return true if the table exists, false if it wasn't found.
     */
    public boolean exists() throws SQLException {
        String catalog;
        String schema;
        java.sql.DatabaseMetaData metaData;
        DatabasePlatform platform;

        metaData = connection.getMetaData();
        catalog = connection.getCatalog();
        schema = null;
        String lookForThisTableName = tableMetaData.getName().toUpperCase();
        platform = DatabasePlatform.getDatabasePlatform(connection);
        if (platform.getName().equals(stringTable[12]) 
            || platform.getName().equals(stringTable[9])
            || platform.getName().equals(stringTable[8]))
        {
            if (System.getProperties().getProperty(stringTable[10]) != null) {
                schema = System.getProperties().getProperty(stringTable[10]).toUpperCase();
            }
            else {
                schema = new DataStoreConfiguration().getAuthentication().getUserName().toUpperCase();
            }
        }
        
        ResultSet tables = metaData.getTables(catalog, schema, lookForThisTableName, new String[] { stringTable[11] });
        return tables.next();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }
    private static String fromXorChars(char[] chars) {
        int key;
        int charsLength = chars.length;
        for (int i = 0; i < charsLength; i++) {
            switch (i % 5) {
                case 0:  
                    key = 102;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 12;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Tracks all the information for a component, and provides utility methods
     * for managing the installed components table.
     */
    public static class ComponentInformation {

        //--private---------------------------------------------------------------

        private static String[] stringTable = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")), 
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")) };

        private String componentName;
        private long timestamp;
        private Date dateInstalled;
        private String currentVersion;
        private String previousVersion;
        private boolean updated;

        //--constructor-----------------------------------------------------------

        public ComponentInformation(String name) {
            super();
            this.componentName = name;
        }

        //--methods---------------------------------------------------------------

        /**
         * Returns the component's name.
         * @return the component's name.
         */
        public String getComponentName() {
            return componentName;
        }
        /**
         * Returns the timestamp for the component's last update time.
         * @return The timestamp.
         */
        public long getTimestamp() {
            return timestamp;
        }
        /**
         * Sets the timestamp for the component's last update time.
         * @param value the timestamp.
         */
        public void setTimestamp(long value) {
            timestamp = value;
        }
        /**
         * Returns whether or not the component's updater has been run.
         * @return true if the updater has finished running, false otherwise.
         */
        public boolean getUpdated() {
            return updated;
        }
        /**
         * Sets whether or not the component's updater has been run.
         * @param value true if the updater has finished running, false otherwise.
         */
        public void setUpdated(boolean value) {
            updated = value;
        }
        /**
         * Returns the date the component was initially installed.
         * @return The date the component was initially installed.
         */
        public Date getDateInstalled() {
            return dateInstalled;
        }
        /**
         * Sets the date the component was initially installed.
         * @param value the date the component was initially installed.
         */
        void setDateInstalled(Date value) {
            dateInstalled = value;
        }
        /**
         * Returns the component's current (latest) installed version.
         * @return The component's current (latest) installed version.
         */
        public String getCurrentVersion() {
            return currentVersion;
        }
        /**
         * Sets the component's current (latest) installed version.
         * @param value the component's current (latest) installed version.
         */
        public void setCurrentVersion(String value) {
            currentVersion = value;
        }
        /**
         * Returns the component's previous installed version.
         * @return The component's previous installed version.
         */
        public String getPreviousVersion() {
            return previousVersion;
        }
        /**
         * Sets the component's previous installed version.
         * @param value the component's previous installed version.
         */
        public void setPreviousVersion(String value) {
            previousVersion = value;
        }

        /**
         * Compares the stored timestamp of this
         * {@link ComponentInformation#getComponentName() component} with the
         * given last changed time, and returns whether or not an update is 
         * needed.
         */
        public boolean isUpdateNeeded(long lastChangedTime) {
            logger.debug(stringTable[0] + componentName + stringTable[7] + getTimestamp()
                            + stringTable[3] + lastChangedTime + "");
            
            boolean returnValue = false;
            if (lastChangedTime < 0) {
                returnValue = true;
                logger.warn(stringTable[1] + componentName + stringTable[2]);
            }
            else if (getTimestamp() < lastChangedTime) {
                returnValue = true;
                logger.debug(stringTable[8] + componentName + stringTable[5]);
            }
            else if (getTimestamp() > lastChangedTime) {
                returnValue = false;
                logger.warn(stringTable[8] + componentName + stringTable[6]);
            }
            else {
                returnValue = false;
                logger.debug(stringTable[9] + componentName + stringTable[4]);
            }
            return returnValue;
        }

        /**
         * This method will compare the installed current and previous 
         * versions of the component with the supplied version.
         * @param upgradeOrDowngradeVersion is the version to compare with
         *    the currently installed version.
         * @return true if the component needs to be updated, false is the
         *    component is up to date.
         */
        public boolean updateRequired(VersionComparator upgradeOrDowngradeVersion) {
            logger.debug(stringTable[14] + upgradeOrDowngradeVersion + stringTable[15]
                            + currentVersion + stringTable[17]
                            + previousVersion + stringTable[12]
                            + updated);

            VersionComparator currentVC = new VersionComparator(currentVersion);
            VersionComparator previousVC = new VersionComparator(previousVersion);

            // Debug compares for the log file
            logger.debug(stringTable[18] 
                            + upgradeOrDowngradeVersion.compare(currentVC, VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD));

            // Fail if the current version is older than the previous one,
            // or if the supplied version is older than the current one
            if (currentVC.compare(previousVC, VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD) < 0
                || upgradeOrDowngradeVersion.compare(currentVC, VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD) < 0) 
            {
                boolean fail = TuningParameters.getInstance().getBoolean(stringTable[11], true);
                String msg = stringTable[10] + componentName + stringTable[16]
                                    + upgradeOrDowngradeVersion.toString() + stringTable[13]
                                    + currentVC.toString() + stringTable[19]
                                    + previousVC.toString();
                if (fail) {
                    logger.fatal(msg);
                    System.exit(0);
                }
                else {
                    logger.error(msg);
                }
            }

            // Return true ONLY if the version is not older than the current version,
            // and if the update has not been run
            return (upgradeOrDowngradeVersion.compare(currentVC, VersionComparator.VC_SUPERRELEASE_BRANCH_BUILD) >= 0) && !updated;
        }

        private static char[] toXorChars(String s)    {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 88);
            }
            return chars;
        }
        private static String fromXorChars(char[] chars) {
            int key;
            int charsLength = chars.length;
            for (int i = 0; i < charsLength; i++) {
                switch (i % 5) {
                    case 0:  
                        key = 42;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 88;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

}
