/*
 * Command-line installer that prepares the database schema on the control node and applies
 * component upgrades. main checks the arguments, asks for confirmation and passes any database
 * credentials to InstallationRunner. Its run method stores those credentials, checks the license,
 * calls installSchema, starts the cluster bus, runs the common and TE/TX upgrades, registers
 * counters and puts the earlier credentials back in a finally block before exiting the JVM.
 * installSchema checks the isolation level, installs components, may start the startup
 * synchronizer, then runs pre-upgrades, license-dependent schema loads and post-upgrades, shutting
 * down Derby after each of these three phases. Log texts and property keys come from static tables
 * built at class load by xorDecode.
 */
package com.elronor.persistence.upgrade;

import com.dalrolia.cluster.clusterbus.ClusterBusException;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.clusterbus.membership.MembershipTableManager;
import com.dalrolia.cluster.tokenmanager.TokenManagerInitService;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.NetUtil;
import com.dalrolia.util.StringUtil;
import com.dalrolia.util.persistence.DataStoreConfiguration;
import com.elronor.clustercontroller.controlnode.startup.ClusterBusStarter;
import com.elronor.clustercontroller.controlnode.startup.synchronizer.StartupSynchronizer;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.common.security.CycloneApp;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseException;
import com.elronor.licensing.LicenseExpiredException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.SchemaLoader;
import com.elronor.persistence.configuration.Encryptor;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;
import com.elronor.persistence.upgrade.componentupgrade.CommonComponentExecuter;
import com.elronor.persistence.upgrade.componentupgrade.TeTxComponentExecuter;
import com.elronor.persistence.upgrade.postupgrade.PostUpgradeExecuter;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeExecuter;
import com.elronor.persistence.util.Counter;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.ConsoleUtil;
import com.elronor.util.file.FileRegistry;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Installs the database schema and applies the component upgrades on the control node.
 */
public class SchemaInstaller
{
    /**
     * Texts are addressed by position as strings[n], and each is computed once during class
     * initialization through toCharBuffer and then xorDecode. Inserting or reordering entries
     * changes which text every strings[n] reference gets.
     */
    private static String[] strings = { xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))};

    private static final Logger LOG = Logger.getLogger(xorDecode(toCharBuffer("")));

    /**
     * Created lazily by getInstance. InstallationRunner reaches installSchema and both upgrade
     * methods only through this shared instance.
     */
    private static SchemaInstaller instance;

    /**
     * Synchronized so that concurrent first callers cannot create two instances.
     */
    public static synchronized SchemaInstaller getInstance()
    {
        if (instance == null)
        {
            instance = new SchemaInstaller();
        }

        return instance;
    }

    /**
     * @param nodeName name of the current node.
     * @throws Exception if any exception occurs in executing installation operations.
     */
    public synchronized void installSchema(String nodeName) throws Exception
    {
        // Runs before anything is written, so a connection with the wrong isolation level ends the
        // process before any schema change is made.
        checkIsolationLevel();

        installComponents();


        // When the system property is absent, the default from strings[27] is used.
        // Boolean.valueOf gives true only for the text "true" in any case. Only then is the
        // synchronizer started here and stopped again at the end.
        boolean isTokenManagerDisabled = !Boolean.valueOf(System.getProperties().getProperty(strings[23], strings[27])).booleanValue();

        if (!isTokenManagerDisabled)
        {
            StartupSynchronizer.getInstance().start(nodeName);
        }
        else
        {
            LOG.debug(strings[24]);
        }


        LOG.info(strings[25]);

        runPreUpgrades();

        // Derby is shut down after pre-upgrades, after schema loading and after post-upgrades, so
        // each later phase starts with Derby stopped.
        GIDBUtil.shutDownDerby();

        // When called from InstallationRunner, checkLicense has already initialized
        // LicenseManager, so getLicense has a license to return.
        ClusterLicense license = LicenseManager.getInstance().getLicense();
        loadSchemas(license);
        
        
        GIDBUtil.shutDownDerby();
        
        runPostUpgrades();

        GIDBUtil.shutDownDerby();

        if (!isTokenManagerDisabled)
        {
            StartupSynchronizer.getInstance().stop();
        }

        // The calling thread must be an EventedThread; any other thread makes the cast in
        // runShutdownHooks throw ClassCastException.
        runShutdownHooks();

        LOG.info(strings[26]);

    }


    /**
     * Executes the upgrades for common components.
     * @param nodeName Name of the node.
     */
    public synchronized void upgradeCommonComponents(String nodeName)
    {
        // Every Throwable, including Errors, is caught, logged as fatal and ends the JVM with
        // status 0, so a caller never sees a failure. nodeName is used only in the exit message.
        try
        {
            LOG.debug(strings[18]);

            new CommonComponentExecuter().executeUpgrades();

            LOG.debug(strings[19]);
        }
        catch (Throwable e)
        {
            LOG.fatal(strings[17], e);
            // The message puts the node name between two table texts and ends with 0, the same
            // status passed to System.exit next.
            LOG.info(strings[6] + nodeName + strings[2] + 0);
            System.exit(0);
        }
    }

    /**
     * Executes the upgrades for transaction(TE,TX) components.
     * @param nodeName Name of the node.
     */
    public synchronized void upgradeTeTxComponents(String nodeName)
    {
        // Same pattern as upgradeCommonComponents: any Throwable is logged and the process exits
        // with status 0.
        try
        {
            LOG.debug(strings[5]);

            new TeTxComponentExecuter().executeUpgrades();

            LOG.debug(strings[4]);
        }
        catch (Throwable e)
        {
            LOG.fatal(strings[3], e);
            LOG.info(strings[6] + nodeName + strings[2] + 0);

            System.exit(0);
        }
    }



    /**
     * An UpgradeException is not caught here; it leaves installSchema and reaches the catch block
     * in InstallationRunner.run.
     */
    private void runPreUpgrades() throws UpgradeException
    {
        LOG.debug(strings[29]);
        new PreUpgradeExecuter().executeUpgrades();
        LOG.debug(strings[28]);
    }

    private void runPostUpgrades() throws UpgradeException
    {
        LOG.debug(strings[1]);
        new PostUpgradeExecuter().executeUpgrades();
        LOG.debug(strings[0]);
    }

    /**
     * Uses the current data store manager, not a new one. It gets the platform-specific task
     * manager from the connection, installs the components and commits. If the install throws, the
     * commit is skipped.
     */
    private void installComponents() throws SQLException
    {
        InstalledComponents comps;
        DatabaseTaskManager taskManager;

        Connection con = null;
        DataStoreManager dsm = null;
        try
        {
            dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            con = dsm.getConnection();

            taskManager = DatabasePlatform.getDatabasePlatform(con)
                    .getTaskManager();

            comps = new InstalledComponents(taskManager, con);
            comps.install(taskManager);

            con.commit();
        }
        finally
        {
            // The connection and the manager are closed whether the install succeeded or threw.
            // The null check covers a failure before dsm was assigned.
            GIDBUtil.close(con);
            if (dsm != null)
            {
                dsm.close();
            }
        }

    }

    private void runShutdownHooks()
    {
        EventedThread et = (EventedThread) Thread.currentThread();
        et.runStopHooks();
    }

    private void checkIsolationLevel() throws SQLException
    {
        Connection con = null;
        DataStoreManager dsm = null;
        try
        {
            // Opens a separate data store manager just for this check, unlike installComponents,
            // which reuses the current one.
            dsm = DataStoreManagerManager.getInstance().newDataStoreManager();
            con = dsm.getConnection();

            // Any level other than READ_COMMITTED ends the process. For example, the JDBC constant
            // for SERIALIZABLE (8) differs from READ_COMMITTED (2).
            if (con.getTransactionIsolation() != Connection.TRANSACTION_READ_COMMITTED)
            {
                LOG.fatal(strings[7]);
                System.exit(0);
            }
        }
        finally
        {
            GIDBUtil.close(con);
            if (dsm != null)
            {
                dsm.close();
            }
        }
    }

    /**
     * Creates the schema for the core components.
     * @param license the product license
     * @throws IOException
     * @throws LicenseExpiredException
     * @throws SAXException
     * @throws SQLException
     */
    private void loadSchemas(ClusterLicense license)
            throws IOException, LicenseExpiredException, SAXException, SQLException
    {
        // Loads the base schema strings[13] unconditionally, then extra schemas by licensed node
        // type. A TX-only license loads strings[13] and strings[12]. A TE-only license loads
        // strings[13], strings[8] and strings[14].
        if (LOG.isDebugEnabled())
        {
            LOG.debug(strings[11]);
        }

        SchemaLoader sl = new SchemaLoader();
        sl.start(strings[13]);


        if (license.isNodeTypeLicensed(NodeType.TE.toString()))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(strings[15]);
            }

            sl.start(strings[8]);
        }

        if (license.isNodeTypeLicensed(NodeType.TX.toString()))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(strings[9]);
            }

            sl.start(strings[12]);
        }

        // This second TE check comes after the TX block, so when both are licensed strings[14]
        // loads after the TX schema.
        if (license.isNodeTypeLicensed(NodeType.TE.toString()))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(strings[10]);
            }

            sl.start(strings[14]);
        }


        if (LOG.isDebugEnabled())
        {
            LOG.debug(strings[16]);
        }
    }


    /**
     * Holds credentials given on the command line, plus the stored ones they replace, so run can
     * put the stored ones back. It has its own text table and decoding keys.
     */
    private static class InstallationRunner
    {
        /**
         * These are null when main got no arguments; saveCredentials then writes nothing.
         */
        private String userName;
        private String password;

        //Credential used for connecting to the DB.

        private String previousUserName;
        /**
         * Set only by saveCredentials. restoreCredentials acts only when previousUserName is
         * non-blank.
         */
        private String previousPassword;

        private static String[] strings = { xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer("")),
                xorDecode(toCharBuffer(""))};

        public InstallationRunner(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        /**
         * A registry initialization failure is only logged as a warning, and run continues.
         */
        private void initFileRegistry()
        {
            try
            {
                FileRegistry.getInstance()
                        .initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);
            }
            catch (FileRegistry.InitializationException ex)
            {
                LOG.warn(strings[0]);
            }
        }

        /**
         * Initializes the license manager from the default license file only if it is not yet
         * initialized. Boolean.getBoolean reads the system property named by strings[7]. If it is
         * "true" and the license is a basic product, the process exits before any credentials are
         * saved.
         */
        private void checkLicense() throws LicenseException
        {
            if (!LicenseManager.getInstance().isInitialized())
            {
                LicenseManager.getInstance().initialize(ClusterLicense.defaultLicenseFile);
            }

            if (LicenseManager.getInstance().getLicense().isBasicProduct() &&
                    Boolean.getBoolean(strings[7]))
            {
                LOG.fatal(strings[6]);
                System.exit(0);
            }
        }

        /**
         * Acts only when both the user name and the password are non-blank. It first keeps the
         * stored authentication values, then writes the new ones. The password is encrypted when
         * Encryptor can encrypt, otherwise Base64-encoded.
         */
        private void saveCredentials() throws GeneralSecurityException, IOException
        {
            if (!(StringUtil.isNullEmptyOrBlank(userName)
                    || StringUtil.isNullEmptyOrBlank(password)))
            {
                DataStoreConfiguration config = new DataStoreConfiguration();
                previousUserName = config.getAuthentication().getUserName();
                previousPassword = config.getAuthentication().getPassword();

                config.setUserName(userName);
                if (Encryptor.canEncrypt())
                {
                    config.setPassword(Encryptor.encryptString(password));
                }
                else
                {
                    config.setPassword(Encryptor.base64EncodeString(password));
                }
                config.saveConfiguration();
            }
        }

        /**
         * Writes the kept values back, making the same encrypt-or-Base64 choice as
         * saveCredentials.
         */
        private void restoreCredentials() throws IOException, GeneralSecurityException
        {
            if (!StringUtil.isNullEmptyOrBlank(previousUserName))
            {
                DataStoreConfiguration config = new DataStoreConfiguration();
                config.setUserName(previousUserName);

                if (Encryptor.canEncrypt())
                {
                    config.setPassword(Encryptor.encryptString(previousPassword));
                }
                else
                {
                    config.setPassword(Encryptor.base64EncodeString(previousPassword));
                }
                config.saveConfiguration();
            }
        }

        private void startClusterBus(String nodeName) throws ClusterBusException
        {
            LOG.info(strings[23]);
            // Joins the cluster bus with the CN node type.
            ClusterBusStarter.startup(nodeName, NodeType.CN.toString());
            LOG.info(strings[22]);

        }

        private void startCycloneApp()
        {

            // Called by run after the common upgrades and before the TE/TX upgrades.
            CycloneApp component = CycloneApp.getInstance();
            component.start();
        }

        private void runInstallSchema(String nodeName) throws Exception
        {
            SchemaInstaller.getInstance().installSchema(nodeName);
        }

        private void runCommonUpgrades(String nodeName)
        {
            SchemaInstaller.getInstance().upgradeCommonComponents(nodeName);
        }

        private void runTeTxUpgrades(String nodeName)
        {
            SchemaInstaller.getInstance().upgradeTeTxComponents(nodeName);
        }

        /**
         * Calls getInstance for each table entry from strings[8] to strings[21], fourteen names in
         * all. The return values are discarded, so only the effect of getInstance itself matters
         * here.
         */
        private void registerCounters()
        {
            Counter.getInstance(strings[13]);
            Counter.getInstance(strings[20]);
            Counter.getInstance(strings[11]);
            Counter.getInstance(strings[12]);
            Counter.getInstance(strings[16]);
            Counter.getInstance(strings[8]);
            Counter.getInstance(strings[9]);
            Counter.getInstance(strings[14]);
            Counter.getInstance(strings[21]);
            Counter.getInstance(strings[18]);
            Counter.getInstance(strings[17]);
            Counter.getInstance(strings[10]);
            Counter.getInstance(strings[19]);
            Counter.getInstance(strings[15]);
        }

        /**
         * Order matters: credentials are saved before installSchema opens connections, and the
         * cluster bus is started after the schema install but before the common upgrades.
         */
        public void run()
        {
            try
            {
                initFileRegistry();

                //Marks the token manager init service as started.
                TokenManagerInitService service = TokenManagerInitService.getInstance();
                service.setStarted(true);

                checkLicense();

                saveCredentials();

                // Logged after saveCredentials, so it shows the user name the JDO adapter reports
                // at that point.
                LOG.info(strings[2] + JdoPropertiesAdapter.getInstance().getUsername());

                // The system property named by strings[1] overrides the node name. If it is not
                // set, the machine's network name is used.
                String nodeName = System.getProperties().getProperty(strings[1], NetUtil.getInstance().getNetworkName());

                runInstallSchema(nodeName);

                startClusterBus(nodeName);

                runCommonUpgrades(nodeName);

                startCycloneApp();

                runTeTxUpgrades(nodeName);

                registerCounters();
                MembershipTableManager.getInstance().stop();
                LOG.info(strings[5]);
            }
            catch (Exception ex)
            {
                LOG.error(strings[4], ex);

                System.err.println(strings[3]);
            }
            finally
            {
                try
                {
                    restoreCredentials();
                }
                catch (Exception ex)
                {
                    //Ignore if credentials cannot be restored
                }
            }

            System.exit(0);
        }

        /**
         * A one-character text has its character XORed with 21 here. xorDecode then XORs index 0
         * with 114, so the net key is 114 ^ 21 = 103.
         */
        private static char[] toCharBuffer(String code)
        {
            char[] value = code.toCharArray();
            if (value.length == 1)
            {
                value[0] = (char)(value[0] ^ 21);
            }
            return value;
        }

        /**
         * XORs each character with a key chosen by position modulo 5, cycling 114, 17, 63, 91, 21.
         * For example, index 7 gives 7 % 5 = 2, so key 63. The array is changed in place. The
         * interned result lets equal texts share one String.
         */
        private static String xorDecode(char[] values)
        {
            int length = values.length;
            for (int i = 0; i < length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 17;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 21;
                        break;
                }
                values[i] = (char)(values[i] ^ key);
            }
            return new String(values).intern();
        }
    }

    /**
     * Accepts zero or two arguments. Any other count logs a fatal message, prints a usage line and
     * returns without calling System.exit.
     */
    public static void main(String[] args)
    {
        String username = null;
        String password = null;

        if (args.length != 0 && args.length != 2)
        {
            LOG.fatal(strings[21]);
            System.out.println(strings[22]);
            return;
        }

        if (args.length > 0)
        {
            // With two arguments, the first is the database user name and the second is the
            // password.
            username = args[0];
            password = args[1];
        }

        String selection = "";
        // Prompts repeatedly until the reply matches, ignoring case, one of the two accepted
        // answers. The check after the loop then decides whether to exit without installing.
        while (!selection.equalsIgnoreCase("")
                && !selection.equalsIgnoreCase(""))
        {
            selection = ConsoleUtil.prompt(strings[20]);
        }

        if (selection.equalsIgnoreCase(""))
        {
            System.exit(0);
        }
        InstallationRunner runner = new InstallationRunner(username, password);

        runner.run();
    }

    /**
     * Same scheme as the nested toCharBuffer but with 37. Combined with key 112 at index 0, a
     * one-character text is XORed with 112 ^ 37 = 85.
     */
    private static char[] toCharBuffer(String code)
    {
        char[] value = code.toCharArray();
        if (value.length == 1)
        {
            value[0] = (char)(value[0] ^ 37);
        }
        return value;
    }

    /**
     * Keys cycle 112, 49, 104, 7, 37 by position modulo 5. Because XOR is its own inverse,
     * applying the same keys twice gives back the input.
     */
    private static String xorDecode(char[] values)
    {
        int length = values.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 37;
                    break;
            }
            values[i] = (char)(values[i] ^ key);
        }
        return new String(values).intern();
    }
}
