/*
 * Reads a message set header from its segment, where element 0 is the message id and element 1 is
 * the control number.
 */
package com.elronor.ediparser;

public abstract class MessageSetHeader {
    private Segment segment;

    MessageSetHeader(Segment segment) {
        this.segment = segment;
    }

    public String getControlNumber()
    {
        return segment.getElement(1).toString();
    }

    public String getMessageId()
    {
        return segment.getElement(0).toString();
    }
}
