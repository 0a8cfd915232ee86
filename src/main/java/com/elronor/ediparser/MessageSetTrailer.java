/*
 * Abstract, empty base type for message set trailers; only subclasses can construct it.
 */
package com.elronor.ediparser;

public abstract class MessageSetTrailer {

    protected MessageSetTrailer() {
    }
}
