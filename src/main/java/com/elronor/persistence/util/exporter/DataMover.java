/*
 * Reads a Properties set of directory and connection settings, checks it, then either exports a
 * database into a working directory or imports one from it. main loads those Properties from a
 * file path or classpath resource named by the first argument, or starts DataMoverUI when any
 * argument matches a GUI flag. moveData runs validateSettings first, then initializes the
 * FileRegistry, then opens one JDBC connection through openConnection and hands it to
 * DatabaseExporter or DatabaseImporter. Property keys, database type names, driver classes, URL
 * templates and log texts are static strings built once through decodeString and toXorChars.
 */
package com.elronor.persistence.util.exporter;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.persistence.util.exporter.ui.DataMoverUI;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manages the Data Mover utility for moving from one database to another.
 * This is the basic application that can be called from main() and expects
 * a property file as a command line parameter.  For running from the gui,
 * see {@link DataMoverUI}
 */
public class DataMover  {
    private final static Logger logger = Logger.getLogger(toXorChars(decodeString("")));

    /**
     * Keys looked up in the Properties passed to the constructor; each value is read as a String
     * and checked by validateSettings before use.
     */
    public static final String WORKINGDIR = toXorChars(decodeString(""));
    public static final String OPERATION = toXorChars(decodeString(""));
    public static final String RESETCLUSTER = toXorChars(decodeString(""));
    public static final String DB_TYPE = toXorChars(decodeString(""));
    public static final String DB_HOST = toXorChars(decodeString(""));
    public static final String DB_PORT = toXorChars(decodeString(""));
    public static final String DB_DBNAME = toXorChars(decodeString(""));
    public static final String DB_USERNAME = toXorChars(decodeString(""));
    public static final String DB_PASSWORD = toXorChars(decodeString(""));
    /**
     * Database type names, matched case-insensitively against the DB_TYPE setting by
     * validateSettings, getUrlTemplate and getDriverClassName.
     */
    public static final String SYBASE_DB = toXorChars(decodeString(""));
    public static final String ORACLE_DB = toXorChars(decodeString(""));
    public static final String MSSQLSERVER_DB = toXorChars(decodeString(""));
    public static final String DB2_DB = toXorChars(decodeString(""));
    public static final String DERBY_DB = toXorChars(decodeString(""));
    public static final String MYSQL_DB = toXorChars(decodeString(""));

    /**
     * URL templates are MessageFormat patterns that openConnection fills with host as {0}, port as
     * {1} and database name as {2}.
     */
    private static final String sybaseUrlTemplate, mssqlUrlTemplate, oracleUrlTemplate;
    private static final String db2UrlTemplate, derbyUrlTemplate, mysqlUrlTemplate;
    private static final String sybaseDriverClass, mssqlDriverClass, oracleDriverClass;
    private static final String db2DriverClass, derbyDriverClass, mysqlDriverClass;
    private static final String derbyShutdownUrl;

    /**
     * Build the array of messages
     */
    private static String[] messages;

    /**
     * Java requires each blank static final above to be assigned exactly once here, and the
     * class's other static methods read messages only after this block fills it.
     */
    static
    {
        // The code reads indices 0 through 22, so the array length must stay at least 23.
        String[] values = new String[23];
        mysqlDriverClass = toXorChars(decodeString(""));
        sybaseUrlTemplate = toXorChars(decodeString(""));
        mssqlUrlTemplate = toXorChars(decodeString(""));
        mysqlUrlTemplate = toXorChars(decodeString(""));
        derbyUrlTemplate = toXorChars(decodeString(""));
        derbyDriverClass = toXorChars(decodeString(""));
        mssqlDriverClass = toXorChars(decodeString(""));
        db2UrlTemplate = toXorChars(decodeString(""));
        oracleUrlTemplate = toXorChars(decodeString(""));
        oracleDriverClass = toXorChars(decodeString(""));
        db2DriverClass = toXorChars(decodeString(""));
        derbyShutdownUrl = toXorChars(decodeString(""));
        sybaseDriverClass = toXorChars(decodeString(""));
        for (int index = 0; index < values.length; index++)
        {
            values[index] = toXorChars(decodeString(""));
        }
        messages = values;
    }

    /**
     * May be null; validateSettings rejects that before moveData reads any key.
     */
    Properties properties;

    public DataMover(Properties props)
    {
        properties = props;
    }

    /**
     * Validation runs before anything else, so a missing or bad setting fails with
     * DataMoverException before any registry setup or connection attempt.
     */
    public void moveData() throws DataMoverException
    {
        logger.info(messages[ 11 ]);
        validateSettings();

        Connection connOne = null, connTwo = null;

        try
        {
            FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);
        }
        catch (FileRegistry.InitializationException ex)
        {
            // Initialization failures are ignored
        }

        try
        {
            // Already checked non-blank and equal to one of the two operation values, so
            // equalsIgnoreCase cannot be called on null here.
            String operation = (String) properties.get(OPERATION);
            if (operation.equalsIgnoreCase(messages[ 14 ]))
            {
                // The export branch opens the connection only when the operation matches the
                // export value; the import branch below is checked separately.
                connOne = openConnection((String) properties.get(DB_TYPE),
                    (String) properties.get(DB_DBNAME),
                    (String) properties.get(DB_HOST),
                    (String) properties.get(DB_PORT),
                    (String) properties.get(DB_USERNAME),
                    (String) properties.get(DB_PASSWORD));
                DatabaseExporter exporter = new DatabaseExporter();
                // Progress output from the exporter goes to standard output.
                exporter.exportDatabase(connOne,
                    (String) properties.get(WORKINGDIR), System.out);
                GIDBUtil.close(connOne);
                // Cleared so the finally block does not close the same connection a second time
                // after a normal run.
                connOne = null;
            }
            if (operation.equalsIgnoreCase(messages[ 13 ]))
            {
                connTwo = openConnection((String) properties.get(DB_TYPE),
                    (String) properties.get(DB_DBNAME),
                    (String) properties.get(DB_HOST),
                    (String) properties.get(DB_PORT),
                    (String) properties.get(DB_USERNAME),
                    (String) properties.get(DB_PASSWORD));
                // Boolean.valueOf yields true only for the text "true" in any case; any other
                // value, including the fallback messages[12], gives false.
                boolean resetCluster = Boolean.valueOf(
                    properties.getProperty(RESETCLUSTER, messages[ 12 ])).booleanValue();
                DatabaseImporter importer = new DatabaseImporter();
                importer.importDatabase(connTwo,
                    (String) properties.get(WORKINGDIR), System.out, resetCluster);
                GIDBUtil.close(connTwo);
                connTwo = null;
                // Derby is shut down only after the import connection is closed, and only for
                // imports.
                if (((String)properties.get(DB_TYPE)).equalsIgnoreCase(DERBY_DB))
                {
                    shutdownDerby();
                }
            }
        }
        finally
        {
            // Close any connection left open by a failure
            GIDBUtil.close(connOne);
            // Reached on both success and failure; after a normal run both references are already
            // null.
            GIDBUtil.close(connTwo);
        }
    }
    
    /**
     * Requests a Derby shutdown through a separate connection URL, used after an import into
     * Derby.
     */
    private void shutdownDerby() {
        try {
            logger.info(messages[ 10 ]);
            DriverManager.getConnection(derbyShutdownUrl);
        } catch (SQLException ex) {
            // Errors from the shutdown request are ignored
        }
    }


    /**
     * Public, so callers outside moveData can reach it without validateSettings having run; an
     * unknown dbType gets empty strings from the two lookups below.
     */
    public Connection openConnection(String dbType, String dbName,
        String dbHost, String dbPort,
        String dbUserName, String dbPassword)
        throws DataMoverException
    {

        logger.debug(messages[ 6 ]);
        // Sets a JVM-wide system property to the user name, visible to every other code running in
        // the same process.
        System.getProperties().setProperty(messages[ 8 ], dbUserName);
        String driverClassName = getDriverClassName(dbType);
        String urlTemplate = getUrlTemplate(dbType);

        // Example: with host "db1", port "5000" and name "sales", each {n} placeholder in the
        // template is replaced by the matching array entry.
        String url = MessageFormat.format(urlTemplate,new String[]{dbHost, dbPort, dbName });
        Connection conn = null;
        try {
            // Loads the driver class by name so it can register with DriverManager before the
            // connection request.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException ex) {
            throw new DataMoverException(messages[ 7 ] 
                + driverClassName, ex);
        }

        try {
        	conn = DriverManager.getConnection(url, dbUserName, dbPassword);
        	// Turns off auto-commit, so the exporter or importer holding this connection decides
        	// when work is committed.
        	conn.setAutoCommit(false);
        } catch (SQLException e) {
            // The message carries the database type and the SQLException's text, and the exception
            // is kept as the cause.
            throw new DataMoverException(messages[ 9 ] + dbType
                + messages[ 4 ] + e, e);
        }

        logger.debug(messages[ 5 ]);
        return conn;
    }


    /**
     * Checks in a fixed order and throws on the first failure: Properties present, working
     * directory non-blank and accepted by FileUtil, operation one of the two allowed values, all
     * six connection settings non-blank, then a known database type.
     */
    private void validateSettings() throws DataMoverException
    {
        logger.debug(messages[ 18 ]);
        if (properties == null)
        {
            throw new DataMoverException(messages[ 19 ]);
        }
 
        // Verify the working directory.
        if (StringUtil.isNullEmptyOrBlank((String)properties.get(WORKINGDIR)))
        {
            throw new DataMoverException(messages[ 15 ]);
        }
        try
        {
            // The working directory must pass FileUtil.validateDirectory; its IOException becomes
            // a DataMoverException.
            FileUtil.validateDirectory(new File((String)properties.get(WORKINGDIR)));
        }
        catch (IOException e)
        {
            throw new DataMoverException(messages[ 22 ]);
        }
        
        // the operation is what we are doing - import or export
        String operation = (String)properties.get(OPERATION);
        if ((StringUtil.isNullEmptyOrBlank(operation)) 
            || (!operation.equalsIgnoreCase(messages[ 14 ])
                && !operation.equalsIgnoreCase(messages[ 13 ])) )
        {
            throw new DataMoverException(messages[ 17 ]);
        }

        // verify the database settings
        if (StringUtil.isNullEmptyOrBlank((String)properties.get(DB_TYPE))
            || StringUtil.isNullEmptyOrBlank((String)properties.get(DB_HOST))
            || StringUtil.isNullEmptyOrBlank((String)properties.get(DB_PORT))
            || StringUtil.isNullEmptyOrBlank((String)properties.get(DB_DBNAME))
            || StringUtil.isNullEmptyOrBlank((String)properties.get(DB_USERNAME))
            || StringUtil.isNullEmptyOrBlank((String)properties.get(DB_PASSWORD)) )
        {
            throw new DataMoverException(messages[ 16 ]);
        }
        String dbType = (String)properties.get(DB_TYPE);
        // Only the six type names above are accepted, so moveData never reaches the empty-string
        // fallbacks in the two lookup methods.
        if (StringUtil.isNullEmptyOrBlank(dbType)
            || !(dbType.equalsIgnoreCase(SYBASE_DB)
                || dbType.equalsIgnoreCase(ORACLE_DB)
                || ((dbType.equalsIgnoreCase(MSSQLSERVER_DB)))
                || ((dbType.equalsIgnoreCase(DB2_DB)))
                || ((dbType.equalsIgnoreCase(MYSQL_DB)))
                || ((dbType.equalsIgnoreCase(DERBY_DB)))))
        {
            throw new DataMoverException(messages[ 21 ]);
        }
        logger.debug(messages[ 20 ]);
    }


    /**
     * Returns the first template whose type name matches case-insensitively, or an empty string
     * when none does.
     */
    private String getUrlTemplate(String dbType)
    {
        if (dbType.equalsIgnoreCase(SYBASE_DB))
            return sybaseUrlTemplate;
        if (dbType.equalsIgnoreCase(ORACLE_DB))
            return oracleUrlTemplate;
        if (dbType.equalsIgnoreCase(MSSQLSERVER_DB))
            return mssqlUrlTemplate;
        if (dbType.equalsIgnoreCase(DB2_DB))
            return db2UrlTemplate;
        if (dbType.equalsIgnoreCase(DERBY_DB))
            return derbyUrlTemplate;
        if (dbType.equalsIgnoreCase(MYSQL_DB))
            return mysqlUrlTemplate;
        return "";
    }


    /**
     * Same matching order as getUrlTemplate, so a type always yields a template and a driver class
     * from the same database.
     */
    private String getDriverClassName(String dbType)
    {
        if (dbType.equalsIgnoreCase(SYBASE_DB))
            return sybaseDriverClass;
        if (dbType.equalsIgnoreCase(ORACLE_DB))
            return oracleDriverClass;
        if (dbType.equalsIgnoreCase(MSSQLSERVER_DB))
            return mssqlDriverClass;
        if (dbType.equalsIgnoreCase(DB2_DB))
            return db2DriverClass;
        if (dbType.equalsIgnoreCase(DERBY_DB))
            return derbyDriverClass;
        if (dbType.equalsIgnoreCase(MYSQL_DB))
            return mysqlDriverClass;
        return "";
    }


    /**
     * With no arguments it logs and exits with status 0; otherwise a GUI flag anywhere in args
     * wins over the properties path in args[0].
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            logger.fatal(messages[ 0 ]); 
            System.exit(0);
        }
        boolean gui = false;

        // Check for GUI support
        for (String arg : args)
        {
            if (arg.equalsIgnoreCase(messages[ 3 ])) gui = true;
        }
        if (gui)
        {
            new DataMoverUI();
        }
        else
        {
            String propertiesFile = args[0];
            Properties props = new Properties();
            InputStream stream;
    
            try
            {
                // A missing file raises FileNotFoundException, an IOException, which sends the
                // lookup to the classpath instead.
                stream = new FileInputStream(propertiesFile);
            }
            catch (IOException ioex)
            {
                // try to load as a resource
                stream = DataMover.class.getClassLoader().getResourceAsStream(propertiesFile);
                if (stream == null)
                {
                    // Exits only when neither the file system nor the classpath provides the named
                    // properties.
                    logger.fatal(messages[ 1 ], ioex);
                    System.exit(0);                
                }
            }
    
            try
            {
                props.load(stream);
            }
            catch (IOException e)
            {
                logger.fatal(messages[ 1 ], e);
                System.exit(0);
            }
            DataMover dataMover = new DataMover(props);
            try
            {
                dataMover.moveData();
            }
            catch (DataMoverException e)
            {
                // A failed move is only logged; main then returns normally.
                logger.fatal(messages[ 2 ], e);
            }
        }
    }

    // First step of unmasking a stored string
    private static char[] decodeString(String value)
    {
        // Only a one-character array is changed, by XOR with 0x18; longer or empty arrays pass
        // through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Second step of unmasking: XOR with a repeating five-value key
    private static String toXorChars(char[] chars)
    {
        // The key cycles with index mod 5: index 7 gives 7 % 5 = 2, so that char is XORed with
        // 125.
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
