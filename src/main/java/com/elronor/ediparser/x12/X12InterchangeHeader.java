package com.elronor.ediparser.x12;

import com.elronor.ediparser.InterchangeHeader;
import com.elronor.ediparser.Segment;

/**
 * The interchange header contains the interchange control reference number, sender and receiver IDs, and
 * creation date/time.
 *
 * @see InterchangeHeader
 */
public class X12InterchangeHeader extends InterchangeHeader {

    public X12InterchangeHeader(Segment segment) {
        super(segment);
        this.InterchangeControlNumber = 13;
        this.InterchangeSenderIdQualifier = 5;
        this.InterchangeSenderId = 6;
        this.InterchangeReceiverIdQualifier = 7;
        this.InterchangeReceiverId = 8;
        this.InterchangeDate = 9;
        this.InterchangeTime = 10;
    }

}
