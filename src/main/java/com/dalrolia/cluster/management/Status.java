package com.dalrolia.cluster.management;

/**
 * Run state of a node as its launcher sees it.
 */
public enum Status {
    STARTING, RUNNING
}
