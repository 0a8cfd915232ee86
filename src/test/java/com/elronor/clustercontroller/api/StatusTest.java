package com.elronor.clustercontroller.api;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StatusTest {

    /** A copy of a status is found in a hash set that holds the original. */
    @Test
    public void copyIsFoundInHashSet() {
        Set<Status> statuses = new HashSet<Status>();
        statuses.add(Status.Running);
        assertTrue(statuses.contains(new Status(Status.Running)));
    }
}
