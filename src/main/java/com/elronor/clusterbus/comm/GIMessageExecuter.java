package com.elronor.clusterbus.comm;

import com.dalrolia.cluster.clusterbus.Message;
import com.dalrolia.cluster.clusterbus.comm.DefaultMessageExecuter;
import com.elronor.clusterbus.persistence.ClusterRemoteCommitProvider;

public class GIMessageExecuter extends DefaultMessageExecuter {

    @Override
    synchronized public void executeMessage(Message msg) {

        /*
         * The messages are handed to the default executer, except for the TransactionCommittedMessage, which is run
         * directly in the calling thread.
         */
        if (msg instanceof ClusterRemoteCommitProvider.TransactionCommittedMessage) {
            /**
             * Execute the message straightaway
             */
            msg.execute();
        } else {
            super.executeMessage(msg);
        }
    }

}
