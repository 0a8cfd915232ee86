/*
 * Abstract base that keeps the segment a concrete trailer reads.
 */
package com.elronor.ediparser;

public abstract class InterchangeTrailer {
    private Segment segment;

    protected InterchangeTrailer(Segment segment) {
        this.segment = segment;
    }
}
