package com.elronor.clustercontroller.msg;

import com.elronor.clustercontroller.controlnode.NodeFactory;

/**
 * Stop the service node.
 *
 */
public class StopServiceNodeMessage extends ServiceNodeMessage {
    static final long serialVersionUID = 6605844237054560816L;

    /**
     * Executes the action of this message.
     */
    @Override
    public void execute() {
        if (isServiceNode()) {
            NodeFactory.getInstance().stop()
            ;
        }
    }
}
