// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.datacache;

/** A level 2 cache. The in-memory stand-in keeps no copies, so there is nothing to clear. */
public class DataCache {
    public void clear() {
    }
}
