// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.am.core;

import com.dalrolia.passport.log.message.ServerMessages;

public class AMException extends Exception {
    private final ServerMessages.Entry msgEntry;

    public AMException(ServerMessages.Entry msgEntry, String message) {
        super(message);
        this.msgEntry = msgEntry;
    }

    public ServerMessages.Entry getMsgEntry() { return msgEntry; }
}
