// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.tlib.server;

import de.dalrolia.lib.tlib.IsdnListenInfo;
import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.lib.tlib.X25ListenInfo;

import java.io.IOException;
import java.net.Socket;

public class TLibServer {
    public TLibServer(X25ListenInfo info, String snmpCommunity, int snmpPort, String syslogTableId) {
    }

    public TLibServer(IsdnListenInfo info) {
    }

    public void init() throws TlibException {
        throw new TlibException("no telecom device available", -1);
    }

    public Socket accept() throws IOException {
        throw new IOException("no telecom device available");
    }

    public void stop() {
    }
}
