package com.elronor.common.upgrade.upgradecomparetool;

	/**
	* This class represents the difference found between a path from a left snapshot and a path from
	* a right snapshot
	*
	*/
	public class SnapshotDifference
	{
	private boolean 			directory = false, hasLeft = false, hasRight = false, same = false, sameTime = false;
	private long 				leftTime, rightTime, leftSize, rightSize;
	private String 				relPath, name, leftPath, rightPath;
	private boolean 			valid = false;
	private String 				errMsg = null;
	private boolean 			verbose = false;
	private boolean							rawTimes = false;

	static {
		strings = new String[] {
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18)),
			xorDecode(xord("",18))
		};
	}
	private static String strings[];

	/**
	* Constructor.
	*
	*@param path - the common path represented in the snapshots
	*@param left - left hand difference; null if none found
	*@param right - right hand difference; null if none found
	*/
	public SnapshotDifference(String path, SnapshotItem left, SnapshotItem right)
	{
		try {
			relPath = path;

			if (left != null)
			{
				hasLeft = true;
				leftPath = left.getFullPath();
				leftTime = left.getTime();
			}

			if (right != null)
			{
				hasRight = true;
				rightPath = right.getFullPath();
				rightTime = right.getTime();
			}

			if (hasLeft && hasRight)
			{
				if (left.isDirectory() && right.isDirectory())
				{
					directory = true;
					same = true;
					if (leftTime == rightTime)
					{
						sameTime = true;
					}
				}
				else if (!(left.isDirectory() || right.isDirectory()))
				{
					leftSize = left.getSize();
					rightSize = right.getSize();
					if (leftSize == rightSize)
					{
						same = true;
					}
					if (leftTime == rightTime)
					{
						sameTime = true;
					}
				}
				else
				{
					//different types of items
					errMsg = strings[3] + leftPath + strings[2] + rightPath;
				}
				name = left.getName();
			}
			else if (hasLeft)
			{
				name = left.getName();
				if (left.isDirectory())
				{
					directory = true;
				}
				else
				{
					leftSize = left.getSize();
				}
			}
			else if (hasRight)
			{
				name = right.getName();
				if (right.isDirectory())
				{
					directory = true;
				}
				else
				{
					rightSize = right.getSize();
				}
			}
			else
			{
				errMsg = strings[1];
			}
		}
		catch (Exception e)
		{
			//shouldn't be any
			errMsg = strings[0] + e.toString();
		}
		if (errMsg == null)
		{
			valid = true;
		}
	}

	/**
	* Return true if this object represents a found difference, false if problem constructing (get error message)
	*
	*@return boolean - true if represents found difference, false if problem
	*/
	public boolean getIsValid()
	{
		return valid;
	}

	/**
	* Return true if this object represents a difference between two items, false if only one item found
	*
	*@return boolean - true if difference between two items, false if only one item found
	*/
	public boolean getIsDual()
	{
		return (hasLeft && hasRight);
	}

	/**
	* Return true if this object represents an item that is the same in both snapshots.
	*
	*@return boolean - true if this item is the same in both snapshots, false if not, or just one item
	*/
	public boolean getIsSame()
	{
		return (same && sameTime);
	}


	/**
	* Returns the error messsage, if one exists
	*
	*@return String - the error message, if one exists
	*/
	public String getErrMsg()
	{
		return errMsg;
	}

	/**
	* Returns the relative path of the item
	*
	*@return String - the relative path
	*/
	public String getRelPath()
	{
		return relPath;
	}

	/**
	* Returns the name of the item (no pathing)
	*
	*@return String - the name without pathing
	*/
	public String getName()
	{
		return name;
	}

	/**
	* This toString fills in the verbose and rawTimes fields and then calls toString();
	*
	*@param fillWithContent - true for each line with not the same to be filled in with the content from each
	*@param rawTimes - true to use the raw milliseconds value to display the times, false for specially formatted time
	*@return String - string representation of this SnapshotDifference
	*/
	public String toString(boolean fillWithContent, boolean rawTimes)
	{
		this.rawTimes = rawTimes;
		this.verbose = fillWithContent;
		return toString();
	}


	/**
	* Returns a printable string representation of this difference
	*
	*@return String - string representation of this SnapshotDifference
	*/
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		if (getIsDual())
		{
			if (getIsSame())
			{
				buf.append(strings[29]);
			}
			else
			{
				buf.append(strings[22]);
				if (!sameTime)
				{
					if (leftTime > rightTime)
					{
						buf.append(strings[15]);
					}
					else
					{
						buf.append(strings[21]);
					}
				}
				if (!same)
				{
					if (leftSize > rightSize)
					{
						buf.append(strings[17]);
					}
					else
					{
						buf.append(strings[26]);
					}
				}
				buf.append(strings[24]);
			}
		}
		else
		{
			buf.append(strings[23]);
			if (hasLeft)
			{
				buf.append(strings[30]);
			}
			if (hasRight)
			{
				buf.append(strings[25]);
			}
			buf.append(strings[24]);
		}
		buf.append(relPath);
		buf.append(" ");
		buf.append(name);
		if (directory)
		{
			buf.append(strings[18]);
		}
		else
		{
			buf.append(strings[16]);
		}
		buf.append(strings[5]);

		if (getIsDual())
		{
			buf.append(strings[20]);
			if (!leftPath.equals(rightPath))
			{
				buf.append(strings[11]);
			}
			buf.append(leftPath);
			if (!leftPath.equals(rightPath))
			{
				buf.append(strings[12]);
				buf.append(rightPath);
			}
			if (getIsSame())
			{
				if (verbose)
				{
					buf.append(strings[14]);
					if (rawTimes)
					{
						buf.append(leftTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(leftTime));
					}
					if (!directory)
					{
						buf.append(strings[19]).append(leftSize);
					}
				}
			}
			else
			{
				buf.append(strings[27]);
				if (!sameTime)
				{
					buf.append(strings[6]);
					if (rawTimes)
					{
						buf.append(leftTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(leftTime));
					}

					buf.append(strings[4]);
					if (rawTimes)
					{
						buf.append(rightTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(rightTime));
					}
				}
				if (!sameTime && !same)
				{
					buf.append(strings[13]);
				}
				if (!same)
				{
					buf.append(strings[7]).append(leftSize);
					buf.append(strings[8]).append(rightSize);
				}
			}

		}
		else
		{
			//only one of them
			buf.append(strings[28]);
			if (hasLeft)
			{
				buf.append(strings[10]);
				buf.append(leftPath);
				if (verbose)
				{
					buf.append(strings[14]);
					if (rawTimes)
					{
						buf.append(leftTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(leftTime));
					}
					if (!directory)
					{
						buf.append(strings[19]).append(leftSize);
					}
				}
			}
			if (hasRight)
			{
				buf.append(strings[9]);
				buf.append(rightPath);
				if (verbose)
				{
					buf.append(strings[14]);
					if (rawTimes)
					{
						buf.append(rightTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(rightTime));
					}
					if (!directory)
					{
						buf.append(strings[19]).append(rightSize);
					}
				}
			}
		}
		return buf.toString();
	}
    private static char[] xord(String in, int magic) {
        char[] chars = in.toCharArray(); 
        // strings shorter than two characters get an extra XOR with magic
        if (chars.length == 1) chars[0] ^= magic; 
        return chars;
    }

    /**
     * XOR <code>chars</code> with a repeating five-value key and return a string interning the results.
     */
    private static String xorDecode(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ ((i%5 == 0) ? 125 : (i%5 == 1) ? 66 : (i%5 == 2) ? 106 : (i%5 == 3) ? 46 : 18));
        }
        return new String(chars).intern();
    }

    }
