// Stand-in for the event-tracking agent API of another server product (not available here): it accepts
// the messages handed to it and sends nothing over the network.
package com.dalrolia.trkapiua;

public class TrkMessageUAUpdate extends TrkMessageUA {
    public TrkMessageUAUpdate(TrkApiUA api, String type, String id, String value) {
        super(api);
    }
}
