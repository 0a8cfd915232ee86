package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterBusException;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.comm.MessageExecuterFactory;
import com.dalrolia.cluster.management.NodeDefinition;
import com.dalrolia.cluster.persistence.ConnectionManager;
import com.dalrolia.cluster.resourcemanager.ResourceManagerMBean;
import com.dalrolia.cluster.tokenmanager.TokenManagerInitService;
import com.dalrolia.util.NetUtil;
import com.dalrolia.util.StringUtil;
import com.elronor.clusterbus.comm.ClusterBusConnectionMBean;
import com.elronor.clusterbus.comm.GIMessageExecuter;
import com.elronor.clusterbus.membership.SqlPingMBean;
import com.elronor.clustercontroller.Service;
import com.elronor.clustercontroller.UserDefinedServicesDocument;
import com.elronor.clustercontroller.controlnode.startup.ClusterBusStarter;
import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;
import com.elronor.clustercontroller.controlnode.startup.ServiceStarterItem;
import com.elronor.clustercontroller.controlnode.startup.ValenceStarter;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.events2.EventConfiguration;
import com.elronor.events2.EventManager;
import com.elronor.events2.EventSystemException;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseException;
import com.elronor.persistence.KodoPoolSource;
import com.elronor.util.GUIDGenerator;
import com.elronor.util.SystemUtil;
import com.elronor.util.VersionInformation;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.task.TaskScheduler;
import com.elronor.xml.tree.AbstractDocumentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.jdo.JDOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * "Nodes" in a Cluster share much commonality, regardless of their type. This
 * abstract class encapsulates functionality common to each Node of the Cluster.
 * Using the Cluster is really just about calling start on each node, but each
 * Node must also be able to do all the necessary things to integrate into the
 * Cluster.
 */
public abstract class Node {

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

    private static final Logger log = Logger.getLogger(xorToString(toXorChars("")));
    private static final boolean singleVm = ! Boolean.valueOf(
        System.getProperties().getProperty(decodedStrings[24],
        decodedStrings[18])).booleanValue();

    /**
     * The name of the Node.
     */
    protected String name;

    /**
     * The type of the Node.
     */
    protected NodeType type;

    /**
     * Whether or not this node has already been initialized.
     */
    protected boolean initialized;

    /**
     * Whether or not this node has already been started.
     */
    protected boolean started;

    /**
     * Whether or not this node has already started the cluster bus
     */
    protected boolean clusterBusStarted;

    protected Collection userDefinedServices;

    /**
     * Creates a new Node. Exits the JVM if the name is <code>null</code>,
     * empty or blank.
     *
     * @param name
     * The name of the Node. The name may not be <code>null</code> or blank.
     *
     * @param type
     * The type of Node to create.
     */
    protected Node(String name, NodeType type) {
        if (StringUtil.isNullEmptyOrBlank(name)) {
            log.fatal(decodedStrings[15]);
            exit(0);
        }

        this.initialized = false;
        this.started = false;
        this.name = name;
        this.type = type;

        initialize();
    }

    /**
     * Returns the name of this Node.
     *
     * @return String The name of this Node.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the host name of this node.
     *
     * @return String The host name of this Node.
     */
    public String getHostName() {
        return ClusterBus.getBusManager().getLocalNodeId().getHostName();
    }

    /**
     * Returns the type of this Node.
     *
     * @return NodeType The type of this Node.
     */
    public NodeType getType() {
        return type;
    }

    /**
     * Returns the "human readable" String representation of this Node. This can
     * be very helpful in logging/debugging.
     *
     * @return String The string representation of this Node.
     */
    public String toString() {
        return decodedStrings[26] + name + decodedStrings[8]
                + type;
    }

    /**
     * Returns an ExtendedEventContent object containing the name, type and
     * host name of this Node.
     *
     * @return ExtendedEventContent The extended event content.
     */
    public ExtendedEventContent getExtendedEventContent() {
        return new ExtendedEventContent(decodedStrings[5],
                decodedStrings[7] +
                getName() + decodedStrings[8] + getType()
                + decodedStrings[6] + getHostName());
    }

    /**
     * Returns an ExtendedEventContent object containing the name, type and
     * host name of a Node.
     *
     * @param name The name of the Node.
     * @param type The type of the Node.
     * @param hostName The host name of the Node.
     *
     * @return ExtendedEventContent The extended event content.
     */
    public static ExtendedEventContent getExtendedEventContent(
        String name, String type, String hostName) {
        return new ExtendedEventContent(decodedStrings[5],
                decodedStrings[7] + name
                + decodedStrings[8] + type + decodedStrings[6] + hostName);
    }

    /**
     * Returns an ExtendedEventContent object containing the name, type and host
     * of a Node.
     *
     * @param nodeDefinition contains name, type and host name of the Node
     *
     * @return ExtendedEventContent The extended event content.
     */
    public static ExtendedEventContent getExtendedEventContent(
        NodeDefinition nodeDefinition) {
        return new ExtendedEventContent(decodedStrings[5],
                decodedStrings[7] + nodeDefinition.getName()
                + decodedStrings[8] + nodeDefinition.getType() + decodedStrings[6]
                + nodeDefinition.getHostName());
    }

    /**
     * Starts this Node. Calls startRuntime(). Calls startUserDefinedServices().
     */
    public void start() {
        try {
            startRuntime();
            startUserDefinedServices();
        }
        catch (SQLException e)
        {
            log.fatal(e);
            exit(1);
        }
        catch (JDOException e)
        {
            log.fatal(e);
            exit(1);
        }
        catch (Exception e) {
            log.fatal(e);
            exit(0);
        }
    }

    /**
     * Stops this Node.
     */
    public void stop() {
        log.info(decodedStrings[38] + getName());
        exit(0);
    }

    /**
     * Restarts this Node.
     */
    public void restart() {
        log.info(decodedStrings[27] + getName());
        exit(1);
    }

    /**
     * Gets the Collection of UserDefinedServices for this Node.
     *
     * @return Collection The Collection of UserDefinedServices. If the
     * services file cannot be found or parsed, the returned Collection is
     * empty.
     */
    private Collection loadUserDefinedServices() throws Exception {
        Collection tempServices = new ArrayList(0);

        String userDefinedServicesFileName = decodedStrings[11];

        String dir = System.getProperties().getProperty(decodedStrings[13],
                decodedStrings[12]);
        InputStream xmlstream =
                FileRegistry.getInstance().getFileAsStream(
                userDefinedServicesFileName,
                dir + userDefinedServicesFileName);

        if (xmlstream == null)
            return tempServices;

        try {
            UserDefinedServicesDocument doc =
                    new UserDefinedServicesDocument(xmlstream);
            Collection nodeServices = getUserDefinedServices(doc);
            if (nodeServices != null) tempServices = nodeServices;
        }
        catch (AbstractDocumentException e) {
            log.error(decodedStrings[14], e);
        }
        finally {
            try {
                xmlstream.close();
            }
            catch (IOException ioe) {
                // ignored
            }
        }
        return tempServices;
    }

    /**
     * Method signature is implemented by sub-classes to properly go get
     * UserDefinedServices specific to that sub-class.
     */
    protected abstract Collection getUserDefinedServices(
            UserDefinedServicesDocument userServicesDoc) throws Exception;

    /**
     * Initializes this Node.
     */
    protected void initialize() {
        if (initialized)
            throw new IllegalStateException(decodedStrings[25]);

        log.info(decodedStrings[22] + name);

        // Make sure the FileRegistry has been initialized
        initFileRegistry();

        // Make sure Log4j has been initialized
        configureLogging();

        // Log System Information we're interested in.
        SystemUtil.getInstance().logSystemInfo();
        NetUtil.getInstance().logNetInfo();

        //Log Version Information.
        VersionInformation.getInstance().logVersionInfo();

        //Initialize the ConnectionManager with the Kodo pool source.
        ConnectionManager.getInstance().
                setPoolSource(new KodoPoolSource());

        TokenManagerInitService.getInstance().setStarted(true);

        try {
            // ClusterLicense bootstrapping and validation.
            synchronized (LicenseManager.class) {
                if (!LicenseManager.getInstance().isInitialized()) {
                    LicenseManager.getInstance().initialize(ClusterLicense.defaultLicenseFile);
                }
                if (LicenseManager.getInstance().getLicense().isBasicProduct()) {
                    boolean property = Boolean.getBoolean(decodedStrings[24]);
                    if (property) {
                        log.fatal(decodedStrings[21]);
                        exit(0);
                    }
                }
            }
        } catch (LicenseException e) {
            log.fatal(e);
            exit(0);
        }
        initialized = true;
        log.info(decodedStrings[23]);
    }

    /**
     * Start up the Cyclone runtime - this is all the infrastructure components
     * that must be running in order for the services available in an Node to
     * run.
     *
     * @exception Exception
     * If an error occurs.
     */
    private void startRuntime() throws Exception {
        log.info(decodedStrings[20]);

        System
                .getProperties().setProperty(decodedStrings[17],
                        decodedStrings[18]);

        //Before we do ANYTHING ELSE, make sure the Event System is up
        //and working. This is because almost everything we do is published.
        startEventSystem();

        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.start();

        // Start the cluster bus
        startClusterBus();

        // registering common JMX mBeans
        MessageExecuterFactory.setMessageExecuter(new GIMessageExecuter());
        (
                new ClusterBusConnectionMBean()
        ).register();
        (
                new SqlPingMBean()
        ).register();
        (
                new ResourceManagerMBean()
        ).register();

        // Initialize the guid generator
        GUIDGenerator.getInstance().setLocation(
                ClusterBus.getBusManager().getLocalNodeId().getName());

        //Start the Valence System
        ValenceStarter.getInstance().start();

        //Detect what latent core services are configured (intelligent auto-
        //start services).
        ClusterLicense license = LicenseManager.getInstance().getLicense();
        boolean isLicensedForTe = license
                .isNodeTypeLicensed(NodeType.TE.toString());
        boolean isLicensedForTx = license
                .isNodeTypeLicensed(NodeType.TX.toString());

        ServiceStarterItem[] starters = ServiceStarterItem
                .getServiceStarterItems();
        for (ServiceStarterItem starter : starters) {
            if (starter != null) {
                String starterName = starter.getStarterName(
                        this.type, isLicensedForTe, isLicensedForTx);
                if (starterName != null) {
                    try {
                        ServiceStarter s = (ServiceStarter)
                                Class.forName(starterName).getConstructor(null).newInstance(null);
                        s.start();
                    }
                    catch (JDOException je)
                    {
                        log.fatal(decodedStrings[19] + starterName, je);
                        exit(1);
                    }
                    catch (SQLException sqle)
                    {
                        log.fatal(decodedStrings[19] + starterName, sqle);
                        exit(1);
                    }
                    catch (Exception e)
                    {
                        log.fatal(decodedStrings[19] + starterName, e);
                        exit(0);
                    }
                }
            }
        }

        log.info(decodedStrings[16]);
    }

    /**
     * Start the user-defined service specific for this Node.
     */
    private void startUserDefinedServices() {
        log.info(decodedStrings[32]);

        try
        {
            this.userDefinedServices = loadUserDefinedServices();
        } catch (Exception e) {
            log.fatal(decodedStrings[31], e);
            exit(0);
        }

        // Start each service. Log any fatal errors.
        for ( Object userDefinedService : userDefinedServices )
        {
            Service service = (Service) userDefinedService;

            try {
                log.debug(decodedStrings[30] + service);
                service.start();
            }
            catch(JDOException je)
            {
                log.fatal(decodedStrings[29] + service, je);
                exit(1);
            }
            catch(SQLException sqle)
            {
                log.fatal(decodedStrings[29] + service, sqle);
                exit(1);
            }
            catch (Throwable t) {
                if (service.isFailureFatal()) {
                    log.fatal(decodedStrings[29] + service, t);
                    exit(0);
                }
                else
                {
                    log.error(decodedStrings[29] + service, t);
                }
            }

        }
        log.info(decodedStrings[28]);
    }

    private void initFileRegistry() {
        try {
            FileRegistry.getInstance().initialize(
                    FileRegistry.DEFAULT_FILE_REGISTRY, false);
        }
        catch (FileRegistry.InitializationException e) {
            log.warn(decodedStrings[37]);
        }
    }

    /**
     * This method initializes log4j.
     */
    private void configureLogging() {
        // Reset the logging configuration, in case some other application
        // has previously initialized Log4J.
        LogManager.resetConfiguration();

        // get the name of the logging configuration file.
        String logConfigResKey = System.getProperties().getProperty(decodedStrings[4]);
        String logConfigRes = logConfigResKey.substring(logConfigResKey
                .indexOf("") + 1);

        // parses the configuration file every 10 seconds.
        PropertyConfigurator.configureAndWatch(logConfigRes, 10000 /* ms */);
    }

    private void startEventSystem() {
        try {
            File eventMappings = FileRegistry.getInstance().getFile(
                    decodedStrings[36]);
            EventManager.getInstance().start();
            EventConfiguration.getInstance().load(eventMappings);
            Event.publish(EventType.Administration_System_StartupInitiated);
        } catch (EventSystemException e) {
            log.fatal(decodedStrings[35], e);
            exit(0);
        }
    }

    /**
     * Start up the Cyclone-specific cluster components.
     */
    protected void startClusterBus() {
        if (clusterBusStarted)
            return;
        log.info(decodedStrings[1]);
        try {
            ClusterBusStarter.startup(name, type.toString());
        }
        catch (ClusterBusException e) {
            log.fatal(decodedStrings[0], e);
            Event.getInstance(
                    EventType.Administration_System_Node_StartupFailure,
                    new ExtendedEventContent(decodedStrings[3], name))
                    .publish();
            exit(1);
        }
        log.info(decodedStrings[2]);
        clusterBusStarted = true;
    }

    /**
     * Exit this JVM with the passed exitCode.
     *
     * @param exitCode
     * The exit code.
     */
    protected void exit(int exitCode) {
        log.info(decodedStrings[9] + getName()
                + decodedStrings[10] + exitCode);
        System.exit(exitCode);
    }

    /**
     * Check that the local node definition has the wanted type for using this
     * class.
     *
     * @param nt the node type to check
     */
    protected static void checkNodeType(NodeType nt) {
        NodeType[] acceptedTypes = ClusterBus.getBusManager()
                .getLocalNodeId().getTypes();
        if (!java.util.Arrays.asList(acceptedTypes).contains(nt)) {
            throw new IllegalStateException(
                    decodedStrings[34] + nt + decodedStrings[33]
                    + Arrays.asList(acceptedTypes));
        }
    }

    /**
     * Check whether this JVM maps to several nodes
     * or not
     *
     * @return boolean true if and only if there is more than one node running
     * in this JVM
     */
    public static boolean isSingleVm() {
        return singleVm;
    }

    /**
     * Check whether this JVM maps to several nodes
     * or not
     *
     * @return boolean the opposite of isSingleVm()
     */
    public static boolean isMultiVm()
    {
        return !singleVm;
    }

    private static char[] toXorChars(final String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        char[] xor = chars;
        for (int i = 0, length = xor.length; i < length; i++) {
            char byteToXor = 38;
            switch(i % 5) {
            case 0:
                byteToXor = 12;
                break;
            case 1:
                byteToXor = 80;
                break;
            case 2:
                byteToXor = 113;
                break;
            case 3:
                byteToXor = 28;
                break;
            }
            xor[i] ^= byteToXor;
        }
        return new String(xor).intern();
    }
}
