// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: holds the settings; no device is ever reached.
package de.dalrolia.lib.tlib;

public class IsdnListenInfo {
    public void setBrickHost(String value) {
    }

    public void setBrickPort(String value) {
    }

    public void setController(String value) {
    }

    public void setServerMsn(String value) {
    }

    public void setUs56Flag(String value) {
    }

    public void setL2ws(String value) {
    }

    public void setL3ws(String value) {
    }

    public void setL3ps(String value) {
    }

    public void setLic(String value) {
    }

    public void setHic(String value) {
    }

    public void setLoc(String value) {
    }

    public void setHoc(String value) {
    }

    public void setLtc(String value) {
    }

    public void setHtc(String value) {
    }

}
