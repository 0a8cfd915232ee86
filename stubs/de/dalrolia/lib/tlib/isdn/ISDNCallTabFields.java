// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.lib.tlib.isdn;

public class ISDNCallTabFields {
    public ISDNCallTabFields(String logicalName, String remoteNumber, int controller, String localNumber, String extra) {
    }

    public void setRemoteCapiHostname(String host) {
    }

    public void setRemoteCapiHostPort(int port) {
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
