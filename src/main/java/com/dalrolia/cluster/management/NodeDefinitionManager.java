/*
 * Reads and writes node definitions in one database table through ConnectionManager. Every public
 * method opens its own connection, prepares a statement with bound values, and closes everything
 * in finally. Before the first use, connect checks that the table exists and creates it if not.
 * Booleans are stored as the integer 1 or 0 in STARTED, and queries return rows ordered by name.
 */
package com.dalrolia.cluster.management;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.persistence.ConnectionManager;
import com.dalrolia.util.DBUtil;

/**
 * Stores the cluster's node definitions in the database table {@value #TABLE}.
 */
public class NodeDefinitionManager {

    static final String TABLE = "CLUSTER_NODE_DEFINITION";
    private static final String COLUMNS = "NAME, HOST_NAME, NODE_TYPE, STARTED";

    private static final NodeDefinitionManager instance = new NodeDefinitionManager();

    /**
     * Set once the table has been seen or created, so later connections skip the metadata check;
     * guarded by this instance's lock.
     */
    private boolean tableChecked;

    public static NodeDefinitionManager getInstance() {
        return instance;
    }

    /**
     * NAME is the primary key, so at most one row matches; none raises NodeNotFoundException.
     */
    public NodeDefinition get(String name) throws SQLException, NodeNotFoundException {
        Collection<NodeDefinition> found = query(" WHERE NAME = ?", name);
        if (found.isEmpty()) throw new NodeNotFoundException(name);
        return found.iterator().next();
    }

    public Collection<NodeDefinition> get(NodeType type) throws SQLException {
        // The type is matched by its name, for example "CN".
        return query(" WHERE NODE_TYPE = ?", String.valueOf(type));
    }

    public Collection<NodeDefinition> getAll() throws SQLException {
        // A null value tells query to bind no parameter, so the empty clause selects every row.
        return query("", null);
    }

    public void store(NodeDefinition def) throws SQLException {
        // Fails with SQLException when a row with this name already exists, as NAME is the primary
        // key.
        execute("INSERT INTO " + TABLE + " (" + COLUMNS + ") VALUES (?, ?, ?, ?)",
            def.getName(), def.getHostName(), String.valueOf(def.getType()), def.isStarted() ? 1 : 0);
    }

    public void update(NodeDefinition def) throws SQLException {
        // Matched by name, so a definition cannot be renamed this way; a missing name changes no
        // rows.
        execute("UPDATE " + TABLE + " SET HOST_NAME = ?, NODE_TYPE = ?, STARTED = ? WHERE NAME = ?",
            def.getHostName(), String.valueOf(def.getType()), def.isStarted() ? 1 : 0, def.getName());
    }

    public void delete(String name) throws SQLException {
        execute("DELETE FROM " + TABLE + " WHERE NAME = ?", name);
    }

    private Collection<NodeDefinition> query(String where, String value) throws SQLException {
        Connection c = connect();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = c.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + where + " ORDER BY NAME");
            // Only the WHERE clauses above carry a single placeholder, so one value is enough.
            if (value != null) ps.setString(1, value);
            rs = ps.executeQuery();
            Collection<NodeDefinition> result = new ArrayList<NodeDefinition>();
            while (rs.next()) {
                // Any nonzero STARTED value reads as true.
                result.add(new NodeDefinition(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4) != 0));
            }
            return result;
        } finally {
            // Closed in reverse order of opening; the connection goes back even when the query
            // fails.
            DBUtil.close(rs);
            DBUtil.close(ps);
            DBUtil.close(c);
        }
    }

    private void execute(String sql, Object... values) throws SQLException {
        Connection c = connect();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(sql);
            // JDBC parameters count from 1, so values[0] binds to the first placeholder.
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
            // Commits only when the pool hands out connections with auto-commit off; otherwise the
            // driver has already committed.
            if (!c.getAutoCommit()) c.commit();
        } finally {
            DBUtil.close(ps);
            DBUtil.close(c);
        }
    }

    /** A connection; creates the table on first use if the database lacks it. */
    private Connection connect() throws SQLException {
        Connection c = ConnectionManager.getInstance().getConnection();
        // Tracks whether the check finished, so a failure closes the connection instead of leaking
        // it.
        boolean ok = false;
        try {
            // Locks so two first callers do not both try to create the table.
            synchronized (this) {
                if (!tableChecked) {
                    // Looks the table up by its exact name through the driver's metadata.
                    ResultSet rs = c.getMetaData().getTables(null, null, TABLE, null);
                    boolean exists;
                    try {
                        exists = rs.next();
                    } finally {
                        DBUtil.close(rs);
                    }
                    if (!exists) {
                        Statement s = c.createStatement();
                        try {
                            s.executeUpdate("CREATE TABLE " + TABLE + " (NAME VARCHAR(128) NOT NULL PRIMARY KEY,"
                                + " HOST_NAME VARCHAR(255), NODE_TYPE VARCHAR(8), STARTED INT)");
                            if (!c.getAutoCommit()) c.commit();
                        } finally {
                            DBUtil.close(s);
                        }
                    }
                    // Stays false if the check or create failed, so the next call tries again.
                    tableChecked = true;
                }
            }
            ok = true;
        } finally {
            if (!ok) DBUtil.close(c);
        }
        return c;
    }
}
