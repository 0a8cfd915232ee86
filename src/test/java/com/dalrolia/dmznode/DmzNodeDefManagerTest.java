package com.dalrolia.dmznode;

import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;

import org.junit.Test;

public class DmzNodeDefManagerTest {
    // Adding a DMZ node definition stops when its persistent class loads: the class names of its field types are blank.
    @Test
    public void addingNodeDefStopsAtBlankFieldClassNames() throws Exception {
        try {
            DmzNodeDefManager.addDmzNodeDef("127.0.0.1", 22, null);
            fail();
        } catch (NoClassDefFoundError e) {
            StopPoint.assertStopsIn(e, "DmzNodeDef.classForName");
        }
    }
}
