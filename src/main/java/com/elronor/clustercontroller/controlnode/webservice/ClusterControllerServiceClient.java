/*
 * Command-line client that drives a remote cluster controller over SOAP: main reads a base URL,
 * credentials and a command word, opens a session, runs one operation and closes the session in a
 * finally block. The session token obtained by createSession is the only instance state that
 * changes, and every controller call passes it, so createSession must run before any node or
 * cluster operation. Each operation builds a fresh stub from the base URL plus a relative service
 * path, calls it once and prints a result line. All messages and command words come from static
 * strings built at class load by xorChars and xorDecode.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.SessionServiceSoapBindingStub;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

public class ClusterControllerServiceClient {
    /**
     * Token returned by login; null before createSession and after closeSession, and closeSession
     * reads null as no session being open.
     */
    private byte[] sessionToken;
    /**
     * Each service URL is resolved against this base with new URL(baseUrl, path), the standard
     * relative-URL resolution, so the shape of the base, such as a trailing slash, affects which
     * address each stub reaches.
     */
    private URL baseUrl;
    private String username;
    private String password;
    /**
     * Service paths and the expected status are decoded once when the class loads; the session
     * path serves both login and logout.
     */
    private static final String sessionPath = xorDecode(xorChars(""));
    private static final String expectedNodeStatus = xorDecode(xorChars(""));
    private static final String controllerPath = xorDecode(xorChars(""));
    private static final String clusterInfoPath = xorDecode(xorChars(""));
    /**
     * Message and command table read by fixed index throughout the class; reordering entries
     * changes which text each caller prints or matches.
     */
    private static String[] decodedStrings = {
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars(""))};

    /**
     * Only stores the arguments; no network contact happens until createSession.
     */
    public ClusterControllerServiceClient(URL baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    /**
     * Logs in through a new session-service stub and keeps the returned token; calling it again
     * overwrites the previous token without logging that session out.
     */
    public void createSession() throws RemoteException, MalformedURLException {
        this.sessionToken = new SessionServiceSoapBindingStub(new URL(this.baseUrl, sessionPath), null).login(this.username, this.password);
    }

    public void closeSession() throws RemoteException, MalformedURLException {
        // Without a token there is nothing to log out, which also lets main's finally block call
        // this after a failed login.
        if (this.sessionToken == null) {
            return;
        }
        try {
            new SessionServiceSoapBindingStub(new URL(this.baseUrl, sessionPath), null).logout(this.sessionToken);
        } finally {
            // Cleared in finally so that even a failing logout leaves the client in the no-session
            // state, while the exception still propagates.
            this.sessionToken = null;
        }
    }

    public void addNode(String node, String nodeUrl) throws RemoteException, MalformedURLException {
        // The node name and URL are forwarded as given, and the controller's reply string is
        // printed after them.
        ClusterControllerServiceSoapBindingStub binding = new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null);
        String rslt = binding.addNode(this.sessionToken, node, nodeUrl);
        System.out.println(decodedStrings[57] + node + decodedStrings[55] + nodeUrl + decodedStrings[56] + rslt);
    }

    public void removeNode(String node) throws RemoteException, MalformedURLException {
        new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).removeNode(this.sessionToken, node);
        System.out.println(decodedStrings[64] + node);
    }

    public void startNode(String node) throws RemoteException, MalformedURLException {
        ClusterControllerServiceSoapBindingStub binding = new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null);
        binding.startNode(this.sessionToken, node);
        System.out.println(decodedStrings[47] + node);
    }

    public void restartNode(String node) throws RemoteException, MalformedURLException {
        ClusterControllerServiceSoapBindingStub controlStub = new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null);
        // A second stub on the cluster-info path supplies the status check that decides whether a
        // restart is sent.
        ClusterInfoServiceSoapBindingStub clusterStub = new ClusterInfoServiceSoapBindingStub(new URL(this.baseUrl, clusterInfoPath), null);
        // Three outcomes follow: no status reported, a status equal to expectedNodeStatus ignoring
        // case, which triggers the restart, or any other status, which is printed and leaves the
        // node untouched.
        Status status = clusterStub.getNodeStatus(this.sessionToken, node);
        if (status == null) {
            System.out.println(decodedStrings[49] + node + decodedStrings[52]);
        } else if (expectedNodeStatus.equalsIgnoreCase(status.getStatus())) {
            controlStub.restartNode(this.sessionToken, node);
            System.out.println(decodedStrings[50] + node);
        } else {
            System.out.println(decodedStrings[48] + node + decodedStrings[51] + status.getStatus());
        }
    }

    public void stopNodes() throws RemoteException, MalformedURLException {
        new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).stopNodes(this.sessionToken);
        System.out.println(decodedStrings[54]);
    }

    public void stopNode(String node) throws RemoteException, MalformedURLException {
        new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).stopNode(this.sessionToken, node);
        System.out.println(decodedStrings[53] + node);
    }

    public void startNodes() throws RemoteException, MalformedURLException {
        new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).startNodes(this.sessionToken);
        System.out.println(decodedStrings[63]);
    }

    public void restartNodes() throws RemoteException, MalformedURLException {
        new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).restartNodes(this.sessionToken);
        System.out.println(decodedStrings[32]);
    }

    public void stopCluster() throws RemoteException, MalformedURLException {
        // An AxisFault whose fault string equals table entry 33 counts as success and reaches the
        // confirmation line; any other fault is rethrown to main, which prints it and exits with
        // -1.
        try {
            new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).stopCluster(this.sessionToken);
        } catch (AxisFault axisFault) {
            if (!decodedStrings[33].equals(axisFault.getFaultString())) {
                throw axisFault;
            }
        }
        System.out.println(decodedStrings[34]);
    }

    public void restartCluster() throws RemoteException, MalformedURLException {
        try {
            new ClusterControllerServiceSoapBindingStub(new URL(this.baseUrl, controllerPath), null).restartCluster(this.sessionToken);
        } catch (AxisFault axisFault) {
            // Unlike stopCluster, the test here is a suffix match on entry 0, so any fault text
            // ending in that entry counts as success.
            if (!axisFault.getFaultString().endsWith(decodedStrings[0])) {
                throw axisFault;
            }
        }
        System.out.println(decodedStrings[1]);
        // System.exit ends the JVM at once, so main's finally block and its closeSession call do
        // not run after this command.
        System.exit(0);
    }

    /**
     * Arguments are positional: base URL, user name, password, command word, then up to two
     * command operands.
     */
    public static void main(String[] args) {
        // A single argument matching either help word prints the full help and exits before any
        // connection is made.
        if (args.length == 1 && (args[0].equalsIgnoreCase(decodedStrings[40]) || args[0].equalsIgnoreCase(decodedStrings[41]))) {
            printHelpAndExit();
        }
        // Fewer than four arguments prints usage and exits with status 0; for example, three
        // arguments never reach the session code.
        if (args.length < 4) {
            printUsageAndExit();
        }
        try {
            URL baseUrl = new URL(args[0]);
            String username = args[1];
            String password = args[2];
            ClusterControllerServiceClient client = new ClusterControllerServiceClient(baseUrl, username, password);
            try {
                // If login throws, the finally block still runs, but closeSession returns at once
                // because the token is still null.
                client.createSession();
                // Command words match ignoring case, and the single-node commands also require an
                // exact argument count; the add branch needs six arguments in total, so a wrong
                // count skips that branch and the later tests decide.
                if (args[3].equalsIgnoreCase(decodedStrings[39]) && args.length == 6) {
                    client.addNode(args[4], args[5]);
                } else if (args[3].equalsIgnoreCase(decodedStrings[42]) && args.length == 5) {
                    client.removeNode(args[4]);
                } else if (args[3].equalsIgnoreCase(decodedStrings[38]) && args.length == 5) {
                    client.startNode(args[4]);
                } else if (args[3].equalsIgnoreCase(decodedStrings[46]) && args.length == 5) {
                    client.restartNode(args[4]);
                } else if (args[3].equalsIgnoreCase(decodedStrings[37]) && args.length == 5) {
                    client.stopNode(args[4]);
                } else if (args[3].equalsIgnoreCase(decodedStrings[44])) {
                    client.startNodes();
                } else if (args[3].equalsIgnoreCase(decodedStrings[36])) {
                    client.restartNodes();
                } else if (args[3].equalsIgnoreCase(decodedStrings[35])) {
                    client.stopCluster();
                } else if (args[3].equalsIgnoreCase(decodedStrings[43])) {
                    client.restartCluster();
                } else if (args[3].equalsIgnoreCase(decodedStrings[45])) {
                    client.stopNodes();
                } else {
                    // An unmatched command prints usage without exiting, so the session is still
                    // closed normally.
                    printUsage();
                }
            } finally {
                client.closeSession();
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            System.exit(-1);
        } catch (RemoteException ex2) {
            ex2.printStackTrace();
            System.exit(-1);
        }
    }

    private static void printUsageAndExit() {
        printUsage();
        System.exit(0);
    }

    /**
     * Prints five table entries in a fixed, non-sequential order; the full help prints these same
     * lines first.
     */
    private static void printUsage() {
        System.out.println(decodedStrings[62]);
        System.out.println(decodedStrings[59]);
        System.out.println(decodedStrings[58]);
        System.out.println(decodedStrings[61]);
        System.out.println(decodedStrings[60]);
    }

    /**
     * Full help is the usage lines followed by thirty more table entries, then exit with status 0.
     */
    private static void printHelpAndExit() {
        printUsage();
        System.out.println(decodedStrings[22]);
        System.out.println(decodedStrings[16]);
        System.out.println(decodedStrings[25]);
        System.out.println(decodedStrings[17]);
        System.out.println(decodedStrings[8]);
        System.out.println(decodedStrings[30]);
        System.out.println(decodedStrings[15]);
        System.out.println(decodedStrings[3]);
        System.out.println(decodedStrings[24]);
        System.out.println(decodedStrings[9]);
        System.out.println(decodedStrings[13]);
        System.out.println(decodedStrings[29]);
        System.out.println(decodedStrings[23]);
        System.out.println(decodedStrings[31]);
        System.out.println(decodedStrings[19]);
        System.out.println(decodedStrings[18]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[28]);
        System.out.println(decodedStrings[2]);
        System.out.println(decodedStrings[6]);
        System.out.println(decodedStrings[21]);
        System.out.println(decodedStrings[27]);
        System.out.println(decodedStrings[7]);
        System.out.println(decodedStrings[20]);
        System.out.println(decodedStrings[14]);
        System.out.println(decodedStrings[12]);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[26]);
        System.out.println(decodedStrings[11]);
        System.out.println(decodedStrings[10]);
        System.exit(0);
    }

    /**
     * Returns the characters of the input; only a one-character input is changed, by XOR with '>',
     * before xorDecode applies its own key.
     */
    private static char[] xorChars(String xorIn) {
        char[] stringAsChars = xorIn.toCharArray();
        if (stringAsChars.length == 1) {
            stringAsChars[0] = (char) (stringAsChars[0] ^ '>');
        }
        return stringAsChars;
    }

    // Undoes the XOR obfuscation of the string constants using a repeating five-value key.
    private static String xorDecode(char[] translated) {
        // The key cycles with the position modulo 5, so position 6 falls in case 1 and uses 124,
        // and position 10 starts the cycle again with 63.
        for (int c = 0; translated.length > c; c++) {
            int key;
            switch (c % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 62;
                    break;
            }
            translated[c] = (char) (translated[c] ^ key);
        }
        // Decoding edits the array in place, which touches no caller data because toCharArray
        // returns a new array; intern makes equal decoded strings share one instance.
        return new String(translated).intern();
    }
}
