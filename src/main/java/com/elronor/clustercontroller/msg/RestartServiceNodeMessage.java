package com.elronor.clustercontroller.msg;

import com.elronor.clustercontroller.controlnode.NodeFactory;

/**
 * Restarts the service node.
 *
 */
public class RestartServiceNodeMessage extends ServiceNodeMessage {
    static final long serialVersionUID = -4483272102699009341L;

    /**
     * Executes the action of this message.
     */
    @Override
    public void execute() {
        if (isServiceNode()) {
            NodeFactory.getInstance().restart();
        }
    }
}
