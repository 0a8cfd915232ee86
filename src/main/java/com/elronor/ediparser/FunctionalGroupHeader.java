/*
 * Abstract, empty base type for functional group headers; only subclasses can construct it.
 */
package com.elronor.ediparser;

public abstract class FunctionalGroupHeader {

    protected FunctionalGroupHeader() {
    }
}
