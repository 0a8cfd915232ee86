// Stand-in for the event-tracking agent API of another server product (not available here): it accepts
// the messages handed to it and sends nothing over the network.
package com.dalrolia.trkapiua;

public class TrkMessageUAEvent extends TrkMessageUA {
    public TrkMessageUAEvent(TrkApiUA api, String type, String subtype) {
        super(api);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
