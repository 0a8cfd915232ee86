/*
 * Holds the X12 message set trailer element positions: segment count at 1, control number at 2.
 */
package com.elronor.ediparser.x12;

import com.elronor.ediparser.MessageSetTrailer;

/**
 * @see com.elronor.ediparser.MessageSetTrailer
 */
public class X12MessageSetTrailer extends MessageSetTrailer {

    public X12MessageSetTrailer() {
        super();
    }

    public static int SegmentCount               = 1;
    public static int MessageSetControlNumber    = 2;
}
