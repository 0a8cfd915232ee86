/*
 * Starts the cluster's control node as a single, lazily created instance. Node's constructor calls
 * the overridden initialize, which runs the shared node setup and then installs the database
 * schema, exiting the JVM on failure. start joins the cluster bus and holds the upgrade token
 * while the singleton runner upgrades schema components around starting the app starter. It then
 * runs Node.start for the runtime and user-defined services, and finishes with the node lifecycle
 * manager, optional auto-start service nodes and a startup-completed event. Log and message
 * strings come from a table built at class load by xorToString.
 */
package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.BusManager;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.tokenmanager.TokenManager;
import com.dalrolia.util.StringUtil;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.clustercontroller.UserDefinedServicesDocument;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.common.security.CycloneAppStarter;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.licensing.ClusterLicense;
import com.elronor.persistence.upgrade.SchemaInstaller;

import java.sql.SQLException;
import java.util.Collection;

import javax.jdo.JDOException;

import org.apache.log4j.Logger;

/**
 * This is the central controlling class for the Control Node. It installs and
 * upgrades the database schema, starts the locally existing services (the
 * CycloneAppStarter components) and the node lifecycle manager, and optionally
 * starts the auto-startable service nodes.
 */
public class ControlNode extends Node {

    private static final Logger logger = Logger.getLogger(
        xorToString(toXorChars("")));

    /**
     * Entries are used by position in the methods below (for example, 14 prefixes every schema
     * error), so reordering them changes which message each call prints.
     */
    private static String[] decodedStrings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Public so other classes can use the same token name; start acquires it and returns it.
     */
    public static final String UPGRADE_TOKEN = xorToString(toXorChars(""));
    private static ControlNode instance = null;

    /**
     * Only the first call constructs the node, and construction runs initialize, so that call is
     * where the schema is installed or the JVM exits.
     */
    public static ControlNode getInstance()
    {
        if (instance == null)
        {
            logger.info(decodedStrings[ 0]);
            logger.info(decodedStrings[ 1]);
            logger.info(decodedStrings[ 0]);
            instance = new ControlNode();
        }
        return instance;
    }

    /**
     * Constructor not publically accessible! Use getInstance() instead.
     */
    protected ControlNode()
    {
        // Node's constructor exits if the name is blank, then calls initialize before returning,
        // so ControlNode.initialize runs before this constructor finishes.
        super(getControlNodeName(), NodeType.CN);
    }

    protected void initialize()
    {
        // Node's setup (file registry, logging, connection pool source, license) runs before the
        // schema step, and it throws IllegalStateException if initialize runs a second time.
        super.initialize();

        try
        {
            // Database schema
            SchemaInstaller schemaInstaller = SchemaInstaller.getInstance();
            schemaInstaller.installSchema(name);
        }
        catch (SQLException e)
        {
            // SQL and JDO failures exit with code 1 and any other exception exits with 0, matching
            // Node.restart using 1 and Node.stop using 0.
            System.err.println(decodedStrings[14] + e.getMessage());
            logger.fatal(e);
            exit(1);
        }
        catch (JDOException e)
        {
            System.err.println(decodedStrings[14] + e.getMessage());
            logger.fatal(e);
            exit(1);
        }
        catch (Exception e)
        {
            System.err.println(decodedStrings[14] + e.getMessage());
            logger.fatal(e);
            exit(0);
        }
    }

    /**
     * Startup the Control Node.
     */
    public void start()
    {

        // A second call fails here, because started is set true only as the last step of a
        // complete start.
        if (started)
            throw new IllegalStateException(decodedStrings[13]);

        // Tell them that the Control Node is starting.
        System.err.println(decodedStrings[7]);

        // startup the ClusterBus membership
        startClusterBus();

        // Hold the upgrade token while upgrading and starting the app components
        logger.info(decodedStrings[8]);
        // The bus is started before this, which sets clusterBusStarted, so the startClusterBus
        // call inside Node.startRuntime later returns at once.
        TokenManager.getInstance().getToken(UPGRADE_TOKEN);

        // Only the singleton runner upgrades: common components first, then the app starter, then
        // TE/TX components. Other nodes just start the app starter.
        if (BusManager.getInstance().isSingletonRunner())
        {
            logger.info(decodedStrings[10]);
            // Updating common components
            SchemaInstaller schemaInstaller = SchemaInstaller.getInstance();
            schemaInstaller.upgradeCommonComponents(this.name);

            startAppStarter();

            // Updating TE/TX components
            schemaInstaller = SchemaInstaller.getInstance();
            schemaInstaller.upgradeTeTxComponents(this.name);

            logger.info(decodedStrings[12]);
        }
        else
        {
            this.startAppStarter();
        }
        // The token is released before super.start, so the runtime and user-defined services start
        // without holding it.
        TokenManager.getInstance().returnToken(UPGRADE_TOKEN);


        // Node.start runs startRuntime and then the services from getUserDefinedServices below,
        // and it exits the JVM on any exception.
        super.start();

        //
        // Startup the node lifecycle manager
        //
        NodeLifecycleManager.getInstance().start();

        //
        // startup auto startable service nodes
        //
        final String PROPERTY_NAME = decodedStrings[5];
        // Boolean.getBoolean is true only when this system property exists and equals "true"
        // ignoring case; otherwise auto-start service nodes are skipped.
        if ( Boolean.getBoolean(PROPERTY_NAME) )
        {
            ClusterControllerImpl clusterController =
                    ClusterControllerImpl.getInstance();
            clusterController.startAutoStartServiceNodes();
        }

        //Publish that we are all done.
        Event.publish(EventType.Administration_System_StartupCompleted);

        System.err.println(decodedStrings[11]);
        logger.info(decodedStrings[6]);
        logger.info(decodedStrings[9]);
        logger.info(decodedStrings[6]);

        started = true;

    }


    private void startAppStarter()
    {
        try
        {
            // Errors here are logged and start continues, unlike schema failures, which exit.
            new CycloneAppStarter().start();
        }
        catch (Exception e)
        {
            // Non fatal.
            logger.error(e.toString(), e);
        }
    }

    /**
     * Here is where we place the Control Node specific instructions for
     * reading the UserDefinedServicesDocument.
     */
    protected Collection getUserDefinedServices(
        UserDefinedServicesDocument doc) throws Exception 
    {
        // Called from Node.loadUserDefinedServices, where a null result leaves the service
        // collection empty.
        return doc.getControlNodeServices();
    }

    public static String getControlNodeName()
    {

        // The first property wins and the second is the fallback. If both are unset, the
        // IllegalArgumentException surfaces from getInstance before any node exists.
        String nodeName = System.getProperties().getProperty(decodedStrings[4]);
        if (nodeName == null) nodeName = System.getProperties().getProperty(decodedStrings[3]);
        if (nodeName == null) {
            throw new IllegalArgumentException(decodedStrings[2]);
        }
        // replaceAll strips every space left after consolidateSpaces, so "control node 1" becomes
        // "controlnode1".
        return StringUtil.consolidateSpaces(nodeName).replaceAll(" ", "");
    }

    public ClusterLicense getLicense() {
        // LicenseManager is initialized during Node.initialize, so this returns the license
        // checked at startup.
        return LicenseManager.getInstance().getLicense();
    }

    /**
     * Only single-character strings are altered, XORed with 89; all others pass through unchanged
     * as their char array.
     */
    private static char[] toXorChars(final String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that cycles every five positions (59, 123, 106, 75, 89)
     * and interns the result, so equal results share one String instance.
     */
    private static String xorToString(final char[] chars) {
        char[] xor = chars;
        for (int i = 0, length = xor.length; i < length; i++) {
            char byteToXor = 89;
            switch(i % 5) {
            case 0:
                byteToXor = 59;
                break;
            case 1:
                byteToXor = 123;
                break;
            case 2:
                byteToXor = 106;
                break;
            case 3:
                byteToXor = 75;
                break;
            }
            xor[i] ^= byteToXor;
        }
        return new String(xor).intern();
    }
}
