package com.dalrolia.common.plugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PluginManagerTest {
    // The list resource name and the comment prefix are blanked: every listed line counts as a comment, so no plug-in loads.
    @Test
    public void loadsOnceAndFindsNoPluginWhileListNameIsBlank() {
        PluginManager manager = PluginManager.getInstance();
        assertSame(manager, PluginManager.getInstance());
        assertNull(manager.getPlugins("any"));
        manager.initializePlugins("any");
        manager.executePlugins("any");
        manager.finalizePlugins("any");
    }
}
