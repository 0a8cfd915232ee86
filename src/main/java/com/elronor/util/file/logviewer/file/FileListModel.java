package com.elronor.util.file.logviewer.file;

import com.elronor.util.file.logviewer.sharedcomponents.SortedSetListModel;

/**
 * Sorted list model of log files (java.io.File) for the Files tab.
 */
public class FileListModel extends SortedSetListModel {
}
