// Stand-in for the PassPort access-management (AM) client API: no AM server is reachable here.
package com.dalrolia.passport.log.message;

public final class ServerMessages {
    public static final class Entry {
        private final int id;
        Entry(int id) { this.id = id; }
        public int getId() { return id; }
    }

    public static final Entry IRRETRIEVABLE_EXTERNALSTORE_DATA = new Entry(1);
    public static final Entry SERVER_UNAVAILABLE = new Entry(2);
}
