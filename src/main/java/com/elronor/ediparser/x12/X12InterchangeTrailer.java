package com.elronor.ediparser.x12;

import com.elronor.ediparser.InterchangeTrailer;
import com.elronor.ediparser.Segment;

/**
 * Contains the control numbers and counts for the interchange.
 *
 * @see com.elronor.ediparser.InterchangeTrailer
 */
public class X12InterchangeTrailer extends InterchangeTrailer {

    public X12InterchangeTrailer(Segment segment) {
        super(segment);
    }

    /**
     * The count of the total number of functional groups included 
     * in the interchange (transmission)
     */
    public static int FunctionalGroupCount     = 1;
    /**
     * Must agree with the value in the Interchange Control Number
     * value in the Interchange Header.
     */
    public static int InterchangeControlNumber = 2;

}
