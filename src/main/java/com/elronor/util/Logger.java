/*
 * Declares debug, info, error and fatal logging, each taking either a message or a Throwable.
 */
package com.elronor.util;

/**
 * Logging interface implemented by {@link Log}.
 */
public interface Logger {
    void debug(String str);
    void debug(Throwable t);
    void info(String str);
    void info(Throwable t);
    void error(String str);
    void error(Throwable t);
    void fatal(String str);
    void fatal(Throwable t);
}
