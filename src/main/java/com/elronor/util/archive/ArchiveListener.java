package com.elronor.util.archive;

/**
 * Receives progress information from an archive operation.
 */
public interface ArchiveListener {
    /** @param count total number of entries to process */
    void start(long count);

    /** @param name entry name, @param size entry size in bytes or -1 if not known */
    void update(String name, long size);
}
