package com.elronor.alerts.tasks;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PriorityTest {

    /** Priorities read from the same text are equal, so a set keeps one of them. */
    @Test
    public void equalPrioritiesAreOneKey() {
        Set<Priority> set = new HashSet<Priority>();
        set.add(Priority.fromString("urgent"));
        set.add(Priority.fromString("urgent"));
        assertEquals(1, set.size());
        assertTrue(set.contains(Priority.fromString("urgent")));
    }
}
