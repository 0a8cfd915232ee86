/*
 * Collects the entries of one parsed file in file order, together with the distinct levels,
 * categories and threads seen and the earliest and latest entry dates.
 */
package com.elronor.util.file.logviewer.parse;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class ParseResults {
    private LinkedList allLineData = new LinkedList();

    private HashSet levels = new HashSet();
    private HashSet categories = new HashSet();
    private HashSet threads = new HashSet();
    private Date start;
    private Date end;
    

    public void add(LineData ld) {
        allLineData.add(ld);
        levels.add(ld.getLevel());
        categories.add(ld.getCategory());
        threads.add(ld.getThread());
        // start and end are both null until the first add sets them together, so either one is
        // null exactly when no entry was added.
        if (start == null || start.compareTo(ld.getDate()) > 0) {
            start = ld.getDate();
        }
        if (end == null || end.compareTo(ld.getDate()) < 0) {
            end = ld.getDate();
        }
    }

    public Collection getLineData() {
        return allLineData;
    }

    public Set getCategories() {
        return categories;
    }

    public Set getLevels() {
        return levels;
    }

    public Set getThreads() {
        return threads;
    }

    public Date getStart() {
        return start;
    }
    
    public Date getEnd() {
        return end;
    }
}
