package com.elronor.ediparser;

/**
 * Names the segment IDs that open and close the interchange, the functional group and the
 * message of an EDI standard. Each standard's subclass sets them when it is loaded.
 */
public abstract class SegmentIdentifiers {

    public static String InterchangeStart;
    public static String InterchangeEnd;
    public static String GroupStart;
    public static String GroupEnd;
    public static String MessageStart;
    public static String MessageEnd;
}
