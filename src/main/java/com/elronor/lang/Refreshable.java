package com.elronor.lang;

/**
 * An object that can reload itself and the objects it holds from the data store.
 */
public interface Refreshable {
    void refreshDeep();
}
