/*
 * Runs DDLTask through a JdbcStatementExecutor against an embedded Derby database created fresh in
 * a temporary folder for each test, and checks the outcome with plain JDBC.
 */
package com.elronor.jdbc.dbmaint;

import static org.junit.Assert.*;

import com.elronor.jdbc.dbmaint.tasks.DDLTask;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdbcStatementExecutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Connection connection;

    @Before
    public void openDatabase() throws Exception {
        // Set before the first Derby connection so that derby.log goes into the temporary folder.
        System.setProperty("derby.stream.error.file", new File(folder.getRoot(), "derby.log").getPath());
        // ;create=true makes Derby create the database on first connect. The rule gives each test
        // a new folder, so tables never carry over between tests.
        connection = DriverManager.getConnection("jdbc:derby:" + new File(folder.getRoot(), "db").getPath() + ";create=true");
    }

    @After
    public void closeDatabase() throws Exception {
        connection.close();
    }

    @Test
    public void ddlTaskRunsItsStatementOnTheDatabase() throws Exception {
        new DDLTask("CREATE TABLE ITEMS (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40))")
            .execute(new JdbcStatementExecutor(connection));

        try (Statement st = connection.createStatement()) {
            // The insert and the select succeed only if the CREATE TABLE really ran on this
            // connection.
            st.executeUpdate("INSERT INTO ITEMS VALUES (1, 'one')");
            try (ResultSet rs = st.executeQuery("SELECT NAME FROM ITEMS WHERE ID = 1")) {
                assertTrue(rs.next());
                assertEquals("one", rs.getString(1));
            }
        }
    }

    @Test
    public void ddlTaskPassesDatabaseErrorsOn() throws Exception {
        try {
            new DDLTask("DROP TABLE NO_SUCH_TABLE").execute(new JdbcStatementExecutor(connection));
            fail();
        } catch (SQLException noSuchTable) {
            // 42Y55 is Derby's SQL state for dropping a table that does not exist. The
            // SQLException must reach the caller with that state intact.
            assertEquals("42Y55", noSuchTable.getSQLState());
        }
    }
}
