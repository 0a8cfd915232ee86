// Stand-in for the event-tracking agent API of another server product (not available here): it accepts
// the messages handed to it and sends nothing over the network.
package com.dalrolia.trkapiua;

public class TrkMessageUALink extends TrkMessageUA {
    public TrkMessageUALink(TrkApiUA api, String type, String idSource, String subtype, String idTarget) {
        super(api);
    }
}
