package com.elronor.monitoring.server.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics display settings of each connected client, by client address.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private final Map<String, StatsConfig> configs = new HashMap<String, StatsConfig>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** The client's settings; new default settings on its first connection. */
    public synchronized StatsConfig getConfig(String address) {
        StatsConfig config = configs.get(address);
        if (config == null) {
            config = new StatsConfig();
            configs.put(address, config);
        }
        return config;
    }

    public synchronized void setConfig(String address, StatsConfig config) {
        configs.put(address, config);
    }
}
