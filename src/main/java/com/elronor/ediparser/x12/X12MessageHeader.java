package com.elronor.ediparser.x12;

/**
 * Element positions of the X12 transaction set header
 */
public class X12MessageHeader {

    public X12MessageHeader() {
        super();
    }

    public static int TransactionSetIdentifierCode         = 1;
    public static int TransactionSetControlNumber          = 2;
    public static int ImplementationConventionReference    = 3;

}
