/*
 * Holds the component strings of one EDI element in the order they were added, and treats the
 * element as composite once it has more than one component.
 */
package com.elronor.ediparser;

import java.util.ArrayList;
import java.util.Iterator;

public class Element {
    private ArrayList parts;

    Element() {
        parts = new ArrayList();
    }

    void addComponent(String component) {
        parts.add(component);
    }

    public Iterator components()
    {
        return parts.iterator();
    }

    public String getData()
    {
        // Returns the first component; this throws IndexOutOfBoundsException if no component has
        // been added.
        return (String) parts.get(0);
    }

    public boolean isComposite()
    {
        return parts.size() > 1;
    }

    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        // Components are joined with no separator, so "A" and "B" give "AB".
        for (Iterator i = parts.iterator(); i.hasNext();) {
            str.append(i.next());
        }

        return str.toString();
    }
}
