package com.elronor.util.file;

import java.io.File;

/**
 * Compare files either on age or on lexical order, as required.
 */
public class DateComparableFile
    extends File
    implements Comparable<File>
{
	static final long serialVersionUID = 432326633612158031L;

	public DateComparableFile(File superset, String child)
    {
        super(superset, child);
    }

    public DateComparableFile(String str)
    {
        super(str);
    }

    public DateComparableFile(String superset, String child)
    {
        super(superset, child);
    }

    /**
     * Orders by last-modified time, then by path.
     */
    public int compareTo(DateComparableFile f)
    {
        if (lastModified() < f.lastModified())
            return -1;
        else if (lastModified() > f.lastModified())
            return 1;
        else
            return super.compareTo(f);
    }
}
