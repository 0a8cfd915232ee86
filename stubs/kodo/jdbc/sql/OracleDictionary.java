// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.jdbc.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kodo.jdbc.schema.Column;

/** Reads and writes column values the Oracle way. */
public class OracleDictionary {
    public String getString(ResultSet rs, int column) throws SQLException {
        return rs.getString(column);
    }

    public void setString(PreparedStatement stmnt, int column, String value, Column col) throws SQLException {
        stmnt.setString(column, value);
    }
}
