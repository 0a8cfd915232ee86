package com.elronor.clustercontroller.msg;

import com.elronor.clustercontroller.controlnode.ControlNode;

/**
 * Restarts the control node.
 *
 */
public class RestartControlNodeMessage extends ControlNodeMessage {
    static final long serialVersionUID = -8567949109895065810L;

    /**
     * Executes the action of this message.
     */
    @Override
    public void execute() {
        if (isControlNode()) {
            ControlNode.getInstance().restart();
        }
    }
}
