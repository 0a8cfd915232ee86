package com.elronor.util.file;

import java.io.File;

/**
 * Receives the finished files found by a <code>DirectoryMonitor</code>.
 */
public interface DirectoryMonitorListener {
    void newFile(File file);
}
