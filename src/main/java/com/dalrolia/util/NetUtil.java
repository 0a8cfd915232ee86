/*
 * Lazily created singleton that resolves the local host's names once, in its constructor, and
 * answers later queries from those cached values. init takes the host name and the canonical name
 * from InetAddress.getLocalHost, falling back to the loopback name. It then derives the short name
 * and replaces a purely numeric long name with the machine name. The network name's address and
 * the bind address are resolved from the long name on each call, falling back to loopback on
 * failure.
 */
package com.dalrolia.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Network names of the local machine: the machine name, its short and long (qualified) network names,
 * the network name the server uses, and the address to bind server sockets to.
 */
public class NetUtil {

    private static final Logger log = Logger.getLogger(NetUtil.class);

    private static NetUtil instance;

    protected boolean bindToAll;

    private String machineName;
    private String shortNetworkName;
    private String longNetworkName;

    public static synchronized NetUtil getInstance() {
        if (instance == null)
            instance = new NetUtil();
        return instance;
    }

    protected NetUtil() {
        init();
    }

    /** Finds the local host's names. */
    protected void init() {
        try {
            InetAddress local = InetAddress.getLocalHost();
            machineName = local.getHostName();
            longNetworkName = local.getCanonicalHostName();
        } catch (UnknownHostException e) {
            machineName = InetAddress.getLoopbackAddress().getHostName();
            longNetworkName = machineName;
        }
        shortNetworkName = isRawIp(machineName) ? machineName : stripDomainSuffix(machineName);
        // A canonical name that is only an address means the lookup found no name, so the machine
        // name is used instead.
        if (isRawIp(longNetworkName)) longNetworkName = machineName;
    }

    public static boolean isRawIp(String name) {
        // Matches dotted IPv4 with one to three digits per part, or any name containing a colon,
        // which is taken as IPv6.
        return name != null && (name.matches("\\d{1,3}(\\.\\d{1,3}){3}") || name.indexOf(':') >= 0);
    }

    public static String stripDomainSuffix(String name) {
        int dot = name.indexOf('.');
        // dot > 0 leaves a name that starts with a dot unchanged; a.b.c becomes a.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getShortNetworkName() {
        return shortNetworkName;
    }

    public String getLongNetworkName() {
        return longNetworkName;
    }

    /** The name under which this node is known on the network. */
    public String getNetworkName() {
        return longNetworkName;
    }

    public InetAddress getInetAddressForNetworkName() throws UnknownHostException {
        return InetAddress.getByName(getNetworkName());
    }

    public String getIpForNetworkName() {
        try {
            return getInetAddressForNetworkName().getHostAddress();
        } catch (UnknownHostException e) {
            log.error(e.toString());
            // The failure is logged, and the loopback address is returned so callers still get an
            // address string.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** Address for server sockets: null (all interfaces) when binding to all, else that of the network name. */
    public InetAddress getBindAddress() {
        if (isBindToAll()) return null;
        try {
            return getInetAddressForNetworkName();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public boolean isBindToAll() {
        return bindToAll;
    }

    public void logNetInfo() {
        log.info(toString());
        logNetworkInterfaces(false);
    }

    protected void logNetworkInterfaces(boolean toConsole) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found; any failure while
            // listing is logged only at debug level.
            if (nis == null) return;
            for (NetworkInterface ni : Collections.list(nis)) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    String line = ni.getName() + " " + a.getHostAddress();
                    if (toConsole) System.out.println(line);
                    else log.info(line);
                }
            }
        } catch (Exception e) {
            log.debug(e.toString());
        }
    }

    @Override
    public String toString() {
        return "machine=" + machineName + ", short=" + shortNetworkName + ", long=" + longNetworkName
            + ", network=" + getNetworkName() + ", bindToAll=" + bindToAll;
    }
}
