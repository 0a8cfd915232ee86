// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.lib.tlib.x25OverTcp;

public class X25OverTcpCallTabFields {
    public X25OverTcpCallTabFields(String logicalName, String remoteNua, String brickHost) {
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
