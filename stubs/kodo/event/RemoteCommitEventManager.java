// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.event;

/**
 * Hands remote commit events to the local caches. The in-memory stand-in shares one copy of every
 * object in the JVM and has no cache to invalidate, so an event needs no work here.
 */
public class RemoteCommitEventManager {
    public void fireEvent(Object event) {
    }
}
