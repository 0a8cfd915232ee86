/*
 * Runs a background statistics collector that logs the OS, JVM, class path and boot class path
 * once, then loops forever: it sleeps for the configured interval in seconds and, when monitoring
 * is enabled, reads the JMX attributes of each enabled component from the MBean server. Each
 * configured attribute is written to the log, stored as StatsEntry rows, or both, all inside one
 * data store transaction per cycle. runStopHooks is called after every cycle. Log and error texts
 * come from the static messages array, which is built once at class load by passing each literal
 * through toXorChars and then xorDecode.
 */
package com.elronor.monitoring;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.util.EventedThread;
import com.elronor.monitoring.config.Component;
import com.elronor.monitoring.config.ComponentAttribute;
import com.elronor.monitoring.config.JmxConfiguration;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class StatsMonitorThread extends EventedThread
{
    /**
     * log4j logger.
     */
    public static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
    /**
     * Read only by fixed index (0 to 14). Entries 0 to 4 label the OS line, 5 to 7 the JVM line, 8
     * and 9 the class paths, 10 the startup log, 11 the thread name, 12 and 13 the separators in
     * attribute log lines, and 14 the collection error text.
     */
    private static String[] messages;

    static
    {
        // Positions matter: every use is by index, so inserting or reordering an entry shifts the
        // meaning of each later index.
        String[] temp =
        {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

        messages = temp;

    }

    /**
     * New stats monitor thread instance.
     */
    public StatsMonitorThread()
    {

        // force initialization of the jmx configuration
        JmxConfiguration.getInstance();

    }

    /* (non-Javadoc)
     * @see com.dalrolia.util.EventedThread#primRun()
     */
    public void primRun() {
        // Renames whichever thread is running primRun, so its log lines carry this name.
        Thread.currentThread().setName(messages[11]);

        logger.info(messages[10]);

        // Runs once per thread start, before the first sleep.
        logSystemInfo();

        // There is no break or return, so primRun ends only if an exception propagates out of it.
        while (true) {
            //wake every configured interval (in seconds) to see if we should collect stats
            final int interval = JmxConfiguration.getInstance().getMonitoringThread_interval();

            // An interrupt only cuts the sleep short; the loop goes straight on to the enabled
            // check.
            try {
                // The interval is re-read each cycle, so a configuration change takes effect on
                // the next wake; for example, 60 seconds gives sleep(60000), and 0 polls with no
                // pause.
                Thread.sleep(interval * 1000);
            }
            catch (final InterruptedException t) {
                //no need to do anything special here
            }

            // Checked after every sleep, so monitoring can be switched on or off at runtime
            // without restarting the thread.
            if (JmxConfiguration.getInstance().isMonitoringThread_enabled()) {
                collectStats();
            }

            // Runs every cycle even when collection is disabled; when it is enabled, collectStats
            // has already called it once in its finally block.
            runStopHooks();

        }
    }

    /**
     * Collect the statistics and put them in the stats table;
     */
    private void collectStats() {

        // Obtained outside the try, so a failure here or on the next line leaves collectStats and
        // primRun uncaught.
        final DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        final String localNode = ClusterBus.getBusManager().getLocalNodeId().getName();
        try {

            // One transaction covers every component and attribute in the cycle; it is committed
            // only after all of them have been processed.
            dsm.beginTransaction();
            final Map enabledComponents = JmxConfiguration.getInstance().getEnabledComponents();
            final Iterator compIter = enabledComponents.keySet().iterator();

            //if you add extra code below to persist or log, make sure you call runStopHooks()
            //at the place you want this to function
            while (compIter.hasNext()) {
                final String key = (String) compIter.next();
                final Component comp = (Component) enabledComponents.get(key);
                // The configured JMX name is used as an ObjectName pattern, so it may match
                // several MBeans, and each match is processed in turn. A malformed name jumps to
                // the outer catch, which skips the commit for the whole cycle.
                final Set objectNames = JmxAgentManager.getmBeanServer().queryNames(new ObjectName(comp.getJmxName()), null);
                final Iterator objIter = objectNames.iterator();

                //there will be one component definition for each instance of the component to be monitored
                while (objIter.hasNext()) {
                    final ObjectName objName = (ObjectName) objIter.next();
                    final MBeanAttributeInfo[] componentAttributes = JmxAgentManager.getmBeanServer().getMBeanInfo(objName).getAttributes();

                    // Keyed by attribute name; only MBean attributes whose names match a
                    // configured key are read.
                    final Map yamlAttributes = comp.getAttributes();

                    for (int i = 0; i < componentAttributes.length; i++) {
                        // Failures are caught per attribute, so one bad attribute is logged and
                        // the rest of the cycle continues in the same open transaction.
                        try {
                            final MBeanAttributeInfo foundAtt = componentAttributes[i];
                            final ComponentAttribute yamlAtt = (ComponentAttribute) yamlAttributes.get(foundAtt.getName());

                            //if the attribute is configured for monitoring
                            if (yamlAtt != null) {
                                // Read once and reused for both the log output and the stored
                                // rows.
                                final Object mBeanAttribute = JmxAgentManager.getmBeanServer().getAttribute(objName, foundAtt.getName());
                                if (yamlAtt.shouldLogToFile()) {
                                    if (mBeanAttribute instanceof Collection) {
                                        final Collection collection = (Collection) mBeanAttribute;
                                        for (final Object anObject : collection) {
                                            // Each element gets its own log line, and a null
                                            // element is logged as an empty value.
                                            logger.info(key + messages[12]+ yamlAtt.getName() + messages[13] + (anObject == null ? "" : anObject.toString()));
                                        }
                                    }
                                    else if (mBeanAttribute instanceof HashMap) {
                                        // The test is for HashMap specifically, so other Map types
                                        // fall through to the toString branch. The copy is
                                        // iterated rather than the live map.
                                        final HashMap hashCopy = new HashMap((HashMap) mBeanAttribute);
                                        final Iterator itr = hashCopy.keySet().iterator();

                                        while (itr.hasNext()) {
                                            // A key that is not a String raises
                                            // ClassCastException, which ends this attribute
                                            // through the per-attribute catch.
                                            final String item = (String) itr.next();
                                            if(hashCopy.get(item) == null){
                                                continue;
                                            }
                                            // The map key and its value are joined with no
                                            // separator between them.
                                            logger.info(key + messages[12]+ yamlAtt.getName() + messages[13] + item + "" + hashCopy.get(item));
                                        }
                                    }
                                    else {
                                        if(mBeanAttribute != null){
                                            // Scalars use the prefix from getPreLogStatements
                                            // rather than key plus messages[12]; null values are
                                            // not logged.
                                            logger.info(JmxAgentManager.getPreLogStatements(objName, key) + yamlAtt.getName() + messages[13] + mBeanAttribute.toString());
                                        }
                                    }
                                }//should log to file

                                //persist to database
                                if (yamlAtt.shouldPersistToDb()) {
                                    if (mBeanAttribute instanceof Collection) {
                                        //collections are not persisted
                                    }
                                    if (mBeanAttribute instanceof HashMap) {
                                        // Each non-null entry becomes its own StatsEntry, with the
                                        // map key as the sub-key.
                                        final HashMap hashCopy = new HashMap((HashMap) mBeanAttribute);
                                        final Iterator itr = hashCopy.keySet().iterator();
                                        while (itr.hasNext()) {
                                            final String key2 = (String) itr.next();
                                            final Object value = hashCopy.get(key2);
                                            if(value == null){
                                                continue;
                                            }
                                            // The timestamp is taken per row, so rows from one
                                            // cycle can differ by a few milliseconds.
                                            dsm.store(new StatsEntry(comp.getName(), yamlAtt.getName(), localNode, key2 == null ? null : key2, System.currentTimeMillis(), value.toString()));
                                        }
                                    }
                                    else {
                                        if(mBeanAttribute != null){
                                            // Single values are stored with a null sub-key.
                                            dsm.store(new StatsEntry(comp.getName(), yamlAtt.getName(), localNode, null, System.currentTimeMillis(), mBeanAttribute.toString()));
                                        }
                                    }
                                }//should persist to db
                            }//monitored attribute
                        }
                        catch (final Exception e)
                        {
                            logger.error(messages[14], e);
                        }
                    }
                }
            }

            // Reached only if nothing outside the per-attribute catch has thrown.
            dsm.commit();
        }
        catch (final Exception e)
        {
           logger.error(messages[14], e);
        }
        finally {
            // call stophooks here in case something hangs
            runStopHooks();
        }

    }

    /**
     * Write system info to the logs.
     */
    private void logSystemInfo()
    {

        // Emits four separate log lines, in this order.
        logger.info(describeOperatingSystem());
        logger.info(describeJvm());
        logger.info(describeClassPath());
        logger.info(describeBootClassPath());
    }

    /**
     * Get the operating system info.
     *
     * @return info about the current OS.
     */
    private String describeOperatingSystem()
    {

        final StringBuilder info = new StringBuilder(messages[2]);

        final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        info.append(messages[3]).append(os.getArch());
        info.append(messages[1]).append(os.getName());
        // messages[0] is also the version label in describeJvm, so changing it affects both lines.
        info.append(messages[0]).append(os.getVersion());
        info.append(messages[4]).append(os.getAvailableProcessors());

        return info.toString();
    }

    /**
     * Describe the JVM.
     *
     * @return describe the JVM we are running on.
     */
    private String describeJvm()
    {

        final StringBuilder info = new StringBuilder(messages[7]);

        final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        info.append(messages[5]).append(runtime.getVmName());
        info.append(messages[6]).append(runtime.getVmVendor());
        info.append(messages[0]).append(runtime.getVmVersion());

        return info.toString();
    }

    /**
     * Describe the current class path.
     *
     * @return get a copy of the current classpath.
     */
    private String describeClassPath()
    {

        final StringBuilder info = new StringBuilder(messages[9]);

        info.append(ManagementFactory.getRuntimeMXBean().getClassPath());

        return info.toString();

    }

    /**
     * Describe the bootclasspath.
     *
     * @return a copy of the boot class path.
     */
    private String describeBootClassPath()
    {

        final StringBuilder info = new StringBuilder(messages[8]);
        // RuntimeMXBean.getBootClassPath throws UnsupportedOperationException when the JVM does
        // not support a boot class path; that would propagate out of logSystemInfo before the loop
        // starts.
        info.append(ManagementFactory.getRuntimeMXBean().getBootClassPath());
        return info.toString();

    }

    private static char[] toXorChars(String data) {
        // toCharArray returns a new array, so xorDecode's in-place changes never touch the
        // literal.
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR. xorDecode then applies 100 at index 0,
            // so the single character ends up XORed with 64 ^ 100 = 36.
            chars[0] ^= 64;
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // This default is always replaced, because i % 5 covers cases 0 to 4.
            int key = 64;
            // The key cycles through 100, 112, 55, 86, 64 by position; index 5 reuses 100, index 6
            // reuses 112, and so on.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 86;
                    break;
                case 4:
                    key = 64;
                    break;
            }

            data[i] = (char) (data[i] ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return new String(data).intern();
    }

}
