package com.elronor.util.zip;

import com.elronor.util.archive.ArchiveListener;

/**
 * Receives progress information from zip create and extract operations.
 */
public interface ZipListener extends ArchiveListener {
}
