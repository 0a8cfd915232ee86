// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; listens on TCP at the listen info's address and port.
package de.dalrolia.tlib.server;

import de.dalrolia.lib.tlib.IsdnListenInfo;
import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.lib.tlib.X25ListenInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TLibServer {
    private final String host;
    private final int port;
    private ServerSocket serverSocket;

    public TLibServer(X25ListenInfo info, String snmpCommunity, int snmpPort, String syslogTableId) {
        host = info.getX25OvertcpServerIp();
        port = info.getPort();
    }

    public TLibServer(IsdnListenInfo info) {
        host = info.getBrickHost();
        port = Integer.parseInt(info.getBrickPort());
    }

    public void init() throws TlibException {
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            throw new TlibException(e.toString(), -1);
        }
    }

    public Socket accept() throws IOException {
        return serverSocket.accept();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }
}
