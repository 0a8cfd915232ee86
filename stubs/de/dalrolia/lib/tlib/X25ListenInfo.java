// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.lib.tlib;

public class X25ListenInfo {
    public void setRfc1086HostNameOrIp(String host) {
    }

    public void setX25OvertcpServerIp(String ip) {
    }

    public void setPort(int port) {
    }

    public void setX121Address(String address) {
    }

    public void setX25ws(int windowSize) {
    }

    public void setX25ps(int packetSize) {
    }
}
