/*
 * Checks that $KEY$ markers take their set values, unknown keys become empty, and a doubled $
 * stays as one.
 */
package com.elronor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubstituterTest {

    @Test
    public void replacesKnownKeysDropsUnknownAndKeepsDoubledDelimiter() {
        Substituter substituter = new Substituter('$');
        substituter.set("HOST", "node1");
        assertEquals("run on node1 for  at 5$", substituter.process("run on $HOST$ for $NOBODY$ at 5$$"));
    }
}
