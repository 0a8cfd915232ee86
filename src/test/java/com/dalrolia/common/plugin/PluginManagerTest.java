package com.dalrolia.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarterItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PluginManagerTest {
    // The node start asks the plug-ins for more service starters. The list resource's name and the comment prefix are
    // blank: the class path roots are read and every line counts as a comment, so only the built-in starters remain.
    @Test
    public void serviceStartersGetNoPluginWhileListNameIsBlank() {
        List<ServiceStarterItem> builtIn = new ArrayList<ServiceStarterItem>(Arrays.asList(ServiceStarterItem.SERVICE_STARTER_ITEMS));
        builtIn.addAll(Arrays.asList(ServiceStarterItem.FINAL_SERVICE_STARTER_ITEMS));
        assertEquals(builtIn, Arrays.asList(ServiceStarterItem.getServiceStarterItems()));
        assertNull(PluginManager.getInstance().getPlugins(ServiceStarterItem.SERVICE_STARTER_ITEM_PLUGIN_NAME));
    }
}
