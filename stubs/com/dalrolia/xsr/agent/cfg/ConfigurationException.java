// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.cfg;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
