/*
 * Installs database schema definitions found through a FileRegistry into the database reached via
 * DataStoreManagerManager, and can also check for and apply schema upgrades. start() either hands
 * its target key to start(String) or walks the SCHEMAS_KEY directory, and installDirectory then
 * runs DatabaseInstaller on each suffix-matched file, StoredProcedureInstaller on the
 * platform-specific file, the two Oracle column repairs, and a TableSpaceNames reset, in that
 * order. The static fileRegistry, initialized flag and databaseMetaData are shared by every
 * instance and set lazily. Each install, check or upgrade step opens its own DataStoreManager and
 * connection, commits, and closes both in a finally block.
 */
package com.elronor.persistence;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.DatabaseInstaller;
import com.elronor.jdbc.dbmaint.DatabaseUpdater;
import com.elronor.jdbc.dbmaint.StoredProcedureInstaller;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.persistence.util.TableSpaceNames;
import com.elronor.util.VersionComparator;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Instances differ only in their optional target key; all registry and metadata state is static,
 * so several loaders in one process share it.
 */
public class SchemaLoader {
    //~ Static variables/initializers
    //---------------------------------------------------------------------------------------------
    private static final Logger log;
    /**
     * Assigned by initFileRegistry from FileRegistry.getInstance() and then read by start,
     * upgradeCheck and upgradeProcess to turn keys into directories.
     */
    private static FileRegistry fileRegistry;
    /**
     * Becomes true only after FileRegistry.initialize returns normally; if initialize throws it
     * stays false, so the next initFileRegistry call tries again.
     */
    private static boolean initialized;
    /**
     * Filled once by the first start(String) call and then handed to every DatabaseInstaller; it
     * stays cached for the rest of the process, because later calls skip the lookup once it is
     * non-null.
     */
    private static DatabaseMetaData databaseMetaData;
    /**
     * Set once in the last static block from a system property, or its default when the property
     * is unset, with a fixed tail appended; initFileRegistry passes it to FileRegistry.initialize.
     */
    public static final String FILE_REGISTRY_PATH;
    /**
     * Registry key of the parent directory that start() scans when no target was given.
     */
    public static final String SCHEMAS_KEY;

    //~ Instance variables
    //----------------------------------------------------------------------------------
    private String target;

    //~ Methods
    //---------------------------------------------------------------------------------------------

    /**
     * Takes zero or more FileRegistry keys of database schema directories as arguments and installs them into the
     * current database.
     *
     * @param args list of FileRegistry keys of database schema directories to install to the current database
     */
    public static void main(String[] args) {
        // Each argument gets a fresh loader and is installed in order; the first failure skips the
        // remaining keys. With no arguments the loop does nothing and the process still exits with
        // status 0.
        try {
            for (String schema : args) {
                SchemaLoader loader = new SchemaLoader(schema);
                loader.start();
                loader.stop();
            }
            System.exit(0);
        } catch (Throwable e) {
            // Any Throwable, including errors, ends the process with status 1 without printing or
            // logging it, so the exit status is the only signal of failure.
            System.exit(1);
        }
    }

    /**
     * Create an instance of this class for installing table schemas. This installer will find all the table schemas
     * under the SCHEMAS_KEY entry of the FileRegistry.
     */
    public SchemaLoader() {
    }

    /**
     * Create an instance of this class for installing table schemas.
     *
     * @param target The FileRegistry key of the directory to install
     */
    public SchemaLoader(String target) {
        // Stored as given; start() decides between a single key and the full scan by checking this
        // value for null or blank.
        this.target = target;
    }

    /**
     * Installs the table schemas into the current database.
     *
     * @throws IOException  if an I/O error occurs
     * @throws SAXException if an error occurs parsing the table schema xml
     * @throws SQLException if an error occurs executing the SQL
     */
    public void start() throws IOException, SAXException, SQLException {
        // If we have a target, go ahead install it.
        if (!StringUtil.isNullEmptyOrBlank(target)) {
            // Delegating here is the only route through start() that loads databaseMetaData before
            // installing; the scan below calls installDirectory and installSchema directly.
            this.start(target);
            return;
        }

        // Otherwise find all table schemas under the SCHEMAS_KEY entry in FileRegistry.
        initFileRegistry();

        // Each direct child of the SCHEMAS_KEY directory is handled once: subdirectories go
        // through installDirectory, which applies SuffixFileFilter, while plain files are
        // installed directly if their name ends with stringTable[6]. Unlike SuffixFileFilter, this
        // check does not lower the name's case.
        File dir = fileRegistry.getFile(SCHEMAS_KEY);
        // File.list gives no guaranteed order, so schemas in sibling directories may be installed
        // in any order.
        for (String file : dir.list()) {
            File child = new File(dir, file);
            // Dive in and install each item below the SCHEMAS_KEY entry in FileRegistry.
            if (child.isDirectory()) {
                installDirectory(child);
            } else if (child.getName().endsWith(stringTable[6])) {
                installSchema(child);
            }
        }
    }

    /**
     * Installs table schemas into the current database.
     *
     * @param key The FileRegistry key
     * @throws IOException  if an I/O error occurs
     * @throws SAXException if an error occurs parsing the table schema xml
     * @throws SQLException if an error occurs executing the SQL
     */
    public void start(String key) throws IOException, SAXException, SQLException {
        // Must run before fileRegistry.getFile below, since fileRegistry is only assigned inside
        // initFileRegistry.
        initFileRegistry();

        // The metadata lookup needs a live connection, so a short-lived manager and connection are
        // opened only for it; the finally block releases them even if platform detection throws,
        // and the manager null check covers newDataStoreManager itself failing.
        if (databaseMetaData == null) {
            DataStoreManager manager = null;
            Connection connection = null;

            try {
                manager = DataStoreManagerManager.getInstance().newDataStoreManager();
                connection = manager.getConnection();
                DatabasePlatform databasePlatform = DatabasePlatform.getDatabasePlatform(connection);
                databaseMetaData = databasePlatform.getTaskManager().getDatabaseMetaData(connection);
            } finally {
                GIDBUtil.close(connection);
                if (manager != null) {
                    manager.close();
                }
            }
        }

        // A key that maps to a missing or non-directory path only produces a warning in
        // installDirectory and returns without error.
        installDirectory(fileRegistry.getFile(key));
    }

    /**
     * Check the table schema version of current comparing to the version in the specified file. And results are
     * returned.
     *
     * @param key The FileRegistry key
     * @return A Hashtable object which information about the comparing result. key is the component name which the
     *         same as in the component file, value is the version reported by the upgrade check when it is not
     *         blank.
     * @throws IOException  if an I/O error occurs
     * @throws SAXException if an error occurs parsing the table schema xml
     * @throws SQLException if an error occurs executing the SQL
     */
    public Hashtable upgradeCheck(String key) throws IOException, SAXException, SQLException {
        // Returns null when the key's directory is missing or not a directory; otherwise a table
        // that may be empty if no file reports a version.
        initFileRegistry();
        return upgradeCheckDirectory(fileRegistry.getFile(key));
    }

    /**
     * Upgrade the older schema version of current to match the one specified in resource directory.
     *
     * @param key The FileRegistry key
     * @throws IOException  if an I/O error occurs
     * @throws SAXException if an error occurs parsing the table schema xml
     * @throws SQLException if an error occurs executing the SQL
     */
    public void upgradeProcess(String key) throws IOException, SAXException, SQLException {
        initFileRegistry();
        // Unlike the other entry points, the key string itself, not a File from the registry, is
        // handed to DatabaseUpdater.
        processUpgrade(key);
    }

    /**
     * Stops installing table schemas into the current database.
     */
    public void stop() {
    }

    /**
     * Idempotent once initialization has succeeded. A failed initialize is logged only at debug
     * level and never thrown, so callers carry on with whatever fileRegistry.getFile returns.
     */
    private void initFileRegistry() {
        if (initialized) {
            return;
        }

        fileRegistry = FileRegistry.getInstance();

        try {
            fileRegistry.initialize(new File(FILE_REGISTRY_PATH), false);
            initialized = true;
        } catch (FileRegistry.InitializationException e) {
            log.debug(stringTable[37] + e.getMessage());
        }
    }

    private void installDirectory(File directory) throws SQLException {
        // A null, missing or non-directory argument logs a warning and returns before any
        // installs, so neither the Oracle repairs nor the TableSpaceNames reset run.
        if ((directory == null) || !directory.exists()) {
            log.warn(stringTable[7] + directory + stringTable[11]);
            return;
        }

        if (!directory.isDirectory()) {
            log.warn(stringTable[8] + directory + stringTable[10]);
            return;
        }

        // Grab all the linear schema scripts and install them.
        File[] schemas = directory.listFiles(new SuffixFileFilter());
        log.debug(stringTable[9] + schemas.length + stringTable[12]);
        for (File schema : schemas) {
            installSchema(schema);
        }

        // Grab all the type specific stored procedure scripts and install them.
        File[] typeSpecificSchemas = null;

        // This connection is opened only to learn the platform's data type map id and is closed
        // before the procedure files run, since each installStoredProcedures call opens its own
        // connection.
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        Connection connection = null;

        try {
            connection = manager.getConnection();
            // FileNameFilter keeps only entries whose whole lowercased name equals the lowercased
            // map id followed by its suffix, so platforms with other map ids have their files
            // skipped.
            typeSpecificSchemas = directory.listFiles(
                    new FileNameFilter(DatabasePlatform.getDatabasePlatform(connection).getDataTypeMapId()));

        } finally {
            GIDBUtil.close(connection);
            manager.close();
        }
        log.debug(stringTable[9] + typeSpecificSchemas.length + stringTable[15]);
        for (File schema : typeSpecificSchemas) {
            installStoredProcedures(schema);
        }

        // On Oracle, add any of the expected columns that an older schema lacks.
        fixOracleSchema(directory);

        // On Oracle, add the expected column if it is still missing.
        ensureOracleObjects(directory);

        // Reached only when every step above finished without an exception; an early return or a
        // thrown SQLException skips this reset.
        TableSpaceNames.resetInstance();
    }

    private void fixOracleSchema(File directory) throws SQLException {

        // Work happens only when the lowercased directory name contains stringTable[25] and the
        // connection is Oracle. Each of the three expected columns of table stringTable[33] that
        // is missing gets its own DDLTask. For example, if only the second column is absent, just
        // the stringTable[34] task runs.
        if (directory.getName().toLowerCase().indexOf(stringTable[25]) != -1) {
            log.debug(stringTable[35]);
            DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
            Connection connection = null;
            ResultSet result = null;

            try {
                connection = manager.getConnection();

                if (DatabasePlatform.isOracle(connection)) {
                    String columnA = stringTable[28];
                    String columnB = stringTable[30];
                    String columnC = stringTable[27];

                    boolean hasColA = false;
                    boolean hasColB = false;
                    boolean hasColC = false;

                    // Names are compared case-insensitively and null entries are skipped; the
                    // else-if chain lets one name set at most one flag.
                    for (String name : findColumnNames(connection, stringTable[33])) {
                        if (name == null) {
                            continue;
                        }

                        if (name.equalsIgnoreCase(columnA)) {
                            hasColA = true;
                        } else if (name.equalsIgnoreCase(columnB)) {
                            hasColB = true;
                        } else if (name.equalsIgnoreCase(columnC)) {
                            hasColC = true;
                        }
                    }

                    // One notice covers all missing columns and goes both to standard error with
                    // the stringTable[22] prefix and to the info log, before any DDL runs.
                    if (!hasColA || !hasColB || !hasColC) {
                        String msg = stringTable[29];
                        System.err.println(stringTable[22] + msg);
                        log.info(msg);
                        if (!hasColA) {
                            DDLTask addColumnTask = new DDLTask(stringTable[26]);
                            // runDdlTask logs a failing SQLException as a warning instead of
                            // throwing, so a failed column add does not stop the next one.
                            runDdlTask(connection, columnA, addColumnTask);
                        }

                        if (!hasColB) {
                            DDLTask addColumnTask = new DDLTask(stringTable[34]);
                            runDdlTask(connection, columnB, addColumnTask);
                        }

                        if (!hasColC) {
                            DDLTask addColumnTask = new DDLTask(stringTable[32]);
                            runDdlTask(connection, columnC, addColumnTask);
                        }
                        log.info(stringTable[31]);
                    }
                }
            } finally {
                GIDBUtil.close(result);
                GIDBUtil.close(connection);
                manager.close();
            }
        }
    }

    private void ensureOracleObjects(File directory) throws SQLException {
        // Only applies to the matching schema directory.
        if (directory.getName().toLowerCase().indexOf(stringTable[18]) != -1) {
            log.debug(stringTable[24]);
            DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
            Connection connection = null;
            ResultSet result = null;

            try {
                connection = manager.getConnection();

                // Returning from inside the try still runs the finally block, so the connection
                // and manager are closed on this path too.
                if (!DatabasePlatform.isOracle(connection)) {
                    return;
                }

                String columnName = stringTable[19];
                boolean hasColumn = false;

                // Scanning stops at the first case-insensitive match; null names never match.
                for (String name : findColumnNames(connection, stringTable[21])) {
                    if ((name != null) && name.equalsIgnoreCase(columnName)) {
                        hasColumn = true;
                        break;
                    }
                }

                // Already present, so no notice is printed and no DDL runs.
                if (hasColumn) {
                    return;
                }

                String msg = stringTable[17];
                System.err.println(stringTable[22] + msg);
                log.info(msg);

                DDLTask task = new DDLTask(stringTable[23]);
                runDdlTask(connection, columnName, task);
                log.info(stringTable[20]);
            } finally {
                GIDBUtil.close(result);
                GIDBUtil.close(connection);
                manager.close();
            }
        }
    }


    private List<String> findColumnNames(Connection connection, String tableName) throws SQLException {
        // Runs query stringTable[16] with its single bind parameter set to the upper-cased table
        // name and collects column 1 of every row in result order. No rows give an empty list, and
        // null values are kept for callers to skip.
        List<String> columnNames = new LinkedList<String>();
        String query = stringTable[16];
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            stmt = connection.prepareStatement(query);
            stmt.setString(1, tableName.toUpperCase());

            result = stmt.executeQuery();

            while (result.next()) {
                String colName = result.getString(1);
                columnNames.add(colName);
            }
        } finally {
            // Only the statement and result set are closed here; the connection belongs to the
            // caller and stays open.
            GIDBUtil.close(result);
            GIDBUtil.close(stmt);
        }
        return columnNames;
    }

    /**
     * Runs the task on the caller's connection and commits nothing itself. A SQLException is
     * logged as a warning with its message only and then swallowed, so the done message appears
     * only on success; other exceptions still propagate.
     */
    private void runDdlTask(Connection connection, String columnName, DDLTask task) {
        try {
            // Run the task.
            log.info(stringTable[13] + columnName);
            JdbcStatementExecutor executor = new JdbcStatementExecutor(connection);
            task.execute(executor);
            log.info(stringTable[14] + columnName);
        } catch (SQLException e) {
            log.warn(e.getMessage());
        }
    }

    private Hashtable upgradeCheckDirectory(File directory) throws SQLException {
        // Mirrors installDirectory's checks but returns null instead of just returning, so callers
        // of upgradeCheck must handle null.
        if ((directory == null) || !directory.exists()) {
            log.warn(stringTable[7] + directory + stringTable[11]);
            return null;
        }

        if (!directory.isDirectory()) {
            log.warn(stringTable[8] + directory + stringTable[10]);
            return null;
        }

        Hashtable result = new Hashtable();
        // Grab all the upgrade files and comparing to the installed ones.
        File[] upgrades = directory.listFiles(new SuffixFileFilter());
        log.debug(stringTable[9] + upgrades.length + stringTable[12]);
        for (File upgrade : upgrades) {
            checkUpgradeFile(upgrade, result);
        }
        return result;
    }

    /**
     * Records a VersionComparator under the file's component name only when upgradeCheck returns a
     * non-blank version. A later file with the same component name overwrites the earlier entry,
     * so if two files for one component report different versions, the file listed last wins.
     */
    private void checkUpgradeFile(File schema, Hashtable<String, VersionComparator> versions)
            throws SQLException {
        log.debug(stringTable[4] + schema + stringTable[2]);
        DatabaseUpdater dUpdater = null;
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        Connection connection = null;

        try {
            connection = manager.getConnection();
            dUpdater = new DatabaseUpdater(schema, connection);
            String v = dUpdater.upgradeCheck();
            if (!StringUtil.isNullEmptyOrBlank(v)) {
                versions.put(dUpdater.getComponentName(), new VersionComparator(v));
                log.debug(stringTable[1] +
                        dUpdater.getComponentName() + stringTable[3] + v);
            }
            // Committed even when no version was reported; if upgradeCheck throws, the commit is
            // skipped and the connection is just closed.
            connection.commit();
        } finally {
            GIDBUtil.close(connection);
            manager.close();
        }

        log.debug(stringTable[0]);
    }

    private void processUpgrade(String schema) throws SQLException {
        // Logs and processes a key string, which goes straight to DatabaseUpdater; no file lookup
        // or existence check happens here.
        log.debug(stringTable[36] + schema + stringTable[2]);
        DatabaseUpdater dUpdater = null;
        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        Connection connection = null;

        try {
            connection = manager.getConnection();
            dUpdater = new DatabaseUpdater(schema, connection);
            dUpdater.upgradeProcess();
            // Commits only after upgradeProcess returns normally; on an exception the finally
            // block closes the connection without committing.
            connection.commit();
        } finally {
            GIDBUtil.close(connection);
            manager.close();
        }
        log.debug(stringTable[0]);
    }

    /**
     * Uses whatever databaseMetaData is cached at call time. Creating the manager inside the try
     * is why the finally block checks it for null before closing.
     */
    private void installSchema(File schema) throws SQLException {
        log.debug(stringTable[4] + schema + stringTable[2]);
        DataStoreManager manager = null;
        Connection connection = null;

        try {
            manager = DataStoreManagerManager.getInstance().newDataStoreManager();
            connection = manager.getConnection();

            DatabaseInstaller dbInstaller = new DatabaseInstaller(schema, connection, databaseMetaData);
            dbInstaller.execute();
            connection.commit();

        } finally {
            GIDBUtil.close(connection);
            if (manager != null) {
                manager.close();
            }
        }

        log.debug(stringTable[0]);
    }

    /**
     * Receives the files chosen by FileNameFilter, which never accepts directories, despite the
     * parameter name. Each file runs and commits on its own connection.
     */
    private void installStoredProcedures(File directory) throws SQLException {
        // Parse the stored procedure script and run it over the current jdbcConnection.
        log.debug(stringTable[5] + directory + stringTable[2]);
        StoredProcedureInstaller procedureInstaller = null;

        DataStoreManager manager = DataStoreManagerManager.getInstance().newDataStoreManager();
        Connection connection = null;

        try {
            connection = manager.getConnection();
            procedureInstaller = new StoredProcedureInstaller(directory, connection);
            procedureInstaller.execute();
            connection.commit();
        } finally {
            GIDBUtil.close(connection);
            manager.close();
        }
        log.debug(stringTable[0]);
    }

    //~ Inner Classes
    //----------------------------------------------------------------------------------------------

    private static class FileNameFilter implements FileFilter {
        //~ Static variables/initializers
        //-----------------------------------------------------------------------------------------
        private static String suffix;

        //~ Instance variables
        //------------------------------------------------------------------------------------
        private String prefix;

        //~ Constructors
        //-----------------------------------------------------------------------------------------

        public FileNameFilter(String prefix) {
            // Holds the data type map id passed by installDirectory; accept lowercases it on every
            // call.
            this.prefix = prefix;
        }

        //~ Methods
        //-----------------------------------------------------------------------------------------

        public boolean accept(File file) {
            // Accepts only an exact whole-name match of prefix plus suffix, ignoring case, not
            // every name that starts with the prefix. With prefix P, a name matches only if,
            // lowercased, it equals lowercased P followed by the suffix.
            return !file.isDirectory() &&
                    file.getName().toLowerCase().equals(prefix.toLowerCase() + suffix);
        }

        // This filter decodes its own constant with its own keys.
        private static char[] toXorChars(String str) {
            // Only a one-character string is changed here, with its single char XORed with 0x17;
            // longer strings and empty strings pass through unchanged.
            char[] chars = str.toCharArray();

            if(chars.length == 1) { chars[0] ^= 0x17;}

            return chars;
        }
        private static String decodeChars(char[] chars) {
            char[] result = chars;
            // XORs every char with a key chosen by its position modulo 5: positions 0 to 4 use
            // 102, 125, 127, 115 and 23. Index 7, for example, gives 7 % 5 = 2 and key 127. The
            // result array is the input array, so the input is overwritten, and the returned
            // string is interned.
            for (int i=0, l=chars.length; i<l; i++) {
                int key = 0;
                switch(i%5) {
                    case 0:
                        key ^= 102;
                        break;
                    case 1:
                        key ^= 125;
                        break;
                    case 2:
                        key ^= 127;
                        break;
                    case 3:
                        key ^= 115;
                        break;
                    default:
                        key ^= 23;
                        break;
                }
                result[i] = (char)(chars[i] ^ key);
            }
            return new String(result).intern();
        }

        static {
            // Computed once at class initialization and shared by all FileNameFilter instances.
            suffix = decodeChars(toXorChars(""));
        }

    }

    private static class SuffixFileFilter implements FileFilter {
        //~ Static variables/initializers
        //-----------------------------------------------------------------------------------------
        private static String extension;

        //~ Methods
        //-----------------------------------------------------------------------------------------

        public boolean accept(File file) {
            // Accepts non-directories whose lowercased name ends with extension; extension itself
            // is not lowercased, so it is compared exactly as computed.
            return !file.isDirectory() &&
                    file.getName().toLowerCase().endsWith(extension);
        }

        // This filter decodes its own constant with its own keys.
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();

            // As in FileNameFilter, only a one-character input is changed, here with 0x5f.
            if(chars.length == 1) { chars[0] ^= 0x5f;}

            return chars;
        }
        private static String decodeChars(char[] chars) {
            char[] result = chars;
            // Same positional XOR as FileNameFilter.decodeChars but with keys 49, 51, 118, 38 and
            // 95 for positions 0 to 4; the input array is overwritten in place.
            for (int i=0, l=chars.length; i<l; i++) {
                int key = 0;
                switch(i%5) {
                    case 0:
                        key ^= 49;
                        break;
                    case 1:
                        key ^= 51;
                        break;
                    case 2:
                        key ^= 118;
                        break;
                    case 3:
                        key ^= 38;
                        break;
                    default:
                        key ^= 95;
                        break;
                }
                result[i] = (char)(chars[i] ^ key);
            }
            return new String(result).intern();
        }

        static {
            // Set once at class initialization; every SuffixFileFilter instance shares it.
            extension = decodeChars(toXorChars(""));
        }

    }

    /**
     * Holds all 38 message, key and SQL strings, indices 0 to 37, each filled by its own static
     * block below. Static blocks run in the order they appear, after this array is created, so
     * each slot is set before any method reads it.
     */
    private static String stringTable[] = new String[38];
    static {
        stringTable[0] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[1] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[2] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[3] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[4] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[5] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[6] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[7] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[8] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[9] = decodeChars(toXorChars(""));
    }
    static {
        // SCHEMAS_KEY is final, so this block must be its only assignment; it sits among the table
        // entries but is not a slot of stringTable.
        SCHEMAS_KEY = decodeChars(toXorChars(""));
    }
    static {
        stringTable[10] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[11] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[12] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[13] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[14] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[15] = decodeChars(toXorChars(""));
    }
    static {
        // This entry is the query text that findColumnNames prepares with one bind parameter.
        stringTable[16] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[17] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[18] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[19] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[20] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[21] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[22] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[23] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[24] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[25] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[26] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[27] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[28] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[29] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[30] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[31] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[32] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[33] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[34] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[35] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[36] = decodeChars(toXorChars(""));
    }
    static {
        stringTable[37] = decodeChars(toXorChars(""));
    }
    static {
        // The logger is assigned here, in the last static block, so the methods' log calls depend
        // on class initialization having completed.
        log = Logger.getLogger(decodeChars(toXorChars("")));
        initialized = false;
        databaseMetaData = null;
        
        // The system property is read once at class load; changing it later does not affect
        // FILE_REGISTRY_PATH. getProperty falls back to the second argument when the property is
        // unset, and a fixed tail is appended in either case.
        FILE_REGISTRY_PATH = System.getProperties().getProperty(decodeChars(toXorChars("")),
                decodeChars(toXorChars(""))) + decodeChars(toXorChars(""));
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // Only a one-character input is altered, XORed with 'W'; every other length is returned as
        // is.
        if(chars.length == 1) { chars[0] ^= 'W';}

        return chars;
    }
    private static String decodeChars(char[] chars) {
        char[] result = chars;
        // Each char is XORed with a key picked by position modulo 5, using 9, 64, 6, 99 and 87 for
        // positions 0 to 4. Index 4 takes the default case and key 87, while index 5 wraps to key
        // 9. Because result aliases chars, the caller's array is overwritten.
        for (int i=0, l=chars.length; i<l; i++) {
            int key = 0;
            switch(i%5) {
                case 0:
                    key ^= 9;
                    break;
                case 1:
                    key ^= 64;
                    break;
                case 2:
                    key ^= 6;
                    break;
                case 3:
                    key ^= 99;
                    break;
                default:
                    key ^= 87;
                    break;
            }
            result[i] = (char)(chars[i] ^ key);
        }
        return new String(result).intern();
    }
}
