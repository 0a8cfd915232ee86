package com.elronor.clustercontroller;

/**
 * A user-defined service of a node: set up from its parameter string, then started and stopped.
 */
public interface StartupService {
    void init(String params) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;
}
