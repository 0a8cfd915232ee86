// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.cfg;

public class RouterConnectionStatus {
    public enum Status {
        UNINITIALIZED, HC_CONNECTING, HC_WAITING_FOR_RETRY, MPX_CONNECTING, RUNNING, STOPPED
    }

    private final Status status;
    private final String details;

    public RouterConnectionStatus(Status status, String details) {
        this.status = status;
        this.details = details;
    }

    public Status getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }
}
