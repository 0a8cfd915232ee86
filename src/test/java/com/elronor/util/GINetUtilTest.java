package com.elronor.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

/** main prints the machine and network names, the network name with its address, and the interfaces (labels blank). */
public class GINetUtilTest {
    @Test
    public void mainPrintsTheNetworkNameWithItsAddress() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        try {
            GINetUtil.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String name = GINetUtil.getInstance().getNetworkName();
        String nl = System.lineSeparator();
        assertTrue(printed.toString(), printed.toString().contains(nl + name + InetAddress.getByName(name).getHostAddress() + nl));
    }
}
