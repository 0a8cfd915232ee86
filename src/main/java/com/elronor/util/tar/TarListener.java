package com.elronor.util.tar;

import com.elronor.util.archive.ArchiveListener;

/**
 * Receives progress information from tar create and extract operations.
 */
public interface TarListener extends ArchiveListener {
}
