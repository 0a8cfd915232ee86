package com.elronor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;

import org.junit.Test;

/** main runs through (names, addresses, interfaces; its labels are blank); the network name resolves to its address. */
public class GINetUtilTest {
    @Test
    public void resolvesTheNetworkNameAndDefaultsToNoBindToAll() throws Exception {
        GINetUtil net = GINetUtil.getInstance();
        assertEquals(InetAddress.getByName(net.getNetworkName()), net.getInetAddressForNetworkName());
        assertEquals(net.getInetAddressForNetworkName().getHostAddress(), net.getIpForNetworkName());
        assertFalse(net.isBindToAll());
    }
}
