package com.elronor.clustercontroller.controlnode;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.elronor.clustercontroller.controlnode.startup.ClusterBusStarter;
import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;
import com.elronor.persistence.upgrade.SchemaInstaller;
import com.elronor.persistence.upgrade.componentupgrade.TeTxComponentExecuter;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlNodeStartTest {

    // The constructor runs initialize(), which stops at the token manager MBean's name (HaboobStartTest): no other way to start()
    static class ControlNodeBehindInitialize extends ControlNode {
        @Override
        protected void initialize() {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldName;

    @Before
    public void nameTheNode() {
        oldName = System.getProperties().getProperty("");
        System.getProperties().setProperty("", "CN1"); // java -D=CN1
    }

    @After
    public void restore() {
        ClusterBusStarter.shutdown();
        if (oldName == null) System.getProperties().remove(""); else System.getProperties().setProperty("", oldName);
    }

    /** Runs one step of the start and returns what ended the VM there. */
    private static Throwable stop(final ExitTrap.Main step) throws Exception {
        final Throwable[] seen = new Throwable[1];
        assertEquals(0, ExitTrap.run(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                seen[0] = t;
                throw t;
            }
        }));
        return seen[0];
    }

    /**
     * The start brings up the bus (this lone CN runs the singletons) and holds the upgrade token; the common-component
     * upgrade names its items class in a blank word and ends the VM. The app starter that follows ends at SessionManager
     * (CycloneAppStarterTest); the TE/TX upgrade after it reads the licence, which no file loaded: exit 0 there.
     */
    @Test(timeout = 60000)
    public void startRunsBusAndTokenThenStopsAtTheUpgradesAndTheLicence() throws Exception {
        final ControlNode node = new ControlNodeBehindInitialize();
        int tokens = TokenManager.getInstance().getNumOutstandingTokens();
        StopPoint.assertStopsIn(stop(node::start), "SchemaInstaller.upgradeCommonComponents");
        assertEquals("CN1", BusManager.getInstance().getLocalNodeId().getName());
        assertTrue(BusManager.getInstance().isSingletonRunner());
        assertEquals(tokens + 1, TokenManager.getInstance().getNumOutstandingTokens().intValue());
        TokenManager.getInstance().returnToken(ControlNode.UPGRADE_TOKEN);

        StopPoint.assertStopsIn(stop(() -> SchemaInstaller.getInstance().upgradeTeTxComponents("CN1")),
            "SchemaInstaller.upgradeTeTxComponents");
        try {
            new TeTxComponentExecuter().getItems(); // what that upgrade read first
            fail();
        } catch (IllegalStateException noLicence) {
            StopPoint.assertStopsIn(noLicence, "LicenseManager.getLicense");
        }
    }

    /** A services file without this node's section (its element paths are blank) gives no services, not a stop. */
    @Test(timeout = 30000)
    public void servicesFileWithoutTheNodesSectionStartsNoServices() throws Exception {
        File services = tmp.newFile();
        Files.write(services.toPath(), "<services/>".getBytes("UTF-8"));
        ControlNode node = new ControlNodeBehindInitialize() {
            @Override
            protected void exit(int status) {
                throw new IllegalStateException(String.valueOf(status));
            }
        };
        System.getProperties().setProperty("", services.getPath()); // services dir property + blank file name
        // start() stops before the services: ControlNode's at the upgrades above, Node's at the event manager's MBean name
        Method startServices = Node.class.getDeclaredMethod("startUserDefinedServices");
        startServices.setAccessible(true);
        startServices.invoke(node);
        assertTrue(node.userDefinedServices.isEmpty());
    }
}
