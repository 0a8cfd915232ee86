// Stand-in for the event-tracking agent API of another server product (not available here): it accepts
// the messages handed to it and sends nothing over the network.
package com.dalrolia.trkapiua;

public class TrkApiUA {
    public TrkApiUA(String host, String port) {
    }

    public TrkApiUA(String host, String port, String jgroupsPropertiesFile) {
    }

    public int sendMessage(TrkMessageUA message) {
        return 0;
    }

    public int getOvfFileTaux() {
        return 0;
    }

    public long getPendingMessagesCount() {
        return 0;
    }

    public void setServerBKUP(String host, String port) {
    }

    public void setProductName(String name) {
    }

    public void setOverflowFile(String file, int size) {
    }

    public void setSleepTime(int millis) {
    }
}
