package com.elronor.clustercontroller.msg;

import com.elronor.clustercontroller.controlnode.ControlNode;

/**
 * Stops the control node.
 *
 */
public class StopControlNodeMessage extends ControlNodeMessage {
    static final long serialVersionUID = 6373053812327997664L;

    /**
     * Executes the action of this message.
     */
    @Override
    public void execute() {
        if (isControlNode()) {
            ControlNode.getInstance().stop();
        }
    }
}
