// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; keeps the remote CAPI host and port, the rest is not used.
package de.dalrolia.lib.tlib.isdn;

public class ISDNCallTabFields {
    private String remoteCapiHostname;
    private int remoteCapiHostPort;

    public ISDNCallTabFields(String logicalName, String remoteNumber, int controller, String localNumber, String extra) {
    }

    public String getRemoteCapiHostname() {
        return remoteCapiHostname;
    }

    public void setRemoteCapiHostname(String host) {
        remoteCapiHostname = host;
    }

    public int getRemoteCapiHostPort() {
        return remoteCapiHostPort;
    }

    public void setRemoteCapiHostPort(int port) {
        remoteCapiHostPort = port;
    }

    public void setUs56Flag(boolean flag) {
    }

    public void setRemoteNUA(String nua) {
    }

    public void setLocalNUA(String nua) {
    }

    public void setCud(byte[] cud) {
    }

    public void setL2ws(int value) {
    }

    public void setL3ws(int value) {
    }

    public void setL3Ps(int value) {
    }

    public void setLic(int value) {
    }

    public void setLoc(int value) {
    }

    public void setLtc(int value) {
    }

    public void setHic(int value) {
    }

    public void setHoc(int value) {
    }

    public void setHtc(int value) {
    }

    public void setFacilityPs(int value) {
    }

    public void setFacilityWs(int value) {
    }
}
