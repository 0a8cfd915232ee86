package com.elronor.persistence;

/**
 * Extended by objects which can be persisted by a {@link DataStoreManager}.
 * @see DataStoreManager
 */
public interface PersistableObject {

}
