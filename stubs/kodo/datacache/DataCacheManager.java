// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.datacache;

/** The in-memory stand-in keeps objects only once, so level 2 caching is off. */
public class DataCacheManager {
    private final DataCache cache = new DataCache();

    public boolean isCachingEnabled() {
        return false;
    }

    public String[] getDataCacheNames() {
        return new String[0];
    }

    public DataCache getDataCache() {
        return cache;
    }

    public DataCache getDataCache(String name) {
        return cache;
    }
}
