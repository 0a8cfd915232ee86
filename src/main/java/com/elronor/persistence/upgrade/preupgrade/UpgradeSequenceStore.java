package com.elronor.persistence.upgrade.preupgrade;

import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.JdbcType;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * Pre-upgrade item that moves the values kept in the sequence store table into a separate table per sequence name,
 * and then drops the sequence store table.
 * </p>
 * 
 * <p>
 * For each sequence name read from the sequence store a table is created, holding a single row with the value stored
 * for that sequence.
 * </p>
 */
public class UpgradeSequenceStore extends PreUpgradeItem
{
    /**
     * The logger that may be used during the course of the migration.
     */
    private static final Logger log;

    /**
     * Name of the column that holds the sequence value in each of the tables we create.
     */
    private static final String sequenceValueColumn;

    /**
     * The prefix applied to the name of each table we create to hold a sequence value.
     */
    private static final String tableNamePrefix;

    /**
     * Name of the column of the sequence store table that identifies the sequence.
     */
    private static final String nameColumn;

    /**
     * Name of the column of the sequence store table that holds the value stored for the identified sequence.
     */
    private static final String storedValueColumn;

    /**
     * SQL to retrieve the rows of the sequence store table.
     */
    private static final String selectSequencesSql;

    /**
     * Name of the key column of each table we create. Since each of these tables holds a single row, this column
     * always has the value 0.
     */
    private static final String keyColumn;

    /**
     * SQL used to drop the previous sequence store table following migration of the data within.
     */
    private static final String dropStoreSql;
    /** database task manager used to compose the create table statements for the new tables */
    private DatabaseTaskManager taskManager;

    /** JDBC executor used to carry out the schema changes required to migrate the data */
    private JdbcStatementExecutor statementExecutor;

    private static String[] lookupStrings;

    public UpgradeSequenceStore()
    {
        super();
    }

    public String getVersion()
    {
        return lookupStrings[13];
    }

    @Override
    public int getVersionPrecision()
    {
        return VersionComparator.VC_SUPERRELEASE;
    }

    public String getSchemaName()
    {
        return lookupStrings[0];
    }

    public void executeUpgrade(DataStoreManager dsm, Connection con) throws Exception
    {
        try
        {
            statementExecutor = new JdbcStatementExecutor(con);
            taskManager = DatabasePlatform.getDatabasePlatform(con).getTaskManager();
            performUpgrade(con);
            con.commit();
        } catch (SQLException e)
        {
            log.error(lookupStrings[16], e);
            GIDBUtil.rollback(con);
            throw e;
        } finally
        {
            GIDBUtil.close(con);
        }
    }

    /**
     * Coordinates moving the sequence store values into a separate table for each sequence. Also responsible for
     * dropping the original table, once this is complete.
     * 
     * @param con the database connection to use.
     */
    protected void performUpgrade(Connection con) throws SQLException
    {
        PreparedStatement selectSequences = null;
        ResultSet run = null;
        try
        {
            selectSequences = con.prepareStatement(selectSequencesSql);
            run = selectSequences.executeQuery();
            Map results = getResults(run);
            processResults(results, con);
            dropSequenceStoreTable(con);
        } finally
        {
            GIDBUtil.close(run);
            GIDBUtil.close(selectSequences);
        }
    }

    /**
     * Builds a map whose key is the sequence name, and whose value is the sequence value that was stored in the
     * sequence store table.
     * 
     * @param rs the sequence store result set.
     * @return a map in which the key is the sequence name from <link>nameColumn</link>, and the value is the value
     *         stored in <link>storedValueColumn</link>.
     * @throws SQLException if there is a problem reading the data from the result set.
     */
    protected Map getResults(ResultSet rs) throws SQLException
    {
        Map results = new HashMap();
        while (rs.next())
        {
            String name = rs.getString(nameColumn);
            Long nxtVal = rs.getLong(storedValueColumn);
            results.put(name, nxtVal);
            log.debug(lookupStrings[4] + name + lookupStrings[3] + nxtVal + lookupStrings[2]);
        }
        return results;
    }

    /**
     * Coordinates moving the sequence store values into individual tables. For each sequence name in the
     * <code>sequenceValues</code> map a separate table shall be created. A single row shall be added to the newly
     * created table with the value (as obtained from the sequence store table) for the identified sequence name.
     * 
     * @param sequenceValues a map whose keys are the "names" of sequences which were found in the sequence store
     *            table. The values in the map are the values stored for these named sequences.
     * @param conn the connection to use.
     * @throws SQLException if there is a problem reading from or writing to the database with this connection.
     */
    protected void processResults(Map sequenceValues, Connection conn) throws SQLException
    {
        for (Iterator iter = sequenceValues.keySet().iterator(); iter.hasNext();)
        {
            String name = (String) iter.next();
            processResult(name, (Long) sequenceValues.get(name), conn);
        }
    }

    /**
     * Processes a <code>name</code> and <code>value</code> found in the original sequence store row. Creates a table
     * for this <link>name</link> and inserts a single row into this table with the <link>value</link>.
     * 
     * @param name the name of the sequence, as found in the original sequence store table in the column
     *            identified by <link>nameColumn</link>.
     * @param value the sequence value being stored for the identified <link>name</link> sequence name.
     * @param con the database connection to use.
     * @throws SQLException if there is a problem creating a table, or inserting a row into the table.
     */
    protected void processResult(String name, Long value, Connection con) throws SQLException
    {
        String tableName = tableNamePrefix + name;

        createTable(tableName);

        insertRow(tableName, value, con);
    }

    /**
     * Creates the <code>tableName</code> table.
     * 
     * @param tableName the new table to create.
     * @throws SQLException if there is a problem creating the table.
     */
    protected void createTable(String tableName) throws SQLException
    {

        DefaultTableMetaData table = new DefaultTableMetaData(new DefaultDatabaseMetaData(), tableName);
        DefaultColumnMetaData column = new DefaultColumnMetaData(table, keyColumn);
        column.setPrimaryKey(true);
        column.setJdbcType(JdbcType.BIGINT);
        column.setSize(19);
        column.setDecimals(0);
        column.setNullable(false);
        table.addColumn(column);

        column = new DefaultColumnMetaData(table, sequenceValueColumn);
        column.setJdbcType(JdbcType.BIGINT);
        column.setSize(19);
        column.setDecimals(0);
        column.setNullable(false);
        table.addColumn(column);

        taskManager.addCreateTableTask(table);
        taskManager.execute(statementExecutor);
        taskManager.clearTasks();
        log.info(lookupStrings[1] + tableName);
    }

    /**
     * Inserts the <code>value</code> into the <link>sequenceValueColumn</link> column of the first and only row of this
     * table.
     * 
     * @param tableName the name of the table being loaded.
     * @param value the sequence value being stored.
     * @param con the database connection to use.
     * @throws SQLException if there is a problem inserting the row.
     */
    protected void insertRow(String tableName, Long value, Connection con) throws SQLException
    {
        PreparedStatement ps = null;
        String insertSql = lookupStrings[12] + tableName + lookupStrings[6] + keyColumn + lookupStrings[3] + sequenceValueColumn + lookupStrings[11];
        try
        {
            ps = con.prepareStatement(insertSql);
            ps.setLong(1, 0L);
            ps.setLong(2, value.longValue());
            log.debug(lookupStrings[7] + insertSql + lookupStrings[8] + value + "" + "");
            ps.executeUpdate();
            log.info(lookupStrings[9] + tableName + lookupStrings[10] + sequenceValueColumn + lookupStrings[5] + value);
        } finally
        {
            GIDBUtil.close(ps);
        }
    }

    /**
     * Executes the SQL to drop the old sequence store table after all the values it contained have been loaded into
     * their new independent sequence tables.
     * 
     * @param con the connection to use.
     * @throws SQLException if there is a problem dropping the old table.
     */
    protected void dropSequenceStoreTable(Connection con) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = con.prepareStatement(dropStoreSql);
            log.debug(lookupStrings[15]);
            ps.execute();
            log.info(lookupStrings[14]);
        } finally
        {
            GIDBUtil.close(ps);
        }
    }
    static
    {
        sequenceValueColumn = decodeString(prepareChars(""));
        selectSequencesSql = decodeString(prepareChars(""));
        storedValueColumn = decodeString(prepareChars(""));
        keyColumn = decodeString(prepareChars(""));
        dropStoreSql = decodeString(prepareChars(""));
        tableNamePrefix = decodeString(prepareChars(""));
        nameColumn = decodeString(prepareChars(""));
        String[] strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
        };
        lookupStrings = strings;
        log = Logger.getLogger(decodeString(prepareChars("")));
    }

    private static char[] prepareChars(String key)
    {
        char[] lookupKey = key.toCharArray();
        if (lookupKey.length == 1) lookupKey[0] = (char) (lookupKey[0] ^ '\024');
        return lookupKey;
    }

    private static String decodeString(char[] lookupKey)
    {
        for (int i = 0, length = lookupKey.length; i < length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    lookupKey[i] = (char) (lookupKey[i] ^ 25);
                    break;
                case 1:
                    lookupKey[i] = (char) (lookupKey[i] ^ 24);
                    break;
                case 2:
                    lookupKey[i] = (char) (lookupKey[i] ^ '3');
                    break;
                case 3:
                    lookupKey[i] = (char) (lookupKey[i] ^ '5');
                    break;
                default:
                    lookupKey[i] = (char) (lookupKey[i] ^ '\024');
                    break;
            }
        }
        return new String(lookupKey).intern();
    }
}
