/*
 * Holds one parsed segment, with its trimmed id, its elements in order, and its position in the
 * parser's segment sequence.
 */
package com.elronor.ediparser;

import java.util.ArrayList;
import java.util.Iterator;

public class Segment {
    private String id;
    private ArrayList elements;
    private int segmentIndex;

    Segment(String segmentId, int index) {
        elements = new ArrayList();
        // Surrounding whitespace is removed, so " ISA " is stored as "ISA", and both getId and the
        // iterator's id filter see the trimmed form.
        id = segmentId.trim();
        segmentIndex = index;
    }

    void addElement(Element element) {
        elements.add(element);
    }

    public Iterator elements()
    {
        return elements.iterator();
    }

    public Element getElement(int elementIndex)
        throws IndexOutOfBoundsException
    {
        // Indexes are zero-based, and an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return (Element) elements.get(elementIndex);
    }

    public String getId()
    {
        return id;
    }

    public int getSegmentIndex()
    {
        return segmentIndex;
    }
}
