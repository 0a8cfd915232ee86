/*
 * Exposes the persistence connection pool's active and idle counts as JMX attributes by reading
 * them from another MBean on the same server. On first read it queries the server with a name
 * pattern, takes the first MBean whose name attribute equals the JDO URL ignoring case, and caches
 * its ObjectName for later reads. Lookup or read failures come back as null.
 */
package com.elronor.monitoring.mbeans;

import com.elronor.monitoring.JmxAgentManager;
import com.elronor.monitoring.mbean.AbstractCycloneMBean;
import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;

import java.util.Iterator;
import java.util.Set;

import javax.management.ObjectName;

/**
 * JMX MBean for the persistence connection pool.
 */
public class ConnectionPoolMBean extends AbstractCycloneMBean {
    private static String[] RES;

    /**
     * Set only by a successful findPoolObjectName; while it stays null, each getter searches
     * again.
     */
    private ObjectName poolObjectName = null;

    static {
        RES = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")) };
    }

    /**
     * Constructs a new instance.
     */
    public ConnectionPoolMBean() {
    }

    /**
     * Method getPoolNumActive.
     * 
     * @return Integer
     */
    public Integer getPoolNumActive() {
        if (poolObjectName == null) {
            findPoolObjectName();
        }
        // The cast assumes the pool MBean reports this attribute as an Integer.
        return (Integer) getAttributeValue(poolObjectName, RES[3]);
    }

    /**
     * Method getPoolNumIdle.
     * 
     * @return Integer
     */
    public Integer getPoolNumIdle() {
        if (poolObjectName == null) {
            findPoolObjectName();
        }
        return (Integer) getAttributeValue(poolObjectName, RES[2]);
    }

    /**
     * Method getAttributeValue.
     * 
     * @param objectName Objectname
     * @param attributeName String
     * @return Object
     */
    private Object getAttributeValue(ObjectName objectName, String attributeName) {
        try {
            // Any exception from the server call is turned into a null result, so callers never
            // see an exception from a read.
            return JmxAgentManager.getmBeanServer().getAttribute(objectName, attributeName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Method findPoolObjectName.
     * 
     * @return ObjectName
     */
    private ObjectName findPoolObjectName() {
        try {
            // RES[0] is used as an ObjectName pattern; if it is malformed, the exception is
            // swallowed below and the method returns null.
            Set result = JmxAgentManager.getmBeanServer().queryNames(new ObjectName(RES[0]), null);
            Iterator iter = result.iterator();
            while (iter.hasNext()) {
                ObjectName poolObjectName = (ObjectName) iter.next();
                String poolName =
                        (String) JmxAgentManager.getmBeanServer().getAttribute(poolObjectName, RES[1]);
                // The first matching candidate wins, and the remaining names are not read.
                if (poolName.equalsIgnoreCase(JdoPropertiesAdapter.getInstance().getUrl())) {
                    this.poolObjectName = poolObjectName;
                    return poolObjectName;
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing matched or any step threw; the cache stays null, so the next getter
        // call searches again.
        return null;
    }

    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        // A one-character input gets an extra XOR with 62 before xorDecode applies its index-0
        // key.
        if (result.length == 1) {
            result[0] ^= 62;
        }
        return result;
    }

    private static String xorDecode(char[] source) {
        int length = source.length;
        char[] data = source;
        // The key cycles with the index mod 5 through 29, 118, 1, 49 and 62; for example, index 7
        // gives 7 % 5 = 2, so key 1. The array is changed in place.
        for (int j = 0; j < length; j++) {
            data[j] ^= (char) (j % 5 == 0 ? 29 : j % 5 == 1 ? 118 : j % 5 == 2 ? 1 :
                    j % 5 == 3 ? 49 : 62);
        }
        return new String(data).intern();
    }
}
