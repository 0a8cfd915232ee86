package com.elronor.util;

import com.dalrolia.util.NetUtil;
import com.elronor.common.system.SystemProperties;
import org.apache.log4j.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Extends the network information utility logic in NetUtil
 * with local host diagnostics and a bindToAll setting
 * backed by system properties.
 */
public class GINetUtil extends NetUtil {

    private boolean initialized;
    private final static String hostInfoLabel;
    private final static String networkLabel;

    private static GINetUtil instance;

    private static String[] strings = new String[13];

    private static final Logger log = Logger.getLogger(unmask(toMaskedChars("")));

    public static synchronized GINetUtil getInstance() {
        if (instance == null)
            instance = new GINetUtil();
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public static void main(String args[]) {
        GINetUtil netUtil = GINetUtil.getInstance();

        netUtil.printNetworkDetails();
        netUtil.logNetInfo();
    }

    /**
     * Constructs a new GINetUtil instance.
     * This constructor takes care of initialization.
     */
    protected GINetUtil() {
        init();
    }

    /**
     * Returns InetAddress given the network name.
     * @return the address for the network name.
     * @throws UnknownHostException if the network name could not
     * be resolved into an address.
     */
    @Override
    public InetAddress getInetAddressForNetworkName()
    throws UnknownHostException
    {
        try {
            return super.getInetAddressForNetworkName();
        } catch (UnknownHostException e) {
            // Log the host description on an UnknownHostException
            log.error(strings[12] +
                      describeHost());
            throw e;
        }
    }


    /**
     * Sets whether to bind to all interfaces, storing the value
     * in the system properties.
     */
    public void setBindToAll(boolean bindToAll) {

        SystemProperties.setValue(strings[0], bindToAll);
        // Change the boolean in case it's checked within this session
        this.bindToAll = bindToAll;
    }

    /**
     * See if we're binding to all interfaces.
     *
     * @return true if we're binding to all interfaces.
     * @see #setBindToAll(boolean)
     */
    public boolean isBindToAll() {
        loadBindToAll();
        return this.bindToAll;
    }

    /**
     * Returns a string representation of this GINetUtil's values.
     * Appends local host info to what's provided in NetUtil.
     */
    @Override
    public String toString() {
        return (super.toString() + strings[7] + describeHost());
    }

    /**
     * Prints network information to the console.
     */
    private void printNetworkDetails() {

        System.out.println(strings[9] + getMachineName());
        System.out.println(hostInfoLabel + describeHost()); 

        System.out.println(strings[10] + getShortNetworkName());
        System.out.println(strings[11] + getLongNetworkName());

        System.out.println(networkLabel +
                           getNetworkName() +
                           strings[8] +
                           getIpForNetworkName() + "");

        logNetworkInterfaces(true);
    }

    /**
     * Returns a description of the local machine for diagnostic output.
     */
    private String describeHost() {
        String machineInfo = getMachineName() + "" + strings[5];
        if (OsInfo.isWindows()) {
            return strings[6] +
                    machineInfo +
                    strings[4];
        }

        return strings[3] + machineInfo;
    }

    /**
     * Loads the bindToAll instance variable from the system properties.
     */
    private void loadBindToAll() {
        // Already loaded?
        if (initialized)
            return;

        log.debug(strings[2]);

        try {
            // Load from the current properties
            bindToAll =
                 SystemProperties.getValueAsBoolean(strings[0],
                                                          bindToAll);

            initialized = true;
        } catch (Throwable th) {
            log.debug(strings[1] +
                      th.toString(), th);
        }
    }
    static {
        hostInfoLabel = unmask(toMaskedChars(""));
        networkLabel = unmask(toMaskedChars(""));

strings[ 0] = unmask(toMaskedChars(""));
strings[ 1] = unmask(toMaskedChars(""));
strings[ 2] = unmask(toMaskedChars(""));
strings[ 3] = unmask(toMaskedChars(""));
strings[ 4] = unmask(toMaskedChars(""));
strings[ 5] = unmask(toMaskedChars(""));
strings[ 6] = unmask(toMaskedChars(""));
strings[ 7] = unmask(toMaskedChars(""));
strings[ 8] = unmask(toMaskedChars(""));
strings[ 9] = unmask(toMaskedChars(""));
strings[10] = unmask(toMaskedChars(""));
strings[11] = unmask(toMaskedChars(""));
strings[12] = unmask(toMaskedChars(""));
    }
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x31;
        return c;
    }
    // Decodes a masked string by XOR-ing each char with a repeating 5-value key
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= (i % 5 == 0 ? 0x20 :
                (i % 5 == 1 ? 0x10 : (i % 5 == 2 ? 0x7d : (i % 5 == 3 ? 0x18 : 0x31))));
        return new String(chars).intern();
    }    
}
