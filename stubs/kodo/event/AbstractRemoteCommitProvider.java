// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.event;

/** Base of the providers that carry commit events between JVMs. */
public abstract class AbstractRemoteCommitProvider {
    protected RemoteCommitEventManager eventManager = new RemoteCommitEventManager();

    public abstract void broadcast(RemoteCommitEvent event);

    public abstract void close();
}
