// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.query;

import java.util.List;
import java.util.Map;

import javax.jdo.Query;

import kodo.jdbc.runtime.JDBCFetchConfiguration;
import kodo.runtime.PersistenceManagerImpl;

/**
 * A query over the in-memory store. It answers with the stored objects of its candidate class in identity
 * order (the stand-in does not evaluate JDOQL filters, parameters or orderings), or with their number when
 * the result asks for a count.
 */
public class KodoQuery implements Query {
    private final PersistenceManagerImpl pm;
    private final Class candidateClass;
    private final JDBCFetchConfiguration fetchConfiguration = new JDBCFetchConfiguration();
    private String result;
    private long start = 0, end = Long.MAX_VALUE;

    public KodoQuery(PersistenceManagerImpl pm, Class candidateClass) {
        this.pm = pm;
        this.candidateClass = candidateClass;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** Answers only the results from index start up to, not including, index end. */
    public void setRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public JDBCFetchConfiguration getFetchConfiguration() {
        return fetchConfiguration;
    }

    public void declareParameters(String parameters) { }
    public void declareVariables(String variables) { }
    public void setOrdering(String ordering) { }
    public void closeAll() { }

    public Object execute() {
        List<Object> found = pm.candidates(candidateClass);
        if (result != null && result.trim().toLowerCase().startsWith("count("))
            return Long.valueOf(found.size());
        int from = (int) Math.min(start, found.size());
        return found.subList(from, (int) Math.max(from, Math.min(end, found.size())));
    }

    public Object executeWithMap(Map parameters) {
        return execute();
    }
}
