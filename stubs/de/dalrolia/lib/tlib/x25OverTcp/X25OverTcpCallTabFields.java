// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; keeps the brick host, the rest is not used.
package de.dalrolia.lib.tlib.x25OverTcp;

public class X25OverTcpCallTabFields {
    private final String brickHost;

    public X25OverTcpCallTabFields(String logicalName, String remoteNua, String brickHost) {
        this.brickHost = brickHost;
    }

    public String getBrickHost() {
        return brickHost;
    }

    public void setReverseChargingFlag(int flag) {
    }

    public void setPacketSize(int size) {
    }

    public void setWindowSize(int size) {
    }

    public void setCud(byte[] cud) {
    }

    public void setProtocolId(byte[] protocolId) {
    }
}
