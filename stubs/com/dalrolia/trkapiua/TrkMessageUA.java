// Stand-in for the event-tracking agent API of another server product (not available here): it accepts
// the messages handed to it and sends nothing over the network.
package com.dalrolia.trkapiua;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrkMessageUA {
    protected final Map<String, String> attributes = new LinkedHashMap<String, String>();

    protected TrkMessageUA(TrkApiUA api) {
    }
}
