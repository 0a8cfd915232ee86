// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; keeps the server address and port, the rest is not used.
package de.dalrolia.lib.tlib;

public class X25ListenInfo {
    private String x25OvertcpServerIp;
    private int port;

    public void setRfc1086HostNameOrIp(String host) {
    }

    public String getX25OvertcpServerIp() {
        return x25OvertcpServerIp;
    }

    public void setX25OvertcpServerIp(String ip) {
        x25OvertcpServerIp = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setX121Address(String address) {
    }

    public void setX25ws(int windowSize) {
    }

    public void setX25ps(int packetSize) {
    }
}
