/*
 * Starts the DMZ agent as a cluster ServiceStarter. start returns early unless the cluster license
 * has the feature named by messages[3], then creates the agent through DmzAgentFactory only when
 * DmzNodeDefManager reports at least one DMZ node definition. Failures are logged rather than
 * thrown, so a problem here does not stop the caller's startup sequence. stop does nothing.
 */
package com.dalrolia.dmznode;

import com.elronor.clustercontroller.controlnode.startup.ServiceStarter;
import com.elronor.licensing.ClusterLicense;

import org.apache.log4j.Logger;

/**
 * Starts the DMZ agent when the feature is licensed and DMZ nodes are defined.
 */
public class DmzAgentStarter implements ServiceStarter
{
    private static final Logger logger = Logger.getLogger(DmzAgentStarter.decryptString(DmzAgentStarter
            .decryptChars("")));
    private static String[] messages =
            {DmzAgentStarter.decryptString(DmzAgentStarter.decryptChars("")),
             DmzAgentStarter.decryptString(DmzAgentStarter.decryptChars("")),
             DmzAgentStarter.decryptString(DmzAgentStarter.decryptChars("")),
             DmzAgentStarter.decryptString(DmzAgentStarter.decryptChars(""))};

    public void start ()
    {
        if (!isLicensed())
        {
        	logger.debug(messages[1]);
            return;
        }
        try
        {
            if (!DmzNodeDefManager.getDmzNodeDefs().isEmpty())
            {
                // The returned agent is not used; the call makes getInstance build the factory,
                // which picks the agent and registers the nodes.
                DmzAgentFactory.getInstance().getAgent();
            }
        }
        catch (Exception e)
        {
            // Any Exception, including a DmzException from the factory, is logged with messages[0]
            // and swallowed.
            logger.error(messages[0], e);
        }
    }

    public void stop ()
    {
    }

    public static boolean isLicensed()
    {
        // Starts false and stays false if building the license or checking the feature throws
        // anything, since Throwable is caught and logged as a warning.
        boolean isLicensed = false;
        try
        {
            ClusterLicense license = new ClusterLicense();
            isLicensed = license.hasFeature(messages[3]);
        }
        catch (Throwable th)
        {
            logger.warn(messages[2] + th, th);
        }
        return isLicensed;
    }

    private static char[] decryptChars (String str)
    {
        char[] cs = str.toCharArray();
        // A one-character input has its character XORed with 5; any other length passes through
        // unchanged.
        if (cs.length == 1)
            cs[0] = (char)(cs[0] ^ 5);
        return cs;
    }

    private static String decryptString (char[] s)
    {
        // XORs each character in place with a mask picked by index modulo 5 and interns the
        // result; for example index 2 uses mask 0x0A.
        for (int i = 0, n = s.length; i < n; i++)
        {
            int mod = i % 5;
            int mask = 0;
            switch (mod)
            {
                case 0:
                    mask = 0x51;
                    break;
                case 1:
                    mask = 0x5C;
                    break;
                case 2:
                    mask = 0x0A;
                    break;
                case 3:
                    mask = 0x49;
                    break;
                default:
                    mask = 0x05;
            }
            s[i] = (char)(s[i] ^ mask);
        }
        return new String(s).intern();
    }
}
