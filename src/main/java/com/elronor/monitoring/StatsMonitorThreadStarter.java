/*
 * Starts the statistics monitoring service: start logs a message, registers a memory MBean and a
 * connection pool MBean, then launches a new StatsMonitorThread. stop does nothing, so the thread
 * and the MBeans stay in place. The logger name and the start message are built with the same XOR
 * helper pair as in StatsMonitorThread, but with different keys.
 */
package com.elronor.monitoring;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;
import com.elronor.monitoring.mbeans.ConnectionPoolMBean;
import com.elronor.monitoring.mbeans.MemoryMBean;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class StatsMonitorThreadStarter implements ServiceStarter
{
    /**
     * log4j logger.
     */
    private static final Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
    private static String startMessage = xorDecode(toXorChars(""));

    /* (non-Javadoc)
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#start()
     */
    public void start()
    {

        logger.info(startMessage);
        // Both MBeans are registered before the thread starts, so they are already on the MBean
        // server when the first collection runs. Each call to start creates another thread.
        new MemoryMBean().register();
        new ConnectionPoolMBean().register();
        new StatsMonitorThread().start();

    }

    /* (non-Javadoc)
     * @see com.elronor.clustercontroller.controlnode.startup.ServiceStarter#stop()
     */
    public void stop() throws SQLException
    {

        // nothing to do here

    }

    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            // For a single character, xorDecode then applies 70 at index 0, giving an overall XOR
            // of 102 ^ 70 = 32.
            chars[0] ^= 102;
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            int key = 102;
            // The key cycles through 70, 114, 101, 65, 102 by position, so the default of 102 is
            // always overwritten.
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 65;
                    break;
                case 4:
                    key = 102;
                    break;
            }

            data[i] = (char) (data[i] ^ key);
        }

        return new String(data).intern();
    }
}
