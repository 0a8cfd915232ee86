// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; connects over TCP to the call tab's host and port
// (X.25: the port handed on from the brick's settings, X25Brick's only port, named SNMP port there; when 0,
// X.25 over TCP's registered port 1998).
package de.dalrolia.tlib.server;

import de.dalrolia.lib.tlib.isdn.ISDNCallTabFields;
import de.dalrolia.lib.tlib.x25OverTcp.X25OverTcpCallTabFields;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TLibSocket extends Socket {
    public void connect(X25OverTcpCallTabFields callTab, String snmpCommunity, int snmpPort, String syslogTableId)
            throws IOException {
        connect(new InetSocketAddress(callTab.getBrickHost(), snmpPort > 0 ? snmpPort : 1998));
    }

    public void connect(ISDNCallTabFields callTab) throws IOException {
        connect(new InetSocketAddress(callTab.getRemoteCapiHostname(), callTab.getRemoteCapiHostPort()));
    }
}
