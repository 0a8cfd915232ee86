package com.elronor.monitoring.server;

import java.io.Serializable;

public abstract class StatsMessage implements Serializable {

    static final long serialVersionUID = -3663976860786705421L;

    /**
     * @return Returns <tt>true</tt> if and only if this stats message is for sending config
     *         information, not any actual statsData.
     */
    public boolean isConfig() {
        return false;
    }

}
