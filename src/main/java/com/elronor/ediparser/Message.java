/*
 * Holds a parser reference, and its header accessor returns null.
 */
package com.elronor.ediparser;

public class Message {
    private EdiParser parser;

    public MessageSetHeader getMessageSetHeader()
    {
        return null;
    }
}
