// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.jdbc.conf;

import kodo.datacache.DataCacheManager;

/** The configuration a factory was made from. */
public class JDBCConfiguration {
    private final DataCacheManager dataCacheManager = new DataCacheManager();

    public DataCacheManager getDataCacheManager() {
        return dataCacheManager;
    }
}
