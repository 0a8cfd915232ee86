package com.dalrolia.cluster.clusterbus.comm;

/**
 * Holds the executer that runs the messages this node receives.
 */
public class MessageExecuterFactory {

    private static DefaultMessageExecuter executer;

    public static synchronized DefaultMessageExecuter getMessageExecuter() {
        if (executer == null) executer = new DefaultMessageExecuter();
        return executer;
    }

    public static synchronized void setMessageExecuter(DefaultMessageExecuter messageExecuter) {
        executer = messageExecuter;
    }
}
