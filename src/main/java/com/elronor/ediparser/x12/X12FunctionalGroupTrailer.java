package com.elronor.ediparser.x12;

import com.elronor.ediparser.FunctionalGroupTrailer;

/**
 * Contains the control numbers and counts for the functional group.
 *
 * @see com.elronor.ediparser.FunctionalGroupTrailer
 */
public class X12FunctionalGroupTrailer extends FunctionalGroupTrailer {

    public X12FunctionalGroupTrailer() {
        super();
    }

    /**
     * The count of the total number of complete transaction sets included in the functional group
     */
    public static int TransactionSetsCount      = 1;
    /**
     * The control number of the functional group
     */
    public static int GroupControlNumber           = 2;

}
