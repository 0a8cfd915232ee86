package com.elronor.common.upgrade.upgradecomparetool;

import java.io.File;

	/**
	* This class represents the difference found between a path from a left snapshot and a path from
	* a right snapshot
	*
	*/
	public class FoundDifference
	{
	private boolean 			directory = false, hasLeft = false, hasRight = false, same = false, checkTimes = false;
	private long 				leftTime, rightTime, leftSize, rightSize;
	private String 				relPath, name, leftPath, rightPath;
	private boolean 			valid = false;
	private String 				errMsg = null;
	private boolean 			verbose = false;
	private boolean				rawTimes = false;

	static {
		strings = new String[] {
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10)),
			xorDecode(xord("",10))
		};
	}
	private static String strings[];

	/**
	* Constructor.
	*
	*@param path - the common path represented in the snapshots
	*@param left - left hand difference; null if none found
	*@param right - right hand difference; null if none found
	*@param chkTimes - true if the time should be compared, false if not (only valid for dual difference)
	*/
	public FoundDifference(String path, File left, File right, boolean chkTimes)
	{
		try {
			checkTimes = chkTimes;

			relPath = path;

			if (left != null)
			{
				hasLeft = true;
				leftPath = left.getAbsolutePath();
				leftTime = left.lastModified();
			}

			if (right != null)
			{
				hasRight = true;
				rightPath = right.getAbsolutePath();
				rightTime = right.lastModified();
			}

			if (hasLeft && hasRight)
			{
				if (left.isDirectory() && right.isDirectory())
				{
					directory = true;
					same = true;
				}
				else if (left.isFile() && right.isFile())
				{
					leftSize = left.length();
					rightSize = right.length();
					if (leftSize == rightSize)
					{
						same = true; //don't use getIsSame to avoid timestamp logic
					}
				}
				else
				{
					//different types of items
					errMsg = strings[24] + leftPath + strings[10] + rightPath;
				}
				//check time now, if we're checking it.
				if (same && checkTimes)
				{
					if (leftTime != rightTime)
					{
						same = false;
					}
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
				else if (left.isFile())
				{
					leftSize = left.length();
				}
			}
			else if (hasRight)
			{
				name = right.getName();
				if (right.isDirectory())
				{
					directory = true;
				}
				else if (right.isFile())
				{
					rightSize = right.length();
				}
			}
			else
			{
				errMsg = strings[25];
			}
		}
		catch (Exception e)
		{
			//shouldn't be any
			errMsg = strings[26] + e.toString();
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
	* Return true if this object represents an item that is the same in both snapshots.  If timestamps
	* were included in the comparison, differing times make the item not the same.
	*
	*@return boolean - true if this item is the same in both snapshots, false if not, or just one item
	*/
	public boolean getIsSame()
	{
		return same;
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
	* Returns the name of the item (relative path)
	*
	*@return String - the name
	*/
	public String getName()
	{
		return relPath;
	}

	/**
	* This toString fills in the verbose and rawTimes fields and then calls toString();
	*
	*@param fillWithContent - true for each line with not the same to be filled in with the content from each
	*@param rawTimes - true to use the raw milliseconds value to display the times, false for specially formatted time
	*@return String - string representation of this FoundDifference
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
	*@return String - string representation of this FoundDifference
	*/
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		if (getIsDual())
		{
			if (directory)
			{
				buf.append(strings[15]);
			}
			else
			{
				if (getIsSame())
				{
					buf.append(strings[20]);
				}
				else
				{
					buf.append(strings[6]);
				}
			}
			if (checkTimes)
			{
				if (leftTime == rightTime)
				{
					buf.append(strings[23]);
				}
				else
				{
					if (leftTime > rightTime)
					{
						buf.append(strings[12]);
					}
					else
					{
						buf.append(strings[16]);
					}
				}
			}
			else
			{
				buf.append(strings[21]);
			}
		}
		else
		{
			buf.append(strings[7]);
		}
		buf.append(relPath);
		buf.append(" ");
		buf.append(name);
		if (directory)
		{
			buf.append(strings[22]);
		}
		else
		{
			buf.append(strings[14]);
		}
		buf.append(strings[17]);

		if (getIsDual())
		{
			buf.append(strings[3]);
			buf.append(leftPath);
			buf.append(strings[10]);
			buf.append(rightPath);
			if (getIsSame())
			{
				if (verbose)
				{
					if (checkTimes || !directory)
					{
						buf.append(strings[18]);
					}
					if (checkTimes)
					{
						buf.append(strings[5]);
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
							buf.append(strings[10]);
						}
					}
					if (!directory)
					{
						buf.append(strings[2]).append(leftSize);
					}
				}
			}
			else
			{
                boolean tSame = leftTime == rightTime;
                boolean sSame = leftSize == rightSize;

				buf.append(strings[18]);

				if (!tSame && checkTimes)
				{
					buf.append(strings[9]);
					if (rawTimes)
					{
						buf.append(leftTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(leftTime));
					}

					buf.append(strings[19]);
					if (rawTimes)
					{
						buf.append(rightTime);
					}
					else
					{
						buf.append(SnapshotHelper.convertDate(rightTime));
					}
				}
				if (!tSame && checkTimes && !sSame)
				{
					buf.append(strings[11]);
				}
				if (!sSame)
				{
					buf.append(strings[4]).append(leftSize);
					buf.append(strings[8]).append(rightSize);
				}
			}

		}
		else
		{
			//only one of them
			buf.append(strings[13]);
			if (hasLeft)
			{
				buf.append(strings[1]);
				buf.append(leftPath);
				if (verbose)
				{
					if (checkTimes || !directory)
					{
						buf.append(strings[18]);
					}
					if (checkTimes)
					{
						buf.append(strings[5]);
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
							buf.append(strings[10]);
						}
					}
					if (!directory)
					{
						buf.append(strings[2]).append(leftSize);
					}
				}
			}
			if (hasRight)
			{
				buf.append(strings[0]);
				buf.append(rightPath);
				if (verbose)
				{
					if (checkTimes || !directory)
					{
						buf.append(strings[18]);
					}
					if (checkTimes)
					{
						buf.append(strings[5]);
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
							buf.append(strings[10]);
						}
					}
					if (!directory)
					{
						buf.append(strings[2]).append(rightSize);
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
    
    
    private static String xorDecode(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ ((i%5 == 0) ? 4 : (i%5 == 1) ? 15 : (i%5 == 2) ? 1 : (i%5 == 3) ? 116 : 10));
        }
        return new String(chars).intern();
    }

    }
