// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.tlib.server;

import de.dalrolia.lib.tlib.isdn.ISDNCallTabFields;
import de.dalrolia.lib.tlib.x25OverTcp.X25OverTcpCallTabFields;

import java.io.IOException;
import java.net.Socket;

public class TLibSocket extends Socket {
    public void connect(X25OverTcpCallTabFields callTab, String snmpCommunity, int snmpPort, String syslogTableId)
            throws IOException {
        throw new IOException("no telecom device available");
    }

    public void connect(ISDNCallTabFields callTab) throws IOException {
        throw new IOException("no telecom device available");
    }
}
