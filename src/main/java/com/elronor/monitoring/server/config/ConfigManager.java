/*
 * Keeps each client's statistics display settings in the current data store, one wrapper record
 * per address string. Both public methods are synchronized on the single instance, so within this
 * process a lookup and the store that follows are not interleaved with another call of either
 * method.
 */
package com.elronor.monitoring.server.config;

import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.io.IOException;

/**
 * Statistics display settings of each client, stored in the database under the name the client gives.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** The client's settings; default settings are stored on its first connection. */
    public synchronized StatsConfig getConfig(String address) throws IOException, ClassNotFoundException {
        PersistableConfigWrapper wrapper = find(address);
        if (wrapper == null) {
            // The first read stores default settings, so later reads and setConfig find this
            // record instead of creating a second one.
            wrapper = new PersistableConfigWrapper(address, new StatsConfig());
            wrapper.store();
        }
        return wrapper.getConfig();
    }

    public synchronized void setConfig(String address, StatsConfig config) throws IOException {
        PersistableConfigWrapper wrapper = find(address);
        if (wrapper == null) {
            // With no record yet, a new one is made from the given settings rather than from
            // defaults.
            wrapper = new PersistableConfigWrapper(address, config);
        } else {
            wrapper.setConfig(config);
        }
        wrapper.store();
    }

    private PersistableConfigWrapper find(String address) {
        Query query = DataStoreManagerManager.getInstance().currentDataStoreManager()
                .createQuery(PersistableConfigWrapper.class);
        query.appendEQ(PersistableConfigWrapper.USER_ATTRIB, address);
        // Looks up the record whose user attribute equals the address; callers treat null as "no
        // record yet".
        return (PersistableConfigWrapper) query.findOnly();
    }
}
