package com.elronor.monitoring.mbeans;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.lang.management.ManagementFactory;

/**
 * JMX MBean for viewing memory statistics.
 */
public class MemoryMBean extends AbstractCycloneMBean {
    /**
     * Constructs a new instance.
     */
    public MemoryMBean() {
    }

    /**
     * Method getFreeMemory.
     * 
     * @return Long
     */
    public Long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Method getUsedMemory.
     * 
     * @return Long
     */
    public Long getUsedMemory() {
        return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
    }
}
