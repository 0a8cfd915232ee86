/*
 * Abstract, empty base type for functional group trailers; only subclasses can construct it.
 */
package com.elronor.ediparser;

public abstract class FunctionalGroupTrailer {

    protected FunctionalGroupTrailer() {
    }
}
