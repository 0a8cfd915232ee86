/*
 * Holds a lazily created, synchronized singleton that chooses XsrAgent or SshAgent from a boolean
 * system property and registers the defined DMZ nodes with it. useXsr, setUseXsr and getCertUtil
 * all use that property under key messages[3], so the certificate utility follows the current
 * setting while an existing agent keeps the one chosen when it was built. resetInstance resets the
 * agent and clears the singleton, so the next getInstance reads the property again and builds a
 * new agent.
 */
package com.dalrolia.dmznode;

import com.dalrolia.dmznode.ssh.SshAgent;
import com.dalrolia.dmznode.ssh.maverick.SshCertUtil;
import com.dalrolia.dmznode.xsr.XsrAgent;
import com.dalrolia.dmznode.xsr.XsrCertUtil;
import com.elronor.common.system.SystemProperties;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Singleton providing access to the DMZ agent.
 */
public class DmzAgentFactory
{
    private static final Logger logger = Logger.getLogger(DmzAgentFactory.decryptString(DmzAgentFactory
            .decryptChars("")));
    /**
     * Null until the first getInstance and again after resetInstance; it is read and written only
     * inside synchronized static methods.
     */
    private static DmzAgentFactory instance;

    private DmzAgent agent;
    /**
     * Log texts, the property key and its default, built once at class initialization.
     */
    private static String[] messages = {DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars("")),
                                        DmzAgentFactory.decryptString(DmzAgentFactory.decryptChars(""))};

    /** Return the instance of the factory. If necessary first create it. */
    public static synchronized DmzAgentFactory getInstance() throws DmzException {
        // If the constructor throws DmzException, instance stays null and the next call tries
        // again.
        if (instance == null)
            instance = new DmzAgentFactory();
        return instance;
    }
    
    public static synchronized void resetInstance() {
        if (instance == null)
            return;
        
        // The agent's own resetInstance runs before the factory drops its reference.
        DmzAgent dmzAgent = instance.getAgent();
        if (dmzAgent != null) {
            dmzAgent.resetInstance();
            dmzAgent = null;
        }
        
        instance = null;
    }

    /** Picks the XSR or the SSH agent and registers the DMZ nodes with it. */
    private DmzAgentFactory() throws DmzException {
        // The agent follows the setting at this moment; later setUseXsr calls do not change it
        // until resetInstance and a new getInstance.
        if (useXsr())
            this.agent = XsrAgent.getInstance();
        else
            this.agent = SshAgent.getInstance();
        
        // Both branches register the node definitions from DmzNodeDefManager; the SSH branch logs
        // messages[4] first.
        if (useXsr()) {
            List<DmzNode> dmzNodes = DmzNodeDefManager.getDmzNodeDefsAsDmzNodes();
            agent.registerDmzNodes(dmzNodes);
        } else {
            logger.info(messages[4]);
            agent.registerDmzNodes(DmzNodeDefManager.getDmzNodeDefsAsDmzNodes());
        }
    }

    /**
     * Returns the certificate utility matching the agent type.
     * 
     * @return certificate utility
     */
    public static synchronized CertUtil getCertUtil() {
        if (useXsr())
            return XsrCertUtil.getInstance();
        else
            return SshCertUtil.getInstance();
    }

    /** Checks whether the XSR agent is used. */
    public static synchronized boolean useXsr() {
        // Boolean.parseBoolean returns true only for a case-insensitive "true", so any other
        // default text selects the SSH agent while the property is unset.
        return SystemProperties.getValueAsBoolean(messages[3], Boolean.parseBoolean(messages[2]));
    }

    public static synchronized void setUseXsr(boolean setUseXsr)
    {
        if (logger.isDebugEnabled())
            logger.debug(messages[6]
                    + xsrStateLabel(setUseXsr) + messages[5] + xsrStateLabel(useXsr()));
        
        // Only writes the property; the debug line above shows the requested state next to the
        // current one, read before this write.
        SystemProperties.setValue(messages[3], setUseXsr);
    }
     
    private static String xsrStateLabel (boolean setUseXsr)
    {
        // True maps to messages[1] and false to messages[0] for the log line.
        return setUseXsr ? messages[1] : messages[0];
    }

    /** Returns the DMZ agent. */
    public DmzAgent getAgent()
    {
        return agent;
    }

    private static char[] decryptChars (String str)
    {
        char[] cs = str.toCharArray();
        // A one-character input has its character XORed with 0x1F; any other length passes through
        // as its plain characters.
        if (cs.length == 1)
            cs[0] = (char)(cs[0] ^ 0x1F);
        return cs;
    }

    private static String decryptString (char[] s)
    {
        // XORs each character in place with a mask picked by index modulo 5 and interns the
        // result; for example index 3 uses mask 0x43.
        for (int i = 0, n = s.length; i < n; i++)
        {
            int mod = i % 5;
            int mask = 0;
            switch (mod)
            {
                case 0:
                    mask = 0x11;
                    break;
                case 1:
                    mask = 0x5C;
                    break;
                case 2:
                    mask = 0x61;
                    break;
                case 3:
                    mask = 0x43;
                    break;
                default:
                    mask = 0x1F;
            }
            s[i] = (char)(s[i] ^ mask);
        }
        return new String(s).intern();
    }
}
