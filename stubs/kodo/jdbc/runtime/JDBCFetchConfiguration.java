// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.jdbc.runtime;

/** How a query fetches its results. The in-memory stand-in answers every query at once and only keeps the settings. */
public class JDBCFetchConfiguration {
    private int fetchBatchSize, resultSetType, fetchDirection, lrsSize;

    public void setFetchBatchSize(int fetchBatchSize) {
        this.fetchBatchSize = fetchBatchSize;
    }

    public void setResultSetType(int resultSetType) {
        this.resultSetType = resultSetType;
    }

    public void setFetchDirection(int fetchDirection) {
        this.fetchDirection = fetchDirection;
    }

    public void setLRSSize(int lrsSize) {
        this.lrsSize = lrsSize;
    }
}
