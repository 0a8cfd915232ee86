/*
 * Groups messages under one index of the shared parser; messages hands out a new segment iterator
 * each time, and it starts at the group's position.
 */
package com.elronor.ediparser;

import java.util.Iterator;

public class FunctionalGroup {
    private EdiParser parser;
    private int groupIndex;
    private FunctionalGroupHeader header;
    private FunctionalGroupTrailer trailer;

    FunctionalGroup(EdiParser parser, int groupIndex) {
        this.parser = parser;
        this.groupIndex = groupIndex;
    }

    public FunctionalGroupHeader getHeader()
    {
        return header;
    }

    public FunctionalGroupTrailer getTrailer()
    {
        return trailer;
    }

    public Iterator messages()
    {
        // The iterator's first segment is the one at groupIndex, and no end bound is set here.
        return new SegmentIterator(parser, groupIndex);
    }
}
