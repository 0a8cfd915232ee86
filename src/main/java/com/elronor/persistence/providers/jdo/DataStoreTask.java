package com.elronor.persistence.providers.jdo;

/**
 * A task that reports whether its execution succeeded.
 */
public interface DataStoreTask {
    public boolean execute();
}
