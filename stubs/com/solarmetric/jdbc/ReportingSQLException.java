// Stand-in for the SolarMetric (Kodo) JDBC type of the same name (not served by any registry).
package com.solarmetric.jdbc;

import java.sql.SQLException;

/** An SQLException that reports the statement that failed. */
public class ReportingSQLException extends SQLException {
    public ReportingSQLException(SQLException cause, String sql) {
        super(cause.getMessage() + " [" + sql + "]", cause.getSQLState(), cause.getErrorCode(), cause);
    }
}
