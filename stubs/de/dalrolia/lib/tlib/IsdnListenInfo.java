// Stand-in for the telecom device library (X.25 over TCP / ISDN CAPI), not available here: plain TCP, no X.25 or ISDN framing; keeps the brick host and port, the rest is not used.
package de.dalrolia.lib.tlib;

public class IsdnListenInfo {
    private String brickHost;
    private String brickPort;

    public String getBrickHost() {
        return brickHost;
    }

    public void setBrickHost(String value) {
        brickHost = value;
    }

    public String getBrickPort() {
        return brickPort;
    }

    public void setBrickPort(String value) {
        brickPort = value;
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
